/*
 * Creates an assistant's own account as the first setup step and, on success, moves on to adding
 * that assistant's executive. createAccount starts a CreateAssistantAccountTask with task id 0.
 * onStart shows a progress dialog, and the result callback dismisses it. On failure it shows the
 * error text; on success it reads the new people and organization ids from the task's map and
 * opens AddExecutiveActivity with them.
 */
package com.lanravik.lanravik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.AddExecutiveActivity;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.IndeterminateProgressDialogFragment;
import com.lanravik.lanravik.task.CreateAssistantAccountTask;
import com.lanravik.lanravik.task.ResultListener;

import java.util.HashMap;

public class CreateAssistantAccountStep implements ResultListener,
CreateAccountStep {

    /**
     * Must be an Activity, because dialogs go through a cast to Activity and the cast throws
     * ClassCastException otherwise.
     */
    private Context context;

    public CreateAssistantAccountStep(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.create_assistant_account);
    }

    @Override
    public void onStart(int taskId) {
        if (taskId == 0) {
            IndeterminateProgressDialogFragment ipdf = 
                    IndeterminateProgressDialogFragment.newInstance(context.getString(R.string.creating_assistant_account));
            ipdf.show(((Activity) context).getFragmentManager(), "ProgressDialog");   
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFinish(int taskId, int result, String message, Object data) {
        if (taskId == 0) {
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
                // data must be a HashMap of String to Long; any other non-null type throws
                // ClassCastException here.
                HashMap<String, Long> ids = 
                        (HashMap<String, Long>) data;
                // Both ids must be present and non-zero. The null checks come first because
                // comparing a null Long with 0 unboxes it and throws NullPointerException. If
                // either check fails after a successful task, no alert is shown and no screen
                // opens.
                if (ids != null && ids.get("com.lanravik.lanravik.task.CreateAssistantAccountTask.KEY_PEOPLE_ID") != null
                        && ids.get("com.lanravik.lanravik.task.CreateAssistantAccountTask.KEY_PEOPLE_ID") != 0
                        && ids.get("com.lanravik.lanravik.task.CreateAssistantAccountTask.KEY_ORG_ID") != null
                        && ids.get("com.lanravik.lanravik.task.CreateAssistantAccountTask.KEY_ORG_ID") != 0) {
                    Intent i = new Intent(context, AddExecutiveActivity.class);
                    i.putExtra("com.lanravik.lanravik.activity.AddExecutiveActivity.KEY_PEOPLE_ID", 
                            ids.get("com.lanravik.lanravik.task.CreateAssistantAccountTask.KEY_PEOPLE_ID"));
                    i.putExtra("com.lanravik.lanravik.activity.AddExecutiveActivity.KEY_ORG_ID",
                            ids.get("com.lanravik.lanravik.task.CreateAssistantAccountTask.KEY_ORG_ID"));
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
                              String initials, String email,
                              String password) {
        // Six strings go by position, with password filling both the fifth and sixth slots.
        new CreateAssistantAccountTask(context, this,
                0)
        .execute(new String[]{company, name, initials, email,
                password, password});
    }

    @Override
    public String getDescription() {
        // Always returns the empty string, so this step has no description text.
        return "";
    }
}
