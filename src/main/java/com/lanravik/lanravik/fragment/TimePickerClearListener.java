/*
 * Handles the Clear button of the note time picker by emptying the fragment's time text. The
 * fragment's calendar keeps its value.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;

class TimePickerClearListener implements DialogInterface.OnClickListener {

    final AddNoteFragment fragment;

    TimePickerClearListener(AddNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.timeTextView.setText("");
    }
}
