package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

// Call to the phone number the user clicked.
class PhoneNumberClickListener implements DialogInterface.OnClickListener {
    final CallDetailsFragment2 callsFragment;
    final List phoneNumbers;

    PhoneNumberClickListener(CallDetailsFragment2 callsFragment, List phoneNumbers) {
        this.callsFragment = callsFragment;
        this.phoneNumbers = phoneNumbers;
    }

    public void onClick(DialogInterface iFace, int which) {
        // which indexes phoneNumbers. Each entry carries a label, which is stripped before
        // dialing.
        String phoneNumber = (String) phoneNumbers.get(which);
        String number = callsFragment.stripPhoneLabel(phoneNumber);

        // Made-call state is stored before the call starts. The log and tag come from the fragment
        // arguments.
        callsFragment.session.setCallMadeFromApp(true);
        callsFragment.session
                .setSelectedMessageForMadeCall(callsFragment.callRecord.getRowId());

        callsFragment.session
                .setSelectedCallLogForMadeCall(
                        callsFragment.getArguments().getString(
                                "com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG"));
        callsFragment.session
                .setSelectedCallTagForMadeCall(
                        callsFragment.getArguments().getString(
                                "com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME"));

        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:" + number));
        callsFragment.startActivity(intent);

        // The details screen finishes after starting the call, so it is not left underneath.
        callsFragment.getActivity().finish();

        iFace.dismiss();

    }
}
