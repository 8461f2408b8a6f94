package com.lanravik.lanravik.activity;

import com.lanravik.lanravik.util.AddExecutiveStep;
import com.lanravik.lanravik.util.SetupStepAction;

/**
 * After an assistant signs up, adds the executives the assistant works for.
 */
public class AddExecutiveActivity extends AddPersonActivity {

	@Override
	protected SetupStepAction createStep(int mode, long orgId) {
		return new AddExecutiveStep(this);
	}

	@Override
	protected long accountId() {
		return getIntent().getLongExtra("com.lanravik.lanravik.activity.AddExecutiveActivity.KEY_PEOPLE_ID", 0);
	}
}
