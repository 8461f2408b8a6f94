/*
 * Handles the Cancel button of the note time picker by doing nothing, so the dialog just closes
 * without setting a time.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;

class TimePickerCancelListener implements DialogInterface.OnClickListener {

    final AddNoteFragment fragment;

    TimePickerCancelListener(AddNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Do nothing
    }
}
