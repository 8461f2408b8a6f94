package com.lanravik.lanravik.dialog;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.lanravik.lanravik.R;

/**
 * AlertDialog that wraps a TimePicker inflated from a custom layout. It has a fixed title and a
 * Done button that reports the time to the listener.
 */
public class CustomTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    private final TimePicker timePicker;
    private final TimePickerDialog.OnTimeSetListener onTimeSetListener;

    int hour;
    int minute;
    boolean is24Hour;
    Context context;

    /**
     * @param context The context the dialog is to run in.
     * @param listener How the parent is notified that the time is set.
     * @param hour The initial hour.
     * @param minute The initial minute.
     * @param is24Hour Whether this is a 24 hour view, or AM/PM.
     */
    public CustomTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hour, int minute,
                                  boolean is24Hour) {
        // Theme 0 lets the dialog use the context's default dialog theme.
        this(context, 0, listener, hour, minute, is24Hour);
    }

    /**
     * @param context The context the dialog is to run in.
     * @param theme the theme to apply to this dialog
     * @param listener How the parent is notified that the time is set.
     * @param hour The initial hour.
     * @param minute The initial minute.
     * @param is24Hour Whether this is a 24 hour view, or AM/PM.
     */
    public CustomTimePickerDialog(Context context, int theme, TimePickerDialog.OnTimeSetListener listener, int hour, int minute,
                                  boolean is24Hour) {
        super(context, theme);
        onTimeSetListener = listener;
        this.hour = hour;
        this.minute = minute;
        this.is24Hour = is24Hour;
        this.context = context;

        setIcon(0);
        setTitle(R.string.time_picker_dialog_title);

        // The themed context, so the button text and the layout follow the dialog theme.
        final Context themeContext = getContext();
        setButton(BUTTON_POSITIVE, themeContext.getText(R.string.done), this);
        LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_picker_dialog, null);
        setView(view);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);

        // initialize state
        timePicker.setIs24HourView(this.is24Hour);
        // Hours are always 0–23, whatever the display mode; for example, 14 shows as 2 PM when
        // is24Hour is false.
        timePicker.setCurrentHour(this.hour);
        timePicker.setCurrentMinute(this.minute);
        timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        notifyTimeSet();
    }

    private void notifyTimeSet() {
        if (onTimeSetListener != null) {
            // Clearing focus commits a value still being typed, so the reported hour and minute
            // match the screen.
            timePicker.clearFocus();
            onTimeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());
        }
    }

    /**
     * The title is fixed, so a change in time needs no update here.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // These keys must match the ones read in onRestoreInstanceState.
        state.putInt("hour", timePicker.getCurrentHour());
        state.putInt("minute", timePicker.getCurrentMinute());
        state.putBoolean("is24hour", timePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int hour = savedInstanceState.getInt("hour");
        int minutes = savedInstanceState.getInt("minute");
        // Restores the display mode before the hour and minute, as the constructor does.
        timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minutes);
    }

    @Override
    protected void onStop() {
        // Commits any half-typed value before the dialog stops.
        timePicker.clearFocus();
        super.onStop();
    }
}
