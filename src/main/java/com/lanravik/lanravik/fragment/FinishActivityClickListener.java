/*
 * Dialog button listener that finishes the fragment's host activity; CallsFragment uses it for the
 * Cancel button.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {

	final CallsFragment callsFragment;

	FinishActivityClickListener(CallsFragment callsFragment) {
		this.callsFragment = callsFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callsFragment.getActivity().finish();
	}

}
