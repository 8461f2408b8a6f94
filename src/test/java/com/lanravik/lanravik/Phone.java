package com.lanravik.lanravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.TelephonyManager;

import com.lanravik.lanravik.service.TelephoneStateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper, the phone's own part: its address book and call log as the content providers the
 * app queries, over one small in-memory database. Address book rows are ContactsContract data
 * rows: data1 holds the name, the number or the company, data2 the number's type.
 */
public class Phone extends ContentProvider {
    private static SQLiteDatabase db;

    public static void install() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, lookup TEXT,"
                + " display_name TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, duration INTEGER,"
                + " numbertype INTEGER, name TEXT)");
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Phone.class, CallLog.AUTHORITY);
    }

    /** A contact with one number of the given type, and a company when one is given. */
    public static long addContact(String name, String company, String number, int type) {
        long id = db.insert("data", null, row(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, null));
        ContentValues phone = row(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, type);
        phone.put("raw_contact_id", id);
        phone.put("contact_id", id);
        db.insert("data", null, phone);
        if (company != null) {
            ContentValues organization = row(CommonDataKinds.Organization.CONTENT_ITEM_TYPE, company, null);
            organization.put("raw_contact_id", id);
            organization.put("contact_id", id);
            db.insert("data", null, organization);
        }
        db.execSQL("UPDATE data SET contact_id = ?, raw_contact_id = ?, lookup = ?, display_name = ? WHERE _id = ? OR contact_id = ?",
                new Object[]{id, id, "lookup" + id, name, id, id});
        return id;
    }

    public static void addNumber(long contactId, String number, int type) {
        ContentValues phone = row(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, type);
        db.insert("data", null, phone);
        db.execSQL("UPDATE data SET contact_id = ?, raw_contact_id = ?, lookup = ?,"
                + " display_name = (SELECT display_name FROM data WHERE _id = ?) WHERE contact_id IS NULL",
                new Object[]{contactId, contactId, "lookup" + contactId, contactId});
    }

    /** A call in the phone's call log, newest by its date. */
    public static long addCall(String number, int type, long date, long duration, String cachedName, int numberType) {
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("type", type);
        call.put("date", date);
        call.put("duration", duration);
        call.put("name", cachedName);
        call.put("numbertype", numberType);
        return db.insert("calls", null, call);
    }

    /**
     * The phone logs a call and tells of it as it does when the call ends; the service the app
     * starts then runs. Returns the call's id.
     */
    public static long endCall(String number, int type, long duration) {
        long id = addCall(number, type, System.currentTimeMillis(), duration, null, 0);
        Application app = RuntimeEnvironment.getApplication();
        String started = type == CallLog.Calls.OUTGOING_TYPE ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_RINGING;
        for (String state : new String[]{started, TelephonyManager.EXTRA_STATE_IDLE}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            StandIn.idle();
        }
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TelephoneStateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(TelephoneStateService.class, service).create().handleIntent();
        return id;
    }

    public static Cursor contacts(String selection, String... args) {
        return db.rawQuery("SELECT * FROM data WHERE " + selection, args);
    }

    private static ContentValues row(String mimetype, String data1, Integer data2) {
        ContentValues values = new ContentValues();
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        values.put("data2", data2);
        return values;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }
        String path = uri.getPath();
        String where = selection == null ? "1" : selection;
        if (path.startsWith("/data/phones")) {
            where += " AND mimetype = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
            return db.query("data", projection, where, args, null, null, sortOrder);
        } else if (path.startsWith("/data")) {
            return db.query("data", projection, where, args, null, null, sortOrder);
        }
        // Contacts: one row per contact, by its id in the path when there is one.
        if (uri.getPathSegments().size() == 2 && !path.startsWith("/contacts/filter")) {
            where += " AND contact_id = " + ContentUris.parseId(uri);
        }
        return db.query("data", projection == null ? new String[]{"contact_id AS _id", "lookup", "display_name"} : projection,
                where + " AND mimetype = '" + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPath().startsWith("/raw_contacts")) {
            return ContentUris.withAppendedId(uri, db.insert("data", null, row("raw", null, null)));
        }
        long rawId = values.getAsLong("raw_contact_id");
        long id = db.insert("data", null, values);
        db.execSQL("UPDATE data SET contact_id = ?, lookup = ? WHERE raw_contact_id = ? OR _id = ?",
                new Object[]{rawId, "lookup" + rawId, rawId, rawId});
        if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            db.execSQL("UPDATE data SET display_name = ? WHERE contact_id = ?", new Object[]{values.getAsString("data1"), rawId});
        }
        db.execSQL("UPDATE data SET display_name = (SELECT data1 FROM data WHERE contact_id = ? AND mimetype = ?) WHERE contact_id = ?",
                new Object[]{rawId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, rawId});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
