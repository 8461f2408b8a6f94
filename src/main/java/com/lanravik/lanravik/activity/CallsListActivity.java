/*
 * Shows a CallsListFragment in the single-fragment host and turns on the action bar's up
 * affordance.
 */
package com.lanravik.lanravik.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.fragment.CallsListFragment;

public class CallsListActivity extends SingleFragmentActivity{

	@Override
	protected Fragment createFragment() {
		// A fresh fragment without arguments is built each time.
		return new CallsListFragment();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
