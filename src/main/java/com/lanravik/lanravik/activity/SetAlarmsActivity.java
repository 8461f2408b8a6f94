/*
 * Hosts a SetAlarmsPreferenceFragment under up navigation and passes the launching intent's extras
 * as its arguments.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;

import com.lanravik.lanravik.fragment.SetAlarmsPreferenceFragment;

public class SetAlarmsActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		SetAlarmsPreferenceFragment fragment = new SetAlarmsPreferenceFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
