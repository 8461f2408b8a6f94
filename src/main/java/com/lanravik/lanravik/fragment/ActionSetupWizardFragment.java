/*
 * Builds one check box per call action of the signed-in person and the action type passed in the
 * arguments, and lets the user switch each action on or off. onCreate loads the actions into the
 * shared actions list in wheel order and turns each one into a check box keyed by its message id.
 * A click writes the new active flag for that action to the content provider at once, and onPause
 * sends the whole list in one background task. When the wizard flag is set, the action bar offers
 * previous, help and next, where next steps through types C, B and A and then on to contact
 * syncing.
 */
package com.lanravik.lanravik.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.SyncContactsActivity;
import com.lanravik.lanravik.activity.TurnOnOffActionsActivity;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.task.SendMessageActionsTask;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lets the user turn the call actions of one action type on or off, with the
 * setup wizard navigation in the action bar when started from the setup
 * wizard.
 */
public class ActionSetupWizardFragment extends PreferenceFragment {

    /**
     * Built in onCreate and used there for the person id that filters the query.
     */
    SharedPreferencesUtilities prefs;
    /**
     * Holds one MessageAction for each check box, in the same wheel order; clicks change entries
     * in place and onPause serialises all of them, changed or not.
     */
    ArrayList<MessageAction> actions;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource.
        addPreferencesFromResource(R.xml.preference_turn_on_off_actions);

        // Starts empty each time the fragment is created, so the list mirrors only the rows this
        // query returns.
        actions = new ArrayList<MessageAction>();

        prefs = new SharedPreferencesUtilities(getActivity());

        PreferenceScreen preferenceScreen = getPreferenceScreen();

        // Use selection arguments because they eliminate the possibility of
        // SQL injection attacks.
        String[] selectionArgs = { String.valueOf(prefs.getPeopleId()),
                getArguments().getString(
                        "com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE") };
        // The first selection argument is the person id from preferences and the second is the
        // action type from the arguments; sorting on wheel_order fixes the order of both the check
        // boxes and the actions list.
        Cursor c = getActivity().getContentResolver().query(
                MessageAction.contentUri, null,
                "people_id = ? AND action_type = ?", selectionArgs,
                "wheel_order ASC");

        // Check to make sure the cursor returned something.
        if (c != null && c.getCount() > 0) {
            // moveToNext starts before the first row, so the loop visits every row once, starting
            // at the first.
            while (c.moveToNext()) {

                // Get an instance of the message action from the database.
                MessageAction action = new MessageAction(getActivity(), c);
                actions.add(action);

                // Dynamically create a check box preference from the message
                // action.
                CheckBoxPreference checkBoxPreference = new CheckBoxPreference(
                        getActivity());
                preferenceScreen.addPreference(checkBoxPreference);
                // The key carries the message id, for example "messageActionID_7" for id 7, which
                // onPreferenceTreeClick strips back to "7" to find the matching action.
                checkBoxPreference.setKey("messageActionID_"
                        + action.getMessageId());
                checkBoxPreference.setTitle(action.getActionText());

                // Only an active value of 1 checks the box; 0 or any other value leaves it at the
                // unchecked default.
                if (action.getActive() == 1) {
                    checkBoxPreference.setChecked(true);
                }

            }
        }
        // Closed whether or not it held rows; the actions have already been copied into the list,
        // so the cursor is not needed after this point.
        if (c != null) {
            c.close();
        }

        // Only in the setup wizard does the fragment add the previous, help and next items to the
        // action bar.
        if (getArguments() != null
                && getArguments().getBoolean(
                        "com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", false)) {
            setHasOptionsMenu(true);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setup_wizard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Handle presses on the action bar items.
        if (id == R.id.action_setup_wizard_previous) {

            // Go back to the previous step.
            getActivity().finish();

        } else if (id == R.id.action_setup_wizard_help) {

            AlertDialogFragment
                    .newInstance(
                            null,
                            getString(R.string.setup_wizard_add_a_call_actions_help))
                    .show(getFragmentManager(), "alertDialogFragment");

        } else if (id == R.id.action_setup_wizard_next) {

            // Move on from action type C to B, from B to A, and after A to
            // syncing the contacts.
            if (getArguments() != null
                    && getArguments()
                            .getString("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE")
                            .equals("C")) {

                // Each wizard step is a fresh TurnOnOffActionsActivity with the next action type,
                // and the wizard flag is passed on so that step shows the same menu and help.
                Intent intent = new Intent(getActivity(),
                        TurnOnOffActionsActivity.class);
                intent.putExtra(
                        "com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", true);
                intent.putExtra("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE", "B");
                startActivity(intent);

            } else if (getArguments() != null
                    && getArguments()
                            .getString("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE")
                            .equals("B")) {

                Intent intent = new Intent(getActivity(),
                        TurnOnOffActionsActivity.class);
                intent.putExtra(
                        "com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", true);
                intent.putExtra("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE", "A");
                startActivity(intent);

            } else if (getArguments() != null
                    && getArguments()
                            .getString("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE")
                            .equals("A")) {

                // After type A the wizard leaves the call actions and starts contact syncing,
                // still flagged as part of the wizard.
                Intent intent = new Intent(getActivity(),
                        SyncContactsActivity.class);
                intent.putExtra(
                        "com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", true);
                startActivity(intent);

            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        // Serialize the preferences, which represent the call actions, into
        // JSON.
        JSONArray actionsJSONArray = new JSONArray();
        // Each action is serialised with its current active flag, so the JSON reflects every click
        // made since onCreate.
        for (MessageAction action : actions) {
            actionsJSONArray.put(action.toJson());
        }

        // Pass the call actions to the background task.
        SendMessageActionsTask task = new SendMessageActionsTask(
                getActivity(), null, 0);
        // No listener is given, so the result of the upload is not reported back to this fragment;
        // the local rows were already updated on each click.
        task.execute(actionsJSONArray.toString());

        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {

        // The superclass toggles the check box first, so isChecked below already returns the new
        // state.
        boolean handled = super.onPreferenceTreeClick(preferenceScreen, preference);

        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
        // Removing the prefix gives the message id as text, which is compared with each action's
        // id turned into a string.
        String messageId = preference.getKey().replace("messageActionID_", "");

        for (MessageAction action : actions) {

            if (String.valueOf(action.getMessageId()).equals(messageId)) {

                if (checkBoxPreference.isChecked()) {
                    action.setActive(1);
                } else {
                    action.setActive(0);
                }

                // Only the clicked action's row, matched on its id, is written, and the loop stops
                // at the first match.
                String[] selectionArgs = { String.valueOf(action.getMessageId()) };
                getActivity()
                        .getContentResolver()
                        .update(MessageAction.contentUri,
                                action.toContentValues(), "id = ?",
                                selectionArgs);

                break;
            }
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show the dialog explaining whether the user should put a check in the
        // check box using a generic AlertDialogFragment.
        if (getArguments() != null
                && getArguments().getBoolean(
                        "com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", false)) {
            // This runs on every resume, so the help dialog shows again when the user comes back
            // from the next wizard step, not only on first display.
            AlertDialogFragment
                    .newInstance(
                            null,
                            getString(R.string.setup_wizard_add_a_call_actions_help))
                    .show(getFragmentManager(), "alertDialogFragment");
        }

    }

}
