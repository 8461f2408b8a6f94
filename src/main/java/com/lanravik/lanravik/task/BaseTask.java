package com.lanravik.lanravik.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask {


    /**
     * resultCode starts at 1 and keeps that value on any path that never assigns it.
     */
    protected int resultCode;
    protected String errorMessage;

    protected Context context;
    protected ResultListener listener;
    protected int taskId;


    protected BaseTask(Context context, ResultListener listener, int taskId) {
        this.context = context;
        resultCode = 1;
        this.listener = listener;
        this.taskId = taskId;
    }

    /**
     * Posts the version, the session token and the given name and value pairs (a null value is
     * left out) to a call logger API url. Status 0 sets resultCode to 0; any other status puts the
     * server's message in errorMessage. Returns the reply, or null with no network or no readable
     * reply.
     */
    protected JSONObject postToApi(String url, String... fields) {
        if (!GeneralUtilities.isNetworkConnected(context)) {
            errorMessage = context.getString(R.string.no_network);
            return null;
        }
        try {
            String postContent = "version=" + URLEncoder.encode(String.valueOf(2.0), "UTF-8")
                    + "&sessionToken=" + URLEncoder.encode(new SharedPreferencesUtilities(context).getSessionToken(), "UTF-8");
            for (int i = 0; i + 1 < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    postContent += "&" + fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8");
                }
            }
            JSONObject reply = new JSONObject(HttpPoster.post(url, postContent, 30000, 30000));
            if (reply.getInt("status") == 0) {
                resultCode = 0;
            } else {
                errorMessage = reply.getString("message");
            }
            return reply;
        } catch (IOException | JSONException e) {
            Log.e(getClass().getSimpleName(), e + " from " + url);
            errorMessage = context.getString(R.string.unable_to_process_request);
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        // Some callers pass no listener.
        if (listener != null)
            listener.onStart(taskId);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null)
            listener.onFinish(taskId, resultCode, errorMessage, result);
    }

}
