/*
 * Robolectric tests of what the app does when a phone call ends. Each test ends a call through
 * Phone, checks that a CallLogRecord was stored for it, and follows the screen the app starts. A
 * number that matches the recorded call leads straight to call details, while an unmatched or
 * ambiguous number leads to the triage screen. Setup logs in an executive on the test server and
 * records one call, whose id is later compared with intent extras. Actions the app sends are read
 * from server.actions(), so tests take the action count before a send and pass it to
 * sentActionNumber.
 */
package com.lanravik.lanravik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravik.lanravik.Phone;
import com.lanravik.lanravik.R;
import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.activity.AddACallDetailsActivity;
import com.lanravik.lanravik.activity.AddTriagedCallDetailsActivity;
import com.lanravik.lanravik.activity.CallDetailsActivity;
import com.lanravik.lanravik.activity.CallTriageActivity;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.data.CallLogRecord;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TriageTest extends ServerTest {
    /**
     * Server id of the executive signed up before each test; the last test compares it with the
     * bossID of the action it sends.
     */
    private long boss;
    /**
     * Message id of the call recorded in setup, taken from the returned action; the details screen
     * must be opened with exactly this id.
     */
    private long carlsCall;

    /** An executive with one open call, from 555-0100. */
    @Before
    public void anExecutiveWithACall() {
        // Reset before each test; knownCallerHasTheContactsCompanyOrNone calls it again mid-test
        // to empty the address book.
        Phone.install();
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        boss = server.find("boss@example.com").id;
        carlsCall = StandIn.recordCall("Carl Caller", boss, 70, false).getCallLogMessageId();
    }

    /** A phone call ends; returns the screen the app opened, or null. */
    private Intent phoneCall(String number, int type, long duration) {
        // endCall returns the call log id of the new entry, and the app must already have stored a
        // record for it by the time endCall returns.
        long id = Phone.endCall(number, type, duration);
        assertTrue(CallLogRecord.findByCallLogId(context, id) != null);
        // getNextStartedActivity consumes the intent, so each call sees only screens started since
        // the last read; null means no screen was opened.
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /**
     * Waits until the server holds more than before actions, then takes the newest action's
     * messageActionID row. It returns whichever of 26, 54, 55 and 57 the server maps to that row
     * for the boss, or -1 when none matches, which fails the caller's assertEquals. Passing an
     * out-of-date before could match an older action.
     */
    private long sentActionNumber(int before) throws Exception {
        StandIn.runUntil(() -> server.actions().size() > before);
        long row = server.actions().get(server.actions().size() - 1).getLong("messageActionID");
        for (long number : new long[]{26, 54, 55, 57}) {
            if (server.messageAction("boss@example.com", number).getLong("id") == row) return number;
        }
        return -1;
    }

    /** An answered call from a known number is added to its call, whose details open. */
    @Test
    public void answeredCallFromAMatchedNumberIsAddedToItsCall() throws Exception {
        // Taken once before the first call; each later wait asks for one more action than the
        // last: before, before + 1, before + 2, before + 3.
        int before = server.actions().size();
        // 555-0100 is the number of the setup call, so this 30-second answered call is matched and
        // opens details directly instead of triage.
        Intent details = phoneCall("555-0100", CallLog.Calls.INCOMING_TYPE, 30);
        assertEquals(54, sentActionNumber(before));
        assertEquals(CallDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra is read with a default of 0, so a missing extra fails the comparison instead
        // of throwing.
        assertEquals(carlsCall, details.getLongExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", 0));

        // A missed call from the same number opens no screen but still sends an action, with its
        // own number.
        assertNull(phoneCall("555-0100", CallLog.Calls.MISSED_TYPE, 0));
        assertEquals(55, sentActionNumber(before + 1));
        // The same incoming type with 0 seconds sends yet another number, so the duration, and not
        // only the call type, chooses the action.
        phoneCall("555-0100", CallLog.Calls.INCOMING_TYPE, 0);
        assertEquals(57, sentActionNumber(before + 2));

        // Carl, in the address book with the number twice, is picked by name and gets the call.
        long carl = Phone.addContact("Carl Caller", null, "555-0100", android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // The same number under a second type gives the contact two matching phone rows.
        Phone.addNumber(carl, "555-0100", android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        // With that contact the call no longer goes straight to details; triage() asserts that
        // triage opened instead.
        Activity triage = triage(phoneCall("555-0100", CallLog.Calls.INCOMING_TYPE, 30));
        // Item 0 of the options dialog sends the same action as the direct match above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(54, sentActionNumber(before + 3));
        // Here the triage activity itself, and not the call handling, starts the details screen.
        assertEquals(CallDetailsActivity.class.getName(), shadowOf(triage).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Asserts the intent targets CallTriageActivity, then builds that activity from it and runs
     * setup(), so the options dialog it shows can be read through getLatestAlertDialog right
     * after.
     */
    private Activity triage(Intent intent) {
        assertEquals(CallTriageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CallTriageActivity.class, intent).setup().get();
    }

    /** A call from an unknown number opens triage; hiding it takes it out of the list. */
    @Test
    public void hiddenCallLeavesTriage() {
        // 555-0999 matches neither the recorded call nor any contact, so triage opens carrying the
        // new record's call log id.
        Intent intent = phoneCall("555-0999", CallLog.Calls.INCOMING_TYPE, 20);
        long callId = intent.getLongExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID", 0);
        triage(intent);
        // Item 2 of the options dialog hides the call, and a fresh lookup then reads hidden as 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(1, CallLogRecord.findByCallLogId(context, callId).getHidden());

        // Opened for a call it does not hold, triage just shows its list.
        CallTriageFragment fragment = (CallTriageFragment) triage(new Intent(intent)
                .putExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_SHOW_CALL_OPTIONS", true)
                .putExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID", 999L))
                .getFragmentManager().findFragmentById(R.id.fragment_container);
        // Checks only that the fragment gets a list adapter even though id 999 names no record.
        StandIn.runUntil(() -> fragment.getListAdapter() != null);
    }

    /**
     * An unknown caller added as a new call: backing out of the form leaves the record visible,
     * while continuing with a name hides it and moves on to adding call details.
     */
    @Test
    public void unknownCallerIsAddedAsANewCall() {
        Intent intent = phoneCall("555-0999", CallLog.Calls.INCOMING_TYPE, 20);
        long callId = intent.getLongExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID", 0);
        Activity triage = triage(intent);
        // Item 0 of the options dialog starts AddTriagedCallDetailsActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent next = shadowOf(triage).getNextStartedActivity();
        // This first form, built from the same intent, is only backed out of, so the record must
        // stay unhidden.
        Activity backedOut = Robolectric.buildActivity(AddTriagedCallDetailsActivity.class, next).setup().get();
        backedOut.onBackPressed();
        assertEquals(0, CallLogRecord.findByCallLogId(context, callId).getHidden());

        // A second form from the same intent shows the caller's number already filled in.
        Activity form = Robolectric.buildActivity(AddTriagedCallDetailsActivity.class, next).setup().get();
        assertEquals("555-0999", ((EditText) form.findViewById(R.id.edit_text_phone_number)).getText().toString());
        StandIn.type(form, R.id.edit_text_name, "Uma Unknown");
        StandIn.click(form.findViewById(R.id.button_continue));
        // Only continuing marks the record hidden, and it opens AddACallDetailsActivity next.
        assertEquals(1, CallLogRecord.findByCallLogId(context, callId).getHidden());
        assertEquals(AddACallDetailsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** A caller from the address book comes with the contact's company, or with none. */
    @Test
    public void knownCallerHasTheContactsCompanyOrNone() {
        // One contact has a company and one has none; the loop checks that each record gets the
        // matching company or null.
        Phone.addContact("Lee Later", "Globex", "555-0555", android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        Phone.addContact("Kim Known", null, "555-0444", android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        for (String[] caller : new String[][]{{"555-0555", "Globex"}, {"555-0444", null}}) {
            long callId = phoneCall(caller[0], CallLog.Calls.INCOMING_TYPE, 20)
                    .getLongExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID", 0);
            // With null expected, this passes only when the record's company is null as well.
            assertEquals(caller[1], CallLogRecord.findByCallLogId(context, callId).getCallerCompanyName());
        }

        // Resolved again once the address book is empty, Kim's call has no contact.
        CallLogRecord kims = CallLogRecord.findByCallLogId(context, Phone.endCall("555-0444", CallLog.Calls.MISSED_TYPE, 0));
        Phone.install();
        // After the address book is reset, resolving again returns 0 and sets the matched count to
        // 0, so the earlier match is not kept.
        assertEquals(0, kims.resolveContact());
        assertEquals(0, kims.getMatchedContacts());
    }

    /** A missed call from a contact, picked from the triage list, becomes a new call in the log picked. */
    @Test
    public void knownMissedCallerIsAddedToThePickedCallLog() throws Exception {
        Phone.addContact("Kim Known", null, "555-0444", android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // A known missed caller opens no screen, so its record is reached only through the triage
        // list.
        assertNull(phoneCall("555-0444", CallLog.Calls.MISSED_TYPE, 0));
        // Built without an intent, triage shows its list and no options dialog.
        Activity triage = Robolectric.buildActivity(CallTriageActivity.class).setup().get();
        CallTriageFragment fragment = (CallTriageFragment) triage.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits until the list holds just the one record before its rows are used.
        StandIn.runUntil(() -> fragment.getListAdapter().getCount() == 1);
        ListView list = fragment.getListView();
        // populateItems lays out the rows so getChildAt(0) has a view to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Item 1 of the row's dialog leads to a second dialog that lists persons; the wait below
        // makes sure the one executive is listed before item 0 is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        StandIn.runUntil(() -> fragment.personsAdapter.getCount() == 1);
        // Taken only now, so the wait in sentActionNumber is for the action this pick sends.
        int before = server.actions().size();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(55, sentActionNumber(before));
        JSONObject added = server.actions().get(server.actions().size() - 1);
        assertEquals("Kim Known", added.getString("callerName"));
        // The action goes to the executive picked in the dialog.
        assertEquals(boss, added.getLong("bossID"));
        // After the pick, triage opens the calls list instead of details.
        assertEquals(CallsActivity.class.getName(), shadowOf(triage).getNextStartedActivity().getComponent().getClassName());
    }

    /** The call is added to one picked from the calls screen, which opens its details. */
    @Test
    public void callIsAddedToAnExistingCall() throws Exception {
        Intent intent = phoneCall("555-0999", CallLog.Calls.INCOMING_TYPE, 20);
        Activity triage = triage(intent);
        // Item 1 starts CallsActivity for a result, so that an existing call can be picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(triage).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<CallsActivity> controller = Robolectric.buildActivity(CallsActivity.class, pick);
        // Set before setup, so the activity already has triage as its caller when it is created.
        shadowOf(controller.get()).setCallingActivity(triage.getComponentName());
        Activity calls = controller.setup().get();
        CallsFragment callsFragment = (CallsFragment) calls.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits until the one call from setup is listed.
        StandIn.runUntil(() -> callsFragment.getListAdapter().getCount() == 1);

        // Asked for a call it does not hold, the calls screen still lists the calls to pick.
        org.robolectric.android.controller.ActivityController<CallsActivity> unknown = Robolectric.buildActivity(CallsActivity.class,
                new Intent(pick).putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL_LOG_ID", 999L));
        // This second instance, asked for id 999, is only set up; the click below still goes to
        // the first instance's fragment.
        shadowOf(unknown.get()).setCallingActivity(triage.getComponentName());
        unknown.setup();
        ListView list = callsFragment.getListView();
        shadowOf(list).populateItems();
        // The click sets the result intent that is handed back to triage below.
        list.performItemClick(list.getChildAt(0), 0, 0);

        int before = server.actions().size();
        // Delivers the calls screen's result to triage as if that screen had finished with
        // RESULT_OK.
        shadowOf(triage).receiveResult(pick, Activity.RESULT_OK, shadowOf(calls).getResultIntent());
        // Adding to a picked call sends the same action number as the automatic match in the first
        // test.
        assertEquals(54, sentActionNumber(before));
        Intent details = shadowOf(triage).getNextStartedActivity();
        assertEquals(CallDetailsActivity.class.getName(), details.getComponent().getClassName());
        // By now the calls screen has fetched Carl's call under its permanent id.
        assertEquals(server.actions().get(0).getLong("callLogMessageID"),
                details.getLongExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", 0));
    }
}
