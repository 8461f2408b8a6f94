/*
 * Hosts a LogInFragment seeded with the last logged-in email stored in this activity's private
 * preferences. It also resets two inherited flags whenever the activity is created.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanravik.lanravik.fragment.LogInFragment;

public class LogInActivity extends SingleFragmentActivity {

	/**
	 * The key is stored under the fragment's name. When nothing is stored, the argument is null.
	 */
	private Bundle buildLastEmailArguments() {
		Bundle bundle = new Bundle();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		bundle.putString(
				"com.lanravik.lanravik.fragment.LogInFragment.KEY_LAST_LOGGED_IN_EMAIL",
				preferences.getString(
						"com.lanravik.lanravik.fragment.LogInFragment.KEY_LAST_LOGGED_IN_EMAIL", null));
		return bundle;
	}

	@Override
	protected Fragment createFragment() {
		LogInFragment fragment = new LogInFragment();
		fragment.setArguments(buildLastEmailArguments());
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		promptShown = false;
		loadingDone = false;
	}
}
