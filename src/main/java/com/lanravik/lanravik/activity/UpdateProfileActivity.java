/*
 * Hosts an UpdateProfileSetupFragment under up navigation, with the launching intent's extras as
 * its arguments.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;

import com.lanravik.lanravik.fragment.UpdateProfileSetupFragment;

public class UpdateProfileActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		UpdateProfileSetupFragment fragment = new UpdateProfileSetupFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
