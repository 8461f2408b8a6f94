/*
 * Maps one message_state row between a content provider cursor, a JSON object and ContentValues.
 * findByCode queries the provider by code and builds an instance from the first matching row
 * through the cursor constructor. fromJson calls findByCode first and fills a new instance only
 * when no stored row has that code. toContentValues turns an instance back into a column map,
 * leaving out text columns that are null or empty. The getters and setters are the only path
 * between these steps and the private fields.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONObject;

public class MessageState extends BaseModel implements BaseColumns {
    public static final Uri contentUri = baseUri.buildUpon().path("message_state").build();

    private String messageStateCode;
    /**
     * Stored as an int and written from JSON as 1 or 0; it stays 0 when the JSON has no isActive
     * key.
     */
    private int isActive;
    private String stateText;
    /**
     * Each level3 field holds the text of the column with the same name in snake case, for example
     * level3TopR and level_3_top_r.
     */
    private String level3TopR;
    private String level3TopG;
    private String level3TopB;
    private String level3TopHtml;
    private String level3MiddleR;
    private String level3MiddleG;
    private String level3MiddleB;
    private String level3MiddleHtml;
    private String level3BottomR;
    private String level3BottomG;
    private String level3BottomB;
    private String level3BottomHtml;

    public MessageState(Context context) {
        super(context);
    }

    /**
     * Reads only the row the cursor is currently on, so the caller must move the cursor onto a row
     * first; column lookup is by name, so the order of columns in the result does not matter.
     */
    public MessageState(Context context, Cursor c) {
        this(context);

        this.messageStateCode = c.getString(c.getColumnIndex("message_state_code"));
        this.isActive = c.getInt(c.getColumnIndex("is_active"));
        this.stateText = c.getString(c.getColumnIndex("state_text"));
        this.level3TopR = c.getString(c.getColumnIndex("level_3_top_r"));
        this.level3TopG = c.getString(c.getColumnIndex("level_3_top_g"));
        this.level3TopB = c.getString(c.getColumnIndex("level_3_top_b"));
        this.level3TopHtml = c.getString(c.getColumnIndex("level_3_top_html"));
        this.level3MiddleR = c.getString(c.getColumnIndex("level_3_middle_r"));
        this.level3MiddleG = c.getString(c.getColumnIndex("level_3_middle_g"));
        this.level3MiddleB = c.getString(c.getColumnIndex("level_3_middle_b"));
        this.level3MiddleHtml = c.getString(c.getColumnIndex("level_3_middle_html"));
        this.level3BottomR = c.getString(c.getColumnIndex("level_3_bottom_r"));
        this.level3BottomG = c.getString(c.getColumnIndex("level_3_bottom_g"));
        this.level3BottomB = c.getString(c.getColumnIndex("level_3_bottom_b"));
        this.level3BottomHtml = c.getString(c.getColumnIndex("level_3_bottom_html"));
    }

    /**
     * Returns null when the provider returns no cursor or no matching row; if several rows share
     * the code, only the first is used.
     */
    public static MessageState findByCode(Context context, String messageStateCode) {
        MessageState messageState = null;

        String[] whereArgs = {messageStateCode};
        // The code is passed as a bound argument to the ? placeholder rather than joined into the
        // selection string.
        Cursor c = context.getContentResolver().query(contentUri, null, "message_state_code = ?", whereArgs, null);
        if (c != null && c.getCount() > 0) {
            // A new cursor sits before the first row, so this move is needed before the
            // constructor can read any column.
            c.moveToFirst();
            messageState = new MessageState(context, c);
        }
        // Closed on both the found and the empty path; the object keeps copies of the strings it
        // read, so the cursor is not needed afterwards.
        if (c != null) {
            c.close();
        }

        return messageState;
    }

    /**
     * Returns a new unsaved object only for codes not yet stored; if findByCode finds a row, the
     * result is null, so callers can treat a null result as already present.
     */
    public static MessageState fromJson(Context context, JSONObject jsonObject) {
        // optString gives a string even for a missing or non-string value, so the lookup always
        // runs with a string code.
        MessageState ms = findByCode(context, jsonObject.optString("messageStateCode"));

        if(ms == null) {
            ms = new MessageState(context);
            // The isNull check stops a JSON null from becoming the text "null", which optString
            // would return for it; absent or null keys leave the field null.
            if(jsonObject.has("messageStateCode") && !jsonObject.isNull("messageStateCode")) {
                ms.setMessageStateCode(jsonObject.optString("messageStateCode"));
            }
            // optBoolean maps true, or the string "true" in any case, to 1, and any other value to
            // 0; for example "isActive": "yes" gives 0.
            if(jsonObject.has("isActive")) {
                ms.setIsActive((jsonObject.optBoolean("isActive")) ? 1 : 0);
            }
            if(jsonObject.has("stateText") && !jsonObject.isNull("stateText")) {
                ms.setStateText(jsonObject.optString("stateText"));
            }
            if(jsonObject.has("level3TopR") && !jsonObject.isNull("level3TopR")) {
                ms.setLevel3TopR(jsonObject.optString("level3TopR"));
            }
            if(jsonObject.has("level3TopG") && !jsonObject.isNull("level3TopG")) {
                ms.setLevel3TopG(jsonObject.optString("level3TopG"));
            }
            if(jsonObject.has("level3TopB") && !jsonObject.isNull("level3TopB")) {
                ms.setLevel3TopB(jsonObject.optString("level3TopB"));
            }
            if(jsonObject.has("level3TopHtml") && !jsonObject.isNull("level3TopHtml")) {
                ms.setLevel3TopHtml(jsonObject.optString("level3TopHtml"));
            }
            if(jsonObject.has("level3MiddleR") && !jsonObject.isNull("level3MiddleR")) {
                ms.setLevel3MiddleR(jsonObject.optString("level3MiddleR"));
            }
            if(jsonObject.has("level3MiddleG") && !jsonObject.isNull("level3MiddleG")) {
                ms.setLevel3MiddleG(jsonObject.optString("level3MiddleG"));
            }
            if(jsonObject.has("level3MiddleB") && !jsonObject.isNull("level3MiddleB")) {
                ms.setLevel3MiddleB(jsonObject.optString("level3MiddleB"));
            }
            if(jsonObject.has("level3MiddleHtml") && !jsonObject.isNull("level3MiddleHtml")) {
                ms.setLevel3MiddleHtml(jsonObject.optString("level3MiddleHtml"));
            }
            if(jsonObject.has("level3BottomR") && !jsonObject.isNull("level3BottomR")) {
                ms.setLevel3BottomR(jsonObject.optString("level3BottomR"));
            }
            if(jsonObject.has("level3BottomG") && !jsonObject.isNull("level3BottomG")) {
                ms.setLevel3BottomG(jsonObject.optString("level3BottomG"));
            }
            if(jsonObject.has("level3BottomB") && !jsonObject.isNull("level3BottomB")) {
                ms.setLevel3BottomB(jsonObject.optString("level3BottomB"));
            }
            if(jsonObject.has("level3BottomHtml") && !jsonObject.isNull("level3BottomHtml")) {
                ms.setLevel3BottomHtml(jsonObject.optString("level3BottomHtml"));
            }
        }
        else {
            // Reached only when a row with this code already exists; the stored row is dropped,
            // not returned.
            ms = null;
        }

        return ms;
    }

    public String getMessageStateCode() {
        return this.messageStateCode;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setMessageStateCode(String messageStateCode) {
        this.messageStateCode = messageStateCode;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setStateText(String stateText) {
        this.stateText = stateText;
    }

    public String getStateText() {
        return stateText;
    }

    public void setLevel3TopR(String level3TopR) {
        this.level3TopR = level3TopR;
    }

    public String getLevel3TopR() {
        return level3TopR;
    }

    public void setLevel3TopG(String level3TopG) {
        this.level3TopG = level3TopG;
    }

    public String getLevel3TopG() {
        return level3TopG;
    }

    public void setLevel3TopB(String level3TopB) {
        this.level3TopB = level3TopB;
    }

    public String getLevel3TopB() {
        return level3TopB;
    }

    public void setLevel3TopHtml(String level3TopHtml) {
        this.level3TopHtml = level3TopHtml;
    }

    public String getLevel3TopHtml() {
        return level3TopHtml;
    }

    public void setLevel3MiddleR(String level3MiddleR) {
        this.level3MiddleR = level3MiddleR;
    }

    public String getLevel3MiddleR() {
        return level3MiddleR;
    }

    public void setLevel3MiddleG(String level3MiddleG) {
        this.level3MiddleG = level3MiddleG;
    }

    public String getLevel3MiddleG() {
        return level3MiddleG;
    }

    public void setLevel3MiddleB(String level3MiddleB) {
        this.level3MiddleB = level3MiddleB;
    }

    public String getLevel3MiddleB() {
        return level3MiddleB;
    }

    public void setLevel3MiddleHtml(String level3MiddleHtml) {
        this.level3MiddleHtml = level3MiddleHtml;
    }

    public String getLevel3MiddleHtml() {
        return level3MiddleHtml;
    }

    public void setLevel3BottomR(String level3BottomR) {
        this.level3BottomR = level3BottomR;
    }

    public String getLevel3BottomR() {
        return level3BottomR;
    }

    public void setLevel3BottomG(String level3BottomG) {
        this.level3BottomG = level3BottomG;
    }

    public String getLevel3BottomG() {
        return level3BottomG;
    }

    public void setLevel3BottomB(String level3BottomB) {
        this.level3BottomB = level3BottomB;
    }

    public String getLevel3BottomB() {
        return level3BottomB;
    }

    public void setLevel3BottomHtml(String level3BottomHtml) {
        this.level3BottomHtml = level3BottomHtml;
    }

    public String getLevel3BottomHtml() {
        return level3BottomHtml;
    }

    /**
     * The code and the active flag always go in the map, while each text column is added only when
     * it has at least one character, so a field that is null or empty is absent from the map
     * rather than written as null or empty.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("message_state_code", getMessageStateCode());
        // An int is always present, so this column is written even when the object never had it
        // set, in which case it is 0.
        cv.put("is_active", getIsActive());
        // Checking for null first is required because equals on a null field would throw.
        if (getStateText() != null && !getStateText().equals("")) {
            cv.put("state_text", getStateText());
        }
        if (getLevel3TopR() != null && !getLevel3TopR().equals("")) {
            cv.put("level_3_top_r", getLevel3TopR());
        }
        if (getLevel3TopG() != null && !getLevel3TopG().equals("")) {
            cv.put("level_3_top_g", getLevel3TopG());
        }
        if (getLevel3TopB() != null && !getLevel3TopB().equals("")) {
            cv.put("level_3_top_b", getLevel3TopB());
        }
        if (getLevel3TopHtml() != null && !getLevel3TopHtml().equals("")) {
            cv.put("level_3_top_html", getLevel3TopHtml());
        }
        if (getLevel3MiddleR() != null && !getLevel3MiddleR().equals("")) {
            cv.put("level_3_middle_r", getLevel3MiddleR());
        }
        if (getLevel3MiddleG() != null && !getLevel3MiddleG().equals("")) {
            cv.put("level_3_middle_g", getLevel3MiddleG());
        }
        if (getLevel3MiddleB() != null && !getLevel3MiddleB().equals("")) {
            cv.put("level_3_middle_b", getLevel3MiddleB());
        }
        if (getLevel3MiddleHtml() != null && !getLevel3MiddleHtml().equals("")) {
            cv.put("level_3_middle_html", getLevel3MiddleHtml());
        }
        if (getLevel3BottomR() != null && !getLevel3BottomR().equals("")) {
            cv.put("level_3_bottom_r", getLevel3BottomR());
        }
        if (getLevel3BottomG() != null && !getLevel3BottomG().equals("")) {
            cv.put("level_3_bottom_g", getLevel3BottomG());
        }
        if (getLevel3BottomB() != null && !getLevel3BottomB().equals("")) {
            cv.put("level_3_bottom_b", getLevel3BottomB());
        }
        if (getLevel3BottomHtml() != null && !getLevel3BottomHtml().equals("")) {
            // The last conditional column; the map holds two to fifteen entries depending on how
            // many text fields are set.
            cv.put("level_3_bottom_html", getLevel3BottomHtml());
        }

        return cv;
    }
}
