package com.lanravik.lanravik.activity;

import android.app.Fragment;

import com.lanravik.lanravik.fragment.AddACallContactInfoFragment2;

/**
 * Hosts the first add-a-call screen (choose from the address book or enter by hand), forwarding the launching extras as its arguments.
 */
public class AddACallOptionsActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		AddACallContactInfoFragment2 fragment = new AddACallContactInfoFragment2();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
