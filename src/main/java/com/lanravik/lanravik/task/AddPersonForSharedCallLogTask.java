/*
 * Adds a person to a shared call log by posting name, initials, email, teamCallLogId and orgId as
 * a JSON string to the team-member endpoint in the background. The reply's integer result is
 * copied to resultCode; when it is 0 the server's error text is kept in errorMessage. onPreExecute
 * and onPostExecute report start and finish to the listener if one was given, and the delivered
 * result is always null.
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

public class AddPersonForSharedCallLogTask extends BaseTask {


    public static final String TAG = "AddPersonForSharedCallLogTask";


    public AddPersonForSharedCallLogTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    protected Void addPersonForSharedCallLog(String... args) {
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
            Log.i(TAG, "Adding person for shared call log...");
        try {
            credentials = "json={";
            // Needs five args in the order name, initials, email, teamCallLogId, orgId. Both ids
            // are sent as quoted JSON strings, e.g. "orgId":"3".
            credentials += "\"name\":" + JSONObject.quote(args[0]);
            credentials += ",\"initials\":" + JSONObject.quote(args[1]);
            credentials += ",\"email\":" + JSONObject.quote(args[2]);
            credentials += ",\"teamCallLogId\":" + JSONObject.quote(args[3]);
            credentials += ",\"orgId\":" + JSONObject.quote(args[4]);
            credentials += "}";

            url = Endpoints.getCreateTeamMemberUrl();
            // Throws IOException on a connection failure, a timeout or an HTTP error status. The
            // catch below turns it into the generic failure text with resultCode 0.
            response = HttpPoster.post(url, credentials, 30000, 30000);

            jsonObject = new JSONObject(response);
            // A reply without an integer result throws JSONException, again leaving resultCode at
            // 0.
            int result = jsonObject.getInt("result");

            if (result == 0) {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Failed to create person account.");

                resultCode = result;
                errorMessage = jsonObject.getString("error");
            } else {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Successfully created person account.");

                // Any non-zero result is passed through as is and errorMessage stays null.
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
        if (listener != null)
            listener.onStart(taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params array must itself be a String[] for this cast to succeed.
        return addPersonForSharedCallLog((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Void) result);
    }

}
