package com.lanravik.lanravik.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A spinning progress dialog with a message, shown while a task runs. Callers find it again by
 * the tag they showed it under to change its message or dismiss it.
 */
public class IndeterminateProgressDialogFragment extends DialogFragment {

    private static final String ARGUMENT_MESSAGE = "com.lanravik.lanravik.fragment.IndeterminateProgressDialogFragment.ARGUMENT_MESSAGE";

    public static IndeterminateProgressDialogFragment newInstance(String message) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_MESSAGE, message);
        IndeterminateProgressDialogFragment fragment = new IndeterminateProgressDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getString(ARGUMENT_MESSAGE));
        setCancelable(false);
        return dialog;
    }
}
