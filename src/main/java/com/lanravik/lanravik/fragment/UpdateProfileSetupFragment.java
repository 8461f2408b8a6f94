/*
 * Shows the profile preferences, using one XML layout for person type "B" and another for every
 * other type. In setup wizard mode it also adds previous, help and next to the action bar and
 * shows the help dialog on each resume. The profile is looked up once in onCreate and read again
 * when next is pressed, to choose the following step.
 */
package com.lanravik.lanravik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.FinishSetupWizardActivity;
import com.lanravik.lanravik.activity.SetAlarmsActivity;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

public class UpdateProfileSetupFragment extends PreferenceFragment {

    // Declare instance objects.
    private SharedPreferencesUtilities prefs;
    private Person profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = new SharedPreferencesUtilities(getActivity());
        // Looked up by the people id in preferences; onOptionsItemSelected reads the person type
        // from this field, so it is set before the menu can be used.
        profile =  Person.findById(getActivity(), prefs.getPeopleId());

        // Only the exact string "B" selects the first layout; any other type, including a
        // lowercase "b", falls to the second.
        if (profile.getPersonType().equals("B")) {
            addPreferencesFromResource(R.xml.preference_update_profile);
        } else {
            addPreferencesFromResource(R.xml.preference_update_profile_assistant);
        }

        if (getArguments() != null
                && getArguments().getBoolean("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD",
                        false)) {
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

            AlertDialogFragment.newInstance(null,
                    getString(R.string.setup_wizard_update_profile_help))
                    .show(getFragmentManager(), "alertDialogFragment");

        }

        else if (id == R.id.action_setup_wizard_next) {

            Intent intent;

            // Go to setup alarm if the user is a boss, whereas if the user is
            // an assistant go on to the finish setup activity instead.
            if (profile.getPersonType().equals("B")) {
                intent = new Intent(getActivity(), SetAlarmsActivity.class);
                // Only the alarms step receives the wizard flag; the finish step is started
                // without it.
                intent.putExtra("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", true);
            } else {
                intent = new Intent(getActivity(), FinishSetupWizardActivity.class);
            }

            startActivity(intent);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show the setup wizard help using a generic AlertDialogFragment.
        if (getArguments() != null
                && getArguments().getBoolean("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", false)) {
            // Runs on every resume, so the help appears again when the user returns from a later
            // step.
            AlertDialogFragment.newInstance(null,
                    getString(R.string.setup_wizard_update_profile_help))
                    .show(getFragmentManager(), "alertDialogFragment");
        }

    }

}
