/*
 * Handles the date picker's Clear button by emptying the fragment's date label, so a later
 * saveCall rejects the schedule.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;

class ClearDateListener implements DialogInterface.OnClickListener {
	final ScheduleCallFragment fragment;
	
	ClearDateListener(ScheduleCallFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.dateView.setText("");
	}

}
