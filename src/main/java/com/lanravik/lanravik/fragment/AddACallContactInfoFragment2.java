/*
 * Lets the user choose the other party of a call, either from the device address book or through a
 * manual-entry screen. A contact pick returns to onActivityResult, which reads the contact's name,
 * first organization and all phone numbers into fields and then shows a number dialog. The
 * dialog's click handler finishes the flow and uses a boss id taken from the spinner, the single
 * loaded person or the current person. In make-a-call mode it stores and uploads a new call log
 * action and message and dials the number. Otherwise it opens the details screen with the contact
 * data as extras.
 */
package com.lanravik.lanravik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.AddACallContactInfoActivity;
import com.lanravik.lanravik.activity.AddACallDetailsActivity;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Serves as the click listener for both buttons, the listener for the phone-number dialog and the
 * result listener of the upload task. onClick is therefore overloaded by parameter type.
 */
public class AddACallContactInfoFragment2 extends Fragment implements View.OnClickListener,
		ResultListener, DialogInterface.OnClickListener {
	
	private Button chooseContactButton;
	private Button manualAddButton;
	
	private SharedPreferencesUtilities utilities;
	private CallLogMessage callLogMessage;

	/**
	 * Both start empty. A pick whose contact row cannot be read leaves contactName at its previous
	 * value, while companyName is reset on every pick that is read.
	 */
	private String contactName = "";
	private String companyName = "";
	/**
	 * Set only when a dialog item is chosen, by splitting the chosen option entry.
	 */
	private String phoneNumber;
	private String phoneType;
	/**
	 * Rebuilt on each contact pick, with entries of the form "number (label)". The dialog's item
	 * index selects the entry at the same position.
	 */
	private List<String> phoneNumberOptions;

	/**
	 * Becomes the boss only when the list of other people is empty.
	 */
	private Person currentBoss;
	private List<Person> bosses;
	/**
	 * Assigned only when more than one person is listed, and read only under that same check.
	 */
	private Spinner bossSpinner;

	/**
	 * Takes the text between the last "(" and the last ")". For "(555) 010-2000 (Work)" it returns
	 * "Work", even though the formatted number holds parentheses of its own.
	 */
	private String extractPhoneType(String phone) {
		return phone.substring(phone.lastIndexOf("(") + 1, phone.lastIndexOf(")"));
	}

	/**
	 * Cuts at the last " (", so the same example gives "(555) 010-2000". The number's own leading
	 * parenthesis has no space before it and is not matched.
	 */
	private String stripPhoneLabel(String phone) {
		return phone.substring(0, phone.lastIndexOf(" ("));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Both lookups use the stored people id. They run here because onCreateView reads bosses
		// to choose its layout, and onCreate runs before it.
		utilities = new SharedPreferencesUtilities(getActivity());

		currentBoss = Person.findById(getActivity(), utilities.getPeopleId());
		bosses = Person.listOtherPeople(getActivity(), utilities.getPeopleId());

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_default, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;

		// if assistant is associated with more than one boss, show spinner
		if (bosses.size() > 1) {
			rootView = inflater.inflate(R.layout.fragment_add_a_call_options_assistant, container, false);
			bossSpinner = (Spinner) rootView.findViewById(R.id.spinner_boss);
			// Spinner positions follow the order of bosses, so the selected position indexes
			// straight back into that list.
			ArrayList<String> bossNames = new ArrayList<String>();
			for (Person boss : bosses) {
				bossNames.add(boss.getName());
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_dropdown_item, bossNames);
			bossSpinner.setAdapter(adapter);
		} else {
			rootView = inflater.inflate(R.layout.fragment_add_a_call_options, container, false);
		}

		chooseContactButton = (Button) rootView.findViewById(R.id.button_choose_contact_from_address_book);
		manualAddButton = (Button) rootView.findViewById(R.id.button_manually_add_person_to_call);

		chooseContactButton.setOnClickListener(this);
		manualAddButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View view) {
		// Taps that GeneralUtilities reports as double clicks are dropped, so a quick second tap
		// does not open the picker or screen twice.
		if (!GeneralUtilities.isDoubleClick()) {
			switch (view.getId()) {
			case R.id.button_choose_contact_from_address_book:
				openContactPicker(view);
				break;
			case R.id.button_manually_add_person_to_call:
				openManualAddActivity(view);
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one openContactPicker uses. Other codes and cancelled picks are
		// ignored.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				phoneNumberOptions = new ArrayList<String>();

				// Get the URI and query the content provider for the phone number
				Uri contactUri = data.getData();
				// LOOKUP_KEY is read so that the organization and phone rows, which come from
				// other tables, can be matched to this contact.
				String[] contactProjection = new String[] { ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.LOOKUP_KEY };

				Cursor contactCursor = getActivity().getContentResolver().query(contactUri, contactProjection, null,
						null, null);

				if (contactCursor != null) {
					if (contactCursor.getCount() > 0) {
						contactCursor.moveToFirst();

						contactName = contactCursor.getString(contactCursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

						// Company lookup: Data rows with the contact's lookup key and the
						// Organization MIME type. Only the first row is read; a contact without
						// one has no company.
						companyName = "";
						String[] companyProjection = new String[] { ContactsContract.CommonDataKinds.Organization.DATA1 };
						String[] companySelectionArgs = new String[] {
								contactCursor
										.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)),
								ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
						String companyWhere = ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE
								+ " = ?";

						Cursor companyCursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
								companyProjection, companyWhere, companySelectionArgs, null);

						if (companyCursor != null) {
							if (companyCursor.getCount() > 0) {
								companyCursor.moveToFirst();
								companyName = companyCursor
										.getString(companyCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
							}
						}

						companyCursor.close();

						// Every phone row with the same lookup key is read, and each becomes one
						// dialog entry.
						String[] phoneProjection = new String[] { ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.NUMBER };

						String[] phoneSelectionArgs = new String[] { contactCursor
								.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)) };

						String phoneWhere = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?";

						Cursor phoneCursor = getActivity().getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, phoneWhere,
								phoneSelectionArgs, null);

						if (phoneCursor != null) {
							if (phoneCursor.getCount() > 0) {
								// The cursor starts before the first row, so moveToNext visits
								// every row starting from the first.
								while (phoneCursor.moveToNext()) {
									int phoneTypeInt = phoneCursor.getInt(phoneCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

									String phoneTypeString = getString(GeneralUtilities.getPhoneTypeLabel(phoneTypeInt));

									String unformattedPhoneNumber = phoneCursor
											.getString(phoneCursor
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

									// This local shadows the field of the same name. The field is
									// set later, from the chosen dialog entry.
									String phoneNumber = PhoneNumberUtils.formatNumber(unformattedPhoneNumber);
									// Builds the "number (label)" form that stripPhoneLabel and
									// extractPhoneType take apart again.
									phoneNumberOptions.add(phoneNumber + " (" + phoneTypeString + ")");
								}
							}

							phoneCursor.close();
						}
					}
				}

				contactCursor.close();

				// The dialog is shown even when no numbers were found; it then has no entries.
				// Choosing an entry calls onClick(DialogInterface, int) with that entry's index.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(
						R.string.select_a_phone_number).setItems(
						phoneNumberOptions.toArray(new String[0]), this);

				builder.show();
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		phoneNumber = stripPhoneLabel(phoneNumberOptions.get(which));
		phoneType = extractPhoneType(phoneNumberOptions.get(which));
		// With three bosses and spinner position 2, this is the third boss's id. With one boss it
		// is that boss's id, and with none it is the current person's id.
		long bossId = bosses.size() > 1 ? bosses.get(bossSpinner.getSelectedItemPosition()).getPersonId()
				: bosses.isEmpty() ? currentBoss.getPersonId() : bosses.get(0).getPersonId();

		// The make-a-call flag is read from the fragment arguments. Missing arguments or a missing
		// flag take the details-screen path.
		if (getArguments() != null
				&& getArguments().getBoolean(
						"com.lanravik.lanravik.activity.AddACallOptionsActivity.INTENT_EXTRA_IS_MAKE_A_CALL", false)) {

			Person person = Person.findById(getActivity(), utilities.getPeopleId());
			// The message action is looked up for the chosen boss with a fixed action code. Its id
			// and its show marks are copied into the new action.
			MessageAction messageAction = MessageAction.findByPeopleAndAction(getActivity(), bossId, 26);

			CallLogAction callLogAction = new CallLogAction(getActivity());

			callLogAction.setId(CallLogAction.nextId(getActivity()));
			callLogAction.setSourceId(utilities.getSourceId());
			callLogAction.setPeopleId(person.getPersonId());
			callLogAction.setBossId(bossId);
			callLogAction.setMessageActionId(messageAction.getMessageId());
			callLogAction.setIsUrgent(0);
			callLogAction.setNotifyApp(0);
			callLogAction.setUpdatedMark(messageAction.getShowUpdateMark());
			callLogAction.setIsCalled(messageAction.getShowTelephoneMark());
			callLogAction.setInitials(person.getInitials());

			callLogAction.setHeadline(getString(R.string.made_call));
			
			callLogAction.setCallerName(contactName);
			callLogAction.setCallerCompanyName(companyName);
			callLogAction.setCallerPhone(phoneNumber);
			callLogAction.setCallerPhoneType(GeneralUtilities.getPhoneTypeCode(phoneType));
			callLogAction.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
			callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));

			// The message is built from the action before the action receives the message's row
			// id. Both inserts come afterwards, so the stored action already carries that link.
			callLogMessage = new CallLogMessage(getActivity(), callLogAction);

			callLogAction.setCallLogMessageId(callLogMessage.getRowId());

			// Stores the new message's row id as a temporary id, so that a later lookup by that id
			// can go through the map.
			TemporaryCallLogMessageMap temporaryCallLogMessageMap = new TemporaryCallLogMessageMap(getActivity());
			
			temporaryCallLogMessageMap.setTemporaryCallLogMessageId(callLogMessage.getRowId());
			
			getActivity().getContentResolver().insert(
					TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, temporaryCallLogMessageMap.toContentValues());
			
			getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());
			getActivity().getContentResolver().insert(CallLogMessage.contentUri, callLogMessage.toContentValues());

			JSONArray callLogArray = new JSONArray();
			callLogArray.put(callLogAction.toJson());
			
			// Uploads a one-element JSON array. Task id 0 is passed back to onFinish, which reacts
			// only to exit status 1.
			new SendCallLogActionsTask(getActivity(), this, 0).execute(callLogArray.toString());

			// ACTION_CALL places the call directly with the chosen, label-stripped number.
			Intent telephoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));

			// These preferences are written before the call activity is launched. The selected
			// message is the one just created.
			utilities.setCallMadeFromApp(true);
			utilities.setSelectedMessageForMadeCall(callLogMessage.getRowId());
			utilities.setShouldProcessCallMade(false);

			startActivity(telephoneIntent);
		} else {
			// Passes the picked contact data and the boss id to the details screen. The phone type
			// is sent as the code from GeneralUtilities, and the add-to-address-book extra is
			// false.
			Intent intent = new Intent(getActivity(), AddACallDetailsActivity.class);

			intent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_NAME",
					contactName);
			intent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_COMPANY_NAME",
					companyName);
			intent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_PHONE_NUMBER",
					phoneNumber);
			intent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_PHONE_TYPE",
					GeneralUtilities.getPhoneTypeCode(phoneType));
			intent.putExtra(
					"com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_ADD_TO_ADDRESS_BOOK",
					false);

			intent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.EXTRA_BOSS_ID", bossId);

			startActivity(intent);
		}
	}

	/**
	 * Request code 1 ties the picker's result to onActivityResult.
	 */
	public void openContactPicker(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	/**
	 * The make-a-call flag is forwarded only when it is set. The boss id is chosen by the same
	 * rule as in the dialog handler.
	 */
	public void openManualAddActivity(View view) {
		Intent intent = new Intent(getActivity(), AddACallContactInfoActivity.class);

		if (getArguments() != null
				&& getArguments().getBoolean(
						"com.lanravik.lanravik.activity.AddACallOptionsActivity.INTENT_EXTRA_IS_MAKE_A_CALL", false)) {

			intent.putExtra("com.lanravik.lanravik.activity.AddACallOptionsActivity.INTENT_EXTRA_IS_MAKE_A_CALL",
					true);
		}

		if (bosses.size() > 1) {
			intent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.EXTRA_BOSS_ID",
					bosses.get(bossSpinner.getSelectedItemPosition()).getPersonId());
		} else {
			intent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.EXTRA_BOSS_ID",
					bosses.isEmpty() ? currentBoss.getPersonId() : bosses.get(0).getPersonId());
		}

		startActivity(intent);
	}

	/**
	 * The upload task's start and intermediate data callbacks need no handling here.
	 */
	@Override
	public void onStart(int id) {

	}

	@Override
	public void onData(int id, Object result) {

	}

	@Override
	public void onFinish(int id, int exitStatus, String message, Object result) {
		// Only exit status 1 shows the task's message in a dialog; other statuses end without any
		// feedback.
		if (exitStatus == 1) {
			AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null, message);
			alertDialogFragment.show(getFragmentManager(), "alertDialogFragment");
		}
	}

}
