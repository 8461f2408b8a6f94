/*
 * Checks the local data layer without the test server: rows go in and out through the content
 * resolver, JSON converts to and from the model classes, and DatabaseHelper upgrades an old
 * schema. setUp inserts a person, a message state and a message action, each built from JSON. That
 * gives every test the lookup rows the calls query joins against. The first test follows a synced
 * action through the calls screen's query, an update and a delete; the second checks a JSON round
 * trip; the third writes a version 1 database by hand before opening it with the helper.
 */
package com.lanravik.lanravik.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    /**
     * Robolectric's application context, shared with the resolver by all three tests.
     */
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Person id 7 is reused as the people id of the message action and as the people and boss
        // id of the call, and action id 154 is what the call's messageActionID points to. The ids
        // must line up, or the joined calls query finds no row.
        resolver.insert(Person.contentUri, Person.fromJson(context, new JSONObject(
                "{id:7, orgID:1, name:'Erin Boss', personType:'B', activeStatus:1}")).toContentValues());
        // level3TopHtml is stored here and later read back as the call's level_3_top_html column,
        // which shows the calls query reaches the message state table.
        resolver.insert(MessageState.contentUri, MessageState.fromJson(context, new JSONObject(
                "{messageStateCode:'N', isActive:true, stateText:'New', level3TopHtml:'ff0000'}")).toContentValues());
        // messageStateCode N must match the state row inserted just before for the lookups to
        // join.
        resolver.insert(MessageAction.contentUri, MessageAction.fromJson(context, new JSONObject(
                "{id:154, peopleID:7, actionID:54, actionType:'A', messageStateCode:'N', isActive:true,"
                        + " isStatusAffected:true, statusText:'Received'}")).toContentValues());
    }

    /** A synced action becomes a call on the calls screen's query, and can be changed and removed there. */
    @Test
    public void syncedActionIsListedUpdatedAndDeleted() throws Exception {
        // The call log message id 500 named here is the id that the later findById, update and
        // delete target. The query after the insert expects exactly one call built from this
        // action.
        JSONObject json = new JSONObject("{id:3, sourceID:11, peopleID:7, bossID:7, callLogMessageID:500,"
                + " messageActionID:154, callerName:'Ann Caller', actionDate:'2015-03-04T12:34:56+0000', tags:[]}");
        // saveFromJson runs before the action's content values are inserted through the resolver.
        CallLogAction action = CallLogAction.saveFromJson(context, json);
        resolver.insert(CallLogAction.contentUri, action.toContentValues());

        // Same shape of filter as the calls list: boss, hidden flag, and any state except X. The
        // args bind boss 7 and hidden 0, so a hidden call falls out.
        String filter = "call_log_message.boss_id = ? AND call_log_message.is_hidden = ? AND call_log_message.message_state <> 'X'";
        String[] args = {"7", "0"};
        // Sorted by last action date, newest first; with one call the order does not matter, but
        // the query must accept the sort column.
        Cursor calls = resolver.query(CallsUris.CALLS_ACTIVITY_URI, null, filter, args, "last_action_date DESC");
        assertEquals(1, calls.getCount());
        calls.moveToFirst();
        assertEquals("Ann Caller", calls.getString(calls.getColumnIndex("caller_name")));
        // level_3_top_html coming back on the call row is the value from the message state row,
        // not from the call's own JSON.
        assertEquals("ff0000", calls.getString(calls.getColumnIndex("level_3_top_html")));
        calls.close();

        // Setting hidden to 1 and updating by id makes the same query return no rows, because
        // is_hidden no longer matches 0.
        CallLogMessage message = CallLogMessage.findById(context, 500);
        message.setHidden(1);
        resolver.update(CallLogMessage.contentUri, message.toContentValues(), "id = ?", new String[]{"500"});
        calls = resolver.query(CallsUris.CALLS_ACTIVITY_URI, null, filter, args, "last_action_date DESC");
        assertEquals(0, calls.getCount());
        calls.close();

        // After the delete, findById returns null for the id instead of throwing.
        resolver.delete(CallLogMessage.contentUri, "id = ?", new String[]{"500"});
        assertNull(CallLogMessage.findById(context, 500));
    }

    /** What SendMessageActionsTask sends is what FetchLookupTablesTask reads back. */
    @Test
    public void messageActionSurvivesJsonRoundTrip() throws Exception {
        // The stored row is read, then the table is emptied so it cannot stand in for the rebuilt
        // one. Equal content values then mean every stored column survives toJson followed by
        // fromJson.
        MessageAction sent = MessageAction.findById(context, 154);
        resolver.delete(MessageAction.contentUri, null, null);
        MessageAction back = MessageAction.fromJson(context, sent.toJson());
        assertEquals(sent.toContentValues(), back.toContentValues());
    }

    /** A version 1 database keeps its rows under the version 2 names. */
    @Test
    public void upgradeFromVersionOneCopiesOldTables() {
        // Creates the databases folder and removes any existing file, so the file opened next
        // holds only the old schema written below.
        File file = context.getDatabasePath("lanravik.db");
        file.getParentFile().mkdirs();
        context.deleteDatabase("lanravik.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 1 tables use the old names and columns. Only user and user_message get rows,
        // which the upgrade must carry into people and call_log_message.
        old.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY, _count, user_id, org_id, name, initials, email, password,"
                + " user_type, is_active, is_org_admin, cloud_mode, payment_status, created_on, session_cookie)");
        old.execSQL("INSERT INTO user (user_id, org_id, name, user_type) VALUES (9, 1, 'Old Boss', 'B')");
        // These tables stay empty; the assertions below read only the copies of the user and
        // user_message rows.
        old.execSQL("CREATE TABLE user_profile (_id INTEGER PRIMARY KEY, _count, user_profile_id, user_id, updated_on,"
                + " vcard_web_return, archive_days, sort_unread, group_state, sort_by, sort_by_order, always_notify,"
                + " address_book_sync_on, address_book_sync_count, web_advanced_mode, app_advanced_mode,"
                + " web_refresh_seconds, urgent_alarm, urgent_notify, urgent_repeat, past_due_alarm, past_due_notify,"
                + " past_due_repeat, future_alarm, future_first_notify, future_second_notify, call_log_in_recvd_state,"
                + " call_log_in_missed_state, call_log_out_state)");
        old.execSQL("CREATE TABLE source (_id INTEGER PRIMARY KEY, _count, source_id, user_id, device_type, device_desc,"
                + " deviceToken, mobile_number, session_token, sync_date, env, app_version)");
        old.execSQL("CREATE TABLE user_message (_id INTEGER PRIMARY KEY, _count, user_message_id, user_id, boss_id,"
                + " message_action_id, message_state, updated_mark, is_urgent, is_hidden, is_called, notify_app,"
                + " caller_name, caller_company_name, caller_phone, caller_phone_type, last_action_date,"
                + " last_status_date, last_action_user_id, headline, created_on)");
        old.execSQL("INSERT INTO user_message (user_message_id, user_id, boss_id, message_action_id, message_state,"
                + " last_action_user_id, caller_name) VALUES (42, 9, 9, 154, 'N', 9, 'Kept Caller')");
        old.execSQL("CREATE TABLE user_action (_id INTEGER PRIMARY KEY, _count, user_action_id, user_id, source_id,"
                + " user_message_id, message_action_id, is_urgent, updated_mark, is_hidden, is_called, notify_app,"
                + " initials, caller_name, caller_company_name, caller_phone, caller_phone_type, action_date,"
                + " created_on, headline, note, is_queued)");
        old.execSQL("CREATE TABLE message_action (_id INTEGER PRIMARY KEY, _count, message_action_id, user_id, action_id,"
                + " action_type, message_state_code, is_active, is_changeable, is_status_affected, is_note_allowed,"
                + " is_shown_in_wheel, wheel_order, show_update_mark, show_telephone_mark, status_text, action_text,"
                + " status_icon, action_icon, updated_on)");
        old.execSQL("CREATE TABLE message_list (_id INTEGER PRIMARY KEY, _count, message_list_id, user_id, is_active,"
                + " list_code, list_page_order, list_text, list_tag, level_3_top_r, level_3_top_g, level_3_top_b,"
                + " level_3_middle_r, level_3_middle_g, level_3_middle_b, level_3_bottom_r, level_3_bottom_g,"
                + " level_3_bottom_b, level_3_top_html, level_3_middle_html, level_3_bottom_html)");
        old.execSQL("CREATE TABLE temporary_user_message_map (_id INTEGER PRIMARY KEY, _count,"
                + " temporary_user_message_id, permanent_user_message_id)");
        // Setting version 1 and closing the handle makes the helper find an older version when it
        // opens the file, so it runs its upgrade.
        old.setVersion(1);
        old.close();

        // Opening for writing triggers the upgrade. Old user_id 9 must reappear as people id 9,
        // and user_message_id 42 as call_log_message id 42, with last_action_user_id moved into
        // last_action_people_id.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        Cursor people = db.rawQuery("SELECT name, person_type FROM people WHERE id = 9", null);
        people.moveToFirst();
        assertEquals("Old Boss", people.getString(0));
        assertEquals("B", people.getString(1));
        people.close();
        Cursor messages = db.rawQuery("SELECT caller_name, last_action_people_id FROM call_log_message WHERE id = 42", null);
        messages.moveToFirst();
        assertEquals("Kept Caller", messages.getString(0));
        assertEquals(9, messages.getLong(1));
        messages.close();
        db.close();
    }
}
