/*
 * Handles a tap on a row of the pick-a-call-log dialog that TriageOptionListener builds, turning
 * the call being triaged into a new message in the chosen person's call log. It reads the chosen
 * row from the fragment's personsAdapter and marks the call record hidden. It then builds a
 * CallLogAction, a CallLogMessage made from it and a temporary map entry, and stores all three
 * through the content resolver. Finally it sends the action with SendCallLogActionsTask and opens
 * CallsActivity. It reads the fragment, adapter and call record through the parent listener, which
 * must set fragment.personsAdapter before this dialog is shown.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;

import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;

import java.util.Date;

import org.json.JSONArray;

class CallLogPickListener implements DialogInterface.OnClickListener {

    final TriageOptionListener parent;

    CallLogPickListener(TriageOptionListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {

        // Add the new triaged call to the selected call log.
        Cursor selection = (Cursor) parent.fragment.personsAdapter.getItem(i);
        // Position i in the dialog is the same position in the adapter's cursor, so that row's
        // "id" column becomes the boss of the new action.
        long bossId = selection.getLong(selection.getColumnIndex("id"));

        // The call record is hidden and saved before any action is built, so it stays hidden even
        // if a later step stops early.
        parent.callInfo.setHidden(1);
        parent.callInfo.updateRecord(parent.fragment.getActivity());

        CallLogAction action = new CallLogAction(parent.fragment.getActivity());
        action.setId(CallLogAction.nextId(parent.fragment.getActivity()));
        action.setPeopleId(parent.fragment.session.getPeopleId());
        action.setSourceId(parent.fragment.session.getSourceId());
        action.setBossId(bossId);

        MessageAction msgAction;
        // The && binds tighter than ||. An incoming call shorter than 1, or a rejected or blocked call, loads 57.
        // Every other type loads 55.
        if (parent.callInfo.getCallType() == CallLog.Calls.INCOMING_TYPE && parent.callInfo.getDuration() < 1L ||
                parent.callInfo.getCallType() == CallLog.Calls.BLOCKED_TYPE ||
                parent.callInfo.getCallType() == CallLog.Calls.REJECTED_TYPE) {
            // For example, an incoming call with duration 0 satisfies the first clause and loads
            // 57, while an outgoing call of any length fails every clause and loads 55.
            msgAction = MessageAction.findByActionId(parent.fragment.getActivity(), 57L);
        } else {
            msgAction = MessageAction.findByActionId(parent.fragment.getActivity(), 55L);
        }

        action.setMessageActionId(msgAction.getMessageId());
        action.setIsUrgent(0);
        action.setQueued(false);
        action.setCallerName(parent.callInfo.getCallerName());
        action.setCallerCompanyName(parent.callInfo.getCallerCompanyName());
        action.setCallerPhone(parent.callInfo.getPhoneNumber());
        action.setCallerPhoneType(parent.callInfo.getPhoneNumberTypeLabel());
        action.setActionDate(DateUtilities.formatDate(new Date(parent.callInfo.getCallDate()), "y-MM-dd'T'HH:mm:ssZ"));
        action.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));

        // The message is built from the action once every field is filled, and its row id is then
        // copied into the action so the stored action refers to this message.
        CallLogMessage msg = new CallLogMessage(parent.fragment.getActivity(), action);
        action.setCallLogMessageId(msg.getRowId());

        TemporaryCallLogMessageMap map = new TemporaryCallLogMessageMap(parent.fragment.getActivity());
        map.setTemporaryCallLogMessageId(msg.getRowId());
        parent.fragment.getActivity().getContentResolver().insert(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, map.toContentValues());
        parent.fragment.getActivity().getContentResolver().insert(CallLogMessage.contentUri, msg.toContentValues());
        parent.fragment.getActivity().getContentResolver().insert(CallLogAction.contentUri, action.toContentValues());

        JSONArray actionsJson = new JSONArray();
        // The task receives, as a string, a JSON array that holds only this one action.
        actionsJson.put(action.toJson());
        SendCallLogActionsTask task =
                new SendCallLogActionsTask(parent.fragment.getActivity(), parent.fragment, 0);
        task.execute(actionsJson.toString());

        Intent intent = new Intent(parent.fragment.getActivity(), CallsActivity.class);
        parent.fragment.startActivity(intent);

        dialog.dismiss();
    }
}
