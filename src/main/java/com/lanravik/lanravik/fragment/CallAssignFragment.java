package com.lanravik.lanravik.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.loader.TeamMemberLoader;
import com.lanravik.lanravik.data.AvailableBoss;
import com.lanravik.lanravik.data.AvailableTagCallLogMessage;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.MessageState;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A fragment for assigning a call to a selected assignee.
 *
 */
public class CallAssignFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, ResultListener, DialogCallback
{
	/**
	 * Loaded in onCreate from the id in the arguments. populateHeader and assignCall read it
	 * without a null check.
	 */
	private CallLogMessage callLogMessage;
	private View headerView;
	private Spinner assigneeSpinner;
	private ArrayAdapter<String> assigneeAdapter;
	private EditText noteEditText;
	private RadioGroup notifyRadioGroup;

	/**
	 * Raw list of AvailableBoss. Index i here matches spinner position i + 1, because position 0
	 * is the prompt entry.
	 */
	private List<AvailableBoss> assignees;

	/**
	 * Person found by the message's boss id, or null when the boss is not stored here. Its type
	 * picks both the spinner source and the action id; a boss not stored here is not a shared
	 * call log, so the call is transferred.
	 */
	private Person callerInfo;

	/**
	 * Populate the header.  This contains the colored bar with the call status, the caller name, the caller company name, and an icon if the call is urgent.
	 */
	private void populateHeader()
	{
		// Set the background color according to the status of the call.
		String messageStateLevel3TopHtml = MessageState.findByCode( this.getActivity(), callLogMessage.getMessageState() ).getLevel3TopHtml();
		// The stored value is hex with no leading '#'. For example "FF0000" becomes "#FF0000".
		// Color.parseColor throws on anything it cannot parse.
		this.headerView.setBackgroundColor( Color.parseColor( "#" + messageStateLevel3TopHtml ) );

		// Populate the caller name.
		TextView callerNameTextView = (TextView) this.headerView.findViewById( R.id.text_view_caller_name );
		callerNameTextView.setText( this.callLogMessage.getCallerName() );

		// The company name is a little trickier.  We have to make the company name go away if it doesn't exist.
		TextView callerCompanyNameTextView = (TextView) this.headerView.findViewById( R.id.text_view_caller_company_name );
		String callerCompanyName = this.callLogMessage.getCallerCompanyName();
		if( callerCompanyName != null && ! callerCompanyName.isEmpty() )
		{
			callerCompanyNameTextView.setEnabled( true );
			callerCompanyNameTextView.setVisibility( View.VISIBLE );
			callerCompanyNameTextView.setText( callerCompanyName );

			// Stop vertically centering the caller name.
			RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) callerNameTextView.getLayoutParams();
			// A value of 0 removes the centering rule, so the name moves up to make room for the
			// company line.
			relativeLayoutParams.addRule( RelativeLayout.CENTER_VERTICAL, 0 );
			callerNameTextView.setLayoutParams( relativeLayoutParams );
		}
		else
		{
			callerCompanyNameTextView.setEnabled( false );
			callerCompanyNameTextView.setVisibility( View.GONE );

			// Get rid of the company name and center the caller name.
			RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) callerNameTextView.getLayoutParams();
			relativeLayoutParams.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );
			callerNameTextView.setLayoutParams( relativeLayoutParams );
		}

		// If the call was marked urgent, then show a little icon next to the caller name.
		LinearLayout linearLayout = (LinearLayout) this.headerView.findViewById( R.id.linear_layout_flags_container );
		// Cleared first so that repeated calls do not stack more than one urgent icon.
		linearLayout.removeAllViews();
		if( this.callLogMessage.getUrgent() != 0 )
		{
			ImageView imageView = new ImageView( this.getActivity() );
			imageView.setImageResource( R.drawable.icon_urgent );
			imageView.setPadding( 0, 0, 5, 0 );
			linearLayout.addView( imageView, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
		}
	}

	/**
	 * Returns 1 if the assignee spinner is still on its default first entry, or has no entries yet
	 * because the loader has not delivered them, otherwise 0.
	 *
	 * @return 0 if an assignee is selected, 1 if not.
	 */
	private int getAssignMode()
	{
		// Position 0 is always the prompt string added ahead of the assignees. An empty spinner
		// has no selected position (-1).
		if( this.assigneeSpinner.getSelectedItemPosition() <= 0 )
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * This is called when the task status starts.
	 */
	@Override
	public void onStart( int type )
	{

	}

	/**
	 * This is called when the task is finished.
	 */
	@Override
	public void onFinish( int type, int resultCode, String message, Object response )
	{
		// A result code of 1 is treated as failure. Every other code counts as success.
		if( resultCode == 1 )
		{
			// Popup an appropriate error message.
			AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance( null, message );
			// With this fragment as target, the dialog button reaches onDialogButtonClick, which
			// finishes the activity.
			alertDialogFragment.setTargetFragment( this, 0 );
			alertDialogFragment.show( this.getFragmentManager(), "alertDialogFragment" );
		}
		else // Everything is good.
		{
			// Bring the list back.
			Intent callListIntent = new Intent( this.getActivity(), CallsActivity.class );
			// Reuses an existing CallsActivity in the task and drops the activities above it
			// before this one finishes.
			callListIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			this.startActivity( callListIntent );
			this.getActivity().finish();
		}
	}

	/**
	 * This is called if a task passes back data.  We don't use this.
	 */
	@Override
	public void onData( int taskType, Object response )
	{

	}

	/**
	 * This is called when the list of assignees is loaded.  It populates the assignee spinner.
	 */
	public void onAssigneesLoaded( Loader teamMemberLoader, List data )
	{
		assignees = data;
		List<String> assigneeList = new ArrayList<String>();
		// The prompt must stay at index 0 so that getAssignMode and the position - 1 lookup in
		// assignCall stay correct.
		assigneeList.add( this.getString( R.string.select_assignee_message ) );

		if( assignees != null )
		{
			for( AvailableBoss assignee : assignees )
			{
				assigneeList.add( assignee.getName() );
			}
		}

		// Clear and refill the assignee adapter.
		assigneeAdapter.clear();
		assigneeAdapter.addAll( assigneeList );
	}

	/**
	 * Assigns the call to the selected assignee, stores the action locally and sends it to the server.
	 */
	public void assignCall( View view )
	{
		// We have to confirm that the assignee spinner is not on the default "Select Assignee" option.
		int assignMode = getAssignMode();
		// A value of 0 means a real assignee is selected.
		if( assignMode == 0 ) // An assignee is selected.
		{
			// Build up a set of values.
			SharedPreferencesUtilities sharedPreferencesUtilities = new SharedPreferencesUtilities( this.getActivity() );
			Person loggedInUser = Person.findById( this.getActivity(), sharedPreferencesUtilities.getPeopleId() );

			CallLogAction callLogAction = new CallLogAction( this.getActivity() );
			callLogAction.setId( CallLogAction.nextId( this.getActivity() ) );
			callLogAction.setSourceId( sharedPreferencesUtilities.getSourceId() );
			callLogAction.setPeopleId( loggedInUser.getPersonId() );
			callLogAction.setCallLogMessageId( this.callLogMessage.getRowId() );
			// Must match the same state test in onCreateView, which decides where the spinner's
			// list came from. It uses action id 52 for the AvailableBoss list and 53 for the
			// loader list.
			if( callerInfo == null || ! callerInfo.getPersonType().equals( "Q" ) && ! callerInfo.getPersonType().equals( "I" ) )
			{
				callLogAction.setMessageActionId( MessageAction.findByActionId( getActivity(), 52L ).getMessageId() );
			}
			else
			{
				callLogAction.setMessageActionId( MessageAction.findByActionId( getActivity(), 53L ).getMessageId() );
			}
			callLogAction.setIsUrgent( this.callLogMessage.getUrgent() );
			callLogAction.setIsHidden( this.callLogMessage.getHidden() );
			callLogAction.setNotifyApp( this.notifyRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_notify_assignee_yes ? 1 : 0 );
			callLogAction.setUpdatedMark( this.callLogMessage.getUpdatedMark() );
			callLogAction.setIsCalled( this.callLogMessage.getCalled() );
			callLogAction.setInitials( loggedInUser.getInitials() );
			callLogAction.setHeadline( this.callLogMessage.getHeadline() );
			callLogAction.setNote( this.noteEditText.getText().toString() );

			Person toBoss = Person.findById( this.getActivity(), this.callLogMessage.getBossId() );
			if( toBoss != null )
			{
				// An empty note becomes the addendum alone. Otherwise the addendum follows the
				// typed note after a blank line.
				if( callLogAction.getNote().isEmpty() )
				{
					callLogAction.setNote( this.getString( R.string.assign_note_addendum, toBoss.getName() ) );
				}
				else
					callLogAction.setNote( callLogAction.getNote() + "\n\n" + this.getString( R.string.assign_note_addendum, toBoss.getName() ) );
			}

			callLogAction.setCallerName( this.callLogMessage.getCallerName() );
			callLogAction.setCallerCompanyName( this.callLogMessage.getCallerCompanyName() );
			callLogAction.setCallerPhone( this.callLogMessage.getCallerPhone() );
			callLogAction.setCallerPhoneType( this.callLogMessage.getCallerPhoneType() );
			// The pattern gives a date-time with a 'T' separator and a numeric zone offset such as
			// "+0000". Each call reads the clock separately, so the two values can differ by a
			// second.
			callLogAction.setActionDate( DateUtilities.formatNow( "y-MM-dd'T'HH:mm:ssZ" ) );
			callLogAction.setCreatedOn( DateUtilities.formatNow( "y-MM-dd'T'HH:mm:ssZ" ) );

			// Get the assignee ID and store it.
			long assigneeId = assignees.get( this.assigneeSpinner.getSelectedItemPosition() - 1 ).getId();
			// Set before toContentValues and toJson are called, so both the stored row and the
			// server payload carry the assignee.
			callLogAction.setBossId( assigneeId );

			// Remove the tags stored for this call log message.
			getActivity().getContentResolver().delete( AvailableTagCallLogMessage.contentUri, "call_log_message_id = ?", new String[]{ String.valueOf( callLogAction.getCallLogMessageId() ) } );

			// If the assignee is not a known local person, the message is deleted locally instead
			// of being updated.
			if( Person.findById( this.getActivity(), assigneeId ) == null )
			{
				// The assignee is not a known person, so store the action and delete the call log message locally.
				String[] selectionArgs = { String.valueOf( callLogMessage.getRowId() ) };
				getActivity().getContentResolver().insert( CallLogAction.contentUri, callLogAction.toContentValues() );
				getActivity().getContentResolver().delete( CallLogMessage.contentUri, "id = ?", selectionArgs );
			}
			else
			{
				// Store the action and update the call log message from it.
				this.getActivity().getContentResolver().insert( CallLogAction.contentUri, callLogAction.toContentValues() );
				callLogMessage.updateFrom( getActivity(), callLogAction );
			}

			// Build up data to send to the server.
			JSONArray jsonArray = new JSONArray();
			// The server receives an array holding this one action. Its result comes back through
			// onFinish with type 0.
			jsonArray.put( callLogAction.toJson() );

			// Send the results to the server.
			SendCallLogActionsTask sendCallLogActionsTask = new SendCallLogActionsTask( this.getActivity(), this, 0 );
			sendCallLogActionsTask.execute( jsonArray.toString() );
		}
		else if( assignMode == 1 ) // No assignee selected.
		{
			// Popup a message that an assignee must be selected.
			AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance( null, this.getString( R.string.assignee_validation_error ) );
			// No target fragment is set, so this dialog's button does not call onDialogButtonClick
			// here. Only an activity that implements DialogCallback is notified.
			alertDialogFragment.show( this.getFragmentManager(), "alertDialogFragment" );
		}
	}

	/**
	 * This is called when a button of the error dialog is clicked.  It closes the activity.
	 */
	@Override
	public void onDialogButtonClick( AlertDialogFragment alertDialogFragment, int button )
	{
		// Every dialog routed here closes the activity, whichever button was pressed.
		this.getActivity().finish();
	}

	/**
	 * Handle click events from the "assign" button.
	 */
	@Override
	public void onClick( View view )
	{
		if( ! GeneralUtilities.isDoubleClick() )
		{
			switch( view.getId() )
			{
				case R.id.button_assign_call:
				{
					assignCall( view );
					break;
				}
			}
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Grab the selected call id passed in the arguments.
		long id = this.getArguments().getLong( "com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID", 0L );

		// Grab the CallLogMessage based on the id that was passed.
		this.callLogMessage = CallLogMessage.findById( this.getActivity(), id );
		// Look up the boss of the call.
		callerInfo = Person.findById( this.getActivity(), this.callLogMessage.getBossId() );
	}

	@Override
	public Loader onCreateLoader( int id, Bundle args )
	{
		return new TeamMemberLoader( this.getActivity(), callLogMessage );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_assign, container, false );

		// header
		headerView = view.findViewById( R.id.assign_call_header );
		populateHeader();

		// spinner
		assigneeSpinner = (Spinner) view.findViewById( R.id.spinner_assignee );

		// This branch fills the list synchronously. The other branch fills it when the loader
		// finishes, through onAssigneesLoaded.
		if( callerInfo == null || ! callerInfo.getPersonType().equals( "Q" ) && ! callerInfo.getPersonType().equals( "I" ) )
		{
			// Populate the spinner with team members from AvailableBoss.
			getActivity().getActionBar().setTitle( R.string.transfer_call );
			List<String> assigneeList = new ArrayList<String>();
			assigneeList.add( this.getString( R.string.select_a_person_to_transfer_to ) );
			this.assignees = AvailableBoss.findAll( getActivity() );
			if( this.assignees != null )
			{
				for( AvailableBoss assignee : this.assignees )
				{
					assigneeList.add( assignee.getName() );
				}
			}
			assigneeAdapter = new ArrayAdapter<String>( this.getActivity(), R.layout.spinner_dropdown_item, assigneeList );
		}
		else
		{
			this.getLoaderManager().initLoader( 0, null, this );
			// Starts empty. onAssigneesLoaded clears and refills it, always with the prompt first.
			assigneeAdapter = new ArrayAdapter<String>( this.getActivity(), R.layout.spinner_dropdown_item );
		}

		assigneeSpinner.setAdapter( assigneeAdapter );

		//noteEditText
		this.noteEditText = (EditText) view.findViewById( R.id.edit_text_note );

		//Notify assignee setting
		notifyRadioGroup = (RadioGroup) view.findViewById( R.id.radio_group_notify_assignee );

		//bottom button
		Button button = (Button) view.findViewById( R.id.button_assign_call );
		button.setOnClickListener( this );

		return view;
	}

	@Override
	@SuppressWarnings( { "unchecked" } )
	public void onLoadFinished( Loader loader, Object data )
	{
		// The loader's result is assumed to be a List of AvailableBoss.
		onAssigneesLoaded( loader, (List) data );
	}

	@Override
	public void onLoaderReset( Loader loader )
	{
		// After a reset, onAssigneesLoaded would dereference this adapter.
		assigneeAdapter = null;
	}
}
