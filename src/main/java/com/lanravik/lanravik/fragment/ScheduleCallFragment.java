/*
 * Lets the user schedule a follow-up call for one call log message and records it as a new call
 * log action. onCreate loads the message from the id in the fragment arguments, the picker
 * callbacks fill scheduledTime and the date and time labels, and saveCall validates them before
 * inserting the action locally and handing it as JSON to SendCallLogActionsTask. The task reports
 * back through onFinish, which either shows its message in a dialog or closes the activity.
 * Closing that dialog also finishes the activity through onDialogButtonClick.
 */
package com.lanravik.lanravik.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.dialog.CustomDatePickerDialog;
import com.lanravik.lanravik.dialog.CustomTimePickerDialog;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.Calendar;

import org.json.JSONArray;

public class ScheduleCallFragment extends Fragment implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		View.OnClickListener, View.OnFocusChangeListener, ResultListener,
		DialogCallback {

	/**
	 * Set to the current moment in onCreate, then changed field by field by onDateSet and
	 * onTimeSet; clearing a label does not reset it.
	 */
	private Calendar scheduledTime;
	private Person contact;
	private CallLogMessage callLogMessage;

	private EditText headlineField;
	private EditText noteField;

	/**
	 * Package-private so the Clear listeners can empty them; an empty label is how saveCall tells
	 * that no date or time was chosen.
	 */
	TextView dateView;
	TextView timeView;

	/**
	 * Checks run in order: an empty date or time label comes first, then a time in the past, and
	 * only if both pass is anything written.
	 */
	public void saveCall(View view) {
		// Validate date and time
		if (TextUtils.isEmpty(dateView.getText().toString())
				|| TextUtils.isEmpty(timeView.getText().toString())) {
			// This message appears when the date or the time text is empty.
			AlertDialogFragment.newInstance(null,
					getString(R.string.schedule_call_validation_error_b)).show(
					getFragmentManager(), "alertDialogFragment");
		} else if (scheduledTime.compareTo(Calendar.getInstance()) < 0) {
			// Both labels are filled but the chosen moment is earlier than now, for example
			// today's date with an hour that has already passed.
			AlertDialogFragment.newInstance(null,
					getString(R.string.schedule_call_validation_error_a)).show(
					getFragmentManager(), "alertDialogFragment");
		} else {
			SharedPreferencesUtilities spu = new SharedPreferencesUtilities(
					getActivity());

			// The current user's record, found by the people id kept in shared preferences,
			// supplies both the person id and the initials.
			Person myself = Person.findById(getActivity(), spu.getPeopleId());

			CallLogAction action = new CallLogAction(getActivity());
			action.setId(CallLogAction.nextId(getActivity()));
			action.setSourceId(spu.getSourceId());
			action.setPeopleId(myself.getPersonId());
			action.setBossId(callLogMessage.getBossId());
			action.setCallLogMessageId(callLogMessage.getRowId());

			// The fixed action id 103 picks the message action whose message id and update mark
			// are copied into the new action.
			MessageAction messageAction = MessageAction.findByActionId(
					getActivity(), 103L);

			action.setMessageActionId(messageAction.getMessageId());
			// Seconds in this timestamp are always zero because onTimeSet clears them.
			action.setActionDate(DateUtilities.formatDate(
					scheduledTime.getTime(), "y-MM-dd'T'HH:mm:ssZ"));
			action.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
			// A newly scheduled call starts as not yet called.
			action.setIsCalled(0);
			action.setUpdatedMark(messageAction.getShowUpdateMark());
			action.setIsUrgent(callLogMessage.getUrgent());
			action.setHeadline(headlineField.getText().toString());
			action.setNote(noteField.getText().toString());
			action.setInitials(myself.getInitials());

			// Save to the database
			getActivity().getContentResolver().insert(
					CallLogAction.contentUri, action.toContentValues());

			// The message is updated from the action only after the insert, so the local record
			// changes even if sending later fails.
			callLogMessage.updateFrom(getActivity(), action);

			// The single action is wrapped in a one-element JSON array, and the task receives that
			// array as a string.
			JSONArray jsonActions = new JSONArray();
			jsonActions.put(action.toJson());

			// Passing this fragment and what = 0 routes the task's progress to onStart and
			// onFinish below.
			SendCallLogActionsTask task = new SendCallLogActionsTask(
					getActivity(), ScheduleCallFragment.this, 0);
			task.execute(jsonActions.toString());
		}
	}

	public void showDatePicker(View view) {
		// The picker always opens on today's date, not on an earlier choice kept in scheduledTime.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		CustomDatePickerDialog datePickerDialog = new CustomDatePickerDialog(
				getActivity(), this, year, month, day);
		// The neutral button is Cancel and the negative one is Clear; the dialog's own set button
		// goes to onDateSet.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.cancel), new CancelDateListener(this));

		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.clear), new ClearDateListener(this));

		datePickerDialog.show();
	}

	public void showTimePicker(View view) {
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
				getActivity(), this, hour, minute, false);
		timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.cancel), new CancelTimeListener(this));

		timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.clear), new ClearTimeListener(this));

		timePickerDialog.show();
	}

	@Override
	public void onClick(View view) {
		// Returns early when GeneralUtilities.isDoubleClick() is true, so a quick second tap
		// cannot start a second save or open a second picker.
		if (GeneralUtilities.isDoubleClick()) {
			return;
		}

		switch (view.getId()) {
		case R.id.button_update_call_date_time:
			saveCall(view);
			break;
		case R.id.text_view_date:
			showDatePicker(view);
			break;
		case R.id.text_view_time:
			showTimePicker(view);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scheduledTime = Calendar.getInstance();

		// getArguments() must be non-null here; a missing id falls back to 0 and is still passed
		// to findById.
		Bundle extras = getArguments();
		long id = extras.getLong(
				"com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID",
				0L);

		callLogMessage = CallLogMessage.findById(getActivity(), id);
		// The contact is the person whose id is the message's boss id.
		contact = Person.findById(getActivity(), callLogMessage.getBossId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schedule_call, container,
				false);

		noteField = (EditText) view.findViewById(R.id.edit_text_note);
		headlineField = (EditText) view.findViewById(R.id.edit_text_headline);

		dateView = (TextView) view.findViewById(R.id.text_view_date);
		// Both a tap and gaining focus open the picker, through onClick and onFocusChange.
		dateView.setOnClickListener(this);
		dateView.setOnFocusChangeListener(this);

		timeView = (TextView) view.findViewById(R.id.text_view_time);
		timeView.setOnClickListener(this);
		timeView.setOnFocusChangeListener(this);

		Button updateButton = (Button) view
				.findViewById(R.id.button_update_call_date_time);
		updateButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored unchanged.
		scheduledTime.set(Calendar.YEAR, year);
		scheduledTime.set(Calendar.MONTH, monthOfYear);
		scheduledTime.set(Calendar.DATE, dayOfMonth);

		// The label uses the short numeric form M/d/yy, with no leading zeros on month or day.
		dateView.setText(DateUtilities.formatDateInZone(scheduledTime.getTime(),
				"M/d/yy", false));
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			switch (view.getId()) {
			case R.id.text_view_date:
				showDatePicker(view);
				break;
			case R.id.text_view_time:
				showTimePicker(view);
				break;
			}

		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Seconds and milliseconds are zeroed so the stored time falls on a whole minute; for
		// example, hour 14 and minute 5 show as "2:05 PM".
		scheduledTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		scheduledTime.set(Calendar.MINUTE, minute);
		scheduledTime.set(Calendar.SECOND, 0);
		scheduledTime.set(Calendar.MILLISECOND, 0);

		timeView.setText(DateUtilities.formatDateInZone(scheduledTime.getTime(),
				"h:mm a", false));

	}

	@Override
	public void onStart(int what) {

	}

	@Override
	public void onFinish(int what, int result, String message, Object data) {
		// A result of 1 shows the task's message in a dialog targeted at this fragment, so its
		// button reaches onDialogButtonClick; any other result closes the activity at once.
		if (result == 1) {
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(null,
					message);
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "alertDialogFragment");
		} else {
			getActivity().finish();
		}

	}

	@Override
	public void onData(int what, Object data) {

	}

	@Override
	public void onDialogButtonClick(AlertDialogFragment fragment, int button) {
		// Any button closes the activity. The validation dialogs in saveCall have no target
		// fragment, so they leave the screen open.
		getActivity().finish();
	}

}
