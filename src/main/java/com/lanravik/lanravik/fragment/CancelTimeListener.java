/*
 * Handles the time picker's Cancel button by doing nothing, leaving the time label and scheduled
 * time unchanged.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;

class CancelTimeListener implements DialogInterface.OnClickListener {
	final ScheduleCallFragment fragment;
	
	CancelTimeListener(ScheduleCallFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
