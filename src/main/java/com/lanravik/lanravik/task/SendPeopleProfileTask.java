package com.lanravik.lanravik.task;

import android.content.Context;

import com.lanravik.lanravik.util.Endpoints;

/**
 * Sends people profiles, given as the text of a JSON array of PeopleProfile.toJson() objects.
 */
public class SendPeopleProfileTask extends BaseTask {

    public SendPeopleProfileTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        postToApi(Endpoints.getSendPeopleProfileUrl(context), "peopleProfiles", (String) params[0]);
        return null;
    }
}
