/*
 * Shows the call sorting and handling preferences from XML. When the IS_WIZARD argument is true,
 * it also adds previous, next and help menu items and shows the help text each time it resumes.
 * Next goes to the alarms screen for a "B" type account and to the finish screen for any other
 * type. The account is read once in onCreate and used by the next action.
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

/**
 * Fragment that shows the preferences for call sorting and handling for a
 * user that is part of the LanraVik setup wizard.
 */
public class SetupWizardPreferenceFragment extends PreferenceFragment {
    private SharedPreferencesUtilities session;
    private Person account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SharedPreferencesUtilities(getActivity());
        // Loaded before the menu can appear, since the next action reads its person type.
        account = Person.findById(getActivity(), session.getPeopleId());
        addPreferencesFromResource(R.xml.preference_call_sorting_and_handling);
        if (getArguments() != null) {
            if (
                    getArguments().getBoolean("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", false)) {
                // Without arguments, or with the flag false, no menu is added and the fragment
                // shows only the preferences.
                setHasOptionsMenu(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_setup_wizard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_setup_wizard_previous:
                // Previous only closes this screen, going back to whatever is below it.
                getActivity().finish();
                break;
            case R.id.action_setup_wizard_next:
                if (account.getPersonType().equals("B")) {
                    intent = new Intent(getActivity(), SetAlarmsActivity.class);
                    // Keeps the alarms screen in wizard mode; the finish screen gets no flag.
                    intent.putExtra("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", true);
                } else {
                    intent = new Intent(getActivity(), FinishSetupWizardActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.action_setup_wizard_help:
                AlertDialogFragment.newInstance(null, getString(R
                        .string.setup_wizard_update_profile_help))
                        .show(getFragmentManager(), "alertDialogFragment");
                break;
        }

        // The superclass is still called for every item, including those handled above, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show instructions on how to use this wizard.
        if (getArguments() != null &&
                getArguments().getBoolean("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", false)) {
            // Runs on every resume, so the help appears again when the user comes back from a
            // later wizard step.
            AlertDialogFragment.newInstance(
                    null,
                    getString(R.string.setup_wizard_update_profile_help))
                    .show(getFragmentManager(), "alertDialogFragment");
        }
    }
}
