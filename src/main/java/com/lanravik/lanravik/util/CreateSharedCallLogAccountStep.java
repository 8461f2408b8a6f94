/*
 * Creates the user's own shared call log account as the first setup step and then opens
 * AddPersonActivity in mode 2 for adding members. The log's name and type are fixed at
 * construction and added to the request. createAccount launches a CreateSharedCallLogAccountTask
 * with task id 0, and onStart shows a progress dialog. The result callback dismisses it and either
 * shows the error text or forwards the returned people and organization ids.
 */
package com.lanravik.lanravik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.AddPersonActivity;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.IndeterminateProgressDialogFragment;
import com.lanravik.lanravik.task.CreateSharedCallLogAccountTask;
import com.lanravik.lanravik.task.ResultListener;

import java.util.HashMap;

public class CreateSharedCallLogAccountStep implements ResultListener,
CreateAccountStep {

	/**
	 * Must be an Activity, because dialogs go through a cast to Activity.
	 */
	private Context context;
	private String logName;
	private String logType;

	/**
	 * logName and logType are only stored here and used later in createAccount.
	 */
	public CreateSharedCallLogAccountStep(Context context,
			String logName, String logType) {
		this.context = context;
		this.logName = logName;
		this.logType = logType;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.create_your_account);
	}

	@Override
	public void onStart(int taskId) {
		if (taskId == 0) {
			IndeterminateProgressDialogFragment ipdf = IndeterminateProgressDialogFragment
					.newInstance(context
							.getString(R.string.creating_shared_call_log_account));
			// The "ProgressDialog" tag must match the one onFinish searches for, or the dialog is
			// never dismissed.
			ipdf.show(((Activity) context).getFragmentManager(),
					"ProgressDialog");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onFinish(int taskId, int result, String message, Object data) {
		if (taskId == 0) {
			IndeterminateProgressDialogFragment ipdf = (IndeterminateProgressDialogFragment) ((Activity) context)
					.getFragmentManager().findFragmentByTag("ProgressDialog");
			if (ipdf != null) {
				ipdf.dismiss();
			}
			// a result of 0 means the task failed
			if (result == 0) {
				AlertDialogFragment.newInstance(null, message).show(
						((Activity) context).getFragmentManager(),
						"alertDialogFragment");
			} else {
				// Unchecked: a non-map result throws ClassCastException here, while a null map
				// only skips navigation.
				HashMap<String, Long> ids = (HashMap<String, Long>) data;
				// Null is checked before each zero test because comparing a missing Long with 0
				// unboxes it and throws. If any id is missing or 0, the success path does nothing
				// visible.
				if (ids != null
						&& ids.get("com.lanravik.lanravik.task.CreateSharedCallLogAccountTask.KEY_PEOPLE_ID") != null
						&& ids.get("com.lanravik.lanravik.task.CreateSharedCallLogAccountTask.KEY_PEOPLE_ID") != 0
						&& ids.get("com.lanravik.lanravik.task.CreateSharedCallLogAccountTask.KEY_ORG_ID") != null
						&& ids.get("com.lanravik.lanravik.task.CreateSharedCallLogAccountTask.KEY_ORG_ID") != 0) {
					Intent i = new Intent(context, AddPersonActivity.class);
					// mode 2: adding members of a shared call log
					i.putExtra(
							"com.lanravik.lanravik.activity.AddPersonActivity.KEY_ADD_PERSON_MODE",
							2);
					i.putExtra(
							"com.lanravik.lanravik.activity.AddPersonActivity.KEY_PEOPLE_ID",
							ids.get("com.lanravik.lanravik.task.CreateSharedCallLogAccountTask.KEY_PEOPLE_ID"));
					i.putExtra(
							"com.lanravik.lanravik.activity.AddPersonActivity.KEY_ORG_ID",
							ids.get("com.lanravik.lanravik.task.CreateSharedCallLogAccountTask.KEY_ORG_ID"));
					context.startActivity(i);
				}
			}
		}
	}

	@Override
	public void onData(int taskId, Object data) {
		// nothing to do here
	}

	@Override
	public void createAccount(String company, String name, String initials,
			String email, String password) {
		
		// Eight strings by position: the constructor's logName and logType sit between email and
		// the two passwords.
		new CreateSharedCallLogAccountTask(context, this,
				0).execute(
				new String[] { company, name, initials, email, logName,
						logType, password, password });
	}

	@Override
	public String getDescription() {
		// Unlike the other first-step classes, this one returns a real description from resources.
		return context.getString(R.string.create_shared_call_log_account_text);
	}
}
