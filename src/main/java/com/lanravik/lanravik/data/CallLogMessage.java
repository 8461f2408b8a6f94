/*
 * Models one row of the call log message table behind a content provider. A message can be built
 * four ways: from a cursor row, from a locally created CallLogAction, or from server JSON, or an
 * existing one can be changed in place by a later action. Every path reads the current user's
 * people id from SharedPreferencesUtilities, so an action taken by that user never flags the
 * message as updated. The message state comes from the stored MessageAction found by id.
 * toContentValues maps fields to columns and drops empty text; updateFrom uses it to write the row
 * back, while the constructors and fromJson leave saving to the caller, though fromJson does
 * insert tag link rows itself.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field maps to the snake_case column of the same meaning. The int flags hold 0 or 1 whenever
 * they come from JSON booleans.
 */
public class CallLogMessage extends BaseModel implements BaseColumns {
    /**
     * Uri.Builder.path replaces any path already on baseUri, so the table URI is baseUri's scheme
     * and authority with the single path "call_log_message".
     */
    public static final Uri contentUri = baseUri.buildUpon().path("call_log_message").build();

    /**
     * Holds the server id when the message comes from JSON, or a negative temporary id when it is
     * created locally from an action. Tag link rows and the update in updateFrom are keyed by it.
     */
    private long rowId;
    private long bossId;
    private long messageActionId;
    private long peopleId;
    private long lastActionPeopleId;
    private String messageState;
    private int isUrgent;
    private int updatedMark;
    /**
     * Is 1 only when the message was changed by someone other than the current user. Every
     * construction path recomputes it against the current people id.
     */
    private int isHidden;
    private int isCalled;
    private int notifyApp;
    private String callerName;
    private String callerCompanyName;
    private String callerPhone;
    private String callerPhoneType;
    /**
     * Dates are kept as text. createdOn is always formatted locally with the pattern
     * "y-MM-dd'T'HH:mm:ssZ", while the action dates are copied as given.
     */
    private String lastStatusDate;
    private String lastActionDate;
    private String headline;
    private String createdOn;

    public CallLogMessage (Context context) {
        super(context);
    }

    /**
     * Reads the row the cursor is currently on, so the caller must position the cursor first.
     * Every column read here must be in the projection; findById passes a null projection, which
     * returns all columns.
     */
    public CallLogMessage (Context context, Cursor cursor) {
        this(context);
        // The current user is read before the updated mark is decided, because that decision
        // compares against this id.
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        long currentUserPeopleId = spu.getPeopleId();

        setRowId(cursor.getLong(cursor.getColumnIndex("id")));
        setBossId(cursor.getLong(cursor.getColumnIndex("boss_id")));
        setMessageActionId(cursor.getLong(cursor.getColumnIndex("message_action_id")));
        setPeopleId(cursor.getLong(cursor.getColumnIndex("people_id")));
        setLastActionPeopleId(cursor.getLong(cursor.getColumnIndex("last_action_people_id")));
        setMessageState(cursor.getString(cursor.getColumnIndex("message_state")));

        setUrgent(cursor.getInt(cursor.getColumnIndex("is_urgent")));

        // Only mark as updated when the last action came from someone other than the current user
        if (cursor.getInt(cursor.getColumnIndex("updated_mark")) == 1) {
            if (getLastActionPeopleId() != currentUserPeopleId) {
                setUpdatedMark(1);
            } else {
                setUpdatedMark(0);
            }
        } else if (cursor.getInt(cursor.getColumnIndex("updated_mark")) == 0) {
            if (getLastActionPeopleId() == currentUserPeopleId) {
                setUpdatedMark(0);
            }
        }

        setHidden(cursor.getInt(cursor.getColumnIndex("is_hidden")));
        setCalled(cursor.getInt(cursor.getColumnIndex("is_called")));
        setNotifyApp(cursor.getInt(cursor.getColumnIndex("notify_app")));
        setCallerName(cursor.getString(cursor.getColumnIndex("caller_name")));
        setCallerCompanyName(cursor.getString(cursor.getColumnIndex("caller_company_name")));
        setCallerPhone(cursor.getString(cursor.getColumnIndex("caller_phone")));
        setCallerPhoneType(cursor.getString(cursor.getColumnIndex("caller_phone_type")));
        setLastStatusDate(cursor.getString(cursor.getColumnIndex("last_status_date")));
        setLastActionDate(cursor.getString(cursor.getColumnIndex("last_action_date")));
        setHeadline(cursor.getString(cursor.getColumnIndex("headline")));
        setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
    }

    /**
     * Builds a not-yet-saved message from an action recorded on this device. messageAction is null
     * when no MessageAction row has that id.
     */
    public CallLogMessage (Context context, CallLogAction action) {
        this(context);
        MessageAction messageAction = MessageAction.findById(context, action.getMessageActionId());
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        // Locally created rows take their id from a decreasing counter kept in preferences
        long rowId = spu.getLastTemporaryMessageId() - 1;
        long currentUserPeopleId = spu.getPeopleId();
        // The decremented counter is saved at once so the next call gets a distinct id. Example: a
        // stored -3 gives this row -4 and stores -4. Each call uses up an id even if the message
        // is never saved.
        spu.setLastTemporaryMessageId(rowId);

        setRowId(rowId);
        setLastActionPeopleId(action.getPeopleId());
        setBossId(action.getBossId());
        setMessageActionId(action.getMessageActionId());
        String messageState = messageAction == null ? null : messageAction.getMessageStateCode();
        // Only these five state codes are kept. Any other code, no code at all, or no stored
        // message action, falls back to "P".
        if (messageState != null && (messageState.equals("S") || messageState.equals("P") || messageState.equals("N")|| messageState.equals("C") || messageState.equals("X"))) {
            setMessageState(messageState);
        } else {
            setMessageState("P");
        }
        setPeopleId(action.getPeopleId());
        setUrgent(action.getIsUrgent());
        // Same rule as the cursor constructor: the field starts at 0, so the result is 1 only when
        // the action is marked 1 and was made by another user.
        if (action.getUpdatedMark() == 1) {
            if (getLastActionPeopleId() != currentUserPeopleId) {
                setUpdatedMark(1);
            } else {
                setUpdatedMark(0);
            }
        } else if (action.getUpdatedMark() == 0) {
            if (getLastActionPeopleId() == currentUserPeopleId) {
                setUpdatedMark(0);
            }
        }
        setCalled(action.getIsCalled());
        setHidden(action.getIsHidden());
        setCallerCompanyName(action.getCallerCompanyName());
        setNotifyApp(action.getNotifyApp());
        setCallerName(action.getCallerName());
        setCallerPhone(action.getCallerPhone());
        setCallerPhoneType(action.getCallerPhoneType());
        // A null action date leaves both dates null, and toContentValues then leaves those columns
        // out.
        if (action.getActionDate() != null) {
            setLastActionDate(action.getActionDate());
            setLastStatusDate(action.getActionDate());
        }
        setHeadline(action.getHeadline());
        // createdOn is the device's current time, not the action's date.
        String dateString = DateUtilities.formatDate(Calendar.getInstance().getTime(), "y-MM-dd'T'HH:mm:ssZ");
        setCreatedOn(dateString);
    }

    /**
     * Returns null when the query gives no cursor or no rows. When several rows match, only the
     * first is used. The cursor is closed whether or not a row was found.
     */
    public static CallLogMessage findById(Context context, long id){
        CallLogMessage model = null;
        String args[] = {String.valueOf(id)};
        Cursor cursor = context.getContentResolver().query(contentUri, null, "id = ?", args, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            model = new CallLogMessage(context, cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return model;
    }

    /**
     * Builds a message from a server JSON object and never returns null. A missing key leaves the
     * default: 0 for ids and flags, null for text. Tag link rows are inserted here, but saving the
     * message row itself is up to the caller.
     */
    public static CallLogMessage fromJson(Context context, JSONObject json) {
        CallLogMessage callLogMessage = null;
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        long currentUserPeopleId = spu.getPeopleId();

        // The lookup runs before the "messageActionID" key is checked; optLong gives 0 for a
        // missing key, so the lookup then uses id 0.
        MessageAction messageAction = MessageAction.findById(context, json.optLong("messageActionID"));

        callLogMessage = new CallLogMessage(context);
        if (json.has("callLogMessageID")) {
            callLogMessage.setRowId(json.optLong("callLogMessageID"));
        }
        if (json.has("bossID")) {
            callLogMessage.setBossId(json.optLong("bossID"));
        }
        // Set whether or not "peopleID" is present, giving 0 when it is absent, because the
        // updated mark below compares this value to the current user.
        callLogMessage.setLastActionPeopleId(json.optLong("peopleID"));
        if (json.has("messageActionID")) {
            callLogMessage.setMessageActionId(json.optLong("messageActionID"));
        }
        // A non-empty code outside the five known states leaves messageState null, so
        // message_state is left out of the saved values. No stored message action gives "P".
        if (messageAction != null && messageAction.getMessageStateCode() != null && !messageAction.getMessageStateCode().equals("")) {
            String messageState = messageAction.getMessageStateCode();
            if (messageState.equals("S") || messageState.equals("N") || messageState.equals("P") || messageState.equals("X") || messageState.equals("C")) {
                callLogMessage.setMessageState(messageState);
            }
        } else {
            callLogMessage.setMessageState("P");
        }
        if (json.has("peopleID")) {
            callLogMessage.setPeopleId(json.optLong("peopleID"));
        }
        // Android's optBoolean accepts a JSON boolean or the strings "true"/"false"; any other
        // value, such as the number 1, reads as false and gives 0.
        if (json.has("isUrgent")) {
            callLogMessage.setUrgent(json.optBoolean("isUrgent") ? 1 : 0);
        }
        if (json.has("updatedMark")) {
            if (json.optBoolean("updatedMark")) {
                if (callLogMessage.getLastActionPeopleId() != currentUserPeopleId) {
                    callLogMessage.setUpdatedMark(1);
                } else {
                    callLogMessage.setUpdatedMark(0);
                }
            } else if (!json.optBoolean("updatedMark")) {
                if (callLogMessage.getLastActionPeopleId() == currentUserPeopleId) {
                    callLogMessage.setUpdatedMark(0);
                }
            }
        }
        if (json.has("isHidden")) {
            callLogMessage.setHidden(json.optBoolean("isHidden") ? 1 : 0);
        }
        if (json.has("isCalled")) {
            callLogMessage.setCalled(json.optBoolean("isCalled") ? 1 : 0);
        }
        // The isNull check matters: Android's optString turns JSON null into the text "null",
        // which would otherwise be stored as the company name. The same applies to the other text
        // fields below.
        if (json.has("callerCompanyName") && !json.isNull("callerCompanyName")) {
            callLogMessage.setCallerCompanyName(json.optString("callerCompanyName"));
        }
        if (json.has("notifyApp")) {
            callLogMessage.setNotifyApp(json.optBoolean("notifyApp") ? 1 : 0);
        }
        if (json.has("callerName") && !json.isNull("callerName")) {
            callLogMessage.setCallerName(json.optString("callerName"));
        }
        if (json.has("callerPhone") && !json.isNull("callerPhone")) {
            callLogMessage.setCallerPhone(json.optString("callerPhone"));
        }
        if (json.has("callerPhoneType") && !json.isNull("callerPhoneType")) {
            callLogMessage.setCallerPhoneType(json.optString("callerPhoneType"));
        }
        // A single action date fills both lastActionDate and lastStatusDate, just as in the action
        // constructor.
        if (json.has("actionDate") && !json.isNull("actionDate")) {
            callLogMessage.setLastActionDate(json.optString("actionDate"));
            callLogMessage.setLastStatusDate(json.optString("actionDate"));
        }
        if (json.has("headline") && !json.isNull("headline")) {
            callLogMessage.setHeadline(json.optString("headline"));
        }
        String dateString = DateUtilities.formatDate(new Date(), "y-MM-dd'T'HH:mm:ssZ");
        callLogMessage.setCreatedOn(dateString);

        // Links each tag id in the array to this message's rowId; if "callLogMessageID" was
        // missing, the links use rowId 0. Negative ids are skipped. An existing link is logged and
        // not inserted again, so repeated syncs do not duplicate links.
        if (json.has("tags") && !json.isNull("tags")) {
            JSONArray array = json.optJSONArray("tags");
            for (int i = 0; i < array.length(); i++) {
                try {
                    // getLong throws for an entry that is not a number. The catch below logs it
                    // and the loop moves on to the next tag.
                    long availableTagId = array.getLong(i);
                    if (availableTagId >= 0) {
                        if (AvailableTagCallLogMessage.findByTagAndMessage(context, availableTagId, callLogMessage.getRowId()) == null) {
                            AvailableTagCallLogMessage availableTagCallLogMessage = new AvailableTagCallLogMessage(context);
                            availableTagCallLogMessage.setCallLogMessageId(callLogMessage.getRowId());
                            availableTagCallLogMessage.setTagId(availableTagId);
                            context.getContentResolver().insert(AvailableTagCallLogMessage.contentUri, availableTagCallLogMessage.toContentValues());
                        } else {
                            Log.i("CallLogMessage", "Tag with ID " + String.valueOf(availableTagId) + " is already associated with call log message " + String.valueOf(callLogMessage.getRowId()) + ". Skipping to the next tag.");
                        }
                    }
                } catch (JSONException je) {
                    Log.i("CallLogMessage", "Unable to associate tag with call log message.");
                }
            }
        }

        return callLogMessage;
    }

    public long getRowId() {
        return rowId;
    }

    public void setUrgent(int isUrgent) {
        this.isUrgent = isUrgent;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Applies a later action to this already-stored message, then writes the row back with an
     * update keyed by rowId. peopleId changes only for actions whose MessageAction affects status,
     * but lastActionPeopleId always takes the action's actor.
     */
    public void updateFrom (Context context, CallLogAction callLogAction) {
        SharedPreferencesUtilities spu = new SharedPreferencesUtilities(context);
        long currentUserPeopleId = spu.getPeopleId();

        MessageAction messageAction = MessageAction.findById(context, callLogAction.getMessageActionId());

        if (messageAction != null && messageAction.getStatusAffected() != 0) {
            setPeopleId(callLogAction.getPeopleId());
        }
        setLastActionPeopleId(callLogAction.getPeopleId());
        // Runs after peopleId may have changed above. Example: current user 5, status-affecting
        // action by 8 gives peopleId 8, so isCalled is copied; an action that does not affect
        // status keeps the old peopleId for this test.
        if (getPeopleId() != currentUserPeopleId) {
            setCalled(callLogAction.getIsCalled());
        }
        // Unlike the constructors, an action marked 0 by another user keeps the message's existing
        // updated mark instead of the default 0.
        if (callLogAction.getUpdatedMark() == 1) {
            if (getLastActionPeopleId() != currentUserPeopleId) {
                setUpdatedMark(1);
            } else {
                setUpdatedMark(0);
            }
        } else if (callLogAction.getUpdatedMark() == 0) {
            if (getLastActionPeopleId() == currentUserPeopleId) {
                setUpdatedMark(0);
            }
        }
        setHidden(callLogAction.getIsHidden());
        setUrgent(callLogAction.getIsUrgent());
        setNotifyApp(callLogAction.getNotifyApp());
        // Null or empty caller details in the action never overwrite stored ones, so a sparse
        // action cannot blank them out.
        if (callLogAction.getCallerCompanyName() != null && !callLogAction.getCallerCompanyName().equals("")) {
            setCallerCompanyName(callLogAction.getCallerCompanyName());
        }
        if (callLogAction.getCallerName() != null && !callLogAction.getCallerName().equals("")) {
            setCallerName(callLogAction.getCallerName());
        }
        if (callLogAction.getCallerPhone() != null && !callLogAction.getCallerPhone().equals("")) {
            setCallerPhone(callLogAction.getCallerPhone());
        }
        if (callLogAction.getCallerPhoneType() != null && !callLogAction.getCallerPhoneType().equals("")) {
            setCallerPhoneType(callLogAction.getCallerPhoneType());
        }
        if (callLogAction.getHeadline() != null && !callLogAction.getHeadline().equals("")) {
            setHeadline(callLogAction.getHeadline());
        }
        // Type "I" actions leave lastActionDate unchanged. Every other type, and an action whose
        // message action is not stored, sets it, even to null.
        if (messageAction == null || !messageAction.getActionType().equals("I")) {
            setLastActionDate(callLogAction.getActionDate());
        }
        // Only status-affecting actions move lastStatusDate, messageActionId and messageState.
        // Here any non-empty state code is taken as is; there is no check against the five codes
        // the constructors accept.
        if (messageAction != null && messageAction.getStatusAffected() != 0) {
            setLastStatusDate(callLogAction.getActionDate());
            setMessageActionId(callLogAction.getMessageActionId());
            if (messageAction.getMessageStateCode() != null && !messageAction.getMessageStateCode().equals("")) {
                setMessageState(messageAction.getMessageStateCode());
            }
        }

        // Links are replaced only when the action carries at least one tag. The delete runs first
        // so the message ends with exactly the action's tags. An action with no tags leaves the
        // existing links alone.
        ArrayList<AvailableTag> tags = AvailableTagCallLogAction.findTags(context, callLogAction.getSourceId(), callLogAction.getId());
        if (tags != null && tags.size() > 0) {
            String args[] = {String.valueOf(getRowId())};
            context.getContentResolver().delete(AvailableTagCallLogMessage.contentUri, "call_log_message_id = ?", args);
            for (int j = 0; j < tags.size(); j++) {
                AvailableTagCallLogMessage tagCallLogMessage = new AvailableTagCallLogMessage(context);
                tagCallLogMessage.setCallLogMessageId(getRowId());
                tagCallLogMessage.setTagId(tags.get(j).getId());

                context.getContentResolver().insert(AvailableTagCallLogMessage.contentUri, tagCallLogMessage.toContentValues());
            }
        }

        // A boss id of 0 or below in the action keeps the current one.
        if (callLogAction.getBossId() > 0) {
            setBossId(callLogAction.getBossId());
        }

        // The update comes last so it includes every change above. If no row has this id, nothing
        // is written and the returned count is ignored.
        String args[] = {String.valueOf(getRowId())};
        context.getContentResolver().update(CallLogMessage.contentUri, toContentValues(), "id = ?", args);
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }

    public long getBossId() {
        return bossId;
    }

    public void setUpdatedMark(int updatedMark) {
        this.updatedMark = updatedMark;
    }

    public void setBossId(long bossId) {
        this.bossId = bossId;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public long getMessageActionId() {
        return messageActionId;
    }

    public void setHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public void setMessageActionId(long messageActionId) {
        this.messageActionId = messageActionId;
    }

    public void setCallerCompanyName(String callerCompanyName) {
        this.callerCompanyName = callerCompanyName;
    }

    public long getPeopleId() {
        return peopleId;
    }

    public void setCalled(int isCalled) {
        this.isCalled = isCalled;
    }

    public void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }

    public void setCallerPhone(String callerPhone) {
        this.callerPhone = callerPhone;
    }

    public String getMessageState() {
        return messageState;
    }

    public void setNotifyApp(int notifyApp) {
        this.notifyApp = notifyApp;
    }

    public void setLastActionPeopleId(long lastActionPeopleId) {
        this.lastActionPeopleId = lastActionPeopleId;
    }

    public void setCallerPhoneType(String callerPhoneType) {
        this.callerPhoneType = callerPhoneType;
    }

    public int getUrgent() {
        return isUrgent;
    }

    public void setLastStatusDate(String lastStatusDate) {
        this.lastStatusDate = lastStatusDate;
    }

    public int getUpdatedMark() {
        return updatedMark;
    }

    public void setLastActionDate(String lastActionDate) {
        this.lastActionDate = lastActionDate;
    }

    public int getHidden() {
        return isHidden;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public int getCalled() {
        return isCalled;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public int getNotifyApp() {
        return notifyApp;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getCallerCompanyName() {
        return callerCompanyName;
    }

    public String getCallerPhone() {
        return callerPhone;
    }

    public String getCallerPhoneType() {
        return callerPhoneType;
    }

    public String getLastStatusDate() {
        return lastStatusDate;
    }

    public String getLastActionDate() {
        return lastActionDate;
    }

    public long getLastActionPeopleId() {
        return lastActionPeopleId;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    /**
     * Ids and int flags are always put. Text columns are put only when non-empty, so on an update
     * an omitted column keeps its stored value instead of being cleared.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("id", getRowId());
        values.put("boss_id", getBossId());
        values.put("message_action_id", getMessageActionId());
        values.put("people_id", getPeopleId());
        values.put("last_action_people_id", getLastActionPeopleId());
        if (getMessageState() != null && !getMessageState().equals("")) {
            values.put("message_state", getMessageState());
        }
        values.put("is_urgent", getUrgent());
        values.put("updated_mark", getUpdatedMark());
        values.put("is_hidden", getHidden());
        values.put("is_called", getCalled());
        values.put("notify_app", getNotifyApp());
        if (getCallerName() != null && !getCallerName().equals("")) {
            values.put("caller_name", getCallerName());
        }
        // The company name is the one text column put even when empty, so an empty value set from
        // JSON replaces the stored name.
        if (getCallerCompanyName() != null) {
            values.put("caller_company_name", getCallerCompanyName());
        }
        if (getCallerPhone() != null && !getCallerPhone().equals("")) {
            values.put("caller_phone", getCallerPhone());
        }
        if (getCallerPhoneType() != null && !getCallerPhoneType().equals("")) {
            values.put("caller_phone_type", getCallerPhoneType());
        }
        if (getLastStatusDate() != null && !getLastStatusDate().equals("")) {
            values.put("last_status_date", getLastStatusDate());
        }
        if (getLastActionDate() != null && !getLastActionDate().equals("")) {
            values.put("last_action_date", getLastActionDate());
        }
        if (getCreatedOn() != null && !getCreatedOn().equals("")) {
            values.put("created_on", getCreatedOn());
        }
        if (getHeadline() != null && !getHeadline().equals("")) {
            values.put("headline", getHeadline());
        }

        return values;
    }
}
