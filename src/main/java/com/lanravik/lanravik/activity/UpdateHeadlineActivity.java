/*
 * Hosts an UpdateHeadlineFragment built from the intent's extras and enables the action bar's up
 * arrow.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.fragment.UpdateHeadlineFragment;

public class UpdateHeadlineActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		UpdateHeadlineFragment fragment = new UpdateHeadlineFragment();
		// The caller's extras become the fragment's arguments unchanged.
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
