/*
 * Edits the past-due alarm settings of the current user's PeopleProfile: an on/off flag, a repeat
 * flag, and a notify value from 1 to 30 that a text field and a seek bar keep in step.
 * onBindDialogView loads the Person and the profile and fills the widgets. It attaches the
 * listeners only afterwards, so populating the widgets triggers nothing. The alarm switch enables
 * or disables the other controls. onDialogClosed reads the widgets back, clamps the value, updates
 * the profile row and passes the profile as JSON to SendPeopleProfileTask, using the fields set
 * during binding.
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

public class PastDueCallsAlarmDialogPreference extends DialogPreference implements TextWatcher, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	private EditText valueEdit;
	private Switch alarmSwitch;
	/**
	 * Has no listener; its state is read only when the dialog closes with a positive result.
	 */
	private Switch repeatSwitch;
	private TextView repeatLabel;
	private TextView notifyTextLabel;
	private PeopleProfile callSettings;
	private SeekBar valueSeek;
	private SharedPreferencesUtilities userIdentity;
	private Context context;
	
	public PastDueCallsAlarmDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}

	public PastDueCallsAlarmDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}
	
	/**
	 * alarmSwitch is left out, so the user can always turn the alarm back on.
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
		ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.container_past_due_calls_alarm); 
		if (person.getPersonType().equals("A")) {
			viewGroup.setVisibility(View.GONE);
		}
		
		valueEdit = (EditText) view.findViewById(R.id.edit_text);
		valueSeek = (SeekBar) view.findViewById(R.id.seek_bar);
		alarmSwitch = (Switch) view.findViewById(R.id.switch_past_due_calls_alarm);
		repeatSwitch = (Switch) view.findViewById(R.id.switch_repeat_past_due_calls_alarm);
		repeatLabel = (TextView) view.findViewById(R.id.text_view_repeat_past_due_calls_alarm);
		notifyTextLabel = (TextView) view.findViewById(R.id.text_view_past_due_notify_text);
		
		if (callSettings.getPastDueAlarm() == 0) {
			alarmSwitch.setChecked(false);
		} else {
			alarmSwitch.setChecked(true);
		}
		
		if (callSettings.getPastDueRepeat() == 0) {
			repeatSwitch.setChecked(false);
		} else {
			repeatSwitch.setChecked(true);
		}
		
		// The switch listener is not attached yet, so the disabled state for an alarm that is off
		// has to be applied here directly.
		if (!alarmSwitch.isChecked()) {
			disableControls();
		}
		
		// the seek bar starts at 0 for a value of 1
		valueEdit.setText(String.valueOf(callSettings.getPastDueNotify()));
		// A stored value of 5 gives progress 4.
		valueSeek.setProgress(callSettings.getPastDueNotify() - 1);

		// Attached after the values above are set, so the initial setText does not run
		// afterTextChanged.
		alarmSwitch.setOnCheckedChangeListener(this);
		valueEdit.addTextChangedListener(this);
		valueSeek.setOnSeekBarChangeListener(this);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int notifyValue = 0;
			// Empty text saves as 1. Parsed text is clamped to 1..30, so "45" saves 30 and "0"
			// saves 1.
			if (valueEdit.getText().length() < 1) {
				notifyValue = 1;	
			} else {
				notifyValue = Integer.parseInt(valueEdit.getText().toString());
			}
			
			if (notifyValue > 30) {
				notifyValue = 30;
			} else if (notifyValue < 1) {
				notifyValue = 1;
			}
			
			if (alarmSwitch.isChecked()) {
				callSettings.setPastDueAlarm(1);
			} else {
				callSettings.setPastDueAlarm(0);
			}
			
			// Repeat is stored as 1 or 0 even when the alarm switch is off and the repeat switch
			// is disabled.
			if (repeatSwitch.isChecked()) {
				callSettings.setPastDueRepeat(1);
			} else {
				callSettings.setPastDueRepeat(0);
			}
			
			callSettings.setPastDueNotify(notifyValue);
			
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
		// Empty text is skipped and leaves the seek bar where it was; otherwise "7" moves the bar
		// to progress 6.
		if (!s.toString().equals("")) {
			valueSeek.setProgress(Integer.parseInt(s.toString()) - 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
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
			// Progress 6 writes "7". That text change calls afterTextChanged, which sets progress
			// 6 again with fromUser false, so the round trip stops there.
			int value = progress + 1;
			valueEdit.setText(String.valueOf(value));	
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
