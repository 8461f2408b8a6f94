/*
 * Holds the content URIs the data layer queries and offers one lookup over the visible call log
 * actions. Each URI takes the shared base URI and replaces its path with a single segment.
 * findLatestActionByMessageId queries one of these URIs through the content resolver and turns the
 * newest matching row into a CallLogAction.
 */
package com.lanravik.lanravik.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public
class CallsUris {

    public static final Uri CALLS_LIST_ACTIVITY_URI = BaseModel.baseUri.buildUpon()
            .path("calls_list_activity")
            .build();
    public static final Uri CALLS_ACTIVITY_URI = BaseModel.baseUri.buildUpon()
            .path("calls_activity")
            .build();
    public static final Uri CALL_DETAILS_ACTIVITY_URI = BaseModel.baseUri.buildUpon()
            .path("call_details_activity")
            .build();
    public static final Uri VISIBLE_CALL_LOG_ACTIONS_URI = BaseModel.baseUri.buildUpon()
            .path("visible_call_log_actions_for_call_log_message")
            .build();
    public static final Uri CALLS_LIST_ACTIVITY_GROUP_URI = BaseModel.baseUri.buildUpon()
            .path("calls_list_activity_group")
            .build();
    public static final Uri CALLS_LIST_ACTIVITY_CHILD_URI = BaseModel.baseUri.buildUpon()
            .path("calls_list_activity_child")
            .build();
    public static final Uri CALLS_LIST_ACTIVITY_LIST_COUNT_URI = BaseModel.baseUri.buildUpon()
            .path("calls_list_activity_list_count")
            .build();

    public static final Uri TAG_COUNT_URI = BaseModel.baseUri.buildUpon()
            .path("tag_count")
            .build();

    public static final Uri AVAILABLE_TAGS_FOR_CALL_LOG_ACTION_URI = BaseModel.baseUri.buildUpon()
            .path("available_tags_for_call_log_action")
            .build();
    public static final Uri AVAILABLE_TAGS_FOR_CALL_LOG_MESSAGE_URI = BaseModel.baseUri.buildUpon()
            .path("available_tags_for_call_log_message")
            .build();

    /**
     * Returns the newest action for the message whose action_type is not "I", or null when the
     * resolver returns no cursor or no rows. For messageId 42 the query runs with the arguments
     * {"42", "I"}.
     */
    public static
    CallLogAction findLatestActionByMessageId(Context context, long messageId) {
        CallLogAction action = null;

        final String idSelection =
                "call_log_message_id = ?";
        final String notIncomingSelection =
                "action_type <> ?";
        final String whereClause = idSelection + " AND " + notIncomingSelection;

        final String[] selectionArgs = {String.valueOf(messageId), "I",};

        // The LIMIT is carried inside the sort-order argument. With action_date descending, the
        // first row is the most recent action, and it is the only row read.
        final String orderBy =
                "action_date DESC" + " LIMIT 1";
        final Cursor cursor =
                context.getContentResolver().query(CallsUris.VISIBLE_CALL_LOG_ACTIONS_URI, null, whereClause, selectionArgs, orderBy);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            action = new CallLogAction(context, cursor);
        }
        // The cursor is closed on both paths, after its row has been copied into the new object.
        if (cursor != null) {
            cursor.close();
        }
        return action;
    }

}
