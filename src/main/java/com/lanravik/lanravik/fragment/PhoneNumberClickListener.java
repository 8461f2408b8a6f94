/*
 * Dials the number picked from a list shown by CallDetailsFragment2. Before dialing, it stores the
 * call's row id and the fragment's call-log and tag arguments in the session, then finishes the
 * host activity.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

// Call to the phone number the user clicked.
class PhoneNumberClickListener implements DialogInterface.OnClickListener {
    final CallDetailsFragment2 fragment;
    final List<String> phoneNumbers;

    PhoneNumberClickListener(CallDetailsFragment2 fragment, List<String> phoneNumbers) {
        this.fragment = fragment;
        this.phoneNumbers = phoneNumbers;
    }

    public void onClick(DialogInterface dialog, int which) {
        String phoneNumber = phoneNumbers.get(which);
        // An entry may carry a label, so the raw number is taken through the fragment's
        // stripPhoneLabel.
        String number = fragment.stripPhoneLabel(phoneNumber);

        fragment.session.setCallMadeFromApp(true);
        fragment.session
                .setSelectedMessageForMadeCall(fragment.callRecord.getRowId());

        // Both values come from the fragment's arguments, so the fragment must have been given
        // arguments.
        fragment.session
                .setSelectedCallLogForMadeCall(
                        fragment.getArguments().getString(
                                "com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG"));
        fragment.session
                .setSelectedCallTagForMadeCall(
                        fragment.getArguments().getString(
                                "com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME"));

        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:" + number));
        fragment.startActivity(intent);

        // The host screen closes right after the dialer is started.
        fragment.getActivity().finish();

        dialog.dismiss();

    }
}
