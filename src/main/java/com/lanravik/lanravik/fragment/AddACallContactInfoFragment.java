/*
 * Collects a caller's name, company, phone number and phone type, checks them, and can first add
 * them to the device contacts. It then either records a made call and dials the number, or passes
 * the fields on to AddACallDetailsActivity. onCreate loads the session, the signed-in person and
 * the other listed people. onCreateView binds the input views, and the Continue click reads all of
 * this state. The call record is sent to the server by SendCallLogActionsTask, which reports back
 * through the ResultListener methods here.
 */
package com.lanravik.lanravik.fragment;

import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.AddACallDetailsActivity;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A fragment representing the contact info portion of the flow to add a
 * call log item to LanraVik.
 */
public class AddACallContactInfoFragment extends Fragment implements View.OnClickListener,
		ResultListener {

	/**
	 * Session values such as the people id and source id; also written when a call is dialed from
	 * here.
	 */
	private SharedPreferencesUtilities session;
	/**
	 * The signed-in person. Used as the boss when no other person is listed.
	 */
	private Person bossAccount;
	/**
	 * Every person other than the signed-in one. Its size decides where the boss id comes from.
	 */
	private List<Person> bossList;

	private EditText nameEditText;
	private EditText companyEditText;
	private EditText phoneEditText;
	private Spinner phoneTypeSpinner;

	/**
	 * Read on Continue to decide whether to write a device contact. It starts false, and the radio
	 * group's listener is given this fragment.
	 */
	boolean addToAddressBook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for the framework to call onCreateOptionsMenu for this fragment.
		this.setHasOptionsMenu(true);
		session = new SharedPreferencesUtilities(getActivity());
		bossAccount = Person.findById(getActivity(), session.getPeopleId());
		bossList = Person.listOtherPeople(getActivity(), session.getPeopleId());

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_default, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_add_a_call_contact_info, container,
						false);

		nameEditText = (EditText) rootView.findViewById(R.id.edit_text_name);
		companyEditText = (EditText) rootView.findViewById(R.id.edit_text_company_name);
		phoneEditText = (EditText) rootView.findViewById(R.id.edit_text_phone_number);
		phoneTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner_phone_type);
		RadioGroup addToAddressBookRadioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group_add_to_address_book);

		Button btnContinue = (Button) rootView
				.findViewById(R.id.button_continue);
		btnContinue.setOnClickListener(this);

		// Formats the number as it is typed, so the saved, forwarded and dialed text includes the
		// separators the watcher inserts.
		phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// Spinner labels come from R.array.phone_type. The chosen label is later turned into a
		// code or type id by GeneralUtilities.
		ArrayAdapter<CharSequence> phoneTypeAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.phone_type, R.layout.spinner_dropdown_item);
		phoneTypeSpinner.setAdapter(phoneTypeAdapter);

		addToAddressBookRadioGroup.setOnCheckedChangeListener(new AddToAddressBookListener(this));
		return rootView;
	}



	public void onClick(View view) {
		// Taps that isDoubleClick treats as repeats are ignored, so one press cannot run the
		// save-and-dial path twice.
		if (!GeneralUtilities.isDoubleClick()) {
			if (view.getId() == R.id.button_continue) {
				handleContinueClick(view);
			}
		}
	}

	/**
	 * Nothing is done when the send task starts; only onFinish reacts.
	 */
	public void onStart(int taskId) {
	}

	public void onFinish(int taskId, int success, String errorMessage,
						 Object optionalData) {
		// A nonzero success value is treated as failure and its error message is shown. Zero
		// passes silently, and the dial has already been started by then.
		if (success != 0) {
			AlertDialogFragment.newInstance(null, errorMessage).show(
					getFragmentManager(), "alertDialogFragment");
		}
	}

	public void onData(int taskId, Object data) {

	}

	public void handleContinueClick(View view) {
		int viewId = view.getId();

		if (viewId == R.id.button_continue) {

			// 0 means valid, 1 means an empty name, 2 means an empty phone number; no other value
			// is returned.
			int errorMessageId = validateInput();

			if (errorMessageId == 0) {

				//if the user will add this person to the address book, add them.
				if (addToAddressBook) {
					// Runs before either branch. A failed contact insert is only logged, so the
					// flow continues either way.
					saveContactToAddressBook();
				}

				// With more than one other person, the chosen boss id comes from this
				// fragment's arguments. Otherwise it is the one listed person's id, or the
				// signed-in account's when nobody is listed.
				long bossId = bossList.size() > 1 ? getArguments().getLong("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.EXTRA_BOSS_ID")
						: bossList.isEmpty() ? bossAccount.getPersonId() : bossList.get(0).getPersonId();

				// The make-a-call path is taken only when arguments exist and carry this flag as
				// true; otherwise the fields go to the details screen.
				if (getArguments() != null && getArguments().getBoolean("com.lanravik.lanravik.activity.AddACallOptionsActivity.INTENT_EXTRA_IS_MAKE_A_CALL")) {
					Person person = Person.findById(getActivity(), session.getPeopleId());
					// Looks up the boss's message action for action id 26. When none is found, the
					// message action id, updated mark and called flag are left as CallLogAction
					// sets them by default.
					MessageAction messageAction = MessageAction.findByPeopleAndAction(getActivity(), bossId, 26);

					CallLogAction callLog = new CallLogAction(getActivity());
					// The new action gets the next local id before anything is stored.
					callLog.setId(CallLogAction.nextId(getActivity()));
					callLog.setSourceId(session.getSourceId());
					callLog.setPeopleId(person.getPersonId());
					callLog.setBossId(bossId);


					if (messageAction != null) {
						callLog.setMessageActionId(messageAction.getMessageId());
						callLog.setUpdatedMark(messageAction.getShowUpdateMark());
						callLog.setIsCalled(messageAction.getShowTelephoneMark());
					}

					callLog.setIsUrgent(0);
					callLog.setNotifyApp(0);
					callLog.setInitials(person.getInitials());
					callLog.setHeadline(getString(R.string.made_call));

					callLog.setCallerName(nameEditText.getText().toString());
					callLog.setCallerCompanyName(companyEditText.getText().toString());
					callLog.setCallerPhone(phoneEditText.getText().toString());
					callLog.setCallerPhoneType(GeneralUtilities.getPhoneTypeCode(phoneTypeSpinner.getSelectedItem().toString()));
					// The action date and the created-on value are each formatted from the current
					// time with a four-part date/time pattern ending in the numeric zone offset.
					callLog.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
					callLog.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));

					// The message is built from the action first, because the action needs the
					// message's row id on the next line.
					CallLogMessage callLogMessage = new CallLogMessage(getActivity(), callLog);
					callLog.setCallLogMessageId(callLogMessage.getRowId());

					TemporaryCallLogMessageMap map = new TemporaryCallLogMessageMap(getActivity());
					// Links the new message row id into the temporary map, which is inserted ahead
					// of the message and action rows.
					map.setTemporaryCallLogMessageId(callLogMessage.getRowId());

					getActivity().getContentResolver().insert(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, map.toContentValues());

					getActivity().getContentResolver().insert(CallLogMessage.contentUri, callLogMessage.toContentValues());
					getActivity().getContentResolver().insert(CallLogAction.contentUri, callLog.toContentValues());

					JSONArray requestObjects = new JSONArray();
					requestObjects.put(callLog.toJson());
					// Task id 0. The result returns to this fragment's onFinish.
					SendCallLogActionsTask sendCall = new SendCallLogActionsTask(getActivity(), this, 0);
					sendCall.execute(requestObjects.toString());

					// ACTION_CALL dials at once without a confirm screen, using the formatted text
					// typed by the user.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneEditText.getText().toString()));
					// These session values are written before the dialer starts. They mark the
					// call as made from the app, store the message row it belongs to, and set
					// should-process-call-made to false.
					session.setCallMadeFromApp(true);
					session.setSelectedMessageForMadeCall(callLogMessage.getRowId());
					session.setShouldProcessCallMade(false);

					startActivity(intent);
				} else {

					// The details screen receives every field, with the phone type already turned
					// into its code, plus the add-to-contacts choice and the chosen boss id.
					Intent flowIntent = new Intent(getActivity(), AddACallDetailsActivity.class);
					flowIntent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_NAME", nameEditText.getText().toString());
					flowIntent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_COMPANY_NAME", companyEditText.getText().toString());
					flowIntent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_PHONE_NUMBER", phoneEditText.getText().toString());
					flowIntent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_PHONE_TYPE", GeneralUtilities.getPhoneTypeCode(phoneTypeSpinner.getSelectedItem().toString()));
					flowIntent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.ADD_A_CALL_ADD_TO_ADDRESS_BOOK", addToAddressBook);

					flowIntent.putExtra("com.lanravik.lanravik.fragment.AddACallContactInfoFragment.EXTRA_BOSS_ID", bossId);

					startActivity(flowIntent);
				}
			} else if (errorMessageId == 1) {

				// A name error takes priority, because validateInput checks the name first.
				AlertDialogFragment.newInstance(null,
						getString(R.string.name_validation_error)).show(
						getFragmentManager(), "alertDialogFragment");

			} else if (errorMessageId == 2) {

				AlertDialogFragment.newInstance(null,
						getString(R.string.phone_number_validation_error)).show(
						getFragmentManager(), "alertDialogFragment");
			}
		}
	}

	/**
	 * Only emptiness is checked. A name of spaces passes, and so does a phone field holding only
	 * separators.
	 */
	protected int validateInput() {
		String name = nameEditText.getText().toString();
		String phoneNumber = phoneEditText.getText().toString();

		if (name.isEmpty()) {
			return 1;
		} else if (phoneNumber.isEmpty()) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Builds one batch of four inserts: a raw contact with null account type and name, then name,
	 * phone and company data rows. Each data row uses back-reference 0, the raw contact inserted
	 * first, so that insert must stay at index 0.
	 */
	private void saveContactToAddressBook() {
		// Logs only when Endpoints.logLevel is at or below verbose.
		if (Endpoints.logLevel <= Log.VERBOSE) {
			Log.i("AddACallContactInfo", "Adding contact to address book.");
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newInsert(
				ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		//Set the name
		ops.add(ContentProviderOperation.newInsert(
				android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
				.withValue(android.provider.ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nameEditText.getText().toString())
				.build());

		//Set the phone
		ops.add(ContentProviderOperation.newInsert(
				android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
				.withValue(android.provider.ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneEditText.getText().toString())
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, GeneralUtilities.getPhoneTypeId(phoneTypeSpinner.getSelectedItem().toString()))
				.build());

		//Set the company
		ContentProviderOperation.Builder insertOrganization = ContentProviderOperation.newInsert(
				android.provider.ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
				.withValue(android.provider.ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Organization.DATA, companyEditText.getText().toString());

		// Allows the provider to yield after this last insert of the batch.
		insertOrganization.withYieldAllowed(true);
		ops.add(insertOrganization.build());

		// Apply inserts
		try {
			// Failures of any kind are caught and logged. No message reaches the user, and the
			// caller goes on as if the contact had been saved.
			getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e("AddACallContactInfo", "Exception encountered while inserting contact: " + e);
		}
	}
}
