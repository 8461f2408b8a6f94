package com.lanravik.lanravik.task;

import android.content.Context;

import com.lanravik.lanravik.util.Endpoints;

/**
 * Sends message actions, given as the text of a JSON array of MessageAction.toJson() objects.
 */
public class SendMessageActionsTask extends BaseTask {

    public SendMessageActionsTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        postToApi(Endpoints.getSendMessageActionsUrl(context), "messageActions", (String) params[0]);
        return null;
    }
}
