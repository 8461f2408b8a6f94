/*
 * Exercises the call details screen and the screens it opens (update contact, headline, tags,
 * note, assign, schedule) against the test server from ServerTest. It checks each action the
 * server receives and the local call row afterwards. The @Before method signs up an executive,
 * adds an assistant, records one call as the assistant, and switches back to the executive. Tests
 * open details with openDetails and pick actions through chooseAction or menu items. sentAfter
 * returns the newest sent action once the server's action count grows past a count taken before
 * the step. actionNumber maps the sent messageActionID back to one of a fixed list of numbers by
 * searching three accounts' message actions.
 */
package com.lanravik.lanravik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.lanravik.Phone;
import com.lanravik.lanravik.R;
import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.activity.AddNoteActivity;
import com.lanravik.lanravik.activity.AssignActivity;
import com.lanravik.lanravik.activity.CallDetailsActivity;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.activity.ScheduleCallActivity;
import com.lanravik.lanravik.activity.TagActivity;
import com.lanravik.lanravik.activity.UpdateContactActivity;
import com.lanravik.lanravik.activity.UpdateHeadlineActivity;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class CallDetailsTest extends ServerTest {
    /**
     * Extra key under which the update, assign and similar screens receive the call's local id
     * directly, without going through the details screen.
     */
    private static final String EXTRA_MESSAGE = "com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID";
    /**
     * Server id of the executive. It is the boss id of recorded calls and the basis of the later
     * transfer checks.
     */
    private long boss;

    /** The assistant takes a call for the executive, who then opens it. */
    @Before
    public void aCallForTheExecutive() {
        StandIn.signUp(server, "B", "boss@example.com");
        StandIn.addAssistant(server, "boss@example.com", "ann@example.com");
        boss = server.find("boss@example.com").id;
        StandIn.logIn("ann@example.com");
        // The call is recorded while logged in as the assistant but assigned to the executive.
        // Switching back afterwards leaves the executive as the current user when each test
        // starts.
        StandIn.recordCall("Carl Caller", boss, 70, false);
        StandIn.switchTo("boss@example.com");
    }

    /**
     * Looks up a call's local id by caller name. Precondition: a row with that name exists. With
     * several rows of the same name, the first one returned wins.
     */
    private long callId(String callerName) {
        Cursor message = context.getContentResolver().query(CallLogMessage.contentUri, null, "caller_name = ?", new String[]{callerName}, null);
        message.moveToFirst();
        long id = message.getLong(message.getColumnIndex("id"));
        message.close();
        return id;
    }

    /** Opens the call's details, as the calls screen does, once its read action (if any) is sent. */
    private CallDetailsActivity openDetails() {
        // Unread is read before opening, because opening sends the read action and clears the
        // mark. The wait below needs a new server action only when the call was unread, so
        // reopening a read call does not hang.
        boolean unread = CallLogMessage.findById(context, callId("Carl Caller")).getUpdatedMark() != 0;
        int before = server.actions().size();
        CallDetailsActivity details = Robolectric.buildActivity(CallDetailsActivity.class, new Intent()
                .putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", callId("Carl Caller"))
                .putExtra("com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG", "My calls")).setup().get();
        // Waits until the history list has rows, and also for the read action when one is due.
        StandIn.runUntil(() -> history(details) > 0 && (!unread || server.actions().size() > before));
        return details;
    }

    /**
     * Counts history rows, returning 0 while the list still has no adapter.
     */
    private static int history(Activity details) {
        ListView list = (ListView) details.findViewById(android.R.id.list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * The details fragment sits in the fragment container; tests call its menu and result handlers
     * on it directly.
     */
    private static CallDetailsFragment2 fragment(Activity details) {
        return (CallDetailsFragment2) details.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The last action the server received, once it has one more than before. */
    private JSONObject sentAfter(int before) {
        // before is the count taken ahead of the step. Polling until the count grows keeps the
        // test from reading an older action that was already there.
        StandIn.runUntil(() -> server.actions().size() > before);
        return server.actions().get(server.actions().size() - 1);
    }

    private long actionNumber(JSONObject action) throws Exception {
        // Tries every listed number for each of the three accounts and returns the first number
        // whose message action row has the sent messageActionID as its id. Returns -1 when none
        // matches, which fails the equality checks in the tests.
        for (String email : new String[]{"boss@example.com", "ann@example.com", "lead@example.com"}) {
            for (long number : new long[]{19, 21, 24, 25, 26, 29, 30, 52, 53, 58, 60, 61, 62, 103}) {
                JSONObject row = server.messageAction(email, number);
                if (row != null && row.getLong("id") == action.getLong("messageActionID")) return number;
            }
        }
        return -1;
    }

    /** Picks the action with the status text in the details' action dialog. */
    private void chooseAction(CallDetailsActivity details, String statusText) {
        // The action icon opens the dialog. Its rows come from the fragment's actionAdapter, which
        // fills asynchronously, so the helper waits for a non-empty adapter. The dialog item
        // clicked is at the adapter index whose status text matches, which relies on both lists
        // having the same order.
        StandIn.click(details.findViewById(R.id.image_view_action_icon));
        StandIn.runUntil(() -> fragment(details).actionAdapter.getCount() > 0);
        for (int i = 0; i < fragment(details).actionAdapter.getCount(); i++) {
            Cursor row = (Cursor) fragment(details).actionAdapter.getItem(i);
            if (row.getString(row.getColumnIndex("status_text")).equals(statusText)) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                // Lets the work posted by the click run before the caller checks the result.
                StandIn.idle();
                return;
            }
        }
        // Fails the test outright when no row carries that status text.
        throw new AssertionError("No action " + statusText);
    }

    @Test
    public void detailsShowTheCallAndMarkItRead() throws Exception {
        // The count is taken before opening, so sentAfter finds the read action sent while the
        // details load.
        int before = server.actions().size();
        CallDetailsActivity details = openDetails();
        assertEquals("Carl Caller", ((TextView) details.findViewById(R.id.text_view_caller_name)).getText().toString());
        // The call log name given as an extra is shown upper-cased.
        assertEquals("MY CALLS", ((TextView) details.findViewById(R.id.text_view_call_log)).getText().toString());
        // One history row: the call recorded in setup.
        assertEquals(1, history(details));
        assertEquals(19, actionNumber(sentAfter(before)));
        // After the read action is sent, the local updated mark is back to 0.
        assertEquals(0, CallLogMessage.findById(context, callId("Carl Caller")).getUpdatedMark());
    }

    /** Details opened under the id a call had before the server gave it its own load it once, then stay. */
    @Test
    public void detailsOpenedUnderATemporaryIdSettle() {
        // recordCall returns the id the call holds locally before the server gives it its own. The
        // fetch must finish with result code 0 before the details open under that old id.
        long temporary = StandIn.recordCall("Tim Temp", boss, 70, false).getCallLogMessageId();
        StandIn fetched = new StandIn();
        new com.lanravik.lanravik.task.FetchCallLogActionsTask(context, fetched, 0).execute("2.0", "token", null);
        assertEquals(0, fetched.await().resultCode);
        CallDetailsActivity details = Robolectric.buildActivity(CallDetailsActivity.class, new Intent()
                .putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", temporary)
                .putExtra("com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG", "My calls")).setup().get();
        StandIn.runUntil(() -> history(details) > 0);
        // After the history loads, the test waits 300 ms, keeps the loader, waits another 300 ms,
        // and checks that the same loader object is still there, showing it was not replaced. The
        // caller's name must still show.
        long settled = System.currentTimeMillis() + 300;
        StandIn.runUntil(() -> System.currentTimeMillis() > settled);
        android.content.Loader<?> loader = fragment(details).getLoaderManager().getLoader(0);
        long later = System.currentTimeMillis() + 300;
        StandIn.runUntil(() -> System.currentTimeMillis() > later);
        assertSame(loader, fragment(details).getLoaderManager().getLoader(0));
        assertEquals("Tim Temp", ((TextView) details.findViewById(R.id.text_view_caller_name)).getText().toString());
    }

    @Test
    public void markUrgentThenNotUrgent() throws Exception {
        CallDetailsActivity details = openDetails();
        int before = server.actions().size();
        // Menu item 0 marks the call urgent and item 1 marks it not urgent. Each sends one action,
        // so the second wait starts from before + 1.
        fragment(details).onOptionsItemSelected(new RoboMenuItem(0));
        JSONObject urgent = sentAfter(before);
        assertEquals(29, actionNumber(urgent));
        assertTrue(urgent.getBoolean("isUrgent"));
        // The local urgent flag follows each change, first 1 and then 0.
        assertEquals(1, CallLogMessage.findById(context, callId("Carl Caller")).getUrgent());
        fragment(details).onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(30, actionNumber(sentAfter(before + 1)));
        assertEquals(0, CallLogMessage.findById(context, callId("Carl Caller")).getUrgent());
    }

    /** An executive's to-do call has an alarm that can be turned off; a scheduled call that passed says so. */
    @Test
    public void alarmIsCheckedAndDisabledOrHasPassed() throws Exception {
        CallDetailsActivity details = openDetails();
        // Menu item 2 checks the alarm. With an alarm set, the dialog's message begins by naming
        // its time, and the negative button turns it off; the server then holds alarmActive 0.
        fragment(details).onOptionsItemSelected(new RoboMenuItem(2));
        String enabled = "com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_ALARM_ENABLED";
        StandIn.runUntil(() -> StandIn.dialogMessage(details, enabled) != null);
        assertTrue(StandIn.dialogMessage(details, enabled).startsWith("The alarm for this call is set for "));
        StandIn.press(details, enabled, DialogInterface.BUTTON_NEGATIVE);
        StandIn.runUntil(() -> context.getString(R.string.alarm_now_disabled).equals(StandIn.dialogMessage(details, "alertDialogFragment")));
        assertEquals(Integer.valueOf(0), server.message(callId("Carl Caller")).alarmActive);

        // A second recordCall on the same caller with 103, plus a scheduled time on the server,
        // makes the same menu item report that the scheduled call has passed. The earlier disabled
        // dialog is dismissed first, so the message read next is the new one.
        StandIn.recordCall("Carl Caller", boss, 103, false);
        server.message(callId("Carl Caller")).scheduledTime = "2015-03-04T12:34:56+0000";
        StandIn.press(details, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);
        fragment(details).onOptionsItemSelected(new RoboMenuItem(2));
        StandIn.runUntil(() -> context.getString(R.string.scheduled_call_has_passed).equals(StandIn.dialogMessage(details, "alertDialogFragment")));
    }

    @Test
    public void updateContactRefusesAnEmptyPhoneThenSends() throws Exception {
        // Opened straight from the call id extra, without the details screen in front.
        Activity update = Robolectric.buildActivity(UpdateContactActivity.class, new Intent()
                .putExtra(EXTRA_MESSAGE, callId("Carl Caller"))).setup().get();
        // An empty phone number is refused with the validation message. The dialog is dismissed
        // before the valid attempt so the next dialogMessage reads a fresh dialog.
        StandIn.type(update, R.id.edit_text_phone_number, "");
        StandIn.click(update.findViewById(R.id.button_update_contact));
        assertEquals(context.getString(R.string.phone_number_validation_error), StandIn.dialogMessage(update, "alertDialogFragment"));
        StandIn.press(update, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);

        int before = server.actions().size();
        StandIn.type(update, R.id.edit_text_phone_number, "555-0199");
        StandIn.type(update, R.id.edit_text_company_name, "Globex");
        StandIn.click(update.findViewById(R.id.button_update_contact));
        // The company name travels in the sent action; the phone number lands in the local call
        // row.
        JSONObject sent = sentAfter(before);
        assertEquals(21, actionNumber(sent));
        assertEquals("Globex", sent.getString("callerCompanyName"));
        assertEquals("555-0199", CallLogMessage.findById(context, callId("Carl Caller")).getCallerPhone());
    }

    @Test
    public void updateHeadlineRefusesAnEmptyOneThenSends() throws Exception {
        Activity update = Robolectric.buildActivity(UpdateHeadlineActivity.class, new Intent()
                .putExtra(EXTRA_MESSAGE, callId("Carl Caller"))).setup().get();
        // An empty headline is refused before the valid one is sent and stored locally.
        StandIn.type(update, R.id.edit_text_headline, "");
        StandIn.click(update.findViewById(R.id.button_update_headline));
        assertEquals(context.getString(R.string.headline_validation_error), StandIn.dialogMessage(update, "alertDialogFragment"));
        StandIn.press(update, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);

        int before = server.actions().size();
        StandIn.type(update, R.id.edit_text_headline, "Contract renewal");
        StandIn.click(update.findViewById(R.id.button_update_headline));
        assertEquals(24, actionNumber(sentAfter(before)));
        assertEquals("Contract renewal", CallLogMessage.findById(context, callId("Carl Caller")).getHeadline());
    }

    /** A tag is created (bad names and a duplicate refused) and put on the call. */
    @Test
    public void tagIsCreatedAndPutOnTheCall() throws Exception {
        // The tag screen is opened for the executive's id, passed in its extra.
        Activity tags = Robolectric.buildActivity(TagActivity.class, new Intent()
                .putExtra("com.lanravik.lanravik.fragment.TagFragment.SELECTED_BOSS_ID", boss)).setup().get();
        TagFragment tagFragment = (TagFragment) tags.getFragmentManager().findFragmentById(R.id.fragment_container);
        // A name with characters that are not allowed and an empty name are each refused with
        // their own message. The valid name is then added, and once the list shows one tag, the
        // same name again is refused as a duplicate.
        assertEquals(context.getString(R.string.tag_name_character_not_allowed_message), addTag(tags, tagFragment, "bad tag!", true));
        assertEquals(context.getString(R.string.tag_name_empty_message), addTag(tags, tagFragment, "", true));
        addTag(tags, tagFragment, "vip", false);
        StandIn.runUntil(() -> tagFragment.getListAdapter().getCount() == 1);
        assertEquals("That tag already exists.", addTag(tags, tagFragment, "vip", true));

        // populateItems lays out the list's children so the first one can be clicked. The click
        // sets the tag screen's result intent, which is then handed to the details fragment's
        // onActivityResult as if that screen had returned.
        ListView list = tagFragment.getListView();
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        CallDetailsActivity details = openDetails();
        int before = server.actions().size();
        fragment(details).onActivityResult(1, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        JSONObject tagged = sentAfter(before);
        assertEquals(58, actionNumber(tagged));
        // The sent action's tags array starts with the id of the first tag the server holds.
        assertEquals(server.tags().get(0).getLong("id"), tagged.getJSONArray("tags").getLong(0));
    }

    /** Adds a tag through the dialog; returns the message shown when it is refused. */
    private String addTag(Activity tags, TagFragment tagFragment, String name, boolean refused) {
        // Any refusal dialog left from the previous attempt is dismissed first, so the next
        // dialogMessage reads a new one.
        if (tags.getFragmentManager().findFragmentByTag("alertDialogFragment") != null) {
            StandIn.press(tags, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);
        }
        // The add menu item shows the addTagDialog fragment asynchronously, hence the wait before
        // reading its dialog.
        tagFragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_action_add));
        StandIn.runUntil(() -> tags.getFragmentManager().findFragmentByTag("addTagDialog") != null);
        AlertDialog dialog = (AlertDialog) ((android.app.DialogFragment) tags.getFragmentManager().findFragmentByTag("addTagDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_tag_name)).setText(name);
        StandIn.press(tags, "addTagDialog", DialogInterface.BUTTON_POSITIVE);
        // Only refusals are waited for. After a success the caller ignores the returned value.
        if (refused) {
            StandIn.runUntil(() -> StandIn.dialogMessage(tags, "alertDialogFragment") != null);
        }
        return StandIn.dialogMessage(tags, "alertDialogFragment");
    }

    /** An action without a note is recorded at once; one with a note opens the note, which can be dictated. */
    @Test
    public void actionsAreRecordedDirectlyOrWithANote() throws Exception {
        CallDetailsActivity details = openDetails();
        int before = server.actions().size();
        // This action is sent at once. Done opens the note screen instead, and its action is sent
        // only after the note is finished.
        chooseAction(details, "Will handle");
        assertEquals(61, actionNumber(sentAfter(before)));

        chooseAction(details, "Done");
        Intent noteIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), noteIntent.getComponent().getClassName());
        Activity note = Robolectric.buildActivity(AddNoteActivity.class, noteIntent).setup().get();
        AddNoteFragment noteFragment = (AddNoteFragment) note.getFragmentManager().findFragmentById(R.id.fragment_container);
        ArrayList<String> heard = new ArrayList<String>();
        heard.add("called him back");
        // The voice command starts speech recognition for a result. Feeding back a result whose
        // list holds the heard text fills the note with that text, its first letter capitalised.
        noteFragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_voice_command));
        Intent speech = shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(note).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("Called him back", ((EditText) note.findViewById(R.id.edit_text_note)).getText().toString());
        StandIn.click(note.findViewById(R.id.button_done));
        // before + 1 skips the action already sent by the first choice.
        JSONObject done = sentAfter(before + 1);
        assertEquals(62, actionNumber(done));
        assertEquals("Called him back", done.getString("note"));
        // Finishing the note also changes the local message state to the value the test expects.
        assertEquals("C", CallLogMessage.findById(context, callId("Carl Caller")).getMessageState());
    }

    /** The call goes to another executive's call log. */
    @Test
    public void transferMovesTheCallToAnotherExecutive() throws Exception {
        // As the assistant, a second executive is added so the transfer spinner has a target; the
        // test then switches back to the executive before opening details.
        StandIn.switchTo("ann@example.com");
        StandIn.addExecutive(server, "ann@example.com", "other@example.com");
        StandIn.switchTo("boss@example.com");
        CallDetailsActivity details = openDetails();
        chooseAction(details, "Transferred");
        Intent assignIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(AssignActivity.class.getName(), assignIntent.getComponent().getClassName());
        Activity assign = Robolectric.buildActivity(AssignActivity.class, assignIntent).setup().get();
        android.widget.Spinner assignees = (android.widget.Spinner) assign.findViewById(R.id.spinner_assignee);
        // Pressing assign with no executive chosen is refused with the validation message.
        StandIn.click(assign.findViewById(R.id.button_assign_call));
        assertEquals(context.getString(R.string.assignee_validation_error), StandIn.dialogMessage(assign, "alertDialogFragment"));
        StandIn.press(assign, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);

        int before = server.actions().size();
        // Selects the other executive by the spinner label the screen builds. The sent action
        // carries that executive's server id as bossID.
        for (int i = 0; i < assignees.getCount(); i++) {
            if (assignees.getItemAtPosition(i).equals("Erin other@example.com")) assignees.setSelection(i);
        }
        StandIn.click(assign.findViewById(R.id.button_assign_call));
        JSONObject transfer = sentAfter(before);
        assertEquals(52, actionNumber(transfer));
        assertEquals(server.find("other@example.com").id, transfer.getLong("bossID"));

        // A call whose executive is not stored on the device is offered for transfer too.
        StandIn.recordCall("Tess Two", boss, 70, false);
        // The executive's person row is removed from the device. Opening assign for the new call
        // still fills the spinner, whose first item is the prompt to pick someone.
        context.getContentResolver().delete(com.lanravik.lanravik.data.Person.contentUri, "id = ?", new String[]{String.valueOf(boss)});
        Activity unknown = Robolectric.buildActivity(AssignActivity.class, new Intent().putExtra(EXTRA_MESSAGE, callId("Tess Two"))).setup().get();
        assertEquals(context.getString(R.string.select_a_person_to_transfer_to),
                ((android.widget.Spinner) unknown.findViewById(R.id.spinner_assignee)).getItemAtPosition(0));
    }

    /** A shared call log's call goes to one of its members, who come from the server. */
    @Test
    public void teamCallIsAssignedToAMember() throws Exception {
        StandIn lead = new StandIn();
        // Creates a shared call log account. The returned map holds its people id, which serves as
        // the boss id of the team call. The lead is then activated and a member is added through
        // the task, so the log has members on the server.
        new com.lanravik.lanravik.task.CreateSharedCallLogAccountTask(context, lead, 0).execute(new String[]{"Acme", "Lee Lead", "LL",
                "lead@example.com", "Front Desk", "Q", StandIn.PASSWORD, StandIn.PASSWORD});
        long log = (Long) ((java.util.Map) lead.await().result).get(
                "com.lanravik.lanravik.task.CreateSharedCallLogAccountTask.KEY_PEOPLE_ID");
        StandIn.activate(server, "lead@example.com");
        StandIn member = new StandIn();
        new com.lanravik.lanravik.task.AddPersonForSharedCallLogTask(context, member, 0).execute(new String[]{"Mo Member", "MM",
                "mo@example.com", String.valueOf(log), String.valueOf(server.find("lead@example.com").orgId)});
        member.await();
        StandIn.switchTo("lead@example.com");
        StandIn.recordCall("Tess Team", log, 70, false);

        // Only create runs at first, so the member list has not arrived when assign is tapped. The
        // clock is advanced and the click happens before start, postCreate, resume and visible;
        // the refusal dialog is checked after the activity is showing.
        org.robolectric.android.controller.ActivityController<AssignActivity> controller = Robolectric.buildActivity(AssignActivity.class,
                new Intent().putExtra(EXTRA_MESSAGE, callId("Tess Team"))).create();
        Activity assign = controller.get();
        android.widget.Spinner assignees = (android.widget.Spinner) assign.findViewById(R.id.spinner_assignee);
        // Assign tapped before the members have come asks for one.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        assign.findViewById(R.id.button_assign_call).performClick();
        controller.start().postCreate(null).resume().visible();
        assertEquals(context.getString(R.string.assignee_validation_error), StandIn.dialogMessage(assign, "alertDialogFragment"));
        StandIn.press(assign, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);
        // The spinner holds three items once the members arrive; the member is then picked by
        // name.
        StandIn.runUntil(() -> assignees.getCount() == 3);
        for (int i = 0; i < assignees.getCount(); i++) {
            if (assignees.getItemAtPosition(i).equals("Mo Member")) assignees.setSelection(i);
        }
        int before = server.actions().size();
        StandIn.click(assign.findViewById(R.id.button_assign_call));
        JSONObject assigned = sentAfter(before);
        assertEquals(53, actionNumber(assigned));
        // The assign action carries the member's server id as bossID.
        assertEquals(server.find("mo@example.com").id, assigned.getLong("bossID"));
    }

    @Test
    public void scheduledCallBackNeedsATimeToCome() throws Exception {
        CallDetailsActivity details = openDetails();
        chooseAction(details, "Call scheduled");
        Intent scheduleIntent = shadowOf(details).getNextStartedActivity();
        Activity schedule = Robolectric.buildActivity(ScheduleCallActivity.class, scheduleIntent).setup().get();
        ScheduleCallFragment scheduleFragment = (ScheduleCallFragment) schedule.getFragmentManager().findFragmentById(R.id.fragment_container);
        // With neither date nor time set, and again with only a date set, the same validation
        // message is shown. The click sends an action only after a time is set as well.
        StandIn.click(schedule.findViewById(R.id.button_update_call_date_time));
        assertEquals(context.getString(R.string.schedule_call_validation_error_b), StandIn.dialogMessage(schedule, "alertDialogFragment"));
        StandIn.press(schedule, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // onDateSet is called directly with tomorrow's date. Calendar.MONTH is zero-based,
        // matching what a date picker passes.
        scheduleFragment.onDateSet(null, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        StandIn.click(schedule.findViewById(R.id.button_update_call_date_time));
        assertEquals(context.getString(R.string.schedule_call_validation_error_b), StandIn.dialogMessage(schedule, "alertDialogFragment"));
        StandIn.press(schedule, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);

        scheduleFragment.onTimeSet(null, 10, 30);
        int before = server.actions().size();
        StandIn.click(schedule.findViewById(R.id.button_update_call_date_time));
        JSONObject scheduled = sentAfter(before);
        assertEquals(103, actionNumber(scheduled));
        // The server's scheduled time must sort after the action's createdOn. They are compared as
        // strings, so the check depends on both using the same timestamp format.
        assertTrue(server.message(callId("Carl Caller")).scheduledTime.compareTo(scheduled.getString("createdOn")) > 0);
    }

    @Test
    public void deleteAsksThenHidesTheCall() throws Exception {
        CallDetailsActivity details = openDetails();
        int before = server.actions().size();
        // Choosing the delete action asks for confirmation under its own dialog tag. Confirming
        // sends a hidden action, hides the local row and starts the calls screen.
        chooseAction(details, "Deleted");
        StandIn.press(details, "com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_DELETE_CALL", DialogInterface.BUTTON_POSITIVE);
        JSONObject deleted = sentAfter(before);
        assertEquals(25, actionNumber(deleted));
        assertTrue(deleted.getBoolean("isHidden"));
        assertEquals(1, CallLogMessage.findById(context, callId("Carl Caller")).getHidden());
        StandIn.runUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(CallsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main number is dialled; when the details come back the call made is recorded. */
    @Test
    public void callingTheCallerIsRecordedWhenTheDetailsComeBack() throws Exception {
        // The contact's mobile number is what the main-number button dials; the work number is
        // offered under the other-number button.
        Phone.install();
        long carl = Phone.addContact("Carl Caller", null, "555-0100", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        Phone.addNumber(carl, "555-0177", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        CallDetailsActivity details = openDetails();
        StandIn.click(details.findViewById(R.id.button_call_main_number));
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());
        // Dialling sets the call-made flag in preferences. Reopening the details afterwards is
        // expected to send action 26.
        assertTrue(new SharedPreferencesUtilities(context).isCallMadeFromApp());

        int before = server.actions().size();
        CallDetailsActivity back = openDetails();
        assertEquals(26, actionNumber(sentAfter(before)));

        StandIn.click(back.findViewById(R.id.button_call_other_number));
        // Item 1 of the other-number dialog is the contact's work number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:555-0177", shadowOf(back).getNextStartedActivity().getDataString());
    }

    /** An assistant calls Carl; when the phone call ends, Carl's details come back and log the call made on him. */
    @Test
    public void assistantsCallIsLoggedOnItsCallWhenThePhoneCallEnds() throws Exception {
        Phone.install();
        StandIn.switchTo("ann@example.com");
        // A second call is recorded as the assistant, but openDetails still opens the first
        // caller's call.
        StandIn.recordCall("Dana Later", boss, 70, false);
        CallDetailsActivity details = openDetails();
        StandIn.click(details.findViewById(R.id.button_call_main_number));
        assertEquals(Intent.ACTION_CALL, shadowOf(details).getNextStartedActivity().getAction());

        // Ending an outgoing call to the main number makes the app start that caller's details
        // from the application context, with the call's id in the selected-call extra.
        Phone.endCall("555-0100", android.provider.CallLog.Calls.OUTGOING_TYPE, 40);
        Intent reopened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(callId("Carl Caller"), reopened.getLongExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", 0));
        int before = server.actions().size();
        // Building the details from that intent sends the call-made action with the caller's name
        // and leaves a dialog showing.
        Robolectric.buildActivity(CallDetailsActivity.class, reopened).setup();
        JSONObject made = sentAfter(before);
        assertEquals(26, actionNumber(made));
        assertEquals("Carl Caller", made.getString("callerName"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
