package com.lanravik.lanravik.task;

import android.content.ContentValues;
import android.content.Context;

import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.util.Endpoints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the call log actions the server received since a date and stores them as the sync push
 * in GcmIntentService does. args are the version, the session token (none when logged out: no
 * request is made) and the since date (none: every action). The result is the server's
 * maxCallLogActionID; storing it and the fetch date is the caller's. A revoked session gives
 * resultCode 99.
 */
public class FetchCallLogActionsTask extends BaseTask {

    public FetchCallLogActionsTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (params[1] == null) {
            return null;
        }
        JSONObject reply = postToApi(Endpoints.getFetchCallLogActionsUrl(context), "since", (String) params[2]);
        if (reply == null || resultCode != 0) {
            resultCode = reply != null && reply.optInt("status") == 99 ? 99 : 1;
            return null;
        }
        try {
            JSONArray callLogActions = reply.getJSONArray("callLogActions");
            List<ContentValues> callLogActionValues = new ArrayList<ContentValues>();
            for (int i = 0; i < callLogActions.length(); i++) {
                JSONObject callLogAction = callLogActions.optJSONObject(i);
                CallLogAction record = callLogAction == null ? null : CallLogAction.saveFromJson(context, callLogAction);
                if (record != null) {
                    callLogActionValues.add(record.toContentValues());
                }
            }
            context.getContentResolver().bulkInsert(CallLogAction.contentUri,
                    callLogActionValues.toArray(new ContentValues[0]));
            return reply.getLong("maxCallLogActionID");
        } catch (JSONException e) {
            resultCode = 1;
            errorMessage = e.getMessage();
            return null;
        }
    }
}
