/*
 * Uploads call log actions stored with the queued flag set; NetworkChangeReceiver starts it at
 * most once per ten seconds of uptime while wifi or mobile data is available. It reads the queued
 * rows' keys from the provider, reloads each action, posts them all as one JSON array, and on
 * status 0 writes each back with its queued flag cleared. Any other status, or an IO or JSON
 * error, leaves the rows queued, so a later network change sends them again. The cursor is closed
 * and the receiver's wake lock released before returning.
 */
package com.lanravik.lanravik.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.receiver.NetworkChangeReceiver;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the IntentService worker thread, so the blocking post and the provider writes stay off
 * the main thread.
 */
public class NetworkChangeService extends IntentService {

    public NetworkChangeService() {
        super("NetworkChangeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (Endpoints.logLevel <= Log.VERBOSE) {
            Log.i("NetworkChangeService", "NetworkChangeService started.");
        }

        // Query the content provider for queued call log actions
        // The flag is bound as the string "1" through selectionArgs.
        String selection = "is_queued = ?";
        String[] selectionArgs = new String[] { String.valueOf(1) };
        // A null projection returns every column; only id and source_id are read below.
        Cursor cursor = this.getContentResolver().query(CallLogAction.contentUri, null, selection, selectionArgs, null);

        if (cursor != null && cursor.getCount() > 0) {
            JSONArray queuedActions = new JSONArray();
            List<CallLogAction> callLogActions = new ArrayList<CallLogAction>();

            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                long sourceId = cursor.getLong(cursor.getColumnIndex("source_id"));

                // Only the composite key comes from the cursor; the full record is reloaded so it
                // can be serialized now and written back whole after the send.
                CallLogAction callLogAction = CallLogAction.findByIdAndSourceId(this, id, sourceId);
                // The list and the JSON array are filled in the same order, so the list holds
                // exactly the actions that were sent.
                callLogActions.add(callLogAction);

                queuedActions.put(callLogAction.toJson());
            }

            // Send them back to the sync engine
            if (queuedActions.length() > 0) {
                if (Endpoints.logLevel <= Log.VERBOSE) {
                    Log.i("NetworkChangeService", "Sending queued call log actions.");
                }

                try {
                    SharedPreferencesUtilities prefs = new SharedPreferencesUtilities(this);

                    String version = URLEncoder.encode(String.valueOf(2.0), "UTF-8");
                    String sessionToken = URLEncoder.encode(prefs.getSessionToken(), "UTF-8");
                    // The whole array travels as one encoded form field, so any number of queued
                    // actions costs a single request.
                    String encodedCallLogActions = URLEncoder.encode(queuedActions.toString(), "UTF-8");

                    String urlParameters =  "version=" + version;
                    urlParameters += "&sessionToken=" + sessionToken;
                    urlParameters += "&callLogActions=" + encodedCallLogActions;

                    // Blocks on the send endpoint; the two 30000 values are passed to HttpPoster
                    // as given.
                    String response = HttpPoster.post(
                            Endpoints.getSendCallLogActionsUrl(getApplicationContext()),
                            urlParameters,
                            30000,
                            30000);

                    JSONObject responseObj = new JSONObject(response);
                    int status = responseObj.getInt("status");
                    // Only status 0 clears the flags; any other status is not logged and leaves
                    // every row queued.
                    if (status == 0) {
                        if (Endpoints.logLevel <= Log.VERBOSE) {
                            Log.i("NetworkChangeService", "Successfully sent queued call log actions.");
                        }

                        // Update the call log actions to be not queued
                        ContentResolver cr = getContentResolver();

                        // Each update matches on the action's key, id and source id, and writes
                        // back every field of the reloaded record, with the queued flag now cleared.
                        for (CallLogAction callLogAction : callLogActions) {
                            // The flag is changed on the in-memory copy; the update below is what
                            // persists it.
                            callLogAction.setQueued(false);

                            // Update call log action
                            cr.update(
                                    CallLogAction.contentUri,
                                    callLogAction.toContentValues(),
                                    "id = ? AND source_id = ?",
                                    new String[] { String.valueOf(callLogAction.getId()), String.valueOf(callLogAction.getSourceId()) });
                        }
                    }
                }

                // Catch for any IO exceptions
                catch (IOException e) {
                    // A failed post changes no rows, so the same actions are picked up again on
                    // the next trigger.
                    Log.e("NetworkChangeService", "IOException. " + e.getMessage());
                    e.printStackTrace();
                }

                // Catch for malformed/un-parsable JSON
                catch (JSONException e) {
                    Log.e("NetworkChangeService", "JSONException. " + e.getMessage());
                    e.printStackTrace();
                }

            }

        }
        // The cursor is closed whether or not any rows matched, before the wake lock is released.
        if (cursor != null) {
            cursor.close();
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        NetworkChangeReceiver.completeWakefulIntent(intent);
    }

}
