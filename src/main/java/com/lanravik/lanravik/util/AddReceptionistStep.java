/*
 * Runs a repeatable setup step that adds a person for a receptionist. createAccount records the
 * name and starts an AddPersonForReceptionistTask with task id 0. onStart shows a progress dialog,
 * and the result callback dismisses it, then shows either the task's error text or a success alert
 * naming that person. The no-argument onFinish shows a general account-created alert instead of
 * leaving the screen, and every dialog call casts context to Activity.
 */
package com.lanravik.lanravik.util;

import android.app.Activity;
import android.content.Context;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.IndeterminateProgressDialogFragment;
import com.lanravik.lanravik.task.AddPersonForReceptionistTask;
import com.lanravik.lanravik.task.ResultListener;

public class AddReceptionistStep implements ResultListener, SetupStepAction {

    private Context context;

    //name shown in the personalized success message when the account is added
    private String personName;

    public AddReceptionistStep(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.add_each_person);
    }

    @Override
    public void onStart(int taskId) {
        if (taskId == 0) {
            IndeterminateProgressDialogFragment ipdf = 
                    IndeterminateProgressDialogFragment.newInstance(
                            context.getString(R.string.creating_person_account_for_receptionist));
            // Tagged "ProgressDialog" so that onFinish can find and dismiss it; changing one tag
            // without the other leaves the dialog on screen.
            ipdf.show(((Activity) context).getFragmentManager(), "ProgressDialog");   
        }
    }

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
                // The success alert uses its own tag, separate from the failure alert and from the
                // tag the no-argument onFinish uses.
                AlertDialogFragment adf = AlertDialogFragment
                        .newInstance(context.getString(R.string.congratulations),
                                context.getString(R.string.person_created_message, personName));
                adf.show(((Activity) context).getFragmentManager(),
                        "alertDialogFragmentAddPersonForReceptionistSuccess");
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
        // Stored before the task is launched so that onFinish can format person_created_message
        // with it. A second createAccount call before the first finishes overwrites the name, and
        // the first success alert then shows the second name.
        this.personName = name;
        new AddPersonForReceptionistTask(context, this,
                0)
        .execute(new String[]{name, initials, email, String.valueOf(accountId)});
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.add_receptionist_text);
    }

	@Override
	public String getActionText() {
	    return context.getString(R.string.create_person_account);
	}

	@Override
	public String getSkipText() {
        return context.getString(R.string.all_done);
	}

	@Override
	public void onFinish() {
        // Unlike the task-result callback, this does not use personName, so it works even when no
        // person was added.
        AlertDialogFragment adf = AlertDialogFragment
                .newInstance(context.getString(R.string.congratulations),
                        context.getString(R.string.account_created_message));
        adf.show(((Activity) context).getFragmentManager(),
                "alertDialogFragmentSuccess");
	}
}
