/*
 * Edits two yes-or-no call handling flags in the user's profile, one for answered incoming calls
 * and one for outgoing calls, each shown as a pair of radio buttons. Each open reloads the profile
 * for the session's people id and checks the matching buttons. On a positive close, both flags are
 * written to the local profile row, and the whole profile is sent with SendPeopleProfileTask. The
 * settings field is loaded in onBindDialogView and reused in onDialogClosed, so that order is
 * required.
 */
package com.lanravik.lanravik.preference;

import android.app.AlertDialog;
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

public class CallInterruptionsDialogPreference extends DialogPreference {

	private Context context;
	private SharedPreferencesUtilities userSession;
	private RadioGroup incomingRadioGroup;
	private RadioGroup outgoingRadioGroup;
	private PeopleProfile settings;

	public CallInterruptionsDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		userSession = new SharedPreferencesUtilities(context);
	}

	public CallInterruptionsDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		userSession = new SharedPreferencesUtilities(context);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Fetched anew each time the dialog is shown, so the radio buttons reflect the stored
		// values rather than a previous unsaved choice.
		settings = PeopleProfile.findByPeopleId(context, userSession.getPeopleId());

		incomingRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_handle_incoming_answered_calls);
		outgoingRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_handle_outgoing_calls);

		// Only a stored 1 checks "yes"; 0 or any other value checks "no".
		if(settings.getCallLogInRecvdState() == 1){
			incomingRadioGroup.check(R.id.radio_button_handle_incoming_answered_calls_yes);
		} else{
			incomingRadioGroup.check(R.id.radio_button_handle_incoming_answered_calls_no);
		}

		if(settings.getCallLogOutState() == 1){
			outgoingRadioGroup.check(R.id.radio_button_handle_outgoing_calls_yes);
		} else{
			outgoingRadioGroup.check(R.id.radio_button_handle_outgoing_calls_no);
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
	    super.onPrepareDialogBuilder(builder);
	    builder.setTitle(R.string.preference_call_handling_dialog_title);
	  }

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult){

			// Each flag is saved as 1 only when its "yes" button is checked; "no", or no checked
			// button at all, saves 0.
			if(incomingRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_handle_incoming_answered_calls_yes){
				settings.setCallLogInRecvdState(1);
			} else{
				settings.setCallLogInRecvdState(0);
			}

			if(outgoingRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_handle_outgoing_calls_yes){
				settings.setCallLogOutState(1);
			} else{
				settings.setCallLogOutState(0);
			}

			String[] args = new String[]{String.valueOf(userSession.getPeopleId())};
			// The row is matched by the session's people id, and all of the profile's fields are
			// written, including ones this dialog does not show.
			context.getContentResolver().update(PeopleProfile.PEOPLE_PROFILE_URI, settings.toContentValues(), "people_id = ?", args);

			JSONArray jsonSettingArray = new JSONArray();
			jsonSettingArray.put(settings.toJson());
			// The whole profile is sent as a one-element JSON array, with no result listener and
			// request code 0.
			SendPeopleProfileTask sendPeopleProfileTask = new SendPeopleProfileTask(context, null, 0);
			sendPeopleProfileTask.execute(jsonSettingArray.toString());
		}
	}
}
