/*
 * Handles the Cancel button of the note date picker by doing nothing, so the dialog just closes
 * without setting a date.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;

class DatePickerCancelListener implements DialogInterface.OnClickListener {

    final AddNoteFragment fragment;

    DatePickerCancelListener(AddNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Do nothing
    }
}
