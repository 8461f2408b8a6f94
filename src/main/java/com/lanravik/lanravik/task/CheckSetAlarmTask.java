/*
 * Fetches the alarm settings of one call-log message by posting the session token and message id
 * as URL-encoded form fields. Unlike the JSON tasks, status 0 in the reply means success here:
 * resultCode becomes 0 and the messageAlarm object is returned. Any other status, a failure or a
 * missing network leaves the constructor's resultCode of 1 and a null result. The listener
 * receives that object in onFinish on the UI thread.
 */
package com.lanravik.lanravik.task;

import android.content.Context;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSetAlarmTask extends BaseTask {


    public static final String TAG = "CheckSetAlarmTask";


    public CheckSetAlarmTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    protected JSONObject fetchMessageAlarm(String... args) {
        JSONObject messageAlarm = null;
        String credentials;
        String url;
        String response;
        JSONObject jsonObject;

        // No network skips the request but still falls through to return null.
        if (!GeneralUtilities.isNetworkConnected(context)) {
            errorMessage = context.getString(R.string.no_network);
        } else {
            if (Endpoints.logLevel <= Log.VERBOSE)
                Log.i(TAG, "Checking alarm info.");
            try {
                // Needs args[0] as the session token and args[1] as the message id. Encoding turns
                // a space into + and & into %26, so a value containing & stays one field.
                String sessionTokenEncoded = URLEncoder.encode(args[0], "UTF-8");
                String messageIdEncoded = URLEncoder.encode(args[1], "UTF-8");
                // String.valueOf(2.0) yields "2.0", so the body starts version=2.0.
                credentials = "version=" + URLEncoder.encode(String.valueOf(2.0), "UTF-8");
                credentials += "&sessionToken=" + sessionTokenEncoded;
                credentials += "&callLogMessageID=" + messageIdEncoded;

                url = Endpoints.getFetchMessageAlarmUrl(context);
                response = HttpPoster.post(url, credentials, 30000, 30000);

                jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("status");

                if (result == 0) {
                    if (Endpoints.logLevel <= Log.VERBOSE)
                        Log.i(TAG, "Successfully fetched message alarm status.");

                    // messageAlarm is read before resultCode is set, so a status-0 reply lacking
                    // it ends in the JSONException branch with resultCode 1 and a null result.
                    messageAlarm = jsonObject.getJSONObject("messageAlarm");
                    resultCode = 0;
                } else {
                    if (Endpoints.logLevel <= Log.VERBOSE)
                        Log.i(TAG, "Failed to fetch message alarm status.");

                    errorMessage = jsonObject.getString("message");
                }
            } catch (IOException ioe) {
                Log.e(TAG, "IOException. " + ioe.getMessage());
                ioe.printStackTrace();

                errorMessage = context.getString(R.string.fetch_message_alarm_failure);
            } catch (JSONException jsone) {
                Log.e(TAG, "JSONException. " + jsone.getMessage());
                jsone.printStackTrace();

                errorMessage = context.getString(R.string.fetch_message_alarm_failure);
            }
        }
        return messageAlarm;
    }

    protected void deliverResult(JSONObject messageAlarm) {
        listener.onFinish(taskId, resultCode, errorMessage, messageAlarm);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(taskId);
    }

    /**
     * Arrays.copyOf throws ArrayStoreException if any param is not a String.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Callers pass varargs, which arrive as an Object[] of strings.
        return fetchMessageAlarm(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((JSONObject)result);
    }

}
