/*
 * Tests the add-a-call and make-a-call flows, from the calls screen's menu through the options,
 * contact-info and details screens. It checks the call log actions the StandInServer receives, and
 * what ends up in the device's contacts and call log tables. options opens the first screen from a
 * menu item, next follows each started intent after checking its class, and sentAfter waits until
 * the server has recorded a new action. Phone.install runs before each test, ahead of any contact
 * query.
 */
package com.lanravik.lanravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.lanravik.lanravik.Phone;
import com.lanravik.lanravik.R;
import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class AddACallTest extends ServerTest {
    /**
     * The prefix of the extras keys read from the started intents; a key is this prefix plus a
     * suffix such as EXTRA_BOSS_ID.
     */
    private static final String EXTRA = "com.lanravik.lanravik.fragment.AddACallContactInfoFragment.";

    @Before
    public void setUp() {
        Phone.install();
    }

    /** Opens the add-a-call options from the calls screen's menu item. */
    private Activity options(int menuItem) {
        // The menu item picks the mode, add-a-call or make-a-call. The options screen is built
        // from the intent the calls screen started.
        Activity calls = Robolectric.buildActivity(CallsActivity.class).setup().get();
        calls.onOptionsItemSelected(new RoboMenuItem(menuItem));
        return Robolectric.buildActivity(AddACallOptionsActivity.class, shadowOf(calls).getNextStartedActivity()).setup().get();
    }

    private static Activity next(Activity from, Class<? extends Activity> type) {
        // Consumes the next started intent, so each call moves the flow one step on. Asserting its
        // class first makes a wrong step fail with both class names.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private JSONObject sentAfter(int before) {
        // The action count taken before the step is the baseline: this waits until the server
        // holds more and returns the newest, so if two arrive only the last is returned.
        StandIn.runUntil(() -> server.actions().size() > before);
        return server.actions().get(server.actions().size() - 1);
    }

    private long actionRow(String email, long number) throws Exception {
        // The id the server assigned to the boss's message action with that number, which the sent
        // call must carry as messageActionID.
        return server.messageAction(email, number).getLong("id");
    }

    @Test
    public void callAddedByHandIsRecordedWithItsFirstAction() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        Activity options = options(R.id.menu_item_action_add_a_call);
        StandIn.click(options.findViewById(R.id.button_manually_add_person_to_call));
        Activity contact = next(options, AddACallContactInfoActivity.class);
        // Only a phone number is typed, with add-to-address-book on, so continuing is refused with
        // the name error.
        StandIn.type(contact, R.id.edit_text_phone_number, "555-0123");
        ((RadioButton) contact.findViewById(R.id.radio_button_add_to_address_book_yes)).setChecked(true);
        StandIn.click(contact.findViewById(R.id.button_continue));
        assertEquals(context.getString(R.string.name_validation_error), StandIn.dialogMessage(contact, "alertDialogFragment"));
        assertEquals(0, count(Phone.contacts("1")));

        StandIn.press(contact, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);
        StandIn.type(contact, R.id.edit_text_name, "Nina New");
        StandIn.type(contact, R.id.edit_text_company_name, "Initech");
        ((Spinner) contact.findViewById(R.id.spinner_phone_type)).setSelection(1);
        StandIn.click(contact.findViewById(R.id.button_continue));
        // With a name given and add-to-address-book chosen, exactly one contact with that name and
        // number is written.
        assertEquals(1, count(Phone.contacts("display_name = ? AND data1 = ?", "Nina New", "555-0123")));

        Activity details = next(contact, AddACallDetailsActivity.class);
        StandIn.type(details, R.id.edit_text_headline, "Wants a quote");
        int before = server.actions().size();
        StandIn.click(details.findViewById(R.id.button_add_call));
        JSONObject sent = sentAfter(before);
        assertEquals("Nina New", sent.getString("callerName"));
        assertEquals("Initech", sent.getString("callerCompanyName"));
        assertEquals("W", sent.getString("callerPhoneType"));
        // The expected id is looked up on the server by action number rather than written into the
        // test, because the server assigns it.
        assertEquals(actionRow("boss@example.com", 70), sent.getLong("messageActionID"));
        assertEquals(server.find("boss@example.com").id, sent.getLong("bossID"));
        // After sending, the details screen goes back to CallsActivity.
        StandIn.runUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(CallsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        // The cursor is closed once it has been counted.
        cursor.close();
        return count;
    }

    /** An assistant's only executive is the call's boss; with two, the one picked is. */
    @Test
    public void assistantsCallGoesToTheExecutive() {
        // The executive is only signed up, never logged in; it is the assistant who logs in, with
        // one boss.
        StandIn.signUp(server, "B", "boss@example.com");
        StandIn.addAssistant(server, "boss@example.com", "ann@example.com");
        StandIn.logIn("ann@example.com");
        Activity options = options(R.id.menu_item_action_add_a_call);
        StandIn.click(options.findViewById(R.id.button_manually_add_person_to_call));
        // With a single executive there is nothing to pick, and the boss id arrives in the
        // EXTRA_BOSS_ID extra of the started intent, read with 0 as the default.
        assertEquals(server.find("boss@example.com").id, shadowOf(options).getNextStartedActivity().getLongExtra(EXTRA + "EXTRA_BOSS_ID", 0));

        StandIn.addExecutive(server, "ann@example.com", "other@example.com");
        // The second executive exists only on the server until switchTo wipes the device and logs
        // the assistant in again.
        StandIn.switchTo("ann@example.com");
        Activity two = options(R.id.menu_item_action_add_a_call);
        Spinner bosses = (Spinner) two.findViewById(R.id.spinner_boss);
        assertEquals(2, bosses.getCount());
        // The spinner's order is not assumed: the position is found by the name addExecutive gave,
        // "Erin " plus the e-mail.
        int other = bosses.getItemAtPosition(0).equals("Erin other@example.com") ? 0 : 1;
        bosses.setSelection(other);
        StandIn.click(two.findViewById(R.id.button_manually_add_person_to_call));
        assertEquals(server.find("other@example.com").id, shadowOf(two).getNextStartedActivity().getLongExtra(EXTRA + "EXTRA_BOSS_ID", 0));
    }

    @Test
    public void callerIsChosenFromTheAddressBook() {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        // Adds a contact with a work phone and keeps its contact id, which becomes the data of the
        // pick result.
        long carl = Phone.addContact("Carl Caller", "Globex", "555-0100", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        Activity options = options(R.id.menu_item_action_add_a_call);
        StandIn.click(options.findViewById(R.id.button_choose_contact_from_address_book));
        // The address-book button starts a pick for a result, which the test answers with the
        // contact's URI.
        Intent pick = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(options).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, carl)));
        // The pick is followed by a dialog, answered here with its first item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent details = shadowOf(options).getNextStartedActivity();
        assertEquals(AddACallDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Carl Caller", details.getStringExtra(EXTRA + "ADD_A_CALL_NAME"));
        assertEquals("Globex", details.getStringExtra(EXTRA + "ADD_A_CALL_COMPANY_NAME"));
        // A contact's TYPE_WORK reaches the details screen as "W".
        assertEquals("W", details.getStringExtra(EXTRA + "ADD_A_CALL_PHONE_TYPE"));

        // A contact picked next, without a company, comes without Carl's.
        long dana = Phone.addContact("Dana Doe", null, "555-0200", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        shadowOf(options).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, dana)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A missing company arrives as an empty string, not null.
        assertEquals("", shadowOf(options).getNextStartedActivity().getStringExtra(EXTRA + "ADD_A_CALL_COMPANY_NAME"));
    }

    /** In make-a-call mode, adds Nina by hand and continues; returns the form. */
    private Activity callNinaByHand(Activity options) {
        StandIn.click(options.findViewById(R.id.button_manually_add_person_to_call));
        Activity contact = next(options, AddACallContactInfoActivity.class);
        StandIn.type(contact, R.id.edit_text_name, "Nina New");
        StandIn.type(contact, R.id.edit_text_phone_number, "555-0123");
        StandIn.click(contact.findViewById(R.id.button_continue));
        // The form is returned because, in make-a-call mode, the dial intent is started from it.
        return contact;
    }

    /** In make-a-call mode the number is dialled and the call made is logged at once. */
    @Test
    public void makeACallDialsAndLogsIt() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        int before = server.actions().size();
        Activity contact = callNinaByHand(options(R.id.menu_item_action_make_a_call));
        Intent dial = shadowOf(contact).getNextStartedActivity();
        // The contact-info screen dials the number itself; no details screen comes between.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:555-0123", dial.getDataString());
        // The call is sent without a details step, carrying the boss's action with number 26 as
        // the server numbers it.
        assertEquals(actionRow("boss@example.com", 26), sentAfter(before).getLong("messageActionID"));
        SharedPreferencesUtilities session = new SharedPreferencesUtilities(context);
        // Read after sentAfter returns, so the flags are checked once the call has reached the
        // server.
        assertTrue(session.isCallMadeFromApp());
        assertFalse(session.shouldProcessCallMade());
    }

    /** An assistant's call made for the executive picked is logged in that executive's call log. */
    @Test
    public void assistantMakesACallForTheExecutivePicked() throws Exception {
        // Both executives are on the assistant's account before the log-in, so the options screen
        // lists both in its spinner.
        StandIn.signUp(server, "B", "boss@example.com");
        StandIn.addAssistant(server, "boss@example.com", "ann@example.com");
        StandIn.addExecutive(server, "ann@example.com", "other@example.com");
        StandIn.logIn("ann@example.com");
        Activity options = options(R.id.menu_item_action_make_a_call);
        Spinner bosses = (Spinner) options.findViewById(R.id.spinner_boss);
        bosses.setSelection(bosses.getItemAtPosition(0).equals("Erin other@example.com") ? 0 : 1);
        int before = server.actions().size();
        callNinaByHand(options);
        JSONObject made = sentAfter(before);
        long other = server.find("other@example.com").id;
        // The call is logged under the executive picked, and the message action used is that
        // executive's own.
        assertEquals(other, made.getLong("bossID"));
        assertEquals(actionRow("other@example.com", 26), made.getLong("messageActionID"));
        // The call is also stored on the device once, under the caller's name and the picked
        // executive's id.
        assertEquals(1, count(context.getContentResolver().query(CallLogMessage.contentUri, null, "caller_name = ? AND boss_id = ?",
                new String[]{"Nina New", String.valueOf(other)}, null)));
    }
}
