/*
 * Handles the OK button of the two-factor dialog by passing the owning fragment and the typed code
 * to its listener.
 */
package com.lanravik.lanravik.dialog;

import android.content.DialogInterface;

class TwoFactorConfirmListener implements DialogInterface.OnClickListener{
    final TwoFactorAuthenticationDialogFragment owner;
    TwoFactorConfirmListener(TwoFactorAuthenticationDialogFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(owner.listener != null){
            // The code goes on as typed, with no trimming or check, and may be empty.
            owner.listener.onConfirmed(owner, owner.authCodeInput.getText().toString());
        }
    }
}
