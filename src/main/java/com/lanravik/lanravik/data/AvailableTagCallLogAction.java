/*
 * Model for the link table that ties a tag to a call log action, with each link scoped by a source
 * id. A link can be read from a cursor or turned into content values for writing. findByIds looks
 * up one exact link by all three keys, while findTags returns every tag linked to an action
 * through a separate joined URI.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class AvailableTagCallLogAction extends BaseModel implements BaseColumns {
    public static final Uri contentUri = baseUri.buildUpon().path("available_tag_call_log_action").build();

    private long tagId;
    private long callLogActionId;
    private long sourceId;

    public AvailableTagCallLogAction(Context context) {
        super(context);
    }

    public AvailableTagCallLogAction(Context context, Cursor cursor) {
        this(context);
        this.tagId = cursor.getLong(cursor.getColumnIndex("tag_id"));
        this.callLogActionId = cursor.getLong(cursor.getColumnIndex("call_log_action_id"));
        this.sourceId = cursor.getLong(cursor.getColumnIndex("source_id"));
    }

    /**
     * The parameters come in source, action, tag order, but the selection arguments are built in
     * the action, source, tag order that the placeholders expect.
     */
    public static AvailableTagCallLogAction findByIds(Context context, long sourceId, long callLogActionId, long tagId) {
        AvailableTagCallLogAction returnValue = null;
        String ID_SELECTION = "call_log_action_id = ? AND source_id = ? AND tag_id = ?";
        String[] selectionArguments = new String[] { String.valueOf(callLogActionId), String.valueOf(sourceId), String.valueOf(tagId) };

        Cursor cursor = context.getContentResolver().query(contentUri, null, ID_SELECTION, selectionArguments, null);

        // Only the first matching row is read; a non-null result shows that the exact link already
        // exists.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            returnValue = new AvailableTagCallLogAction(context, cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return returnValue;
    }

    /**
     * The joined rows are read as AvailableTag, so this URI must return the tag columns. It
     * returns null, not an empty list, when nothing is linked.
     */
    public static ArrayList<AvailableTag> findTags(Context context, long sourceId, long callLogActionId) {
        ArrayList<AvailableTag> returnValue = null;
        String ID_SELECTION = "source_id = ? AND call_log_action_id = ?";
        String[] selectionArguments = new String[] { String.valueOf(sourceId), String.valueOf(callLogActionId) };

        Cursor cursor = context.getContentResolver().query(CallsUris.AVAILABLE_TAGS_FOR_CALL_LOG_ACTION_URI, null, ID_SELECTION, selectionArguments, null);

        if (cursor != null && cursor.getCount() > 0) {
            returnValue = new ArrayList<AvailableTag>();
            while (cursor.moveToNext()) {
                returnValue.add(new AvailableTag(context, cursor));
            }

        }
        cursor.close();
        return returnValue;
    }

    public long getCallLogActionId() {
        return callLogActionId;
    }

    public void setCallLogActionId(long callLogActionId) {
        this.callLogActionId = callLogActionId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // All three key columns are always written, and zero is written for any key that was never
        // set.
        values.put("call_log_action_id", getCallLogActionId());
        values.put("source_id", getSourceId());
        values.put("tag_id", getTagId());

        return values;
    }
}
