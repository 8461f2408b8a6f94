package com.lanravik.lanravik.activity;

import android.app.Fragment;

import com.lanravik.lanravik.fragment.AddACallContactInfoFragment;

/**
 * Hosts the add-a-call contact form, forwarding the launching extras as its arguments.
 */
public class AddACallContactInfoActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		AddACallContactInfoFragment fragment = new AddACallContactInfoFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
