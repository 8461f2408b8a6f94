/*
 * Drives the app's background tasks and screens from tests against a StandInServer, and is itself
 * the ResultListener those tasks report to. Each account, call or tag helper makes a fresh
 * StandIn, hands it to a task with task id 0, and executes the task. await then runs the main
 * looper until onFinish marks the listener finished, and the helper asserts the result code. start
 * must run first in a test: it resets the app's endpoint choice and the click guard, and returns
 * the server started by startAsProxy. runUntil, idle, click, press and tapPreference all advance
 * Robolectric's main looper, so the UI has caught up before the test inspects it.
 */
package com.lanravik.lanravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;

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
import com.lanravik.lanravik.data.Source;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.task.ActivateAccountTask;
import com.lanravik.lanravik.task.AddAssistantForExecutiveTask;
import com.lanravik.lanravik.task.AddExecutiveForAssistantTask;
import com.lanravik.lanravik.task.CreateAssistantAccountTask;
import com.lanravik.lanravik.task.CreateExecutiveAccountTask;
import com.lanravik.lanravik.task.FetchCallLogActionsTask;
import com.lanravik.lanravik.task.FetchLookupTablesTask;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.task.SendTagTask;
import com.lanravik.lanravik.task.ValidatePeopleTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Test helper: the stand-in server with the app pointed at it, accounts on it, and waiting. */
public class StandIn implements ResultListener {
    /**
     * Sign-up, activation and log-in all use this one password, filling both the password field
     * and its confirmation, so any account made here can log in with it.
     */
    public static final String PASSWORD = "Secret-99";

    /**
     * Written only by onFinish and polled by await; the other result fields hold the task's answer
     * only once this is true.
     */
    public boolean finished;
    /**
     * Starts at -1, so a listener that was never called differs from one whose task reported 0 or
     * 1.
     */
    public int resultCode = -1;
    public String message;
    public Object result;

    public static StandInServer start() throws Exception {
        // The field is static and outlives a test, so every test sets it again before any task
        // builds a request.
        Endpoints.environment = 0;
        // The double-click guard's last click outlives the test that made it; the clock does not.
        Field lastClickTime = GeneralUtilities.class.getDeclaredField("lastClickTime");
        // The field is private, so it is opened by reflection. setLong with a null target writes
        // the static value, because a static field needs no instance. With the stored time back at
        // 0, a click made in an earlier test, at a time the fresh clock has not reached, cannot
        // count as a recent one.
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
        return new StandInServer().startAsProxy();
    }

    /** Runs the main looper, and lets background tasks run, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) {
        // The 15-second limit is measured in wall time, not looper time, so a task that never
        // finishes fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
            // Each pass runs every message now due on the main looper, where AsyncTask posts its
            // results, and then sleeps 5 ms so the executor threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test, with the cause attached, and the loop does not go
                // on spinning without its sleep.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap: more than the app's double-click guard after the last one. */
    public static void click(View view) {
        // The looper clock moves forward one second first, so this tap falls more than the guard's
        // interval after any earlier one. The idle afterwards runs whatever the click queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in a text field. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The preferences a settings screen shows. */
    public static PreferenceFragment preferences(Activity activity) {
        // The settings screen must host its PreferenceFragment in R.id.fragment_container; any
        // other fragment there fails the cast.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Presses a dialog fragment's button, as a user's tap. */
    public static void press(Activity activity, String tag, int button) {
        // A dialog fragment is shown through a transaction that may still be queued, so the helper
        // waits until the fragment manager knows the tag before looking it up.
        runUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        // The same one-second advance as click, so the button press counts as a separate tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference with the title, as a user's tap. */
    public static void tapPreference(PreferenceFragment fragment, int titleRes) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Only the screen's top-level preferences are searched, in order, and the first whose
        // title resource matches is tapped.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i).getTitleRes() == titleRes) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The matched preference goes straight to the fragment's onPreferenceTreeClick,
                // with the screen as its parent.
                fragment.onPreferenceTreeClick(screen, screen.getPreference(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // If no top-level preference has that title, the test fails with the resource id in the
        // message.
        throw new AssertionError("No preference " + titleRes);
    }

    /** Opens the dialog of the preference with the title, as a tap does. */
    public static AlertDialog openPreference(PreferenceFragment fragment, int titleRes) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i).getTitleRes() == titleRes) {
                // Unlike tapPreference, this neither advances the clock nor goes through the
                // fragment. The screen's own item click at position i opens a DialogPreference's
                // dialog, which is then read back from the preference.
                screen.onItemClick(null, null, i, 0);
                idle();
                // The cast fails unless the matched preference is a DialogPreference whose dialog
                // is an AlertDialog.
                return (AlertDialog) ((DialogPreference) screen.getPreference(i)).getDialog();
            }
        }
        throw new AssertionError("No preference " + titleRes);
    }

    /** The message of the dialog fragment shown under the tag. */
    public static String dialogMessage(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null while nothing is shown under the tag, which is what shownMessage in the
        // tests polls for.
        return dialog == null ? null : shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    /**
     * Keeps the test waiting, while the main looper runs, until this listener's onFinish has been
     * called, or fails at the runUntil limit. Returning this lets a caller read the result fields
     * inline.
     */
    public StandIn await() {
        runUntil(() -> finished);
        return this;
    }

    /** Signs up an executive (type "B") or an assistant ("A") and activates the account. */
    public static void signUp(StandInServer server, String type, String email) {
        signUpWithoutActivation(type, email);
        activate(server, email);
    }

    public static void signUpWithoutActivation(String type, String email) {
        StandIn signUp = new StandIn();
        // The six values are passed to the task in this order. The name is "Erin " plus the type,
        // so a "B" sign-up gives "Erin B", the name refreshFillsTheTablesAgain expects back.
        String[] form = {"Acme", "Erin " + type, "E" + type, email, PASSWORD, PASSWORD};
        (type.equals("B") ? new CreateExecutiveAccountTask(context(), signUp, 0)
                : new CreateAssistantAccountTask(context(), signUp, 0)).execute(form);
        // A successful sign-up reports 1 here, while the log-in and fetch tasks below report 0.
        // The code differs by task, so each helper asserts its own.
        assertEquals(1, signUp.await().resultCode);
    }

    /** Adds an activated assistant to an executive's account. */
    public static void addAssistant(StandInServer server, String bossEmail, String email) {
        StandIn add = new StandIn();
        // The assistant's name is "Ann " plus the first character of the e-mail. The executive is
        // named by the id the server holds for bossEmail, so that executive must already be signed
        // up.
        new AddAssistantForExecutiveTask(context(), add, 0).execute(new String[]{"Ann " + email.charAt(0), "AA", email,
                String.valueOf(server.find(bossEmail).id)});
        assertEquals(1, add.await().resultCode);
        // Added accounts are activated just as signed-up ones are, with the token the server holds
        // for that e-mail.
        activate(server, email);
    }

    /** Adds an activated executive to an assistant's account. */
    public static void addExecutive(StandInServer server, String assistantEmail, String email) {
        StandIn add = new StandIn();
        new AddExecutiveForAssistantTask(context(), add, 0).execute(new String[]{"Erin " + email, "EO", email, "1",
                String.valueOf(server.find(assistantEmail).id)});
        assertEquals(1, add.await().resultCode);
        activate(server, email);
    }

    public static void activate(StandInServer server, String email) {
        StandIn activate = new StandIn();
        // The token is read from the server's record for the e-mail, and PASSWORD fills both
        // password fields.
        new ActivateAccountTask(context(), activate, 0).execute(new String[]{email, server.activationToken(email), PASSWORD, PASSWORD});
        assertEquals(1, activate.await().resultCode);
    }

    /** Signs up and logs in as the log-in screen does, lookup tables included. */
    public static void signUpAndLogIn(StandInServer server, String type, String email) {
        signUp(server, type, email);
        logIn(email);
    }

    /** Logs in as the log-in screen does: the lookup tables and the call log actions are fetched. */
    public static void logIn(String email) {
        StandIn logIn = new StandIn();
        // The task id and the listener change from helper to helper, but the log-in arguments stay
        // the same for every account; only the e-mail varies.
        new ValidatePeopleTask(context(), logIn, 0).execute(new String[]{"2.0", email, PASSWORD, "A", "", "S", "2.0.0", null});
        // The two fetches start only after the log-in has reported 0, the lookup tables first and
        // then the call log actions, as the Javadoc says the log-in screen does.
        assertEquals(0, logIn.await().resultCode);
        StandIn tables = new StandIn();
        new FetchLookupTablesTask(context(), tables, 0).execute("2.0", "token");
        assertEquals(0, tables.await().resultCode);
        StandIn actions = new StandIn();
        new FetchCallLogActionsTask(context(), actions, 0).execute("2.0", "token", null);
        assertEquals(0, actions.await().resultCode);
    }

    /** Another person takes the phone: local data is wiped as a log-out does, then the log-in. */
    public static void switchTo(String email) {
        // Every table in this list is emptied through the content resolver with no selection, and
        // the shared preferences are cleared after it, so the next logIn starts from an empty
        // device. A table left out of the list keeps the earlier person's rows.
        for (Uri table : new Uri[]{AvailableTag.contentUri, AvailableTagCallLogMessage.contentUri, AvailableTagCallLogAction.contentUri,
                AvailableBoss.contentUri, Person.contentUri, PeopleProfile.PEOPLE_PROFILE_URI, MessageState.contentUri,
                MessageList.contentUri, Source.SOURCE_URI, MessageAction.contentUri, CallLogAction.contentUri,
                CallLogMessage.contentUri, TemporaryCallLogMessageMap.TEMPORARY_MAP_URI}) {
            context().getContentResolver().delete(table, null, null);
        }
        new SharedPreferencesUtilities(context()).clearPreferences();
        logIn(email);
    }

    /**
     * Records a new call in the boss's call log as the add-a-call screen does, with the action
     * number given and the tags given, and sends it. Returns the action.
     */
    public static CallLogAction recordCall(String callerName, long bossId, long actionNumber, boolean urgent, long... tags) {
        // The call is stored on the device through newCall, and then that single action is sent as
        // a one-element JSON array, which must report 0.
        CallLogAction action = newCall(callerName, bossId, actionNumber, urgent, tags);
        StandIn sent = new StandIn();
        new SendCallLogActionsTask(context(), sent, 0).execute(new JSONArray().put(action.toJson()).toString());
        assertEquals(0, sent.await().resultCode);
        return action;
    }

    /** The call of recordCall, stored on the device and not sent. */
    public static CallLogAction newCall(String callerName, long bossId, long actionNumber, boolean urgent, long... tags) {
        SharedPreferencesUtilities session = new SharedPreferencesUtilities(context());
        CallLogAction action = new CallLogAction(context());
        // The id comes from CallLogAction.nextId before anything is inserted; the tag links below
        // reuse it.
        action.setId(CallLogAction.nextId(context()));
        action.setSourceId(session.getSourceId());
        action.setPeopleId(session.getPeopleId());
        action.setBossId(bossId);
        // The boss's message action is looked up locally by its action number, and its message id
        // and update mark go onto the call. The number must therefore be one of the actions stored
        // on the device for that boss.
        MessageAction messageAction = MessageAction.findByPeopleAndAction(context(), bossId, actionNumber);
        action.setMessageActionId(messageAction.getMessageId());
        action.setIsUrgent(urgent ? 1 : 0);
        action.setUpdatedMark(messageAction.getShowUpdateMark());
        action.setCallerName(callerName);
        action.setCallerPhone("555-0100");
        action.setCallerPhoneType("M");
        action.setHeadline("About " + callerName);
        // The action date and the creation date are the same instant, formatted with a numeric
        // zone offset.
        action.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
        action.setCreatedOn(action.getActionDate());
        // The message is built from the action, and its row id is written both into the action and
        // into the temporary map.
        CallLogMessage message = new CallLogMessage(context(), action);
        action.setCallLogMessageId(message.getRowId());
        TemporaryCallLogMessageMap map = new TemporaryCallLogMessageMap(context());
        map.setTemporaryCallLogMessageId(message.getRowId());
        // Rows are inserted in this order: the map, the message, the action, and then any tag
        // links.
        context().getContentResolver().insert(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, map.toContentValues());
        context().getContentResolver().insert(CallLogMessage.contentUri, message.toContentValues());
        context().getContentResolver().insert(CallLogAction.contentUri, action.toContentValues());
        // Each tag id adds one link row, keyed by the action's id and source id. No tags adds
        // none, and a repeated id adds a repeated link.
        for (long tag : tags) {
            AvailableTagCallLogAction link = new AvailableTagCallLogAction(context());
            link.setCallLogActionId(action.getId());
            link.setSourceId(action.getSourceId());
            link.setTagId(tag);
            context().getContentResolver().insert(AvailableTagCallLogAction.contentUri, link.toContentValues());
        }
        return action;
    }

    /** Creates a tag in the boss's call log as the add-tag dialog does; returns its id. */
    public static long createTag(long bossId, String name) {
        StandIn created = new StandIn();
        // The boss id is passed as a string, followed by the tag's name.
        new SendTagTask(context(), created, 0).execute(String.valueOf(bossId), name);
        assertEquals(0, created.await().resultCode);
        // The tag is found again by tag_value, so the first row with that name gives the id, and
        // names should be unique in the local table.
        Cursor tag = context().getContentResolver().query(AvailableTag.contentUri, null, "tag_value = ?", new String[]{name}, null);
        tag.moveToFirst();
        long id = tag.getLong(tag.getColumnIndex("id"));
        tag.close();
        return id;
    }

    private static Context context() {
        // Each call reads Robolectric's current application, so the helpers use the one set up for
        // the running test.
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public void onStart(int taskId) {
    }

    @Override
    public void onFinish(int taskId, int resultCode, String message, Object result) {
        this.resultCode = resultCode;
        this.message = message;
        this.result = result;
        // finished is set after the result fields, so await never sees it true before they hold
        // the result.
        finished = true;
    }

    /**
     * Only the finish is recorded; data a task reports along the way is dropped.
     */
    @Override
    public void onData(int taskId, Object result) {
    }
}
