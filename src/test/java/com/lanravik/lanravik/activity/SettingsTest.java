/*
 * Robolectric tests of the settings screens, each signing up and logging in an executive first.
 * Preference rows are tapped or opened as AlertDialogs through StandIn. saveAndSend presses OK and
 * waits until the server's profile holds the expected value for a field, while profile() reads the
 * locally stored PeopleProfile. Together they let each check cover both the local save and the
 * upload. Later tests cover call actions, contact sync and the setup wizard's chain of started
 * screens.
 */
package com.lanravik.lanravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.lanravik.lanravik.Phone;
import com.lanravik.lanravik.R;
import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends ServerTest {
    private static final String WIZARD = "com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD";

    private PeopleProfile profile() {
        // Reads the stored profile by the people id kept in shared preferences, so it follows
        // whoever logged in last.
        return PeopleProfile.findByPeopleId(context, new SharedPreferencesUtilities(context).getPeopleId());
    }

    /** Presses OK and waits for the profile the dialog sent to reach the server. */
    private void saveAndSend(AlertDialog dialog, String field, Object value) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling first lets the click's local save run before the server is polled.
        StandIn.idle();
        // Both sides are compared as strings, so 365, true or name match whether the server stores
        // a number, boolean or string; a missing field gives null, which compares as the text
        // null.
        StandIn.runUntil(() -> value.toString().equals(String.valueOf(server.profile("boss@example.com").opt(field))));
    }

    @Test
    public void settingsShowTheRowsOfThePersonTypeAndOpenThem() {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Version 2.0.0", StandIn.preferences(settings).findPreference("version").getTitle().toString());
        StandIn.tapPreference(StandIn.preferences(settings), R.string.preference_update_profile);
        // The profile row opens UpdateProfileActivity; the guide row starts a view intent for the
        // guide's web page.
        assertEquals(UpdateProfileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        StandIn.tapPreference(StandIn.preferences(settings), R.string.preference_how_to_guide);
        Intent guide = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("http://dev.service.example/smartphone/howto/android/index.html", guide.getDataString());

        StandIn.addAssistant(server, "boss@example.com", "ann@example.com");
        StandIn.switchTo("ann@example.com");
        Activity assistant = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // As the assistant, the actions row opens ManageCallActionsActivity with action type A.
        StandIn.tapPreference(StandIn.preferences(assistant), R.string.preference_assistant_actions);
        Intent actions = shadowOf(assistant).getNextStartedActivity();
        assertEquals(ManageCallActionsActivity.class.getName(), actions.getComponent().getClassName());
        assertEquals("A", actions.getStringExtra("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE"));
    }

    /** A profile dialog saves and sends on OK and changes nothing on Cancel. */
    @Test
    public void profileDialogsSaveAndSendOnlyOnOk() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        PreferenceFragment profile = StandIn.preferences(Robolectric.buildActivity(UpdateProfileActivity.class).setup().get());
        AlertDialog vCard = StandIn.openPreference(profile, R.string.preference_email_vcard);
        ((RadioButton) vCard.findViewById(R.id.radio_button_email_vcard_yes)).setChecked(true);
        saveAndSend(vCard, "vCardWebReturn", true);
        // Yes on the vCard dialog is sent as true and saved locally as 1.
        assertEquals(1, profile().getVcardWebReturn());

        AlertDialog interruptions = StandIn.openPreference(profile, R.string.preference_call_handling_dialog_title);
        ((RadioButton) interruptions.findViewById(R.id.radio_button_handle_outgoing_calls_no)).setChecked(true);
        // Cancel discards the No choice, so outgoing call handling stays at its stored 1.
        interruptions.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.idle();
        assertEquals(1, profile().getCallLogOutState());
    }

    /** Archive days are held to 1..365 and the holding area to 1..30; the sort order is saved. */
    @Test
    public void callSortingHoldsNumbersToTheirRange() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        PreferenceFragment sorting = StandIn.preferences(Robolectric.buildActivity(CallSortingAndHandlingActivity.class).setup().get());
        AlertDialog archive = StandIn.openPreference(sorting, R.string.preference_archive_calls);
        ((EditText) archive.findViewById(R.id.edit_text)).setText("400");
        // 400 is over the 365 limit, so 365 is what gets sent.
        saveAndSend(archive, "archiveDays", 365);
        AlertDialog holding = StandIn.openPreference(sorting, R.string.preference_in_the_holding_area);
        ((EditText) holding.findViewById(R.id.edit_text)).setText("0");
        // 0 is under the minimum of 1, so 1 is sent.
        saveAndSend(holding, "callLogInMissedState", 1);
        AlertDialog sort = StandIn.openPreference(sorting, R.string.preference_sort_calls);
        ((RadioButton) sort.findViewById(R.id.radio_button_sort_by_name)).setChecked(true);
        ((RadioButton) sort.findViewById(R.id.radio_button_in_order_of_asc)).setChecked(true);
        saveAndSend(sort, "sortBy", "name");
        // Sort by name is sent as name, and ascending order is saved locally as A.
        assertEquals("A", profile().getSortByOrder());
    }

    /** The future calls numbers move their seek bars as they are typed and are held to 0..120. */
    @Test
    public void alarmsAreSavedWithTheirNumbersInRange() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        PreferenceFragment alarms = StandIn.preferences(Robolectric.buildActivity(SetAlarmsActivity.class).setup().get());
        AlertDialog future = StandIn.openPreference(alarms, R.string.preference_future_calls_alarm);
        ((EditText) future.findViewById(R.id.edit_text_future_alarms_first_notify)).setText("45");
        ((EditText) future.findViewById(R.id.edit_text_future_alarms_second_notify)).setText("150");
        // 150 exceeds 120, so the second bar stops at 120, while the first follows 45 exactly.
        assertEquals(45, ((SeekBar) future.findViewById(R.id.seek_bar_future_alarms_first_notify)).getProgress());
        assertEquals(120, ((SeekBar) future.findViewById(R.id.seek_bar_future_alarms_second_notify)).getProgress());
        // Only the second value is awaited on the server; the first is checked in the local
        // profile.
        saveAndSend(future, "futureSecondNotify", 120);
        assertEquals(45, profile().getFutureFirstNotify());

        AlertDialog urgent = StandIn.openPreference(alarms, R.string.preference_urgent_calls_alarm);
        ((Switch) urgent.findViewById(R.id.switch_urgent_alarm)).setChecked(false);
        // Turning the urgent switch off is sent as false.
        saveAndSend(urgent, "urgentAlarm", false);
    }

    /** An add-a-call action turned off is saved at once and sent when the screen is left. */
    @Test
    public void callActionTurnedOffIsSavedAndSent() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        ActivityController<ManageCallActionsActivity> controller = Robolectric.buildActivity(ManageCallActionsActivity.class,
                new Intent().putExtra("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE", "C")).setup();
        PreferenceFragment actions = StandIn.preferences(controller.get());
        // Action type C gives four action rows, the first titled Please call.
        assertEquals(4, actions.getPreferenceScreen().getPreferenceCount());
        CheckBoxPreference pleaseCall = (CheckBoxPreference) actions.getPreferenceScreen().getPreference(0);
        assertEquals("Please call", pleaseCall.getTitle().toString());
        // A click on row 0 turns the checkbox off, and the local MessageAction row at once has
        // active 0.
        actions.getPreferenceScreen().onItemClick(null, null, 0, 0);
        long row = server.messageAction("boss@example.com", 70).getLong("id");
        assertEquals(0, MessageAction.findById(context, row).getActive());
        // Pausing leaves the screen, which sends the change; the server's isActive then turns
        // false.
        controller.pause();
        StandIn.runUntil(() -> !server.messageAction("boss@example.com", 70).optBoolean("isActive"));
    }

    @Test
    public void contactsAreSyncedAfterConfirmation() throws Exception {
        // Installs a contacts provider for the sync to read, then adds two contacts, one of them
        // without a company.
        Phone.install();
        Phone.addContact("Carl Caller", "Globex", "555-0100", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        Phone.addContact("Dora Dialer", null, "555-0101", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        Activity sync = Robolectric.buildActivity(SyncContactsActivity.class).setup().get();
        StandIn.click(sync.findViewById(R.id.button_sync_contacts));
        // The confirm dialog states a count of 2 before anything is sent.
        assertEquals(context.getString(R.string.sync_contacts_message_4, "2"), StandIn.dialogMessage(sync, "alertDialogFragment"));
        StandIn.press(sync, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);
        // After the positive press, the dialog's message changes to the success text once the
        // upload ends.
        StandIn.runUntil(() -> context.getString(R.string.send_contacts_data_success).equals(StandIn.dialogMessage(sync, "alertDialogFragment")));
        assertEquals(2, server.contacts("boss@example.com").length());
        assertEquals("Carl Caller", server.contacts("boss@example.com").getJSONObject(0).getString("name"));
    }

    /** The wizard goes from the profile through alarms, actions and contacts to the calls screen. */
    @Test
    public void setupWizardWalksEveryStepToTheCalls() {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        Activity start = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        // Skip goes straight to the finish screen; start is then pressed on the same activity.
        StandIn.click(start.findViewById(R.id.button_skip_setup_wizard));
        assertEquals(FinishSetupWizardActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        StandIn.click(start.findViewById(R.id.button_start_setup_wizard));

        Intent step = shadowOf(start).getNextStartedActivity();
        // The actions screen is expected three times in a row.
        String[] expected = {UpdateProfileActivity.class.getName(), SetAlarmsActivity.class.getName(),
                TurnOnOffActionsActivity.class.getName(), TurnOnOffActionsActivity.class.getName(),
                TurnOnOffActionsActivity.class.getName(), SyncContactsActivity.class.getName()};
        for (String screen : expected) {
            assertEquals(screen, step.getComponent().getClassName());
            Activity activity;
            try {
                // Each step is built from the intent the previous step started, so extras carried
                // between steps reach the next screen.
                activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), step).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Next on each screen must start the following one; if none starts, the assertion
            // fails with that screen's name as its message.
            shadowOf(activity).clickMenuItem(R.id.action_setup_wizard_next);
            step = shadowOf(activity).getNextStartedActivity();
            assertFalse(screen, step == null);
        }
        // The intent left after the last step opens the finish screen, whose button leads to the
        // calls screen.
        Activity finish = Robolectric.buildActivity(FinishSetupWizardActivity.class, step).setup().get();
        StandIn.click(finish.findViewById(R.id.button_finish_setup_wizard));
        assertEquals(CallsActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
    }
}
