/*
 * Shows the alarm preferences from an XML resource. When the arguments carry the IS_WIZARD flag,
 * the screen also acts as a setup wizard step: it adds a previous/help/next menu and shows the
 * help text on every resume. Its next item starts TurnOnOffActionsActivity with action type "C"
 * and the wizard flag still set.
 */
package com.lanravik.lanravik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.TurnOnOffActionsActivity;

public class SetAlarmsPreferenceFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_set_alarms);

		// The null check lets the fragment open without arguments, and the menu then stays hidden.
		if (getArguments() != null
				&& getArguments()
						.getBoolean(
								"com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD",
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
		switch (item.getItemId()) {
		case R.id.action_setup_wizard_previous:
			// Previous only closes this activity and goes back to whatever started it.
			getActivity().finish();
			break;

		case R.id.action_setup_wizard_help:
			AlertDialogFragment.newInstance(
					null,
					getString(R.string.setup_wizard_set_alarms_help)).show(
					getFragmentManager(), "alertDialogFragment");
			break;

		case R.id.action_setup_wizard_next:
			Intent newActivity = new Intent(getActivity(),
					TurnOnOffActionsActivity.class);
			// The wizard flag is passed on so the next screen also behaves as a wizard step.
			newActivity
					.putExtra(
							"com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE",
							"C");
			newActivity
					.putExtra(
							"com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD",
							true);
			startActivity(newActivity);
			break;
		}

		// Handled items still return the superclass result instead of true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the help dialog shows again each time the user returns from the
		// next step.
		if (getArguments() != null
				&& getArguments()
						.getBoolean(
								"com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD",
								false)) {
			AlertDialogFragment.newInstance(
					null,
					getString(R.string.setup_wizard_set_alarms_help)).show(
					getFragmentManager(), "alertDialogFragment");
		}
	}

}
