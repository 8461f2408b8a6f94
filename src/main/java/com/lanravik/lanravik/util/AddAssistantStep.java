/*
 * Runs the setup step that creates an assistant account for the current executive. createAccount
 * starts an AddAssistantForExecutiveTask with itself as listener and task id 0. onStart shows a
 * progress dialog, and the result callback dismisses it, then shows either the task's error text
 * or a success alert. The getters supply the step's localized texts, and the no-argument onFinish
 * ends setup by opening the login screen.
 */
package com.lanravik.lanravik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.LogInActivity;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.IndeterminateProgressDialogFragment;
import com.lanravik.lanravik.task.AddAssistantForExecutiveTask;
import com.lanravik.lanravik.task.ResultListener;

public class AddAssistantStep implements ResultListener, SetupStepAction {

    /**
     * Used for string lookups and, cast to Activity, for the fragment manager, so it must be an
     * Activity or every dialog call throws ClassCastException.
     */
    private Context context;

    public AddAssistantStep(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.add_your_assistant);
    }

    @Override
    public void onStart(int taskId) {
        // Only task id 0 is acted on, since that is the id createAccount gives its task; any other
        // id leaves the screen unchanged.
        if (taskId == 0) {
            IndeterminateProgressDialogFragment ipdf = 
                    IndeterminateProgressDialogFragment.newInstance(
                            context.getString(R.string.creating_assistant_account));
            ipdf.show(((Activity) context).getFragmentManager(), "ProgressDialog");   
        }
    }

    @Override
    public void onFinish(int taskId, int result, String message, Object data) {
        if (taskId == 0) {
            // Found by the same "ProgressDialog" tag that onStart used; if no such fragment is
            // attached, the dismiss is skipped and the outcome alert is still shown.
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
                AlertDialogFragment adf = AlertDialogFragment
                        .newInstance(context.getString(R.string.congratulations),
                                context.getString(R.string.account_created_message));
                adf.show(((Activity) context).getFragmentManager(),
                        "alertDialogFragmentSuccess");
            }
        }
    }

    @Override
    public void onData(int taskId, Object data) {
        //nothing to do here
    }

    @Override
    public void createAccount(String name, String initials,
                              String email, long accountId) {
        // Values travel by position only; accountId goes as its decimal text, e.g. 42 becomes "42".
        new AddAssistantForExecutiveTask(context, this,
                0)
        .execute(new String[]{name, initials, email,
                String.valueOf(accountId)});
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.add_assistant_text);
    }

	@Override
	public String getActionText() {
        return context.getString(R.string.create_assistant_account);
	}

	@Override
	public String getSkipText() {
        return context.getString(R.string.skip_dont_add_assistant);
	}

	@Override
	public void onFinish() {
        Intent i = new Intent(context, LogInActivity.class);
        // CLEAR_TASK, paired with NEW_TASK as Android requires, removes the setup screens from the
        // task, so Back from the login screen cannot return to them.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | 
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}
}
