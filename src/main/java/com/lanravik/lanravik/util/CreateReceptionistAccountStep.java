/*
 * Creates a receptionist's own account as the first setup step and then opens AddPersonActivity in
 * mode 1 so people can be added for that receptionist. createAccount launches a
 * CreateReceptionistAccountTask with task id 0. onStart shows a progress dialog, and the result
 * callback dismisses it. On failure it shows the error message; on success it passes the returned
 * people and organization ids on to the next screen.
 */
package com.lanravik.lanravik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.AddPersonActivity;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.IndeterminateProgressDialogFragment;
import com.lanravik.lanravik.task.CreateReceptionistAccountTask;
import com.lanravik.lanravik.task.ResultListener;

import java.util.HashMap;

public class CreateReceptionistAccountStep implements ResultListener,
CreateAccountStep {

    /**
     * Serves string lookups and, cast to Activity, the fragment manager; a context that is not an
     * Activity makes those casts throw.
     */
    private Context context;

    public CreateReceptionistAccountStep(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.create_receptionist_account);
    }

    @Override
    public void onStart(int taskId) {
        if (taskId == 0) {
            IndeterminateProgressDialogFragment ipdf = 
                    IndeterminateProgressDialogFragment.newInstance(context.getString(R.string.creating_receptionist_account));
            ipdf.show(((Activity) context).getFragmentManager(), "ProgressDialog");   
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFinish(int taskId, int result, String message, Object data) {
        if (taskId == 0) {
            // Dismissing before either outcome keeps the progress dialog from staying on screen
            // under the alert or the next screen.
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
                // Unchecked cast: the task must hand back a String-to-Long map, and any other
                // non-null type throws ClassCastException.
                HashMap<String, Long> ids = 
                        (HashMap<String, Long>) data;
                // The task must put its ids under these exact full-name strings, or both lookups
                // return null. Null checks precede the zero checks so that a null Long is never
                // unboxed; with a missing or zero id nothing further happens.
                if (ids != null && ids.get("com.lanravik.lanravik.task.CreateReceptionistAccountTask.KEY_PEOPLE_ID") != null
                        && ids.get("com.lanravik.lanravik.task.CreateReceptionistAccountTask.KEY_PEOPLE_ID") != 0
                        && ids.get("com.lanravik.lanravik.task.CreateReceptionistAccountTask.KEY_ORG_ID") != null
                        && ids.get("com.lanravik.lanravik.task.CreateReceptionistAccountTask.KEY_ORG_ID") != 0) {
                    Intent i = new Intent(context, AddPersonActivity.class);
                    // mode 1: adding people for a receptionist
                    i.putExtra("com.lanravik.lanravik.activity.AddPersonActivity.KEY_ADD_PERSON_MODE", 
                            1);
                    i.putExtra("com.lanravik.lanravik.activity.AddPersonActivity.KEY_PEOPLE_ID", 
                            ids.get("com.lanravik.lanravik.task.CreateReceptionistAccountTask.KEY_PEOPLE_ID"));
                    i.putExtra("com.lanravik.lanravik.activity.AddPersonActivity.KEY_ORG_ID",
                            ids.get("com.lanravik.lanravik.task.CreateReceptionistAccountTask.KEY_ORG_ID"));
                    context.startActivity(i);
                }
            }
        }
    }

    @Override
    public void onData(int taskId, Object data) {
    }

    @Override
    public void createAccount(String company, String name,
             String initials, String email, String password) {
        // password appears in both the fifth and sixth of the six positional values.
        new CreateReceptionistAccountTask(context,
                this, 0)
                .execute(new String[]{company, name, initials,
                        email, password, password});
    }

	@Override
	public String getDescription() {
		return "";
	}
}
