/*
 * Model for rows of the available_tag table. Each tag is tied to a boss and carries a state and a
 * value, and it can be read from a cursor or from JSON, where JSON for an already stored id yields
 * null. countPending counts the pending call log messages for one boss, narrowed to one tag, to
 * untagged messages only, or to all messages, depending on a special tag id.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONObject;

public class AvailableTag extends BaseModel implements BaseColumns {
    /**
     * The five placeholders are filled in order: the two excluded message states, updated_mark,
     * boss_id and is_hidden.
     */
    private static final String SELECT_TAG_COUNT_FOR_ANY_MESSAGE = "message_state <> ? AND message_state <> ? AND updated_mark = ? AND boss_id = ? AND is_hidden = ?"; 

    public static final Uri contentUri = baseUri.buildUpon().path("available_tag").build();
    
    private long tagRowId;
    private long bossId;
    private String tagState;
    private String tagValue;

    public AvailableTag(Context context) {
        super(context);
    }

    public AvailableTag(Context context, Cursor cursor) {
        this(context);
        // The cursor must expose id, boss_id, tag_state and tag_value; AvailableTagCallLogAction
        // and AvailableTagCallLogMessage rely on this when they read their joined rows as tags.
        this.tagRowId = cursor.getLong(cursor.getColumnIndex("id"));
        this.bossId = cursor.getLong(cursor.getColumnIndex("boss_id"));
        this.tagState = cursor.getString(cursor.getColumnIndex("tag_state"));
        this.tagValue = cursor.getString(cursor.getColumnIndex("tag_value"));
    }

    public static AvailableTag findById(Context context, long cloudId) {
        AvailableTag returnValue = null;
        String ID_SELECTION = "id = ?";
        String[] selectionArguments = new String[] { String.valueOf(cloudId) };

        Cursor cursor = context.getContentResolver().query(contentUri, null, ID_SELECTION, selectionArguments, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            returnValue = new AvailableTag(context, cursor);
        }

        cursor.close();
        return returnValue;
    }

    public static AvailableTag fromJson(Context context, JSONObject json) {
        // Don't allow duplicates
        if (findById(context, json.optLong("id")) != null) {
            return null;
        }

        AvailableTag tag = new AvailableTag(context);

        if (json.has("id")) {
            tag.setId(json.optLong("id"));
        }

        // The JSON key bossID maps to the boss_id column; without it the boss id stays 0.
        if (json.has("bossID")) {
            tag.setBossId(json.optLong("bossID"));
        }

        if (json.has("tagState")) {
            if (!json.isNull("tagState")) {
                tag.setTagState(json.optString("tagState"));
            }
        }

        if (json.has("tagValue")) {
            if (!json.isNull("tagValue")) {

                tag.setTagValue(json.optString("tagValue"));
            }
        }

        return tag;
    }

    public static long countPending(Context context, long tagRowId, long bossId) {
        // tagRowId == -1 means any pending message (including untagged)
        // tagRowId == -2 means untagged messages
        Cursor cursor;
        // With -1 the message table is queried directly, with no tag join, so tagged and untagged
        // messages are counted alike.
        if (tagRowId == -1) {
            // Messages in state X or C are excluded, and only rows with updated_mark 1 and
            // is_hidden 0 for this boss are counted.
            String[] selectionArguments = new String[] { "X", "C", String.valueOf(1), String.valueOf(bossId), String.valueOf(0) };
            cursor = context.getContentResolver().query(CallLogMessage.contentUri, null, SELECT_TAG_COUNT_FOR_ANY_MESSAGE, selectionArguments, null);
        } else if (tagRowId == -2) {
            // Through the tag-count join, a null call_log_message_id on the link table selects
            // messages that have no tag link at all.
            String UNTAGGED_SELECTION = "message_state <> ? AND message_state <> ? AND available_tag_call_log_message.call_log_message_id is null AND updated_mark = ? AND boss_id = ? AND is_hidden = ?";

            String[] selectionArguments = new String[] { "X", "C", String.valueOf(1), String.valueOf(bossId), String.valueOf(0) };
            cursor = context.getContentResolver().query(CallsUris.TAG_COUNT_URI, null, UNTAGGED_SELECTION, selectionArguments, null);
        } else {
            String LIST_MESSAGES_SELECTION = "tag_id = ? AND message_state <> ? AND message_state <> ? AND updated_mark = ? AND boss_id = ? AND is_hidden = ?";

            // The tag id fills the first placeholder, and the rest follow the same order as the
            // any-message filter.
            String[] selectionArguments = new String[] { String.valueOf(tagRowId), "X", "C", String.valueOf(1),
                    String.valueOf(bossId), String.valueOf(0) };

            cursor = context.getContentResolver().query(CallsUris.TAG_COUNT_URI, null, LIST_MESSAGES_SELECTION, selectionArguments, null);
        }

        if (cursor != null) {
            // The count is the number of rows the cursor returns, not a COUNT query. For example,
            // four matching rows give 4.
            long result = cursor.getCount();
            cursor.close();
            return result;
        } else {
            // A null cursor is reported as zero pending messages.
            return 0;
        }
    }

    public long getId() {
        return tagRowId;
    }

    public void setId(long tagRowId) {
        this.tagRowId = tagRowId;
    }

    public void setTagState(String tagState) {
        this.tagState = tagState;
    }

    public long getBossId() {
        return bossId;
    }

    public void setBossId(long bossId) {
        this.bossId = bossId;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public String getTagState() {
        return tagState;
    }

    public String getTagValue() {
        return tagValue;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // The id and boss_id are always written, even as 0 when the JSON lacked them; state and
        // value are written only when they are non-empty.
        values.put("id", getId());
        values.put("boss_id", getBossId());

        if (getTagState() != null && !getTagState().equals("")) {
            values.put("tag_state", getTagState());
        }

        if (getTagValue() != null && !getTagValue().equals("")) {
            values.put("tag_value", getTagValue());
        }

        return values;
    }
}
