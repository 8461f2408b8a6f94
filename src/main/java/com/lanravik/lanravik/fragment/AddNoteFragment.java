/*
 * Adds a note to an existing call log message: the user types or dictates text, may pick a date
 * and time, and taps Done. onCreate resolves the message and the message action from the fragment
 * arguments. The date and time pickers write into a shared Calendar, which becomes the note's
 * action date. saveNote stores a new call log action built from the message, updates the message
 * from it and uploads it. The upload result, or dismissing the error dialog it may raise, leads to
 * the calls screen.
 */
package com.lanravik.lanravik.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.dialog.CustomDatePickerDialog;
import com.lanravik.lanravik.dialog.CustomTimePickerDialog;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Implements the picker callbacks, the focus listener and DialogCallback, so every dialog reports
 * back to this fragment.
 */
public class AddNoteFragment extends Fragment implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnFocusChangeListener, ResultListener, DialogCallback {
	
	private EditText noteEditText;
	private Button doneButton;
	/**
	 * Package-visible so that the picker Clear listeners can empty them.
	 */
	TextView dateTextView;
	TextView timeTextView;
	
	private CallLogMessage callLogMessage;
	private MessageAction messageAction;
	/**
	 * Starts at the creation time. Date and time picks change only the fields they set, so any
	 * part left untouched keeps its creation value.
	 */
	private Calendar calendar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Looks the message up by its id, defaulting to 0. If none is found, the id is treated as
		// a temporary id and resolved to the permanent message id.
		callLogMessage = CallLogMessage.findById(getActivity(),
				getArguments().getLong(
						"com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID", 0));
		
		if(callLogMessage == null){
			TemporaryCallLogMessageMap temporaryCallLogMessageMap = TemporaryCallLogMessageMap.findByTemporaryId(
					getActivity(), getArguments().getLong("com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID", 0));
			
			callLogMessage = CallLogMessage.findById(getActivity(),
					temporaryCallLogMessageMap.getPermanentCallLogMessageId());
		}
		
		// The message action id defaults to 0 when the arguments do not contain it.
		messageAction = MessageAction.findById(getActivity(),
				getArguments().getLong(
						"com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_MESSAGE_ACTION_ID", 0));

		calendar = Calendar.getInstance();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_add_note, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_note, container, false);
		
		noteEditText = (EditText) rootView.findViewById(R.id.edit_text_note);
		doneButton = (Button) rootView.findViewById(R.id.button_done);
		
		doneButton.setOnClickListener(this);
		
		dateTextView = (TextView) rootView.findViewById(R.id.text_view_date);
        dateTextView.setOnClickListener(this);
        dateTextView.setOnFocusChangeListener(this);

        timeTextView = (TextView) rootView.findViewById(R.id.text_view_time);
        timeTextView.setOnClickListener(this);
        timeTextView.setOnFocusChangeListener(this);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_voice_command:			
			// Request code 0 routes the recognizer result to onActivityResult, and only one result
			// is requested.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_command_prompt));
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

			startActivityForResult(intent, 0);
			
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_done:
			saveNote(view);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				// Replaces any typed note with the first match after upper-casing its first
				// character. For example, "call back tomorrow" becomes "Call back tomorrow".
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (!matches.isEmpty()) {
					String bestResult = matches.get(0);
					String capitalizedResult = bestResult.substring(0, 1).toUpperCase(
							Locale.US)
							+ bestResult.substring(1);
					noteEditText.setText(capitalizedResult);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void saveNote(View view) {
		// Repeats the temporary-id fallback from onCreate in case the message was still not found
		// there.
		if(callLogMessage == null){
			TemporaryCallLogMessageMap temporaryCallLogMessageMap = TemporaryCallLogMessageMap.findByTemporaryId(
					getActivity(), getArguments().getLong("com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID", 0));
			
			callLogMessage = CallLogMessage.findById(getActivity(), temporaryCallLogMessageMap.getPermanentCallLogMessageId());
		}
		
		SharedPreferencesUtilities utilities = new SharedPreferencesUtilities(getActivity());
		Person person = Person.findById(getActivity(), utilities.getPeopleId());
		
		// Boss, urgency and caller details come from the message, and the message id and marks
		// come from the message action. Only the note text and the action date are new.
		CallLogAction callLogAction = new CallLogAction(getActivity());
		
		callLogAction.setId(CallLogAction.nextId(getActivity()));
		callLogAction.setSourceId(utilities.getSourceId());
		callLogAction.setPeopleId(person.getPersonId());
		callLogAction.setBossId(callLogMessage.getBossId());
		callLogAction.setCallLogMessageId(callLogMessage.getRowId());
		callLogAction.setMessageActionId(messageAction.getMessageId());
		callLogAction.setIsUrgent(callLogMessage.getUrgent());
		callLogAction.setUpdatedMark(messageAction.getShowUpdateMark());
		callLogAction.setIsCalled(messageAction.getShowTelephoneMark());
		callLogAction.setNotifyApp(0);
		callLogAction.setCallerName(callLogMessage.getCallerName());
		callLogAction.setCallerCompanyName(callLogMessage.getCallerCompanyName());
		callLogAction.setCallerPhone(callLogMessage.getCallerPhone());
		callLogAction.setCallerPhoneType(callLogMessage.getCallerPhoneType());
		// The action date is the picked date and time, while createdOn is the time of saving.
		callLogAction.setActionDate(DateUtilities.formatDate(calendar.getTime(),
				"y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		
		callLogAction.setInitials(person.getInitials());
		callLogAction.setNote(noteEditText.getText().toString());
		
		// The action is stored before the message is updated from it and before the upload, so the
		// local copy exists whatever the upload result.
		getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());
		
		callLogMessage.updateFrom(getActivity(), callLogAction);
		
		JSONArray callLogActionArray = new JSONArray();

		callLogActionArray.put(callLogAction.toJson());

		// Task id 0 is the id that onFinish checks before opening the calls screen.
		new SendCallLogActionsTask(getActivity(), this, 0).execute(callLogActionArray.toString());
	}

	@Override
	public void onStart(int id) {
		
	}

	@Override
	public void onData(int id, Object result) {
		
	}

	@Override
	public void onFinish(int id, int exitStatus, String message, Object result) {
		// On success with task 0, the calls screen opens. On failure, the message is shown in a
		// dialog that targets this fragment, and that dialog's button click also opens the calls
		// screen.
		if(exitStatus == 0) {
			if(id == 0) {
				startActivity(new Intent(getActivity(), CallsActivity.class));
			}
		} else {
			AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null, message);
			alertDialogFragment.setTargetFragment(this, 0);
			alertDialogFragment.show(getFragmentManager(), "alertDialogFragment");
		}
	}

	@Override
	public void onDialogButtonClick(AlertDialogFragment dialog, int which) {
		// The which argument is ignored, so any button of the error dialog leads to the calls
		// screen.
		startActivity(new Intent(getActivity(), CallsActivity.class));
	}

	public void showDatePicker(View view) {
		// The picker opens on today's date, not on the value already held in calendar.
		final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog(
                getActivity(), this, year, month, day);

        // Cancel does nothing beyond closing the dialog. Clear empties the date text through the
        // package-visible field.
        customDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL,
                getString(R.string.cancel), new DatePickerCancelListener(this));

        customDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                getString(R.string.clear), new DatePickerClearListener(this));

        customDatePickerDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Only year, month and day change; the time of day already in calendar stays. The picker's
		// zero-based month matches Calendar's, so it is stored without adjustment.
		calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        dateTextView.setText(DateUtilities.formatDateInZone(calendar.getTime(), "M/d/yy", false));
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Opening the picker on focus lets focus navigation reach it as well as a tap.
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

	public void showTimePicker(View view) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        CustomTimePickerDialog customTimePickerDialog = new CustomTimePickerDialog(
                getActivity(), this, hour, minute, false);

        // The DatePickerDialog button constants are the DialogInterface button ids, which the time
        // dialog uses as well.
        customTimePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL,
                getString(R.string.cancel), new TimePickerCancelListener(this));

        customTimePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                getString(R.string.clear), new TimePickerClearListener(this));

        customTimePickerDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Seconds and milliseconds are zeroed so the action date falls on a whole minute. For
        // example, picking 2:05 PM stores 14:05:00.000.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        timeTextView.setText(DateUtilities.formatDateInZone(calendar.getTime(), "h:mm a", false));
    }

}
