/*
 * Handles the choice in the triage options dialog for one call record; the tapped index is looked
 * up in a string-array resource, and the result is matched by text against the option strings. The
 * call-now options either ask for missing caller details first, or record a new call log message
 * and action for the session person, send it and start a phone call after setting session flags.
 * Adding as a new call either opens the details screen or shows a call log picker, whose rows
 * CallLogPickListener reads through fragment.personsAdapter. The other options open the calls list
 * with this call log id, mark the call triaged, or do nothing on cancel.
 */
package com.lanravik.lanravik.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;
import android.widget.SimpleCursorAdapter;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.AddTriagedCallDetailsActivity;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.CallLogRecord;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.Endpoints;

import java.util.Date;

import org.json.JSONArray;

class TriageOptionListener implements DialogInterface.OnClickListener {

    final CallTriageFragment fragment;
    /**
     * String-array resource whose entries are the dialog's options in dialog order, so the clicked
     * index maps straight into it.
     */
    final int optionsArrayRes;
    final CallLogRecord callInfo;

    TriageOptionListener(CallTriageFragment fragment, int optionsArrayRes, CallLogRecord callInfo) {
        this.fragment = fragment;
        this.optionsArrayRes = optionsArrayRes;
        this.callInfo = callInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {

        // Options are matched by their text, so the array entries must equal the option strings
        // compared below.
        String selectedOption = fragment.getResources().getStringArray(optionsArrayRes)[index];

        // Respond to the selected option.
        if (selectedOption.equals(fragment.getString(R.string.call_back_now)) ||
                selectedOption.equals(fragment.getString(R.string.call_again_now)) ||
                selectedOption.equals(fragment.getString(R.string.return_call_now)) ||
                selectedOption.equals(fragment.getString(R.string.call_now))) {

            // Caller details count as incomplete when the name is null, or is blank, "Unknown" or
            // "Multiple Contacts" after trimming, when the number is null, or when the number type
            // is -1. The null check comes first, so trim is never called on a null name.
            if (callInfo.getCallerName() == null || callInfo.getCallerName().trim().isEmpty() ||
                    callInfo.getCallerName().trim().equals("Unknown") || callInfo.getCallerName().trim().equals("Multiple Contacts") ||
                    callInfo.getPhoneNumber() == null || callInfo.getPhoneNumberType() == -1) {

                Intent intent = new Intent(fragment.getActivity(), AddTriagedCallDetailsActivity.class);
                intent.putExtra("com.lanravik.lanravik.fragment.AddTriagedCallDetailsFragment.EXTRA_CALL_LOG_ID", fragment.triageCallId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The incoming-call flag is forwarded only when the fragment's arguments carry it
                // as true; missing arguments or a missing key count as false.
                if (fragment.getArguments() != null && fragment.getArguments().getBoolean("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED")) {
                    intent.putExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED", true);
                }
                // Only this path sets the make-a-call extra; the add-as-a-new-call path below
                // opens the same screen without it.
                intent.putExtra("com.lanravik.lanravik.activity.AddACallOptionsActivity.INTENT_EXTRA_IS_MAKE_A_CALL", true);
                fragment.startActivity(intent);

            } else {

                callInfo.setHidden(1);
                callInfo.updateRecord(fragment.getActivity());

                // Missed and voicemail are checked first. Incoming with zero duration falls to the last
                // branch.
                MessageAction msgAction;
                if (callInfo.getCallType() == CallLog.Calls.MISSED_TYPE ||
                        callInfo.getCallType() == CallLog.Calls.VOICEMAIL_TYPE) {
                    msgAction = MessageAction.findByActionId(fragment.getActivity(), 55L);
                } else if (callInfo.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
                    msgAction = MessageAction.findByActionId(fragment.getActivity(), 26L);
                } else if (callInfo.getCallType() == CallLog.Calls.INCOMING_TYPE &&
                        callInfo.getDuration() > 0L) {
                    msgAction = MessageAction.findByActionId(fragment.getActivity(), 54L);
                } else {
                    // For example, a rejected call, or an incoming call of duration 0, reaches
                    // this branch and loads 57, while a missed call loads 55 in the first branch.
                    msgAction = MessageAction.findByActionId(fragment.getActivity(), 57L);
                }

                CallLogAction action = new CallLogAction(fragment.getActivity());
                action.setId(CallLogAction.nextId(fragment.getActivity()));
                action.setPeopleId(fragment.session.getPeopleId());
                action.setSourceId(fragment.session.getSourceId());
                // The call goes into the session person's own call log, not an existing message's.
                action.setBossId(fragment.session.getPeopleId());
                action.setMessageActionId(msgAction.getMessageId());
                action.setIsUrgent(0);
                action.setQueued(false);
                action.setCallerName(callInfo.getCallerName());
                action.setCallerCompanyName(callInfo.getCallerCompanyName());
                action.setCallerPhone(callInfo.getPhoneNumber());
                action.setCallerPhoneType(callInfo.getPhoneNumberTypeLabel());
                action.setActionDate(DateUtilities.formatDate(new Date(callInfo.getCallDate()), "y-MM-dd'T'HH:mm:ssZ"));
                action.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));

                // The new message is built from the finished action, and its row id is copied into
                // both the action and the temporary map entry.
                CallLogMessage msg = new CallLogMessage(fragment.getActivity(), action);
                action.setCallLogMessageId(msg.getRowId());

                TemporaryCallLogMessageMap map = new TemporaryCallLogMessageMap(fragment.getActivity());
                map.setTemporaryCallLogMessageId(msg.getRowId());
                // Rows are inserted in the order map entry, action, message, whereas
                // CallLogPickListener inserts the message before the action.
                fragment.getActivity().getContentResolver().insert(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, map.toContentValues());
                fragment.getActivity().getContentResolver().insert(CallLogAction.contentUri, action.toContentValues());
                fragment.getActivity().getContentResolver().insert(CallLogMessage.contentUri, msg.toContentValues());

                JSONArray actionsJson = new JSONArray();
                actionsJson.put(action.toJson());
                // The fragment is passed to the task together with the argument 1, whereas
                // ContactPickListener passes null and 2.
                SendCallLogActionsTask task =
                        new SendCallLogActionsTask(fragment.getActivity(), fragment, 1);
                task.execute(actionsJson.toString());

                // ACTION_CALL dials at once and needs the CALL_PHONE permission; the three session
                // values, including the new message's row id, are set before the dialer starts.
                Intent makeCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callInfo.getPhoneNumber()));
                fragment.session.setCallMadeFromApp(true);
                fragment.session.setSelectedMessageForMadeCall(msg.getRowId());
                fragment.session.setShouldProcessCallMade(true);
                fragment.startActivity(makeCall);
            }
        }

        if (selectedOption.equals(fragment.getString(R.string.add_as_a_new_call))) {
            // Log.VERBOSE is the lowest Android log level, so this logs only when logLevel is
            // VERBOSE or lower.
            if (Endpoints.logLevel <= Log.VERBOSE) {
                Log.i("CallTriageFragment", "Add as a new call button pressed.");
            }
            // Only some call types with a known caller let the user pick a call log to add to.
            if (callInfo.getCallType() != CallLog.Calls.MISSED_TYPE &&
                    (callInfo.getCallType() != CallLog.Calls.INCOMING_TYPE || callInfo.getDuration() >= 1L) &&
                    callInfo.getCallType() != CallLog.Calls.VOICEMAIL_TYPE &&
                    callInfo.getCallType() != CallLog.Calls.BLOCKED_TYPE &&
                    callInfo.getCallType() != CallLog.Calls.REJECTED_TYPE ||
                    callInfo.getCallerName() == null || callInfo.getCallerName().trim().isEmpty() ||
                    callInfo.getCallerName().trim().equals("Unknown") || callInfo.getCallerName().trim().equals("Multiple Contacts") ||
                    callInfo.getPhoneNumber() == null || callInfo.getPhoneNumberType() == -1) {
                // The && groups bind tighter than ||. So the details screen opens either when the
                // call is not missed, voicemail, rejected, blocked or an incoming call shorter than 1, or when the
                // caller details are incomplete.
                Intent intent = new Intent(fragment.getActivity(), AddTriagedCallDetailsActivity.class);
                intent.putExtra("com.lanravik.lanravik.fragment.AddTriagedCallDetailsFragment.EXTRA_CALL_LOG_ID", fragment.triageCallId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                if (fragment.getArguments() != null && fragment.getArguments().getBoolean("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED")) {
                    intent.putExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED", true);
                }
                fragment.startActivity(intent);
            } else {
                // Adapter for the call log list; its cursor comes from the loader
                String from[] = {"name"};
                int to[] = {android.R.id.text1};

                // The adapter is kept on the fragment so that CallLogPickListener can read the
                // cursor row at the tapped position.
                fragment.personsAdapter = new SimpleCursorAdapter(fragment.getActivity(), android.R.layout.simple_list_item_1, null,
                        from, to, 0);

                // Ask the user to pick the call log to add to.
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.pick_a_call_log);
                // The picker's listener gets this listener as its parent, which gives it the
                // fragment and callInfo.
                builder.setAdapter(fragment.personsAdapter, new CallLogPickListener(this));
                builder.show();
                // Loader id 1 is started with the fragment as its callbacks, after the dialog is
                // already showing.
                fragment.getLoaderManager().initLoader(1, null, fragment);
            }
        } else if (selectedOption.equals(fragment.getString(R.string.add_to_an_existing_call))) {
            if (Endpoints.logLevel <= Log.VERBOSE) {
                Log.i("CallTriageFragment", "Add to an existing call button pressed.");
            }

            Intent intent = new Intent(fragment.getActivity(), CallsActivity.class);
            // The calls list opens with list code "A", the session person as boss and this call
            // log id; the result returns to the fragment with request code 0.
            intent.putExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", "A");
            intent.putExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", fragment.session.getPeopleId());
            intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL_LOG_ID", fragment.triageCallId);
            fragment.startActivityForResult(intent, 0);
        } else if (selectedOption.equals(fragment.getString(R.string.hide_call))) {
            if (Endpoints.logLevel <= Log.VERBOSE) {
                Log.i("CallTriageFragment", "Dismissing call from triage.");
            }
            // Marks the call triaged by its id without creating any action or message.
            fragment.markTriaged(fragment.triageCallId);

        } else if (selectedOption.equals(fragment.getString(R.string.cancel))) {
        }
    }
}
