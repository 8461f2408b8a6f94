/*
 * Robolectric tests of account creation against the server from ServerTest. signUp opens the start
 * page, presses a role button and passes the started intent to submit, which fills
 * CreateAccountActivity and presses create. next waits for the screen the form starts once the
 * server answers, and builds that screen from its intent. The tests then add people through
 * addPerson, dismiss success dialogs by tag, and check the types, organisation ids and member
 * lists the server stored. Other tests cover the form's own checks, a duplicate refusal and a
 * stopped server.
 */
package com.lanravik.lanravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.ServerTest;
import com.lanravik.lanravik.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

public class CreateAccountsTest extends ServerTest {

    /** From the start page's button to the sign-up form, filled and sent. */
    private Activity signUp(int button, String email) {
        // Each call builds a fresh start page; the button chosen decides the person type the
        // server stores, as the tests check.
        Activity start = Robolectric.buildActivity(CreateAccountStartPage.class).setup().get();
        StandIn.click(start.findViewById(button));
        return submit(shadowOf(start).getNextStartedActivity(), email, StandIn.PASSWORD);
    }

    /**
     * The same intent can be submitted several times, each time into a new form, which the
     * bad-form test relies on.
     */
    private Activity submit(Intent intent, String email, String password) {
        Activity form = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
        StandIn.type(form, R.id.edit_text_name, "Erin Example");
        StandIn.type(form, R.id.edit_text_initials, "EE");
        StandIn.type(form, R.id.edit_text_company_name, "Acme");
        StandIn.type(form, R.id.edit_text_email, email);
        StandIn.type(form, R.id.edit_text_password, password);
        // Returns right after the click while the server's answer is still pending, so callers
        // wait in next or on a dialog.
        StandIn.click(form.findViewById(R.id.button_create_account));
        return form;
    }

    /** The screen the sign-up opened, once the server has answered. */
    private Activity next(Activity from) {
        // peekNextStartedActivity checks without consuming, then getNextStartedActivity takes that
        // same intent.
        StandIn.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class name in the intent is resolved by reflection, so one helper can open
            // whichever screen the sign-up chose.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion, so the tests need no
            // throws clause.
            throw new AssertionError(e);
        }
    }

    private void addPerson(Activity addPerson, String name, String email) {
        StandIn.type(addPerson, R.id.edit_text_name, name);
        // The initials are fixed because no test checks them; the add button shares its id with
        // the sign-up form's create button.
        StandIn.type(addPerson, R.id.edit_text_initials, "XY");
        StandIn.type(addPerson, R.id.edit_text_email, email);
        StandIn.click(addPerson.findViewById(R.id.button_create_account));
    }

    @Test
    public void executiveSignsUpAndAddsAnAssistant() {
        // Executive sign-up leads straight to the add-your-assistant screen, and the server keeps
        // an activation token for the new account.
        Activity addPerson = next(signUp(R.id.button_executive, "boss@example.com"));
        StandInServer.Person boss = server.find("boss@example.com");
        assertEquals("B", boss.type);
        assertNotNull(boss.activationToken);
        assertEquals(context.getString(R.string.add_your_assistant),
                ((TextView) addPerson.findViewById(R.id.text_view_title)).getText().toString());

        addPerson(addPerson, "Ann Assistant", "ann@example.com");
        // Dismissing the success dialog moves on to log-in.
        StandIn.press(addPerson, "alertDialogFragmentSuccess", DialogInterface.BUTTON_POSITIVE);
        assertEquals(LogInActivity.class.getName(), shadowOf(addPerson).getNextStartedActivity().getComponent().getClassName());
        StandInServer.Person assistant = server.find("ann@example.com");
        assertEquals("A", assistant.type);
        // The assistant joins the executive's organisation and appears in the executive's member
        // list.
        assertEquals(boss.orgId, assistant.orgId);
        assertTrue(boss.members.contains(assistant.id));
    }

    /** An assistant adds two executives, then is done; once active, her calls screen offers both. */
    @Test
    public void assistantSignsUpAndAddsTwoExecutives() {
        Activity addExecutive = next(signUp(R.id.button_assistant, "ann@example.com"));
        assertTrue(addExecutive instanceof AddExecutiveActivity);
        for (String email : new String[]{"boss@example.com", "bea@example.com"}) {
            // Each executive gets the fixed first name plus the address's second character, so the
            // two names differ.
            addPerson(addExecutive, "Erin " + email.charAt(1), email);
            StandIn.press(addExecutive, "alertDialogFragmentAddExecutiveSuccess", DialogInterface.BUTTON_POSITIVE);
            // After each success the email field is cleared, ready for the next executive.
            assertEquals("", ((EditText) addExecutive.findViewById(R.id.edit_text_email)).getText().toString());
        }
        // Skip ends the adding, and the success dialog then leads to log-in.
        StandIn.click(addExecutive.findViewById(R.id.button_skip));
        StandIn.press(addExecutive, "alertDialogFragmentSuccess", DialogInterface.BUTTON_POSITIVE);
        assertEquals(LogInActivity.class.getName(), shadowOf(addExecutive).getNextStartedActivity().getComponent().getClassName());
        StandInServer.Person ann = server.find("ann@example.com");
        for (String email : new String[]{"boss@example.com", "bea@example.com"}) {
            assertEquals("B", server.find(email).type);
            assertEquals(ann.orgId, server.find(email).orgId);
            assertTrue(ann.members.contains(server.find(email).id));
        }

        // Once activated and logged in, the assistant's drawer holds one group per added
        // executive, two in all.
        StandIn.activate(server, "ann@example.com");
        StandIn.logIn("ann@example.com");
        Activity calls = Robolectric.buildActivity(CallsActivity.class).setup().get();
        ExpandableListView bosses = (ExpandableListView) calls.findViewById(R.id.expandable_list_view_tags);
        StandIn.runUntil(() -> bosses.getExpandableListAdapter().getGroupCount() == 2);
    }

    @Test
    public void receptionistAddsPeopleThenIsDone() {
        Activity addPerson = next(signUp(R.id.button_receptionist, "desk@example.com"));
        addPerson(addPerson, "Pat Person", "pat@example.com");
        // For a receptionist the success dialog clears the form to add another person instead of
        // moving on.
        StandIn.press(addPerson, "alertDialogFragmentAddPersonForReceptionistSuccess", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", ((EditText) addPerson.findViewById(R.id.edit_text_name)).getText().toString());
        StandIn.click(addPerson.findViewById(R.id.button_skip));
        StandIn.press(addPerson, "alertDialogFragmentSuccess", DialogInterface.BUTTON_POSITIVE);
        assertEquals(LogInActivity.class.getName(), shadowOf(addPerson).getNextStartedActivity().getComponent().getClassName());
        assertEquals("R", server.find("desk@example.com").type);
        // The receptionist is stored as type R, and each person added is stored as an executive,
        // type B.
        assertEquals("B", server.find("pat@example.com").type);
    }

    @Test
    public void sharedCallLogIsCreatedAndGetsMembers() {
        Activity start = Robolectric.buildActivity(CreateAccountStartPage.class).setup().get();
        StandIn.click(start.findViewById(R.id.button_team));
        // The team button leads to naming the shared log first; creating it then starts the
        // ordinary account form.
        Activity log = Robolectric.buildActivity(CreateSharedCallLogActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        StandIn.type(log, R.id.edit_text_shared_call_log_name, "Front Desk");
        StandIn.click(log.findViewById(R.id.button_create_shared_call_log));
        Activity addMember = next(submit(shadowOf(log).getNextStartedActivity(), "lead@example.com", StandIn.PASSWORD));

        addPerson(addMember, "Mo Member", "mo@example.com");
        // Waits only for the success dialog to appear; it is not dismissed.
        StandIn.runUntil(() -> addMember.getFragmentManager().findFragmentByTag("alertDialogFragmentAddPersonForSharedCallLogSuccess") != null);
        StandInServer.Person member = server.find("mo@example.com");
        StandInServer.Person lead = server.find("lead@example.com");
        assertEquals(lead.orgId, member.orgId);
        // The shared log counts two members, the lead and the one person added.
        assertEquals(2, server.teamLog(lead.orgId).members.size());
        assertEquals("Q", server.teamLog(lead.orgId).type);
        assertEquals("Front Desk", server.teamLog(lead.orgId).name);
    }

    /** The form's own checks come first, then the server's refusal; neither leaves the form. */
    @Test
    public void badFormsAndRefusalsShowTheirMessages() {
        Activity start = Robolectric.buildActivity(CreateAccountStartPage.class).setup().get();
        StandIn.click(start.findViewById(R.id.button_executive));
        Intent executive = shadowOf(start).getNextStartedActivity();
        // A short password is caught by the form, and the message is read from the dialog under
        // alertDialogFragment.
        Activity weak = submit(executive, "boss@example.com", "short");
        assertEquals(context.getString(R.string.invalid_password_message), StandIn.dialogMessage(weak, "alertDialogFragment"));
        // The email check uses the same intent and the same dialog tag.
        Activity badEmail = submit(executive, "boss(at)example.com", StandIn.PASSWORD);
        assertEquals(context.getString(R.string.invalid_email_message), StandIn.dialogMessage(badEmail, "alertDialogFragment"));

        // A valid sign-up is followed through next, so the account exists on the server before the
        // duplicate is sent.
        next(submit(executive, "boss@example.com", StandIn.PASSWORD));
        Activity again = submit(executive, "boss@example.com", StandIn.PASSWORD);
        StandIn.runUntil(() -> StandIn.dialogMessage(again, "alertDialogFragment") != null);
        // The refusal text is shown as the server gave it, and no next screen starts.
        assertEquals("An account already uses that e-mail address.", StandIn.dialogMessage(again, "alertDialogFragment"));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** A sign-up the server never answered is a failure, not an account created. */
    @Test
    public void unansweredSignUpIsAFailure() {
        // Stopping the server first means the sign-up gets no answer; the form must show the
        // unable-to-process message and start nothing.
        server.stop();
        Activity form = signUp(R.id.button_executive, "boss@example.com");
        StandIn.runUntil(() -> StandIn.dialogMessage(form, "alertDialogFragment") != null);
        assertEquals(context.getString(R.string.unable_to_process_request), StandIn.dialogMessage(form, "alertDialogFragment"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
