package com.lanravik.lanravik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.CallLogRecord;

/**
 * The add-a-call contact form for a call from triage whose caller details are incomplete: it
 * starts from what the phone logged for the call, which leaves triage once the call is added.
 */
public class AddTriagedCallDetailsFragment extends AddACallContactInfoFragment {

	private CallLogRecord record;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		record = CallLogRecord.findByCallLogId(getActivity(),
				getArguments().getLong("com.lanravik.lanravik.fragment.AddTriagedCallDetailsFragment.EXTRA_CALL_LOG_ID"));
		if (record != null && savedInstanceState == null) {
			String name = record.getCallerName();
			// "Unknown" and "Multiple Contacts" stand for no name.
			if (name != null && !name.trim().equals("Unknown") && !name.trim().equals("Multiple Contacts")) {
				((EditText) rootView.findViewById(R.id.edit_text_name)).setText(name);
			}
			((EditText) rootView.findViewById(R.id.edit_text_company_name)).setText(record.getCallerCompanyName());
			((EditText) rootView.findViewById(R.id.edit_text_phone_number)).setText(record.getPhoneNumber());
		}
		return rootView;
	}

	/** Continue with valid input adds the call, which then leaves triage. */
	@Override
	public void handleContinueClick(View view) {
		if (record != null && validateInput() == 0) {
			record.setHidden(1);
			record.updateRecord(getActivity());
		}
		super.handleContinueClick(view);
	}
}
