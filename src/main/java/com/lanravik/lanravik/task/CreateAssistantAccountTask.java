/*
 * Signs up a new assistant account by posting company, name, initials, email and two passwords as
 * a JSON string, and returns the new people id and org id in a map. getUrl, getKeys and getFields
 * supply the endpoint, the map keys and the JSON fields. createAssistantAccount wraps the fields
 * in json={...}, posts them and fills the map from the reply. The reply's integer result becomes
 * resultCode, with 0 meaning failure and the server's error text in errorMessage. The map is never
 * null, and it holds both ids only when the reply succeeds and carries both.
 */
package com.lanravik.lanravik.task;

import android.content.Context;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAssistantAccountTask extends BaseTask {


    public static final String TAG = "CreateAssistantAccountTask";
    /**
     * Full-name keys under which the result map holds the two ids, as given by getKeys.
     */
    public static final String KEY_PEOPLE_ID = "com.lanravik.lanravik.task.CreateAssistantAccountTask.KEY_PEOPLE_ID";
    public static final String KEY_ORG_ID = "com.lanravik.lanravik.task.CreateAssistantAccountTask.KEY_ORG_ID";


    public CreateAssistantAccountTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    /** The sign-up script; each kind of account has its own. */
    protected String getUrl() {
        return Endpoints.getCreateAssistantSelfUrl();
    }

    /** The keys the people id and the org id are returned under. */
    protected String[] getKeys() {
        return new String[]{KEY_PEOPLE_ID, KEY_ORG_ID};
    }

    /** The JSON fields sent, from the args in their order. */
    protected String getFields(String... args) {
        // Needs six args in the order company, name, initials, email, pw1, pw2. The pieces are
        // joined with commas but have no braces, which the caller adds.
        String fields = "\"company\":"+JSONObject.quote(args[0]);
        fields += ",\"name\":"+JSONObject.quote(args[1]);
        fields += ",\"initials\":"+JSONObject.quote(args[2]);
        fields += ",\"email\":"+JSONObject.quote(args[3]);
        fields += ",\"pw1\":"+JSONObject.quote(args[4]);
        fields += ",\"pw2\":"+JSONObject.quote(args[5]);
        return fields;
    }

    protected HashMap<String, Long> createAssistantAccount(String... args) {
        // Here 0 is failure, so a request that fails or an answer that cannot be read is one.
        resultCode = 0;
        HashMap<String, Long> results = new HashMap<String, Long>();
        String credentials;
        String url;
        String response;
        JSONObject jsonObject;

        if (!GeneralUtilities.isNetworkConnected(context)) {
            errorMessage = context.getString(R.string.no_network);
            return results;
        }

        if (Endpoints.logLevel <= Log.VERBOSE)
            Log.i(TAG, "Creating assistant account...");
        try {
            credentials = "json={" + getFields(args) + "}";

            url = getUrl();
            response = HttpPoster.post(url, credentials, 30000, 30000);

            jsonObject = new JSONObject(response);
            int result = jsonObject.getInt("result");

            if (result == 0) {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Failed to create assistant account.");

                resultCode = result;
                errorMessage = jsonObject.getString("error");
            } else {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Successfully created assistant account.");

                resultCode = result;
                // resultCode is set before the ids are read, so a non-zero reply lacking peopleId
                // or orgId reaches the JSONException branch with that non-zero code still set. If
                // only orgId is missing, the map holds the people id alone.
                long peopleId = jsonObject.getLong("peopleId");
                results.put(getKeys()[0], peopleId);
                long orgId = jsonObject.getLong("orgId");
                results.put(getKeys()[1], orgId);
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

        return results;
    }

    protected void deliverResult(HashMap result) {
        if (listener != null)
            listener.onFinish(taskId, resultCode, errorMessage, result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params array must itself be a String[] for this cast.
        return createAssistantAccount((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((HashMap)result);
    }

}
