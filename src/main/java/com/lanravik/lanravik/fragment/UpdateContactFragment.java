/*
 * Lets the user correct the caller's name, company, phone number and phone type on one call log
 * message, either by typing or by picking a contact from the device address book. onCreate loads
 * the message named in the arguments and builds the phone type adapter, onCreateView fills the
 * form from that message, and onClick routes the two buttons to pickContact and updateContact. A
 * valid save records the change as a new CallLogAction, stores it locally, applies it to the
 * message and uploads it. onFinish then closes the activity on success, or shows the error in a
 * dialog whose OK button, through onDialogButtonClick, also closes it.
 */
package com.lanravik.lanravik.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import org.json.JSONArray;

public class UpdateContactFragment extends Fragment implements View.OnClickListener,
        ResultListener, DialogCallback {

    /**
     * Loaded once in onCreate; onCreateView fills the form from it and updateContact copies its
     * boss id, row id and urgency into the new action.
     */
    private CallLogMessage callLogMessage;
    private Person profile;

    private EditText nameEditText;
    private EditText companyEditText;
    private EditText phoneEditText;
    private Spinner phoneTypeSpinner;

    /**
     * Built from the phone_type string array; entries are matched by their label text both to set
     * the spinner and, in updateContact, to map the chosen label back to a type code.
     */
    private ArrayAdapter<CharSequence> phoneTypeAdapter;

    /**
     * Returns 0 when the input may be saved, 1 for an empty name and 2 for an empty phone. The phone
     * is checked only when the name passed, so 1 wins when both fail.
     */
    private int validateInput() {
        int errorCode = 0;

        // Get the values the user entered.
        String name = nameEditText.getText().toString();
        // Neither value is trimmed before the checks, so a name made only of spaces counts as
        // filled in, even though the saved values are trimmed.
        String phone = phoneEditText.getText().toString();

        // Validate the name.
        if (name == null || name.equals("")) {
            errorCode = 1;
        }

        // Validate the phone.
        if (errorCode == 0 && phone.isEmpty()) {
            errorCode = 2;
        }

        return errorCode;
    }

    // ResultListener overrides to handle the result of the
    // SendCallLogActionsTask.

    @Override
    public void onStart(int requestCode) {
        // do nothing
    }

    /**
     * Only a result code of 1 counts as failure; any other code closes the activity straight away.
     */
    @Override
    public void onFinish(int requestCode, int resultCode, String error,
            Object data) {

        // On failure, show an AlertDialog.
        if (resultCode == 1) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment
                    .newInstance(null, error);
            // Targeting this fragment makes the dialog's button call onDialogButtonClick, so the
            // activity closes once the user has read the error.
            alertDialogFragment.setTargetFragment(this, 0);
            alertDialogFragment.show(getFragmentManager(), "alertDialogFragment");
            return;
        }

        // On success, close activity.
        else {
            getActivity().finish();
        }

    }

    @Override
    public void onData(int requestCode, Object object) {
        // do nothing
    }

    // Button On-Click Listener.

    public void updateContact(View v) {

        // The code from validateInput picks the branch: 0 saves, while 1 and 2 each show their own
        // message and save nothing.
        int validation = validateInput();

        // Everything looks OK.
        if (validation == 0) {

            // Get a shared preferences util object and the current profile.
            SharedPreferencesUtilities prefs = new SharedPreferencesUtilities(
                    getActivity());
            // This local profile is the signed-in person from preferences, who supplies the people
            // id and initials, while the boss id comes from the call log message.
            Person profile = Person.findById(getActivity(),
                    prefs.getPeopleId());

            // Update the contact name info in the call log action.
            CallLogAction callLogAction = new CallLogAction(getActivity());
            // The new action gets the next free id from the local table before it is inserted.
            callLogAction.setId(CallLogAction.nextId(getActivity()));
            callLogAction.setSourceId(prefs.getSourceId());
            callLogAction.setPeopleId(profile.getPersonId());
            callLogAction.setBossId(callLogMessage.getBossId());
            callLogAction.setCallLogMessageId(callLogMessage.getRowId());

            // Find the update contact message action.
            MessageAction messageAction = MessageAction.findByActionId(
                    getActivity(), 21L);

            // The message action fetched just above supplies the action id and the update and
            // telephone marks shown for this kind of change.
            callLogAction.setMessageActionId(messageAction.getMessageId());
            callLogAction.setIsUrgent(callLogMessage.getUrgent());
            callLogAction.setUpdatedMark(messageAction.getShowUpdateMark());
            // The action is always stored as not hidden.
            callLogAction.setIsHidden(0);
            callLogAction.setIsCalled(messageAction.getShowTelephoneMark());

            callLogAction.setCallerName(nameEditText.getText().toString()
                    .trim());
            callLogAction.setCallerCompanyName(companyEditText.getText()
                    .toString().trim());
            callLogAction.setCallerPhone(phoneEditText.getText().toString()
                    .trim());
            // The spinner shows labels, so the selected label is turned back into its type code
            // before saving.
            callLogAction
                    .setCallerPhoneType(GeneralUtilities
                            .getPhoneTypeCode(phoneTypeSpinner
                                    .getSelectedItem().toString()));

            // Both dates are taken from the current time in the same pattern: year, month, day, a
            // literal T, the time and the time zone offset.
            callLogAction.setActionDate(DateUtilities
                    .formatNow("y-MM-dd'T'HH:mm:ssZ"));
            callLogAction.setCreatedOn(DateUtilities
                    .formatNow("y-MM-dd'T'HH:mm:ssZ"));

            callLogAction.setInitials(profile.getInitials());

            // Insert the call log action into the local database.
            getActivity()
                    .getContentResolver()
                    .insert(CallLogAction.contentUri,
                            callLogAction.toContentValues());

            // Update the call log message from the call log action.
            callLogMessage.updateFrom(getActivity(), callLogAction);

            // Serialize the call log action into JSON.
            JSONArray callDetailsJSONArray = new JSONArray();
            // The task takes one JSON array string, so the single action is wrapped in an array.
            callDetailsJSONArray.put(callLogAction.toJson());

            // Send the details.
            SendCallLogActionsTask updateCallLogTask = new SendCallLogActionsTask(
                    getActivity(), this, 0);
            // The local insert and the message update are already done before the upload starts;
            // its outcome only decides, in onFinish, whether an error is shown before the activity
            // closes.
            updateCallLogTask.execute(callDetailsJSONArray.toString());

        }

        else if (validation == 1) {
            AlertDialogFragment.newInstance(null,
                    getString(R.string.name_validation_error)).show(
                    getFragmentManager(), "alertDialogFragment");
        }

        else if (validation == 2) {
            AlertDialogFragment.newInstance(null,
                    getString(R.string.phone_number_validation_error)).show(
                    getFragmentManager(), "alertDialogFragment");
        }

    }

    // DialogCallback method to respond to the OK button being clicked by the
    // user.

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog, int result) {
        // Called by the error dialog opened in onFinish, so a failed upload still ends with the
        // activity closed.
        getActivity().finish();
    }

    // Button On-Click Listener to open the address book.

    public void pickContact(View v) {
        // Request code 0 is the one onActivityResult checks to recognise the contact picker.
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI), 0);
    }

    // OnActivityResult override is needed to get the results of the picker from
    // the address book.

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        // Only request code 0 from pickContact is handled; results for other codes are ignored.
        switch (reqCode) {
        case (0):
            if (resultCode == Activity.RESULT_OK) {

                // The returned data holds the content URI of the chosen contact, which is queried
                // for its display name and lookup key.
                Uri contactData = data.getData();
                String[] contactProjection = new String[] {
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LOOKUP_KEY };
                Cursor c = getActivity().getContentResolver().query(
                        contactData, contactProjection, null, null, null);

                // These defaults stay empty when the contact cannot be read, in which case the
                // form below is overwritten with empty text.
                String name = "";
                String company = "";
                String phoneNumber = "";
                String phoneNumberType = "";

                if (c != null && c.getCount() > 0) {

                    // Only the first row is read, since the URI names a single contact.
                    c.moveToFirst();

                    // The display name represents the name of the contact.
                    name = c.getString(c
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // Use the lookup key of the contact to find their
                    // organization information.
                    String[] companyProjection = new String[] { Organization.COMPANY };
                    // Matches this contact's data rows that hold organization details; if several
                    // exist, only the first row's company is used.
                    String companySelection = Data.LOOKUP_KEY
                            + " = ? AND " + Data.MIMETYPE + " = ?";
                    String[] companySelectionArgs = {
                            c.getString(c
                                    .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)),
                            Organization.CONTENT_ITEM_TYPE };

                    Cursor companyCursor = getActivity().getContentResolver()
                            .query(Data.CONTENT_URI, companyProjection,
                                    companySelection, companySelectionArgs,
                                    null);

                    if (companyCursor != null && companyCursor.getCount() > 0) {
                        companyCursor.moveToFirst();
                        company = companyCursor.getString(companyCursor
                                .getColumnIndex(Organization.COMPANY));
                    }
                    companyCursor.close();

                    // Use the lookup key of the contact to find their phone
                    // number information.
                    String[] phoneNumberProjection = new String[] {
                            Phone.TYPE, Phone.NUMBER };
                    String phoneNumberSelection = Phone.LOOKUP_KEY + " = ?";
                    // All phone rows of the contact are fetched with no sort order, and only the
                    // first one returned fills the form.
                    String[] phoneNumberSelectionArgs = { c.getString(c
                            .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)) };

                    Cursor phoneCursor = getActivity().getContentResolver()
                            .query(Phone.CONTENT_URI, phoneNumberProjection,
                                    phoneNumberSelection,
                                    phoneNumberSelectionArgs, null);

                    if (phoneCursor != null && phoneCursor.getCount() > 0) {
                        phoneCursor.moveToFirst();
                        // The type code is turned into its label text so that the spinner can find
                        // the same entry through getPosition.
                        phoneNumberType = getString(GeneralUtilities
                                .getPhoneTypeLabel(phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.TYPE))));
                        phoneNumber = phoneCursor.getString(phoneCursor
                                .getColumnIndex(Phone.NUMBER));
                    } else {
                        phoneNumberType = "";
                        phoneNumber = "";
                    }

                    phoneCursor.close();

                }

                c.close();

                // After a successful pick the four fields are overwritten, so values typed earlier
                // are replaced even by empty results.
                nameEditText.setText(name);
                companyEditText.setText(company);
                phoneEditText.setText(phoneNumber);
                phoneTypeSpinner.setSelection(phoneTypeAdapter
                        .getPosition(phoneNumberType));
            }
        }

    }

    // Implementation to handle clicks on buttons.

    @Override
    public void onClick(View v) {

        // A click that GeneralUtilities.isDoubleClick flags is dropped before either button is
        // handled.
        if (GeneralUtilities.isDoubleClick()) {
            return;
        }

        int id = v.getId();

        if (id == R.id.button_choose_contact_from_address_book) {
            pickContact(v);
        }

        else if (id == R.id.button_update_contact) {
            updateContact(v);
        }

    }

    // Lifecycle methods.

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get and save the call log message.
        long id = getArguments()
                .getLong(
                        "com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID", 0);
        // A missing argument gives id 0, which is passed to findById unchanged.
        callLogMessage = CallLogMessage.findById(getActivity(), id);

        // Get and save the profile.
        profile = Person.findById(getActivity(), callLogMessage.getBossId());

        // Create adapter for phone type.
        phoneTypeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.phone_type, R.layout.spinner_dropdown_item);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_update_contact,
                container, false);

        // Name edit text.
        nameEditText = (EditText) view.findViewById(R.id.edit_text_name);
        nameEditText.setText(callLogMessage.getCallerName());

        // Company name edit text.
        companyEditText = (EditText) view
                .findViewById(R.id.edit_text_company_name);
        companyEditText.setText(callLogMessage.getCallerCompanyName());

        // Phone number edit text.
        phoneEditText = (EditText) view.findViewById(R.id.edit_text_phone_number);
        phoneEditText.setText(callLogMessage.getCallerPhone());

        // Phone type spinner.
        phoneTypeSpinner = (Spinner) view.findViewById(R.id.spinner_phone_type);
        phoneTypeSpinner.setAdapter(phoneTypeAdapter);
        // The stored type code is turned into its label so the spinner selects the entry with that
        // text, the reverse of the mapping in updateContact.
        phoneTypeSpinner.setSelection(phoneTypeAdapter.getPosition(getString(GeneralUtilities
                .getPhoneTypeLabel(callLogMessage.getCallerPhoneType()))));

        // Button to choose contact from address book.
        Button chooseContactFromAddressBookButton = (Button) view
                .findViewById(R.id.button_choose_contact_from_address_book);
        chooseContactFromAddressBookButton.setOnClickListener(this);

        // Button to update the contact.
        Button updateContactButton = (Button) view
                .findViewById(R.id.button_update_contact);
        updateContactButton.setOnClickListener(this);

        return view;
    }

}
