package com.lanravik.lanravik.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanravik.lanravik.util.Endpoints;

import org.json.JSONObject;

/**
 * Ends the session on the server. args are the version and the session token. A session the
 * server had already ended gives resultCode 99. Both tell open screens through the local
 * broadcast NOTIFICATION_LOG_OUT; wiping local data is the caller's.
 */
public class LogOutTask extends BaseTask {

    public static final String NOTIFICATION_LOG_OUT = "com.lanravik.lanravik.task.LogOutTask.NOTIFICATION_LOG_OUT";

    public LogOutTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JSONObject reply = postToApi(Endpoints.getLogoutUrl(context));
        if (reply != null && reply.optInt("status") == 99) {
            resultCode = 99;
        }
        // Either way the session is over.
        if (resultCode == 0 || resultCode == 99) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NOTIFICATION_LOG_OUT));
        }
        return null;
    }
}
