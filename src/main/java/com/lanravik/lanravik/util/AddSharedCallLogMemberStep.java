/*
 * Runs a repeatable setup step that adds members to a shared call log of one organization.
 * createAccount records the name and starts an AddPersonForSharedCallLogTask with task id 0,
 * sending the orgId given at construction. onStart shows a progress dialog, and the result
 * callback dismisses it, then shows the task's error text or a success alert naming the member.
 * The no-argument onFinish shows a general account-created alert, and every dialog call casts
 * context to Activity.
 */
package com.lanravik.lanravik.util;

import android.app.Activity;
import android.content.Context;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.IndeterminateProgressDialogFragment;
import com.lanravik.lanravik.task.AddPersonForSharedCallLogTask;
import com.lanravik.lanravik.task.ResultListener;

public class AddSharedCallLogMemberStep implements ResultListener,
SetupStepAction {

    private Context context;

    /**
     * Fixed for the step's lifetime and appended to every createAccount request, so all members
     * are sent with the same organization id.
     */
    private long orgId;

    //name shown in the personalized success message when the account is added
    private String personName;

    public AddSharedCallLogMemberStep(Context context, long orgId) {
        this.context = context;
        this.orgId = orgId;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.add_each_shared_call_log_member);
    }

    @Override
    public void onStart(int taskId) {
        // Only id 0 is handled; it is the id createAccount passes, so the progress dialog is shown
        // only for this step's own task.
        if (taskId == 0) {
            IndeterminateProgressDialogFragment ipdf = 
                    IndeterminateProgressDialogFragment.newInstance(
                            context.getString(R.string.creating_person_account_for_shared_call_log));
            ipdf.show(((Activity) context).getFragmentManager(), "ProgressDialog");   
        }
    }

    @Override
    public void onFinish(int taskId, int result, String message, Object data) {
        if (taskId == 0) {
            // Found by the tag that onStart used; if none is attached, the dismiss is skipped and
            // the outcome alert is still shown.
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
                // personName holds whatever createAccount stored last, so overlapping requests
                // would all show the most recent name.
                AlertDialogFragment adf = AlertDialogFragment
                        .newInstance(context.getString(R.string.congratulations),
                                context.getString(R.string.person_created_message, personName));
                adf.show(((Activity) context).getFragmentManager(),
                        "alertDialogFragmentAddPersonForSharedCallLogSuccess");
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
        // Set before execute so that it is in place when the task's result arrives.
        this.personName = name;
        // Five strings by position: orgId comes last, after accountId, both as decimal text.
        new AddPersonForSharedCallLogTask(context, this,
                0)
        .execute(new String[]{name, initials, email, String.valueOf(accountId),
                String.valueOf(orgId)});
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.add_shared_call_log_text);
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
        AlertDialogFragment adf = AlertDialogFragment
                .newInstance(context.getString(R.string.congratulations),
                        context.getString(R.string.account_created_message));
        adf.show(((Activity) context).getFragmentManager(),
                "alertDialogFragmentSuccess");
    }
}
