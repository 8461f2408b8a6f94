package com.lanravik.lanravik.task;

import android.content.Context;

import com.lanravik.lanravik.util.Endpoints;

import org.json.JSONObject;

/**
 * Sign-up for a shared (team) call log. args are company, name, initials, email, the call log's
 * name, its type ("Q" queue or "I" individual), pw1 and pw2, in that order. On success it
 * returns peopleId and orgId under this class's keys.
 */
public class CreateSharedCallLogAccountTask extends CreateAssistantAccountTask {

    public static final String KEY_PEOPLE_ID = "com.lanravik.lanravik.task.CreateSharedCallLogAccountTask.KEY_PEOPLE_ID";
    public static final String KEY_ORG_ID = "com.lanravik.lanravik.task.CreateSharedCallLogAccountTask.KEY_ORG_ID";

    public CreateSharedCallLogAccountTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected String getUrl() {
        return Endpoints.getCreateTeamCallLogAccountUrl();
    }

    @Override
    protected String[] getKeys() {
        return new String[]{KEY_PEOPLE_ID, KEY_ORG_ID};
    }

    @Override
    protected String getFields(String... args) {
        return super.getFields(args[0], args[1], args[2], args[3], args[6], args[7])
                + ",\"teamCallLogName\":" + JSONObject.quote(args[4])
                + ",\"teamCallLogType\":" + JSONObject.quote(args[5]);
    }
}
