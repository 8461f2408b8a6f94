/*
 * Model for the link table that ties a tag to a call log message. findByTagAndMessage checks
 * whether one exact link exists, findTagsByMessageId lists the tags on a message through a joined
 * URI, and toContentValues gives the two key columns for inserting a link.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class AvailableTagCallLogMessage extends BaseModel implements BaseColumns {
    public static final Uri contentUri = baseUri.buildUpon().path("available_tag_call_log_message").build();

    private long tagId;
    private long callLogMessageId;

    public AvailableTagCallLogMessage(Context context) {
        super(context);
    }

    public AvailableTagCallLogMessage(Context context, Cursor cursor) {
        this(context);
        this.tagId = cursor.getLong(cursor.getColumnIndex("tag_id"));
        this.callLogMessageId = cursor.getLong(cursor.getColumnIndex("call_log_message_id"));
    }

    /**
     * Returns the first row matching both the tag and the message, or null when they are not
     * linked, so callers can test for a link before inserting one.
     */
    public static AvailableTagCallLogMessage findByTagAndMessage(Context context, long tagId, long callLogMessageId) {
        AvailableTagCallLogMessage returnValue = null;
        String ID_SELECTION = "tag_id = ? AND call_log_message_id = ?";
        String[] selectionArguments = new String[] { String.valueOf(tagId), String.valueOf(callLogMessageId) };

        Cursor cursor = context.getContentResolver().query(contentUri, null, ID_SELECTION, selectionArguments, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            returnValue = new AvailableTagCallLogMessage(context, cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Each joined row is read as an AvailableTag, so the URI must supply the tag columns. A
     * message with no tags yields null rather than an empty list.
     */
    public static ArrayList<AvailableTag> findTagsByMessageId(Context context, long callLogMessageId) {
        ArrayList<AvailableTag> returnValue = null;
        String ID_SELECTION = "call_log_message_id = ?";
        String[] selectionArguments = new String[] { String.valueOf(callLogMessageId) };

        Cursor cursor = context.getContentResolver().query(CallsUris.AVAILABLE_TAGS_FOR_CALL_LOG_MESSAGE_URI, null, ID_SELECTION, selectionArguments, null);

        if (cursor != null && cursor.getCount() > 0) {
            returnValue = new ArrayList<AvailableTag>();
            while (cursor.moveToNext()) {
                returnValue.add(new AvailableTag(context, cursor));
            }

        }
        if (cursor != null) {
            cursor.close();
        }
        return returnValue;
    }

    public long getCallLogMessageId() {
        return callLogMessageId;
    }

    public void setCallLogMessageId(long callLogMessageId) {
        this.callLogMessageId = callLogMessageId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // Only the two key columns are written, so one row stands for exactly one tag-to-message
        // link.
        values.put("call_log_message_id", getCallLogMessageId());
        values.put("tag_id", getTagId());

        return values;
    }
}
