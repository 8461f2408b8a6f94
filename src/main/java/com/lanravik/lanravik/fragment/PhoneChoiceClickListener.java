package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

class PhoneChoiceClickListener implements DialogInterface.OnClickListener
{

	final CallDetailsFragment2 fragment;
	final List numbers;

	PhoneChoiceClickListener( CallDetailsFragment2 f, List n )
	{
		fragment = f;
		numbers = n;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// which indexes this list, so the dialog items must be in the same order as numbers.
		String lineItem = (String) numbers.get( which );
		String phoneNumber = fragment.stripPhoneLabel( lineItem );
		// The session is marked before the call starts.
		fragment.session.setCallMadeFromApp( true );
		fragment.session.setSelectedMessageForMadeCall( fragment.callRecord.getRowId() );
		Intent intent = new Intent( Intent.ACTION_CALL, Uri.parse( "tel:" + phoneNumber ) );
		fragment.startActivity( intent );
		// The activity finishes before the dialog is dismissed.
		fragment.getActivity().finish();
		dialog.dismiss();
	}
}
