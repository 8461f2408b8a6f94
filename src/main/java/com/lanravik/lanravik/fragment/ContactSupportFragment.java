/*
 * Collects an email address, subject and note, checks them in that order, and sends them to
 * support through ContactSupportTask. A click passes the shared double-click guard before
 * submitForm runs. The task reports back through the ResultListener callbacks with task id 0. On
 * start they show a progress dialog tagged "ProgressDialog". On finish they dismiss that dialog by
 * its tag and show the returned message in an alert.
 */
package com.lanravik.lanravik.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.task.ContactSupportTask;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.util.GeneralUtilities;

/**
 * Fragment that shows a form for typing in an email address, subject and message for contacting
 * support.
 */
public class ContactSupportFragment extends Fragment implements View.OnClickListener, ResultListener {
    /**
     * Set in onCreateView and read by submitForm when the form is submitted.
     */
    private EditText emailField;
    private EditText subjectField;
    private EditText noteField;
    private Button submitButton;

    /**
     * Only the first failing check shows an alert, so an empty email hides any problem with the
     * subject or note until it is filled in.
     */
    private void submitForm(View view) {
        if (TextUtils.isEmpty(emailField.getText())) {
            AlertDialogFragment.newInstance(null, getActivity().getString(R.string.empty_email_message)).
                    show(getFragmentManager(), "alertDialogFragment");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {
            // Reached only when the email is non-empty but does not match the platform's email
            // address pattern.
            AlertDialogFragment.newInstance(null, getActivity().getString(R.string.invalid_email_message)).
                    show(getFragmentManager(), "alertDialogFragment");
        } else if (TextUtils.isEmpty(subjectField.getText())) {
            AlertDialogFragment.newInstance(null, getActivity().getString(R.string.empty_subject_message)).
                    show(getFragmentManager(), "alertDialogFragment");
        } else if (TextUtils.isEmpty(noteField.getText())) {
            AlertDialogFragment.newInstance(null, getActivity().getString(R.string.empty_note_message)).
                    show(getFragmentManager(), "alertDialogFragment");
        } else {
            // Id 0 is the value onStart and onFinish test for. The strings are passed in the order
            // email, subject, note.
            ContactSupportTask contactSupportTask = new ContactSupportTask(getActivity(), this, 0);
            contactSupportTask.execute(emailField.getText().toString(), subjectField.getText().toString(),
                    noteField.getText().toString());
        }

    }

    @Override
    public void onStart(int taskId) {
        // Other task ids are ignored, so only this fragment's own request opens the progress
        // dialog.
        if (taskId == 0) {
            IndeterminateProgressDialogFragment.newInstance(getString(R.string.contacting_support)).
                    show(getFragmentManager(), "ProgressDialog");
        }
    }

    @Override
    public void onFinish(int taskId, int errorCode, String errorMessage, Object extra) {
        if (taskId == 0) {
            // Looked up by the tag given in onStart. It is null if that dialog was never added,
            // and then only the alert is shown.
            IndeterminateProgressDialogFragment progressDialogFragment = (IndeterminateProgressDialogFragment)getFragmentManager().
                    findFragmentByTag("ProgressDialog");
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
            }

            // Shown for any errorCode. Only errorMessage is displayed, after the progress dialog
            // is gone.
            AlertDialogFragment.newInstance(null, errorMessage).
                    show(getFragmentManager(), "alertDialogFragment");
        }
    }

    @Override
    public void onData(int taskId, Object extra) {

    }

    @Override
    public void onClick(View v) {
        // isDoubleClick compares against a static time shared by every caller. A click 300 ms
        // after any earlier guarded click is dropped, and that dropped click still resets the
        // timer.
        if (!GeneralUtilities.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.button_contact_support:
                    submitForm(v);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_support, container, false);

        emailField = (EditText)rootView.findViewById(R.id.edit_text_email);
        subjectField = (EditText)rootView.findViewById(R.id.edit_text_subject);
        noteField = (EditText)rootView.findViewById(R.id.edit_text_note);
        submitButton = (Button)rootView.findViewById(R.id.button_contact_support);

        // Prefills the email from the launching activity's intent extra, read under this exact
        // key.
        Intent intent = getActivity().getIntent();
        String savedEmail = intent.getStringExtra("com.lanravik.lanravik.activity.ContactSupport.EMAIL");
        emailField.setText(savedEmail);

        submitButton.setOnClickListener(this);

        return rootView;
    }
}
