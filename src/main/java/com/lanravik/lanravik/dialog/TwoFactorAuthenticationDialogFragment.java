/*
 * Builds a dialog that asks for a two-factor code and hands the outcome to a
 * TwoFactorAuthenticationListener set through setListener. The two button listeners read the
 * listener and the input field straight from this fragment, so both must be set before a button is
 * pressed.
 */
package com.lanravik.lanravik.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lanravik.lanravik.R;

public class TwoFactorAuthenticationDialogFragment extends DialogFragment {

    EditText authCodeInput;
    /**
     * Optional; when it is null, both buttons just close the dialog without telling anyone.
     */
    TwoFactorAuthenticationListener listener;

    public void setListener(TwoFactorAuthenticationListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_two_factor_authentication, null);
        // Read by TwoFactorConfirmListener when OK is pressed, so it holds a value only after
        // onCreateDialog.
        authCodeInput = (EditText) view.findViewById(R.id.edit_text_two_factor_authentication);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(R.string.two_factor_authentication_required)
                .setPositiveButton(R.string.ok, new TwoFactorConfirmListener(this))
                .setNegativeButton(R.string.cancel, new TwoFactorCancelListener(this))
                .setView(view);
        return builder.create();
    }
}
