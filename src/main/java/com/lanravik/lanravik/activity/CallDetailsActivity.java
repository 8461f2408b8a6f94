package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.fragment.CallDetailsFragment2;

/**
 * Hosts the details of one call, forwarding the launching extras as its arguments. The fragment
 * handles the up arrow itself.
 */
public class CallDetailsActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		CallDetailsFragment2 fragment = new CallDetailsFragment2();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
