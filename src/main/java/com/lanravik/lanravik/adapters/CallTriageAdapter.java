package com.lanravik.lanravik.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.lanravik.R;

import java.util.Date;

/**
 * Lists call-log rows, optionally with a checkbox on each row for multi-select.
 */
public class CallTriageAdapter extends CursorAdapter {
	
	private int mode;
	
	/**
	 * @param mode 0: Read-only; 1: Enable Multi-select
	 */
	public CallTriageAdapter (Context context, Cursor c, int flags, int mode) {
		super(context, c, flags);
		this.mode = mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		final CallTriageHolder holder = (CallTriageHolder) view.getTag();
		
		// Mode 0 hides the checkbox; any other value shows it.
		if (mode == 0) {
			holder.checkBox.setVisibility(ViewGroup.GONE);
		} else {
			holder.checkBox.setVisibility(ViewGroup.VISIBLE);
		}
		
		String callerName = cursor.getString(cursor.getColumnIndex("caller_name"));
		
		// A blank or missing name shows as "Unknown", and a blank number as "Private".
		if (callerName == null || callerName.trim().isEmpty()) {
			holder.callerName.setText("Unknown");
		} else {
			holder.callerName.setText(callerName);
		}
		
		String number = cursor.getString(cursor.getColumnIndex("phone_number"));
		
		if (number == null || number.trim().isEmpty()) {
			holder.phoneNumber.setText("Private");
		} else {
			number = PhoneNumberUtils.formatNumber(number);
			
			String type = "";
			
			// Types other than home, work, mobile and other leave the type empty, so only the formatted number is
			// shown.
			int phoneNumberType = cursor.getInt(cursor.getColumnIndex("phone_number_type"));
			
			if (Phone.TYPE_HOME == phoneNumberType) {
				type = "Home";
			} else if (Phone.TYPE_WORK == phoneNumberType) {
				type = "Work";
			} else if (Phone.TYPE_MOBILE == phoneNumberType) {
				type = "Mobile";
			} else if (Phone.TYPE_OTHER == phoneNumberType) {
				type = "Other";
			}
			
			if (type == null || type.trim().isEmpty()) {
				holder.phoneNumber.setText(number);
			} else {
				holder.phoneNumber.setText(number + " (" + type + ")");
			}
			
		}
		
		long callDateTimeStamp = cursor.getLong(cursor.getColumnIndex("call_date"));
		
		// The column is epoch milliseconds; Date.toString renders it in the default time zone.
		holder.callDate.setText(new Date(callDateTimeStamp).toString());
		
		int callType = cursor.getInt(cursor.getColumnIndex("call_type"));
		long duration = cursor.getLong(cursor.getColumnIndex("duration"));
		
		// Order matters: an incoming call counts as answered only with a positive duration.
		// Incoming calls with zero duration, blocked and rejected calls get the decline icon.
		// Unknown types fall back to the missed icon.
		if (CallLog.Calls.MISSED_TYPE == callType ||
				CallLog.Calls.VOICEMAIL_TYPE == callType) {
			holder.callTypeIcon.setImageResource(R.drawable.sym_call_missed);
		} else if (CallLog.Calls.INCOMING_TYPE == callType &&
				duration > 0) {
			holder.callTypeIcon.setImageResource(R.drawable.sym_call_incoming);
		} else if (CallLog.Calls.OUTGOING_TYPE == callType) {
			holder.callTypeIcon.setImageResource(R.drawable.sym_call_outgoing);
		} else if ((CallLog.Calls.INCOMING_TYPE == callType && duration < 1) ||
				CallLog.Calls.BLOCKED_TYPE == callType ||
				CallLog.Calls.REJECTED_TYPE == callType) {
			holder.callTypeIcon.setImageResource(R.drawable.sym_call_decline);
		} else {
			holder.callTypeIcon.setImageResource(R.drawable.sym_call_missed);
		}
		
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// Builds the row and caches its child views in a holder for bindView.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.list_view_item_call_triage, parent, false);
		
		final CallTriageHolder holder = new CallTriageHolder();
		
		holder.checkBox = (CheckBox) view.findViewById(R.id.check_box_list_item);
		holder.callerName = (TextView) view.findViewById(R.id.text_view_caller_name);
		holder.phoneNumber = (TextView) view.findViewById(R.id.text_view_caller_phone_number);
		holder.callDate = (TextView) view.findViewById(R.id.text_view_call_date);
		holder.callTypeIcon = (ImageView) view.findViewById(R.id.image_view_call_type);
		
		view.setTag(holder);
		
		return view;
		
	}
	
}
