/*
 * Handles the time picker's Clear button by emptying the fragment's time label, so a later
 * saveCall rejects the schedule.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;

class ClearTimeListener implements DialogInterface.OnClickListener {
	final ScheduleCallFragment fragment;
	
	ClearTimeListener(ScheduleCallFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.timeView.setText("");
	}

}
