/*
 * Creates an executive account for an assistant by posting name, initials, email, startBoss and
 * assistantId as a JSON string on a background thread. The reply's integer result is copied to
 * resultCode, and a result of 0 puts the server's error text in errorMessage. The listener hears
 * onStart first and onFinish last, with a result that is always null.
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

public class AddExecutiveForAssistantTask extends BaseTask {


    public static final String TAG = "AddExecutiveForAssistantTask";


    public AddExecutiveForAssistantTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    protected Void addExecutive(String... args) {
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
            Log.i(TAG, "Adding executive...");
        try {
            // Needs five args in the order name, initials, email, startBoss, assistantId. Each is
            // quoted as a JSON string, so assistantId 7 is sent as "assistantId":"7".
            credentials = "json={";
            credentials += "\"name\":"+JSONObject.quote(args[0]);
            credentials += ",\"initials\":"+JSONObject.quote(args[1]);
            credentials += ",\"email\":"+JSONObject.quote(args[2]);
            credentials += ",\"startBoss\":"+JSONObject.quote(args[3]);
            credentials += ",\"assistantId\":"+JSONObject.quote(args[4]);
            credentials += "}";

            url = Endpoints.getCreateAssistantExecutiveUrl();
            response = HttpPoster.post(url, credentials, 30000, 30000);

            jsonObject = new JSONObject(response);
            // A reply without an integer result throws JSONException, leaving resultCode at 0 and
            // the generic failure text.
            int result = jsonObject.getInt("result");

            if (result == 0) {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Failed to create executive account.");

                resultCode = result;
                errorMessage = jsonObject.getString("error");
            } else {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Successfully created executive account.");

                // On success errorMessage is left unset, so onFinish receives null there.
                resultCode = result;
            }


        } catch (IOException ioe) {
            Log.e(TAG, "IOException. " + ioe.getMessage());
            ioe.printStackTrace();

            // Both exception branches leave resultCode at 0, the value set before the request.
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
        if (listener != null)
            listener.onStart(taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs a params array that is itself a String[]; a plain Object[] of strings
        // throws ClassCastException.
        return addExecutive((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Void)result);
    }

}
