/*
 * Model for rows of the available_boss table, which is reached through the content provider. A
 * boss is built either from a cursor row or from a JSON object, and toContentValues turns it back
 * into column values for writing. findById and findAll query the content URI. fromJson checks
 * findById first and returns null for an id that is already stored, so callers that insert its
 * result must skip null.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

import org.json.JSONObject;

public class AvailableBoss extends BaseModel implements BaseColumns {
    /**
     * Extends the shared base URI from BaseModel with the table path.
     */
    public static final Uri contentUri = baseUri.buildUpon().path("available_boss").build();
    
    private long bossId;
    private String name;
    private String initials;
    private String email;

    public AvailableBoss(Context context) {
        super(context);
    }

    /**
     * The cursor must already be positioned on a row that has the id, name, initials and email
     * columns.
     */
    public AvailableBoss(Context context, Cursor cursor) {
        this(context);
        this.bossId = cursor.getLong(cursor.getColumnIndex("id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.initials = cursor.getString(cursor.getColumnIndex("initials"));
        this.email = cursor.getString(cursor.getColumnIndex("email"));
    }

    /**
     * Matches cloudId against the id column and builds the boss from the first row only; it
     * returns null when no row matches.
     */
    public static AvailableBoss findById(Context context, long cloudId) {
        AvailableBoss returnValue = null;
        String ID_SELECTION = "id = ?";
        String[] selectionArguments = new String[] { String.valueOf(cloudId) };

        Cursor cursor = context.getContentResolver().query(contentUri, null, ID_SELECTION, selectionArguments, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            returnValue = new AvailableBoss(context, cursor);
        }

        cursor.close();
        return returnValue;
    }

    public static AvailableBoss fromJson(Context context, JSONObject json) {
        // Don't allow duplicates
        if (findById(context, json.optLong("id")) != null) {
            return null;
        }

        AvailableBoss boss = new AvailableBoss(context);

        if (json.has("id")) {
            boss.setId(json.optLong("id"));
        }

        if (json.has("name")) {
            // A key present with a JSON null is skipped, so the field stays null and is later left
            // out of the content values.
            if (!json.isNull("name")) {
                boss.setName(json.optString("name"));
            }
        }

        if (json.has("initials")) {
            if (!json.isNull("initials")) {
                boss.setInitials(json.optString("initials"));
            }
        }

        if (json.has("email")) {
            if (!json.isNull("email")) {

                boss.setEmail(json.optString("email"));
            }
        }

        return boss;
    }

    /**
     * Rows come back sorted by name. When there are no rows the method returns null rather than an
     * empty list, so callers must check for null.
     */
    public static ArrayList<AvailableBoss> findAll(Context context) {
        ArrayList<AvailableBoss> bosses = null;
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, "name ASC");
        if (cursor != null && cursor.getCount() > 0) {
            bosses = new ArrayList<AvailableBoss>();
            while (cursor.moveToNext()) {
                bosses.add(new AvailableBoss(context, cursor));
            }
        }
        cursor.close();
        return bosses;
    }

    public long getId() {
        return bossId;
    }

    public void setId(long bossId) {
        this.bossId = bossId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getInitials() {
        return initials;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // The id is always written; name, initials and email are written only when they are
        // non-empty, so null and "" both leave those columns out.
        values.put("id", getId());

        if (getName() != null && !getName().equals("")) {
            values.put("name", getName());
        }

        if (getInitials() != null && !getInitials().equals("")) {
            values.put("initials", getInitials());
        }

        if (getEmail() != null && !getEmail().equals("")) {
            values.put("email", getEmail());
        }

        return values;
    }
}
