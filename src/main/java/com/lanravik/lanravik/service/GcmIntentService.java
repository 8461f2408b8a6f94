/*
 * Handles push messages delivered by GCM, branching on the "eventType" extra once the message type
 * is "gcm" and a session token and non-zero people ID are stored. A "sync" event posts the token
 * and last fetch date to the fetch endpoint, stores the returned call log actions, advances the
 * stored max action ID and fetch date, and may raise a notification for one action. An "alarm"
 * event raises a notification for a stored call log message. A "refresh" event empties the local
 * tables and refetches lookup tables and call log actions through two tasks. The method ends by
 * releasing the wake lock of the broadcast that started the service.
 */
package com.lanravik.lanravik.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CallDetailsActivity;
import com.lanravik.lanravik.data.AvailableBoss;
import com.lanravik.lanravik.data.AvailableTag;
import com.lanravik.lanravik.data.AvailableTagCallLogAction;
import com.lanravik.lanravik.data.AvailableTagCallLogMessage;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.MessageList;
import com.lanravik.lanravik.data.MessageState;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.receiver.GcmBroadcastReceiver;
import com.lanravik.lanravik.task.FetchCallLogActionsTask;
import com.lanravik.lanravik.task.FetchLookupTablesTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent for one intent at a time on a background thread, so the
 * blocking HTTP post and the waits on the refresh tasks stay off the main thread.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        // The name passed to super labels the worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The session token, people ID, last fetch date and max action ID all come from this
        // wrapper; its editor is used later to write the max ID and fetch date back in a single
        // commit.
        SharedPreferencesUtilities prefs = new SharedPreferencesUtilities(this);
        // Both notification branches post through this manager with the fixed IDs 0 and 1, so each
        // new notification replaces the last one of its kind.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Only regular GCM messages (message type "gcm") are handled here
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips every branch but still reaches the wake lock release at the end of
        // the method.
        if (!extras.isEmpty()) {

            // If the GCM message type was a regular message and we have a sessionToken and
            // a people ID available, work out what type of message it is
            if ("gcm".equals(messageType)
                    && prefs.getSessionToken() != null
                    && prefs.getPeopleId() != 0) {

                // Check for the sync message
                if ("sync".equals(extras.getString("eventType"))) {
                    // Log.VERBOSE is the lowest Android log level, so these info lines appear only
                    // when Endpoints.logLevel is set to verbose or below.
                    if (Endpoints.logLevel <= Log.VERBOSE) {
                        Log.i("GcmIntentService", "Fetching call log actions.");
                    }

                    // Make a request to the sync engine
                    try {
                        // String.valueOf(2.0) gives "2.0", so the protocol version is sent as that
                        // text; the refresh branch passes the same value to its tasks.
                        String version = URLEncoder.encode(String.valueOf(2.0), "UTF-8");
                        // Encoding each value keeps characters such as & or = in the token from
                        // splitting the form body.
                        String sessionToken = URLEncoder.encode(prefs.getSessionToken(), "UTF-8");
                        // The stored fetch date is sent as "since". It only moves forward after a
                        // successful fetch and commit below. Before the first fetch there is none,
                        // and an empty "since" asks for every action.
                        String lastFetchDate = URLEncoder.encode(prefs.getLastFetchDate() != null ? prefs.getLastFetchDate() : "", "UTF-8");

                        // With no stored fetch date the body reads
                        // version=2.0&sessionToken=<token>&since= with an empty since value.
                        String urlParameters =  "version=" + version;
                        urlParameters += "&sessionToken=" + sessionToken;
                        urlParameters += "&since=" + lastFetchDate;

                        // The post blocks this worker thread; the two 30000 values are passed to
                        // HttpPoster as given. An IOException skips the rest of the branch and
                        // leaves the fetch date unchanged, so the next sync asks again from the
                        // same point.
                        String response = HttpPoster.post(
                                Endpoints.getFetchCallLogActionsUrl(getApplicationContext()),
                                urlParameters,
                                30000,
                                30000);

                        // A response that is not a JSON object, or one without "status", throws
                        // JSONException and is only logged.
                        JSONObject responseObj = new JSONObject(response);
                        int status = responseObj.getInt("status");

                        // Status 0 is success; 99 and every other value change nothing locally.
                        if (status == 0) {
                            if (Endpoints.logLevel <= Log.VERBOSE) {
                                Log.i("GcmIntentService", "Successfully fetched call log actions.");
                            }

                            // getJSONArray throws if the key is absent, so a success response
                            // without "callLogActions" is handled like malformed JSON.
                            JSONArray callLogActions = responseObj.getJSONArray("callLogActions");

                            List<ContentValues> callLogActionValues = new ArrayList<ContentValues>();

                            for (int i = 0; i < callLogActions.length(); i++) {
                                // optJSONObject returns null for entries that are not objects, so
                                // such entries are skipped instead of aborting the loop.
                                JSONObject callLogAction = callLogActions.optJSONObject(i);

                                if (callLogAction != null) {
                                    // A null result from saveFromJson leaves that entry out of the
                                    // bulk insert.
                                    CallLogAction record = CallLogAction.saveFromJson(
                                            getApplicationContext(),
                                            callLogAction
                                    );

                                    if (record != null) {
                                        callLogActionValues.add(record.toContentValues());
                                    }
                                }
                            }

                            // Insert the fetched call log actions
                            if (callLogActionValues.size() > 0) {
                                // All collected rows go to the provider in one bulkInsert call
                                // rather than one insert per action.
                                ContentResolver cr = getContentResolver();
                                cr.bulkInsert(CallLogAction.contentUri,
                                        callLogActionValues.toArray(new ContentValues[0]));
                            }

                            // Save the max call log action ID (if applicable)
                            Long maxCallLogActionId = responseObj.getLong("maxCallLogActionID");
                            // The max ID and the fetch date are staged on one editor and written
                            // together by the commit below. If "maxCallLogActionID" is absent, the
                            // getLong just above throws, so neither is saved even though the
                            // actions were already inserted.
                            SharedPreferences.Editor editor = prefs.getEditor();
                            // The stored max only grows: a response maximum of 40 against a stored
                            // 50 leaves 50 in place.
                            if (maxCallLogActionId > prefs.getMaxCallLogActionId()) {
                                editor.putLong("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_MAX_CALL_LOG_ACTION_ID", maxCallLogActionId);
                            }

                            // Save the last sync date
                            editor.putString("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_LAST_FETCH_DATE",
                                    DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));

                            // Commit changes
                            if (editor.commit()) {
                                // If success and the push message contained a notification,
                                // fire a notification for the fetched call log action
                                if (extras.getString("alert") != null) {
                                    // A notification needs "sourceID" and "callLogActionID" extras
                                    // holding decimal numbers; Long.parseLong throws
                                    // NumberFormatException otherwise, and neither catch below
                                    // handles that exception.
                                    long sourceId = Long.parseLong(extras.getString("sourceID"));
                                    long callLogActionId = Long.parseLong(extras.getString("callLogActionID"));

                                    // The action is looked up by its composite key after the
                                    // insert above, so a push naming an action that is not stored
                                    // raises no notification.
                                    CallLogAction callLogAction = CallLogAction.findByIdAndSourceId(
                                            this, callLogActionId, sourceId);

                                    if (callLogAction != null) {
                                        Intent viewMessageIntent = new Intent(this, CallDetailsActivity.class);
                                        // NEW_TASK is needed to start an activity from a service
                                        // context; CLEAR_TASK makes the details screen the only
                                        // activity in that task.
                                        viewMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        // The extra carries the action's call log message ID, so
                                        // the screen opens the message the action belongs to.
                                        viewMessageIntent.putExtra(
                                                "com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL",
                                                callLogAction.getCallLogMessageId());
                                        // Request code 0 keeps this apart from the alarm's (1);
                                        // FLAG_UPDATE_CURRENT makes the one sync notification open
                                        // its latest call.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, viewMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        // The sound is addressed as a resource URI built from the
                                        // package name and the raw resource ID.
                                        Notification.Builder notification = new Notification.Builder(this)
                                                .setSmallIcon(R.drawable.ic_launcher)
                                                .setContentTitle(getString(R.string.app_name))
                                                .setContentText(extras.getString("alert", ""))
                                                .setSound(Uri.parse("android.resource://com.lanravik.lanravik/" + R.raw.notification))
                                                .setContentIntent(pendingIntent);
                                        // ID 0 is shared by every sync notification, so a newer
                                        // one replaces the older one instead of stacking.
                                        notificationManager.notify(0, notification.build());
                                    }
                                }
                            }
                        }

                        else if (status == 99) {
                            // Status 99 is only logged; no stored preference is changed here.
                            if (Endpoints.logLevel <= Log.VERBOSE) {
                                Log.i("GcmIntentService", "Failed to fetch call log actions. People status is revoked.");
                            }
                        }

                        else {
                            if (Endpoints.logLevel <= Log.VERBOSE) {
                                Log.i("GcmIntentService", "Failed to fetch call log actions.");
                            }
                        }
                    }

                    // Catch for any IO exceptions
                    catch (IOException e) {
                        // Network failures are logged and dropped; nothing retries, so the actions
                        // wait for the next sync message.
                        Log.e("GcmIntentService", "IOException. " + e.getMessage());
                        e.printStackTrace();
                    }

                    // Catch for malformed/un-parsable JSON
                    catch (JSONException e) {
                        Log.e("GcmIntentService", "JSONException. " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Check for the alarm message
                else if ("alarm".equals(extras.getString("eventType"))) {

                    // The "callLogMessageID" extra must hold a decimal number; parseLong throws
                    // otherwise.
                    long callLogMessageId = Long.parseLong(extras.getString("callLogMessageID"));
                    String alert = extras.getString("alert");

                    CallLogMessage callMessage = CallLogMessage.findById(this, callLogMessageId);

                    // A missing message, or one whose state is "X", gets no notification.
                    if (callMessage != null && !callMessage.getMessageState().equals("X")) {
                        Intent viewMessageIntent = new Intent(this, CallDetailsActivity.class);
                        viewMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        viewMessageIntent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", callLogMessageId);
                        // Request code 1 and notification ID 1 keep alarm notifications apart from
                        // the sync ones, which use 0; a new alarm replaces the previous alarm
                        // notification and its target.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, viewMessageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification.Builder notification = new Notification.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText(alert)
                                .setSound(Uri.parse("android.resource://com.lanravik.lanravik/" + R.raw.notification))
                                .setContentIntent(pendingIntent);
                        notificationManager.notify(1, notification.build());
                    }

                }

                // Check for the refresh command which wipes out the local data
                else if ("refresh".equals(extras.getString("eventType"))) {
                    // A null selection deletes every row. The deletes are separate calls, not one
                    // transaction, so a failure partway leaves the later tables intact. Then
                    // everything is fetched again, as Settings' refresh does.
                    ContentResolver cr = getContentResolver();

                    // Delete tag data from local storage
                    cr.delete(AvailableTag.contentUri, null, null);
                    cr.delete(AvailableTagCallLogMessage.contentUri, null, null);
                    cr.delete(AvailableTagCallLogAction.contentUri, null, null);

                    // Delete people data from local storage
                    cr.delete(AvailableBoss.contentUri, null, null);
                    cr.delete(Person.contentUri, null, null);
                    cr.delete(PeopleProfile.PEOPLE_PROFILE_URI, null, null);

                    // Delete message list related data from local storage
                    cr.delete(MessageState.contentUri, null, null);
                    cr.delete(MessageList.contentUri, null, null);
                    cr.delete(MessageAction.contentUri, null, null);

                    // Delete call log data from local storage
                    cr.delete(CallLogAction.contentUri, null, null);
                    cr.delete(CallLogMessage.contentUri, null, null);
                    cr.delete(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, null, null);

                    // This thread may wait for each task; the max ID and fetch date are saved as
                    // the sync branch saves them.
                    try {
                        // get() blocks this worker thread until each task finishes, so the lookup
                        // tables are refilled before call log actions are fetched.
                        new FetchLookupTablesTask(this, null, 0).execute(String.valueOf(2.0), prefs.getSessionToken()).get();
                        // The task's result is cast to Long and used as the highest action ID; a
                        // null result skips saving both the max ID and the fetch date.
                        Long maxCallLogActionId = (Long) new FetchCallLogActionsTask(this, null, 0)
                                .execute(String.valueOf(2.0), prefs.getSessionToken(), null).get();
                        if (maxCallLogActionId != null) {
                            SharedPreferences.Editor editor = prefs.getEditor();
                            if (maxCallLogActionId > prefs.getMaxCallLogActionId()) {
                                editor.putLong("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_MAX_CALL_LOG_ACTION_ID", maxCallLogActionId);
                            }
                            editor.putString("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_LAST_FETCH_DATE",
                                    DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
                            // The commit result is not checked here because nothing else depends
                            // on it in this branch.
                            editor.commit();
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        // An interrupted wait or a task that threw ends the refresh after the
                        // deletes, leaving any table not yet refetched empty until a later sync or
                        // refresh.
                        Log.e("GcmIntentService", "Refresh failed. " + e.getMessage());
                    }
                }

            }

        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
