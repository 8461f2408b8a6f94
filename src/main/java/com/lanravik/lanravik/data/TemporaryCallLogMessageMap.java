/*
 * Maps a temporary call log message id to a permanent one and moves that pair between a cursor and
 * ContentValues. findByTemporaryId reads the row for a temporary id through the content resolver.
 * The cursor constructor copies both ids, and toContentValues writes them back under the two
 * column constants.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public
class TemporaryCallLogMessageMap extends BaseModel implements BaseColumns {


    public static final Uri TEMPORARY_MAP_URI = baseUri.buildUpon().path("temporary_call_log_message_map").build();
    /**
     * The lookup, the cursor constructor and toContentValues all share these column constants, so
     * renaming a column means changing only these values.
     */
    public static final String COL_TEMPORARY_CALL_LOG_MESSAGE_ID = "temporary_call_log_message_id";
    public static final String COL_PERMANENT_CALL_LOG_MESSAGE_ID = "permanent_call_log_message_id";

    /**
     * Returns the first row for the temporary id, or null when there is no cursor or no match. The
     * cursor is closed on both paths.
     */
    public static
    TemporaryCallLogMessageMap findByTemporaryId(Context context, long temporaryId) {
        TemporaryCallLogMessageMap map = null;

        String WHERE_TEMP_ID = TemporaryCallLogMessageMap.COL_TEMPORARY_CALL_LOG_MESSAGE_ID + " = ?";
        final String[] whereArgs = {String.valueOf(temporaryId)};

        Cursor cursor = context.getContentResolver().query(TEMPORARY_MAP_URI, null, WHERE_TEMP_ID, whereArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            map = new TemporaryCallLogMessageMap(context, cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return map;
    }

    private long temporaryCallLogMessageId;
    private long permanentCallLogMessageId;

    public
    TemporaryCallLogMessageMap(Context context) {
        super(context);
    }

    public
    TemporaryCallLogMessageMap(Context context, Cursor cursor) {
        // Expects the cursor to be on a row. Both columns must be in the result, which the
        // lookup's null projection provides.
        this(context);
        temporaryCallLogMessageId = cursor.getLong(cursor.getColumnIndex(COL_TEMPORARY_CALL_LOG_MESSAGE_ID));
        permanentCallLogMessageId = cursor.getLong(cursor.getColumnIndex(COL_PERMANENT_CALL_LOG_MESSAGE_ID));
    }

    public
    long getTemporaryCallLogMessageId() {
        return temporaryCallLogMessageId;
    }

    public
    void setTemporaryCallLogMessageId(long temporaryCallLogMessageId) {
        this.temporaryCallLogMessageId = temporaryCallLogMessageId;
    }

    public
    long getPermanentCallLogMessageId() {
        return permanentCallLogMessageId;
    }

    public
    void setPermanentCallLogMessageId(long permanentCallLogMessageId) {
        this.permanentCallLogMessageId = permanentCallLogMessageId;
    }

    public
    ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // The temporary id is always written, so a map with no id set writes 0.
        values.put(COL_TEMPORARY_CALL_LOG_MESSAGE_ID, getTemporaryCallLogMessageId());
        // A permanent id of 0 means the message has not been mapped yet
        if (getPermanentCallLogMessageId() != 0) {
            values.put(COL_PERMANENT_CALL_LOG_MESSAGE_ID, getPermanentCallLogMessageId());
        }
        return values;
    }
}
