/*
 * Lets the user pick how many days calls stay in the holding area, from 1 to 30, with a text field
 * and seek bar kept in step. The dialog title is set in code. Each open reloads the profile for
 * the session's people id and fills both controls from its missed-call state value. On a positive
 * close, the clamped value is written to the local profile row and the whole profile is sent with
 * SendPeopleProfileTask. The settings field is shared between bind and close, so onDialogClosed
 * relies on onBindDialogView having run first.
 */
package com.lanravik.lanravik.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.task.SendPeopleProfileTask;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import org.json.JSONArray;

public class CallHoldingAreaDialogPreference extends DialogPreference implements TextWatcher, SeekBar.OnSeekBarChangeListener{

	private Context context;
	private SharedPreferencesUtilities userSession;
	private EditText daysEditText;
	private SeekBar daysSeekBar;
	private PeopleProfile settings;

	public CallHoldingAreaDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		userSession = new SharedPreferencesUtilities(context);
	}

	public CallHoldingAreaDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		userSession = new SharedPreferencesUtilities(context);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
	    super.onPrepareDialogBuilder(builder);
	    builder.setTitle(R.string.preference_in_the_holding_area);
	  }

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Loaded fresh on each open, so edits discarded with a negative close never carry over to
		// the next open.
		settings = PeopleProfile.findByPeopleId(context, userSession.getPeopleId());

		daysEditText = (EditText) view.findViewById(R.id.edit_text);
		daysSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);

		daysEditText.addTextChangedListener(this);
		daysEditText.setText(String.valueOf(settings.getCallLogInMissedState()));

		daysSeekBar.setOnSeekBarChangeListener(this);
		// Progress is days minus 1, so 1 day is progress 0 and 30 days is progress 29.
		daysSeekBar.setProgress(settings.getCallLogInMissedState() - 1);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult){

			// The starting 30 is always replaced: empty text gives 1, and parsed values are
			// clamped, so "45" becomes 30 and "0" becomes 1.
			int days = 30;
			if(daysEditText.getText().length() < 1){
				days = 1;
			} else {
				days = Integer.parseInt(daysEditText.getText().toString());
			}
			if(days > 30){
				days = 30;
			} else if(days < 1){
				days = 1;
			}
			settings.setCallLogInMissedState(days);

			String[] args = new String[]{String.valueOf(userSession.getPeopleId())};
			// The row is picked by the session's people id, and every field of the loaded profile
			// is written back, not only this one.
			context.getContentResolver().update(PeopleProfile.PEOPLE_PROFILE_URI, settings.toContentValues(), "people_id = ?", args);

			JSONArray jsonSettingArray = new JSONArray();
			jsonSettingArray.put(settings.toJson());
			// The profile goes out as a one-element JSON array with no result listener, so success
			// or failure is not reported here.
			SendPeopleProfileTask sendPeopleProfileTask = new SendPeopleProfileTask(context, null, 0);
			sendPeopleProfileTask.execute(jsonSettingArray.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty field leaves the seek bar where it was; closing with empty text still saves 1.
		if(! s.toString().equals("")){
			daysSeekBar.setProgress(Integer.parseInt(s.toString()) - 1);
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
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags change the text, which keeps the text watcher and this callback from
		// triggering each other in a loop.
		if(fromUser){
			daysEditText.setText(String.valueOf(progress + 1));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
