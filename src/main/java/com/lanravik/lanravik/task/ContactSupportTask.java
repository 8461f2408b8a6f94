/*
 * Sends a support request by posting email, subject and message as a JSON string to the
 * contact-support endpoint on a background thread. The reply's integer result becomes resultCode.
 * A result of 0 carries the server's error text, and any other value carries a confirmation text
 * in the errorMessage slot. The listener hears onStart, then onFinish with a result that is always
 * null.
 */
package com.lanravik.lanravik.task;

import android.content.Context;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSupportTask extends BaseTask {


    public static final String TAG = "ContactSupportTask";


    public ContactSupportTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    protected Void contactSupport(String... args) {
        // Here 0 is failure, so a request that fails or an answer that cannot be read is one.
        resultCode = 0;
        String credentials;
        String url;
        String response;
        JSONObject jsonObject;

        // Offline, no request is made and resultCode stays 0.
        if (!GeneralUtilities.isNetworkConnected(context)) {
            errorMessage = context.getString(R.string.no_network);
            return null;
        }

        if (Endpoints.logLevel <= Log.VERBOSE)
            Log.i(TAG, "Contacting support");
        try {
            credentials = "json={";
            // Needs three args in the order email, subject, message. quote escapes newlines and
            // quotes, so a two-line message is sent as one JSON string with \n inside.
            credentials += "\"email\":"+JSONObject.quote(args[0]);
            credentials += ",\"subject\":"+JSONObject.quote(args[1]);
            credentials += ",\"message\":"+JSONObject.quote(args[2]);
            credentials += "}";

            url = Endpoints.getContactSupportUrl();
            response = HttpPoster.post(url, credentials, 30000, 30000);

            jsonObject = new JSONObject(response);
            // A reply missing an integer result throws JSONException, leaving resultCode 0 and the
            // generic failure text.
            int result = jsonObject.getInt("result");

            if (result == 0) {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Contact support request failed.");

                resultCode = result;
                errorMessage = jsonObject.getString("error");
            } else {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Contact support successful.");

                resultCode = result;
                // The confirmation text travels in errorMessage, so the listener reads the same
                // field for success and failure text.
                errorMessage = context.getString(R.string.support_request_sent_message);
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

    /**
     * Arrays.copyOf throws ArrayStoreException if any param is not a String. Fewer than three
     * params make contactSupport throw ArrayIndexOutOfBoundsException.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Callers pass varargs, which arrive as an Object[] of strings.
        return contactSupport(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Void)result);
    }

}
