/*
 * Creates a person account tied to an assistant by posting name, initials, email and assistantId
 * as a JSON string to the receptionist-person endpoint in the background. The server's integer
 * result becomes resultCode, and its error text is stored when the result is 0. The listener
 * receives onStart, then onFinish with that code, the message and a null result.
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

public class AddPersonForReceptionistTask extends BaseTask {


    public static final String TAG = "AddPersonForReceptionistTask";


    public AddPersonForReceptionistTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    protected Void addPersonForReceptionist(String... args) {
        // Here 0 is failure, so a request that fails or an answer that cannot be read is one.
        resultCode = 0;
        String credentials;
        String url;
        String response;
        JSONObject jsonObject;

        // No network means no request: resultCode stays 0 and the no-network text is reported.
        if (!GeneralUtilities.isNetworkConnected(context)) {
            errorMessage = context.getString(R.string.no_network);
            return null;
        }

        if (Endpoints.logLevel <= Log.VERBOSE)
            Log.i(TAG, "Adding person for receptionist...");
        try {
            // Needs four args in the order name, initials, email, assistantId. quote escapes
            // quotes and backslashes inside each value, so a value containing a double quote is
            // sent with a backslash before it.
            credentials = "json={";
            credentials += "\"name\":" + JSONObject.quote(args[0]);
            credentials += ",\"initials\":" + JSONObject.quote(args[1]);
            credentials += ",\"email\":" + JSONObject.quote(args[2]);
            credentials += ",\"assistantId\":" + JSONObject.quote(args[3]);
            credentials += "}";

            url = Endpoints.getCreateReceptionistPersonUrl();
            response = HttpPoster.post(url, credentials, 30000, 30000);

            jsonObject = new JSONObject(response);
            // Failure is signalled by result 0. A reply lacking an integer result lands in the
            // JSONException branch instead.
            int result = jsonObject.getInt("result");

            if (result == 0) {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Failed to create person account.");

                resultCode = result;
                errorMessage = jsonObject.getString("error");
            } else {
                if (Endpoints.logLevel <= Log.VERBOSE)
                    Log.i(TAG, "Successfully created person account.");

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
        listener.onStart(taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the params array itself to be a String[], e.g. a String[] passed directly
        // to execute.
        return addPersonForReceptionist((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // result is always null, since addPersonForReceptionist returns null on every path.
        deliverResult((Void) result);
    }

}
