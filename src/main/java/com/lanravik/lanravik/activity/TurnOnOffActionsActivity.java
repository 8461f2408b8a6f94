/*
 * Hosts an ActionSetupWizardFragment with the intent's extras and titles the action bar the same
 * way ManageCallActionsActivity does.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.fragment.ActionSetupWizardFragment;

public class TurnOnOffActionsActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		ActionSetupWizardFragment fragment = new ActionSetupWizardFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the action type under ManageCallActionsActivity's key, so callers use one key for
		// both screens. Only "C", "A" and "B" change the title.
		String actionType = getIntent().getStringExtra("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE");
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
