package com.lanravik.lanravik.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.util.GeneralUtilities;

/**
 * A dialog fragment that displays a {@link android.app.AlertDialog} with a message, and optional positive, negative and neutral buttons.
 * Button clicks are passed to the target fragment and the activity if they implement the {@link com.lanravik.lanravik.fragment.DialogCallback} interface.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	/**
	 * Argument keys for the Bundle. Keeping the values in the arguments means they are restored
	 * when the system recreates the fragment with its no-argument constructor.
	 */
	private static final String ARGUMENT_TITLE = "com.lanravik.lanravik.fragment.AlertDialogFragment.ARGUMENT_TITLE";
	private static final String ARGUMENT_MESSAGE = "com.lanravik.lanravik.fragment.AlertDialogFragment.ARGUMENT_MESSAGE";
	private static final String ARGUMENT_POSITIVE_BUTTON_TEXT = "com.lanravik.lanravik.fragment.AlertDialogFragment.ARGUMENT_POSITIVE_BUTTON_TEXT";
	private static final String ARGUMENT_NEGATIVE_BUTTON_TEXT = "com.lanravik.lanravik.fragment.AlertDialogFragment.ARGUMENT_NEGATIVE_BUTTON_TEXT";
	private static final String ARGUMENT_NEUTRAL_BUTTON_TEXT = "com.lanravik.lanravik.fragment.AlertDialogFragment.ARGUMENT_NEUTRAL_BUTTON_TEXT";

	/**
	 * Creates a new AlertDialogFragment with only a title and a message and a single positive button (OK).
	 *
	 * @return AlertDialogFragment
	 */
	public static AlertDialogFragment newInstance( String title, String message )
	{
		// Null button texts give a single positive button labelled with R.string.ok and no
		// negative or neutral button.
		return newInstance( title, message, null, null, null );
	}

	/**
	 * Creates a new AlertDialogFragment with a title, a message, and positive and negative buttons.
	 *
	 * @return AlertDialogFragment
	 */
	public static AlertDialogFragment newInstance( String title, String message, String positiveButtonText, String negativeButtonText )
	{
		return newInstance( title, message, positiveButtonText, negativeButtonText, null );
	}

	/**
	 * Creates a new AlertDialogFragment with a title, a message, and positive, negative, and neutral buttons.
	 *
	 * @return AlertDialogFragment
	 */
	public static AlertDialogFragment newInstance( String title, String message, String positiveButtonText, String negativeButtonText, String neutralButtonText )
	{
		Bundle arguments = new Bundle();
		arguments.putString( ARGUMENT_TITLE, title );
		arguments.putString( ARGUMENT_MESSAGE, message );
		arguments.putString( ARGUMENT_POSITIVE_BUTTON_TEXT, positiveButtonText );
		arguments.putString( ARGUMENT_NEGATIVE_BUTTON_TEXT, negativeButtonText );
		arguments.putString( ARGUMENT_NEUTRAL_BUTTON_TEXT, neutralButtonText );

		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		alertDialogFragment.setArguments( arguments );

		return alertDialogFragment;
	}

	/**
	 * Handles a click event for the dialog and passes the event on to the parent fragment/activity to handle.
	 */
	@Override
	public void onClick( DialogInterface dialogInterface, int which )
	{
		// Rapid repeat clicks are dropped, so each callback runs at most once per accepted click.
		if( ! GeneralUtilities.isDoubleClick() )
		{
			// Call the parent fragment if it conforms to the interface.
			if( getTargetFragment() instanceof DialogCallback )
			{
				( (DialogCallback) getTargetFragment() ).onDialogButtonClick( this, which );
			}

			// Call the activity if it conforms to the interface.
			if( getActivity() instanceof DialogCallback )
			{
				( (DialogCallback) getActivity() ).onDialogButtonClick( this, which );
			}
		}
	}

	/**
	 * All three buttons share this fragment as their listener. onClick gets the DialogInterface
	 * button constant in which, so callbacks must tell the buttons apart by that value.
	 */
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		Bundle arguments = this.getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

		// Grab the title and message.
		builder.setTitle( arguments.getString( ARGUMENT_TITLE ) );
		builder.setMessage( arguments.getString( ARGUMENT_MESSAGE ) );

		// Grab the positive button text, and use the default (OK) if nothing was passed.
		builder.setPositiveButton( arguments.getString( ARGUMENT_POSITIVE_BUTTON_TEXT, this.getString( R.string.ok ) ), this );

		// Grab the negative button text if it was passed in, and set the display accordingly.
		if( arguments.getString( ARGUMENT_NEGATIVE_BUTTON_TEXT ) != null )
		{
			builder.setNegativeButton( arguments.getString( ARGUMENT_NEGATIVE_BUTTON_TEXT ), this );
		}

		// Grab the neutral button text if it was passed in, and set the display accordingly.
		if( arguments.getString( ARGUMENT_NEUTRAL_BUTTON_TEXT ) != null )
		{
			builder.setNeutralButton( arguments.getString( ARGUMENT_NEUTRAL_BUTTON_TEXT ), this );
		}

		return builder.create();
	}
}
