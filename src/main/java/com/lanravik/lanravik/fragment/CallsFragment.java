/*
 * Shows call log messages from a content provider, filtered by boss, list state, tag or search
 * query, next to a slide-out drawer of tags grouped under people. Loader 0 feeds the calls adapter
 * and loader 1 feeds the tag tree. onResume reads the selected tag and boss from the arguments,
 * refreshes the headers and restarts both loaders; a tag tap stores the new selection in the
 * arguments and preferences and restarts loader 0. When the host activity was started for a
 * result, tapping a call returns its id instead of opening details. Mark all as read turns marked
 * rows into read actions and sends them in one batch.
 */
package com.lanravik.lanravik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.AddACallOptionsActivity;
import com.lanravik.lanravik.activity.CallDetailsActivity;
import com.lanravik.lanravik.activity.CallsActivity;
import com.lanravik.lanravik.activity.CallsListActivity;
import com.lanravik.lanravik.adapters.CallsAdapter;
import com.lanravik.lanravik.adapters.FilterMode;
import com.lanravik.lanravik.adapters.TagTreeAdapter;
import com.lanravik.lanravik.data.AvailableTag;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.CallLogRecord;
import com.lanravik.lanravik.data.CallsUris;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendCallLogActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.List;

import org.json.JSONArray;

public class CallsFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks,
		View.OnClickListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener, FilterMode, ResultListener {

	/**
	 * Supplies the people id used to pick the sort profile and the source id stamped on each read
	 * action.
	 */
	private SharedPreferencesUtilities session;
	private CallsAdapter callLogAdapter;
	/**
	 * Cycles through 0, 1 and 2 and is kept in preferences; the adapter reads it through getMode
	 * to choose how much of each row to show.
	 */
	private int detailLevel;
	private MenuItem searchMenuItem;
	private TextView callLogView;
	private TextView tagNameView;
	/**
	 * A positive value is a real tag id, -1 means all tags and -2 means untagged; onCreateLoader
	 * turns it into a tag clause.
	 */
	private long selectedTagId;
	private TagTreeAdapter tagsAdapter;
	private ExpandableListView tagsListView;
	private ImageView minimizeImageView;
	private ImageView addIconView;
	private ViewGroup callsContainer;
	private ViewGroup drawerContainer;
	private BroadcastReceiver logOutReceiver;
	private Person currentUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_calls, container, false);

		// The calls pane slides right by the drawer's width to reveal the drawer behind it; its x
		// position is the only record of whether the drawer is open.
		callsContainer = (ViewGroup) view.findViewById(R.id.container_calls_fragment);
		drawerContainer = (ViewGroup) view.findViewById(R.id.container_drawer);

		callLogView = (TextView) view.findViewById(R.id.text_view_call_log);
		tagNameView = (TextView) view.findViewById(R.id.text_view_tag_name);
		minimizeImageView = (ImageView) view.findViewById(R.id.image_view_minimize);
		minimizeImageView.setOnClickListener(this);

		addIconView = (ImageView) view.findViewById(R.id.image_view_add_icon);
		addIconView.setOnClickListener(this);

		tagsListView = (ExpandableListView) view.findViewById(R.id.expandable_list_view_tags);
		tagsListView.setOnChildClickListener(this);
		tagsListView.setOnGroupExpandListener(this);
		tagsListView.setOnGroupCollapseListener(this);
		// Starts with no cursor; onCursorLoaded hands it the person rows from loader 1.
		tagsAdapter = new TagTreeAdapter(
				getActivity(),
				null,
				R.layout.expandable_list_view_tags_group,
				R.layout.expandable_list_view_tags_child);
		tagsListView.setAdapter(tagsAdapter);

		// Passing this as the FilterMode lets the adapter read the detail level on every row bind;
		// the cursor stays null until loader 0 finishes.
		callLogAdapter = new CallsAdapter(getActivity(), this, null, 0);
		setListAdapter(callLogAdapter);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		SharedPreferences preferences =
				getActivity().getPreferences(Context.MODE_PRIVATE);
		// Defaults to 2 on first run or after the log-out receiver removes the key, which gives
		// the same value a cold start gets.
		detailLevel = preferences.getInt(
				"com.lanravik.lanravik.fragment.CallsFragment.CALL_DETAIL_LEVEL",
				2);

		session = new SharedPreferencesUtilities(getActivity());
		// Looked up once here; createReadAction and updateCallLogTitle read it without a null
		// check.
		currentUser = Person.findById(getActivity(), session.getPeopleId());

		// Registered in onCreate and unregistered in onDestroy, so a log-out is caught while the
		// fragment is paused too.
		logOutReceiver = new CallsFragmentLogOutReceiver(this);
		LocalBroadcastManager.getInstance(getActivity())
		.registerReceiver(logOutReceiver,
				new IntentFilter("com.lanravik.lanravik.task.LogOutTask.NOTIFICATION_LOG_OUT"));

	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logOutReceiver);
		super.onDestroy();
	}

	/**
	 * Called when user has clicked a list item.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = (Cursor) l.getItemAtPosition(position);
		// The list cursor is already positioned on the tapped row, so the id column read here
		// belongs to that row.
		long callId = cursor.getLong(cursor.getColumnIndex("id"));

		// If this fragment is started by another activity
		// the call log will be added to the other activity
		if(getActivity().getCallingActivity() == null) {
			Intent intent = new Intent(getActivity(), CallDetailsActivity.class);
			intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", callId);
			intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG", callLogView.getText().toString());
			intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME", tagNameView.getText().toString());
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			// The result carries the same three extras as the details intent, so the calling
			// activity reads the call id and both header texts under the same keys.
			intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL", callId);
			intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG", callLogView.getText().toString());
			intent.putExtra("com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME", tagNameView.getText().toString());
			getActivity().setResult(Activity.RESULT_OK, intent);
			// Finishing right after setResult hands control straight back to the caller with the
			// chosen call.
			getActivity().finish();
		}

	}

	/**
	 * Creates and stores a read action for the given call log message.
	 */
	private CallLogAction createReadAction(CallLogMessage callLogMessage) {
		// Called once per marked message from sendPendingCalls; each call takes a fresh id from
		// nextId, stores the action through the content resolver, then lets the message update
		// itself from it.
		CallLogAction callLogAction = new CallLogAction(getActivity());
		callLogAction.setId(CallLogAction.nextId(getActivity()));
		callLogAction.setSourceId(session.getSourceId());
		callLogAction.setPeopleId(currentUser.getPersonId());
		callLogAction.setBossId(callLogMessage.getBossId());
		callLogAction.setCallLogMessageId(callLogMessage.getRowId());
		// The action type is looked up by a fixed id, and its message id and update mark are
		// copied onto the new action.
		MessageAction messageAction =
				MessageAction.findByActionId(getActivity(), 19L);
		callLogAction.setMessageActionId(messageAction.getMessageId());
		callLogAction.setIsUrgent(callLogMessage.getUrgent());
		callLogAction.setActionDate(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setCreatedOn(DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
		callLogAction.setIsCalled(0);
		callLogAction.setUpdatedMark(messageAction.getShowUpdateMark());
		callLogAction.setInitials(currentUser.getInitials());
		// The insert comes before updateFrom, so the message is updated from an action that is
		// already stored.
		getActivity().getContentResolver().
		insert(CallLogAction.contentUri, callLogAction.toContentValues());
		
		callLogMessage.updateFrom(getActivity(), callLogAction);
		
		return callLogAction;
	}

	/**
	 * Called when user has tapped the detail level or the plus icon button.
	 */
	@Override
	public void onClick(View v) {
		// Taps that isDoubleClick reports as a repeat are ignored, so a quick double tap can't
		// advance the detail level twice.
		if(GeneralUtilities.isDoubleClick() == false) {

			long id = v.getId();

			if(id == R.id.image_view_minimize) {
				// Pre-increment then modulo wraps the level: from 2 it becomes 3 and then 0, from
				// 0 it becomes 1, so the order is 2, 0, 1, 2.
				detailLevel = ++detailLevel % 3;
				SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("com.lanravik.lanravik.fragment.CallsFragment.CALL_DETAIL_LEVEL", detailLevel);
				editor.commit();
				// invalidateViews rebinds the visible rows so the adapter picks up the new level
				// without reloading the cursor.
				getListView().invalidateViews();

			} else if(id == R.id.image_view_add_icon) {
				Intent intent = new Intent(getActivity(), AddACallOptionsActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onGroupExpand(int position) {
	}

	@Override
	public void onGroupCollapse(int position) {
	}

	/**
	 * Called when user has selected a tag from side nav bar.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {

		// Remove any search query
		getArguments().remove("query");

		// Update title for the selected list
		String logTitle = getString(GeneralUtilities.getCallStatusLabel(
				getArguments().getString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", "A")));
		// A tag tap leaves search mode, so the title goes back to the label of the stored list,
		// with "A" as the fallback.
		getActivity().setTitle(logTitle);

		// Update tag tab
		ExpandableListAdapter expListAdapter = parent.getExpandableListAdapter();
		Cursor childCursor = (Cursor) expListAdapter.getChild(groupPosition, childPosition);		
		// Child rows are tags, and their id column becomes the tag filter.
		selectedTagId = childCursor.getLong(childCursor.getColumnIndex("id"));
		updateTagName(selectedTagId);

		// Update call log tab
		Cursor groupCursor = (Cursor) expListAdapter.getGroup(groupPosition);
		// Group rows come from the person loader, and their id is used as the boss whose calls are
		// listed.
		long selectedBoss = groupCursor.getLong(groupCursor.getColumnIndex("id"));
		updateCallLogTitle(selectedBoss);

		// The selection goes into the arguments, which onCreateLoader and onResume read, and into
		// preferences.
		if(getArguments() != null) {
			SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			getArguments().putLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_TAG_ID", selectedTagId);
			getArguments().putLong("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", selectedBoss);
			editor.putLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_TAG_ID", selectedTagId);
			editor.putLong("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", selectedBoss);
			editor.commit();
		}

		// Restarting loader 0 makes onCreateLoader build the filter again with the new tag and
		// boss.
		getLoaderManager().restartLoader(0, null, this);

		// The drawer closes only when the calls pane sits exactly at the drawer width; at any
		// other x it is left where it is.
		if(callsContainer.getX() == drawerContainer.getWidth())
			callsContainer.animate().x(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

		return true;
	}

	/**
	 * Called when user wants to mark all calls as read at once.
	 */
	private void markAllAsRead() {
		sendPendingCalls();
	}

	/**
	 * Updates call log title.
	 */
	private void updateCallLogTitle(long selectedBoss) {
		// Ids of zero or below, such as the -1 default from onResume, leave the header text as it
		// was.
		if(selectedBoss > 0) {
			Person person = Person.findById(getActivity(), selectedBoss);
			if(person != null) {
				// Comparing against the logged-in person swaps that person's own name for the
				// localised my-calls label.
				if(person.getPersonId() == currentUser.getPersonId())
					callLogView.setText(getString(R.string.my_calls).toUpperCase());
				else
					callLogView.setText(person.getName().toUpperCase());
			}
		}
	}

	/**
	 * Updates tag name header title.
	 */
	private void updateTagName(long tagId) {
		// Ids of zero, or negative ids other than -1 and -2, leave the header unchanged, as does a
		// positive id with no matching tag.
		if(tagId > 0) {
			AvailableTag availableTag = AvailableTag.findById(getActivity(), tagId);
			if(availableTag != null)
				tagNameView.setText("#" + availableTag.getTagValue());
		} else if(tagId == -1) {
			tagNameView.setText(getString(R.string.all));
		} else if(tagId == -2) {
			tagNameView.setText(getString(R.string.untagged));
		}
	}

	/**
	 * Instantiate a new loader and return the loader.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		// Only loader ids 0 and 1 are handled; any other id returns a null loader.
		if(id == 0) {
			// The sort clause is built from the user's profile. For example, sortUnread 1,
			// groupState 0, sortBy "date" and order "A" give "true_updated DESC,
			// call_log_message.last_status_date ASC".
			StringBuilder sortOrder = new StringBuilder();
			PeopleProfile profile =
					PeopleProfile.findByPeopleId(getActivity(), session.getPeopleId());
			String sortBy = profile.getSortBy();
			
			// The delimiter stays empty until a first part is written, so commas go only between
			// parts.
			String delimiter = "";

			if(profile.getSortUnread() == 1) {
				sortOrder.append("true_updated DESC");
				delimiter = ", ";
			}

			if(profile.getGroupState() == 1) {
				sortOrder.append(delimiter);
				// Ranks the state codes N, S, P and C as 1 to 4 in that order, and every other
				// code as 5.
				sortOrder.append("CASE message_action.message_state_code WHEN 'N' THEN 1 WHEN 'S' THEN 2 WHEN 'P' THEN 3 WHEN 'C' THEN 4 ELSE 5 END");
				delimiter = ", ";
			}

			// Any order value other than "A" sorts descending.
			String ordering =
					(profile.getSortByOrder().equals("A")) ? "ASC" : "DESC";
			// Any sortBy other than "date" sorts by caller name, lowercased so case does not split
			// the order.
			if(sortBy.equals("date"))
				sortOrder.append(delimiter).append("call_log_message.last_status_date " + ordering);
			else
				sortOrder.append(delimiter).append("LOWER(call_log_message.caller_name) " + ordering);


			String filter = "";
			String[] filterArgs = {};

			// In search mode only the boss, the hidden flag and the text match are used; the list
			// state and tag filters are skipped.
			if(getArguments() != null && getArguments().getString("query") != null) {
				String query = getArguments().getString("query");
				getActivity().setTitle(getString(R.string.search_title, query));
				// Wrapping the query in % makes LIKE match it anywhere, so "smi" matches "Smith".
				// It is passed as a bound argument, not pasted into the SQL.
				String likeQuery = "%" + query + "%";

				filter =
						"call_log_message.is_hidden = ? AND " +
								"call_log_message.boss_id = ? AND " +
								"(call_log_message.caller_name LIKE ? OR " +
								"call_log_message.caller_company_name LIKE ? OR " +
								"call_log_message.caller_phone LIKE ? OR " +
								"call_log_message.headline LIKE ? OR " +
								"call_log_action.note LIKE ?)";
				// Seven placeholders are bound in order: hidden flag 0, boss id from the arguments
				// (0 if missing), then the pattern once for each of the five columns.
				filterArgs = new String[]
						{String.valueOf(0),
						String.valueOf(getArguments().getLong(
								"com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", 
								0L)),
						likeQuery, likeQuery, likeQuery, likeQuery, likeQuery};
			} else {
				// The list code comes from the first path segment of the intent's data URI if
				// there is one, otherwise from the arguments, and otherwise is "A".
				String callsLog = "A";
				
				if(getActivity().getIntent().getData() != null) {
					List<String> pathSegments = getActivity().getIntent().getData().getPathSegments();
					if(pathSegments.size() > 0)
						callsLog = pathSegments.get(0);
				} else if(getArguments() != null)
					callsLog = getArguments().getString(
							"com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", "A");

				// Each branch adds a clause that begins with " AND"; any code not listed, "A"
				// included, only excludes state C.
				if(callsLog.equalsIgnoreCase("U"))
					filter += " AND call_log_message.is_urgent <> " + String.valueOf(0);
				else if(callsLog.equalsIgnoreCase("N"))
					filter += " AND call_log_message.message_state = 'N'";
				else if(callsLog.equalsIgnoreCase("P"))
					filter += " AND call_log_message.message_state = 'P'";
				else if(callsLog.equalsIgnoreCase("S"))
					filter += " AND call_log_message.message_state = 'S'";
				else if(callsLog.equalsIgnoreCase("C"))
					filter += " AND call_log_message.message_state = 'C'";
				else if(callsLog.equalsIgnoreCase("H"))
					filter += " AND call_log_message.message_state = 'H'";
				else
					filter += " AND call_log_message.message_state <> 'C'";

				// The tag id is written straight into the SQL; -1 adds no tag clause.
				if(selectedTagId > 0)
					filter += " AND available_tag_call_log_message.tag_id = " + String.valueOf(selectedTagId);
				else if(selectedTagId == -2)
					filter += " AND available_tag_call_log_message.tag_id is null";


				// The base clause goes in front of the pieces. With list "N" and tag 7 the result
				// is "call_log_message.boss_id = ? AND call_log_message.is_hidden = ? AND
				// call_log_message.message_state <> 'X' AND call_log_message.message_state = 'N'
				// AND available_tag_call_log_message.tag_id = 7".
				filter = 
						"call_log_message.boss_id = ? AND " +
								"call_log_message.is_hidden = ? AND " +
								"call_log_message.message_state <> 'X'" + filter;

				// Binds the two placeholders of the base clause in order: boss id (0 if missing),
				// then hidden flag 0.
				filterArgs = new String[] {
						String.valueOf(getArguments().getLong(
								"com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", 0L)),
								String.valueOf(0)
				};
			}

			// A null projection asks for every column, including the id column read on list taps
			// and by sendPendingCalls.
			loader = new CursorLoader(
					getActivity(),
					CallsUris.CALLS_ACTIVITY_URI,
					null,
					filter,
					filterArgs,
					sortOrder.toString());
		} else if(id == 1) {
			// Loads the people for the tag drawer: person type other than "A" and active status
			// other than 2, sorted by type and then by name.
			String[] filterArgs = {"A"};
			loader = new CursorLoader(
					getActivity(),
					Person.contentUri,
					null,
					"person_type <> ? AND active_status <> 2",
							filterArgs,
							"person_type ASC, name ASC");
		}
		return loader;
	}

	/**
	 * Called when system finished create a loader.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The callbacks are declared with raw types, so the result arrives as an Object and is
		// cast to a Cursor here.
		onCursorLoaded(loader, (Cursor) data);
	}

	/**
	 * Called when a previously created loader is being reset.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		// Drops each adapter's cursor when its loader resets, so no rows are bound from a cursor
		// the loader is about to close.
		if(loader.getId() == 0)
			callLogAdapter.swapCursor(null);
		else if(loader.getId() == 1)
			tagsAdapter.changeCursor(null);
	}

	/**
	 * Called when a loader completes its task.
	 */
	public void onCursorLoaded(Loader loader, Cursor cursor) {
		if(loader.getId() == 0)
			callLogAdapter.swapCursor(cursor);
		else if(loader.getId() == 1) {
			tagsAdapter.changeCursor(cursor);

			TagTreeAdapter.hasUnread = false;
			ExpandableListAdapter adapter = tagsListView.getExpandableListAdapter();
			// Every group is expanded after each load, so all tags show without tapping a person.
			int count = adapter.getGroupCount();
			for(int i = 0; i < count; i++)
				tagsListView.expandGroup(i);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without a stored tag the default -1 means all tags; a missing boss defaults to -1, which
		// leaves the call log header unchanged.
		selectedTagId =
				getArguments().getLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_TAG_ID", -1);
		updateCallLogTitle(
				getArguments().getLong("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", -1));
		updateTagName(selectedTagId);

		// Both loaders restart on every resume, so changes made while away, such as a new list
		// picked in onActivityResult, show up.
		getLoaderManager().restartLoader(0, null, this);
		getLoaderManager().restartLoader(1, null, this);

		Uri data = getActivity().getIntent().getData();
		// Title priority: an active search query, then the intent's data path, then the stored
		// list code.
		if(getArguments() != null && getArguments().containsKey("query"))
			getActivity().setTitle(getString(R.string.search_title, getArguments().getString("query")));
		else if(data != null) {
			List<String> pathSegments =
					data.getPathSegments();
			String tag = (pathSegments.size() > 0) ? pathSegments.get(0) : "A";
			String logTitle;
			// If no label can be found for the path segment, the code falls back to "A", stores
			// that and logs the error.
			try {
				logTitle = getString(GeneralUtilities.getCallStatusLabel(tag));
				getArguments().putString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", tag);
			} catch(Exception e) {
				logTitle = getString(GeneralUtilities.getCallStatusLabel("A"));
				getArguments().putString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", "A");
				Log.e("CallsFragment", "Cannot find resource. " + e.getLocalizedMessage());
			}
			getActivity().setTitle(logTitle);
		} else {
			String logTitle = getString(GeneralUtilities.getCallStatusLabel(
					getArguments().getString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", "A")));
			getActivity().setTitle(logTitle);
		}

		// If another activity started this one for a result,
		// ask the user to confirm adding the call log to an existing call
		if(getActivity().getCallingActivity() != null && getArguments() != null) {
			// A missing id reads as 0 from getLong.
			long callLogId = getArguments().getLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL_LOG_ID");
			CallLogRecord callLogRecord = CallLogRecord.findByCallLogId(getActivity(), callLogId);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// An outgoing call gives the outgoing text, and an incoming call with a positive duration
			// gives the incoming text. Everything else, including a zero-length incoming call, gives the missed
			// text. Without a record the dialog has no text.
			if(callLogRecord != null && callLogRecord.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
				// The caller name is used unless it is null, empty, or trims to "Multiple
				// Contacts" or "Unknown"; then the formatted phone number is shown instead.
				if(callLogRecord != null && callLogRecord.getCallerName() != null && !callLogRecord.getCallerName().isEmpty() && !callLogRecord.getCallerName().trim().equals("Multiple Contacts") && !callLogRecord.getCallerName().trim().equals("Unknown"))
					builder.setMessage(getString(R.string.add_outgoing_call_to_existing_call_message, callLogRecord.getCallerName()));
				else
					builder.setMessage(getString(R.string.add_outgoing_call_to_existing_call_message, PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber())));
			} else if(callLogRecord != null && callLogRecord.getCallType() == CallLog.Calls.INCOMING_TYPE && callLogRecord.getDuration() > 0) {
				if(callLogRecord != null && callLogRecord.getCallerName() != null && !callLogRecord.getCallerName().isEmpty() && !callLogRecord.getCallerName().trim().equals("Multiple Contacts") && !callLogRecord.getCallerName().trim().equals("Unknown"))
					builder.setMessage(getString(R.string.add_incoming_call_to_existing_call_message, callLogRecord.getCallerName()));
				else
					builder.setMessage(getString(R.string.add_incoming_call_to_existing_call_message, PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber())));
			} else if(callLogRecord != null) {
				if(callLogRecord != null && callLogRecord.getCallerName() != null && !callLogRecord.getCallerName().isEmpty() && !callLogRecord.getCallerName().trim().equals("Multiple Contacts") && !callLogRecord.getCallerName().trim().equals("Unknown"))
					builder.setMessage(getString(R.string.add_missed_call_to_existing_call_message, callLogRecord.getCallerName()));
				else
					builder.setMessage(getString(R.string.add_missed_call_to_existing_call_message, PhoneNumberUtils.formatNumber(callLogRecord.getPhoneNumber())));
			}
			// OK only closes the dialog so the user can pick a call; Cancel finishes the activity
			// and abandons the request.
			builder.setPositiveButton(R.string.ok, null);
			builder.setNegativeButton(R.string.cancel, new FinishActivityClickListener(this));
			builder.show();
		}
	}

	/**
	 * Called when the fragment is no longer interacting with
	 * the user
	 */
	@Override
	public void onPause() {
		// Collapses the search view so it doesn't stay open when the fragment comes back.
		if(searchMenuItem != null)
			searchMenuItem.collapseActionView();

		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_calls, menu);

		inflater.inflate(R.menu.menu_search, menu);
		// The search view uses the searchable settings of CallsActivity, so submitted queries are
		// sent to that activity.
		SearchManager manager =
				(SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView =
				(SearchView) menu.findItem(R.id.action_search).getActionView();
		SearchableInfo info =
				manager.getSearchableInfo(new ComponentName(
						getActivity(),
						CallsActivity.class));
		searchView.setSearchableInfo(info);
		// Kept so onPause can collapse the search view.
		searchMenuItem = menu.findItem(R.id.action_search);

		inflater.inflate(R.menu.menu_default, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getItemId() == android.R.id.home) {
			// Home toggles the drawer only when the pane is resting at one of its two end
			// positions; a tap during the animation is consumed without moving it.
			if(callsContainer.getX() == 0 || callsContainer.getX() == drawerContainer.getWidth()) {
				float x = 0;
				if(callsContainer.getX() == 0)
					x = drawerContainer.getWidth();
				else
					x = 0;
				callsContainer.animate().x(x).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			}
			return true;
		} else if(item.getItemId() == R.id.action_mark_all_as_read) {
			// The verbose log is written only when the log level is 0 or lower.
			if(Endpoints.logLevel <= 0)
				Log.v("CallsFragment", "Mark all as read button pressed.");

			markAllAsRead();
			return true;
		} else if(item.getItemId() == R.id.action_show_call_list) {
			Intent intent = new Intent(getActivity(), CallsListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 is matched in onActivityResult; this branch then falls through to
			// return false.
			startActivityForResult(intent, 0);
		}

		return false;
	}

	/**
	 * Called when a child activity of this fragment exited.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		// Only an OK result for request 0 counts. A missing list extra keeps the current list but
		// still clears the search query.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
			if(getArguments() == null)
				return;
			SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			String selectedList = returnedIntent.getStringExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST");
			if(selectedList != null) {
				getArguments().putString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", selectedList);
				editor.putString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", selectedList);
			}
			editor.commit();
			// Remove search query
			getArguments().remove("query");
		}
	}

	@Override
	public int getMode() {
		// Returns the current detail level, 0 to 2, for the adapter.
		return detailLevel;
	}

	@Override
	public void onStart(int taskId) {
	}

	@Override
	public void onFinish(int taskId, int resultCode, String result, Object context) {
		// Only result code 1 shows the returned text in an alert; other codes do nothing.
		if(resultCode == 1)
			AlertDialogFragment.newInstance(null, result).show(getFragmentManager(), "alertDialogFragment");
	}

	@Override
	public void onData(int taskId, Object data) {
	}

	/**
	 * Marks each listed call log message as read and sends
	 * the resulting actions to the server.
	 */
	private void sendPendingCalls() {
		// Walks only the rows currently loaded, so only messages that match the active filter are
		// marked.
		Cursor cursor = callLogAdapter.getCursor();
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			JSONArray jsonArray = new JSONArray();
			do {
				CallLogMessage callLogMessage = CallLogMessage.findById(
						getActivity(),
						cursor.getLong(cursor.getColumnIndex("id")));

				int updatedMark = callLogMessage.getUpdatedMark();
				// Messages with an update mark of zero are skipped; every other message gets a
				// stored read action, also added to the batch.
				if(updatedMark != 0) {
					if(Endpoints.logLevel <= 0)
						Log.v("CallsFragment", "Clearing mark for call log message with ID " + String.valueOf(callLogMessage.getRowId()));
					CallLogAction callLogAction =
							createReadAction(callLogMessage);
					jsonArray.put(callLogAction.toJson());
				}
			}while(cursor.moveToNext());
			// No task runs when nothing was marked; otherwise all actions go in a single request.
			if(jsonArray.length() > 0)
				new SendCallLogActionsTask(getActivity(), this, 0).
				execute(jsonArray.toString());
		}
	}

}
