package com.lanravik.lanravik.activity;

import android.app.Fragment;

import com.lanravik.lanravik.fragment.SetupWizardPreferenceFragment;

/**
 * Hosts the call sorting and handling preferences, forwarding the launching extras as its arguments.
 */
public class CallSortingAndHandlingActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		SetupWizardPreferenceFragment fragment = new SetupWizardPreferenceFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
