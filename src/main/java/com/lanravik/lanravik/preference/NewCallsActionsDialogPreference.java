/*
 * Edits the current user's always-notify flag in PeopleProfile through a yes/no radio group, saves
 * it to the profile row and passes the profile as JSON to SendPeopleProfileTask. onBindDialogView
 * loads the profile and selects a button; onDialogClosed reads the selection back and relies on
 * that earlier binding.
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

public class NewCallsActionsDialogPreference extends DialogPreference {

	private RadioGroup notifyBossGroup;
	private PeopleProfile callSettings;
	private SharedPreferencesUtilities userIdentity;
	private Context context;

	public NewCallsActionsDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}

	public NewCallsActionsDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		callSettings = PeopleProfile.findByPeopleId(context, userIdentity.getPeopleId());

		notifyBossGroup = (RadioGroup) view.findViewById(R.id.radio_group_default_to_notify_boss);

		// Only a stored 1 selects yes. Any other value selects no, so a stored 2 is saved back as
		// 0 after OK.
		if (callSettings.getAlwaysNotify() == 1) {
			notifyBossGroup.check(R.id.radio_button_default_to_notify_boss_yes);
		} else {
			notifyBossGroup.check(R.id.radio_button_default_to_notify_boss_no);
		}

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			
			// Yes writes 1 and any other selection writes 0.
			if (notifyBossGroup.getCheckedRadioButtonId() == R.id.radio_button_default_to_notify_boss_yes) {
				callSettings.setAlwaysNotify(1);
			} else {
				callSettings.setAlwaysNotify(0);
			}
			
			// Persists to the row matching the current people_id, then wraps the profile in a
			// one-element JSON array for the task.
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

}
