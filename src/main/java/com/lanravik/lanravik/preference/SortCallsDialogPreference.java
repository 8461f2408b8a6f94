/*
 * Edits four call-list sorting settings in the current user's PeopleProfile through radio groups:
 * unread first, group by state, sort field and sort order. onBindDialogView loads the profile and
 * selects one button in each group from the stored value. onDialogClosed reads each group back,
 * updates the profile row for the current people id and passes the profile as a one-element JSON
 * array to SendPeopleProfileTask. The close handler depends on the group fields set during
 * binding.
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

public class SortCallsDialogPreference extends DialogPreference {
	
	private RadioGroup showUnreadGroup;
	private RadioGroup groupByStateGroup;
	private RadioGroup sortByGroup;
	private RadioGroup orderGroup;
	private PeopleProfile callSettings;
	private SharedPreferencesUtilities userIdentity;
	private Context context;

	public SortCallsDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}
	
	public SortCallsDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		userIdentity = new SharedPreferencesUtilities(context);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		callSettings = PeopleProfile.findByPeopleId(context, userIdentity.getPeopleId());
		
		// hook up some elements to edit later	        	        
		
		groupByStateGroup = (RadioGroup) view.findViewById(R.id.radio_group_group_by_state);
		// The groups are kept as fields because onDialogClosed reads their selections after the
		// view is bound.
		orderGroup = (RadioGroup) view.findViewById(R.id.radio_group_in_order_of);
		sortByGroup = (RadioGroup) view.findViewById(R.id.radio_group_sort_by);
		showUnreadGroup = (RadioGroup) view.findViewById(R.id.radio_group_show_unread_calls_first);
		
		// set up the sort field with the call settings results
		if (callSettings.getSortUnread() == 1) {
			// Only a stored 1 selects yes. Any other value shows as no and is saved back as 0
			// after OK; the group-by-state flag below works the same way.
			showUnreadGroup.check(R.id.radio_button_show_unread_calls_first_yes);
		} else {
			showUnreadGroup.check(R.id.radio_button_show_unread_calls_first_no);
		}
		
		if (callSettings.getGroupState() == 1) {
			groupByStateGroup.check(R.id.radio_button_group_by_state_yes);
		} else {
			groupByStateGroup.check(R.id.radio_button_group_by_state_no);
		}

		
		// Any value other than "name" selects date, and any order other than "A" selects
		// descending. Unknown stored values therefore become "date" and "D" on a positive close.
		if (callSettings.getSortBy().equals("name")) {
			sortByGroup.check(R.id.radio_button_sort_by_name);
		} else {
			sortByGroup.check(R.id.radio_button_sort_by_date);
		}
		
		if (callSettings.getSortByOrder().equals("A")) {
			orderGroup.check(R.id.radio_button_in_order_of_asc);
		} else {
			orderGroup.check(R.id.radio_button_in_order_of_desc);
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Each group maps to exactly two stored values: 1 or 0 for the two flags, "name" or
			// "date" for the field, and "A" or "D" for the order.
			if (showUnreadGroup.getCheckedRadioButtonId() == R.id.radio_button_show_unread_calls_first_yes) {
				callSettings.setSortUnread(1);
			} else {
				callSettings.setSortUnread(0);
			}
			
			if (groupByStateGroup.getCheckedRadioButtonId() == R.id.radio_button_group_by_state_yes) {
				callSettings.setGroupState(1);
			} else {
				callSettings.setGroupState(0);
			}
			
			if (sortByGroup.getCheckedRadioButtonId() == R.id.radio_button_sort_by_name) {
				callSettings.setSortBy("name");
			} else {
				callSettings.setSortBy("date");
			}
			
			if (orderGroup.getCheckedRadioButtonId() == R.id.radio_button_in_order_of_asc) {
				callSettings.setSortByOrder("A");
			} else {
				callSettings.setSortByOrder("D");
			}
			
			// update the people settings
			String[] selectionArgs = { String.valueOf(userIdentity.getPeopleId()) };
			// The whole profile is written, including fields this dialog does not show, so they
			// keep the values loaded at bind time.
			context.getContentResolver().update(PeopleProfile.PEOPLE_PROFILE_URI, 
					callSettings.toContentValues(), 
					"people_id = ?", 
					selectionArgs);
			
			// sync the people settings
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(callSettings.toJson());
			new SendPeopleProfileTask(context, null, 0).execute(jsonArray.toString());
		}	
	}

}
