/*
 * Robolectric tests of how push messages are handled and how queued actions are resent, run
 * against the test server. push() sends a broadcast shaped like a push message, lets the app's
 * receiver start a service, checks that it is GcmIntentService and runs its intent by hand. Each
 * test then checks local rows, saved preferences or posted notifications. callWithoutNetwork sends
 * an action while no network is active, so it is stored with is_queued set, and queued() counts
 * such rows. Setup logs in an executive, records one call and opens the preferences that the tests
 * edit by raw key.
 */
package com.lanravik.lanravik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.activity.StartUpActivity;
import com.lanravik.lanravik.data.AvailableTag;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PushAndResendTest extends ServerTest {
    /**
     * Prefix of the raw preference keys; tests add a key name to it to remove or overwrite entries
     * that SharedPreferencesUtilities' getters read.
     */
    private static final String KEYS = "com.lanravik.lanravik.util.SharedPreferencesUtilities.";
    /**
     * Action of the call recorded in setup; its ids fill the push extras.
     */
    private CallLogAction call;
    private SharedPreferencesUtilities prefs;

    @Before
    public void anExecutiveWithACall() {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        call = StandIn.recordCall("Carl Caller", server.find("boss@example.com").id, 70, false);
        prefs = new SharedPreferencesUtilities(context);
    }

    /** The push service delivers a message; the service the app starts then runs. */
    private void push(String... extras) {
        // The RECEIVE action and the app's package as category let the broadcast reach the app's
        // push receiver.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lanravik.lanravik");
        // extras is read as name, value pairs, so it needs an even length; for example, eventType,
        // refresh puts one extra.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        context.sendBroadcast(message);
        // Lets the receiver run before the started service is read.
        StandIn.idle();
        Intent service = shadowOf((Application) context).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // The service is created and its intent handled on this thread, so its work is done when
        // push returns.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private int queued() {
        // Counts only rows marked for resend; the cursor is closed before the count is returned.
        Cursor cursor = context.getContentResolver().query(CallLogAction.contentUri, null, "is_queued = ?", new String[]{"1"}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private long opens(int notificationId) {
        // Reads the intent saved in the pending intent of the notification with this id; the
        // method returns the SELECTED_CALL it would open, or 0 if the extra is absent.
        Intent opens = shadowOf(shadowOf(notifications()).getNotification(notificationId).contentIntent).getSavedIntent();
        return opens.getLongExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", 0);
    }

    /**
     * A first sync, with no fetch date yet, brings the calls back, saves the dates and notifies;
     * an alarm for the other call then notifies too, and each notification opens its own call.
     */
    @Test
    public void syncPushFetchesTheActionsAndNotifies() throws Exception {
        // A second call is recorded first, so the server holds two actions and the highest action
        // id is Dora's.
        CallLogAction dora = StandIn.recordCall("Dora Dialer", server.find("boss@example.com").id, 70, false);
        // Local actions, messages and both sync preferences are cleared below, so the push must
        // fetch everything as a first sync.
        context.getContentResolver().delete(CallLogAction.contentUri, null, null);
        context.getContentResolver().delete(CallLogMessage.contentUri, null, null);
        prefs.getEditor().remove(KEYS + "KEY_LAST_FETCH_DATE").remove(KEYS + "KEY_MAX_CALL_LOG_ACTION_ID").commit();

        push("eventType", "sync", "alert", "A new call from Carl Caller", "sourceID", String.valueOf(call.getSourceId()),
                "callLogActionID", String.valueOf(call.getId()));
        // The first server action carries Carl's permanent message id, under which the fetched
        // message must now be stored.
        long permanentId = server.actions().get(0).getLong("callLogMessageID");
        assertEquals("Carl Caller", CallLogMessage.findById(context, permanentId).getCallerName());
        assertNotNull(prefs.getLastFetchDate());
        // After the fetch, the saved maximum is the id of the later call, Dora's, and not the one
        // named in the push.
        assertEquals(dora.getId(), prefs.getMaxCallLogActionId());
        // The sync notification is posted under id 0 and shows the push's alert text.
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("A new call from Carl Caller", shadowOf(shown).getContentText().toString());

        long doraId = server.actions().get(1).getLong("callLogMessageID");
        // The alarm names Dora's message by its permanent id; its notification uses id 1, so the
        // sync notification under id 0 stays.
        push("eventType", "alarm", "alert", "Call Dora back", "callLogMessageID", String.valueOf(doraId));
        assertEquals(permanentId, opens(0));
        assertEquals(doraId, opens(1));
    }

    /** An alarm notifies for an open call, not for a deleted one; without a session nothing happens. */
    @Test
    public void alarmPushNotifiesUnlessTheCallIsDeletedOrNobodyIsLoggedIn() {
        String id = String.valueOf(call.getCallLogMessageId());
        push("eventType", "alarm", "alert", "Call Carl back", "callLogMessageID", id);
        // Alarm notifications are posted under id 1.
        assertEquals("Call Carl back", shadowOf(shadowOf(notifications()).getNotification(1)).getContentText().toString());

        // Cleared so that the size check below counts only what the next push posts.
        notifications().cancelAll();
        CallLogMessage message = CallLogMessage.findById(context, call.getCallLogMessageId());
        // State X is saved to the local row by id, so the next alarm for this call posts nothing.
        message.setMessageState("X");
        context.getContentResolver().update(CallLogMessage.contentUri, message.toContentValues(), "id = ?", new String[]{id});
        push("eventType", "alarm", "alert", "Call Carl back", "callLogMessageID", id);
        assertEquals(0, shadowOf(notifications()).size());

        // With the session token removed, a refresh push must leave the stored person in place.
        prefs.getEditor().remove(KEYS + "KEY_SESSION_TOKEN").commit();
        push("eventType", "refresh");
        assertNotNull(Person.findById(context, server.find("boss@example.com").id));
    }

    /** A refresh wipes what the server no longer has and fetches the rest again: the app opens with the call. */
    @Test
    public void refreshPushFetchesEverythingAgainAndTheAppOpens() {
        // A tag with id 999 exists only on the device, so the refresh must delete it.
        AvailableTag gone = new AvailableTag(context);
        gone.setId(999);
        gone.setTagValue("gone");
        context.getContentResolver().insert(AvailableTag.contentUri, gone.toContentValues());
        push("eventType", "refresh");
        assertNull(AvailableTag.findById(context, 999));

        Activity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place for the get below.
        StandIn.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(CallsActivity.class.getName(), next.getComponent().getClassName());
        Activity calls = Robolectric.buildActivity(CallsActivity.class, next).setup().get();
        ListFragment list = (ListFragment) calls.getFragmentManager().findFragmentById(R.id.fragment_container);
        StandIn.runUntil(() -> list.getListAdapter().getCount() == 1);
        // The adapter item is a cursor already on the row, read by column name.
        Cursor row = (Cursor) list.getListAdapter().getItem(0);
        assertEquals("Carl Caller", row.getString(row.getColumnIndex("caller_name")));
    }

    /** A call recorded and sent while the phone has no network; returns the network that went. */
    private NetworkInfo callWithoutNetwork(ConnectivityManager connectivity) {
        // The mobile network info is kept before the active network is cleared, so tests can
        // restore it later.
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StandIn sent = new StandIn();
        CallLogAction offline = StandIn.newCall("Dora Dialer", server.find("boss@example.com").id, 70, false);
        // The action is sent as a one-element JSON array; with no active network the task queues
        // it.
        new SendCallLogActionsTask(context, sent, 0).execute(new JSONArray().put(offline.toJson()).toString());
        // Blocks until the task reports, so the queued row exists once this returns.
        sent.await();
        return mobile;
    }

    /** Actions sent without a network are queued, and resent when it comes back. */
    @Test
    public void queuedActionsAreResentWhenTheNetworkComesBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = callWithoutNetwork(connectivity);
        assertEquals(1, queued());

        // A phone without a mobile radio, its Wi-Fi off, has nothing to resend on.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // With mobile info removed and Wi-Fi disconnected, the connectivity broadcast must start
        // no service.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.idle();
        assertNull(shadowOf((Application) context).getNextStartedService());

        // The phone has Wi-Fi, off, and mobile data, back on.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // A phone has been up for longer than the receiver's ten seconds between resends.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.idle();
        Intent service = shadowOf((Application) context).getNextStartedService();
        assertEquals(NetworkChangeService.class.getName(), service.getComponent().getClassName());
        // Running the resend service by hand sends the queued action and clears its mark.
        Robolectric.buildIntentService(NetworkChangeService.class, service).create().handleIntent();
        assertEquals(0, queued());
        // The newest server action is the resent one and carries Dora's name.
        JSONObject resent = server.actions().get(server.actions().size() - 1);
        assertEquals("Dora Dialer", resent.getString("callerName"));
    }

    /** A resend the server refuses keeps the mark; the one on the next resume clears it. */
    @Test
    public void refusedResendKeepsTheMarkUntilTheNextResume() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = callWithoutNetwork(connectivity);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);

        String token = prefs.getSessionToken();
        // The stored token is replaced by one the server refuses, so the service's resend fails
        // and the row stays queued.
        prefs.getEditor().putString(KEYS + "KEY_SESSION_TOKEN", "unknown").commit();
        // The service is run with an empty intent and still attempts the resend.
        Robolectric.buildIntentService(NetworkChangeService.class, new Intent()).create().handleIntent();
        assertEquals(1, queued());

        // With the real token back, resuming CallsActivity resends, and the queue drains.
        prefs.getEditor().putString(KEYS + "KEY_SESSION_TOKEN", token).commit();
        Robolectric.buildActivity(CallsActivity.class).setup();
        StandIn.runUntil(() -> queued() == 0);
        // Checks only that the caller name appears somewhere in the server's actions.
        assertTrue(server.actions().toString().contains("Dora Dialer"));
    }
}
