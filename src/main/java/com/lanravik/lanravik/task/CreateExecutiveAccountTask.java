package com.lanravik.lanravik.task;

import android.content.Context;

import com.lanravik.lanravik.util.Endpoints;

/**
 * Self sign-up for an executive. args are company, name, initials, email, pw1 and pw2, in that
 * order. On success it returns peopleId and orgId under this class's keys.
 */
public class CreateExecutiveAccountTask extends CreateAssistantAccountTask {

    public static final String KEY_PEOPLE_ID = "com.lanravik.lanravik.task.CreateExecutiveAccountTask.KEY_PEOPLE_ID";
    public static final String KEY_ORG_ID = "com.lanravik.lanravik.task.CreateExecutiveAccountTask.KEY_ORG_ID";

    public CreateExecutiveAccountTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected String getUrl() {
        return Endpoints.getCreateExecutiveSelfUrl();
    }

    @Override
    protected String[] getKeys() {
        return new String[]{KEY_PEOPLE_ID, KEY_ORG_ID};
    }
}
