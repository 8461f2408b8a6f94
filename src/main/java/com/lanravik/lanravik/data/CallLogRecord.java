/*
 * Holds one phone call as a row of the app's triage_log table, matches its number against the
 * address book and the visible call log messages, and writes the outcome back. A record is built
 * from a system call log cursor or from a triage_log cursor, the second chosen by the extra
 * boolean argument, and findByCallLogId looks one up by call log id. resolveContact fills the
 * match counts, caller name and company, then calls updateRecord, which stores toContentValues in
 * the triage_log row with the same call_log_id. getMatchingContacts lists matching address book
 * entries without changing the record.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Field values live only in memory: setters write nothing to the provider until updateRecord runs.
 */
public class CallLogRecord extends BaseModel implements BaseColumns {

  /**
   * Content URI of the triage_log table, made by replacing the path of BaseModel's baseUri with
   * triage_log.
   */
  public static final Uri triageLogUri = baseUri.buildUpon().path("triage_log").build();

  private long callLogId;
  private String phoneNumber;
  private int callType;
  private long callDate;
  private long duration;
  /**
   * Cached number type from the call log, which getPhoneNumberTypeLabel turns into a single
   * letter.
   */
  private int phoneNumberType;

  private String callerName;
  private String callerCompanyName;

  /**
   * Counts of matching address book phone rows and of matching visible call log messages, both set
   * by resolveContact.
   */
  private int matchedContacts;
  private int matchedEntries;

  /**
   * Stored as the is_hidden column, and setHidden changes it only in memory until updateRecord
   * runs.
   */
  private int hidden;

  /**
   * Contact id of each matching address book phone row, in cursor order. It is null until
   * resolveContact runs.
   */
  private List<Long> contactIds;

  /**
   * Reads a system CallLog.Calls cursor at its current row. Company, match counts and hidden keep
   * their defaults of null and 0, because the call log has no such columns.
   */
  public CallLogRecord(Context context, Cursor cursor) {
    super(context);
    this.callLogId = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
    this.phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
    this.callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
    this.callDate = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
    this.duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
    this.phoneNumberType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
    this.callerName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
  }

  /**
   * Reads a triage_log cursor at its current row. The boolean is never read and only selects this
   * overload, and contactIds stays null.
   */
  public CallLogRecord(Context context, Cursor cursor, boolean fromTriageDatabase) {
    super(context);
    this.callLogId = cursor.getLong(cursor.getColumnIndex("call_log_id"));
    this.phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
    this.callType = cursor.getInt(cursor.getColumnIndex("call_type"));
    this.callDate = cursor.getLong(cursor.getColumnIndex("call_date"));
    this.duration = cursor.getLong(cursor.getColumnIndex("duration"));
    this.phoneNumberType = cursor.getInt(cursor.getColumnIndex("phone_number_type"));
    this.callerName = cursor.getString(cursor.getColumnIndex("caller_name"));
    this.callerCompanyName = cursor.getString(cursor.getColumnIndex("caller_company_name"));
    this.matchedContacts = cursor.getInt(cursor.getColumnIndex("number_of_matched_contacts"));
    this.matchedEntries = cursor.getInt(cursor.getColumnIndex("number_of_matched_lanravik_entries"));
    this.hidden = cursor.getInt(cursor.getColumnIndex("is_hidden"));
  }

  /**
   * Returns the first triage_log row with this call log id, or null when no row has it.
   */
  public static CallLogRecord findByCallLogId(Context context, long callLogId) {
    Cursor cursor;

    CallLogRecord record = null;

    String where = "call_log_id = ?";
    String[] selectionArgs = { String.valueOf(callLogId) };

    cursor = context.getContentResolver().query(
      CallLogRecord.triageLogUri,
      null,
      where,
      selectionArgs,
      null
    );

    // A new cursor starts before its first row, so moveToFirst is needed before reading.
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      record = new CallLogRecord(context, cursor, true);
    }

    cursor.close();

    return record;
  }

  /**
   * Compares only the dialable part of each number, so formatting such as spaces, brackets and
   * dashes does not block a match, and PhoneNumberUtils.compare matches loosely rather than
   * character by character.
   */
  private boolean numbersMatch(String number1, String number2) {
    return PhoneNumberUtils.compare(
      PhoneNumberUtils.extractNetworkPortion(number1),
      PhoneNumberUtils.extractNetworkPortion(number2)
    );
  }

  /**
   * Writes toContentValues over the triage_log row with this call log id and returns what the
   * provider's update reports.
   */
  public int updateRecord(Context context) {
    String where = "call_log_id = ?";
    String[] selectionArgs = { String.valueOf(this.getCallLogId()) };

    return context.getContentResolver().update(
      CallLogRecord.triageLogUri,
      this.toContentValues(),
      where,
      selectionArgs
    );
  }

  public long getCallLogId() {
    return this.callLogId;
  }

  public void setHidden(int hidden) {
    this.hidden = hidden;
  }

  public void setCallerName(String callerName) {
    this.callerName = callerName;
  }

  public int getHidden() {
    return this.hidden;
  }

  public void setMatchedContacts(int matchedContacts) {
    this.matchedContacts = matchedContacts;
  }

  public void setCallerCompanyName(String callerCompanyName) {
    this.callerCompanyName = callerCompanyName;
  }

  public String getPhoneNumber() {
    return this.phoneNumber;
  }

  public void setMatchedEntries(int matchedEntries) {
    this.matchedEntries = matchedEntries;
  }

  public int getCallType() {
    return this.callType;
  }

  public long getCallDate() {
    return this.callDate;
  }

  public long getDuration() {
    return this.duration;
  }

  public int getPhoneNumberType() {
    return this.phoneNumberType;
  }

  /**
   * Maps the cached type to one letter: mobile gives M, work gives W, home gives H, and every
   * other type gives O.
   */
  public String getPhoneNumberTypeLabel() {
    int numberType = this.phoneNumberType;

    return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE == numberType
      ? "M" : ContactsContract.CommonDataKinds.Phone.TYPE_WORK == numberType
      ? "W" : ContactsContract.CommonDataKinds.Phone.TYPE_HOME == numberType
      ? "H" : "O";
  }

  public String getCallerName() {
    return this.callerName;
  }

  public String getCallerCompanyName() {
    return this.callerCompanyName;
  }

  public int getMatchedContacts() {
    return this.matchedContacts;
  }

  public int getMatchedEntries() {
    return this.matchedEntries;
  }

  /**
   * Matches this call's number against the phone's contacts and the visible
   * call log messages, stores the result and returns the row id of the single
   * matching message, or 0 if there is none or more than one.
   */
  public long resolveContact() {
    long rowId = 0L;

    Cursor cursor;

    List<CallLogMessage> matchingEntries = new ArrayList<CallLogMessage>();

    // A visible message has is_hidden 0 and a message_state that is neither C nor X. Each message
    // query below uses this same filter.
    String entriesWhere = "call_log_message.is_hidden = ? AND "
      + "call_log_message.message_state <> 'C' AND "
      + "call_log_message.message_state <> 'X'";
    String[] entriesSelectionArgs = { String.valueOf(0) };

    cursor = context.getContentResolver().query(
      CallLogMessage.contentUri,
      null,
      entriesWhere,
      entriesSelectionArgs,
      null
    );

    // This first pass counts matching messages by number alone. The count stands when several
    // contacts match, and the other two branches replace it.
    if (cursor != null && cursor.getCount() > 0) {
      while (cursor.moveToNext()) {
        String entryPhoneNumber = cursor.getString(
            cursor.getColumnIndex("caller_phone")
        );
        if (numbersMatch(entryPhoneNumber, this.getPhoneNumber())) {
          matchingEntries.add(new CallLogMessage(context, cursor));
        }
      }
    }

    if (cursor != null) {
      cursor.close();
    }

    this.setMatchedEntries(matchingEntries.size());

    this.contactIds = new ArrayList<Long>();

    // Every phone row is read, because matching uses numbersMatch in Java and cannot be put in the
    // query.
    cursor = this.context.getContentResolver().query(
      ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
      null,
      null,
      null,
      null
    );

    if (cursor != null && cursor.getCount() > 0) {
      while(cursor.moveToNext()) {
        String phoneNumber = cursor.getString(
          cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
        );
        if (numbersMatch(phoneNumber, this.getPhoneNumber())) {
          long contactId = cursor.getLong(cursor.getColumnIndex(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
          );
          // A contact with two matching numbers is added twice, so matchedContacts counts phone
          // rows. For example, one contact whose mobile and work numbers both match gives 2 and
          // takes the Multiple Contacts branch.
          contactIds.add(contactId);
        }
      }
    }

    // Set on every run, so an empty address book leaves no count from an earlier run.
    this.setMatchedContacts(contactIds.size());

    if (cursor != null) {
      cursor.close();
    }

    // With no contact, the caller is named from the messages, and only when exactly one message
    // matches. Otherwise the name and company keep their current values and 0 is returned.
    if (this.getMatchedContacts() == 0) {
      matchingEntries = new ArrayList<CallLogMessage>();

      cursor = context.getContentResolver().query(
        CallLogMessage.contentUri,
        null,
        entriesWhere,
        entriesSelectionArgs,
        null
      );

      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          String entryPhoneNumber = cursor.getString(
            cursor.getColumnIndex("caller_phone")
          );
          if (numbersMatch(entryPhoneNumber, this.getPhoneNumber())) {
            matchingEntries.add(new CallLogMessage(context, cursor));
          }
        }
      }

      this.setMatchedEntries(matchingEntries.size());

      if (matchingEntries.size() == 1) {
        rowId = matchingEntries.get(0).getRowId();
        this.setCallerCompanyName(matchingEntries.get(0).getCallerCompanyName());
        this.setCallerName(matchingEntries.get(0).getCallerName());
      }

      cursor.close();
    } else if (this.getMatchedContacts() > 1) {
      // With several matches the name becomes a fixed label, while the company and the first-pass
      // matchedEntries stay as they were, and 0 is returned.
      this.setCallerName("Multiple Contacts");
    } else if (this.getMatchedContacts() == 1) {
      String[] projection = {
        ContactsContract.Data.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Organization.COMPANY
      };

      // Only the first Data row of the contact is read for the name.
      String contactDetailsSelection = ContactsContract.Data.CONTACT_ID + " = ?";
      String[] contactDetailsSelectionArgs = {
        String.valueOf(contactIds.get(0))
      };

      cursor = this.context.getContentResolver().query(
        ContactsContract.Data.CONTENT_URI,
        projection,
        contactDetailsSelection,
        contactDetailsSelectionArgs,
        null
      );

      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        this.setCallerName(cursor.getString(
          cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)
        ));
      }

      cursor.close();

      // The company comes from the contact's organisation row; a contact without one has none.
      cursor = this.context.getContentResolver().query(
        ContactsContract.Data.CONTENT_URI,
        projection,
        contactDetailsSelection + " AND " + ContactsContract.Data.MIMETYPE + " = ?",
        new String[]{ contactDetailsSelectionArgs[0], ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
        null
      );
      this.setCallerCompanyName(cursor != null && cursor.moveToFirst() ? cursor.getString(
        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)
      ) : null);

      cursor.close();

      // All numbers of the single matched contact are read, so messages logged under another of
      // that contact's numbers are also found.
      String phoneNumbersSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
      String[] phoneNumbersSelectionArgs = {
        String.valueOf(contactIds.get(0))
      };

      cursor = this.context.getContentResolver().query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        null,
        phoneNumbersSelection,
        phoneNumbersSelectionArgs,
        null
      );

      String hiddenEntriesWhere = "call_log_message.is_hidden = ? AND "
        + "call_log_message.message_state <> 'C' AND "
        + "call_log_message.message_state <> 'X'";
      String[] hiddenEntriesSelectionArgs = { String.valueOf(0) };

      // validEntries is rewound with moveToFirst for each phone row, so the whole message list is
      // scanned once per contact number.
      Cursor validEntries = this.context.getContentResolver().query(
        CallLogMessage.contentUri,
        null,
        hiddenEntriesWhere,
        hiddenEntriesSelectionArgs,
        null
      );

      List<CallLogMessage> containsResults = new ArrayList<CallLogMessage>();
      Set<Long> matchedIds = new HashSet<Long>();

      // Every contact number is checked against every visible message. A message that matches two
      // of the contact's numbers is added once.
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          if (validEntries != null && validEntries.getCount() > 0) {
            validEntries.moveToFirst();
            do {
              String phone = cursor.getString(cursor.getColumnIndex(
                  ContactsContract.CommonDataKinds.Phone.NUMBER
              ));
              String callerPhone = validEntries.getString(
                validEntries.getColumnIndex("caller_phone")
              );
              String name = this.getCallerName();
              String callerName = validEntries.getString(
                validEntries.getColumnIndex("caller_name")
              );
              // A message must match both the number and the display name set above.
              // matchedIds.add comes last, so an id is only recorded once both checks have passed.
              if (numbersMatch(phone, callerPhone)
                && name.equals(callerName)
                && matchedIds.add(validEntries.getLong(validEntries.getColumnIndex("id")))) {
                containsResults.add(new CallLogMessage(context, validEntries));
              }
            } while (validEntries.moveToNext());
          }
        }
      }

      this.setMatchedEntries(containsResults.size());

      // Example: a contact with two numbers that both match the same message still yields one
      // result through matchedIds, so that message's row id is returned and its name and company
      // replace the contact's.
      if (containsResults.size() == 1) {
        rowId = containsResults.get(0).getRowId();
        this.setCallerCompanyName(containsResults.get(0).getCallerCompanyName());
        this.setCallerName(containsResults.get(0).getCallerName());
      }

      validEntries.close();
      cursor.close();
    }

    // Every branch reaches this point, so the counts and names are stored on each call.
    this.updateRecord(context);

    return rowId;
  }

  /**
   * Returns one map per matching phone row, holding display_name and contact_id as strings. A
   * contact with two matching numbers appears twice, and the list is empty when nothing matches or
   * the query returns null.
   */
  public List<Map<String, String>> getMatchingContacts() {
    List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

    Cursor cursor = this.context.getContentResolver().query(
      ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
      null,
      null,
      null,
      null
    );

    if (cursor != null) {
      while (cursor.moveToNext()) {
        String phone = cursor.getString(cursor.getColumnIndex(
          ContactsContract.CommonDataKinds.Phone.NUMBER)
        );

        if (numbersMatch(phone, this.getPhoneNumber())) {
          Map<String, String> contact = new HashMap<String, String>();
          String name = cursor.getString(cursor.getColumnIndex(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
          ));

          String contactId = cursor.getString(cursor.getColumnIndex(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
          ));

          contact.put("display_name", name);
          contact.put("contact_id", contactId);

          contacts.add(contact);
        }
      }

      cursor.close();
    }

    return contacts;
  }

  /**
   * Null strings are left out, so an update keeps whatever those columns already hold instead of
   * writing null.
   */
  public ContentValues toContentValues() {
    ContentValues values = new ContentValues();

    values.put("call_log_id", this.getCallLogId());

    if (this.getPhoneNumber() != null) {
      values.put("phone_number", this.getPhoneNumber());
    }

    values.put("call_type", this.getCallType());
    values.put("call_date", this.getCallDate());
    values.put("duration", this.getDuration());
    values.put("phone_number_type", this.getPhoneNumberType());

    if (this.getCallerName() != null) {
      values.put("caller_name", this.getCallerName());
    }

    if (this.getCallerCompanyName() != null) {
      values.put("caller_company_name", this.getCallerCompanyName());
    }

    // Counts and hidden are always written, so their in-memory values, 0 by default, replace the
    // stored ones.
    values.put("number_of_matched_lanravik_entries", this.getMatchedEntries());
    values.put("number_of_matched_contacts", this.getMatchedContacts());
    values.put("is_hidden", this.getHidden());

    return values;
  }

}
