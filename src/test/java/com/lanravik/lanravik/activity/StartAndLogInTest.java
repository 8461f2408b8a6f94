/*
 * Drives the start-up, welcome tour and log-in screens under Robolectric against the test server
 * inherited from ServerTest, and checks which screen each one starts next and what it leaves in
 * shared preferences. Every test builds fresh activities and reads the intent they queued.
 * nextScreen polls through StandIn.runUntil when a screen starts only after background work; a
 * plain getNextStartedActivity read is used where the start is expected during setup. The logIn
 * helper types both fields before pressing the button. The refused and two-factor tests find their
 * dialogs by fragment tag.
 */
package com.lanravik.lanravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndLogInTest extends ServerTest {
    /**
     * Reads and writes the same preferences the screens use, so assertions see what those screens
     * stored; setUp creates it fresh for each test from the inherited context.
     */
    private SharedPreferencesUtilities prefs;

    @Before
    public void setUp() throws Exception {
        prefs = new SharedPreferencesUtilities(context);
    }

    /**
     * Waits until the activity has queued a start, then takes it. peek leaves the intent in place
     * so the polling does not use it up; get removes it, so a later read sees the following start.
     */
    private Intent nextScreen(Activity activity) {
        StandIn.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Registration happens once per version; then the tour, the log-in or the calls screen opens. */
    @Test
    public void startRegistersOnceAndRoutesByWhatIsStored() {
        // First start with empty preferences: the welcome flag is unset, so the tour opens, and
        // registration stores a non-empty id and a version code of 200.
        Activity first = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertEquals(ViewPagerActivity.class.getName(), nextScreen(first).getComponent().getClassName());
        String registrationId = prefs.getGcmRegistrationId();
        assertFalse(registrationId.isEmpty());
        assertEquals(200, prefs.getVersionCode());

        // With the tour marked as shown and no session stored, the second start goes to log-in.
        // The unchanged registration id shows that registering was not repeated for the same
        // version code.
        prefs.setHasShownWelcomeScreen(true);
        Activity second = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertEquals(LogInActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(registrationId, prefs.getGcmRegistrationId());

        // Writes a session token and a people id straight under the preference keys' full names;
        // with both stored, the third start routes to the calls screen.
        prefs.getEditor().putString("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_SESSION_TOKEN", "token")
                .putLong("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_PEOPLE_ID", 7).commit();
        Activity third = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertEquals(CallsActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeTourPagesBackAndSignsIn() {
        ViewPagerActivity tour = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.view_pager);
        // The tour has four pages. Back on the last page (index 3) steps to index 2 instead of
        // leaving the activity.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        tour.onBackPressed();
        assertEquals(2, pager.getCurrentItem());

        // Sign up first marks the tour as shown and then opens account creation; sign in opens the
        // log-in screen.
        StandIn.click(tour.findViewById(R.id.button_sign_up));
        assertTrue(prefs.hasShownWelcomeScreen());
        assertEquals(CreateAccountStartPage.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        StandIn.click(tour.findViewById(R.id.button_sign_in));
        assertEquals(LogInActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
    }

    /** A log-in fetches the tables, opens the setup wizard and offers the e-mail next time. */
    @Test
    public void logInFetchesTablesAndRemembersTheEmail() {
        // The account must exist on the test server first, or the log-in has no one to match.
        StandIn.signUp(server, "B", "boss@example.com");
        Activity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        logIn(logIn, "boss@example.com", StandIn.PASSWORD);

        assertEquals(SetupWizardActivity.class.getName(), nextScreen(logIn).getComponent().getClassName());
        // The person type comes back from the fetched tables under the stored people id, and a
        // fetch date is recorded.
        assertEquals("B", Person.findById(context, prefs.getPeopleId()).getPersonType());
        assertTrue(prefs.getLastFetchDate() != null);
        // A fresh log-in screen prefills the e-mail from the previous successful log-in.
        Activity again = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertEquals("boss@example.com", ((EditText) again.findViewById(R.id.edit_text_email)).getText().toString());
    }

    @Test
    public void refusedLogInShowsTheServersMessageAndStays() {
        StandIn.signUp(server, "B", "boss@example.com");
        Activity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        logIn(logIn, "boss@example.com", "wrong");
        // The refusal arrives asynchronously, so the test polls for the dialog before reading its
        // text. isFinishing returning false shows the screen stays open.
        StandIn.runUntil(() -> StandIn.dialogMessage(logIn, "alertDialogFragment") != null);
        assertEquals("The e-mail address or the password is wrong.", StandIn.dialogMessage(logIn, "alertDialogFragment"));
        assertFalse(logIn.isFinishing());
    }

    @Test
    public void twoFactorCodeIsAskedForAndLogsIn() {
        StandIn.signUp(server, "B", "two@example.com");
        // Makes the server demand a second factor for this account, so the log-in stops at a code
        // dialog instead of moving on.
        server.requireTwoFactor("two@example.com");
        Activity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        logIn(logIn, "two@example.com", StandIn.PASSWORD);
        StandIn.runUntil(() -> logIn.getFragmentManager().findFragmentByTag("twoFactorAuthenticationDialogFragment") != null);
        AlertDialog codeDialog = (AlertDialog) ((DialogFragment) logIn.getFragmentManager()
                .findFragmentByTag("twoFactorAuthenticationDialogFragment")).getDialog();
        ((EditText) codeDialog.findViewById(R.id.edit_text_two_factor_authentication)).setText(server.twoFactorCode("two@example.com"));
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SetupWizardActivity.class.getName(), nextScreen(logIn).getComponent().getClassName());
        assertNotNull(prefs.getSessionToken());
    }

    /**
     * Shared by the log-in tests: fills e-mail and password, then presses log in. The outcome is
     * asynchronous, and each caller waits for its own result.
     */
    private void logIn(Activity logIn, String email, String password) {
        StandIn.type(logIn, R.id.edit_text_email, email);
        StandIn.type(logIn, R.id.edit_text_password, password);
        StandIn.click(logIn.findViewById(R.id.button_log_in));
    }
}
