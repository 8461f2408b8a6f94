/*
 * Builds and maintains the app's on-device SQLite schema through Android's SQLiteOpenHelper. The
 * constructor fixes the file name and schema version 2. The framework then calls onCreate for a
 * new file, which builds the whole schema through createTables, or onUpgrade for a file stored at
 * an older version. onUpgrade creates the tables that are new in version 2 and copies each older
 * table into its new name and column layout before dropping it. Both callbacks run inside the
 * framework's transaction, so a failing statement leaves the stored version unchanged. Each table
 * definition appears once in createTables and again in onUpgrade, so both copies have to stay
 * identical for new and upgraded installs to end up with the same schema.
 */
package com.lanravik.lanravik.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.lanravik.lanravik.util.Endpoints;

/**
 * Owns the local SQLite file lanravik.db and its schema. It creates all tables on first open and
 * moves version 1 user_* tables into the people/call_log layout on upgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opening the helper does not touch the file; SQLiteOpenHelper defers creating or upgrading
     * until the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        // The null argument selects the default cursor factory. The 2 is the schema version
        // recorded in the file: a file with no version gets onCreate, and one stored at 1 gets
        // onUpgrade with newVersion 2. Raising this number needs a matching branch in onUpgrade.
        super(context, "lanravik.db", null, 2);
    }

    /**
     * Package-private builder for the full current schema, called from onCreate. Every statement
     * uses IF NOT EXISTS, so when a table already exists its statement is skipped and that table's
     * columns and rows stay as they are, without an error.
     */
    void createTables(SQLiteDatabase db) {

        // Each table pairs a local _id, which as INTEGER PRIMARY KEY is SQLite's rowid alias and
        // is assigned automatically when an insert leaves it null, with a separate NOT NULL id
        // column; the two are distinct values.
        db.execSQL("CREATE TABLE IF NOT EXISTS available_tag ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                + "id INTEGER NOT NULL, " + "boss_id INTEGER NOT NULL, "
                + "tag_state TEXT, " + "tag_value TEXT" + " )");

        // No UNIQUE or foreign key constraint is declared, so the same call_log_message_id and
        // tag_id pair can be stored more than once, and the ids are not checked against other
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS available_tag_call_log_message ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, "
                + "_count INTEGER, "
                + "call_log_message_id INTEGER NOT NULL, "
                + "tag_id INTEGER NOT NULL )");

        // Like the message link table, but it also has a NOT NULL source_id, so every tag link for
        // an action needs a source value.
        db.execSQL("CREATE TABLE IF NOT EXISTS available_tag_call_log_action ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, "
                + "_count INTEGER, "
                + "call_log_action_id INTEGER NOT NULL, "
                + "source_id INTEGER NOT NULL, "
                + "tag_id INTEGER NOT NULL )");

        db.execSQL("CREATE TABLE IF NOT EXISTS available_boss ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                + "id INTEGER NOT NULL, " + "name TEXT, " + "initials TEXT, "
                + "email TEXT" + " )");

        // Only _id, id and org_id are NOT NULL, so an insert that omits id or org_id fails.
        // Flag-like columns such as active_status and is_org_admin are INTEGER because SQLite has
        // no boolean type, and created_on is stored as TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS people ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, "
                + "_count INTEGER, "
                + "id INTEGER NOT NULL, "
                + "org_id INTEGER NOT NULL, "
                + "name TEXT, "
                + "initials TEXT, "
                + "email TEXT, "
                + "password TEXT, "
                + "person_type TEXT, "
                + "active_status INTEGER, "
                + "is_org_admin INTEGER, "
                + "cloud_mode INTEGER, "
                + "payment_status INTEGER, "
                + "created_on TEXT, "
                + "session_cookie TEXT" + " )");

        // Apart from the ids, web_refresh_seconds is the only NOT NULL setting here, so every
        // insert or copy into this table has to supply it.
        db.execSQL("CREATE TABLE IF NOT EXISTS people_profile ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, "
                + "_count INTEGER, "
                + "id INTEGER NOT NULL, "
                + "people_id INTEGER NOT NULL, "
                + "updated_on TEXT, "
                + "vcard_web_return INTEGER, "
                + "archive_days INTEGER, "
                + "sort_unread INTEGER, "
                + "group_state INTEGER, "
                + "sort_by TEXT, "
                + "sort_by_order TEXT, "
                + "always_notify INTEGER, "
                + "address_book_sync_on TEXT, "
                + "address_book_sync_count INTEGER, "
                + "web_advanced_mode INTEGER, "
                + "app_advanced_mode INTEGER, "
                + "web_refresh_seconds INTEGER NOT NULL, "
                + "urgent_alarm INTEGER, "
                + "urgent_notify INTEGER, "
                + "urgent_repeat INTEGER, "
                + "past_due_alarm INTEGER, "
                + "past_due_notify INTEGER, "
                + "past_due_repeat INTEGER, "
                + "future_alarm INTEGER, "
                + "future_first_notify INTEGER, "
                + "future_second_notify INTEGER, "
                + "call_log_in_recvd_state INTEGER, "
                + "call_log_in_missed_state INTEGER, "
                + "call_log_out_state INTEGER" + " )");

        // Unlike the other tables, this one has no id column; besides _id, its only required
        // column is message_state_code. message_action has a column with the same name.
        db.execSQL("CREATE TABLE IF NOT EXISTS message_state ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                + "message_state_code TEXT NOT NULL, " + "is_active INTEGER, "
                + "state_text TEXT, " + "level_3_top_r TEXT, "
                + "level_3_top_g TEXT, " + "level_3_top_b TEXT, "
                + "level_3_middle_r TEXT, " + "level_3_middle_g TEXT, "
                + "level_3_middle_b TEXT, " + "level_3_bottom_r TEXT, "
                + "level_3_bottom_g TEXT, " + "level_3_bottom_b TEXT, "
                + "level_3_top_html TEXT, " + "level_3_middle_html TEXT, "
                + "level_3_bottom_html TEXT" + " )");

        // list_code is required and list_page_order is a nullable integer. The level_3_* columns
        // repeat the names and TEXT types used in message_state.
        db.execSQL("CREATE TABLE IF NOT EXISTS message_list ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                + "id INTEGER NOT NULL, " + "people_id INTEGER NOT NULL, "
                + "is_active INTEGER, " + "list_code TEXT NOT NULL, "
                + "list_page_order INTEGER, " + "list_text TEXT, "
                + "list_tag TEXT, " + "level_3_top_r TEXT, "
                + "level_3_top_g TEXT, " + "level_3_top_b TEXT, "
                + "level_3_middle_r TEXT, " + "level_3_middle_g TEXT, "
                + "level_3_middle_b TEXT, " + "level_3_bottom_r TEXT, "
                + "level_3_bottom_g TEXT, " + "level_3_bottom_b TEXT, "
                + "level_3_top_html TEXT, " + "level_3_middle_html TEXT, "
                + "level_3_bottom_html TEXT" + " )");

        // Both id and people_id are required. deviceToken is the one column written without an
        // underscore, so queries have to use that form.
        db.execSQL("CREATE TABLE IF NOT EXISTS source ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                + "id INTEGER NOT NULL, " + "people_id INTEGER NOT NULL, "
                + "device_type TEXT, " + "device_desc TEXT, "
                + "deviceToken TEXT, " + "mobile_number TEXT, "
                + "session_token TEXT, " + "sync_date TEXT, " + "env TEXT, "
                + "app_version TEXT" + " )");

        // action_id and people_id are required besides id. message_state_code is nullable here,
        // while it is the required column in message_state.
        db.execSQL("CREATE TABLE IF NOT EXISTS message_action ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                + "id INTEGER NOT NULL, " + "people_id INTEGER NOT NULL, "
                + "action_id INTEGER NOT NULL, " + "action_type TEXT, "
                + "message_state_code TEXT, " + "is_active INTEGER, "
                + "is_changeable INTEGER, " + "is_status_affected INTEGER, "
                + "is_note_allowed INTEGER, " + "is_shown_in_wheel INTEGER, "
                + "wheel_order INTEGER, " + "show_update_mark INTEGER, "
                + "show_telephone_mark INTEGER, " + "status_text TEXT, "
                + "action_text TEXT, " + "status_icon TEXT, "
                + "action_icon TEXT, " + "updated_on TEXT" + " )");

        // boss_id is the only nullable link column here; people_id, source_id, call_log_message_id
        // and message_action_id are all NOT NULL. is_queued is TEXT, while the other flag columns
        // are INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log_action ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                + "id INTEGER NOT NULL, " + "people_id INTEGER NOT NULL, "
                + "boss_id INTEGER, " + "source_id INTEGER NOT NULL, "
                + "call_log_message_id INTEGER NOT NULL, "
                + "message_action_id INTEGER NOT NULL, "
                + "is_urgent INTEGER, " + "updated_mark INTEGER, "
                + "is_hidden INTEGER, " + "is_called INTEGER, "
                + "notify_app INTEGER, " + "initials TEXT, "
                + "caller_name TEXT, " + "caller_company_name TEXT, "
                + "caller_phone TEXT, " + "caller_phone_type TEXT, "
                + "action_date TEXT, " + "created_on TEXT, " + "headline TEXT, "
                + "note TEXT, " + "is_queued TEXT" + " )");

        // message_state is a required TEXT column, and last_action_people_id is also required, so
        // every inserted row needs a value for both.
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log_message ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                + "id INTEGER NOT NULL, " + "people_id INTEGER NOT NULL, "
                + "boss_id INTEGER NOT NULL, "
                + "message_action_id INTEGER NOT NULL, "
                + "message_state TEXT NOT NULL, " + "updated_mark INTEGER, "
                + "is_urgent INTEGER, " + "is_hidden INTEGER, "
                + "is_called INTEGER, " + "notify_app INTEGER, "
                + "caller_name TEXT, " + "caller_company_name TEXT, "
                + "caller_phone TEXT," + " caller_phone_type TEXT, "
                + "last_action_date TEXT, " + "last_status_date TEXT, "
                + "last_action_people_id INTEGER NOT NULL, "
                + "headline TEXT, " + "created_on TEXT" + " )");

        // No people_id column links this table to a person; rows carry a required call_log_id
        // instead. call_date is an INTEGER, while most other tables keep dates as TEXT, and
        // is_hidden is the only NOT NULL flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS triage_log ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                + "call_log_id INTEGER NOT NULL, " + "phone_number TEXT, "
                + "call_type INTEGER, " + "call_date INTEGER, "
                + "duration INTEGER, " + "phone_number_type INTEGER, "
                + "caller_name TEXT, " + "caller_company_name TEXT, "
                + "number_of_matched_contacts INTEGER, "
                + "number_of_matched_lanravik_entries INTEGER, "
                + "is_hidden INTEGER NOT NULL" + " )");

        // Pairs two call_log_message ids, and neither is NOT NULL, so a row can hold only one
        // side.
        db.execSQL("CREATE TABLE IF NOT EXISTS temporary_call_log_message_map ( "
                + "_id INTEGER PRIMARY KEY NOT NULL, "
                + "_count INTEGER, "
                + "temporary_call_log_message_id INTEGER, "
                + "permanent_call_log_message_id INTEGER" + " )");
    }

    /**
     * Runs once, when the file has no schema version yet, inside the framework's transaction; the
     * version is stored as 2 only after this method returns without an exception.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Logging depends on Endpoints.logLevel, not on the version passed to the helper, so
        // it can be silenced without touching the schema.
        if (Endpoints.logLevel <= Log.VERBOSE) {
            Log.i("DatabaseOpenHelper", "Creating database...");
        }

        // The whole schema is built here, so a fresh install never passes through onUpgrade and
        // never has any of the user_* tables.
        createTables(db);

        if (Endpoints.logLevel <= Log.VERBOSE) {
            Log.i("DatabaseOpenHelper", "Successfully created database.");
        }

    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below 2, inside one transaction, so
     * an exception from any statement rolls back every earlier step and leaves the file at its old
     * version. oldVersion is not read; the work depends only on newVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same gate as in onCreate: with logLevel at Log.VERBOSE (2), the start and end messages
        // are written at info level; at DEBUG (3) or higher, both are skipped.
        if (Endpoints.logLevel <= Log.VERBOSE) {
            Log.i("DatabaseOpenHelper", "Updating database...");
        }

        // Because the constructor passes 2, this branch runs on every upgrade the helper triggers;
        // any other newVersion would skip straight to the final log message.
        if (newVersion == 2) {
            // The tag and boss tables are new in this version, so they are only created, empty,
            // with the same definitions as in createTables.
            db.execSQL("CREATE TABLE IF NOT EXISTS available_tag ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, "
                    + "_count INTEGER, "
                    + "id INTEGER NOT NULL, "
                    + "boss_id INTEGER NOT NULL, "
                    + "tag_state TEXT, " + "tag_value TEXT" + " )");

            db.execSQL("CREATE TABLE IF NOT EXISTS available_tag_call_log_message ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, "
                    + "_count INTEGER, "
                    + "call_log_message_id INTEGER NOT NULL, "
                    + "tag_id INTEGER NOT NULL )");

            db.execSQL("CREATE TABLE IF NOT EXISTS available_tag_call_log_action ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, "
                    + "_count INTEGER, "
                    + "call_log_action_id INTEGER NOT NULL, "
                    + "source_id INTEGER NOT NULL, "
                    + "tag_id INTEGER NOT NULL )");

            db.execSQL("CREATE TABLE IF NOT EXISTS available_boss ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, "
                    + "_count INTEGER, " + "id INTEGER NOT NULL, "
                    + "name TEXT, " + "initials TEXT, " + "email TEXT" + " )");

            // people has a new name, so it can be created alongside the old user table and filled
            // from it before that table is dropped.
            db.execSQL("CREATE TABLE IF NOT EXISTS people ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, "
                    + "_count INTEGER, " + "id INTEGER NOT NULL, "
                    + "org_id INTEGER NOT NULL, " + "name TEXT, "
                    + "initials TEXT, " + "email TEXT, " + "password TEXT, "
                    + "person_type TEXT, " + "active_status INTEGER, "
                    + "is_org_admin INTEGER, " + "cloud_mode INTEGER, "
                    + "payment_status INTEGER, " + "created_on TEXT, "
                    + "session_cookie TEXT" + " )");

            // INSERT ... SELECT matches columns by position, not by name: the third selected
            // column, user_id, lands in id, user_type lands in person_type and is_active in
            // active_status. A user row with user_id 7 becomes a people row with id 7, and _id is
            // copied too, so local row ids keep their values. This step expects a user table; if
            // it is absent, SQLite raises an error and the whole upgrade rolls back.
            db.execSQL("INSERT INTO people "
                    + "( _id, _count, id, org_id, name, initials, email, password, person_type, active_status, "
                    + "is_org_admin, cloud_mode, payment_status, created_on, session_cookie)" + " "
                    + "SELECT _id, _count, user_id, org_id, name, initials, email, password, user_type, is_active, "
                    + "is_org_admin, cloud_mode, payment_status, created_on, session_cookie" + " "
                    + "FROM user");
            // The drop comes only after the copy has run, so the old rows are already in people
            // when the table goes.
            db.execSQL("DROP TABLE IF EXISTS user");

            // Same pattern as people: create the table under its new name, copy the rows, then
            // drop the old table.
            db.execSQL("CREATE TABLE IF NOT EXISTS people_profile ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, "
                    + "_count INTEGER, "
                    + "id INTEGER NOT NULL, "
                    + "people_id INTEGER NOT NULL, "
                    + "updated_on TEXT, "
                    + "vcard_web_return INTEGER, "
                    + "archive_days INTEGER, "
                    + "sort_unread INTEGER, "
                    + "group_state INTEGER, "
                    + "sort_by TEXT, "
                    + "sort_by_order TEXT, "
                    + "always_notify INTEGER, "
                    + "address_book_sync_on TEXT, "
                    + "address_book_sync_count INTEGER, "
                    + "web_advanced_mode INTEGER, "
                    + "app_advanced_mode INTEGER, "
                    + "web_refresh_seconds INTEGER NOT NULL, "
                    + "urgent_alarm INTEGER, "
                    + "urgent_notify INTEGER, "
                    + "urgent_repeat INTEGER, "
                    + "past_due_alarm INTEGER, "
                    + "past_due_notify INTEGER, "
                    + "past_due_repeat INTEGER, "
                    + "future_alarm INTEGER, "
                    + "future_first_notify INTEGER, "
                    + "future_second_notify INTEGER, "
                    + "call_log_in_recvd_state INTEGER, "
                    + "call_log_in_missed_state INTEGER, "
                    + "call_log_out_state INTEGER" + " )");

            // user_profile_id maps to id and user_id maps to people_id, so each profile keeps
            // pointing at the same person id that was copied into people above. A null
            // web_refresh_seconds in any old row violates the NOT NULL column and aborts the
            // upgrade.
            db.execSQL("INSERT INTO people_profile "
                    + "( _id, _count, id, people_id, updated_on, vcard_web_return, archive_days, sort_unread, "
                    + "group_state, sort_by, sort_by_order, always_notify, address_book_sync_on, "
                    + "address_book_sync_count, web_advanced_mode, app_advanced_mode, web_refresh_seconds, "
                    + "urgent_alarm, urgent_notify, urgent_repeat, past_due_alarm, past_due_notify, past_due_repeat, "
                    + "future_alarm, future_first_notify, future_second_notify, call_log_in_recvd_state, "
                    + "call_log_in_missed_state, call_log_out_state)" + " "
                    + "SELECT _id, _count, user_profile_id, user_id, updated_on, vcard_web_return, archive_days, "
                    + "sort_unread, group_state, sort_by, sort_by_order, always_notify, address_book_sync_on, "
                    + "address_book_sync_count, web_advanced_mode, app_advanced_mode, web_refresh_seconds, "
                    + "urgent_alarm, urgent_notify, urgent_repeat, past_due_alarm, past_due_notify, "
                    + "past_due_repeat, future_alarm, future_first_notify, future_second_notify, "
                    + "call_log_in_recvd_state, call_log_in_missed_state, call_log_out_state" + " " + "FROM user_profile");
            db.execSQL("DROP TABLE IF EXISTS user_profile");

            // source keeps its name across versions, so the old table is first renamed out of the
            // way. Without the rename, the CREATE TABLE IF NOT EXISTS below would find the old
            // table and do nothing, and the copy would read from and write into the same table.
            db.execSQL("ALTER TABLE source RENAME TO source_old");
            db.execSQL("CREATE TABLE IF NOT EXISTS source ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                    + "id INTEGER NOT NULL, " + "people_id INTEGER NOT NULL, "
                    + "device_type TEXT, " + "device_desc TEXT, "
                    + "deviceToken TEXT, " + "mobile_number TEXT, "
                    + "session_token TEXT, " + "sync_date TEXT, " + "env TEXT, "
                    + "app_version TEXT" + " )");

            // source_id becomes id and user_id becomes people_id; every other column keeps its
            // name and position.
            db.execSQL("INSERT INTO source "
                    + "( _id, _count, id, people_id, device_type, device_desc, deviceToken, mobile_number, "
                    + "session_token, sync_date, env, app_version)" + " "
                    + "SELECT _id, _count, source_id, user_id, device_type, device_desc, deviceToken, "
                    + "mobile_number, session_token, sync_date, env, app_version" + " " + "FROM source_old");
            // Removes the renamed table once its rows are in the new source table.
            db.execSQL("DROP TABLE IF EXISTS source_old");


            // call_log_message replaces user_message under a new name, so no rename is needed
            // before it is created.
            db.execSQL("CREATE TABLE IF NOT EXISTS call_log_message ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, "
                    + "_count INTEGER, " + "id INTEGER NOT NULL, "
                    + "people_id INTEGER NOT NULL, " + "boss_id INTEGER NOT NULL, "
                    + "message_action_id INTEGER NOT NULL, " + "message_state TEXT NOT NULL, "
                    + "updated_mark INTEGER, " + "is_urgent INTEGER, "
                    + "is_hidden INTEGER, " + "is_called INTEGER, "
                    + "notify_app INTEGER, " + "caller_name TEXT, "
                    + "caller_company_name TEXT, " + "caller_phone TEXT,"
                    + " caller_phone_type TEXT, "
                    + "last_action_date TEXT, " + "last_status_date TEXT, "
                    + "last_action_people_id INTEGER NOT NULL, "
                    + "headline TEXT, " + "created_on TEXT" + " )");

            // user_message_id fills id, user_id fills people_id and last_action_user_id fills the
            // required last_action_people_id, so an old row with a null in that last column stops
            // the upgrade.
            db.execSQL("INSERT INTO call_log_message "
                    + "( _id, _count, id, people_id, boss_id, message_action_id, message_state, updated_mark, "
                    + "is_urgent, is_hidden, is_called, notify_app, caller_name, caller_company_name, caller_phone, "
                    + "caller_phone_type, last_action_date, last_status_date, last_action_people_id, headline, created_on)"
                    + " " + "SELECT _id, _count, user_message_id, user_id, boss_id, message_action_id, message_state, "
                    + "updated_mark, is_urgent, is_hidden, is_called, notify_app, caller_name, caller_company_name, "
                    + "caller_phone, caller_phone_type, last_action_date, last_status_date, last_action_user_id, "
                    + "headline, created_on" + " " + "FROM user_message");
            db.execSQL("DROP TABLE IF EXISTS user_message");

            // Created with the same layout as in createTables, including the nullable boss_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS call_log_action ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                    + "id INTEGER NOT NULL, " + "people_id INTEGER NOT NULL, "
                    + "boss_id INTEGER, " + "source_id INTEGER NOT NULL, "
                    + "call_log_message_id INTEGER NOT NULL, "
                    + "message_action_id INTEGER NOT NULL, "
                    + "is_urgent INTEGER, " + "updated_mark INTEGER, "
                    + "is_hidden INTEGER, " + "is_called INTEGER, "
                    + "notify_app INTEGER, " + "initials TEXT, "
                    + "caller_name TEXT, " + "caller_company_name TEXT, "
                    + "caller_phone TEXT, " + "caller_phone_type TEXT, "
                    + "action_date TEXT, " + "created_on TEXT, " + "headline TEXT, "
                    + "note TEXT, " + "is_queued TEXT" + " )");

            // boss_id is not in the column list, so every migrated action gets NULL there.
            // user_action_id maps to id, user_id to people_id and user_message_id to
            // call_log_message_id; the last of these matches the ids just copied into
            // call_log_message.
            db.execSQL("INSERT INTO call_log_action "
                    + "( _id, _count, id, people_id, source_id, call_log_message_id, message_action_id, is_urgent, "
                    + "updated_mark, is_hidden, is_called, notify_app, initials, caller_name, caller_company_name, "
                    + "caller_phone, caller_phone_type, action_date, created_on, headline, note, is_queued)" + " "
                    + "SELECT _id, _count, user_action_id, user_id, source_id, user_message_id, message_action_id, "
                    + "is_urgent, updated_mark, is_hidden, is_called, notify_app, initials, caller_name, "
                    + "caller_company_name, caller_phone, caller_phone_type, action_date, created_on, headline, note, "
                    + "is_queued" + " " + "FROM user_action");
            db.execSQL("DROP TABLE IF EXISTS user_action");

            // Same rename-first sequence as for source, because message_action keeps its name in
            // version 2.
            db.execSQL("ALTER TABLE message_action RENAME TO message_action_old");
            db.execSQL("CREATE TABLE IF NOT EXISTS message_action ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, "
                    + "_count INTEGER, " + "id INTEGER NOT NULL, "
                    + "people_id INTEGER NOT NULL, "
                    + "action_id INTEGER NOT NULL, " + "action_type TEXT, "
                    + "message_state_code TEXT, " + "is_active INTEGER, "
                    + "is_changeable INTEGER, " + "is_status_affected INTEGER, "
                    + "is_note_allowed INTEGER, "
                    + "is_shown_in_wheel INTEGER, " + "wheel_order INTEGER, "
                    + "show_update_mark INTEGER, "
                    + "show_telephone_mark INTEGER, " + "status_text TEXT, "
                    + "action_text TEXT, " + "status_icon TEXT, "
                    + "action_icon TEXT, " + "updated_on TEXT" + " )");

            // The old message_action_id column becomes id and user_id becomes people_id; the
            // remaining columns copy across in the same order.
            db.execSQL("INSERT INTO message_action "
                    + "( _id, _count, id, people_id, action_id, action_type, message_state_code, is_active, "
                    + "is_changeable, is_status_affected, is_note_allowed, is_shown_in_wheel, wheel_order, "
                    + "show_update_mark, show_telephone_mark, status_text, action_text, status_icon, action_icon, "
                    + "updated_on)" + " "
                    + "SELECT _id, _count, message_action_id, user_id, action_id, action_type, message_state_code, "
                    + "is_active, is_changeable, is_status_affected, is_note_allowed, is_shown_in_wheel, wheel_order, "
                    + " show_update_mark, show_telephone_mark, status_text, action_text, status_icon, action_icon, updated_on"
                    + " " + "FROM message_action_old");
            db.execSQL("DROP TABLE IF EXISTS message_action_old");

            // message_list also keeps its name, so it too is renamed before the new definition is
            // created.
            db.execSQL("ALTER TABLE message_list RENAME TO message_list_old");
            db.execSQL("CREATE TABLE IF NOT EXISTS message_list ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, " + "_count INTEGER, "
                    + "id INTEGER NOT NULL, " + "people_id INTEGER NOT NULL, "
                    + "is_active INTEGER, " + "list_code TEXT NOT NULL, "
                    + "list_page_order INTEGER, " + "list_text TEXT, "
                    + "list_tag TEXT, " + "level_3_top_r TEXT, "
                    + "level_3_top_g TEXT, " + "level_3_top_b TEXT, "
                    + "level_3_middle_r TEXT, " + "level_3_middle_g TEXT, "
                    + "level_3_middle_b TEXT, " + "level_3_bottom_r TEXT, "
                    + "level_3_bottom_g TEXT, " + "level_3_bottom_b TEXT, "
                    + "level_3_top_html TEXT, " + "level_3_middle_html TEXT, "
                    + "level_3_bottom_html TEXT" + " )");

            // message_list_id becomes id and user_id becomes people_id; list_code carries over
            // into its NOT NULL column, and the level_3_* columns copy across one to one.
            db.execSQL("INSERT INTO message_list "
                    + "( _id, _count, id, people_id, is_active, list_code, list_page_order, list_text, list_tag, "
                    + "level_3_top_r, level_3_top_g, level_3_top_b, level_3_middle_r, level_3_middle_g, "
                    + "level_3_middle_b, level_3_bottom_r, level_3_bottom_g, level_3_bottom_b, level_3_top_html, "
                    + "level_3_middle_html, level_3_bottom_html)" + " "
                    + "SELECT _id, _count, message_list_id, user_id, is_active, list_code, list_page_order, list_text, "
                    + "list_tag, level_3_top_r, level_3_top_g, level_3_top_b, level_3_middle_r,  level_3_middle_g, "
                    + "level_3_middle_b, level_3_bottom_r, level_3_bottom_g, level_3_bottom_b, level_3_top_html, "
                    + "level_3_middle_html, level_3_bottom_html" + " " + "FROM message_list_old");
            db.execSQL("DROP TABLE IF EXISTS message_list_old");

            // The map table gets its call_log_* column names here and is filled from
            // temporary_user_message_map.
            db.execSQL("CREATE TABLE IF NOT EXISTS temporary_call_log_message_map ( "
                    + "_id INTEGER PRIMARY KEY NOT NULL, "
                    + "_count INTEGER, "
                    + "temporary_call_log_message_id INTEGER, "
                    + "permanent_call_log_message_id INTEGER" + " )");
            // By position, temporary_user_message_id goes to temporary_call_log_message_id and
            // permanent_user_message_id to permanent_call_log_message_id, with _id preserved.
            db.execSQL("INSERT INTO temporary_call_log_message_map "
                    + "( _id, _count, temporary_call_log_message_id, permanent_call_log_message_id)" + " "
                    + "SELECT _id, _count, temporary_user_message_id, permanent_user_message_id" + " "
                    + "FROM temporary_user_message_map");
            // This is the last drop of the upgrade; after it, none of the old tables that this
            // method copies from remains.
            db.execSQL("DROP TABLE IF EXISTS temporary_user_message_map");
        }

        // Reached whether or not the version branch ran, so this message alone does not show that
        // any table was migrated.
        if (Endpoints.logLevel <= Log.VERBOSE) {
            Log.i("DatabaseOpenHelper", "Successfully updated database.");
        }
    }
}
