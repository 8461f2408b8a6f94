package com.lanravik.lanravik.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import com.lanravik.lanravik.activity.CallDetailsActivity;
import com.lanravik.lanravik.activity.CallTriageActivity;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.CallLogRecord;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.Calendar;

import org.json.JSONArray;

/**
 * Runs after a call ends. It copies the newest call-log entry of the last day into the app's
 * table, then acts by call type and settings: it opens call details, opens triage, or records a
 * call log action for the matched message.
 */
public class TelephoneStateService extends IntentService {

    /**
     * Reloaded at the start of every intent. IntentService handles intents one at a time on one
     * worker thread, so these fields are never used by two runs at once.
     */
    private Person person;
    private PeopleProfile settings;
    private SharedPreferencesUtilities prefs;

    public TelephoneStateService() {
        super("TelephoneStateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = new SharedPreferencesUtilities(this);
        person = Person.findById(this, prefs.getPeopleId());
        settings = PeopleProfile.findByPeopleId(this, prefs.getPeopleId());

        if (Endpoints.logLevel <= Log.VERBOSE) {
            Log.i("TelephoneStateService", "TelephoneStateService started.");
        }

        // Wait 0.5 sec before querying the call log
        try {
            // Gives the call log time to record the call that just ended before it is queried. An
            // interrupt just shortens the wait.
            Thread.sleep(500);
        } catch (Exception e) {}

        // When fetching the last call log record, the window of opportunity
        // for picking up the record is one day previous from "now".
        final long ONE_DAY_IN_MILLISECONDS = 1000 * 60 * 60 * 24;
        // One day is 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in int arithmetic.
        // SQLite's strftime('%s','now') gives seconds, so it is multiplied by 1000 to match DATE
        // in milliseconds. The filter keeps calls newer than now minus 86,400,000 ms.
        String selection = CallLog.Calls.DATE + " > (strftime('%s','now') * 1000 - " + String.valueOf(ONE_DAY_IN_MILLISECONDS) + ")";
        // Newest first, so the first row is the call that just ended.
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null,
                selection,
                null,
                CallLog.Calls.DATE + " DESC");

        // Stays null when no call falls in the window; then nothing further happens.
        CallLogRecord lastCreatedCallRecord = null;

        // Fetch the last call log entry
        if (cursor != null && cursor.getCount() > 0) {
            // Only the newest row is examined; older calls in the window are ignored.
            cursor.moveToFirst();

            // Looking up by the system call-log _ID means a repeated run for the same call reuses
            // the stored record instead of inserting a duplicate.
            long callLogId = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));

            // Look for an existing entry
            CallLogRecord existingRecord = CallLogRecord.findByCallLogId(this, callLogId);

            // If we do not have a record, create a new one
            if (existingRecord == null) {
                // Create a record to capture
                CallLogRecord callRecord = new CallLogRecord(this, cursor);

                // Store the call record in the application's own table
                this.getContentResolver().insert(CallLogRecord.triageLogUri, callRecord.toContentValues());

                lastCreatedCallRecord = callRecord;
            } else {
                lastCreatedCallRecord = existingRecord;
            }
        }
        // Closed before the branching below; the new record was already built from the cursor row.
        if (cursor != null) {
            cursor.close();
        }

        // If we have a call record
        if (lastCreatedCallRecord != null) {

            // Check if the user has made a call from within the application
            if (prefs.isCallMadeFromApp()) {

                // Mark the call record as hidden
                lastCreatedCallRecord.setHidden(1);
                // Calls placed from within the app skip the call-type checks. They are always
                // hidden and open the details stored when the call was made.
                lastCreatedCallRecord.updateRecord(this);

                // Launch the call details activity
                Intent viewCallIntent = new Intent(this, CallDetailsActivity.class);
                viewCallIntent.putExtra(
                        "com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL",
                        prefs.getSelectedMessageForMadeCall());
                viewCallIntent.putExtra(
                        "com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG",
                        prefs.getSelectedCallLogForMadeCall());
                viewCallIntent.putExtra(
                        "com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME",
                        prefs.getSelectedCallTagForMadeCall());
                // NEW_TASK is required to start an activity from a service. NO_HISTORY keeps the
                // screen off the back stack once the user leaves it.
                viewCallIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(viewCallIntent);

            } else {

                // Row ID of the matching call log message, or 0 if there is none
                long matchedCallLogRowId = lastCreatedCallRecord.resolveContact();

                // Incoming call
                if ((CallLog.Calls.INCOMING_TYPE == lastCreatedCallRecord.getCallType() && lastCreatedCallRecord.getDuration() > 0)) {

                    // If user has triage for incoming calls turned ON
                    if (settings.getCallLogInRecvdState() == 1) {

                        // If we have a matched record
                        if (matchedCallLogRowId != 0) {
                            // Reached only for an incoming call with a duration above 0 (answered
                            // incoming), with incoming triage on. An answered incoming call with
                            // triage off does nothing more.
                            if (Endpoints.logLevel <= Log.VERBOSE) {
                                Log.i("TelephoneStateService", "Handling incoming call with matching call log message.");
                            }

                            // Mark the call record as hidden
                            lastCreatedCallRecord.setHidden(1);
                            lastCreatedCallRecord.updateRecord(this);

                            // Create a call log action for broadcast
                            CallLogMessage matchedCallLogMessage = CallLogMessage.findById(this, matchedCallLogRowId);

                            // A new local action. Other code finds actions by id together with
                            // source ID, so both are set here.
                            CallLogAction callLogAction = new CallLogAction(this);
                            callLogAction.setId(CallLogAction.nextId(this));
                            callLogAction.setSourceId(prefs.getSourceId());
                            callLogAction.setPeopleId(person.getPersonId());
                            callLogAction.setBossId(matchedCallLogMessage.getBossId());
                            callLogAction.setCallLogMessageId(matchedCallLogMessage.getRowId());

                            // Get a message action for the appropriate action number
                            // Action 54 is looked up per person. The other branches use 26, 55 and
                            // 57 through findByActionId, without the person.
                            MessageAction msgAction = MessageAction.findByPeopleAndAction(this, person.getPersonId(), 54L);
                            // The update and telephone marks are copied from the chosen message
                            // action; the urgency and caller fields come from the matched message.
                            callLogAction.setMessageActionId(msgAction.getMessageId());

                            callLogAction.setIsUrgent(matchedCallLogMessage.getUrgent());
                            callLogAction.setUpdatedMark(msgAction.getShowUpdateMark());
                            callLogAction.setIsCalled(msgAction.getShowTelephoneMark());
                            callLogAction.setNotifyApp(0);
                            callLogAction.setCallerName(matchedCallLogMessage.getCallerName());
                            callLogAction.setCallerCompanyName(matchedCallLogMessage.getCallerCompanyName());
                            callLogAction.setCallerPhone(matchedCallLogMessage.getCallerPhone());
                            callLogAction.setCallerPhoneType(matchedCallLogMessage.getCallerPhoneType());

                            // The date the action takes place (used by Sync engine)
                            Calendar callDate = Calendar.getInstance();
                            // The action date is the call's own time. createdOn below is the time
                            // of this run.
                            callDate.setTimeInMillis(lastCreatedCallRecord.getCallDate());
                            callLogAction.setActionDate(DateUtilities.formatDate(callDate.getTime(), "y-MM-dd'T'HH:mm:ssZ"));

                            // The date the record has been created on the phone  (used by Sync engine)
                            callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
                            callLogAction.setInitials(person.getInitials());

                            // Save new call log action
                            getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());

                            // Update the existing call log message
                            matchedCallLogMessage.updateFrom(this, callLogAction);

                            // Send the call log action to the sync engine
                            JSONArray callLogActionArray = new JSONArray();
                            callLogActionArray.put(callLogAction.toJson());
                            // Sent at once as a one-element array, the same JSON form that
                            // NetworkChangeService resends for queued actions.
                            new SendCallLogActionsTask(this, null, 0).execute(callLogActionArray.toString());

                            // Launch the call details activity
                            Intent viewCallIntent = new Intent(this, CallDetailsActivity.class);
                            // SELECTED_CALL carries the matched message's row ID here.
                            viewCallIntent.putExtra(
                                    "com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL",
                                    matchedCallLogRowId);
                            viewCallIntent.putExtra(
                                    "com.lanravik.lanravik.fragment.CallDetailsFragment.EXTRA_SHOW_OTHER_ACTIONS",
                                    true);
                            viewCallIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(viewCallIntent);

                        }

                        // We will not match a record and need to triage the call
                        else {
                            if (Endpoints.logLevel <= Log.VERBOSE) {
                                Log.i("TelephoneStateService", "Handling incoming call with no matching call log message.");
                            }

                            // Launch the call triage activity
                            Intent viewCallIntent = new Intent(this, CallTriageActivity.class);
                            // Triage receives the system call-log ID, not a message row ID.
                            viewCallIntent.putExtra(
                                    "com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID",
                                    lastCreatedCallRecord.getCallLogId());
                            viewCallIntent.putExtra(
                                    "com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_SHOW_CALL_OPTIONS",
                                    true);
                            // Only the incoming branch sets this extra.
                            viewCallIntent.putExtra(
                                    "com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_INCOMING_CALL_RECEIVED",
                                    true);
                            // Unlike the details screen, triage is launched without NO_HISTORY.
                            viewCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(viewCallIntent);

                        }
                    }
                }

                // Outgoing call
                else if (CallLog.Calls.OUTGOING_TYPE == lastCreatedCallRecord.getCallType()) {

                    // If user has triage for outgoing calls turned ON
                    if (settings.getCallLogOutState() == 1) {

                        // If we have a matched record
                        if (matchedCallLogRowId != 0) {
                            // Reached for CallLog.Calls.OUTGOING_TYPE with outgoing triage on. It
                            // mirrors the incoming branch apart from the action number and its
                            // lookup.
                            if (Endpoints.logLevel <= Log.VERBOSE) {
                                Log.i("TelephoneStateService", "Handling outgoing call with matching call log message.");
                            }

                            // Mark the call record as hidden
                            lastCreatedCallRecord.setHidden(1);
                            lastCreatedCallRecord.updateRecord(this);

                            // Create a call log action for broadcast
                            CallLogMessage matchedCallLogMessage = CallLogMessage.findById(this, matchedCallLogRowId);

                            CallLogAction callLogAction = new CallLogAction(this);
                            callLogAction.setId(CallLogAction.nextId(this));
                            callLogAction.setSourceId(prefs.getSourceId());
                            callLogAction.setPeopleId(person.getPersonId());
                            callLogAction.setBossId(matchedCallLogMessage.getBossId());
                            callLogAction.setCallLogMessageId(matchedCallLogMessage.getRowId());

                            // Get a message action for the appropriate action number
                            // Looked up by action number alone, not per person.
                            MessageAction msgAction = MessageAction.findByActionId(this, 26L);
                            callLogAction.setMessageActionId(msgAction.getMessageId());

                            callLogAction.setIsUrgent(matchedCallLogMessage.getUrgent());
                            callLogAction.setUpdatedMark(msgAction.getShowUpdateMark());
                            callLogAction.setIsCalled(msgAction.getShowTelephoneMark());
                            callLogAction.setNotifyApp(0);
                            callLogAction.setCallerName(matchedCallLogMessage.getCallerName());
                            callLogAction.setCallerCompanyName(matchedCallLogMessage.getCallerCompanyName());
                            callLogAction.setCallerPhone(matchedCallLogMessage.getCallerPhone());
                            callLogAction.setCallerPhoneType(matchedCallLogMessage.getCallerPhoneType());

                            // The date the action takes place (used by Sync engine)
                            Calendar captureDate = Calendar.getInstance();
                            captureDate.setTimeInMillis(lastCreatedCallRecord.getCallDate());
                            callLogAction.setActionDate(DateUtilities.formatDate(captureDate.getTime(), "y-MM-dd'T'HH:mm:ssZ"));

                            // The date the record has been created on the phone  (used by Sync engine)
                            callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
                            callLogAction.setInitials(person.getInitials());

                            // Save new call log action
                            getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());

                            // Update the existing call log message
                            matchedCallLogMessage.updateFrom(this, callLogAction);

                            // Send the call log action to the sync engine
                            JSONArray callLogActionArray = new JSONArray();
                            callLogActionArray.put(callLogAction.toJson());
                            new SendCallLogActionsTask(this, null, 0).execute(callLogActionArray.toString());

                            // Launch the call details activity
                            Intent viewCallIntent = new Intent(this, CallDetailsActivity.class);
                            viewCallIntent.putExtra(
                                    "com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL",
                                    matchedCallLogRowId);
                            viewCallIntent.putExtra(
                                    "com.lanravik.lanravik.fragment.CallDetailsFragment.EXTRA_SHOW_OTHER_ACTIONS",
                                    true);
                            viewCallIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(viewCallIntent);

                        }

                        // We will not match a record and need to triage the call
                        else {
                            if (Endpoints.logLevel <= Log.VERBOSE) {
                                Log.i("TelephoneStateService", "Handling outgoing call with no matching call log message.");
                            }

                            // Launch the call triage activity
                            Intent viewCallIntent = new Intent(this, CallTriageActivity.class);
                            // No EXTRA_INCOMING_CALL_RECEIVED here, so triage can tell this from
                            // an incoming call.
                            viewCallIntent.putExtra(
                                    "com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_TRIAGE_CALL_ID",
                                    lastCreatedCallRecord.getCallLogId());
                            viewCallIntent.putExtra(
                                    "com.lanravik.lanravik.fragment.CallTriageFragment.EXTRA_SHOW_CALL_OPTIONS",
                                    true);
                            viewCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(viewCallIntent);

                        }

                    }

                }

                // Otherwise treat the call as missed
                else {

                    // If we have a matched record
                    if (matchedCallLogRowId != 0) {
                        // Every other call type lands here, including incoming calls with a
                        // duration below 1. There is no settings check. An unmatched call does
                        // nothing beyond the stored record, and no activity is launched.
                        if (Endpoints.logLevel <= Log.VERBOSE) {
                            Log.i("TelephoneStateService", "Handling missed call with matching call log message.");
                        }

                        // Mark the call record as hidden
                        lastCreatedCallRecord.setHidden(1);
                        lastCreatedCallRecord.updateRecord(this);

                        // Create a call log action for broadcast
                        CallLogMessage matchedCallLogMessage = CallLogMessage.findById(this, matchedCallLogRowId);

                        CallLogAction callLogAction = new CallLogAction(this);
                        callLogAction.setId(CallLogAction.nextId(this));
                        callLogAction.setSourceId(prefs.getSourceId());
                        callLogAction.setPeopleId(person.getPersonId());
                        callLogAction.setBossId(matchedCallLogMessage.getBossId());
                        callLogAction.setCallLogMessageId(matchedCallLogMessage.getRowId());

                        // Get a message action for the appropriate action number
                        int candidateActionNumber = 55;
                        // Unanswered incoming calls and rejected and blocked calls use action 57
                        if (CallLog.Calls.INCOMING_TYPE == lastCreatedCallRecord.getCallType() && lastCreatedCallRecord.getDuration() < 1 || (CallLog.Calls.REJECTED_TYPE == lastCreatedCallRecord.getCallType() || CallLog.Calls.BLOCKED_TYPE == lastCreatedCallRecord.getCallType())) {
                            // && binds tighter than ||, so this reads as (incoming and duration < 1)
                            // or rejected or blocked. A missed call keeps 55; an incoming call with
                            // duration 0 gets 57.
                            candidateActionNumber = 57;
                        }
                        MessageAction msgAction = MessageAction.findByActionId(this, candidateActionNumber);
                        callLogAction.setMessageActionId(msgAction.getMessageId());

                        callLogAction.setIsUrgent(matchedCallLogMessage.getUrgent());
                        callLogAction.setUpdatedMark(msgAction.getShowUpdateMark());
                        callLogAction.setIsCalled(msgAction.getShowTelephoneMark());
                        callLogAction.setNotifyApp(0);
                        callLogAction.setCallerName(matchedCallLogMessage.getCallerName());
                        callLogAction.setCallerCompanyName(matchedCallLogMessage.getCallerCompanyName());
                        callLogAction.setCallerPhone(matchedCallLogMessage.getCallerPhone());
                        callLogAction.setCallerPhoneType(matchedCallLogMessage.getCallerPhoneType());

                        // The date the action takes place (used by Sync engine)
                        Calendar captureDate = Calendar.getInstance();
                        captureDate.setTimeInMillis(lastCreatedCallRecord.getCallDate());
                        callLogAction.setActionDate(DateUtilities.formatDate(captureDate.getTime(), "y-MM-dd'T'HH:mm:ssZ"));

                        // The date the record has been created on the phone  (used by Sync engine)
                        callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
                        callLogAction.setInitials(person.getInitials());

                        // Save new call log action
                        getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());

                        // Update the existing call log message
                        matchedCallLogMessage.updateFrom(this, callLogAction);

                        // Send the call log action to the sync engine
                        JSONArray callLogActionArray = new JSONArray();
                        callLogActionArray.put(callLogAction.toJson());
                        new SendCallLogActionsTask(this, null, 0).execute(callLogActionArray.toString());

                    }

                }

            }

        }

    }

}
