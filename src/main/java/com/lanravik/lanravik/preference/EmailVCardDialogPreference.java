/*
 * Edits the profile's yes-or-no flag for emailing a vCard with a single radio group. Each open
 * reloads the profile for the session's people id and checks the matching button. On a positive
 * close, the flag is written to the local profile row and the whole profile is sent with
 * SendPeopleProfileTask. The settings field is loaded in onBindDialogView and reused in
 * onDialogClosed.
 */
package com.lanravik.lanravik.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.task.SendPeopleProfileTask;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import org.json.JSONArray;

public class EmailVCardDialogPreference extends DialogPreference {

	private Context context;
	private SharedPreferencesUtilities userSession;
	private RadioGroup radioGroup;
	private PeopleProfile settings;

	public EmailVCardDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		userSession = new SharedPreferencesUtilities(context);
	}

	public EmailVCardDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		userSession = new SharedPreferencesUtilities(context);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		settings = PeopleProfile.findByPeopleId(context, userSession.getPeopleId());
		radioGroup = (RadioGroup) view.findViewById(R.id.radio_group_email_vcard);

		// Only a stored 1 checks "yes"; any other value checks "no".
		if(settings.getVcardWebReturn() == 1){
			radioGroup.check(R.id.radio_button_email_vcard_yes);
		} else{
			radioGroup.check(R.id.radio_button_email_vcard_no);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult){

			// Saves 1 only when "yes" is checked, otherwise 0, so a group with no selection also
			// saves 0.
			if(radioGroup.getCheckedRadioButtonId() == R.id.radio_button_email_vcard_yes){
				settings.setVcardWebReturn(1);
			} else{
				settings.setVcardWebReturn(0);
			}

			String[] args = new String[]{String.valueOf(userSession.getPeopleId())};
			// The whole loaded profile is written to the row for the session's people id, not just
			// the vCard flag.
			context.getContentResolver().update(PeopleProfile.PEOPLE_PROFILE_URI, settings.toContentValues(), "people_id = ?", args);

			JSONArray jsonSettingArray = new JSONArray();
			jsonSettingArray.put(settings.toJson());
			// Sends the profile as a one-element JSON array with no result listener, so this
			// dialog never learns whether the upload succeeded.
			SendPeopleProfileTask sendPeopleProfileTask = new SendPeopleProfileTask(context, null, 0);
			sendPeopleProfileTask.execute(jsonSettingArray.toString());
		}
	}
}
