/*
 * Handles the cancel button of the two-factor dialog by passing the owning fragment to its
 * listener's onCancelled.
 */
package com.lanravik.lanravik.dialog;

import android.content.DialogInterface;

class TwoFactorCancelListener implements DialogInterface.OnClickListener {
    final TwoFactorAuthenticationDialogFragment owner;
    TwoFactorCancelListener(TwoFactorAuthenticationDialogFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Checked on each click because setListener may never have been called.
        if(owner.listener != null){
            owner.listener.onCancelled(owner);
        }
    }
}
