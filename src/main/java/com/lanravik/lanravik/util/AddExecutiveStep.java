package com.lanravik.lanravik.util;

import android.content.Context;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.task.AddExecutiveForAssistantTask;

/**
 * Setup step that adds the executives of a new assistant account. Progress, messages and the way
 * on to the log-in screen are the assistant step's.
 */
public class AddExecutiveStep extends AddAssistantStep {

    private Context context;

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

    /** planId is the assistant's id; the executive added is marked as the one to start with. */
    @Override
    public void createAccount(String accountName, String userName, String email, long planId) {
        new AddExecutiveForAssistantTask(context, this, 0)
                .execute(new String[]{accountName, userName, email, "1", String.valueOf(planId)});
    }
}
