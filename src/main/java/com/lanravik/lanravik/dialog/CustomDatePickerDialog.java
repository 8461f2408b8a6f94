package com.lanravik.lanravik.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.lanravik.lanravik.R;

import java.util.Calendar;

/**
 * AlertDialog that wraps a DatePicker inflated from a custom layout. A single Done button reports
 * the picked date to the listener.
 */
public class CustomDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private final DatePicker datePicker;
    private final DatePickerDialog.OnDateSetListener onDateSetListener;
    Context context;

    private final Calendar calendar;
    private boolean showingDefaultTitle = true;

    /**
     * @param context The context the dialog is to run in.
     * @param callBack How the parent is notified that the date is set.
     * @param year The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth The initial day of the dialog.
     */
    public CustomDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        // Theme 0 lets the dialog use the context's default dialog theme.
        this(context, 0, callBack, year, monthOfYear, dayOfMonth);
    }

    /**
     * @param context The context the dialog is to run in.
     * @param theme the theme to apply to this dialog
     * @param callBack How the parent is notified that the date is set.
     * @param year The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth The initial day of the dialog.
     */
    public CustomDatePickerDialog(Context context, int theme, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme);
        onDateSetListener = callBack;

        this.context = context;
        calendar = Calendar.getInstance();

        // After super(), getContext() is the themed context, so the button text and the inflated
        // layout follow the dialog theme.
        final Context themeContext = getContext();
        setButton(BUTTON_POSITIVE, themeContext.getText(R.string.done), this);
        // Resource id 0 shows no icon.
        setIcon(0);

        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);

        // Months are zero-based, as in Calendar. This dialog is registered as the picker's change
        // listener.
        datePicker.init(year, monthOfYear, dayOfMonth, this);
        // Must come after datePicker is assigned, because updateTitle reads getCalendarViewShown.
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        notifyDateSet();
    }

    private void notifyDateSet() {
        if (onDateSetListener != null) {
            // Clearing focus commits a value still being typed into a spinner, so the values read
            // next match what is on screen.
            datePicker.clearFocus();
            onDateSetListener.onDateSet(datePicker, datePicker.getYear(),
                    datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        datePicker.init(year, month, day, this);
        // Refreshes the title on every change so it always matches the picked date.
        updateTitle(year, month, day);
    }

    /**
     * With spinners only, the title shows the date as abbreviated weekday, abbreviated month, day
     * and year. With the calendar view shown, a fixed title is set once. showingDefaultTitle stops
     * it being reset on every change, and it is set back to true so the fixed title returns after
     * a switch.
     */
    private void updateTitle(int year, int month, int day) {
        if (!datePicker.getCalendarViewShown()) {
            // Someone is entering the date in spinners, and we want to give
            // them a clear understanding of the date they've picked. We do
            // this by showing it in the title.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            setTitle(DateUtils.formatDateTime(context, calendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_MONTH
                            | DateUtils.FORMAT_ABBREV_WEEKDAY));
            showingDefaultTitle = true;
        } else {
            if (showingDefaultTitle) {
                setTitle(R.string.date_picker_dialog_title);
                showingDefaultTitle = false;
            }
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // These keys must match the ones read in onRestoreInstanceState.
        state.putInt("year", datePicker.getYear());
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        datePicker.init(year, month, day, this);
    }

    @Override
    protected void onStop() {
        // Commits any half-typed spinner value before the dialog stops.
        datePicker.clearFocus();
        super.onStop();
    }
}
