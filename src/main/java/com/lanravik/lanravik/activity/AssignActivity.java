package com.lanravik.lanravik.activity;

import android.app.Fragment;

import com.lanravik.lanravik.fragment.CallAssignFragment;

/**
 * Hosts the assign or transfer screen for a call, forwarding the launching extras as its arguments.
 */
public class AssignActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		CallAssignFragment fragment = new CallAssignFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
