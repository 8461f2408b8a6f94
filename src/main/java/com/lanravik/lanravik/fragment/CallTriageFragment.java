/*
 * Shows the device call log records that are not yet hidden (is_hidden = 0), within a look-back
 * window of days taken from the current person's profile. A list type picks all calls,
 * incoming/blocked/rejected, outgoing or missed/voicemail. Tapping a row opens either a contact
 * picker, when the record's caller name is "Multiple Contacts", or a triage action dialog. Picking
 * a contact that matches exactly one visible message records a CallLogAction locally, sends it
 * with SendCallLogActionsTask and opens CallDetailsActivity. triageCallId is shared state that
 * must hold the current record's id before any dialog or result handler runs.
 */
package com.lanravik.lanravik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CallDetailsActivity;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.adapters.CallTriageAdapter;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.CallLogRecord;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Acts as its own loader callback, as the click listener for the contact picker opened from the
 * launching intent, and as the result listener for the action send started in onActivityResult.
 */
public class CallTriageFragment extends ListFragment implements LoaderManager.LoaderCallbacks, DialogInterface.OnClickListener, ResultListener {

    /**
     * Built in onActivityCreated with the current selection mode and a null cursor; loader 0
     * supplies and replaces its cursor.
     */
    private CallTriageAdapter callsAdapter;
    /**
     * Chooses the loader filter: 1 = all calls, 2 = incoming/blocked/rejected, 3 = outgoing, 4 =
     * missed/voicemail. Any other value makes onCreateLoader return null. Only 1 also opens a
     * dialog from the launching intent, so this must be set before onActivityCreated runs.
     */
    private int listType;
    // 0 = normal selection, 1 = multiple selection (checkbox mode)
    private int selectionMode;
    /**
     * Created in onCreate; supplies the people id and source id used in queries and in every
     * CallLogAction built here.
     */
    SharedPreferencesUtilities session;
    /**
     * Call log id of the record being triaged. It is set by a row tap, by the launching intent's
     * extras or by the fragment arguments. showCallActionsDialog and onActivityResult load the
     * record through it and read nothing else.
     */
    long triageCallId;
    /**
     * Kept index-aligned with contactNames, so the picker's clicked index selects the same contact
     * here. contactNames has one extra final entry (a "none"/"don't know" option) that has no
     * counterpart in this list.
     */
    List<Map<String, String>> contactMatches;
    List<String> contactNames;
    /**
     * Receives the cursor of loader id 1, the person list, in swapCursors and onLoaderReset.
     */
    SimpleCursorAdapter personsAdapter;

    /**
     * Setting hidden to 1 drops the record from every loader query, since each filters on
     * is_hidden = 0. A record must exist for the id.
     */
    void markTriaged(long callLogId) {
        CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), callLogId);
        callLogRecord.setHidden(1);
        callLogRecord.updateRecord(getActivity());
    }

    /**
     * extractNetworkPortion keeps only the dialable part of each number, so post-dial pauses or
     * extension digits do not stop a match. PhoneNumberUtils.compare then does its loose
     * comparison on what is left.
     */
    boolean numbersMatch(String number1, String number2) {
        String number1CompareString = PhoneNumberUtils.extractNetworkPortion(number1);
        String number2CompareString = PhoneNumberUtils.extractNetworkPortion(number2);
        return PhoneNumberUtils.compare(number1CompareString, number2CompareString);
    }

    public int getListType() {
        return listType;
    }

    @Override
    public void onStart(int reqId) {
    }

    /**
     * Only result code 1 surfaces anything: resultData is shown as the alert message. Other codes
     * pass silently. Of the two sends in this class, only the one started in onActivityResult
     * (request 0) reports here.
     */
    @Override
    public void onFinish(int reqId, int resultCode, String resultData, Object other) {
        if(resultCode == 1) {
            AlertDialogFragment.newInstance(null, resultData).show(getFragmentManager(), "alertDialogFragment");
        }
    }

    @Override
    public void onData(int reqId, Object data) {
    }

    /**
     * Opens the action dialog without the dialing options. The dialog reads the record for
     * triageCallId, so that id must already be set; the two arguments are passed on but not
     * consulted there.
     */
    public void showCallActions(int callType, String phoneNumber) {
        showCallActionsDialog(callType, phoneNumber, false);
    }

    /**
     * Builds the title from the record loaded by triageCallId, which must be found. An answered
     * incoming call (duration > 0) reads "Call from", outgoing reads "You called", and every other
     * case, including an unanswered incoming call, reads "Missed call from". A blank name,
     * "Unknown" or "Multiple Contacts" falls back to the formatted number, or to "private number"
     * when the number is blank.
     */
    public void showCallActionsDialog(int callType, String phoneNumber, boolean showPhoneOption) {
        CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), triageCallId);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        StringBuilder titleBuffer = new StringBuilder();
        if(callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE && callLogRecord.getDuration() > 0) {
            if(callLogRecord.getCallerName() == null || callLogRecord.getCallerName().trim().isEmpty() || callLogRecord.getCallerName().equalsIgnoreCase("Unknown") || callLogRecord.getCallerName().equalsIgnoreCase("Multiple Contacts")) {
                if(callLogRecord.getPhoneNumber() == null || callLogRecord.getPhoneNumber().trim().isEmpty()) {
                    titleBuffer.append("Call from a private number");
                } else {
                    titleBuffer.append("Call from " + PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber()));
                }
            } else {
                titleBuffer.append("Call from " + callLogRecord.getCallerName());
            }
        } else if(callLogRecord.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
            if(callLogRecord.getCallerName() == null || callLogRecord.getCallerName().trim().isEmpty() || callLogRecord.getCallerName().equalsIgnoreCase("Unknown") || callLogRecord.getCallerName().equalsIgnoreCase("Multiple Contacts")) {
                if(callLogRecord.getPhoneNumber() == null || callLogRecord.getPhoneNumber().trim().isEmpty()) {
                    titleBuffer.append("You called a private number");
                } else {
                    titleBuffer.append("You called " + PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber()));
                }
            } else {
                titleBuffer.append("You called " + callLogRecord.getCallerName());
            }
        } else {
            if(callLogRecord.getCallerName() == null || callLogRecord.getCallerName().trim().isEmpty() || callLogRecord.getCallerName().equalsIgnoreCase("Unknown") || callLogRecord.getCallerName().equalsIgnoreCase("Multiple Contacts")) {
                if(callLogRecord.getPhoneNumber() == null || callLogRecord.getPhoneNumber().trim().isEmpty()) {
                    titleBuffer.append("Missed call from a private number");
                } else {
                    titleBuffer.append("Missed call from " + PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber()));
                }
            } else {
                titleBuffer.append("Missed call from " + callLogRecord.getCallerName());
            }
        }

        // A record that matched more than one entry gets a suffix, e.g. "You called Ann, multiple
        // calls found".
        if(callLogRecord.getMatchedEntries() > 1) {
            titleBuffer.append(", multiple calls found");
        }

        builder.setTitle(titleBuffer.toString());

        // With the dialing option, the item array is chosen by call type: voicemail shares the
        // missed array, and blocked, rejected and other types get the "other" array. Without it, a
        // single generic array is used for every type.
        int listViewResourceId;
        if(showPhoneOption) {
            if(callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE) {
                listViewResourceId = R.array.incoming_call_triage_actions_with_make_a_call_option;
            } else if(callLogRecord.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
                listViewResourceId = R.array.outgoing_call_triage_actions_with_make_a_call_option;
            } else if(callLogRecord.getCallType() == CallLog.Calls.MISSED_TYPE || callLogRecord.getCallType() == CallLog.Calls.VOICEMAIL_TYPE) {
                listViewResourceId = R.array.missed_call_triage_actions_with_make_a_call_option;
            } else {
                listViewResourceId = R.array.other_call_triage_actions_with_make_a_call_option;
            }
        } else {
            listViewResourceId = R.array.call_triage_actions;
        }
        // The listener receives the array id as well as the record, so it can read a clicked index
        // against the same array that was shown.
        builder.setItems(listViewResourceId, new TriageOptionListener(this, listViewResourceId, callLogRecord));
        builder.show();
    }

    /**
     * Loader id 1 feeds the person adapter. Every other id, in practice 0, feeds the call list.
     */
    public void swapCursors(Loader<Cursor> loader, Cursor cursor) {
        if(loader.getId() == 1) {
            personsAdapter.swapCursor(cursor);
        } else {
            callsAdapter.swapCursor(cursor);
        }
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        callsAdapter = new CallTriageAdapter(getActivity(), null, 0, selectionMode);
        setListAdapter(callsAdapter);

        // Loader 0 is built by onCreateLoader, which reads listType, so the list type has to be
        // set before this point.
        getLoaderManager().initLoader(0, null, this);

        // Only list type 1 opens a dialog straight from the launching intent. Its extras are
        // removed once the action dialog is up, so a recreated screen does not offer it again.
        if(1 == getListType()) {
            Bundle arguments = getActivity().getIntent().getExtras();
            if(arguments != null) {
                boolean shouldShowOptions = arguments.getBoolean("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_SHOW_CALL_OPTIONS", false);
                if(shouldShowOptions) {
                    // If no record exists for this id, neither branch below runs and no dialog
                    // opens.
                    triageCallId = arguments.getLong("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
                    CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), triageCallId);
                    // The contact picker appears here only for an answered incoming call or an
                    // outgoing call. Every other case with a record goes straight to the action
                    // dialog.
                    if(callLogRecord != null && callLogRecord.getCallerName() != null && callLogRecord.getCallerName().trim().equals("Multiple Contacts") && ((callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE && callLogRecord.getDuration() > 0) || callLogRecord.getCallType() == CallLog.Calls.OUTGOING_TYPE)) {
                        // Names are added in getMatchingContacts order, then "none of the above"
                        // goes last. With three matches, clicked index 3 reaches the "none" branch
                        // of onClick, and indexes 0–2 reach a contact.
                        contactMatches = callLogRecord.getMatchingContacts();
                        Iterator<Map<String, String>> iter = contactMatches.iterator();
                        contactNames = new ArrayList<String>();
                        while(iter.hasNext()) {
                            Map<String,String> nextContact = iter.next();
                            contactNames.add(nextContact.get("display_name"));
                        }
                        contactNames.add(getString(R.string.none_of_the_above));
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        if(callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE && callLogRecord.getDuration() > 0) {
                            builder.setTitle(R.string.multiple_contacts_who_called_you);
                        } else if(callLogRecord.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
                            builder.setTitle(R.string.multiple_contacts_who_did_you_call);
                        }
                        // Clicks go to this fragment's onClick, which reloads triageCallId from
                        // the fragment arguments rather than from these intent extras.
                        builder.setItems(contactNames.toArray(new String[0]), this);
                        builder.show();
                    } else if(callLogRecord != null) {
                        showCallActions(callLogRecord.getCallType(), callLogRecord.getPhoneNumber());
                        // Clears the extras from the activity's intent once the dialog is up, so it
                        // is not offered again.
                        Intent intent = getActivity().getIntent();
                        intent.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_SHOW_CALL_OPTIONS");
                        intent.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED");
                        intent.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
                    }
                }
            }
        }
    }

    /**
     * Handles the result of a screen started with request 0 that returns a chosen message id. On
     * RESULT_OK it hides the triaged record and logs an action against that message, sends it,
     * then opens the message's details. Any result other than RESULT_OK, for any request code,
     * returns to the calls list "A" for the session person.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), triageCallId);
                callLogRecord.setHidden(1);
                callLogRecord.updateRecord(getActivity());
                Person callLogOwnerPerson = Person.findById(getActivity(), session.getPeopleId());
                long selectedCallId = data.getLongExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", 0L);
                CallLogMessage callLogMessage = CallLogMessage.findById(getActivity(), selectedCallId);
                CallLogAction callLogAction = new CallLogAction(getActivity());
                callLogAction.setId(CallLogAction.nextId(getActivity()));
                callLogAction.setSourceId(session.getSourceId());
                callLogAction.setPeopleId(callLogOwnerPerson.getPersonId());
                callLogAction.setBossId(callLogMessage.getBossId());
                callLogAction.setCallLogMessageId(callLogMessage.getRowId());
                MessageAction messageAction;
                // The arguments flag takes priority over the call type: action 54 is used and no
                // note is written. The remaining branches pick the action from the record itself.
                if(getArguments() != null && getArguments().getBoolean("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED")) {
                    messageAction = MessageAction.findByActionId(getActivity(), 54L);
                } else if((callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE && callLogRecord.getDuration() < 1) || callLogRecord.getCallType() == CallLog.Calls.BLOCKED_TYPE || callLogRecord.getCallType() == CallLog.Calls.REJECTED_TYPE) {
                    messageAction = MessageAction.findByActionId(getActivity(), 57L);
                    callLogAction.setNote("Rejected call from " + PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber()));
                } else if(callLogRecord.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
                    messageAction = MessageAction.findByActionId(getActivity(), 26L);
                    callLogAction.setNote("Call made to " + PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber()));
                } else if(callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE && callLogRecord.getDuration() > 0) {
                    messageAction = MessageAction.findByActionId(getActivity(), 54L);
                    callLogAction.setNote("Call received from " + PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber()));
                } else {
                    messageAction = MessageAction.findByActionId(getActivity(), 55L);
                    callLogAction.setNote("Missed call from " + PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber()));
                }
                callLogAction.setMessageActionId(messageAction.getMessageId());
                callLogAction.setIsUrgent(0);
                callLogAction.setUpdatedMark(messageAction.getShowUpdateMark());
                callLogAction.setIsCalled(messageAction.getShowTelephoneMark());
                callLogAction.setNotifyApp(0);
                callLogAction.setCallerName(callLogMessage.getCallerName());
                callLogAction.setCallerCompanyName(callLogMessage.getCallerCompanyName());
                callLogAction.setCallerPhone(callLogMessage.getCallerPhone());
                callLogAction.setCallerPhoneType(callLogMessage.getCallerPhoneType());
                Calendar cal = Calendar.getInstance();
                // The action date comes from the call's own timestamp, while createdOn uses the
                // current time, so the two differ when a call is triaged later.
                cal.setTimeInMillis(callLogRecord.getCallDate());
                callLogAction.setActionDate(DateUtilities.formatDate(cal.getTime(), "y-MM-dd'T'HH:mm:ssZ"));
                callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
                callLogAction.setInitials(callLogOwnerPerson.getInitials());
                // The action is stored locally and applied to the message before the send starts.
                // The task receives a JSON array holding just this one action.
                getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());
                callLogMessage.updateFrom(getActivity(), callLogAction);
                JSONArray actionArray = new JSONArray();
                actionArray.put(callLogAction.toJson());
                // Request id 0 with this fragment as listener, so a result code of 1 shows an
                // alert in onFinish.
                SendCallLogActionsTask task = new SendCallLogActionsTask(getActivity(), this, 0);
                task.execute(actionArray.toString());
                Intent intent = new Intent(getActivity(), CallDetailsActivity.class);
                // NO_HISTORY keeps the details screen out of the back stack, and finishing this
                // activity means Back does not return to triage.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", selectedCallId);
                intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG", data.getStringExtra("com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG"));
                intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME", data.getStringExtra("com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME"));
                intent.putExtra("com.lanravik.lanravik.fragment.CallDetailsFragment.EXTRA_TRIAGED_CALL_ADDED", true);
                startActivity(intent);
                getActivity().finish();
            }
        } else {
            Intent intent = new Intent(getActivity(), CallsActivity.class);
            intent.putExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", "A");
            intent.putExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", session.getPeopleId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(getString(R.string.none_of_the_above).equalsIgnoreCase(contactNames.get(which)) || getString(R.string.i_dont_know).equalsIgnoreCase(contactNames.get(which))) {
            if(getArguments() != null) {
                triageCallId = getArguments().getLong("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
                CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), triageCallId);
                showCallActions(callLogRecord.getCallType(), callLogRecord.getPhoneNumber());
                // The launching extras are removed so a recreated screen does not reopen the
                // dialog, matching what onActivityCreated does.
                Intent intent = getActivity().getIntent();
                intent.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_SHOW_CALL_OPTIONS");
                intent.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED");
                intent.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
            }
        } else {
            // The chosen name becomes the record's caller name before any lookup, so it is kept
            // even if the later steps find nothing.
            String callerName = contactMatches.get(which).get("display_name");

            if(getArguments() != null) {
                triageCallId = getArguments().getLong("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
                CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), triageCallId);
                callLogRecord.setCallerName(callerName);
                callLogRecord.updateRecord(getActivity());
            }

            // The contact is looked up by exact display name. Only when exactly one contact has
            // that name do the company, number and message matching steps run. Zero or several
            // contacts end the click with no further dialog.
            Cursor contactCursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?", new String[] {callerName}, null);
            if(contactCursor != null && contactCursor.getCount() == 1) {
                contactCursor.moveToFirst();
                String lookupKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                contactCursor.close();

                // The first organization row found for the contact's lookup key, if any, is stored
                // as the record's company name.
                Cursor organisationCursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.CommonDataKinds.Organization.DATA}, ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[] {lookupKey, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
                if(organisationCursor != null && organisationCursor.getCount() > 0) {
                    triageCallId = getArguments().getLong("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
                    CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), triageCallId);
                    organisationCursor.moveToFirst();
                    String organisationName = organisationCursor.getString(organisationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                    callLogRecord.setCallerCompanyName(organisationName);
                    callLogRecord.updateRecord(getActivity());
                }
                organisationCursor.close();

                // All phone numbers stored for the chosen contact are compared against the session
                // person's messages that are not hidden and not in state 'C'.
                Cursor phoneNumberCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?", new String[] {lookupKey}, null);

                Cursor messageCursor = getActivity().getContentResolver().query(CallLogMessage.contentUri, null, "call_log_message.boss_id = ? AND call_log_message.is_hidden = ? AND call_log_message.message_state <> 'C'", new String[] {String.valueOf(new SharedPreferencesUtilities(getActivity()).getPeopleId()), String.valueOf(0)}, null);
                List<CallLogMessage> numberMatches = new ArrayList<CallLogMessage>();
                Set<Long> matchedIds = new HashSet<Long>();
                if(phoneNumberCursor != null && phoneNumberCursor.getCount() > 0) {
                    while(phoneNumberCursor.moveToNext()) {
                        if(messageCursor != null & messageCursor.getCount() > 0) {
                            // The message cursor is rewound for each contact number, so every
                            // number is compared with every message. With two numbers and five
                            // messages there are ten comparisons.
                            messageCursor.moveToFirst();
                            do {
                                String callerPhone = phoneNumberCursor.getString(phoneNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                String messageCallerPhone = messageCursor.getString(messageCursor.getColumnIndex("caller_phone"));
                                // A message must match on both number and exact caller name. It is
                                // added once, even when two of the contact's numbers match it.
                                if(numbersMatch(callerPhone, messageCallerPhone) && callerName.equals(messageCursor.getString(messageCursor.getColumnIndex("caller_name")))
                                        && matchedIds.add(messageCursor.getLong(messageCursor.getColumnIndex("id")))) {
                                    numberMatches.add(new CallLogMessage(getActivity(), messageCursor));
                                }
                            } while(messageCursor.moveToNext());
                        }
                    }
                }
                phoneNumberCursor.close();
                messageCursor.close();

                // Exactly one matching message is triaged automatically. Zero matches or two or
                // more fall through to the manual action dialog.
                if(numberMatches.size() == 1) {
                    if(getArguments() != null) {
                        triageCallId = getArguments().getLong("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
                        CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), triageCallId);
                        callLogRecord.setHidden(1);
                        callLogRecord.updateRecord(getActivity());
                        Person callLogOwnerPerson = Person.findById(getActivity(), session.getPeopleId());
                        CallLogMessage callLogMessage = numberMatches.get(0);
                        CallLogAction callLogAction = new CallLogAction(getActivity());
                        callLogAction.setId(CallLogAction.nextId(getActivity()));
                        callLogAction.setSourceId(session.getSourceId());
                        callLogAction.setPeopleId(callLogOwnerPerson.getPersonId());
                        callLogAction.setBossId(callLogMessage.getBossId());
                        callLogAction.setCallLogMessageId(callLogMessage.getRowId());
                        MessageAction messageAction;
                        // An answered incoming call uses action 54 and every other type uses 26.
                        // Unlike onActivityResult, the action is looked up per person, and the
                        // message's urgent flag is copied instead of being forced to 0.
                        if(callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE && callLogRecord.getDuration() > 0) {
                            messageAction = MessageAction.findByPeopleAndAction(getActivity(), callLogOwnerPerson.getPersonId(), 54L);
                        } else {
                            messageAction = MessageAction.findByPeopleAndAction(getActivity(), callLogOwnerPerson.getPersonId(), 26L);
                        }
                        callLogAction.setMessageActionId(messageAction.getMessageId());
                        callLogAction.setIsUrgent(callLogMessage.getUrgent());
                        callLogAction.setUpdatedMark(messageAction.getShowUpdateMark());
                        callLogAction.setIsCalled(messageAction.getShowTelephoneMark());
                        callLogAction.setNotifyApp(0);
                        callLogAction.setCallerName(callLogMessage.getCallerName());
                        callLogAction.setCallerCompanyName(callLogMessage.getCallerCompanyName());
                        callLogAction.setCallerPhone(callLogMessage.getCallerPhone());
                        callLogAction.setCallerPhoneType(callLogMessage.getCallerPhoneType());
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(callLogRecord.getCallDate());
                        callLogAction.setActionDate(DateUtilities.formatDate(cal.getTime(), "y-MM-dd'T'HH:mm:ssZ"));
                        callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
                        callLogAction.setInitials(callLogOwnerPerson.getInitials());
                        getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());
                        callLogMessage.updateFrom(getActivity(), callLogAction);
                        JSONArray actionArray = new JSONArray();
                        actionArray.put(callLogAction.toJson());
                        // Request id 2 with no listener, so the outcome of this send is not shown
                        // to the user.
                        SendCallLogActionsTask task = new SendCallLogActionsTask(getActivity(), null, 2);
                        task.execute(actionArray.toString());
                        Intent intent = new Intent(getActivity(), CallDetailsActivity.class);
                        intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", callLogMessage.getRowId());
                        // The extra asks the details screen to offer further actions for the
                        // message that was just updated.
                        intent.putExtra("com.lanravik.lanravik.fragment.CallDetailsFragment.EXTRA_SHOW_OTHER_ACTIONS", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                } else {
                    if(getArguments() != null) {
                        triageCallId = getArguments().getLong("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
                        CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), triageCallId);
                        showCallActions(callLogRecord.getCallType(), callLogRecord.getPhoneNumber());
                        Intent intent = getActivity().getIntent();
                        intent.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_SHOW_CALL_OPTIONS");
                        intent.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED");
                        intent.removeExtra("com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID");
                    }
                }
            } else if(contactCursor != null) {
                contactCursor.close();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add an options menu to this fragment
        setHasOptionsMenu(true);
        // The session is built here, before onActivityCreated and the loaders, which both rely on
        // it.
        session = new SharedPreferencesUtilities(getActivity());
        selectionMode = 0;
    }

    /**
     * Loader 1 lists persons whose type is not "A" and whose active_status is not 2, ordered by
     * type then name. Any other id builds the call log query for the current list type.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        long callLogDays;
        if(id == 1) {
            loader = new CursorLoader(getActivity(), Person.contentUri, null, "person_type <> ? AND active_status <> 2", new String[] {"A"}, "person_type ASC, name ASC");
        } else {
            PeopleProfile peopleProfile = PeopleProfile.findByPeopleId(getActivity(), session.getPeopleId());
            // Period of call log to show, converted from days to milliseconds
            callLogDays = peopleProfile.getCallLogInMissedState() * 24L * 60L * 60L * 1000L;
            if(1 == getListType()) {
                // strftime('%s','now') gives Unix seconds, and ×1000 turns them into milliseconds
                // to match call_date. Only rows newer than now minus the window, and not hidden,
                // are kept, newest first.
                loader = new CursorLoader(getActivity(), CallLogRecord.triageLogUri, null, "call_date > (strftime('%s','now') * 1000 - " + String.valueOf(callLogDays) + ") AND is_hidden = 0", null, "call_date DESC");
            } else if(2 == getListType()) {
                loader = new CursorLoader(getActivity(), CallLogRecord.triageLogUri, null, "call_date > (strftime('%s','now') * 1000 - " + String.valueOf(callLogDays) + ") AND (call_type = ? OR call_type = ? OR call_type = ?) AND is_hidden = 0", new String[] {String.valueOf(CallLog.Calls.INCOMING_TYPE), String.valueOf(CallLog.Calls.BLOCKED_TYPE), String.valueOf(CallLog.Calls.REJECTED_TYPE)}, "call_date DESC");
            } else if(3 == getListType()) {
                loader = new CursorLoader(getActivity(), CallLogRecord.triageLogUri, null, "call_date > (strftime('%s','now') * 1000 - " + String.valueOf(callLogDays) + ") AND call_type = ? AND is_hidden = 0", new String[] {String.valueOf(CallLog.Calls.OUTGOING_TYPE)}, "call_date DESC");
            } else if(4 == getListType()) {
                loader = new CursorLoader(getActivity(), CallLogRecord.triageLogUri, null, "call_date > (strftime('%s','now') * 1000 - " + String.valueOf(callLogDays) + ") AND (call_type = ? OR call_type = ?) AND is_hidden = 0", new String[] {String.valueOf(CallLog.Calls.MISSED_TYPE), String.valueOf(CallLog.Calls.VOICEMAIL_TYPE)}, "call_date DESC");
            }
        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_call_triage, menu);
    }

    /**
     * In checkbox mode a tap only checks the row. Otherwise the row's call_log_id becomes
     * triageCallId before either dialog opens, because both dialogs load the record by that id.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if(1 == selectionMode) {
            listView.setItemChecked(position, true);
        } else {
            Cursor cursor = (Cursor)listView.getItemAtPosition(position);

            triageCallId = cursor.getLong(cursor.getColumnIndex("call_log_id"));
            int callType = cursor.getInt(cursor.getColumnIndex("call_type"));
            String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));

            CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), triageCallId);
            if(callLogRecord != null && callLogRecord.getCallerName() != null && callLogRecord.getCallerName().trim().equals("Multiple Contacts")) {
                contactMatches = callLogRecord.getMatchingContacts();
                Iterator<Map<String, String>> iter = contactMatches.iterator();
                contactNames = new ArrayList<String>();
                while(iter.hasNext()) {
                    Map<String,String> nextContact = iter.next();
                    contactNames.add(nextContact.get("display_name"));
                }
                if((callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE && callLogRecord.getDuration() > 0) || callLogRecord.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
                    contactNames.add(getString(R.string.none_of_the_above));
                } else {
                    contactNames.add(getString(R.string.i_dont_know));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if(callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE && callLogRecord.getDuration() > 0) {
                    builder.setTitle(R.string.multiple_contacts_who_called_you);
                } else if(callLogRecord.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
                    builder.setTitle(R.string.multiple_contacts_who_did_you_call);
                } else {
                    String formattedPhoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
                    builder.setTitle(getString(R.string.multiple_contacts_for_missed_call, formattedPhoneNumber));
                }
                // These picks go to ContactPickListener with the loaded record, not to this
                // fragment's onClick.
                builder.setItems(contactNames.toArray(new String[0]), new ContactPickListener(this, callLogRecord));
                builder.show();
            } else {
                // Rows that are not "Multiple Contacts" open the action dialog with the dialing
                // options.
                showCallActionsDialog(callType, phoneNumber, true);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        swapCursors(loader, (Cursor)obj);
    }

    /**
     * The adapters drop their cursor references here, so they do not keep reading a cursor the
     * loader is about to close.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if(loader.getId() == 1) {
            personsAdapter.swapCursor(null);
        } else {
            callsAdapter.swapCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; this method alone decides the return value.
        super.onOptionsItemSelected(item);
        boolean handled = true;
        // Home returns to CallsActivity with CLEAR_TOP, so existing activities above it are
        // removed rather than a new instance stacked on top.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getActivity(), CallsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if(item.getItemId() == R.id.menu_item_action_edit) {
            // Logs only when the configured level is VERBOSE or lower.
            if(Endpoints.logLevel <= Log.VERBOSE) {
                Log.i("CallTriageFragment", "Entering checkbox mode.");
            }

            // Toggle between normal and multiple selection
            if(1 == selectionMode) {
                selectionMode = 0;
            } else if(0 == selectionMode) {
                selectionMode = 1;
            }

            // The adapter gets the new mode, and loader 0 restarts so the rows are rebound with or
            // without checkboxes.
            callsAdapter.setMode(selectionMode);
            getLoaderManager().restartLoader(0, null, this);
        } else {
            handled = false;
        }
        // True for the home and edit items, and false for any other item so it can be handled
        // elsewhere.
        return handled;
    }
}
