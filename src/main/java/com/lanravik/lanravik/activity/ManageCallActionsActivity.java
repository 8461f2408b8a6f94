/*
 * Hosts a CallActionsPreferenceFragment with the intent's extras as its arguments and titles the
 * action bar from an action-type extra.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.fragment.CallActionsPreferenceFragment;

public class ManageCallActionsActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		CallActionsPreferenceFragment fragment = new CallActionsPreferenceFragment();
		// The whole extras bundle is handed over, so the fragment sees every key the caller set,
		// including the action type.
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String actionType = getIntent().getStringExtra("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE");
		// Only "C", "A" and "B" change the title; a missing or other value keeps the default
		// title.
		if(actionType!=null){
			if(actionType.equals("C")){
				getActionBar().setTitle(R.string.add_a_call_actions);
			}
			else if(actionType.equals("A")){
				getActionBar().setTitle(R.string.assistant_actions);
			}
			else if(actionType.equals("B")){
				getActionBar().setTitle(R.string.boss_actions);
			}
		}
	}
}
