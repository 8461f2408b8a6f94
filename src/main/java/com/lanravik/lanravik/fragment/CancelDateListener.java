/*
 * Handles the date picker's Cancel button by doing nothing, leaving the date label and scheduled
 * time unchanged.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;

class CancelDateListener implements DialogInterface.OnClickListener {
	final ScheduleCallFragment fragment;
	
	CancelDateListener(ScheduleCallFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
