package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.fragment.CallTriageFragment;

/**
 * Hosts the triage of the phone's recent calls, all call types listed (list type 1), forwarding
 * the launching extras as its arguments. The fragment handles the up arrow itself.
 */
public class CallTriageActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		CallTriageFragment fragment = new CallTriageFragment();
		fragment.setListType(1);
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
