/*
 * Hosts a SyncContactsFragment under up navigation and hands it the launching intent's extras as
 * arguments.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;

import com.lanravik.lanravik.fragment.SyncContactsFragment;

public class SyncContactsActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		SyncContactsFragment fragment = new SyncContactsFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
