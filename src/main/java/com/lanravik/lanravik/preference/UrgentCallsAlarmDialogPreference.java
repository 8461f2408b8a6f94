/*
 * Edits the urgent-call alarm settings of the current user's PeopleProfile: an on/off flag, a
 * repeat flag, and a notify value from 1 to 72 that a text field and a seek bar keep in step.
 * onBindDialogView loads the Person and the profile, fills the widgets, and only then attaches the
 * listeners, so loading values triggers nothing. The alarm switch enables or disables the other
 * controls. onDialogClosed reads the widgets back, clamps the value, updates the profile row and
 * passes the profile as JSON to SendPeopleProfileTask, relying on the fields bound earlier.
 */
package com.lanravik.lanravik.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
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

public class UrgentCallsAlarmDialogPreference extends DialogPreference implements TextWatcher, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	private EditText valueEdit;
	private Switch alarmSwitch;
	/**
	 * Has no listener; its state is read only on a positive close.
	 */
	private Switch repeatSwitch;
	private TextView repeatLabel;
	private TextView notifyTextLabel;
	private PeopleProfile callSettings;
	private SeekBar valueSeek;
	private SharedPreferencesUtilities userIdentity;
	private Context context;
	
	public UrgentCallsAlarmDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}

	public UrgentCallsAlarmDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}
	
	/**
	 * alarmSwitch is not touched, so it stays usable for turning the alarm back on.
	 */
	private void disableControls() {
		valueEdit.setEnabled(false);
		valueSeek.setEnabled(false);
		repeatSwitch.setEnabled(false);
		repeatLabel.setEnabled(false);
		notifyTextLabel.setEnabled(false);
	}
	
	private void enableControls() {
		valueEdit.setEnabled(true);
		valueSeek.setEnabled(true);
		repeatSwitch.setEnabled(true);
		repeatLabel.setEnabled(true);
		notifyTextLabel.setEnabled(true);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		Person person = Person.findById(context, userIdentity.getPeopleId());
		callSettings = PeopleProfile.findByPeopleId(context, userIdentity.getPeopleId());
		
		// hide the alarm controls for persons of type "A"
		ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.container_urgent_calls_alarm); 
		if (person.getPersonType().equals("A")) {
			viewGroup.setVisibility(View.GONE);
		}
		
		valueEdit = (EditText) view.findViewById(R.id.edit_text);
		valueSeek = (SeekBar) view.findViewById(R.id.seek_bar);
		alarmSwitch = (Switch) view.findViewById(R.id.switch_urgent_alarm);
		repeatSwitch = (Switch) view.findViewById(R.id.switch_urgent_alarm_repeat);
		repeatLabel = (TextView) view.findViewById(R.id.text_view_urgent_alarm_repeat);
		notifyTextLabel = (TextView) view.findViewById(R.id.text_view_urgent_notify_text);
		
		if (callSettings.getUrgentAlarm() == 0) {
			alarmSwitch.setChecked(false);
		} else {
			alarmSwitch.setChecked(true);
		}
		
		if (callSettings.getUrgentRepeat() == 0) {
			repeatSwitch.setChecked(false);
		} else {
			repeatSwitch.setChecked(true);
		}
		
		// The switch listener is attached only below, so an alarm that is off must be given its
		// disabled state directly here.
		if (!alarmSwitch.isChecked()) {
			disableControls();
		}
		
		// the seek bar starts at 0 for a value of 1
		valueEdit.setText(String.valueOf(callSettings.getUrgentNotify()));
		// A stored value of 12 gives progress 11.
		valueSeek.setProgress(callSettings.getUrgentNotify() - 1);
		
		// Registering after the initial setText keeps that call from reaching afterTextChanged.
		alarmSwitch.setOnCheckedChangeListener(this);
		valueEdit.addTextChangedListener(this);
		valueSeek.setOnSeekBarChangeListener(this);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int notifyValue = 0;
			// Empty text saves as 1. Parsed text is clamped to 1..72, so "100" saves 72 and "0"
			// saves 1.
			if (valueEdit.getText().length() < 1) {
				notifyValue = 1;	
			} else {
				notifyValue = Integer.parseInt(valueEdit.getText().toString());
			}
			
			if (notifyValue > 72) {
				notifyValue = 72;
			} else if (notifyValue < 1) {
				notifyValue = 1;
			}
			
			if (alarmSwitch.isChecked()) {
				callSettings.setUrgentAlarm(1);
			} else {
				callSettings.setUrgentAlarm(0);
			}
			
			// Repeat is stored as 1 or 0 even while the alarm is off and the repeat switch is
			// disabled.
			if (repeatSwitch.isChecked()) {
				callSettings.setUrgentRepeat(1);
			} else {
				callSettings.setUrgentRepeat(0);
			}
			
			callSettings.setUrgentNotify(notifyValue);
			
			String[] selectionArgs = { String.valueOf(userIdentity.getPeopleId()) };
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
	public void afterTextChanged(Editable s) {
		// Empty text is skipped, leaving the bar unchanged; "24" moves it to progress 23.
		if (!s.toString().equals("")) {
			valueSeek.setProgress(Integer.parseInt(s.toString()) - 1);	
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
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
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Progress 23 writes "24". afterTextChanged then sets progress 23 again with fromUser
			// false, which ends the round trip.
			int value = progress + 1;
			valueEdit.setText(String.valueOf(value));
		}	
	}

	/**
	 * Nothing happens at the start or end of a touch; only progress changes matter.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
