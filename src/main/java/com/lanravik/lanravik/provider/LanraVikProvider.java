/*
 * Exposes the app's SQLite tables and several joined views through one content provider, routing
 * each request by matching its URI against the patterns registered in the static block. Writes
 * (delete, insert, update) map a collection URI to a single table name, pass the caller's
 * selection or values straight to SQLiteDatabase, then notify observers on that URI. Reads build a
 * SQLiteQueryBuilder for the matched code, adding an _ID filter for "/#" URIs or a JOIN for view
 * URIs, except for one view that runs a hand-written raw query. All four operations are
 * synchronized on the provider instance and share the DatabaseHelper created in onCreate, which
 * the framework runs before any of them.
 */
package com.lanravik.lanravik.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lanravik.lanravik.data.BaseModel;
import com.lanravik.lanravik.data.DatabaseHelper;

public class LanraVikProvider extends ContentProvider {

	// Content provider authority
	public static final String AUTHORITY = "com.lanravik.lanravik.provider";

	// UriMatcher for easy switching on the URI
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	// URI match codes
	private static final int MESSAGE_ACTION = 1;
	/**
	 * Codes pair up from here to 16: the odd code is the whole table and the next even code is the
	 * same table addressed by a trailing numeric id.
	 */
	private static final int MESSAGE_ACTION_ID = 2;
	private static final int MESSAGE_LIST = 3;
	private static final int MESSAGE_LIST_ID = 4;
	private static final int MESSAGE_STATE = 5;
	private static final int MESSAGE_STATE_ID = 6;
	private static final int SOURCE = 7;
	private static final int SOURCE_ID = 8;
	private static final int PERSON = 9;
	private static final int PERSON_ID = 10;
	private static final int CALL_LOG_ACTION = 11;
	private static final int CALL_LOG_ACTION_ID = 12;
	private static final int CALL_LOG_MESSAGE = 13;
	private static final int CALL_LOG_MESSAGE_ID = 14;
	private static final int PEOPLE_PROFILE = 15;
	private static final int PEOPLE_PROFILE_ID = 16;
	/**
	 * Codes 17 to 22 and 33 to 35 name joined or custom reads handled only by query(); delete,
	 * insert and update pick no table name for them.
	 */
	private static final int CALLS_LIST_ACTIVITY = 17;
	private static final int CALLS_LIST_ACTIVITY_GROUP = 18;
	private static final int CALLS_LIST_ACTIVITY_CHILD = 19;
	private static final int CALLS_LIST_ACTIVITY_LIST_COUNT = 20;
	private static final int CALLS_ACTIVITY = 21;
	private static final int CALL_DETAILS_ACTIVITY = 22;
	private static final int CALL_LOG_ACTIONS_FOR_CALL_LOG_MESSAGE = 23;
	private static final int TRIAGE_LOG = 24;
	private static final int TRIAGE_LOG_ID = 25;
	/**
	 * Has no "/#" pattern registered, so this table is only reachable as a whole.
	 */
	private static final int TEMP_CALL_LOG_MESSAGE_MAP = 26;
	private static final int AVAILABLE_TAG = 27;
	private static final int AVAILABLE_TAG_ID = 28;
	private static final int AVAILABLE_BOSS = 29;
	private static final int AVAILABLE_BOSS_ID = 30;
	private static final int AVAILABLE_TAG_CALL_LOG_MESSAGE = 31;
	private static final int AVAILABLE_TAG_CALL_LOG_ACTION = 32;
	private static final int AVAILABLE_TAGS_FOR_CALL_LOG_ACTION = 33;
	private static final int AVAILABLE_TAGS_FOR_CALL_LOG_MESSAGE = 34;
	private static final int TAG_COUNT = 35;

	/**
	 * Assigned in onCreate and read by every operation to obtain the readable or writable
	 * database.
	 */
	private DatabaseHelper databaseHelper;

	static {
		// Add the Tables to the matcher
		uriMatcher.addURI(AUTHORITY, "message_action", MESSAGE_ACTION);
		// "#" matches one numeric path segment, so "message_action/42" yields MESSAGE_ACTION_ID
		// while "message_action/abc" matches nothing and yields NO_MATCH (-1).
		uriMatcher.addURI(AUTHORITY, "message_action/#", MESSAGE_ACTION_ID);

		uriMatcher.addURI(AUTHORITY, "message_list", MESSAGE_LIST);
		uriMatcher.addURI(AUTHORITY, "message_list/#", MESSAGE_LIST_ID);

		uriMatcher.addURI(AUTHORITY, "message_state", MESSAGE_STATE);
		uriMatcher.addURI(AUTHORITY, "message_state/#", MESSAGE_STATE_ID);

		uriMatcher.addURI(AUTHORITY, "source", SOURCE);
		uriMatcher.addURI(AUTHORITY, "source/#", SOURCE_ID);

		uriMatcher.addURI(AUTHORITY, "people", PERSON);
		uriMatcher.addURI(AUTHORITY, "people/#", PERSON_ID);

		uriMatcher.addURI(AUTHORITY, "call_log_action", CALL_LOG_ACTION);
		uriMatcher.addURI(AUTHORITY, "call_log_action/#", CALL_LOG_ACTION_ID);

		uriMatcher.addURI(AUTHORITY, "call_log_message", CALL_LOG_MESSAGE);
		uriMatcher.addURI(AUTHORITY, "call_log_message/#", CALL_LOG_MESSAGE_ID);

		uriMatcher.addURI(AUTHORITY, "people_profile", PEOPLE_PROFILE);
		uriMatcher.addURI(AUTHORITY, "people_profile/#", PEOPLE_PROFILE_ID);

		uriMatcher.addURI(AUTHORITY, "available_tag", AVAILABLE_TAG);
		uriMatcher.addURI(AUTHORITY, "available_tag/#", AVAILABLE_TAG_ID);

		uriMatcher.addURI(AUTHORITY, "available_boss", AVAILABLE_BOSS);
		uriMatcher.addURI(AUTHORITY, "available_boss/#", AVAILABLE_BOSS_ID);

		uriMatcher.addURI(AUTHORITY, "available_tag_call_log_message", AVAILABLE_TAG_CALL_LOG_MESSAGE);
		uriMatcher.addURI(AUTHORITY, "available_tag_call_log_action", AVAILABLE_TAG_CALL_LOG_ACTION);

		uriMatcher.addURI(AUTHORITY, "triage_log", TRIAGE_LOG);
		uriMatcher.addURI(AUTHORITY, "triage_log/#", TRIAGE_LOG_ID);

		// Only the collection form is registered for this table, with no per-id pattern.
		uriMatcher.addURI(AUTHORITY, "temporary_call_log_message_map", TEMP_CALL_LOG_MESSAGE_MAP);

		// Add the Views to the matcher
		uriMatcher.addURI(AUTHORITY, "calls_list_activity", CALLS_LIST_ACTIVITY);
		// These view URIs have no "/#" form; callers narrow them with their own selection.
		uriMatcher.addURI(AUTHORITY, "calls_list_activity_child", CALLS_LIST_ACTIVITY_CHILD);
		uriMatcher.addURI(AUTHORITY, "calls_list_activity_group", CALLS_LIST_ACTIVITY_GROUP);
		uriMatcher.addURI(AUTHORITY, "calls_list_activity_list_count", CALLS_LIST_ACTIVITY_LIST_COUNT);

		uriMatcher.addURI(AUTHORITY, "tag_count", TAG_COUNT);
		uriMatcher.addURI(AUTHORITY, "calls_activity", CALLS_ACTIVITY);
		uriMatcher.addURI(AUTHORITY, "call_details_activity", CALL_DETAILS_ACTIVITY);
		uriMatcher.addURI(AUTHORITY, "visible_call_log_actions_for_call_log_message", CALL_LOG_ACTIONS_FOR_CALL_LOG_MESSAGE);

		uriMatcher.addURI(AUTHORITY, "available_tags_for_call_log_action", AVAILABLE_TAGS_FOR_CALL_LOG_ACTION);
		uriMatcher.addURI(AUTHORITY, "available_tags_for_call_log_message", AVAILABLE_TAGS_FOR_CALL_LOG_MESSAGE);
	}

	@Override
	public synchronized int delete(Uri url, String where, String[] selectionArgs) {
		// The where clause and its arguments go to SQLite unchanged, so a null where removes every
		// row of the chosen table.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String table = "";
		// Only the collection codes set a table; an id URI such as "people/7" matches PERSON_ID,
		// which no branch below handles.
		int uriType = uriMatcher.match(url);
		if (uriType == MESSAGE_ACTION) {
			table = "message_action";
		} else if (uriType == MESSAGE_LIST) {
			table = "message_list";
		} else if (uriType == MESSAGE_STATE) {
			table = "message_state";
		} else if (uriType == SOURCE) {
			table = "source";
		} else if (uriType == PERSON) {
			table = "people";
		} else if (uriType == CALL_LOG_ACTION) {
			table = "call_log_action";
		} else if (uriType == CALL_LOG_MESSAGE) {
			table = "call_log_message";
		} else if (uriType == PEOPLE_PROFILE) {
			table = "people_profile";
		} else if (uriType == AVAILABLE_TAG) {
			table = "available_tag";
		} else if (uriType == AVAILABLE_TAG_CALL_LOG_MESSAGE) {
			table = "available_tag_call_log_message";
		} else if (uriType == AVAILABLE_TAG_CALL_LOG_ACTION) {
			table = "available_tag_call_log_action";
		} else if (uriType == AVAILABLE_BOSS) {
			table = "available_boss";
		} else if (uriType == TRIAGE_LOG) {
			table = "triage_log";
		} else if (uriType == TEMP_CALL_LOG_MESSAGE_MAP) {
			table = "temporary_call_log_message_map";
		}
		int count = db.delete(table, where, selectionArgs);
		// Observers are notified on the request URI even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Any caller asking for a MIME type gets this exception instead of a type string.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues contentValues) {
		// Same URI-to-table mapping as delete and update; the three chains must be kept in step
		// when a table is added.
		SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
		String table = "";
		int uriType = uriMatcher.match(uri);
		if (uriType == MESSAGE_ACTION) {
			table = "message_action";
		} else if (uriType == MESSAGE_LIST) {
			table = "message_list";
		} else if (uriType == MESSAGE_STATE) {
			table = "message_state";
		} else if (uriType == SOURCE) {
			table = "source";
		} else if (uriType == PERSON) {
			table = "people";
		} else if (uriType == CALL_LOG_ACTION) {
			table = "call_log_action";
		} else if (uriType == CALL_LOG_MESSAGE) {
			table = "call_log_message";
		} else if (uriType == PEOPLE_PROFILE) {
			table = "people_profile";
		} else if (uriType == AVAILABLE_TAG) {
			table = "available_tag";
		} else if (uriType == AVAILABLE_TAG_CALL_LOG_MESSAGE) {
			table = "available_tag_call_log_message";
		} else if (uriType == AVAILABLE_TAG_CALL_LOG_ACTION) {
			table = "available_tag_call_log_action";
		} else if (uriType == AVAILABLE_BOSS) {
			table = "available_boss";
		} else if (uriType == TRIAGE_LOG) {
			table = "triage_log";
		} else if (uriType == TEMP_CALL_LOG_MESSAGE_MAP) {
			table = "temporary_call_log_message_map";
		}

		// Create the record and get its id
		long id = sqlDB.insert(table, null, contentValues);

		// Get the Uri with the id included
		Uri insertedUri = ContentUris.withAppendedId(uri, id);

		// Notify observers
		getContext().getContentResolver().notifyChange(uri, null);

		// Return the uri with id
		return insertedUri;
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; each operation asks it for the database when it runs, and
		// returning true reports a successful load.
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Assigned in exactly one of two places: the raw-query branch returns early, and every
		// other code falls through to the shared query step at the end.
		Cursor cursor;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();

		int uriType = uriMatcher.match(uri);

		if (uriType == MESSAGE_ACTION) {
			queryBuilder.setTables("message_action");
		} else if (uriType == MESSAGE_ACTION_ID) {
			queryBuilder.setTables("message_action");
			// For "message_action/42", parseId reads the last segment and adds "_ID = 42"; the
			// builder ANDs this with any caller selection.
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == MESSAGE_LIST) {
			queryBuilder.setTables("message_list");
		} else if (uriType == MESSAGE_LIST_ID) {
			queryBuilder.setTables("message_list");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == MESSAGE_STATE) {
			queryBuilder.setTables("message_state");
		} else if (uriType == MESSAGE_STATE_ID) {
			queryBuilder.setTables("message_state");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == SOURCE) {
			queryBuilder.setTables("source");
		} else if (uriType == SOURCE_ID) {
			queryBuilder.setTables("source");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == PERSON) {
			queryBuilder.setTables("people");
		} else if (uriType == PERSON_ID) {
			queryBuilder.setTables("people");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == CALL_LOG_ACTION) {
			queryBuilder.setTables("call_log_action");
		} else if (uriType == CALL_LOG_ACTION_ID) {
			queryBuilder.setTables("call_log_action");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == CALL_LOG_MESSAGE) {
			queryBuilder.setTables("call_log_message");
		} else if (uriType == CALL_LOG_MESSAGE_ID) {
			queryBuilder.setTables("call_log_message");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == PEOPLE_PROFILE) {
			queryBuilder.setTables("people_profile");
		} else if (uriType == PEOPLE_PROFILE_ID) {
			queryBuilder.setTables("people_profile");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == AVAILABLE_TAG) {
			queryBuilder.setTables("available_tag");
		} else if (uriType == AVAILABLE_TAG_ID) {
			queryBuilder.setTables("available_tag");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == AVAILABLE_TAG_CALL_LOG_MESSAGE) {
			queryBuilder.setTables("available_tag_call_log_message");
		} else if (uriType == AVAILABLE_TAG_CALL_LOG_ACTION) {
			queryBuilder.setTables("available_tag_call_log_action");
		} else if (uriType == AVAILABLE_BOSS) {
			queryBuilder.setTables("available_boss");
		} else if (uriType == AVAILABLE_BOSS_ID) {
			queryBuilder.setTables("available_boss");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == TRIAGE_LOG) {
			queryBuilder.setTables("triage_log");
		} else if (uriType == TEMP_CALL_LOG_MESSAGE_MAP) {
			queryBuilder.setTables("temporary_call_log_message_map");
		} else if (uriType == TRIAGE_LOG_ID) {
			queryBuilder.setTables("triage_log");
			queryBuilder.appendWhere("_ID = " + ContentUris.parseId(uri));
		} else if (uriType == CALLS_LIST_ACTIVITY) {
			// Reads the same table as MESSAGE_LIST; the only difference is the notification URI
			// chosen below.
			queryBuilder.setTables("message_list");
		} else if (uriType == CALLS_LIST_ACTIVITY_GROUP) {
			// Inner join, so people with no call_log_message rows are left out and a person
			// appears once per matching message.
			queryBuilder.setTables("" +
					"people" +
					" JOIN call_log_message" +
					" ON people.id" +
					" = call_log_message.people_id");
		} else if (uriType == CALLS_LIST_ACTIVITY_CHILD) {
			// Pairs every message_list row with every people row, e.g. 4 list rows and 10 people
			// give 40 rows, which the caller's selection then narrows.
			queryBuilder.setTables("" +
					"message_list" +
					" CROSS JOIN people");
		} else if (uriType == CALLS_LIST_ACTIVITY_LIST_COUNT) {
			queryBuilder.setTables("" +
					"call_log_message" +
					" JOIN message_action" +
					" ON call_log_message.message_action_id" +
					" = message_action.id");
		} else if (uriType == TAG_COUNT) {
			// LEFT JOIN keeps messages with no tags, filling the tag columns with NULL, so a count
			// over tag columns can be zero for a message.
			queryBuilder.setTables("" +
					"call_log_message" +
					" LEFT JOIN available_tag_call_log_message" +
					" ON call_log_message.id" +
					" = available_tag_call_log_message.call_log_message_id");
		} else if (uriType == CALLS_ACTIVITY) {
			// Built as raw SQL, so the projection argument is ignored and the columns are fixed;
			// selection and sortOrder are concatenated into the text, and only selectionArgs are
			// bound to "?" placeholders.
			String rawQuery = "SELECT " +

            		// true_updated is 1 when the message is marked updated and the boss was not the last one to act on it
            		"CASE WHEN call_log_message.updated_mark = 1 AND call_log_message.boss_id <> call_log_message.last_action_people_id THEN 1 ELSE 0 END AS true_updated, " +

            		"call_log_message._id, " +
            		"message_state.level_3_top_html, " +
            		"message_state.level_3_middle_html, " +
            		"message_state.level_3_bottom_html, " +

            		"call_log_message.is_called, " +
            		"call_log_message.updated_mark, " +
            		"call_log_message.boss_id, " +
            		"call_log_message.last_action_people_id, " +
            		"call_log_message.is_urgent, " +
            		"call_log_message.id, " +
            		"call_log_message.caller_company_name, " +
            		"call_log_message.caller_name, " +
            		"call_log_message.last_action_date, " +
            		"call_log_message.last_status_date, " +
            		"call_log_message.headline, " +

            		"message_action.status_text, " +
            		"message_action.status_icon, " +
            		"message_action.action_text, " +
            		"message_action.action_icon, " +
            		"message_action.message_state_code, " +
            		"message_action.action_id" +
            		" FROM call_log_message" +

            		// Join the call_log_message with the MessageAction types (type of action)
            		" JOIN message_action" +
            		" ON call_log_message.message_action_id" +
            		" = message_action.id" +

            		// Join the call_log_message with the Boss and get the details
            		" JOIN people" +
            		" ON call_log_message.boss_id" +
            		" = people.id" +

            		// Join the call_log_message with the message state
            		" JOIN message_state" +
            		" ON message_state.message_state_code" +
            		" = call_log_message.message_state" +

            		" LEFT JOIN available_tag_call_log_message" +
            		" ON call_log_message.id" +
            		" = available_tag_call_log_message.call_log_message_id" +

            		// Join the call_log_message with the call_log_actions
            		" JOIN call_log_action" +
            		" ON call_log_action.call_log_message_id" +
            		" = call_log_message.id" +

            		// filter the selection statement when used
            		" WHERE " + selection +

            		" GROUP BY call_log_message.id" +

            		" ORDER BY " + sortOrder;

			cursor = database.rawQuery(rawQuery, selectionArgs);
			// Returns directly so the shared builder query below is not run on top of the raw
			// query.
			cursor.setNotificationUri(getContext().getContentResolver(), BaseModel.baseUri);
			return cursor;
		} else if (uriType == CALL_DETAILS_ACTIVITY) {
			// Same join as CALL_LOG_ACTIONS_FOR_CALL_LOG_MESSAGE; the two codes differ only by
			// URI, and the caller's selection picks the rows.
			queryBuilder.setTables("" +
					"call_log_action" +
					" JOIN message_action" +
					" ON call_log_action.message_action_id" +
					" = message_action.id");
		} else if (uriType == CALL_LOG_ACTIONS_FOR_CALL_LOG_MESSAGE) {
			queryBuilder.setTables("" +
					"call_log_action" +
					" JOIN message_action" +
					" ON call_log_action.message_action_id" +
					" = message_action.id");
		} else if (uriType == AVAILABLE_TAGS_FOR_CALL_LOG_ACTION) {
			// Inner join, so only tags linked to at least one call_log_action row are returned,
			// once per link.
			queryBuilder.setTables("" +
					"available_tag" +
					" JOIN available_tag_call_log_action" +
					" ON available_tag.id" +
					" = available_tag_call_log_action.tag_id");
		} else if (uriType == AVAILABLE_TAGS_FOR_CALL_LOG_MESSAGE) {
			queryBuilder.setTables("" +
					"available_tag" +
					" JOIN available_tag_call_log_message" +
					" ON available_tag.id" +
					" = available_tag_call_log_message.tag_id");
		}
		// The query is the same in both branches; the list decides only which URI the cursor
		// watches for changes.
		if (uriType != CALLS_LIST_ACTIVITY && uriType != CALLS_LIST_ACTIVITY_CHILD && uriType != CALLS_LIST_ACTIVITY_GROUP && uriType != CALLS_LIST_ACTIVITY_LIST_COUNT
				&& uriType != TAG_COUNT && uriType != AVAILABLE_TAG && uriType != CALL_LOG_MESSAGE
				&& uriType != CALLS_ACTIVITY && uriType != CALL_DETAILS_ACTIVITY && uriType != CALL_LOG_ACTIONS_FOR_CALL_LOG_MESSAGE) {
			// SQLite performs the query, and gets the Cursor with the details
			cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			// Make sure that potential listeners are notified for changes
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} else {
			cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			// Views, joins, AVAILABLE_TAG and CALL_LOG_MESSAGE watch BaseModel.baseUri instead, so
			// whether a write refreshes them depends on how the written URI relates to that URI.
			cursor.setNotificationUri(getContext().getContentResolver(), BaseModel.baseUri);
		}

		// Return the updated Cursor
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
		String table = "";
		int count;
		// Like insert and delete, only collection codes select a table; selection and
		// selectionArgs decide which rows change.
		int uriType = uriMatcher.match(uri);

		if (uriType == MESSAGE_ACTION) {
			table = "message_action";
		} else if (uriType == MESSAGE_LIST) {
			table = "message_list";
		} else if (uriType == MESSAGE_STATE) {
			table = "message_state";
		} else if (uriType == SOURCE) {
			table = "source";
		} else if (uriType == PERSON) {
			table = "people";
		} else if (uriType == CALL_LOG_ACTION) {
			table = "call_log_action";
		} else if (uriType == CALL_LOG_MESSAGE) {
			table = "call_log_message";
		} else if (uriType == PEOPLE_PROFILE) {
			table = "people_profile";
		} else if (uriType == AVAILABLE_TAG) {
			table = "available_tag";
		} else if (uriType == AVAILABLE_TAG_CALL_LOG_MESSAGE) {
			table = "available_tag_call_log_message";
		} else if (uriType == AVAILABLE_TAG_CALL_LOG_ACTION) {
			table = "available_tag_call_log_action";
		} else if (uriType == AVAILABLE_BOSS) {
			table = "available_boss";
		} else if (uriType == TRIAGE_LOG) {
			table = "triage_log";
		} else if (uriType == TEMP_CALL_LOG_MESSAGE_MAP) {
			table = "temporary_call_log_message_map";
		}

		// Returns the number of rows SQLite reports as changed; observers on the request URI are
		// notified regardless of that count.
		count = sqlDB.update(table, contentValues, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
}
