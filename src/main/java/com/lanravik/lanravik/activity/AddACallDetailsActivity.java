/*
 * Records a call entered by hand. onCreate fills a spinner with the status texts of the boss's
 * add-a-call actions. onClick builds a call log action from the contact extras, the session person
 * and the form. It inserts the action together with a new message and a temporary id map row, and
 * then sends it. The actions list must be built in onCreate before any click, because onClick
 * looks it up by the spinner's position.
 */
package com.lanravik.lanravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Last step of adding a call by hand: the caller from the contact step is recorded as a new call
 * in the chosen boss's call log, with one of that boss's add-a-call actions as its first action,
 * a headline and a note. The call is stored, sent, and the calls screen shown again.
 */
public class AddACallDetailsActivity extends Activity implements View.OnClickListener, ResultListener {

	/**
	 * The extras come from the contact step, so their keys start with the contact fragment's class
	 * name rather than this class's.
	 */
	private static final String EXTRA_PREFIX = "com.lanravik.lanravik.fragment.AddACallContactInfoFragment.";

	/**
	 * Not null after onCreate. Its order matches the spinner's items, and it is empty when the
	 * boss has no actions.
	 */
	private List<MessageAction> actions;
	private Spinner actionSpinner;
	private EditText headlineEdit;
	private EditText noteEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_a_call_details);
		((TextView) findViewById(R.id.text_view_caller_name)).setText(getIntent().getStringExtra(EXTRA_PREFIX + "ADD_A_CALL_NAME"));
		actionSpinner = (Spinner) findViewById(R.id.spinner_call_action);
		headlineEdit = (EditText) findViewById(R.id.edit_text_headline);
		noteEdit = (EditText) findViewById(R.id.edit_text_note);
		findViewById(R.id.button_add_call).setOnClickListener(this);

		// Null when the boss has no active add-a-call action.
		actions = MessageAction.findAllByPeopleId(this, getIntent().getLongExtra(EXTRA_PREFIX + "EXTRA_BOSS_ID", 0));
		// Replacing null with an empty list lets the adapter be built and lets onClick's isEmpty
		// check work without a null test.
		if (actions == null) {
			actions = new ArrayList<MessageAction>();
		}
		List<String> actionTexts = new ArrayList<String>();
		// Texts are added in list order, so spinner position n names actions.get(n) in onClick.
		for (MessageAction action : actions) {
			actionTexts.add(action.getStatusText());
		}
		actionSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, actionTexts));
	}

	@Override
	public void onClick(View view) {
		// With no actions the spinner has no selection, and its position is then invalid, so
		// actions.get would throw. Returning early avoids that, and it also ignores a repeated
		// tap.
		if (GeneralUtilities.isDoubleClick() || actions.isEmpty()) {
			return;
		}
		SharedPreferencesUtilities session = new SharedPreferencesUtilities(this);
		// The person saved in the session supplies the action's people id and initials, while the
		// boss id comes from the extras.
		Person person = Person.findById(this, session.getPeopleId());
		MessageAction messageAction = actions.get(actionSpinner.getSelectedItemPosition());
		Intent extras = getIntent();

		CallLogAction callLogAction = new CallLogAction(this);
		callLogAction.setId(CallLogAction.nextId(this));
		callLogAction.setSourceId(session.getSourceId());
		callLogAction.setPeopleId(person.getPersonId());
		// A missing boss id extra reads as 0, the same default onCreate uses to look up the
		// actions.
		callLogAction.setBossId(extras.getLongExtra(EXTRA_PREFIX + "EXTRA_BOSS_ID", 0));
		callLogAction.setMessageActionId(messageAction.getMessageId());
		// The update and telephone marks are copied from the display flags of the chosen action.
		callLogAction.setUpdatedMark(messageAction.getShowUpdateMark());
		callLogAction.setIsCalled(messageAction.getShowTelephoneMark());
		callLogAction.setInitials(person.getInitials());
		callLogAction.setHeadline(headlineEdit.getText().toString());
		callLogAction.setNote(noteEdit.getText().toString());
		callLogAction.setCallerName(extras.getStringExtra(EXTRA_PREFIX + "ADD_A_CALL_NAME"));
		callLogAction.setCallerCompanyName(extras.getStringExtra(EXTRA_PREFIX + "ADD_A_CALL_COMPANY_NAME"));
		callLogAction.setCallerPhone(extras.getStringExtra(EXTRA_PREFIX + "ADD_A_CALL_PHONE_NUMBER"));
		callLogAction.setCallerPhoneType(extras.getStringExtra(EXTRA_PREFIX + "ADD_A_CALL_PHONE_TYPE"));
		// Both dates are formatted from the current time with the same pattern in two separate
		// calls, so they can differ by a second if the clock ticks between them.
		callLogAction.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));

		// A new message gets a temporary id until the server gives it a permanent one.
		CallLogMessage callLogMessage = new CallLogMessage(this, callLogAction);
		// The message's row id, which is the temporary id, must be set on the action before the
		// action's values are taken for insertion.
		callLogAction.setCallLogMessageId(callLogMessage.getRowId());
		TemporaryCallLogMessageMap map = new TemporaryCallLogMessageMap(this);
		map.setTemporaryCallLogMessageId(callLogMessage.getRowId());
		// The map row is inserted first, then the message, then the action, so the temporary id is
		// recorded before any row that uses it.
		getContentResolver().insert(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, map.toContentValues());
		getContentResolver().insert(CallLogMessage.contentUri, callLogMessage.toContentValues());
		getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());

		// The send task takes a JSON array of actions; here it holds only the new action, under
		// task id 0.
		JSONArray callLogArray = new JSONArray();
		callLogArray.put(callLogAction.toJson());
		new SendCallLogActionsTask(this, this, 0).execute(callLogArray.toString());
	}

	/**
	 * No progress is shown while the call is sent.
	 */
	@Override
	public void onStart(int taskId) {
	}

	/**
	 * The call is stored either way; a send that failed is queued for the resend.
	 */
	@Override
	public void onFinish(int taskId, int resultCode, String errorMessage, Object result) {
		// CLEAR_TOP closes the add-a-call screens above an existing calls screen in the task
		// instead of stacking another copy.
		Intent intent = new Intent(this, CallsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Data reported by the task while it runs is not used.
	 */
	@Override
	public void onData(int taskId, Object result) {
	}
}
