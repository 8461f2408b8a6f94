package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.fragment.AddTriagedCallDetailsFragment;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

/**
 * Hosts the contact form for a triaged call, forwarding the launching extras as its arguments.
 * A triaged call belongs to the phone owner's own call log.
 */
public class AddTriagedCallDetailsActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		AddTriagedCallDetailsFragment fragment = new AddTriagedCallDetailsFragment();
		Bundle arguments = getIntent().getExtras();
		arguments.putLong("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.EXTRA_BOSS_ID",
				new SharedPreferencesUtilities(this).getPeopleId());
		fragment.setArguments(arguments);
		return fragment;
	}
}
