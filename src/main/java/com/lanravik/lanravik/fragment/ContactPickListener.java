/*
 * Handles the choice in a dialog of contacts offered for a call being triaged, and tries to attach
 * the call to the one open message that belongs to the chosen contact. Picking the
 * none-of-the-above or I-don't-know entry, or finding zero or several matching messages, falls
 * back to the fragment's call actions and clears three triage extras from the activity's intent.
 * Otherwise the contact's name and company are written to the call record, and the contact's phone
 * numbers are compared with the open messages of the people id kept in shared preferences. A
 * single match gets a new action that is stored, applied to the message and sent, after which that
 * message's details open.
 */
package com.lanravik.lanravik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CallDetailsActivity;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.CallLogRecord;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

class ContactPickListener implements DialogInterface.OnClickListener {

    /**
     * The fragment supplies contactNames and contactMatches; both are read at the clicked index i,
     * so they must list the same contacts in the same order as the dialog rows.
     */
    final CallTriageFragment fragment;
    final CallLogRecord callInfo;

    ContactPickListener(CallTriageFragment fragment, CallLogRecord callInfo) {
        this.fragment = fragment;
        this.callInfo = callInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The tapped entry is compared with the two fallback strings by its text, ignoring case,
        // not by its position in the list.
        if (fragment.getString(R.string.none_of_the_above).equalsIgnoreCase(fragment.contactNames.get(i)) ||
                fragment.getString(R.string.i_dont_know).equalsIgnoreCase(fragment.contactNames.get(i))) {
            int callType = callInfo.getCallType();
            String phoneNumber = callInfo.getPhoneNumber();
            // Shows the fragment's actions for this call's type and number; the same fallback is
            // used below when no single message matches.
            fragment.showCallActions(callType, phoneNumber);

            // Removing the three extras from the activity's launching intent means later reads of
            // getIntent() no longer find them.
            Intent intentInfo = fragment.getActivity().getIntent();
            intentInfo.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_SHOW_CALL_OPTIONS");
            intentInfo.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED");
            intentInfo.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
        } else {
            Cursor cur;
            // The name comes from the match map at the same index, not from contactNames, and it
            // is saved to the call record before the contact is looked up.
            String callerName = fragment.contactMatches.get(i).get(ContactsContract.Contacts.DISPLAY_NAME);
            callInfo.setCallerName(callerName);
            callInfo.updateRecord(fragment.getActivity());
            String name = ContactsContract.Contacts.DISPLAY_NAME;
            String condition = name + " = ?";
            String[] selectionArgs = new String[]{callerName};
            // Looks the contact up again by its exact display name. Only when exactly one contact
            // has this name does the work go on; otherwise the cursor is closed and only the saved
            // name remains.
            cur = fragment.getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, condition,
                    selectionArgs, null);
            if (cur != null && cur.getCount() == 1) {
                cur.moveToFirst();
                // The lookup key ties the organization and phone queries below to this one
                // contact.
                String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                cur.close();

                String[] projection = new String[]{ContactsContract.Data.DATA1};
                selectionArgs = new String[]{lookupKey, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                // Only rows of the organization MIME type are fetched. When there are several, the
                // first row's DATA1 becomes the company name; when there are none, the stored
                // company name is left unchanged.
                cur = fragment.getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        projection, ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        selectionArgs, null);

                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    callInfo.setCallerCompanyName(cur.getString(cur.getColumnIndex(ContactsContract.Data.DATA1)));
                    callInfo.updateRecord(fragment.getActivity());
                }
                cur.close();

                selectionArgs = new String[]{lookupKey};
                Cursor phonesCur = fragment.getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?", selectionArgs, null);

                // This people id is the boss whose messages are searched for a match.
                long calledBossId = new SharedPreferencesUtilities(fragment.getActivity()).getPeopleId();

                // A message is a candidate only when it belongs to that boss, is not hidden and
                // has a state other than 'C'.
                String selection = "call_log_message.boss_id = ? AND call_log_message.is_hidden = ? AND call_log_message.message_state <> 'C'";
                selectionArgs = new String[]{String.valueOf(calledBossId), String.valueOf(0)};

                Cursor callCursor = fragment.getActivity().getContentResolver().query(CallLogMessage.contentUri, null, selection,
                        selectionArgs, null);

                List<CallLogMessage> matchingCallLogMessages = new ArrayList<>();
                Set<Long> matchedIds = new HashSet<>();

                // Every phone number of the contact is compared with every open message. A message
                // is kept only when a number matches and its stored caller name equals the chosen
                // name exactly, including case. A message that matches two of the contact's
                // numbers is added once.
                if (phonesCur != null && phonesCur.getCount() > 0) {
                    while (phonesCur.moveToNext()) {
                        if (callCursor != null & callCursor.getCount() > 0) {
                            // The message cursor is rewound for every phone number, because the
                            // previous pass left it past its last row; the do-while then tests the
                            // first row before it moves on.
                            callCursor.moveToFirst();
                            do {
                                if (fragment.numbersMatch(phonesCur.getString(phonesCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                                        callCursor.getString(callCursor.getColumnIndex("caller_phone")))) {
                                    if (callerName.equals(callCursor.getString(callCursor.getColumnIndex("caller_name")))
                                            && matchedIds.add(callCursor.getLong(callCursor.getColumnIndex("id")))) {
                                        matchingCallLogMessages.add(new CallLogMessage(fragment.getActivity(), callCursor));
                                    }
                                }
                            } while (callCursor.moveToNext());
                        }
                    }
                }
                phonesCur.close();
                callCursor.close();

                // Exactly one candidate is needed; two different open messages for the same
                // contact are treated the same as none and fall back to the call actions.
                if (matchingCallLogMessages.size() == 1) {
                    callInfo.setHidden(1);
                    callInfo.updateRecord(fragment.getActivity());

                    CallLogMessage selectedMessage = matchingCallLogMessages.get(0);

                    CallLogAction action = new CallLogAction(fragment.getActivity());
                    action.setId(CallLogAction.nextId(fragment.getActivity()));
                    action.setPeopleId(fragment.session.getPeopleId());
                    action.setSourceId(fragment.session.getSourceId());
                    // Boss and message row come from the matched message, so the action is
                    // attached to that existing message and no new message is made.
                    action.setBossId(selectedMessage.getBossId());
                    action.setCallLogMessageId(selectedMessage.getRowId());

                    // The action type depends on the call type. An incoming call with zero duration
                    // falls through to the last branch, together with all types other than incoming
                    // and outgoing.
                    MessageAction msgAction;
                    if (callInfo.getCallType() == CallLog.Calls.INCOMING_TYPE &&
                            callInfo.getDuration() > 0L) {
                        msgAction = MessageAction.findByActionId(fragment.getActivity(), 54L);
                    } else if (callInfo.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
                        msgAction = MessageAction.findByActionId(fragment.getActivity(), 26L);
                    } else {
                        // For example, a missed call reaches this branch and loads 55, as does any
                        // type other than incoming with duration above 0 and outgoing.
                        msgAction = MessageAction.findByActionId(fragment.getActivity(), 55L);
                    }

                    action.setMessageActionId(msgAction.getMessageId());
                    // Urgency and all caller details are taken from the matched message rather
                    // than from the call record.
                    action.setIsUrgent(selectedMessage.getUrgent());
                    action.setQueued(false);
                    action.setCallerName(selectedMessage.getCallerName());
                    action.setCallerCompanyName(selectedMessage.getCallerCompanyName());
                    action.setCallerPhone(selectedMessage.getCallerPhone());
                    action.setCallerPhoneType(selectedMessage.getCallerPhoneType());

                    Calendar messageTime = Calendar.getInstance();
                    // The call date is read as epoch milliseconds into a Calendar in the default
                    // time zone, and that time is then formatted.
                    messageTime.setTimeInMillis(callInfo.getCallDate());
                    action.setActionDate(DateUtilities.formatDate(messageTime.getTime(), "y-MM-dd'T'HH:mm:ssZ"));
                    action.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));

                    // The action is stored locally, not queued, before it is sent. The task gets no
                    // fragment (null) and the mode argument 2.
                    fragment.getActivity().getContentResolver().insert(CallLogAction.contentUri, action.toContentValues());

                    // The message is updated from the action only after the action row has been
                    // inserted.
                    selectedMessage.updateFrom(fragment.getActivity(), action);

                    JSONArray actionsJson = new JSONArray();
                    actionsJson.put(action.toJson());
                    SendCallLogActionsTask task =
                            new SendCallLogActionsTask(fragment.getActivity(), null, 2);
                    task.execute(actionsJson.toString());

                    Intent viewCallDetailsIntent = new Intent(fragment.getActivity(), CallDetailsActivity.class);
                    viewCallDetailsIntent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", selectedMessage.getRowId());
                    viewCallDetailsIntent.putExtra("com.lanravik.lanravik.fragment.CallDetailsFragment.EXTRA_SHOW_OTHER_ACTIONS", true);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the details activity off the back stack once
                    // the user leaves it.
                    viewCallDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    fragment.startActivity(viewCallDetailsIntent);

                } else {
                    int callType = callInfo.getCallType();
                    String phoneNumber = callInfo.getPhoneNumber();
                    fragment.showCallActions(callType, phoneNumber);

                    // The same three triage extras are removed here as in the fallback branch
                    // above.
                    Intent intentInfo = fragment.getActivity().getIntent();
                    intentInfo.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_SHOW_CALL_OPTIONS");
                    intentInfo.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED");
                    intentInfo.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
                }
            } else if (cur != null) {
                cur.close();
            }
        }
    }
}
