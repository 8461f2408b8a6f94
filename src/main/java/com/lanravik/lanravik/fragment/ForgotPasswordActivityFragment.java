/*
 * Validates an email address and starts ResetPasswordTask with it, showing a progress dialog and
 * then the task's message. Clicks pass the shared double-click guard, then either submit the reset
 * or, from the back arrow, finish the host activity. Task id 0 ties the execute call to the
 * onStart and onFinish callbacks. Both callbacks use the "ProgressDialog" tag, one to show the
 * dialog and the other to dismiss it.
 */
package com.lanravik.lanravik.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.task.ResetPasswordTask;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.util.GeneralUtilities;

/**
 * Fragment that shows an input form to send a request for a password reset.
 */
public class ForgotPasswordActivityFragment extends Fragment implements View.OnClickListener, ResultListener {
    /**
     * Package-private, unlike backArrow. Both are set in onCreateView, and emailField is read by
     * submitReset.
     */
    Button resetButton;
    EditText emailField;
    private ImageView backArrow;


    /**
     * Empty and malformed input get separate messages. The empty check comes first because an
     * empty string would also fail the pattern.
     */
    private void submitReset(View view) {
        if (TextUtils.isEmpty(emailField.getText())) {
            AlertDialogFragment.newInstance(null, getActivity().getString(R.string.empty_email_message)).
                    show(getFragmentManager(), "alertDialogFragment");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {
            AlertDialogFragment.newInstance(null, getActivity().getString(R.string.invalid_email_message)).
                    show(getFragmentManager(), "alertDialogFragment");
        } else {
            // Id 0 is the value onStart and onFinish match. The email is the task's only argument.
            ResetPasswordTask resetPasswordTask = new ResetPasswordTask(getActivity(), this, 0);
            resetPasswordTask.execute(emailField.getText().toString());
        }

    }

    private void closeScreen(View view) {
        getActivity().finish();
    }

    @Override
    public void onStart(int taskId) {
        // Callbacks for other task ids are ignored.
        if (taskId == 0) {
            IndeterminateProgressDialogFragment.newInstance(getString(R.string.requesting_password_reset)).
                    show(getFragmentManager(), "ProgressDialog");
        }
    }

    @Override
    public void onFinish(int taskId, int errorCode, String errorMessage, Object extra) {
        if (taskId == 0) {
            // Found by the tag set in onStart. It can be null if that dialog is not present.
            IndeterminateProgressDialogFragment progressDialogFragment = (IndeterminateProgressDialogFragment)getFragmentManager().
                    findFragmentByTag("ProgressDialog");
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
            }

            // Shown for any errorCode, after the progress dialog has been dismissed.
            AlertDialogFragment.newInstance(null, errorMessage).
                    show(getFragmentManager(), "alertDialogFragment");
        }
    }

    @Override
    public void onData(int taskId, Object extra) {

    }

    @Override
    public void onClick(View view) {
        // A second tap 200 ms after the first does nothing, and it restarts the 500 ms window.
        if (!GeneralUtilities.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.button_reset_password:
                    submitReset(view);
                    break;
                case R.id.image_back_arrow:
                    closeScreen(view);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up in this inflated root before the listeners are attached.
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        resetButton = (Button)rootView.findViewById(R.id.button_reset_password);
        emailField = (EditText)rootView.findViewById(R.id.edit_text_email);
        backArrow = (ImageView)rootView.findViewById(R.id.image_back_arrow);

        resetButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);

        return rootView;
    }

}
