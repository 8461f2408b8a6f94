/*
 * Shows one call log message: a header with caller, number, state colour and urgent icon, the
 * message's action history (loader 0), and a picker of follow-up actions (loader 1). Each user
 * action follows one pattern: build a CallLogAction, insert it through the content resolver, apply
 * it to callRecord with updateFrom, then send it as a one-element JSON array through
 * SendCallLogActionsTask. The task id given to each task comes back through onStart and onFinish,
 * which choose the progress dialog and follow-up. Alarm checks and changes appear as
 * AlertDialogFragments whose tag routes the button press in onDialogButtonClick. onCreate must
 * resolve callRecord, session and currentUser before the view, loaders and action builders use
 * them.
 */
package com.lanravik.lanravik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.activity.CallsListActivity;
import com.lanravik.lanravik.activity.TagActivity;
import com.lanravik.lanravik.activity.UpdateContactActivity;
import com.lanravik.lanravik.activity.UpdateHeadlineActivity;
import com.lanravik.lanravik.adapters.NoteCursorAdapter;
import com.lanravik.lanravik.data.AvailableTagCallLogAction;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.CallsUris;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.MessageState;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.task.CheckSetAlarmTask;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.task.UpdateAlarmTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own loader callbacks, click listener, task result listener and dialog callback, so
 * every async result and button press comes back to this fragment.
 */
public class CallDetailsFragment2 extends ListFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,
		ResultListener, DialogCallback {
	SharedPreferencesUtilities session;
	/**
	 * The message being shown. onCreate resolves it and onCursorLoaded reloads it from the
	 * database on every history load. Every action builder reads it without a null check.
	 */
	CallLogMessage callRecord;
	private Button mainNumberButton;
	private Button otherNumberButton;
	private ListView callLogList;
	private View listHeader;
	private TextView callLogView;
	private TextView tagNameView;
	private View colorBar;
	private ImageView actionIconView;
	private ImageView urgentIconView;
	private TextView initialsView;
	private NoteCursorAdapter logAdapter;
	SimpleCursorAdapter actionAdapter;
	/**
	 * Row id of the message. It comes from the intent data or the arguments and may start as a
	 * temporary id before it is swapped for the permanent one.
	 */
	private long callId;
	Person currentUser;
	/**
	 * Person whose id is the message's boss id, looked up once in onCreate when callRecord exists.
	 */
	private Person callOwner;

	/**
	 * Returns the text before the last " (", the inverse of the "number (Label)" entries built for
	 * the phone choice dialogs. For example, "555-0100 (Mobile)" gives "555-0100". Input without "
	 * (" makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	String stripPhoneLabel(final String number) {
		return number.substring(0, number.lastIndexOf(" ("));
	}

	/**
	 * Copies callRecord into the header views. It runs once from onCreateView and again after each
	 * history load, so the header follows any change that updateFrom or a sync wrote to the row.
	 */
	private void bindHeader() {
		MessageState messageState = MessageState.findByCode(getActivity(), callRecord.getMessageState());

		mainNumberButton.setText(getString(R.string.call_main_number,
				getString(GeneralUtilities.getPhoneTypeLabel(callRecord.getCallerPhoneType())),
				PhoneNumberUtils.formatNumber(callRecord.getCallerPhone() != null ? callRecord.getCallerPhone() : "")));
		// The state's colour is stored without a leading '#'. Color.parseColor needs the '#', and
		// a value that is not valid hex makes it throw IllegalArgumentException.
		final String colorCode = messageState.getLevel3TopHtml();
		colorBar.setBackgroundColor(Color.parseColor("#" + colorCode));

		final TextView callerName = (TextView) listHeader.findViewById(R.id.text_view_caller_name);
		final String name = callRecord.getCallerName();
		callerName.setText(name);

		initialsView.setText(GeneralUtilities.getInitials(name));

		final TextView headlineView = (TextView) listHeader.findViewById(R.id.text_view_caller_company_name);
		final String headline = callRecord.getCallerCompanyName();
		// An empty or missing company name clears the view, so a value bound earlier does not stay
		// on screen.
		if (headline != null && !headline.equals("")) {
			headlineView.setText(headline);
		} else {
			headlineView.setText(null);
		}

		if (callRecord.getUrgent() != 0) {
			urgentIconView.setImageResource(R.drawable.icon_lightning);
		} else {
			urgentIconView.setImageDrawable(null);
		}
	}
	
	/**
	 * Called from onResume when the message's updated mark is set. It records action id 19 with
	 * isCalled and updatedMark both 0. updateFrom applies that to the message, so the mark is
	 * cleared locally before the server call. Task id 8 has no branch in onStart or onFinish, so
	 * only a non-zero result is shown, as an error dialog.
	 */
	private void recordAction(final CallLogMessage message) {
		CallLogAction callLogAction = new CallLogAction(getActivity());
		// nextId assigns the local id before the insert, so other rows, such as the tag link in
		// onActivityResult, can refer to this action at once.
		callLogAction.setId(CallLogAction.nextId(getActivity()));
		callLogAction.setSourceId(session.getSourceId());
		callLogAction.setPeopleId(this.currentUser.getPersonId());
		callLogAction.setBossId(message.getBossId());
		callLogAction.setCallLogMessageId(message.getRowId());
		
		MessageAction defaultAction = MessageAction.findByActionId(getActivity(), 19L);
		
		callLogAction.setMessageActionId(defaultAction.getMessageId());
		callLogAction.setIsUrgent(message.getUrgent());
		callLogAction.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setIsCalled(0);
		callLogAction.setUpdatedMark(0);
		callLogAction.setInitials(this.currentUser.getInitials());
		getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());

		message.updateFrom(getActivity(), callLogAction);

		JSONArray array = new JSONArray();
		array.put(callLogAction.toJson());
		new SendCallLogActionsTask(getActivity(), this, 8)
		.execute(array.toString());
	}

	/**
	 * Called from onDialogButtonClick when the delete-call dialog is confirmed. It records action
	 * id 25 with isHidden 1 and copies the caller fields. The mark and telephone flags come from
	 * that MessageAction's settings. Task id 4 makes onFinish return to CallsActivity on success.
	 */
	private void deleteCall() {
		CallLogAction callLogAction = new CallLogAction(getActivity());
		callLogAction.setId(CallLogAction.nextId(getActivity()));
		callLogAction.setSourceId(session.getSourceId());
		callLogAction.setPeopleId(this.currentUser.getPersonId());
		callLogAction.setBossId(callRecord.getBossId());
		callLogAction.setCallLogMessageId(callRecord.getRowId());
		
		MessageAction defaultAction = MessageAction.findByActionId(getActivity(), 25L);
		
		callLogAction.setMessageActionId(defaultAction.getMessageId());
		callLogAction.setIsUrgent(0);
		callLogAction.setUpdatedMark(defaultAction.getShowUpdateMark());
		callLogAction.setIsHidden(1);
		callLogAction.setIsCalled(defaultAction.getShowTelephoneMark());
		callLogAction.setNotifyApp(0);
		callLogAction.setCallerName(callRecord.getCallerName());
		callLogAction.setCallerCompanyName(callRecord.getCallerCompanyName());
		callLogAction.setCallerPhone(callRecord.getCallerPhone());
		callLogAction.setCallerPhoneType(callRecord.getCallerPhoneType());
		callLogAction.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setInitials(this.currentUser.getInitials());
		getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());
		
		callRecord.updateFrom(getActivity(), callLogAction);

		JSONArray array = new JSONArray();
		array.put(callLogAction.toJson());
		new SendCallLogActionsTask(getActivity(), this, 4)
				.execute(array.toString());
	}
	
	/**
	 * Asks the server to change the message's alarm with the session token, the message row id and
	 * the flag, all as strings. The disable choice of the enabled dialog passes 0 and the enable
	 * choice of the disabled dialog passes 1. Task id 1 shows the updating progress dialog, and
	 * onFinish reports the new alarmActive value.
	 */
	private void setAlarm(final int doCancel) {
		String sid = session.getSessionToken();
		String messageId = String.valueOf(callRecord.getRowId());
		String cancelOrRestart = String.valueOf(doCancel);
		new UpdateAlarmTask(getActivity(), this, 1)
				.execute(sid, messageId, cancelOrRestart);
	}
	
	/**
	 * Records action id 29 with isUrgent 1, applies it to callRecord and sends it with task id 2.
	 * onFinish has no case for task 2, so success only refreshes through the next history load.
	 */
	private void markUrgent() {
		CallLogAction callLogAction = new CallLogAction(getActivity());
		callLogAction.setId(CallLogAction.nextId(getActivity()));
		callLogAction.setSourceId(session.getSourceId());
		callLogAction.setPeopleId(this.currentUser.getPersonId());
		callLogAction.setBossId(this.callRecord.getBossId());
		callLogAction.setCallLogMessageId(this.callRecord.getRowId());
		
		MessageAction markUrgent = MessageAction.findByActionId(getActivity(), 29L);
		
		callLogAction.setMessageActionId(markUrgent.getMessageId());
		callLogAction.setIsUrgent(1);
		callLogAction.setUpdatedMark(markUrgent.getShowUpdateMark());
		callLogAction.setIsCalled(markUrgent.getShowTelephoneMark());
		callLogAction.setNotifyApp(0);
		callLogAction.setCallerName(callRecord.getCallerName());
		callLogAction.setCallerCompanyName(callRecord.getCallerCompanyName());
		callLogAction.setCallerPhone(callRecord.getCallerPhone());
		callLogAction.setCallerPhoneType(callRecord.getCallerPhoneType());
		callLogAction.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setInitials(this.currentUser.getInitials());
		getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());
		
		callRecord.updateFrom(getActivity(), callLogAction);

		
		JSONArray array = new JSONArray();
		array.put(callLogAction.toJson());
		new SendCallLogActionsTask(getActivity(), this, 2)
				.execute(array.toString());
	}

	/**
	 * Mirrors markUrgent with action id 30, isUrgent 0 and task id 3.
	 */
	private void markNotUrgent() {
		CallLogAction callLogAction = new CallLogAction(getActivity());
		callLogAction.setId(CallLogAction.nextId(getActivity()));
		callLogAction.setSourceId(session.getSourceId());
		callLogAction.setPeopleId(this.currentUser.getPersonId());
		callLogAction.setBossId(this.callRecord.getBossId());
		callLogAction.setCallLogMessageId(this.callRecord.getRowId());
		
		MessageAction markNotUrgent = MessageAction.findByActionId(getActivity(), 30L);
		
		callLogAction.setMessageActionId(markNotUrgent.getMessageId());
		callLogAction.setIsUrgent(0);
		callLogAction.setUpdatedMark(markNotUrgent.getShowUpdateMark());
		callLogAction.setIsCalled(markNotUrgent.getShowTelephoneMark());
		callLogAction.setNotifyApp(0);
		callLogAction.setCallerName(callRecord.getCallerName());
		callLogAction.setCallerCompanyName(callRecord.getCallerCompanyName());
		callLogAction.setCallerPhone(callRecord.getCallerPhone());
		callLogAction.setCallerPhoneType(callRecord.getCallerPhoneType());
		callLogAction.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setInitials(this.currentUser.getInitials());
		getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());
		
		callRecord.updateFrom(getActivity(), callLogAction);

		
		JSONArray array = new JSONArray();
		array.put(callLogAction.toJson());
		new SendCallLogActionsTask(getActivity(), this, 3)
				.execute(array.toString());
	}

	/**
	 * A new adapter with no cursor is built each time and the dialog is shown at once. The rows
	 * arrive when loader 1 delivers and onCursorLoaded swaps the cursor into the current
	 * actionAdapter. If loader 1 already exists, initLoader reuses it and its last cursor is
	 * delivered again to the new adapter.
	 */
	private void showActionDialog() {
		String[] from = { "status_text" };
		int[] to = { android.R.id.text1 };
		this.actionAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, from, to, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.select_an_action, this.callRecord.getCallerName()));
		builder.setAdapter(this.actionAdapter, new CallLogItemClickListener(this));
		builder.show();
		getLoaderManager().initLoader(1, null, this);
	}
	
	/**
	 * Task id 0 shows the fetching progress dialog and leads to the alarm branch of onFinish.
	 */
	private void fetchAlarmStatus() {
		String sid = session.getSessionToken();
		String messageId = String.valueOf(callRecord.getRowId());
		new CheckSetAlarmTask(getActivity(), this, 0)
				.execute(sid, messageId);
	}

	@Override
	public void onStart(final int taskId) {
		// Only task ids 0 and 1 get a progress dialog. The "ProgressDialog" tag is how onFinish
		// finds it again to dismiss it.
		if (taskId == 0) {
			IndeterminateProgressDialogFragment.newInstance(getString(R.string.fetching_message_alarm)).show(getFragmentManager(),
					"ProgressDialog");
		} else if (taskId == 1) {
			IndeterminateProgressDialogFragment.newInstance(getString(R.string.updating_message_alarm)).show(getFragmentManager(),
					"ProgressDialog");
		}
	}
	
	@Override
	public void onFinish(final int taskId, final int result, final String message, final Object data) {
		// While the fragment is not visible the whole result is dropped, including the progress
		// dialog dismissal and any error message.
		if (isVisible()) {
			final FragmentManager fm = getFragmentManager();
			final IndeterminateProgressDialogFragment progressDialog = (IndeterminateProgressDialogFragment) fm
					.findFragmentByTag("ProgressDialog");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A result of 0 is success. Any other result shows the task's message in a dialog
			// tagged as an error, and pressing any of its buttons leaves for CallsActivity.
			if (result == 0) {
				if (taskId == 0) {
					final JSONObject object = (JSONObject) data;
					final String callTimeString = object.optString("callTime", null);
					// With no callTime in the reply, the alarm status counts as a failed fetch and
					// the failure dialog is shown.
					if (callTimeString != null) {
						Date callTime = DateUtilities.parseIsoDate(callTimeString);
						int alarmType = object.optInt("alarmType",0);
						// Alarm type 3 with a call time already past shows only the passed
						// message. Other types, or a future time, go on to the active check.
						if (alarmType == 3 && callTime.before(new Date())) {
							AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.scheduled_call_has_passed));
							alertDialog.show(getFragmentManager(), "alertDialogFragment");
						} else {
							// alarmActive counts as on only when it is exactly 1, and it is off
							// when missing. The Enable choice reaches onDialogButtonClick as
							// BUTTON_NEGATIVE under the disabled tag.
							final boolean alarmActive = object.optInt("alarmActive", 0) == 1;
							if (!alarmActive) {
								AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.alarm_disabled), getString(R.string.ok),
										getString(R.string.enable));
								alertDialog.setTargetFragment(this, 0);
								alertDialog
										.show(getFragmentManager(),
												"com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_ALARM_DISABLED");
							} else {
								final String nextAlarmTime = object.optString("nextAlarmTime", null);
								// The next alarm time is converted from the ISO-style pattern to a
								// short month/day/year and 12-hour clock for display. If the reply
								// is active but has no nextAlarmTime, no dialog is shown.
								if (nextAlarmTime != null) {
									AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.alarm_reminder_date,
											DateUtilities.convertDate(nextAlarmTime, "y-MM-dd'T'HH:mm:ssZ", "M/d/yy h:mm a")), getString(R.string.ok),
											getString(R.string.disable));
									alertDialog.setTargetFragment(this, 0);
									alertDialog.show(getFragmentManager(),
											"com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_ALARM_ENABLED");
								}
							}
						}
					} else {
						AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.fetch_message_alarm_failure));
						alertDialog.show(getFragmentManager(), "alertDialogFragment");
					}
				} else if (taskId == 1) {
					final JSONObject object = (JSONObject) data;
					// Missing alarmActive defaults to -1, which matches neither branch, so no
					// message is shown.
					final int alarmActive = object.optInt("alarmActive", -1);
					if(alarmActive == 1) {
						AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.alarm_enabled));
						alertDialog.show(getFragmentManager(), "alertDialogFragment");
					} else if(alarmActive == 0) {
						AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.alarm_now_disabled));
						alertDialog.show(getFragmentManager(), "alertDialogFragment");
					}
				} else if (taskId == 5) {
					// Task ids 4, 5 and 6 return to CallsActivity with CLEAR_TOP, which drops this
					// screen from the stack.
					Intent intent = new Intent(getActivity(), CallsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (taskId == 4) {
					Intent intent = new Intent(getActivity(), CallsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if(taskId == 6) {
					Intent intent = new Intent(getActivity(), CallsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else {
				AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, message);
				alertDialog.setTargetFragment(this, 0);
				alertDialog.show(getFragmentManager(), "com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_ERROR_MESSAGE");
			}
		}
	}

	@Override
	public void onData(final int taskId, final Object data) {
	}

	/**
	 * Loader 0 carries the action history and loader 1 carries the action choices for the picker
	 * dialog.
	 */
	public void onCursorLoaded(final Loader<?> loader, final Cursor cursor) {
		if (loader.getId() == 0) {
			// The options menu is rebuilt so the urgent and alarm items in onPrepareOptionsMenu
			// match the reloaded record.
			getActivity().invalidateOptionsMenu();
				// The record is read again on every history load, so changes written by updateFrom
				// or a sync show up in the header.
				this.callRecord = CallLogMessage.findById(getActivity(), this.callId);
				if(this.callRecord == null) {
					// A temporary id is swapped for its permanent row. That id becomes callId and
					// is stored back in the arguments under SELECTED_CALL, and loader 0 is
					// restarted so the history is queried for the resolved record.
					final TemporaryCallLogMessageMap map = TemporaryCallLogMessageMap.findByTemporaryId(getActivity(), this.callId);
					this.callRecord = CallLogMessage.findById(getActivity(), map.getPermanentCallLogMessageId());
					this.callId = this.callRecord.getRowId();
					getArguments().putLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", this.callRecord.getRowId());
					getLoaderManager().restartLoader(0, null, this);
				}
			// The cursor is handed to the adapter, and the loader stays its owner, which is why
			// onLoaderReset swaps in null.
			this.logAdapter.swapCursor(cursor);
			bindHeader();
		} else if (loader.getId() == 1) {
			this.actionAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onDialogButtonClick(final AlertDialogFragment fragment, final int button) {
		// The tag given when each AlertDialogFragment was shown is the only thing that tells which
		// dialog answered.
		String tag = fragment.getTag();
		if ("com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_DELETE_CALL".equals(tag)) {
			if (button == AlertDialog.BUTTON_POSITIVE) {
				deleteCall();
			}
		} else if ("com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_ALARM_ENABLED".equals(tag)) {
			if (button == AlertDialog.BUTTON_NEGATIVE) {
				setAlarm(0);
			}
		} else if ("com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_ALARM_DISABLED".equals(tag)) {
			if (button == AlertDialog.BUTTON_NEGATIVE) {
				setAlarm(1);
			}
		} else if ("com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_CONTACTS_MULTIPLE_MATCH".equals(tag)) {
			// Both the multiple-match and the no-match dialogs send a confirm to the system
			// contact picker with request code 0, which onActivityResult handles.
			if (button == AlertDialog.BUTTON_POSITIVE) {
				Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactsIntent, 0);
			}
		} else if ("com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_CONTACTS_NO_MATCH".equals(tag)) {
			if (button == AlertDialog.BUTTON_POSITIVE) {
				Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactsIntent, 0);
			}
		} else if ("com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_ERROR_MESSAGE".equals(tag)) {
			// Any button on the error dialog leaves for CallsActivity and finishes this activity.
			Intent intent = new Intent(getActivity(), CallsActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 0 returns a picked contact. Its lookup key is used to list all of that contact's
		// phone numbers for a choice.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactUri = data.getData();
				String[] contactProjection = { ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.LOOKUP_KEY };
				Cursor c = getActivity().getContentResolver()
						.query(contactUri, contactProjection, null, null, null);
				if (c != null && c.getCount() > 0) {
					final List<String> numbers = new ArrayList<String>();
					c.moveToFirst();
					int lookupKeyIndex = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

					final String selectedContactLookupKey = c.getString(lookupKeyIndex);
					// Each phone row becomes a "formatted number (type label)" entry.
					// PhoneChoiceClickListener receives the same list, so the index of a tapped
					// item maps back to its entry.
					String[] phoneNumbersProjection = { Phone.TYPE, Phone.NUMBER, };

					Cursor contactsCursor = getActivity()
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumbersProjection,
									ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
									new String[] { selectedContactLookupKey }, null);

					if (contactsCursor != null && contactsCursor.getCount() > 0) {
						while(contactsCursor.moveToNext()) {
							int contactType = contactsCursor.getColumnIndex(Phone.TYPE);
							final int phoneType = contactsCursor.getInt(contactType);
							final String phoneTypeLabel = getString(GeneralUtilities
									.getPhoneTypeLabel(phoneType));

							int contactNumber = contactsCursor.getColumnIndex(Phone.NUMBER);
							final String phoneNumber = PhoneNumberUtils.formatNumber(contactsCursor
									.getString(contactNumber));

							numbers.add(phoneNumber + " (" + phoneTypeLabel + ")");
						}
					}
					if (contactsCursor != null) {
						contactsCursor.close();
					}
					c.close();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.select_a_phone_number);
					builder.setItems(
							numbers.toArray(new String[numbers.size()]),
							new PhoneChoiceClickListener(this, numbers));
					builder.show();
				}
				c.close();
			}
		} else if (requestCode == 1) {
			// Request 1 returns a tag chosen in TagActivity. A missing extra gives -1, which the
			// check below skips.
			if (resultCode == Activity.RESULT_OK) {
				long selectedTagId = data.getLongExtra("com.lanravik.lanravik.fragment.TagFragment.SELECTED_TAG_ID", -1L);
				if (selectedTagId >= 0) {
					CallLogAction callLogAction = new CallLogAction(getActivity());
					callLogAction.setId(CallLogAction.nextId(getActivity()));
					callLogAction.setSourceId(this.session.getSourceId());
					callLogAction.setPeopleId(this.currentUser.getPersonId());
					callLogAction.setBossId(this.callRecord.getBossId());
					callLogAction.setCallLogMessageId(this.callRecord.getRowId());
					
					// Action id 58 keeps the message's current urgent and notify-app values, so
					// tagging does not change them.
					MessageAction defaultAction = MessageAction.findByActionId(getActivity(), 58L);
					
					callLogAction.setNotifyApp(this.callRecord.getNotifyApp());
					callLogAction.setMessageActionId(defaultAction.getMessageId());
					
					callLogAction.setIsUrgent(this.callRecord.getUrgent());
					callLogAction.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
					callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
					callLogAction.setIsCalled(defaultAction.getShowTelephoneMark());
					callLogAction.setUpdatedMark(defaultAction.getShowUpdateMark());
					callLogAction.setCallerName(callRecord.getCallerName());
					callLogAction.setCallerPhone(callRecord.getCallerPhone());
					callLogAction.setCallerPhoneType(callRecord.getCallerPhoneType());
					callLogAction.setCallerCompanyName(callRecord.getCallerCompanyName());
					callLogAction.setInitials(this.currentUser.getInitials());
					getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());

					// Links the chosen tag to the action just inserted through the action's
					// pre-assigned id, so the action row must be given its id first.
					final AvailableTagCallLogAction tagAction = new AvailableTagCallLogAction(getActivity());
					tagAction.setTagId(selectedTagId);
					tagAction.setSourceId(this.session.getSourceId());
					tagAction.setCallLogActionId(callLogAction.getId());

					getActivity().getContentResolver().insert(AvailableTagCallLogAction.contentUri,
							tagAction.toContentValues());

					callRecord.updateFrom(getActivity(), callLogAction);

					JSONArray array = new JSONArray();
					array.put(callLogAction.toJson());
					// Task id 8 has no success branch in onFinish, so only a failure gives
					// feedback.
					new SendCallLogActionsTask(getActivity(), this, 8)
							.execute(array.toString());
				}
			}
		}
	}

	@Override
	public void onClick(final View v) {
		// Taps that isDoubleClick reports as repeats are ignored, so one tap cannot start two
		// calls or dialogs.
		if (!GeneralUtilities.isDoubleClick()) {
			switch (v.getId()) {
			case R.id.button_call_main_number:
				String mainNumberString = ((Button) v).getText().toString();
				// Dials the text after the first newline of the button label. If there is no
				// newline, indexOf gives -1, the start index becomes 0, and the whole label is
				// used.
				String prefix = mainNumberString.substring(mainNumberString.indexOf("\n") + 1);

				// These session values survive leaving the screen. onResume reads them back to log
				// the call and clear the flags.
				session.setCallMadeFromApp(true);
				session.setSelectedMessageForMadeCall(this.callRecord.getRowId());
				session.setSelectedCallLogForMadeCall(getArguments().getString("com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG"));
				session.setSelectedCallTagForMadeCall(getArguments().getString("com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME"));
				
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + prefix));
				startActivity(intent);
				getActivity().finish();
				break;
			case R.id.button_call_other_number:
				// A name that is blank or equal to the placeholder string skips the search and
				// opens the contact picker directly.
				if (this.callRecord.getCallerName() != null && !this.callRecord.getCallerName().trim().isEmpty()
						&& !this.callRecord.getCallerName().trim().equals(getString(R.string.placeholder_name))) {
					// Contacts are matched by the filter URI and by a LIKE on the display name, so
					// partial matches count. More than one match asks before opening the picker.
					// Exactly one lists its numbers. None offers the picker.
					Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
							this.callRecord.getCallerName());
					String where = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
					String[] whereArgs = { "%" + this.callRecord.getCallerName() + "%" };
					Cursor c = getActivity().getContentResolver().query(lookupUri, null, where, whereArgs, null);
					if (c.getCount() > 1) {
						AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null,
								getString(R.string.contacts_multiple_match, this.callRecord.getCallerName()),
								getString(R.string.ok), getString(R.string.cancel));
						alertDialog.setTargetFragment(this, 0);
						alertDialog.show(getFragmentManager(),
								"com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_CONTACTS_MULTIPLE_MATCH");
					} else if (c.getCount() == 1) {
						final List<String> numbers = new ArrayList<String>();

						c.moveToFirst();
						int lookupKeyIndex = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

						final String selectedContactLookupKey = c.getString(lookupKeyIndex);
						String[] phoneNumbersProjection = { Phone.TYPE, Phone.NUMBER, };

						Cursor contactsCursor = getActivity().getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumbersProjection,
								ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
								new String[] { selectedContactLookupKey }, null);

						if (contactsCursor != null && contactsCursor.getCount() > 0) {
							while(contactsCursor.moveToNext()) {
								int contactType = contactsCursor.getColumnIndex(Phone.TYPE);
								final int phoneType = contactsCursor.getInt(contactType);
								final String phoneTypeLabel = getString(GeneralUtilities
										.getPhoneTypeLabel(phoneType));

								int contactNumber = contactsCursor.getColumnIndex(Phone.NUMBER);
								final String phoneNumber = PhoneNumberUtils.formatNumber(contactsCursor
										.getString(contactNumber));

								numbers.add(phoneNumber + " (" + phoneTypeLabel + ")");
							}
						}
						if (contactsCursor != null) {
							contactsCursor.close();
						}
						c.close();

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.select_a_phone_number);
						builder.setItems(
								numbers.toArray(new String[numbers.size()]),
								new PhoneNumberClickListener(this, numbers));
						builder.show();
					} else {
						AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null,
								getString(R.string.contacts_no_match), getString(R.string.ok), getString(R.string.cancel));
						alertDialog.setTargetFragment(this, 0);
						alertDialog.show(getFragmentManager(),
								"com.lanravik.lanravik.fragment.CallDetailsFragment.ALERT_DIALOG_TAG_CONTACTS_NO_MATCH");
					}
					c.close();
				} else {
					Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(contactsIntent, 0);
				}
				break;
				
				// The action icon opens the same picker that onResume opens after a call.
				case R.id.image_view_action_icon :
					showActionDialog();
					break;
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// A deep-link URI carries the message id as its first path segment, so "/42" gives 42. A
		// segment that is not a number makes parseLong throw NumberFormatException. Without intent
		// data, the arguments give the id, defaulting to 0.
		if (getActivity().getIntent().getData() != null) {
			List<String> params = getActivity().getIntent().getData().getPathSegments();
			if (params.size() > 0) {
				this.callId = Long.parseLong(params.get(0));
			}
		} else {
			this.callId = getArguments().getLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", 0L);
		}

		this.callRecord = CallLogMessage.findById(getActivity(), this.callId);
		if (this.callRecord == null) {// Just in case we get a temporary ID passed
			final TemporaryCallLogMessageMap map = TemporaryCallLogMessageMap.findByTemporaryId(getActivity(), this.callId);
			if(map != null) {
				this.callRecord = CallLogMessage.findById(getActivity(), map.getPermanentCallLogMessageId());
			}
		}

		// If no record can be found, the user goes to CallsListActivity and the activity finishes.
		// onCreateView and onPrepareOptionsMenu check for null so the fragment can still finish
		// creating.
		if (this.callRecord == null) {
			Intent intent = new Intent(getActivity(), CallsListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}
		
		// The session and current user are set even when the record is missing, because onResume
		// reads the session.
		session = new SharedPreferencesUtilities(getActivity());
		this.currentUser = Person.findById(getActivity(), session.getPeopleId());
		if (this.callRecord != null) {
			this.callOwner = Person.findById(getActivity(), this.callRecord.getBossId());
		}
	}

	@Override
	public Loader onCreateLoader(final int id, final Bundle args) {
		CursorLoader loader = null;
		// History for this message with actions of type "I" left out, newest first.
		if (id == 0) {
			String[] selectionArgs = { String.valueOf(this.callRecord.getRowId()),
					"I" };
			loader = new CursorLoader(getActivity(), CallsUris.CALL_DETAILS_ACTIVITY_URI, null,
					"call_log_action.call_log_message_id = ? AND message_action.action_type <> ?", selectionArgs,
					"call_log_action.action_date DESC");
		} else if (id == 1) {
			// Wheel actions that are shown, active and owned by the message's boss. Person type B
			// sees action types B and E, and type A sees B, A, F and E. For any other type the
			// selection stays empty and the arguments null.
			String[] projection = { "_id", "status_text", "id" };
			String selection = "";
			String[] selectionArgs = null;
			String orderBy = "";
			if(this.currentUser.getPersonType().equals("B")) {
				selection = "is_shown_in_wheel = ? AND is_active = ? AND people_id = ? AND ( action_type = ? OR action_type = ? )";
				selectionArgs = new String[5];
				selectionArgs[0] = String.valueOf(1);
				selectionArgs[1] = String.valueOf(1);
				selectionArgs[2] = String.valueOf(this.callRecord.getBossId());
				selectionArgs[3] = "B";
				selectionArgs[4] = "E";
			} else if(this.currentUser.getPersonType().equals("A")) {
				selection = "is_shown_in_wheel = ? AND is_active = ? AND people_id = ? AND ( action_type = ? OR action_type = ? OR action_type = ? OR action_type = ? )";
				selectionArgs = new String[7];
				selectionArgs[0] = String.valueOf(1);
				selectionArgs[1] = String.valueOf(1);
				selectionArgs[2] = String.valueOf(this.callRecord.getBossId());
				selectionArgs[3] = "B";
				selectionArgs[4] = "A";
				selectionArgs[5] = "F";
				selectionArgs[6] = "E";
			}
			orderBy = "action_type ASC, wheel_order ASC, status_text ASC";
			loader = new CursorLoader(getActivity(), MessageAction.contentUri, projection, selection, selectionArgs, orderBy);
		}
		return loader;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_call_details, menu);
		inflater.inflate(R.menu.menu_default, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_call_details, container, false);
		// Views are found and listeners set only when a record exists. Otherwise the bare layout
		// is returned and loader 0 never starts.
		if (this.callRecord != null) {
			mainNumberButton = (Button) view.findViewById(R.id.button_call_main_number);
			otherNumberButton = (Button) view.findViewById(R.id.button_call_other_number);
			callLogList = (ListView) view.findViewById(android.R.id.list);
			
			// The button label is filled here before the first bindHeader call. A null phone is
			// formatted as an empty string.
			mainNumberButton.setText(getString(R.string.call_main_number,
					getString(GeneralUtilities.getPhoneTypeLabel(this.callRecord.getCallerPhoneType())),
					PhoneNumberUtils.formatNumber(this.callRecord.getCallerPhone() != null ? this.callRecord.getCallerPhone() : "")));

			callLogView = (TextView) view.findViewById(R.id.text_view_call_log);
			tagNameView = (TextView) view.findViewById(R.id.text_view_tag_name);
			colorBar = view.findViewById(R.id.view_color_bar);
			actionIconView = (ImageView) view.findViewById(R.id.image_view_action_icon);
			urgentIconView = (ImageView) view.findViewById(R.id.image_view_urgent_icon);
			initialsView = (TextView) view.findViewById(R.id.text_view_initials);

			listHeader = view.findViewById(R.id.call_details_list_header);

			bindHeader();

			String[] from = { "action_text", "initials", "action_date", "note" };
			int[] to = { R.id.text_view_action_text, R.id.text_view_initials, R.id.text_view_action_date,
					R.id.text_view_call_note };
			this.logAdapter = new NoteCursorAdapter(getActivity(), R.layout.row_call_details_item, null, from, to, 0);
			callLogList.setAdapter(this.logAdapter);
			// The adapter is set before initLoader, because a cached cursor can be delivered to
			// onCursorLoaded straight away.
			getLoaderManager().initLoader(0, null, this);

			mainNumberButton.setOnClickListener(this);
			otherNumberButton.setOnClickListener(this);
			actionIconView.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(final Loader loader) {
		if (loader.getId() == 0) {
			// Releases the old cursor before the loader closes it, so neither adapter keeps a
			// closed cursor.
			this.logAdapter.swapCursor(null);
		} else if (loader.getId() == 1) {
			this.actionAdapter.swapCursor(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		super.onOptionsItemSelected(item);
			if (item.getItemId() == android.R.id.home) {
				Intent intent = new Intent(getActivity(), CallsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				handled = true;
			} else if (item.getItemId() == R.id.menu_item_update_contact) {
				Intent intent = new Intent(getActivity(), UpdateContactActivity.class);
				intent.putExtra("com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID", this.callRecord.getRowId());
				startActivity(intent);
				handled = true;
			} else if (item.getItemId() == R.id.menu_item_update_headline) {
				Intent intent = new Intent(getActivity(), UpdateHeadlineActivity.class);
				intent.putExtra("com.lanravik.lanravik.fragment.CallDetailsFragment.SELECTED_CALL_LOG_MESSAGE_ID", this.callRecord.getRowId());
				startActivity(intent);
				handled = true;
			} else if (item.getItemId() == R.id.menu_item_tag) {
				Intent intent = new Intent(getActivity(), TagActivity.class);
				intent.putExtra("com.lanravik.lanravik.fragment.TagFragment.SELECTED_BOSS_ID", this.callRecord.getBossId());
				// Request code 1 sends the chosen tag to the tagging branch of onActivityResult.
				startActivityForResult(intent, 1);
				handled = true;
			} else if (item.getItemId() == 0) {
				markUrgent();
				handled = true;
			} else if (item.getItemId() == 1) {
				markNotUrgent();
				handled = true;
			} else if (item.getItemId() == 2) {
				fetchAlarmStatus();
				handled = true;
			}
		return handled;
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);		
		if(this.callRecord != null) {
			final MenuItem actionItem = menu.findItem(R.id.menu_item_action_edit);
			if(actionItem != null) {
				SubMenu subMenu = actionItem.getSubMenu();
				if (subMenu != null) {
					// Only the urgency change that applies to the current state is offered.
					// findItem keeps repeated prepare calls from adding the same id twice.
					if(this.callRecord.getUrgent() == 0) {
						if(subMenu.findItem(0) == null) {
							subMenu.add(0, 0, 0, R.string.mark_as_urgent);
						}
					} else {
						if(subMenu != null) {
							if(subMenu.findItem(1) == null) {
								subMenu.add(0, 1, 0, R.string.mark_as_not_urgent);
							}
						}	
					}
					MessageAction messageAction = MessageAction.findById(getActivity(), this.callRecord.getMessageActionId());
					// The alarm check appears only for a type B user, and only when the message's
					// current action has the boss to-do action icon or status icon.
					if(this.currentUser.getPersonType().equals("B") && (messageAction.getActionIcon().equalsIgnoreCase("ACTION_BOSS_TODO") || messageAction.getStatusIcon().equalsIgnoreCase("STATUS_BOSS_TODO"))) {
						if(subMenu.findItem(2) == null) {
							subMenu.add(0, 2, 0, R.string.check_set_alarm);
						}
					}
				}
			}
			final MenuItem addItem = menu.findItem(R.id.menu_item_action_add);
			if(addItem != null && addItem.getSubMenu() != null && this.callOwner.getPersonType().equals("Q")) {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getArguments() != null) {

			// The call log name and tag name come from the arguments, and the call log name is
			// shown in upper case.
			this.callLogView.setText(getArguments().getString("com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG", "").toUpperCase());
			this.tagNameView.setText(getArguments().getString("com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME", ""));
		}

		// Set by the main-number tap. When shouldProcessCallMade also holds, action id 26 is
		// recorded and sent with task id 7. The three flags are cleared either way, and the action
		// picker opens so the user can follow up.
		if (this.session.isCallMadeFromApp()) {
			if (this.session.shouldProcessCallMade()) {
				CallLogAction callLogAction = new CallLogAction(getActivity());
				callLogAction.setId(CallLogAction.nextId(getActivity()));
				callLogAction.setSourceId(this.session.getSourceId());
				callLogAction.setPeopleId(this.currentUser.getPersonId());
				callLogAction.setBossId(this.callRecord.getBossId());
				callLogAction.setCallLogMessageId(this.callRecord.getRowId());
				
				MessageAction defaultAction = MessageAction.findByActionId(getActivity(), 26L);
				
				callLogAction.setMessageActionId(defaultAction.getMessageId());
				callLogAction.setIsUrgent(this.callRecord.getUrgent());
				callLogAction.setUpdatedMark(defaultAction.getShowUpdateMark());
				callLogAction.setIsCalled(defaultAction.getShowTelephoneMark());
				callLogAction.setNotifyApp(0);
				callLogAction.setCallerName(callRecord.getCallerName());
				callLogAction.setCallerCompanyName(callRecord.getCallerCompanyName());
				callLogAction.setCallerPhone(callRecord.getCallerPhone());
				callLogAction.setCallerPhoneType(callRecord.getCallerPhoneType());
				callLogAction.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
				callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
				callLogAction.setInitials(this.currentUser.getInitials());
				getActivity().getContentResolver().insert(CallLogAction.contentUri, callLogAction.toContentValues());

				callRecord.updateFrom(getActivity(), callLogAction);
				
				JSONArray array = new JSONArray();
				array.put(callLogAction.toJson());
				new SendCallLogActionsTask(getActivity(), this, 7)
						.execute(array.toString());
			}
			this.session.setCallMadeFromApp(false);
			this.session.setSelectedMessageForMadeCall(0L);
			this.session.removeShouldProcessCallMade();
			showActionDialog();
		}

		// Each of these argument flags opens its own action picker dialog when true.
		if (getArguments().getBoolean("com.lanravik.lanravik.fragment.CallDetailsFragment.EXTRA_TRIAGED_CALL_ADDED", false)) {
			showActionDialog();
		}
		
		if (getArguments().getBoolean("com.lanravik.lanravik.fragment.CallDetailsFragment.EXTRA_SHOW_OTHER_ACTIONS", false)) {
			showActionDialog();
		}
		
		// A set updated mark is cleared by recording an action through recordAction each time the
		// screen resumes.
		if(this.callRecord.getUpdatedMark() != 0) {
			recordAction(this.callRecord);
		}		
	}
}
