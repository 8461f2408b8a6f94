/*
 * Maps one row of the call_log_action content provider table to and from a Cursor, ContentValues
 * and JSON, and merges a server JSON object into local storage. saveFromJson is the main path. It
 * first checks the linked call log message. For an action already stored, it only re-points the
 * action, the message and the temporary-id map at a new message id. For a new action, it fills a
 * fresh object from the JSON and creates any missing Source, MessageAction and AvailableTag rows,
 * fetching the last two over HTTP. It then links tags and inserts or updates the call log message.
 * nextId hands out ids from a counter kept in shared preferences.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for one call log action, keyed locally by the pair (id, sourceId). Every lookup and update
 * here matches on both columns.
 */
public class CallLogAction extends BaseModel implements BaseColumns {

    /**
     * Provider URI for the call_log_action table, used by every query and update of this model in
     * this class.
     */
    public static final Uri contentUri = baseUri.buildUpon().path("call_log_action").build();

    /**
     * Together with sourceId this forms the row key; an id alone is not used to find a row.
     */
    private long id;
    private long sourceId;
    private long peopleId;
    private long bossId;
    private long callLogMessageId;
    private long messageActionId;
    /**
     * Flag fields are kept as ints, 1 for true and 0 for false. saveFromJson converts JSON
     * booleans with ?: 1 : 0, and toJson turns them back with != 0.
     */
    private int isUrgent;
    private int updatedMark;
    private int isHidden;
    private int isCalled;
    private int notifyApp;
    private String callerName;
    private String callerCompanyName;
    private String callerPhone;
    private String callerPhoneType;
    private String actionDate;
    private String createdOn;
    private String headline;
    private String note;
    private String initials;
    /**
     * Local-only flag. It is persisted by toContentValues and read back by the cursor constructor,
     * but toJson never sends it.
     */
    private boolean isQueued;

    /**
     * Leaves every field at its Java default (0, null or false); saveFromJson relies on this for
     * keys missing from the JSON.
     */
    public CallLogAction(Context context) {
        super(context);
    }

    /**
     * Reads the row at the cursor's current position, is_queued included, so toContentValues
     * writes the queued flag back as it was.
     */
    public CallLogAction(Context context, Cursor cursor) {
        this(context);

        // Every column read here must be present in the cursor's projection; findByIdAndSourceId
        // passes a null projection, so all columns are returned.
        id = cursor.getLong(cursor.getColumnIndex("id"));
        sourceId = cursor.getLong(cursor.getColumnIndex("source_id"));
        peopleId = cursor.getLong(cursor.getColumnIndex("people_id"));
        bossId = cursor.getLong(cursor.getColumnIndex("boss_id"));
        callLogMessageId = cursor.getLong(cursor.getColumnIndex("call_log_message_id"));
        messageActionId = cursor.getLong(cursor.getColumnIndex("message_action_id"));
        isUrgent = cursor.getInt(cursor.getColumnIndex("is_urgent"));
        updatedMark = cursor.getInt(cursor.getColumnIndex("updated_mark"));
        isHidden = cursor.getInt(cursor.getColumnIndex("is_hidden"));
        isCalled = cursor.getInt(cursor.getColumnIndex("is_called"));
        notifyApp = cursor.getInt(cursor.getColumnIndex("notify_app"));
        callerName = cursor.getString(cursor.getColumnIndex("caller_name"));
        callerCompanyName = cursor.getString(cursor.getColumnIndex("caller_company_name"));
        callerPhone = cursor.getString(cursor.getColumnIndex("caller_phone"));
        callerPhoneType = cursor.getString(cursor.getColumnIndex("caller_phone_type"));
        actionDate = cursor.getString(cursor.getColumnIndex("action_date"));
        createdOn = cursor.getString(cursor.getColumnIndex("created_on"));
        headline = cursor.getString(cursor.getColumnIndex("headline"));
        note = cursor.getString(cursor.getColumnIndex("note"));
        initials = cursor.getString(cursor.getColumnIndex("initials"));
        isQueued = cursor.getInt(cursor.getColumnIndex("is_queued")) == 1;
    }

    /**
     * Reads the stored maximum, adds one, and saves it before returning, so each call gets a fresh
     * value: a stored 41 returns 42 and leaves 42 stored, and the next call returns 43.
     */
    public static long nextId(Context context) {
        SharedPreferencesUtilities sharedPreferencesUtilities = new SharedPreferencesUtilities(context);
        long maxCallLogActionIdFromPrefs = sharedPreferencesUtilities.getMaxCallLogActionId();
        long maxCallLogActionId = maxCallLogActionIdFromPrefs + 1L;
        sharedPreferencesUtilities.setMaxCallLogActionId(maxCallLogActionId);
        return maxCallLogActionId;
    }

    /**
     * Returns the first row matching both id and source_id, or null when the provider returns no
     * cursor or an empty one. The cursor is closed on both paths.
     */
    public static CallLogAction findByIdAndSourceId(Context context, long id, long sourceId) {
        CallLogAction result = null;
        String[] whereArgs = {String.valueOf(id), String.valueOf(sourceId)};
        Cursor cursor = context.getContentResolver().query(contentUri, null, "id = ? AND source_id = ?", whereArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = new CallLogAction(context, cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Static synchronized, so concurrent calls are serialized on the class monitor and the
     * existence checks below are not interleaved. Returns the newly built action only; it returns
     * null when the message is hidden or the action already exists locally.
     */
    public static synchronized CallLogAction saveFromJson(Context context, JSONObject callLogActionJson) {
        CallLogAction callLogAction = null;
        // optLong yields 0 when callLogMessageID is absent, so the lookup then searches for
        // message id 0.
        CallLogMessage callLogMessage = CallLogMessage.findById(context, callLogActionJson.optLong("callLogMessageID"));
        // Work proceeds when there is no local message yet or the local one is not hidden. A
        // hidden message makes the whole JSON a no-op.
        boolean shouldSaveCallLogMessage = callLogMessage == null || callLogMessage.getHidden() == 0;
        if (shouldSaveCallLogMessage) {
            // Existing-action branch: apart from the call log message id, the JSON's fields are
            // not applied to an action already stored.
            CallLogAction existingCallLogAction = CallLogAction.findByIdAndSourceId(context, callLogActionJson.optLong("id"), callLogActionJson.optLong("sourceID"));
            if (existingCallLogAction != null) {
                boolean isCallLogMessageIdDifferent = existingCallLogAction.getCallLogMessageId() != callLogActionJson.optLong("callLogMessageID");
                if (isCallLogMessageIdDifferent) {
                    // The old id is captured before the setter overwrites it; the message lookup
                    // and the temporary map update below both need it.
                    long oldCallLogMessageId = existingCallLogAction.getCallLogMessageId();
                    existingCallLogAction.setCallLogMessageId(callLogActionJson.optLong("callLogMessageID"));
                    String[] whereArgs = {String.valueOf(callLogActionJson.optLong("id")), String.valueOf(callLogActionJson.optLong("sourceID"))};
                    // Writes the whole row back. Because the object came from a cursor, is_queued
                    // keeps its stored value. String columns that are empty are left out of the
                    // values and so stay unchanged.
                    context.getContentResolver().update(contentUri, existingCallLogAction.toContentValues(), "id = ? AND source_id = ?", whereArgs);

                    CallLogMessage oldCallLogMessage = CallLogMessage.findById(context, oldCallLogMessageId);
                    if (oldCallLogMessage != null) {
                        // The message row is matched by the old id, since the new id is only set
                        // on the in-memory object here. For example, a message stored as 7 whose
                        // action now reports 1234 is updated with the row where id = 7.
                        oldCallLogMessage.setRowId(callLogActionJson.optLong("callLogMessageID"));
                        String[] callLogMessageWhereArgs = {String.valueOf(oldCallLogMessageId)};
                        context.getContentResolver().update(CallLogMessage.contentUri, oldCallLogMessage.toContentValues(), "id = ?", callLogMessageWhereArgs);

                        // Points the temporary-to-permanent map at the new message id, looked up
                        // and updated by the old id, when the old id was a temporary one.
                        TemporaryCallLogMessageMap map = TemporaryCallLogMessageMap.findByTemporaryId(context, oldCallLogMessageId);
                        if (map != null) {
                            map.setPermanentCallLogMessageId(callLogActionJson.optLong("callLogMessageID"));
                            context.getContentResolver().update(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, map.toContentValues(), "temporary_call_log_message_id = ?", new String[]{String.valueOf(oldCallLogMessageId)});
                        }
                    }
                }
            } else {
                // New-action branch: each field is set only when its key is present, so absent
                // keys keep the defaults 0 or null.
                callLogAction = new CallLogAction(context);
                if (callLogActionJson.has("peopleID")) {
                    callLogAction.setPeopleId(callLogActionJson.optLong("peopleID"));
                }
                if (callLogActionJson.has("bossID")) {
                    callLogAction.setBossId(callLogActionJson.optLong("bossID"));
                }

                // When the source is unknown locally, a Source row is created for this device. It
                // uses the stored session token and registration id together with the JSON's
                // sourceID and peopleID.
                Source source = Source.findById(context, callLogActionJson.optLong("sourceID"));
                if (source == null) {
                    SharedPreferencesUtilities sharedPreferencesUtilities = new SharedPreferencesUtilities(context);
                    String sessionToken = sharedPreferencesUtilities.getSessionToken();
                    String gcmRegistrationId = sharedPreferencesUtilities.getGcmRegistrationId();
                    source = new Source(context);
                    source.setId(callLogActionJson.optLong("sourceID"));
                    source.setPeopleId(callLogActionJson.optLong("peopleID"));
                    source.setDeviceType("A");
                    source.setDeviceDesc(Endpoints.deviceName);
                    source.setDeviceToken(gcmRegistrationId);
                    source.setSessionToken(sessionToken);
                    source.setEnv(Endpoints.getAccountTypeCode());
                    source.setAppVersion("2.0.0");

                    context.getContentResolver().insert(Source.SOURCE_URI, source.toContentValues());
                }
                // The source id is set whether the Source already existed or was just inserted.
                callLogAction.setSourceId(callLogActionJson.optLong("sourceID"));

                // isHidden from the JSON may be overridden to 1 below if the message action fetch
                // reports a non-zero status.
                if (callLogActionJson.has("isHidden")) {
                    callLogAction.setIsHidden(callLogActionJson.optBoolean("isHidden") ? 1 : 0);
                }

                // A message action missing locally is fetched from the server with a form-encoded
                // POST of version, sessionToken and id. An existing one just takes its id from the
                // JSON.
                MessageAction messageAction = MessageAction.findById(context, callLogActionJson.optLong("messageActionID"));
                if (messageAction == null) {
                    // These info logs are written only when Endpoints.logLevel is Log.VERBOSE or lower.
                    if (Endpoints.logLevel <= Log.VERBOSE) {
                        Log.i("CallLogAction", "Fetching message action.");
                    }
                    try {
                        String sessionToken = new SharedPreferencesUtilities(context).getSessionToken();
                        // String.valueOf(2.0) gives "2.0". Encoding with "UTF-8" can throw
                        // UnsupportedEncodingException, an IOException subclass, which the catch
                        // below handles.
                        String version = URLEncoder.encode(String.valueOf(2.0), "UTF-8");
                        String encodedSessionToken = URLEncoder.encode(sessionToken, "UTF-8");
                        String id = URLEncoder.encode(String.valueOf(callLogActionJson.optLong("messageActionID")), "UTF-8");
                        String postData = "version=" + version;
                        postData += "&sessionToken=" + encodedSessionToken;
                        postData += "&id=" + id;
                        String url = Endpoints.getFetchMessageActionUrl(context);
                        String result = HttpPoster.post(url, postData, 30000, 30000);
                        JSONObject jsonResponse = new JSONObject(result);
                        // Status 0 is treated as success. getInt throws JSONException when status
                        // is missing, which leaves the action unhidden with messageActionId 0.
                        int status = jsonResponse.getInt("status");
                        if (status == 0) {
                            if (Endpoints.logLevel <= Log.VERBOSE) {
                                Log.i("CallLogAction", "Successfully fetched the message action.");
                            }
                            JSONObject messageActionJson = jsonResponse.getJSONObject("messageAction");
                            if (messageActionJson != null) {
                                // On success the fetched action is inserted, and the id stored on
                                // this action comes from messageAction.getMessageId() rather than
                                // from the JSON.
                                messageAction = MessageAction.fromJson(context, messageActionJson);
                                context.getContentResolver().insert(MessageAction.contentUri, messageAction.toContentValues());
                                callLogAction.setMessageActionId(messageAction.getMessageId());
                            } else {
                                callLogAction.setIsHidden(1);
                            }
                        } else {
                            // A non-zero status hides the new action instead of failing the save.
                            callLogAction.setIsHidden(1);
                        }
                    } catch (IOException e) {
                        Log.e("CallLogAction", "IOException. " + e.getMessage());
                        e.printStackTrace();
                    } catch (JSONException e) {
                        Log.e("CallLogAction", "JSONException. " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (callLogActionJson.has("messageActionID")) {
                    callLogAction.setMessageActionId(callLogActionJson.optLong("messageActionID"));
                }

                // The id is set before the tag loop because each link row there is keyed by
                // callLogAction.getId() and getSourceId().
                if (callLogActionJson.has("id")) {
                    callLogAction.setId(callLogActionJson.optLong("id"));
                }
                if (callLogActionJson.has("isUrgent")) {
                    callLogAction.setIsUrgent(callLogActionJson.optBoolean("isUrgent") ? 1 : 0);
                }
                if (callLogActionJson.has("updatedMark")) {
                    callLogAction.setUpdatedMark(callLogActionJson.optBoolean("updatedMark") ? 1 : 0);
                }
                if (callLogActionJson.has("isCalled")) {
                    callLogAction.setIsCalled(callLogActionJson.optBoolean("isCalled") ? 1 : 0);
                }
                // Each string field is copied only when its key is present and not JSON null, so a
                // JSON null leaves the field null instead of storing a text form of it.
                if (callLogActionJson.has("callerCompanyName") && !callLogActionJson.isNull("callerCompanyName")) {
                    callLogAction.setCallerCompanyName(callLogActionJson.optString("callerCompanyName"));
                }
                if (callLogActionJson.has("notifyApp")) {
                    callLogAction.setNotifyApp(callLogActionJson.optBoolean("notifyApp") ? 1 : 0);
                }
                if (callLogActionJson.has("callerName") && !callLogActionJson.isNull("callerName")) {
                    callLogAction.setCallerName(callLogActionJson.optString("callerName"));
                }
                if (callLogActionJson.has("callerPhone") && !callLogActionJson.isNull("callerPhone")) {
                    callLogAction.setCallerPhone(callLogActionJson.optString("callerPhone"));
                }
                if (callLogActionJson.has("callerPhoneType") && !callLogActionJson.isNull("callerPhoneType")) {
                    callLogAction.setCallerPhoneType(callLogActionJson.optString("callerPhoneType"));
                }
                if (callLogActionJson.has("initials") && !callLogActionJson.isNull("initials")) {
                    callLogAction.setInitials(callLogActionJson.optString("initials"));
                }
                if (callLogActionJson.has("actionDate") && !callLogActionJson.isNull("actionDate")) {
                    callLogAction.setActionDate(callLogActionJson.optString("actionDate"));
                }
                if (callLogActionJson.has("createdOn") && !callLogActionJson.isNull("createdOn")) {
                    callLogAction.setCreatedOn(callLogActionJson.optString("createdOn"));
                }
                if (callLogActionJson.has("headline") && !callLogActionJson.isNull("headline")) {
                    callLogAction.setHeadline(callLogActionJson.optString("headline"));
                }
                if (callLogActionJson.has("note") && !callLogActionJson.isNull("note")) {
                    callLogAction.setNote(callLogActionJson.optString("note"));
                }
                // Each tag id is processed separately: fetched when missing locally, then linked
                // to this action. An error on one element affects only that element.
                if (callLogActionJson.has("tags") && !callLogActionJson.isNull("tags")) {
                    JSONArray tagIds = callLogActionJson.optJSONArray("tags");
                    for (int i = 0; i < tagIds.length(); i++) {
                        try {
                            long tagId = tagIds.getLong(i);
                            // Negative tag ids are skipped entirely: no fetch and no link row.
                            if (tagId >= 0) {
                                AvailableTag availableTag = AvailableTag.findById(context, tagId);
                                if (availableTag == null) {
                                    if (Endpoints.logLevel <= Log.VERBOSE) {
                                        Log.i("CallLogAction", "Fetching tag with id " + String.valueOf(tagId));
                                    }
                                    try {
                                        String sessionToken = new SharedPreferencesUtilities(context).getSessionToken();
                                        String version = URLEncoder.encode(String.valueOf(2.0), "UTF-8");
                                        String encodedSessionToken = URLEncoder.encode(sessionToken, "UTF-8");
                                        String id = URLEncoder.encode(String.valueOf(tagId), "UTF-8");
                                        String postData = "version=" + version;
                                        postData += "&sessionToken=" + encodedSessionToken;
                                        postData += "&id=" + id;
                                        String url = Endpoints.getFetchAvailableTagUrl(context);
                                        String result = HttpPoster.post(url, postData, 30000, 30000);
                                        JSONObject jsonResponse = new JSONObject(result);
                                        int status = jsonResponse.getInt("status");
                                        // A non-zero status inserts no tag; the link row below is
                                        // still created either way.
                                        if (status == 0) {
                                            if (Endpoints.logLevel <= Log.VERBOSE) {
                                                Log.i("CallLogAction", "Successfully fetched tag with id " + String.valueOf(tagId));
                                            }
                                            JSONObject responseJson = jsonResponse.getJSONObject("availableTag");
                                            if (responseJson != null) {
                                                availableTag = AvailableTag.fromJson(context, responseJson);
                                                context.getContentResolver().insert(AvailableTag.contentUri, availableTag.toContentValues());
                                            }
                                        }
                                    } catch (IOException e) {
                                        Log.e("CallLogAction", "IOException. " + e.getMessage());
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        Log.e("CallLogAction", "JSONException. " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }

                                // The existing-link check on (source id, action id, tag id) means
                                // a tag id repeated in the array produces only one link row.
                                AvailableTagCallLogAction availableTagCallLogAction = AvailableTagCallLogAction.findByIds(context, callLogAction.getSourceId(), callLogAction.getId(), tagId);
                                if (availableTagCallLogAction == null) {
                                    availableTagCallLogAction = new AvailableTagCallLogAction(context);
                                    availableTagCallLogAction.setCallLogActionId(callLogAction.getId());
                                    availableTagCallLogAction.setSourceId(callLogAction.getSourceId());
                                    availableTagCallLogAction.setTagId(tagId);
                                    context.getContentResolver().insert(AvailableTagCallLogAction.contentUri, availableTagCallLogAction.toContentValues());
                                } else {
                                    Log.i("CallLogAction", "Call log action with ID " + String.valueOf(callLogAction.getId()) + " and source ID " + String.valueOf(callLogAction.getSourceId()) + " is already associated with tag " + String.valueOf(tagId) + ". Skipping to the next tag.");
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when getLong cannot read element i as a number; the loop
                            // moves on to the next element.
                            Log.i("CallLogAction", "Unable to associate tag with call log action.");
                        }
                    }
                }

                // Set last so the message created or updated below sees the final action state.
                if (callLogActionJson.has("callLogMessageID")) {
                    callLogAction.setCallLogMessageId(callLogActionJson.optLong("callLogMessageID"));
                }

                // With no local message, one is built from the same action JSON and inserted,
                // unless fromJson returns null. Otherwise the existing message is updated from the
                // new action.
                if (callLogMessage == null) {
                    callLogMessage = CallLogMessage.fromJson(context, callLogActionJson);
                    if (callLogMessage != null) {
                        context.getContentResolver().insert(CallLogMessage.contentUri, callLogMessage.toContentValues());
                    }
                } else {
                    callLogMessage.updateFrom(context, callLogAction);
                }
            }
        }
        // Within this method, a new action's own call_log_action row is never inserted; only the
        // existing-action branch writes that table.
        return callLogAction;
    }

    public long getId() {
        return id;
    }

    public void setIsUrgent(int isUrgent) {
        this.isUrgent = isUrgent;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    /**
     * Only reaches storage through toContentValues; toJson has no queued key.
     */
    public void setQueued(boolean isQueued) {
        this.isQueued = isQueued;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setUpdatedMark(int updatedMark) {
        this.updatedMark = updatedMark;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setCallerCompanyName(String callerCompanyName) {
        this.callerCompanyName = callerCompanyName;
    }

    public long getPeopleId() {
        return peopleId;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }

    public void setCallerPhone(String callerPhone) {
        this.callerPhone = callerPhone;
    }

    public long getBossId() {
        return bossId;
    }

    public void setIsCalled(int isCalled) {
        this.isCalled = isCalled;
    }

    public void setBossId(long bossId) {
        this.bossId = bossId;
    }

    public void setCallerPhoneType(String callerPhoneType) {
        this.callerPhoneType = callerPhoneType;
    }

    public long getCallLogMessageId() {
        return callLogMessageId;
    }

    public void setNotifyApp(int notifyApp) {
        this.notifyApp = notifyApp;
    }

    public void setCallLogMessageId(long callLogMessageId) {
        this.callLogMessageId = callLogMessageId;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public long getMessageActionId() {
        return messageActionId;
    }

    public void setMessageActionId(long messageActionId) {
        this.messageActionId = messageActionId;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public int getIsUrgent() {
        return isUrgent;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public int getUpdatedMark() {
        return updatedMark;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public int getIsCalled() {
        return isCalled;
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

    public String getActionDate() {
        return actionDate;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getHeadline() {
        return headline;
    }

    public String getNote() {
        return note;
    }

    public String getInitials() {
        return initials;
    }

    public boolean isQueued() {
        return isQueued;
    }

    /**
     * Builds the server-side JSON shape. Ids are sent as numbers and int flags as booleans, for
     * example isUrgent 1 becomes true. putOpt skips null values, so unset string fields are left
     * out rather than sent as null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", getId());
            json.putOpt("sourceID", getSourceId());
            json.putOpt("peopleID", getPeopleId());
            json.putOpt("bossID", getBossId());
            json.putOpt("callLogMessageID", getCallLogMessageId());
            json.putOpt("messageActionID", getMessageActionId());
            json.putOpt("isUrgent", getIsUrgent() != 0);
            json.putOpt("updatedMark", getUpdatedMark() != 0);
            json.putOpt("isHidden", getIsHidden() != 0);
            json.putOpt("isCalled", getIsCalled() != 0);
            json.putOpt("notifyApp", getNotifyApp() != 0);
            json.putOpt("callerName", getCallerName());
            json.putOpt("callerCompanyName", getCallerCompanyName());
            json.putOpt("callerPhone", getCallerPhone());
            json.putOpt("callerPhoneType", getCallerPhoneType());
            json.putOpt("actionDate", getActionDate());
            json.putOpt("createdOn", getCreatedOn());
            json.putOpt("headline", getHeadline());
            json.putOpt("note", getNote());
            json.putOpt("initials", getInitials());

            // Tags linked to this action, falling back to those of its call log message
            ArrayList<AvailableTag> availableTags = AvailableTagCallLogAction.findTags(context, getSourceId(), getId());
            // The message's tags are used only when findTags returns null; an empty list from
            // findTags is kept and sends an empty tags array.
            if (availableTags == null) {
                availableTags = AvailableTagCallLogMessage.findTagsByMessageId(context, getCallLogMessageId());
            }
            JSONArray availableTagIds = new JSONArray();
            if (availableTags != null) {
                for (int i = 0; i < availableTags.size(); i++) {
                    availableTagIds.put(availableTags.get(i).getId());
                }
            }
            // tags is always present, as an empty array when no tags were found.
            json.putOpt("tags", availableTagIds);
        } catch (JSONException e) {
            // On a JSON error, the object built so far is returned, possibly missing later keys
            // such as tags.
            Log.e("CallLogAction", "Failed to convert call log action to JSONObject. " + e.getMessage());
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Numeric columns and flags are always written. Most string columns are written only when
     * non-null and non-empty, so an update leaves those stored values untouched instead of
     * clearing them.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("source_id", getSourceId());
        values.put("people_id", getPeopleId());
        values.put("boss_id", getBossId());
        values.put("call_log_message_id", getCallLogMessageId());
        values.put("message_action_id", getMessageActionId());
        values.put("is_urgent", getIsUrgent());
        values.put("updated_mark", getUpdatedMark());
        values.put("is_hidden", getIsHidden());
        values.put("is_called", getIsCalled());
        values.put("notify_app", getNotifyApp());
        // is_queued is put as a Boolean. The cursor constructor treats a stored value of 1 as true
        // and anything else as false.
        values.put("is_queued", isQueued());
        if (getCallerName() != null && !getCallerName().equals("")) {
            values.put("caller_name", getCallerName());
        }
        // Unlike the other strings, the company name is written when it is empty, so an update
        // with "" clears a stored name, while a null leaves it unchanged.
        if (getCallerCompanyName() != null) {
            values.put("caller_company_name", getCallerCompanyName());
        }
        if (getCallerPhone() != null && !getCallerPhone().equals("")) {
            values.put("caller_phone", getCallerPhone());
        }
        if (getCallerPhoneType() != null && !getCallerPhoneType().equals("")) {
            values.put("caller_phone_type", getCallerPhoneType());
        }
        if (getActionDate() != null && !getActionDate().equals("")) {
            values.put("action_date", getActionDate());
        }
        if (getCreatedOn() != null && !getCreatedOn().equals("")) {
            values.put("created_on", getCreatedOn());
        }
        if (getHeadline() != null && !getHeadline().equals("")) {
            values.put("headline", getHeadline());
        }
        if (getNote() != null && !getNote().equals("")) {
            values.put("note", getNote());
        }
        if (getInitials() != null && !getInitials().equals("")) {
            values.put("initials", getInitials());
        }

        return values;
    }
}
