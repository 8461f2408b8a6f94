/*
 * Maps rows of the people table between provider cursors, JSON objects and ContentValues, and
 * lists people by type. findById reads one row by id through the cursor constructor, and fromJson
 * and both list methods start from it. fromJson builds an unsaved object only for ids not yet
 * stored and never copies a password from JSON. listOrgMembers and listOtherPeople use the stored
 * type of the given person to decide whether to query, then collect every matching row.
 * toContentValues turns an object back into a column map.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Person extends BaseModel implements BaseColumns {
    public static final Uri contentUri = baseUri.buildUpon().path("people").build();

    private long personId;
    private long orgId;
    private String name;
    private String initials;
    private String email;
    /**
     * Filled from the cursor or a setter only; fromJson sets it to null.
     */
    private String password;
    private String personType;
    /**
     * Read from the cursor and JSON as a plain int; both list queries leave out rows where it
     * equals 0.
     */
    private int activeStatus;
    private int isOrgAdmin;
    private String createdOn;
    private String sessionCookie;
    private int cloudMode;
    private int paymentStatus;

    public Person(Context context) {
        super(context);
    }

    /**
     * Reads the row the cursor is on, so callers must position the cursor first, as findById and
     * the list loops do.
     */
    public Person(Context context, Cursor c) {
        this(context);

        this.personId = c.getLong(c.getColumnIndex("id"));
        this.orgId = c.getLong(c.getColumnIndex("org_id"));
        this.name = c.getString(c.getColumnIndex("name"));
        this.initials = c.getString(c.getColumnIndex("initials"));
        this.email = c.getString(c.getColumnIndex("email"));
        this.password = c.getString(c.getColumnIndex("password"));
        this.personType = c.getString(c.getColumnIndex("person_type"));
        this.activeStatus = c.getInt(c.getColumnIndex("active_status"));
        this.isOrgAdmin = c.getInt(c.getColumnIndex("is_org_admin"));
        this.createdOn = c.getString(c.getColumnIndex("created_on"));
        this.sessionCookie = c.getString(c.getColumnIndex("session_cookie"));
        this.cloudMode = c.getInt(c.getColumnIndex("cloud_mode"));
        this.paymentStatus = c.getInt(c.getColumnIndex("payment_status"));
    }

    /**
     * Returns null when the provider gives no cursor or no row with that id; otherwise the first
     * matching row.
     */
    public static Person findById(Context context, long id) {
        Person person = null;

        String[] whereArgs = {String.valueOf(id)};
        Cursor c = context.getContentResolver().query(contentUri, null, "id = ?", whereArgs, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            person = new Person(context, c);
        }
        if (c != null) {
            c.close();
        }

        return person;
    }

    public static Person fromJson(Context context, JSONObject jsonObject) {
        // optLong gives 0 when id is missing or not a number, so that case looks up id 0.
        Person p = findById(context, jsonObject.optLong("id"));

        if(p == null) {
            p = new Person(context);
            // Numeric keys only need has(); a present but non-numeric value still sets the field,
            // to 0 through optLong.
            if (jsonObject.has("id")) {
                p.setPersonId(jsonObject.optLong("id"));
            }
            // The JSON key is orgID while the column is org_id.
            if (jsonObject.has("orgID")) {
                p.setOrgId(jsonObject.optLong("orgID"));
            }
            if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                p.setName(jsonObject.optString("name"));
            }
            if (jsonObject.has("initials") && !jsonObject.isNull("initials")) {
                p.setInitials(jsonObject.optString("initials"));
            }
            if (jsonObject.has("email") && !jsonObject.isNull("email")) {
                p.setEmail(jsonObject.optString("email"));
            }
            // Keeps any password out of objects built from JSON, so toContentValues leaves the
            // password column out for them.
            p.setPassword(null);
            if (jsonObject.has("personType") && !jsonObject.isNull("personType")) {
                p.setPersonType(jsonObject.optString("personType"));
            }
            // Copied as an int, unlike isOrgAdmin, cloudMode and paymentStatus, which are read as
            // booleans and stored as 1 or 0.
            if (jsonObject.has("activeStatus")) {
                p.setActiveStatus(jsonObject.optInt("activeStatus"));
            }
            if (jsonObject.has("isOrgAdmin")) {
                p.setIsOrgAdmin((jsonObject.optBoolean("isOrgAdmin")) ? 1 : 0);
            }
            if (jsonObject.has("createdOn") && !jsonObject.isNull("createdOn")) {
                p.setCreatedOn(jsonObject.optString("createdOn"));
            }
            if (jsonObject.has("sessionCookie") && !jsonObject.isNull("sessionCookie")) {
                p.setSessionCookie(jsonObject.optString("sessionCookie"));
            }
            if (jsonObject.has("cloudMode")) {
                p.setCloudMode((jsonObject.optBoolean("cloudMode")) ? 1 : 0);
            }
            // optBoolean turns true, or the string "true", into 1; a numeric value such as 1 gives
            // 0.
            if (jsonObject.has("paymentStatus")) {
                p.setPaymentStatus((jsonObject.optBoolean("paymentStatus")) ? 1 : 0);
            }
        }
        else {
            // A stored person with this id already exists, so null is returned in place of an
            // object.
            p = null;
        }

        return p;
    }

    /**
     * Returns a list of active people of type B when the given id is not stored or belongs to a
     * type A person; for a stored person of any other type it returns null, not an empty list.
     */
    public static List<Person> listOrgMembers(Context context, long personId) {
        List<Person> people = null;

        Person p = findById(context, personId);
        if (p == null || p.getPersonType().equals("A")) {
            people = new ArrayList<Person>();

            // Binds the type B and the inactive value 0 to the two placeholders, in that order.
            String[] whereArgs = { "B", String.valueOf(0) };
            Cursor c = context.getContentResolver().query(contentUri, null, "person_type = ? AND active_status <> ?", whereArgs, null);
            if (c != null && c.getCount() > 0) {
                // The fresh cursor starts before the first row, so moveToNext visits every row,
                // the first included.
                while(c.moveToNext()) {
                    people.add(new Person(context, c));
                }
            }
            if (c != null) {
                c.close();
            }
        }

        return people;
    }

    /**
     * Always returns a list: empty when the given id is not stored, otherwise every active person
     * whose type is not A, which can include the given person.
     */
    public static List<Person> listOtherPeople(Context context, long personId) {
        Person p = findById(context, personId);
        List<Person> people = new ArrayList<Person>();

        if(p != null) {
            // The two placeholders take type A, to exclude it, and 0, to exclude inactive rows.
            String[] whereArgs = {"A", String.valueOf(0)};
            Cursor c = context.getContentResolver().query(contentUri, null, "person_type <> ? AND active_status <> ?", whereArgs, null);
            if (c != null && c.getCount() > 0) {
                while(c.moveToNext()) {
                    people.add(new Person(context, c));
                }
            }
            if (c != null) {
                c.close();
            }
        }

        return people;
    }

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPersonId() {
        return this.personId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setIsOrgAdmin(int isOrgAdmin) {
        this.isOrgAdmin = isOrgAdmin;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getName() {
        return name;
    }

    public void setCloudMode(int cloudMode) {
        this.cloudMode = cloudMode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInitials() {
        return initials;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getEmail() {
        return email;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public String getPassword() {
        return password;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getPersonType() {
        return personType;
    }

    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public int getIsOrgAdmin() {
        return isOrgAdmin;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    public int getCloudMode() {
        return cloudMode;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * The ids and the four int columns are always written, while text columns are added only when
     * non-empty.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", getPersonId());
        cv.put("org_id", getOrgId());
        if (getName() != null && !getName().equals("")) {
            cv.put("name", getName());
        }
        if (getInitials() != null && !getInitials().equals("")) {
            cv.put("initials", getInitials());
        }
        if (getEmail() != null && !getEmail().equals("")) {
            cv.put("email", getEmail());
        }
        // Unlike the other text columns, an empty password is still written; only null leaves the
        // column out.
        if (getPassword() != null) {
            cv.put("password", getPassword());
        }
        if (getPersonType() != null && !getPersonType().equals("")) {
            cv.put("person_type", getPersonType());
        }
        cv.put("active_status", getActiveStatus());
        cv.put("is_org_admin", getIsOrgAdmin());
        if (getCreatedOn() != null && !getCreatedOn().equals("")) {
            cv.put("created_on", getCreatedOn());
        }
        if (getSessionCookie() != null && !getSessionCookie().equals("")) {
            cv.put("session_cookie", getSessionCookie());
        }
        // Both flags go in as ints even when unset, so such an object writes 0 for each.
        cv.put("cloud_mode", getCloudMode());
        cv.put("payment_status", getPaymentStatus());

        return cv;
    }
}
