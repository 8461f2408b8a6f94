package com.lanravik.lanravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.lanravik.lanravik.task.ActivateAccountTask;
import com.lanravik.lanravik.task.CreateAssistantAccountTask;
import com.lanravik.lanravik.task.CreateExecutiveAccountTask;
import com.lanravik.lanravik.task.FetchLookupTablesTask;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.ValidatePeopleTask;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Test helper: the stand-in server with the app pointed at it, accounts on it, and waiting. */
public class StandIn implements ResultListener {
    public static final String PASSWORD = "Secret-99";

    public boolean finished;
    public int resultCode = -1;
    public String message;
    public Object result;

    public static StandInServer start() throws Exception {
        Endpoints.environment = 0;
        // The double-click guard's last click outlives the test that made it; the clock does not.
        Field lastClickTime = GeneralUtilities.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
        return new StandInServer().startAsProxy();
    }

    /** Runs the main looper, and lets background tasks run, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user's tap: more than the app's double-click guard after the last one. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog fragment's button, as a user's tap. */
    public static void press(Activity activity, String tag, int button) {
        runUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference with the title, as a user's tap. */
    public static void tapPreference(PreferenceFragment fragment, int titleRes) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i).getTitleRes() == titleRes) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                fragment.onPreferenceTreeClick(screen, screen.getPreference(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No preference " + titleRes);
    }

    /** The message of the dialog fragment shown under the tag. */
    public static String dialogMessage(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    public StandIn await() {
        runUntil(() -> finished);
        return this;
    }

    /** Signs up an executive (type "B") or an assistant ("A") and activates the account. */
    public static void signUp(StandInServer server, String type, String email) {
        signUpWithoutActivation(type, email);
        Context context = RuntimeEnvironment.getApplication();
        StandIn activate = new StandIn();
        new ActivateAccountTask(context, activate, 0).execute(new String[]{email, server.activationToken(email), PASSWORD, PASSWORD});
        assertEquals(1, activate.await().resultCode);
    }

    public static void signUpWithoutActivation(String type, String email) {
        Context context = RuntimeEnvironment.getApplication();
        StandIn signUp = new StandIn();
        String[] form = {"Acme", "Erin " + type, "E" + type, email, PASSWORD, PASSWORD};
        (type.equals("B") ? new CreateExecutiveAccountTask(context, signUp, 0)
                : new CreateAssistantAccountTask(context, signUp, 0)).execute(form);
        assertEquals(1, signUp.await().resultCode);
    }

    /** Signs up and logs in as the log-in screen does, lookup tables included. */
    public static void signUpAndLogIn(StandInServer server, String type, String email) {
        signUp(server, type, email);
        Context context = RuntimeEnvironment.getApplication();
        StandIn logIn = new StandIn();
        new ValidatePeopleTask(context, logIn, 0).execute(new String[]{"2.0", email, PASSWORD, "A", "", "S", "2.0.0", null});
        assertEquals(0, logIn.await().resultCode);
        StandIn tables = new StandIn();
        new FetchLookupTablesTask(context, tables, 0).execute("2.0", "token");
        assertEquals(0, tables.await().resultCode);
    }

    @Override
    public void onStart(int taskId) {
    }

    @Override
    public void onFinish(int taskId, int resultCode, String message, Object result) {
        this.resultCode = resultCode;
        this.message = message;
        this.result = result;
        finished = true;
    }

    @Override
    public void onData(int taskId, Object result) {
    }
}
