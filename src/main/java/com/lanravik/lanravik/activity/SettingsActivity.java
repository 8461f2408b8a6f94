/*
 * Hosts a SettingsFragment, without arguments, under the up-navigation activity.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;

import com.lanravik.lanravik.fragment.SettingsFragment;

public class SettingsActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		return new SettingsFragment();
	}
}
