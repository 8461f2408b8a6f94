/*
 * Drives log-in as a chain of tasks that report through onStart and onFinish. Each success starts
 * the next task from inside onFinish, and a failure ends the chain with an alert. A single
 * progress dialog is kept under the "ProgressDialog" tag and replaced on each start. Text in the
 * activation code field turns the log-in button into account activation. The two-factor code
 * returns through onConfirmed, which repeats validation with that code.
 */
package com.lanravik.lanravik.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.ForgotPasswordActivity;
import com.lanravik.lanravik.activity.SetupWizardActivity;
import com.lanravik.lanravik.dialog.TwoFactorAuthenticationDialogFragment;
import com.lanravik.lanravik.dialog.TwoFactorAuthenticationListener;
import com.lanravik.lanravik.task.ActivateAccountTask;
import com.lanravik.lanravik.task.FetchCallLogActionsTask;
import com.lanravik.lanravik.task.FetchLookupTablesTask;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.ValidatePeopleTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

/**
 * Log-in form. Task ids: 0 validates the person (again with the two-factor code when the server
 * asks for one), 1 fetches the lookup tables, 2 the call log actions, 3 activates the account
 * with the code mailed to a new person. The setup wizard opens once everything is fetched.
 */
public class LogInFragment extends Fragment implements View.OnClickListener, ResultListener,
        TwoFactorAuthenticationListener {

    /**
     * The key is written to this activity's preferences after a successful validation, and the
     * same key names the argument that prefills the e-mail field.
     */
    private static final String KEY_LAST_LOGGED_IN_EMAIL = "com.lanravik.lanravik.fragment.LogInFragment.KEY_LAST_LOGGED_IN_EMAIL";

    private EditText emailField;
    private EditText passwordField;
    private EditText activationCodeField;
    /**
     * Created in onCreateView, so it is set only once the view exists, before any tap or task
     * callback.
     */
    private SharedPreferencesUtilities prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = new SharedPreferencesUtilities(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_log_in, container, false);
        emailField = (EditText) rootView.findViewById(R.id.edit_text_email);
        passwordField = (EditText) rootView.findViewById(R.id.edit_text_password);
        activationCodeField = (EditText) rootView.findViewById(R.id.edit_text_activation_code);
        // Without arguments the e-mail field starts empty.
        if (getArguments() != null) {
            emailField.setText(getArguments().getString(KEY_LAST_LOGGED_IN_EMAIL));
        }
        rootView.findViewById(R.id.button_log_in).setOnClickListener(this);
        rootView.findViewById(R.id.text_view_forgot_password).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (!GeneralUtilities.isDoubleClick()) {
            if (view.getId() == R.id.text_view_forgot_password) {
                startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
            } else if (activationCodeField.getText().length() > 0) {
                String password = passwordField.getText().toString();
                new ActivateAccountTask(getActivity(), this, 3).execute(new String[]{emailField.getText().toString(),
                        activationCodeField.getText().toString(), password, password});
            } else {
                // A plain log-in sends a null two-factor code.
                logIn(null);
            }
        }
    }

    private void logIn(String code) {
        // Values in order: String.valueOf(2.0), which gives "2.0", the e-mail, the password, "A",
        // the push registration id, the account type code, "2.0.0" and the code.
        new ValidatePeopleTask(getActivity(), this, 0).execute(new String[]{String.valueOf(2.0),
                emailField.getText().toString(), passwordField.getText().toString(), "A",
                prefs.getGcmRegistrationId(), Endpoints.getAccountTypeCode(), "2.0.0", code});
    }

    @Override
    public void onConfirmed(DialogFragment dialog, String authenticationCode) {
        logIn(authenticationCode);
    }

    /**
     * Cancelling the code dialog starts no task and leaves the form as it was.
     */
    @Override
    public void onCancelled(DialogFragment dialog) {
    }

    @Override
    public void onStart(int taskId) {
        // Any id other than 0, 1 or 2 shows the activation message; for example, task 3 gets it.
        int message = taskId == 0 ? R.string.logging_in : taskId == 1 ? R.string.fetching_lookup_tables
                : taskId == 2 ? R.string.fetching_call_log_actions : R.string.activating_account;
        // The previous dialog is dismissed first so that only one is ever shown. For example, when
        // task 1 starts after task 0, the lookup message replaces the logging-in one.
        dismissProgress();
        IndeterminateProgressDialogFragment.newInstance(getString(message)).show(getFragmentManager(), "ProgressDialog");
    }

    @Override
    public void onFinish(int taskId, int resultCode, String errorMessage, Object result) {
        // Dismissed before any branch, so an alert or the code dialog never sits under the
        // progress dialog.
        dismissProgress();
        if (taskId == 3) {
            // The account tasks report failure as 0; the text says what happened either way.
            if (resultCode != 0) {
                // Clearing the code after a success means the next tap logs in instead of trying
                // to activate again.
                activationCodeField.setText(null);
            }
            AlertDialogFragment.newInstance(null, errorMessage).show(getFragmentManager(), "alertDialogFragment");
        } else if (taskId == 0 && resultCode == 2) {
            TwoFactorAuthenticationDialogFragment codeDialog = new TwoFactorAuthenticationDialogFragment();
            codeDialog.setListener(this);
            codeDialog.show(getFragmentManager(), "twoFactorAuthenticationDialogFragment");
        } else if (resultCode != 0) {
            // Any other non-zero result stops the chain here, because it is checked before the
            // success branches below.
            AlertDialogFragment.newInstance(null, errorMessage).show(getFragmentManager(), "alertDialogFragment");
        } else if (taskId == 0) {
            // The e-mail is offered on the next log-in.
            getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                    .putString(KEY_LAST_LOGGED_IN_EMAIL, emailField.getText().toString()).commit();
            // This success branch moves the chain from task 0 to task 1, passing the version "2.0"
            // and the session token.
            new FetchLookupTablesTask(getActivity(), this, 1).execute(String.valueOf(2.0), prefs.getSessionToken());
        } else if (taskId == 1) {
            // Lookup tables are in, so the chain moves on to task 2; its third value is passed as
            // null.
            new FetchCallLogActionsTask(getActivity(), this, 2).execute(String.valueOf(2.0), prefs.getSessionToken(), null);
        } else if (taskId == 2) {
            // As after a refresh in Settings: the maximum action id only grows.
            SharedPreferences.Editor editor = prefs.getEditor();
            // The result is cast to Long and stored only when it is greater. For example, a stored
            // 120 and a fetched 95 leave 120.
            if ((Long) result > prefs.getMaxCallLogActionId()) {
                editor.putLong("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_MAX_CALL_LOG_ACTION_ID", (Long) result);
            }
            editor.putString("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_LAST_FETCH_DATE",
                    DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
            // commit writes synchronously, so the values are saved before the wizard opens.
            editor.commit();
            startActivity(new Intent(getActivity(), SetupWizardActivity.class));
            // Finishing removes the log-in screen, so Back from the wizard does not return to it.
            getActivity().finish();
        }
    }

    /**
     * Data reported by a task while it runs is ignored.
     */
    @Override
    public void onData(int taskId, Object result) {
    }

    private void dismissProgress() {
        // The dialog is null when none is showing, for example before the first task starts.
        IndeterminateProgressDialogFragment progress =
                (IndeterminateProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialog");
        if (progress != null) {
            progress.dismiss();
        }
    }
}
