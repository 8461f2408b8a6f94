package com.lanravik.lanravik.task;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.util.Endpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends call log actions, given as the text of a JSON array of CallLogAction.toJson() objects.
 * Actions that could not be sent are marked queued, so that SendQueuedActionsTask and
 * NetworkChangeService send them again.
 */
public class SendCallLogActionsTask extends BaseTask {

    public SendCallLogActionsTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String callLogActions = (String) params[0];
        postToApi(Endpoints.getSendCallLogActionsUrl(context), "callLogActions", callLogActions);
        if (resultCode != 0) {
            ContentValues queued = new ContentValues();
            queued.put("is_queued", true);
            try {
                JSONArray actions = new JSONArray(callLogActions);
                for (int i = 0; i < actions.length(); i++) {
                    JSONObject action = actions.getJSONObject(i);
                    String[] whereArgs = {String.valueOf(action.optLong("id")), String.valueOf(action.optLong("sourceID"))};
                    context.getContentResolver().update(CallLogAction.contentUri, queued, "id = ? AND source_id = ?", whereArgs);
                }
            } catch (JSONException e) {
                Log.e("SendCallLogActionsTask", "JSONException. " + e.getMessage());
            }
        }
        return null;
    }
}
