/*
 * Places a phone call to the number picked from a dialog list. It strips the label from the chosen
 * entry, records in the fragment's session that the app made the call and for which message, then
 * dials and finishes the activity.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

class PhoneChoiceClickListener implements DialogInterface.OnClickListener
{

	final CallDetailsFragment2 fragment;
	final List<String> numbers;

	PhoneChoiceClickListener( CallDetailsFragment2 fragment, List<String> numbers )
	{
		this.fragment = fragment;
		this.numbers = numbers;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// Uses which as an index into numbers, so the list must match the order of the dialog's
		// items.
		String lineItem = numbers.get( which );
		String phoneNumber = fragment.stripPhoneLabel( lineItem );
		fragment.session.setCallMadeFromApp( true );
		fragment.session.setSelectedMessageForMadeCall( fragment.callRecord.getRowId() );
		Intent intent = new Intent( Intent.ACTION_CALL, Uri.parse( "tel:" + phoneNumber ) );
		fragment.startActivity( intent );
		fragment.getActivity().finish();
		dialog.dismiss();
	}
}
