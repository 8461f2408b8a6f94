package com.lanravik.lanravik.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * Edits the headline of one call log message. The change is recorded as a new call log action,
 * stored locally and then sent.
 */
public class UpdateHeadlineFragment extends Fragment implements View.OnClickListener,
        ResultListener, DialogCallback {

    private CallLogMessage callLogMessage;
    private Person profile;

    private EditText headlineEditText;

    private Button updateButton;

    /**
     * Returns 0 when the headline may be saved and 1 when it is empty or only spaces.
     */
    private int validateInput() {
        int errorCode = 0;

        String headline = headlineEditText.getText().toString();

        if (headline == null || headline.trim().equals("")) {
            errorCode = 1;
        }

        return errorCode;
    }

    // ResultListener overrides.

    @Override
    public void onStart(int requestCode) {
        // do nothing
    }

    /**
     * resultCode 1 means the send failed. The dialog is pointed back at this fragment so its
     * button can reach onDialogButtonClick, which closes the activity just as success does.
     */
    @Override
    public void onFinish(int requestCode, int resultCode, String error,
            Object data) {

        // On failure, show an AlertDialog.
        if (resultCode == 1) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment
                    .newInstance(null, error);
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

    public void updateHeadline(View v) {
        int validation = validateInput();

        // Everything looks OK.
        if (validation == 0) {

            // Get a shared preferences util object and the current profile.
            SharedPreferencesUtilities prefs = new SharedPreferencesUtilities(
                    getActivity());
            // This local profile is the signed-in person from prefs, not the field, which holds
            // the message's boss. Its id and initials go into the action.
            Person profile = Person.findById(getActivity(),
                    prefs.getPeopleId());

            // Update the headline in an action that goes in the call log.
            CallLogAction callLogAction = new CallLogAction(getActivity());
            callLogAction.setId(CallLogAction.nextId(getActivity()));
            callLogAction.setSourceId(prefs.getSourceId());
            callLogAction.setPeopleId(profile.getPersonId());
            callLogAction.setBossId(callLogMessage.getBossId());
            callLogAction.setCallLogMessageId(callLogMessage.getRowId());

            // Find the headline message action.
            MessageAction messageAction = MessageAction.findByActionId(
                    getActivity(), 24L);

            // The notify and hidden flags and all caller fields are copied unchanged from the
            // message, and only the headline comes from the input.
            callLogAction.setNotifyApp(callLogMessage.getNotifyApp());

            callLogAction.setMessageActionId(messageAction.getMessageId());
            callLogAction.setIsUrgent(callLogMessage.getUrgent());
            callLogAction.setUpdatedMark(messageAction.getShowUpdateMark());
            callLogAction.setIsHidden(callLogMessage.getHidden());
            callLogAction.setIsCalled(messageAction.getShowTelephoneMark());

            callLogAction.setCallerName(callLogMessage.getCallerName());
            callLogAction
                    .setCallerCompanyName(callLogMessage.getCallerCompanyName());
            callLogAction.setCallerPhone(callLogMessage.getCallerPhone());
            callLogAction
                    .setCallerPhoneType(callLogMessage.getCallerPhoneType());

            callLogAction.setActionDate(DateUtilities
                    .formatNow("y-MM-dd'T'HH:mm:ssZ"));
            callLogAction.setCreatedOn(DateUtilities
                    .formatNow("y-MM-dd'T'HH:mm:ssZ"));

            callLogAction.setInitials(profile.getInitials());

            callLogAction.setHeadline(headlineEditText.getText().toString()
                    .trim());

            // Insert the call log action into the local database.
            getActivity()
                    .getContentResolver()
                    .insert(CallLogAction.contentUri,
                            callLogAction.toContentValues());

            // Update the call log message from the call log action.
            callLogMessage.updateFrom(getActivity(), callLogAction);

            // Serialize the call log action into JSON.
            JSONArray callDetailsJSONArray = new JSONArray();
            callDetailsJSONArray.put(callLogAction.toJson());

            // Send the details.
            SendCallLogActionsTask updateCallLogTask = new SendCallLogActionsTask(
                    getActivity(), this, 0);
            // The local row and the call log message were already changed before this send, and a
            // failed send does not undo them.
            updateCallLogTask.execute(callDetailsJSONArray.toString());

        }

        else if (validation == 1) {
            AlertDialogFragment.newInstance(null,
                    getString(R.string.headline_validation_error)).show(
                    getFragmentManager(), "alertDialogFragment");
        }

    }

    // DialogCallback method to respond to the OK button being clicked by the
    // user.

    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog, int result) {
        getActivity().finish();
    }

    // Implementation to handle clicks on buttons.

    @Override
    public void onClick(View v) {

        // A tap that GeneralUtilities.isDoubleClick reports is dropped, so a quick second tap does
        // not save twice.
        if (GeneralUtilities.isDoubleClick()) {
            return;
        }

        int id = v.getId();

        if (id == R.id.button_update_headline) {
            updateHeadline(v);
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
        // Without the SELECTED_CALL_LOG_MESSAGE_ID argument the id read is 0.
        callLogMessage = CallLogMessage.findById(getActivity(), id);

        // Get and save the profile.
        profile = Person.findById(getActivity(), callLogMessage.getBossId());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.fragment_update_headline, container, false);

        // Headline edit text.
        headlineEditText = (EditText) view.findViewById(R.id.edit_text_headline);
        headlineEditText.setText(callLogMessage.getHeadline());

        // Button to update the headline.
        updateButton = (Button) view.findViewById(R.id.button_update_headline);
        updateButton.setOnClickListener(this);

        return view;
    }

}
