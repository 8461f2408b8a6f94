/*
 * Callbacks for the two-factor dialog, each given the dialog fragment so the receiver can tell
 * which dialog answered.
 */
package com.lanravik.lanravik.dialog;

import android.app.DialogFragment;

public interface TwoFactorAuthenticationListener {

    void onConfirmed(DialogFragment dialog, String authenticationCode);
    void onCancelled(DialogFragment dialog);
}
