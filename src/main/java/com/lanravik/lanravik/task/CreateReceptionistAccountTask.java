package com.lanravik.lanravik.task;

import android.content.Context;

import com.lanravik.lanravik.util.Endpoints;

/**
 * Self sign-up for a receptionist. args are company, name, initials, email, pw1 and pw2, in that
 * order. On success it returns peopleId and orgId under this class's keys.
 */
public class CreateReceptionistAccountTask extends CreateAssistantAccountTask {

    public static final String KEY_PEOPLE_ID = "com.lanravik.lanravik.task.CreateReceptionistAccountTask.KEY_PEOPLE_ID";
    public static final String KEY_ORG_ID = "com.lanravik.lanravik.task.CreateReceptionistAccountTask.KEY_ORG_ID";

    public CreateReceptionistAccountTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected String getUrl() {
        return Endpoints.getCreateReceptionistAccountUrl();
    }

    @Override
    protected String[] getKeys() {
        return new String[]{KEY_PEOPLE_ID, KEY_ORG_ID};
    }
}
