/*
 * Handles the Clear button of the note date picker by emptying the fragment's date text. The
 * fragment's calendar keeps its value.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;

class DatePickerClearListener implements DialogInterface.OnClickListener {

    final AddNoteFragment fragment;

    DatePickerClearListener(AddNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dateTextView.setText("");
    }
}
