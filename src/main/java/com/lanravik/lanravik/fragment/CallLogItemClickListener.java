/*
 * Handles a pick in the action list dialog shown by CallDetailsFragment2. The chosen row's id is
 * read from the fragment's action adapter, and the MessageAction and the person it belongs to are
 * loaded. Exactly one branch then runs: a no-network alert, the assign screen, the schedule
 * screen, a delete confirmation, the note screen, or a new CallLogAction that is stored, folded
 * into the fragment's call record and sent to the server. The branch reads the fragment's
 * callRecord, session and currentUser fields, and the dialog is dismissed after whichever branch
 * ran.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.AddNoteActivity;
import com.lanravik.lanravik.activity.AssignActivity;
import com.lanravik.lanravik.activity.ScheduleCallActivity;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.GeneralUtilities;

import org.json.JSONArray;

class CallLogItemClickListener implements DialogInterface.OnClickListener {
    /**
     * The details fragment whose package fields are read and which starts each screen or task.
     */
    final CallDetailsFragment2 fragment;

    CallLogItemClickListener(CallDetailsFragment2 fragment) {
        this.fragment = fragment;
    }


    public void onClick(DialogInterface dialog, int which) {
        // The adapter's item is a Cursor moved to the picked position, so the id column is read
        // from that row.
        Cursor action = (Cursor) fragment.actionAdapter.getItem(which);
        long actionId = action.getLong(action
                .getColumnIndex("id"));
        MessageAction myAction = MessageAction
                .findById(fragment.getActivity(), actionId);
        // The person who owns the picked action, used only for the network check below.
        Person boss = Person.findById(fragment.getActivity(),
                myAction.getPeopleId());

        // Defaults to empty so a null state code cannot throw in the equals checks.
        String actionCode = "";

        if (myAction.getMessageStateCode() != null) {
            actionCode = myAction.getMessageStateCode();
        }

        // Checked first: a state code of "X" or "C", on an action whose person type is "I" or "Q",
        // while offline stops at an alert, whatever the action id is.
        if ((actionCode.equals("X") || actionCode.equals("C"))
                && (boss.getPersonType().equals("I") || boss
                .getPersonType().equals("Q"))
                && !GeneralUtilities
                .isNetworkConnected(fragment.getActivity())) {

            AlertDialogFragment.newInstance(null, fragment.getString(R.string.no_network))
                    .show(fragment.getFragmentManager(),
                            "alertDialogFragment");

        } else if (myAction.getActionId() == 53) {

            // verify that the network connection is active before doing any of the following
            if (!GeneralUtilities.isNetworkConnected(fragment.getActivity())) {
                AlertDialogFragment.newInstance(null, fragment.getString(R.string.no_network))
                        .show(fragment.getFragmentManager(),
                                "alertDialogFragment");
            } else {
                Intent intent = new Intent(fragment.getActivity(), AssignActivity.class);
                intent.putExtra(
                        "com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID",
                        fragment.callRecord.getRowId());
                fragment.startActivity(intent);
            }
        } else if (myAction.getActionId() == 52) {

            // Action 52 opens the same assign screen as 53, but without the network check.
            Intent assignIntent = new Intent(fragment.getActivity(), AssignActivity.class);
            assignIntent
                    .putExtra(
                            "com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID",
                            fragment.callRecord.getRowId());
            fragment.startActivity(assignIntent);

        } else if (myAction.getActionId() == 103) {

            // A scheduled call back gets its date and time on its own screen.
            Intent scheduleIntent = new Intent(fragment.getActivity(), ScheduleCallActivity.class);
            scheduleIntent.putExtra(
                    "com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID",
                    fragment.callRecord.getRowId());
            fragment.startActivity(scheduleIntent);

        } else if (myAction.getActionId() == 25) {

            // Deleting asks first; the details screen deletes on the positive button.
            AlertDialogFragment confirmDelete = AlertDialogFragment.newInstance(null,
                    fragment.getString(R.string.delete_call_confirmation), null, fragment.getString(R.string.cancel));
            // Gives the dialog the details fragment as its target, so that fragment can act on the
            // answer.
            confirmDelete.setTargetFragment(fragment, 0);
            confirmDelete.show(fragment.getFragmentManager(),
                    "com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_DELETE_CALL");

        } else if (myAction.getNoteAllowed() != 0) {

            Intent noteIntent = new Intent(fragment.getActivity(), AddNoteActivity.class);
            // NO_HISTORY keeps the note screen out of the back stack once the user leaves it.
            noteIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            noteIntent
                    .putExtra(
                            "com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID",
                            fragment.callRecord.getRowId());
            noteIntent.putExtra(
                    "com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_MESSAGE_ACTION_ID",
                    myAction.getMessageId());
            fragment.startActivity(noteIntent);

        } else {

            // Any other action is recorded right away. The new action copies the call's boss,
            // urgency and caller fields and takes its marks from the picked MessageAction.
            CallLogAction callLogAction = new CallLogAction(fragment.getActivity());

            //Set the parts that can be set without looking anything up.
            callLogAction.setId(CallLogAction.nextId(fragment.getActivity()));
            callLogAction.setSourceId(fragment.session.getSourceId());
            callLogAction.setPeopleId(fragment.currentUser.getPersonId());
            callLogAction.setBossId(fragment.callRecord.getBossId());
            callLogAction.setCallLogMessageId(fragment.callRecord.getRowId());
            callLogAction.setMessageActionId(myAction.getMessageId());
            callLogAction.setIsUrgent(fragment.callRecord.getUrgent());
            callLogAction.setUpdatedMark(myAction.getShowUpdateMark());
            callLogAction.setIsCalled(myAction.getShowTelephoneMark());

            // Type "B" users always send notify-app as 0; anyone else keeps the call record's
            // value.
            if (fragment.currentUser.getPersonType().equals("B")) {
                callLogAction.setNotifyApp(0);
            } else {
                callLogAction.setNotifyApp(fragment.callRecord.getNotifyApp());
            }
            callLogAction.setCallerName(fragment.callRecord.getCallerName());
            callLogAction.setCallerCompanyName(fragment.callRecord.getCallerCompanyName());
            callLogAction.setCallerPhone(fragment.callRecord.getCallerPhone());
            callLogAction.setCallerPhoneType(fragment.callRecord.getCallerPhoneType());
            // Action date and created-on use the same pattern as the add-a-call flow.
            callLogAction.setActionDate(DateUtilities
                    .formatNow("y-MM-dd'T'HH:mm:ssZ"));
            callLogAction.setCreatedOn(DateUtilities
                    .formatNow("y-MM-dd'T'HH:mm:ssZ"));

            callLogAction.setInitials(fragment.currentUser.getInitials());

            // Save the new CallLog action to disk.
            fragment.getActivity().getContentResolver()
                    .insert(CallLogAction.contentUri,
                            callLogAction.toContentValues());

            // Update the main record with the changes from the new action.
            fragment.callRecord.updateFrom(fragment.getActivity(), callLogAction);

            // Send the action to the server.
            JSONArray actionRequests = new JSONArray();
            // Task id 6 reports to fragment.
            actionRequests.put(callLogAction.toJson());

            SendCallLogActionsTask sendMessages = new SendCallLogActionsTask(
                    fragment.getActivity(), fragment, 6);
            sendMessages.execute(actionRequests.toString());

        }

        // Reached after every branch, including the alerts, so the list always closes.
        dialog.dismiss();

    }
}
