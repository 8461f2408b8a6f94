/*
 * Tests the account screens end to end against the StandInServer: password reset, support
 * requests, activation with two-factor, refreshing call data, and log-out, whether asked for or
 * forced by a revoked session. Each test builds real activities with Robolectric and drives them
 * through StandIn's tap, type and press helpers. It waits for the app's alert dialog to show its
 * message, then checks both what the server recorded and what is left in the device's tables and
 * preferences.
 */
package com.lanravik.lanravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountHousekeepingTest extends ServerTest {
    /**
     * The tags of the settings screen's two confirmation dialogs, written out as strings. If a tag
     * changes, press waits for a fragment that never appears and times out.
     */
    private static final String REFRESH = "com.lanravik.lanravik.fragment.SettingsFragment.ALERT_DIALOG_TAG_REFRESH_CALL_DATA";
    private static final String LOG_OUT = "com.lanravik.lanravik.fragment.SettingsFragment.ALERT_DIALOG_TAG_LOG_OUT";


    private static String shownMessage(Activity activity) {
        // A dialog that never appears fails the test at the runUntil limit; once it is found, its
        // message is read again and returned.
        StandIn.runUntil(() -> StandIn.dialogMessage(activity, "alertDialogFragment") != null);
        return StandIn.dialogMessage(activity, "alertDialogFragment");
    }

    @Test
    public void resetPasswordGetsTheServersConfirmationOrRefusal() {
        // The account is only signed up, not logged in, because the reset flow starts from the
        // log-in screen.
        StandIn.signUp(server, "B", "boss@example.com");
        Activity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        StandIn.click(logIn.findViewById(R.id.text_view_forgot_password));
        // The forgot-password link starts the reset screen with an intent, and the test builds
        // that screen from the same intent.
        Intent forgot = shadowOf(logIn).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        StandIn.type(reset, R.id.edit_text_email, "boss@example.com");
        StandIn.click(reset.findViewById(R.id.button_reset_password));
        assertEquals("A link to reset your password was sent to boss@example.com.", shownMessage(reset));
        assertEquals("boss@example.com", server.passwordResets().get(0));

        // A second reset screen, built without an intent, checks the refusal for an address no
        // account uses.
        Activity unknown = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        StandIn.type(unknown, R.id.edit_text_email, "nobody@example.com");
        StandIn.click(unknown.findViewById(R.id.button_reset_password));
        assertEquals("No account uses that e-mail address.", shownMessage(unknown));
    }

    @Test
    public void contactSupportFromSettingsSendsTheRequest() throws Exception {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StandIn.tapPreference(StandIn.preferences(settings), R.string.preference_contact_support);
        // ContactSupport is built from the intent that Settings started, and its e-mail field
        // arrives filled in with the logged-in account's address.
        Activity support = Robolectric.buildActivity(ContactSupport.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("boss@example.com", ((EditText) support.findViewById(R.id.edit_text_email)).getText().toString());

        StandIn.click(support.findViewById(R.id.button_contact_support));
        // The first send, with no subject, is answered with the empty-subject message, and that
        // dialog must be dismissed before the form is filled in and sent again.
        assertEquals(context.getString(R.string.empty_subject_message), shownMessage(support));
        StandIn.press(support, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);
        StandIn.type(support, R.id.edit_text_subject, "Alarms");
        StandIn.type(support, R.id.edit_text_note, "The alarm rang twice.");
        StandIn.click(support.findViewById(R.id.button_contact_support));
        assertEquals(context.getString(R.string.support_request_sent_message), shownMessage(support));
        // The note reaches the server in the request's message field.
        assertEquals("The alarm rang twice.", server.supportRequests().get(0).getString("message"));
    }

    /** A new account is activated from the log-in screen with the mailed code, then logs in. */
    @Test
    public void activationChecksTheCodeAndTellsOfTwoFactor() {
        // Signed up without activation, so the server still holds an unused token when the log-in
        // screen sends a code.
        StandIn.signUpWithoutActivation("B", "two@example.com");
        server.requireTwoFactor("two@example.com");
        Activity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        StandIn.type(logIn, R.id.edit_text_email, "two@example.com");
        StandIn.type(logIn, R.id.edit_text_password, StandIn.PASSWORD);
        StandIn.type(logIn, R.id.edit_text_activation_code, "1");
        StandIn.click(logIn.findViewById(R.id.button_log_in));
        // The code "1" is answered with the wrong-code message, and the test then retries with the
        // real token.
        assertEquals("The activation code is wrong.", shownMessage(logIn));

        StandIn.press(logIn, "alertDialogFragment", DialogInterface.BUTTON_POSITIVE);
        StandIn.type(logIn, R.id.edit_text_activation_code, server.activationToken("two@example.com"));
        StandIn.click(logIn.findViewById(R.id.button_log_in));
        assertEquals(context.getString(R.string.activate_account_2fa_message), shownMessage(logIn));
        // Once the right code has been used, the server no longer holds a token for the e-mail.
        assertNull(server.activationToken("two@example.com"));
    }

    @Test
    public void refreshFillsTheTablesAgain() {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Every local person row is deleted, so the refresh is the only way the logged-in
        // executive's name can come back.
        context.getContentResolver().delete(Person.contentUri, null, null);
        StandIn.tapPreference(StandIn.preferences(settings), R.string.preference_refresh_call_data);
        StandIn.press(settings, REFRESH, DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.refresh_call_data_success), shownMessage(settings));
        assertEquals("Erin B", Person.findById(context, new SharedPreferencesUtilities(context).getPeopleId()).getName());
        // The progress dialog shown during the refresh is gone by the time the success message
        // appears.
        assertNull(settings.getFragmentManager().findFragmentByTag("ProgressDialog"));
    }

    /** A revoked session found by the refresh logs out once, as a log-out does. */
    @Test
    public void revokedSessionLogsOutOnceAndWipesLocalData() {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        SharedPreferencesUtilities prefs = new SharedPreferencesUtilities(context);
        // Set before the forced log-out, so the test can show that the welcome flag survives the
        // wipe while the session token does not.
        prefs.setHasShownWelcomeScreen(true);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The sessions are revoked on the server after the settings screen is up, so the refresh
        // is the first request to meet the revoked session.
        server.revokeSessions("boss@example.com");
        StandIn.tapPreference(StandIn.preferences(settings), R.string.preference_refresh_call_data);
        StandIn.press(settings, REFRESH, DialogInterface.BUTTON_POSITIVE);

        // The log-out ends by starting StartUpActivity. peek leaves the intent in place for
        // getNextStartedActivity below.
        StandIn.runUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(StartUpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs.getSessionToken());
        assertTrue(prefs.hasShownWelcomeScreen());
        assertNull(Person.findById(context, server.find("boss@example.com").id));
    }

    /** The calls screen under Settings hears the log-out and forgets the list it showed. */
    @Test
    public void logOutEndsTheSessionAndWipesLocalData() {
        StandIn.signUpAndLogIn(server, "B", "boss@example.com");
        // A calls screen with list "U" selected is opened before the log-out, so the test can
        // check afterwards that its saved choice was cleared.
        Activity calls = Robolectric.buildActivity(CallsActivity.class, new Intent()
                .putExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", "U")).setup().get();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StandIn.tapPreference(StandIn.preferences(settings), R.string.preference_log_out);
        StandIn.press(settings, LOG_OUT, DialogInterface.BUTTON_POSITIVE);

        StandIn.runUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(StartUpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(new SharedPreferencesUtilities(context).getSessionToken());
        assertNull(Person.findById(context, server.find("boss@example.com").id));
        // The selected list is read from the calls activity's private preferences under the same
        // key the intent used; null means the log-out removed it.
        assertNull(calls.getPreferences(Context.MODE_PRIVATE).getString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", null));
    }
}
