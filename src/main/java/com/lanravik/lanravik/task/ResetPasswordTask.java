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

/**
 * Asks for a password reset mail. The arg is the email. result 0 is a refusal with the reason in
 * "error"; any other value is success with the server's confirmation in "message". Either text is
 * delivered in errorMessage.
 */
public class ResetPasswordTask extends BaseTask {

    public ResetPasswordTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        resultCode = 0;
        if (!GeneralUtilities.isNetworkConnected(context)) {
            errorMessage = context.getString(R.string.no_network);
            return null;
        }
        try {
            String credentials = "json={\"email\":" + JSONObject.quote((String) params[0]) + "}";
            JSONObject jsonObject = new JSONObject(HttpPoster.post(Endpoints.getResetPasswordUrl(), credentials, 30000, 30000));
            resultCode = jsonObject.getInt("result");
            errorMessage = jsonObject.getString(resultCode == 0 ? "error" : "message");
        } catch (IOException | JSONException e) {
            Log.e("ResetPasswordTask", e.toString());
            resultCode = 0;
            errorMessage = context.getString(R.string.unable_to_process_request);
        }
        return null;
    }
}
