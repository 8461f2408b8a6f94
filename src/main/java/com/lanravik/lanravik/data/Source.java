/*
 * Maps one stored source row, keyed by id and tied to a people id through people_id, between a
 * cursor and ContentValues. findById fetches the row through the content resolver and hands the
 * positioned cursor to the cursor constructor, which copies every column into fields.
 * toContentValues always writes the two ids, and writes each string only when it holds text.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public
class Source extends BaseModel implements BaseColumns {
    /**
     * The path replaces any path the base URI carries, as with the other model URIs.
     */
    public static final Uri SOURCE_URI = baseUri.buildUpon().path("source").build();
    private String deviceDesc;
    private long peopleId;
    private String syncDate;
    private String deviceType;
    private String sessionToken;
    private String deviceToken;
    private String env;
    private String mobileNumber;
    private String appVersion;
    private long id;

    /**
     * Returns the first row with a matching id, or null when the resolver returns no cursor or no
     * rows. The cursor is closed either way.
     */
    public static
    Source findById(Context appContext, long id) {
        String idSelection = "id = ?";
        String[] idSelectionArgs = {String.valueOf(id)};

        Source source = null;

        Cursor cursor = appContext.getContentResolver().query(SOURCE_URI, null, idSelection, idSelectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            source = new Source(appContext, cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return source;
    }

    public
    Source(Context appContext) {
        super(appContext);
    }

    /**
     * Expects the cursor to be on a row already. mobileNumber and syncDate are assigned directly
     * because they have no setters. Only this constructor fills them, so a Source built with the
     * one-argument constructor writes neither.
     */
    public
    Source(Context appContext, Cursor cursor) {
        this(appContext);

        this.setId(cursor.getLong(cursor.getColumnIndex("id")));
        this.setPeopleId(cursor.getLong(cursor.getColumnIndex("people_id")));
        this.setDeviceType(cursor.getString(cursor.getColumnIndex("device_type")));
        this.setDeviceDesc(cursor.getString(cursor.getColumnIndex("device_desc")));
        // The token column is named deviceToken, unlike the snake_case columns around it.
        // toContentValues uses the same name, and the two must stay in step.
        this.setDeviceToken(cursor.getString(cursor.getColumnIndex("deviceToken")));
        this.mobileNumber = cursor.getString(cursor.getColumnIndex("mobile_number"));
        this.setSessionToken(cursor.getString(cursor.getColumnIndex("session_token")));
        this.syncDate = cursor.getString(cursor.getColumnIndex("sync_date"));
        this.setEnv(cursor.getString(cursor.getColumnIndex("env")));
        this.setAppVersion(cursor.getString(cursor.getColumnIndex("app_version")));
    }

    public
    long getId() {
        return id;
    }

    public
    void setId(long id) {
        this.id = id;
    }

    public
    void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public
    long getPeopleId() {
        return peopleId;
    }

    public
    void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }

    public
    void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public
    String getDeviceType() {
        return deviceType;
    }

    public
    void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public
    String getDeviceDesc() {
        return deviceDesc;
    }

    public
    void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public
    String getDeviceToken() {
        return deviceToken;
    }

    public
    void setEnv(String env) {
        this.env = env;
    }

    public
    String getMobileNumber() {
        return mobileNumber;
    }

    public
    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public
    String getSessionToken() {
        return sessionToken;
    }

    public
    String getSyncDate() {
        return syncDate;
    }

    public
    String getEnv() {
        return env;
    }

    public
    String getAppVersion() {
        return appVersion;
    }

    /**
     * id and people_id are always written, even as 0. Each string column is written only when
     * non-null and non-empty, so an empty value never replaces stored text in an update and is
     * simply absent from an insert.
     */
    public
    ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", getId());
        contentValues.put("people_id", getPeopleId());
        if (getDeviceType() != null && !getDeviceType().equals("")) {
            contentValues.put("device_type", getDeviceType());
        }
        if (getDeviceDesc() != null && !getDeviceDesc().equals("")) {
            contentValues.put("device_desc", getDeviceDesc());
        }
        if (getDeviceToken() != null && !getDeviceToken().equals("")) {
            contentValues.put("deviceToken", getDeviceToken());
        }
        if (getMobileNumber() != null && !getMobileNumber().equals("")) {
            contentValues.put("mobile_number", getMobileNumber());
        }
        // sessionToken follows the same rule: setting it to null or empty here will not clear it
        // in the stored row through these values.
        if (getSessionToken() != null && !getSessionToken().equals("")) {
            contentValues.put("session_token", getSessionToken());
        }
        if (getSyncDate() != null && !getSyncDate().equals("")) {
            contentValues.put("sync_date", getSyncDate());
        }
        if (getEnv() != null && !getEnv().equals("")) {
            contentValues.put("env", getEnv());
        }
        if (getAppVersion() != null && !getAppVersion().equals("")) {
            contentValues.put("app_version", getAppVersion());
        }
        return contentValues;
    }
}
