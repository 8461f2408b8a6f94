/*
 * Activates an account on a background thread by posting the email, token and two password fields
 * as a JSON string to the activation endpoint. The server's integer result becomes resultCode.
 * errorMessage carries either the server's error or a success text chosen by the reply's
 * secretCode. The AsyncTask runs onPreExecute, then activateAccount through doInBackground, then
 * hands resultCode and errorMessage to the listener in onPostExecute. The returned result is
 * always null.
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

public class ActivateAccountTask extends BaseTask {


    public static final String TAG = "ActivateAccountTask";


    public ActivateAccountTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    protected Void activateAccount(String... args) {
        // Here 0 is failure, so a request that fails or an answer that cannot be read is one.
        resultCode = 0;
        String credentials;
        String url;
        String response;
        JSONObject jsonObject;

        // With no network the request is skipped and resultCode stays 0.
        if (!GeneralUtilities.isNetworkConnected(context)) {
            errorMessage = context.getString(R.string.no_network);
            return null;
        }

        if (Endpoints.logLevel <= Log.VERBOSE)
            Log.i(TAG, "Activating account");
        try {
            credentials = "json={";
            credentials += "\"email\":"+JSONObject.quote(args[0]);
            credentials += ",\"token\":"+JSONObject.quote(args[1]);
            credentials += ",\"pw1\":"+JSONObject.quote(args[2]);
            credentials += ",\"pw2\":"+JSONObject.quote(args[3]);
            credentials += "}";

            url = Endpoints.getActivateAccountUrl();
            response = HttpPoster.post(url, credentials, 30000, 30000);
            jsonObject = new JSONObject(response);
            // A reply without an integer result throws JSONException, which leaves resultCode at 0
            // and sets the generic failure text.
            int result = jsonObject.getInt("result");

            if (result == 0) {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Activate account request failed.");

                resultCode = result;
                errorMessage = jsonObject.getString("error");
            } else {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Activate account successful.");

                // secretCode is read before resultCode is set, so a success reply lacking it ends
                // in the JSONException branch with resultCode still 0. The listener gets the
                // success or two-factor text through the errorMessage slot.
                if ((jsonObject.getInt("secretCode")) == 0) {
                    resultCode = result;
                    errorMessage = context.getString(R.string.activate_account_success_message);
                } else {
                    resultCode = result;
                    errorMessage = context.getString(R.string.activate_account_2fa_message);
                }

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
        listener.onStart(taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast works only when the params array is itself a String[], as when a String[] is
        // passed straight to execute.
        return activateAccount((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Void)result);
    }

}
