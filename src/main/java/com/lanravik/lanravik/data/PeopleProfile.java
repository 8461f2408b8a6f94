/*
 * Maps one people profile row between three forms: a content provider cursor, a JSON object, and
 * ContentValues for writing back. findByPeopleId reads the row for a people id through the
 * resolver, and fromJson uses that lookup to decide whether to build a new profile from JSON at
 * all. Flag fields are held as ints: fromJson stores them as 1 or 0, and toJson turns them back
 * into booleans. The notify counts, archive days and refresh seconds stay plain ints. Null strings
 * are left out of both the JSON and the ContentValues.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public
class PeopleProfile extends BaseModel implements BaseColumns {
    /**
     * Every lookup in this class goes to this URI, and its path replaces whatever path the base
     * URI had.
     */
    public static final Uri PEOPLE_PROFILE_URI = baseUri.buildUpon().path("people_profile").build();
    /**
     * A flag held as an int. fromJson stores 1 or 0, and toJson reports true for any nonzero
     * value, so a stored 2 comes back from a JSON round trip as 1.
     */
    private int vcardWebReturn;
    /**
     * The row id. It is written into ContentValues on every call, so a profile built without one
     * carries 0.
     */
    private long id;
    /**
     * Kept as text exactly as read and never parsed here. It is omitted from ContentValues when
     * null or empty.
     */
    private String updatedOn;
    /**
     * The key findByPeopleId uses, and the one fromJson checks to tell whether a profile already
     * exists.
     */
    private long peopleId;
    private int archiveDays;
    private int sortUnread;
    /**
     * sortBy and sortByOrder are plain strings with no checked set of values. Both drop out of
     * ContentValues when empty.
     */
    private String sortBy;
    private int alwaysNotify;
    private String sortByOrder;
    /**
     * Text like updatedOn, and omitted from ContentValues when null or empty.
     */
    private String addressBookSyncOn;
    private int addressBookSyncCount;
    /**
     * webAdvancedMode and appAdvancedMode are independent flags, each stored as 1 or 0.
     */
    private int webAdvancedMode;
    private int appAdvancedMode;
    /**
     * A plain int copied unchanged between cursor, JSON and ContentValues with no range check, so
     * a negative value passes through as it is.
     */
    private int webRefreshSeconds;
    /**
     * The urgent, past-due and future groups mix kinds. Each alarm and repeat field is a 0/1 flag,
     * while the notify fields are plain ints carried as numbers in JSON.
     */
    private int urgentAlarm;
    private int urgentNotify;
    private int urgentRepeat;
    private int pastDueAlarm;
    private int pastDueNotify;
    private int pastDueRepeat;
    private int futureAlarm;
    private int futureFirstNotify;
    private int futureSecondNotify;
    private int groupState;
    /**
     * Of the three call log states, the received and outgoing ones travel as JSON booleans and the
     * missed one as a number, which matches both fromJson and toJson.
     */
    private int callLogInRecvdState;
    private int callLogInMissedState;
    private int callLogOutState;

    /**
     * Returns the first row whose people_id matches, or null when the resolver gives no cursor or
     * no match. Any further rows are ignored.
     */
    public static
    PeopleProfile findByPeopleId(Context context, long peopleId) {
        PeopleProfile peopleProfile = null;

        String peopleIdSelection = "people_id = ?";
        String[] peopleIdSelectionArgs = {String.valueOf(peopleId)};
        Cursor cursor = context.getContentResolver().query(PEOPLE_PROFILE_URI, null, peopleIdSelection,
                peopleIdSelectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            peopleProfile = new PeopleProfile(context, cursor);
        }
        // The cursor is closed whether or not a row was found, and only after the constructor has
        // copied its values.
        if (cursor != null) {
            cursor.close();
        }

        return peopleProfile;
    }

    /**
     * Builds an unsaved profile from a JSON object, or returns null when a profile for its
     * peopleID is already stored. A missing peopleID key reads as 0 through optLong, so the lookup
     * then checks people id 0. Only keys present in the JSON are copied, and absent ones keep the
     * Java defaults of 0 and null. The result is not written anywhere by this method.
     */
    public static
    PeopleProfile fromJson(Context context, JSONObject json) {
        PeopleProfile peopleProfile = null;


        // This query runs before any field is copied, so every call costs one provider round trip,
        // even for JSON that is then discarded.
        PeopleProfile existing = PeopleProfile.findByPeopleId(context, json.optLong("peopleID"));
        // An existing people profile is left as it is; only a missing one is created.
        if (existing == null) {
            peopleProfile = new PeopleProfile(context);

            if (json.has("id")) {
                peopleProfile.setId(json.optLong("id"));
            }
            if (json.has("peopleID")) {
                peopleProfile.setPeopleId(json.optLong("peopleID"));
            }
            // The isNull check keeps a JSON null from reaching optString, which would otherwise
            // produce a text value instead of leaving the field null.
            if (json.has("updatedOn") && !json.isNull("updatedOn")) {
                peopleProfile.setUpdatedOn(json.optString("updatedOn"));
            }
            if (json.has("vCardWebReturn")) {
                // optBoolean turns true, or the string "true", into 1. Anything else, including a
                // number such as 1, becomes 0.
                peopleProfile.setVcardWebReturn(json.optBoolean("vCardWebReturn") ? 1 : 0);
            }
            if (json.has("archiveDays")) {
                // optInt accepts a number or a numeric string. For archiveDays 30.9 it truncates
                // to 30, and a value it cannot read gives 0.
                peopleProfile.setArchiveDays(json.optInt("archiveDays"));
            }
            if (json.has("sortUnread")) {
                peopleProfile.setSortUnread(json.optBoolean("sortUnread") ? 1 : 0);
            }
            if (json.has("alwaysNotify")) {
                peopleProfile.setAlwaysNotify(json.optBoolean("alwaysNotify") ? 1 : 0);
            }
            if (json.has("addressBookSyncOn") && !json.isNull("addressBookSyncOn")) {
                peopleProfile.setAddressBookSyncOn(json.optString("addressBookSyncOn"));
            }
            if (json.has("addressBookSyncCount")) {
                peopleProfile.setAddressBookSyncCount(json.optInt("addressBookSyncCount"));
            }
            if (json.has("webAdvancedMode")) {
                peopleProfile.setWebAdvancedMode(json.optBoolean("webAdvancedMode") ? 1 : 0);
            }
            if (json.has("appAdvancedMode")) {
                peopleProfile.setAppAdvancedMode(json.optBoolean("appAdvancedMode") ? 1 : 0);
            }
            if (json.has("webRefreshSeconds")) {
                peopleProfile.setWebRefreshSeconds(json.optInt("webRefreshSeconds"));
            }
            if (json.has("urgentAlarm")) {
                peopleProfile.setUrgentAlarm(json.optBoolean("urgentAlarm") ? 1 : 0);
            }
            if (json.has("urgentNotify")) {
                // urgentNotify is read as a number, unlike the neighbouring alarm and repeat
                // flags, so sending it as a boolean would store 0.
                peopleProfile.setUrgentNotify(json.optInt("urgentNotify"));
            }
            if (json.has("urgentRepeat")) {
                peopleProfile.setUrgentRepeat(json.optBoolean("urgentRepeat") ? 1 : 0);
            }
            if (json.has("pastDueAlarm")) {
                peopleProfile.setPastDueAlarm(json.optBoolean("pastDueAlarm") ? 1 : 0);
            }
            if (json.has("pastDueNotify")) {
                peopleProfile.setPastDueNotify(json.optInt("pastDueNotify"));
            }
            if (json.has("pastDueRepeat")) {
                peopleProfile.setPastDueRepeat(json.optBoolean("pastDueRepeat") ? 1 : 0);
            }
            if (json.has("futureAlarm")) {
                peopleProfile.setFutureAlarm(json.optBoolean("futureAlarm") ? 1 : 0);
            }
            if (json.has("futureFirstNotify")) {
                peopleProfile.setFutureFirstNotify(json.optInt("futureFirstNotify"));
            }
            if (json.has("futureSecondNotify")) {
                peopleProfile.setFutureSecondNotify(json.optInt("futureSecondNotify"));
            }
            if (json.has("groupState")) {
                peopleProfile.setGroupState(json.optBoolean("groupState") ? 1 : 0);
            }
            if (json.has("sortBy") && !json.isNull("sortBy")) {
                peopleProfile.setSortBy(json.optString("sortBy"));
            }


            if (json.has("sortByOrder") && !json.isNull("sortByOrder")) {
                peopleProfile.setSortByOrder(json.optString("sortByOrder"));
            }


            if (json.has("callLogInRecvdState")) {
                // callLogInRecvdState and callLogOutState are read as booleans, while
                // callLogInMissedState is read as a number, mirroring how toJson writes them.
                peopleProfile.setCallLogInRecvdState(json.optBoolean("callLogInRecvdState") ? 1 : 0);
            }
            if (json.has("callLogInMissedState")) {
                peopleProfile.setCallLogInMissedState(json.optInt("callLogInMissedState"));
            }
            if (json.has("callLogOutState")) {
                peopleProfile.setCallLogOutState(json.optBoolean("callLogOutState") ? 1 : 0);
            }
        }
        return peopleProfile;
    }

    public
    PeopleProfile(Context context) {
        super(context);
    }

    /**
     * Reads the row the cursor currently points at, so callers must position it first, as
     * findByPeopleId does with moveToFirst. Every column named here must exist in the result; the
     * lookup passes a null projection, which returns all columns.
     */
    public
    PeopleProfile(Context context, Cursor cursor) {
        this(context);

        this.setId(cursor.getLong(cursor.getColumnIndex("id")));//long
        this.setPeopleId(cursor.getLong(cursor.getColumnIndex("people_id")));//long
        // getString keeps SQL NULL as null, so the string fields can come back null, and toJson
        // and toContentValues then skip them.
        this.setUpdatedOn(cursor.getString(cursor.getColumnIndex("updated_on")));//string
        this.setVcardWebReturn(cursor.getInt(cursor.getColumnIndex("vcard_web_return")));//boolean 0/1
        this.setArchiveDays(cursor.getInt(cursor.getColumnIndex("archive_days")));//int
        this.setSortUnread(cursor.getInt(cursor.getColumnIndex("sort_unread")));//boolean 0/1
        this.setAlwaysNotify(cursor.getInt(cursor.getColumnIndex("always_notify")));//boolean 0/1
        this.setAddressBookSyncOn(cursor.getString(cursor.getColumnIndex("address_book_sync_on")));//string
        this.setAddressBookSyncCount(cursor.getInt(cursor.getColumnIndex("address_book_sync_count")));//int
        this.setWebAdvancedMode(cursor.getInt(cursor.getColumnIndex("web_advanced_mode")));//boolean
        this.setAppAdvancedMode(cursor.getInt(cursor.getColumnIndex("app_advanced_mode")));//boolean
        this.setWebRefreshSeconds(cursor.getInt(cursor.getColumnIndex("web_refresh_seconds")));//int
        this.setUrgentAlarm(cursor.getInt(cursor.getColumnIndex("urgent_alarm")));//boolean 0/1
        this.setUrgentNotify(cursor.getInt(cursor.getColumnIndex("urgent_notify")));//int
        this.setUrgentRepeat(cursor.getInt(cursor.getColumnIndex("urgent_repeat")));//boolean
        this.setPastDueAlarm(cursor.getInt(cursor.getColumnIndex("past_due_alarm")));//boolean 0/1
        this.setPastDueNotify(cursor.getInt(cursor.getColumnIndex("past_due_notify")));//int
        this.setPastDueRepeat(cursor.getInt(cursor.getColumnIndex("past_due_repeat")));//boolean 0/1
        this.setFutureAlarm(cursor.getInt(cursor.getColumnIndex("future_alarm")));//boolean 0/1
        this.setFutureFirstNotify(cursor.getInt(cursor.getColumnIndex("future_first_notify")));//int
        this.setFutureSecondNotify(cursor.getInt(cursor.getColumnIndex("future_second_notify")));//int

        this.setGroupState(cursor.getInt(cursor.getColumnIndex("group_state")));//boolean 0/1
        this.setSortBy(cursor.getString(cursor.getColumnIndex("sort_by")));//string
        this.setSortByOrder(cursor.getString(cursor.getColumnIndex("sort_by_order")));//string

        this.setCallLogInRecvdState(cursor.getInt(cursor.getColumnIndex("call_log_in_recvd_state")));//int
        this.setCallLogInMissedState(cursor.getInt(cursor.getColumnIndex("call_log_in_missed_state")));//int
        this.setCallLogOutState(cursor.getInt(cursor.getColumnIndex("call_log_out_state")));//int
    }

    /**
     * Read by toJson as a flag, where nonzero is true, and by toContentValues as a plain int.
     */
    public
    int getCallLogOutState() {
        return callLogOutState;
    }

    /**
     * Produces the JSON form that fromJson reads, using the same keys and the same
     * boolean-or-number choice for each field. A profile therefore survives a round trip, except
     * that nonzero flags collapse to 1. putOpt skips null values, so unset strings are absent
     * rather than JSON null.
     */
    public
    JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", getId());//long
            jsonObject.putOpt("peopleID", getPeopleId());//long
            jsonObject.putOpt("updatedOn", getUpdatedOn());//string
            jsonObject.putOpt("vCardWebReturn", getVcardWebReturn() != 0);//boolean 0/1
            jsonObject.putOpt("archiveDays", getArchiveDays());//int
            jsonObject.putOpt("sortUnread", getSortUnread() != 0);//boolean 0/1
            jsonObject.putOpt("alwaysNotify", getAlwaysNotify() != 0);//boolean 0/1
            jsonObject.putOpt("addressBookSyncOn", getAddressBookSyncOn());//string
            jsonObject.putOpt("addressBookSyncCount", getAddressBookSyncCount());//int
            jsonObject.putOpt("webAdvancedMode", getWebAdvancedMode() != 0);//boolean
            jsonObject.putOpt("appAdvancedMode", getAppAdvancedMode() != 0);//boolean
            jsonObject.putOpt("webRefreshSeconds", getWebRefreshSeconds());//int
            jsonObject.putOpt("urgentAlarm", getUrgentAlarm() != 0);//boolean 0/1
            jsonObject.putOpt("urgentNotify", getUrgentNotify());//int
            jsonObject.putOpt("urgentRepeat", getUrgentRepeat() != 0);//boolean 0/1
            jsonObject.putOpt("pastDueAlarm", getPastDueAlarm() != 0);//boolean
            jsonObject.putOpt("pastDueNotify", getPastDueNotify());//int
            jsonObject.putOpt("pastDueRepeat", getPastDueRepeat() != 0);//boolean 0/1
            jsonObject.putOpt("futureAlarm", getFutureAlarm() != 0);//boolean 0/1
            jsonObject.putOpt("futureFirstNotify", getFutureFirstNotify());//int
            jsonObject.putOpt("futureSecondNotify", getFutureSecondNotify());//int
            jsonObject.putOpt("groupState", getGroupState() != 0);//boolean 0/1
            jsonObject.putOpt("sortBy", getSortBy());//string
            jsonObject.putOpt("sortByOrder", getSortByOrder());//string
            jsonObject.putOpt("callLogInRecvdState", getCallLogInRecvdState() != 0);//boolean 0/1
            jsonObject.putOpt("callLogInMissedState", getCallLogInMissedState());//int
            jsonObject.putOpt("callLogOutState", getCallLogOutState() != 0);//boolean 0/1

        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding whatever keys were added
            // before the failure.
            Log.e("PeopleProfile", "Failed to convert people profile to JSONObject. " + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the values for an insert or update under the table's column names. Numeric fields are
     * always included, so 0 is written as 0. The four strings are included only when non-null and
     * non-empty; otherwise those columns are left out of the values.
     */
    public
    ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", getId());//long
        contentValues.put("people_id", getPeopleId());//long
        // An empty updatedOn is treated like null and left out, so it cannot overwrite a stored
        // value with an empty string.
        if (getUpdatedOn() != null && !getUpdatedOn().equals("")) {
            contentValues.put("updated_on", getUpdatedOn());//string
        }
        contentValues.put("vcard_web_return", getVcardWebReturn());//boolean 0/1
        contentValues.put("archive_days", getArchiveDays());//int
        contentValues.put("sort_unread", getSortUnread());//boolean 0/1
        contentValues.put("always_notify", getAlwaysNotify());//boolean 0/1
        if (getAddressBookSyncOn() != null && !getAddressBookSyncOn().equals("")) {
            contentValues.put("address_book_sync_on", getAddressBookSyncOn());//string
        }
        contentValues.put("address_book_sync_count", getAddressBookSyncCount());//int
        contentValues.put("web_advanced_mode", getWebAdvancedMode());//boolean
        contentValues.put("app_advanced_mode", getAppAdvancedMode());//boolean
        contentValues.put("web_refresh_seconds", getWebRefreshSeconds());//int
        contentValues.put("urgent_alarm", getUrgentAlarm());//boolean 0/1
        contentValues.put("urgent_notify", getUrgentNotify());//int
        contentValues.put("urgent_repeat", getUrgentRepeat());//boolean 0/1
        contentValues.put("past_due_alarm", getPastDueAlarm());//boolean 0/1
        contentValues.put("past_due_notify", getPastDueNotify());//int
        contentValues.put("past_due_repeat", getPastDueRepeat());//boolean 0/1
        contentValues.put("future_alarm", getFutureAlarm());//boolean 0/1
        contentValues.put("future_first_notify", getFutureFirstNotify());//int
        contentValues.put("future_second_notify", getFutureSecondNotify());//int
        contentValues.put("group_state", getGroupState());//boolean 0/1
        if (getSortBy() != null && !getSortBy().equals("")) {
            contentValues.put("sort_by", getSortBy());//string
        }
        if (getSortByOrder() != null && !getSortByOrder().equals("")) {
            contentValues.put("sort_by_order", getSortByOrder());//string
        }
        // The three call log states go out as the stored ints here, unlike toJson, which turns two
        // of them into booleans.
        contentValues.put("call_log_in_recvd_state", getCallLogInRecvdState());//int
        contentValues.put("call_log_in_missed_state", getCallLogInMissedState());//int
        contentValues.put("call_log_out_state", getCallLogOutState());//int
        return contentValues;
    }


    public
    long getId() {
        return id;
    }

    /**
     * Setters store any value given, and nothing here restricts flag fields to 0 or 1.
     */
    public
    void setVcardWebReturn(int vcardWebReturn) {
        this.vcardWebReturn = vcardWebReturn;
    }

    public
    void setId(long id) {
        this.id = id;
    }

    public
    void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public
    long getPeopleId() {
        return peopleId;
    }

    public
    void setArchiveDays(int archiveDays) {
        this.archiveDays = archiveDays;
    }


    /**
     * Changing peopleId does not move any stored row. It only changes what toContentValues and
     * toJson emit.
     */
    public
    void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }

    public
    void setAddressBookSyncOn(String addressBookSyncOn) {
        this.addressBookSyncOn = addressBookSyncOn;
    }

    public
    String getUpdatedOn() {
        return updatedOn;
    }

    public
    void setSortUnread(int sortUnread) {
        this.sortUnread = sortUnread;
    }

    public
    void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public
    int getVcardWebReturn() {
        return vcardWebReturn;
    }

    public
    void setAlwaysNotify(int alwaysNotify) {
        this.alwaysNotify = alwaysNotify;
    }


    public
    void setSortByOrder(String sortByOrder) {
        this.sortByOrder = sortByOrder;
    }


    public
    int getArchiveDays() {
        return archiveDays;
    }

    public
    void setAddressBookSyncCount(int addressBookSyncCount) {
        this.addressBookSyncCount = addressBookSyncCount;
    }


    public
    int getSortUnread() {
        return sortUnread;
    }

    public
    void setWebAdvancedMode(int webAdvancedMode) {
        this.webAdvancedMode = webAdvancedMode;
    }


    public
    int getAlwaysNotify() {
        return alwaysNotify;
    }

    public
    void setAppAdvancedMode(int appAdvancedMode) {
        this.appAdvancedMode = appAdvancedMode;
    }


    public
    String getAddressBookSyncOn() {
        return addressBookSyncOn;
    }

    /**
     * Stored as given, with no bounds applied here.
     */
    public
    void setWebRefreshSeconds(int webRefreshSeconds) {
        this.webRefreshSeconds = webRefreshSeconds;
    }


    public
    int getAddressBookSyncCount() {
        return addressBookSyncCount;
    }


    public
    void setUrgentAlarm(int urgentAlarm) {
        this.urgentAlarm = urgentAlarm;
    }


    public
    int getWebAdvancedMode() {
        return webAdvancedMode;
    }

    public
    void setUrgentNotify(int urgentNotify) {
        this.urgentNotify = urgentNotify;
    }


    public
    int getAppAdvancedMode() {
        return appAdvancedMode;
    }

    public
    void setUrgentRepeat(int urgentRepeat) {
        this.urgentRepeat = urgentRepeat;
    }


    public
    int getWebRefreshSeconds() {
        return webRefreshSeconds;
    }

    public
    void setPastDueAlarm(int pastDueAlarm) {
        this.pastDueAlarm = pastDueAlarm;
    }


    public
    int getUrgentAlarm() {
        return urgentAlarm;
    }

    public
    void setPastDueNotify(int pastDueNotify) {
        this.pastDueNotify = pastDueNotify;
    }


    public
    int getUrgentNotify() {
        return urgentNotify;
    }

    public
    void setPastDueRepeat(int pastDueRepeat) {
        this.pastDueRepeat = pastDueRepeat;
    }


    public
    int getUrgentRepeat() {
        return urgentRepeat;
    }

    public
    void setFutureAlarm(int futureAlarm) {
        this.futureAlarm = futureAlarm;
    }


    public
    int getPastDueAlarm() {
        return pastDueAlarm;
    }

    public
    void setFutureFirstNotify(int futureFirstNotify) {
        this.futureFirstNotify = futureFirstNotify;
    }


    public
    int getPastDueNotify() {
        return pastDueNotify;
    }

    public
    void setFutureSecondNotify(int futureSecondNotify) {
        this.futureSecondNotify = futureSecondNotify;
    }


    public
    int getPastDueRepeat() {
        return pastDueRepeat;
    }

    /**
     * groupState is a 0/1 flag in JSON, but any int kept here is written unchanged to
     * ContentValues.
     */
    public
    void setGroupState(int groupState) {
        this.groupState = groupState;
    }


    public
    int getFutureAlarm() {
        return futureAlarm;
    }

    public
    void setCallLogInRecvdState(int callLogInRecvdState) {
        this.callLogInRecvdState = callLogInRecvdState;
    }

    public
    int getFutureFirstNotify() {
        return futureFirstNotify;
    }

    /**
     * This is the only call log state whose JSON form is a number rather than a boolean.
     */
    public
    void setCallLogInMissedState(int callLogInMissedState) {
        this.callLogInMissedState = callLogInMissedState;
    }


    public
    int getFutureSecondNotify() {
        return futureSecondNotify;
    }

    public
    void setCallLogOutState(int callLogOutState) {
        this.callLogOutState = callLogOutState;
    }


    public
    int getGroupState() {
        return groupState;
    }

    public
    String getSortBy() {
        return sortBy;
    }

    public
    String getSortByOrder() {
        return sortByOrder;
    }

    public
    int getCallLogInRecvdState() {
        return callLogInRecvdState;
    }

    /**
     * Read by toJson as a number, so any int value, not just 0 or 1, survives a JSON round trip.
     */
    public
    int getCallLogInMissedState() {
        return callLogInMissedState;
    }

}
