/*
 * Hosts a TagFragment built from the intent's extras and enables the action bar's up arrow.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.fragment.TagFragment;

public class TagActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		TagFragment fragment = new TagFragment();
		// The fragment receives the caller's extras unchanged.
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
