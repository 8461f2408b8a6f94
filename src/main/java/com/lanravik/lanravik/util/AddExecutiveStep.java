package com.lanravik.lanravik.util;

import android.app.Activity;
import android.content.Context;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.IndeterminateProgressDialogFragment;
import com.lanravik.lanravik.task.AddExecutiveForAssistantTask;

/**
 * Setup step that adds the executives of a new assistant account, one at a time as the
 * receptionist step adds people. Progress and failure messages are the assistant step's.
 */
public class AddExecutiveStep extends AddAssistantStep {

    private Context context;

    //name shown in the personalized success message when the account is added
    private String executiveName;

    private int executivesAdded;

    public AddExecutiveStep(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.add_your_executive);
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.add_executive_text);
    }

    @Override
    public String getActionText() {
        return context.getString(R.string.create_individual_executive_account);
    }

    @Override
    public String getSkipText() {
        return context.getString(R.string.all_done);
    }

    /** Each executive added gets the person-created message, whose OK clears the form for the next. */
    @Override
    public void onFinish(int taskId, int result, String message, Object data) {
        if (result == 0) {
            super.onFinish(taskId, result, message, data);
            return;
        }
        IndeterminateProgressDialogFragment ipdf = (IndeterminateProgressDialogFragment)
                ((Activity) context).getFragmentManager().findFragmentByTag("ProgressDialog");
        if (ipdf != null) {
            ipdf.dismiss();
        }
        executivesAdded++;
        AlertDialogFragment.newInstance(context.getString(R.string.congratulations),
                context.getString(R.string.person_created_message, executiveName))
                .show(((Activity) context).getFragmentManager(), "alertDialogFragmentAddExecutiveSuccess");
    }

    /** All Done ends the step with the account-created message; its OK opens the log-in screen. */
    @Override
    public void onFinish() {
        AlertDialogFragment.newInstance(context.getString(R.string.congratulations),
                context.getString(R.string.account_created_message))
                .show(((Activity) context).getFragmentManager(), "alertDialogFragmentSuccess");
    }

    /** accountId is the assistant's id; the first executive added is marked as the one to start with. */
    @Override
    public void createAccount(String name, String initials, String email, long accountId) {
        this.executiveName = name;
        new AddExecutiveForAssistantTask(context, this, 0)
                .execute(new String[]{name, initials, email, executivesAdded == 0 ? "1" : "0", String.valueOf(accountId)});
    }
}
