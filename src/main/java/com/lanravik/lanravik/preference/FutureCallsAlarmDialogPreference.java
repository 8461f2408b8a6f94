/*
 * Lets the user edit the future-call alarm flag and two notify values in the current user's
 * PeopleProfile, then saves them and hands them to SendPeopleProfileTask. onBindDialogView loads
 * the Person and the profile for the people id held by SharedPreferencesUtilities and fills the
 * switch, text fields and seek bars. Only after that does it attach the text watchers and seek
 * listener. The switch enables or disables every other control, and each seek bar copies its
 * progress into its text field when the user drags it. onDialogClosed reads the widgets back, so
 * it depends on onBindDialogView having run for the same dialog.
 */
package com.lanravik.lanravik.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.task.SendPeopleProfileTask;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import org.json.JSONArray;

public class FutureCallsAlarmDialogPreference extends DialogPreference implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	private EditText firstNotifyEdit;
	private EditText secondNotifyEdit;
	private Switch alarmSwitch;
	SeekBar firstNotifySeek;
	SeekBar secondNotifySeek;
	private TextView firstNotifyLabel;
	private TextView secondNotifyLabel;
	/**
	 * Loaded in onBindDialogView and changed in place on a positive close, before it is written
	 * back and serialized.
	 */
	private PeopleProfile callSettings;
	/**
	 * Supplies the people id used both to load the profile and as the selection argument of the
	 * update.
	 */
	private SharedPreferencesUtilities userIdentity;
	private Context context;

	public FutureCallsAlarmDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}
	public FutureCallsAlarmDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}
	
	private void disableControls() {
		firstNotifyLabel.setEnabled(false);
		firstNotifyEdit.setEnabled(false);
		firstNotifySeek.setEnabled(false);
		secondNotifyLabel.setEnabled(false);
		secondNotifyEdit.setEnabled(false);
		secondNotifySeek.setEnabled(false);
	}
	
	private void enableControls() {
		firstNotifyLabel.setEnabled(true);
		firstNotifyEdit.setEnabled(true);
		firstNotifySeek.setEnabled(true);
		secondNotifyLabel.setEnabled(true);
		secondNotifyEdit.setEnabled(true);
		secondNotifySeek.setEnabled(true);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		Person person = Person.findById(context, userIdentity.getPeopleId());
		callSettings = PeopleProfile.findByPeopleId(context, userIdentity.getPeopleId());
		
		// hide the alarm controls for persons of type "A"
		ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.container_future_alarm_controls); 
		// Hiding the container does not skip the binding below or the save in onDialogClosed.
		if (person.getPersonType().equals("A")) {
			viewGroup.setVisibility(View.GONE);
		}
		
		firstNotifyEdit = (EditText) view.findViewById(R.id.edit_text_future_alarms_first_notify);
		firstNotifySeek = (SeekBar) view.findViewById(R.id.seek_bar_future_alarms_first_notify);
		secondNotifyEdit = (EditText) view.findViewById(R.id.edit_text_future_alarms_second_notify);
		secondNotifySeek = (SeekBar) view.findViewById(R.id.seek_bar_future_alarms_second_notify);
		alarmSwitch = (Switch) view.findViewById(R.id.switch_future_calls_alarm);
		firstNotifyLabel = (TextView) view.findViewById(R.id.text_view_future_alarms_first_notify);
		secondNotifyLabel = (TextView) view.findViewById(R.id.text_view_future_alarms_second_notify);

		// The listener is registered before the setChecked calls below. A CompoundButton notifies
		// only when its checked state actually changes, so the explicit disableControls call in
		// the off branch keeps the controls disabled even when no callback fires.
		alarmSwitch.setOnCheckedChangeListener(this);
		
		firstNotifyEdit.setText(String.valueOf(callSettings.getFutureFirstNotify()));
		firstNotifySeek.setProgress(callSettings.getFutureFirstNotify());
		
		secondNotifyEdit.setText(String.valueOf(callSettings.getFutureSecondNotify()));
		secondNotifySeek.setProgress(callSettings.getFutureSecondNotify());
		
		if (callSettings.getFutureAlarm() == 0) {
			alarmSwitch.setChecked(false);
			disableControls();
		} else {
			alarmSwitch.setChecked(true);
		}
		
		// The watchers are attached after the initial setText calls, so loading the stored values
		// does not trigger them.
		firstNotifyEdit.addTextChangedListener(new FirstNotifyWatcher(this));
		secondNotifyEdit.addTextChangedListener(new SecondNotifyWatcher(this));
		firstNotifySeek.setOnSeekBarChangeListener(this);
		secondNotifySeek.setOnSeekBarChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			enableControls();
		} else {
			disableControls();
		}

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			int firstNotifyValue = 0;
			// An empty field saves as 0; otherwise the text is parsed and clamped to 0..120, so
			// "150" saves 120 and "-5" saves 0.
			if (firstNotifyEdit.getText().length() < 1) {
				firstNotifyValue = 0;
			} else {
				firstNotifyValue = Integer.parseInt(firstNotifyEdit.getText().toString());
			}
			
			if (firstNotifyValue > 120) {
				firstNotifyValue = 120;
			} else if (firstNotifyValue < 0) {
				firstNotifyValue = 0;
			}
			
			int secondNotifyValue = 0;
			if (secondNotifyEdit.getText().length() < 1) {
				secondNotifyValue = 0;
			} else {
				secondNotifyValue = Integer.parseInt(secondNotifyEdit.getText().toString());
			}
			
			if (secondNotifyValue > 120) {
				secondNotifyValue = 120;
			} else if (secondNotifyValue < 0) {
				secondNotifyValue = 0;
			}
			
			// The switch is stored as 1 or 0, and both notify values are saved even when the alarm
			// is off.
			if (alarmSwitch.isChecked()) {
				callSettings.setFutureAlarm(1);
			} else {
				callSettings.setFutureAlarm(0);
			}
			
			callSettings.setFutureFirstNotify(firstNotifyValue);
			callSettings.setFutureSecondNotify(secondNotifyValue);
			
			String[] selectionArgs = { String.valueOf(userIdentity.getPeopleId()) };
			// Updates only the profile row whose people_id matches the current user; the same
			// state is then sent on as a one-element JSON array.
			context.getContentResolver().update(PeopleProfile.PEOPLE_PROFILE_URI, 
					callSettings.toContentValues(), 
					"people_id = ?", 
					selectionArgs);
			
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(callSettings.toJson());
			new SendPeopleProfileTask(context, null, 0).execute(jsonArray.toString());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags copy progress into the text field. setProgress calls from code report
		// fromUser as false and are ignored, so no feedback loop forms. Progress maps one to one,
		// so progress 30 writes "30".
		if (fromUser) {
			if (seekBar.getId() == R.id.seek_bar_future_alarms_first_notify) {
				firstNotifyEdit.setText(String.valueOf(progress));	
			} else if (seekBar.getId() == R.id.seek_bar_future_alarms_second_notify) {
				secondNotifyEdit.setText(String.valueOf(progress));
			}
			
		}

	}

	/**
	 * No work is needed at the start or end of a touch, because progress is handled in
	 * onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
