/*
 * Creates an executive's own account as the first setup step and then opens the screen for adding
 * people to it. createAccount starts a CreateExecutiveAccountTask with task id 0. onStart shows a
 * progress dialog, and the result callback dismisses it and shows the task's error text on
 * failure. On success it takes the new people and organization ids from the returned map and opens
 * AddPersonActivity in mode 0 with them.
 */
package com.lanravik.lanravik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.AddPersonActivity;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.IndeterminateProgressDialogFragment;
import com.lanravik.lanravik.task.CreateExecutiveAccountTask;
import com.lanravik.lanravik.task.ResultListener;

import java.util.HashMap;

public class CreateExecutiveAccountStep implements ResultListener,
CreateAccountStep {
	/**
	 * Cast to Activity for the fragment manager, so it must be an Activity.
	 */
	private Context context;
	
	public CreateExecutiveAccountStep(Context context) {
	    this.context = context;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.create_individual_executive_account);
	}

	@Override
    public void onStart(int taskId) {
        // Only task id 0 gets a dialog; createAccount always uses 0.
        if (taskId == 0) {
            IndeterminateProgressDialogFragment ipdf = 
                    IndeterminateProgressDialogFragment.newInstance(context.getString(R.string.creating_executive_account));
            ipdf.show(((Activity) context).getFragmentManager(), "ProgressDialog");   
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFinish(int taskId, int result, String message, Object data) {
        if (taskId == 0) {
            // Looked up by the same "ProgressDialog" tag that onStart used; if it is absent, the
            // dismiss is skipped.
            IndeterminateProgressDialogFragment ipdf = (IndeterminateProgressDialogFragment) 
                    ((Activity) context).getFragmentManager()
                    .findFragmentByTag("ProgressDialog");
            if (ipdf != null) {
                ipdf.dismiss();   
            }
            // a result of 0 means the task failed
            if (result == 0) {
                AlertDialogFragment.newInstance(null, message)
                .show(((Activity) context).getFragmentManager(),
                        "alertDialogFragment");
            } else {
                HashMap<String, Long> ids = 
                        (HashMap<String, Long>) data;
                // The null checks must stay ahead of the != 0 comparisons, which unbox each Long
                // and would throw NullPointerException on a missing key. A zero or missing id
                // after success ends the flow silently, with no alert and no navigation.
                if (ids != null && ids.get("com.lanravik.lanravik.task.CreateExecutiveAccountTask.KEY_PEOPLE_ID") != null
                        && ids.get("com.lanravik.lanravik.task.CreateExecutiveAccountTask.KEY_PEOPLE_ID") != 0
                        && ids.get("com.lanravik.lanravik.task.CreateExecutiveAccountTask.KEY_ORG_ID") != null
                        && ids.get("com.lanravik.lanravik.task.CreateExecutiveAccountTask.KEY_ORG_ID") != 0) {
                    Intent i = new Intent(context, AddPersonActivity.class);
                    // mode 0: adding people for an executive
                    i.putExtra("com.lanravik.lanravik.activity.AddPersonActivity.KEY_ADD_PERSON_MODE", 
                             0);
                    i.putExtra("com.lanravik.lanravik.activity.AddPersonActivity.KEY_PEOPLE_ID", 
                            ids.get("com.lanravik.lanravik.task.CreateExecutiveAccountTask.KEY_PEOPLE_ID"));
                    i.putExtra("com.lanravik.lanravik.activity.AddPersonActivity.KEY_ORG_ID",
                            ids.get("com.lanravik.lanravik.task.CreateExecutiveAccountTask.KEY_ORG_ID"));
                    context.startActivity(i);
                }
            }
        }
    }

    @Override
    public void onData(int taskId, Object data) {
        //nothing to do here
    }

    @Override
    public void createAccount(String company, String name,
                              String initials, String email,
                              String password) {
        // The order is company, name, initials, email, then password in both the fifth and sixth
        // slots.
        new CreateExecutiveAccountTask(context,
                this, 0)
        .execute(new String[]{company, name, initials,
                email, password, password});
    }

	@Override
	public String getDescription() {
		// Always the empty string; unlike the title, no resource is looked up.
		return "";
	}
}
