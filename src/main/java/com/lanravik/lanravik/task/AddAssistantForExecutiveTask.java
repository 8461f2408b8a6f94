/*
 * Creates an assistant under an executive by posting name, initials, email and bossId as a JSON
 * string on a background thread. The reply's integer result is copied to resultCode. On 0 the
 * server's error text goes to errorMessage; otherwise errorMessage stays null. The listener is
 * told at start and, on the UI thread, at finish, with a result that is always null.
 */
package com.lanravik.lanravik.task;

import android.content.Context;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAssistantForExecutiveTask extends BaseTask {


    public static final String TAG = "AddAssistantForExecutiveTask";


    public AddAssistantForExecutiveTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    protected Void addAssistant(String... args) {
        // Here 0 is failure, so a request that fails or an answer that cannot be read is one.
        resultCode = 0;
        String credentials;
        String url;
        String response;
        JSONObject jsonObject;

        if (!GeneralUtilities.isNetworkConnected(context)) {
            errorMessage = context.getString(R.string.no_network);
            return null;
        }

        if (Endpoints.logLevel <= Log.VERBOSE)
            Log.i(TAG, "Adding assistant...");
        try {
            // Needs four args in the order name, initials, email, bossId. bossId is sent quoted,
            // as a JSON string, even when it holds digits, e.g. "bossId":"42".
            credentials = "json={";
            credentials += "\"name\":"+JSONObject.quote(args[0]);
            credentials += ",\"initials\":"+JSONObject.quote(args[1]);
            credentials += ",\"email\":"+JSONObject.quote(args[2]);
            credentials += ",\"bossId\":"+JSONObject.quote(args[3]);
            credentials += "}";

            url = Endpoints.getCreateExecutiveAssistantUrl();
            response = HttpPoster.post(url, credentials, 30000, 30000);

            jsonObject = new JSONObject(response);
            // A missing or non-integer result throws JSONException, so resultCode stays 0 with the
            // generic failure text.
            int result = jsonObject.getInt("result");

            if (result == 0) {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Failed to create assistant account.");

                resultCode = result;
                errorMessage = jsonObject.getString("error");
            } else {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Successfully created assistant account.");

                // Any non-zero result counts as success and is passed through unchanged, e.g. 1 or
                // 2.
                resultCode = result;
            }


        } catch (IOException ioe) {
            Log.e(TAG, "IOException. " + ioe.getMessage());
            ioe.printStackTrace();

            errorMessage = context.getString(R.string.unable_to_process_request);
        } catch (JSONException jsone) {
            Log.e(TAG, "JSONException. " + jsone.getMessage());
            jsone.printStackTrace();

            errorMessage = context.getString(R.string.unable_to_process_request);
        }

        return null;
    }

    protected void deliverResult(Void result) {
        if (listener != null)
            listener.onFinish(taskId, resultCode, errorMessage, result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground.
        if (listener != null)
            listener.onStart(taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Needs the params array itself to be a String[]; the cast fails on a plain Object[].
        return addAssistant((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Void)result);
    }

}
