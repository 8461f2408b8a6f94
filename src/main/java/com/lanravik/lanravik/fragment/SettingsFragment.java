package com.lanravik.lanravik.fragment;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CallSortingAndHandlingActivity;
import com.lanravik.lanravik.activity.ContactSupport;
import com.lanravik.lanravik.activity.ManageCallActionsActivity;
import com.lanravik.lanravik.activity.SetAlarmsActivity;
import com.lanravik.lanravik.activity.StartUpActivity;
import com.lanravik.lanravik.activity.SyncContactsActivity;
import com.lanravik.lanravik.activity.UpdateProfileActivity;
import com.lanravik.lanravik.data.AvailableBoss;
import com.lanravik.lanravik.data.AvailableTag;
import com.lanravik.lanravik.data.AvailableTagCallLogAction;
import com.lanravik.lanravik.data.AvailableTagCallLogMessage;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallLogMessage;
import com.lanravik.lanravik.data.MessageAction;
import com.lanravik.lanravik.data.MessageList;
import com.lanravik.lanravik.data.MessageState;
import com.lanravik.lanravik.data.PeopleProfile;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.data.Source;
import com.lanravik.lanravik.data.TemporaryCallLogMessageMap;
import com.lanravik.lanravik.provider.RecentSearchProvider;
import com.lanravik.lanravik.task.FetchCallLogActionsTask;
import com.lanravik.lanravik.task.FetchLookupTablesTask;
import com.lanravik.lanravik.task.LogOutTask;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.util.Calendar;

/**
 * Settings screen for both person types. Tasks report back through ResultListener, keyed by task
 * id: 0 fetches lookup tables, 1 fetches call log actions, 2 logs out. Confirmation dialogs report
 * back through DialogCallback and are told apart only by the tag passed to show().
 */
public class SettingsFragment extends PreferenceFragment implements ResultListener, DialogCallback{

    /** A unique string tag used to identify the refresh call data confirmation dialog. */
    private static final String ALERT_DIALOG_TAG_REFRESH_CALL_DATA =
            "com.lanravik.lanravik.fragment.SettingsFragment.ALERT_DIALOG_TAG_REFRESH_CALL_DATA";
    
    /** A unique string tag used to identify the log out confirmation dialog. */
    private static final String ALERT_DIALOG_TAG_LOG_OUT =
            "com.lanravik.lanravik.fragment.SettingsFragment.ALERT_DIALOG_TAG_LOG_OUT";
    
    /** A unique string tag used to identify the clear search history confirmation dialog. */
    private static final String ALERT_DIALOG_TAG_CLEAR_SEARCH_HISTORY =
            "com.lanravik.lanravik.fragment.SettingsFragment.ALERT_DIALOG_TAG_CLEAR_SEARCH_HISTORY";
    
    /** A unique string tag used to identify the personalize call actions confirmation dialog. */
    private static final String ALERT_DIALOG_TAG_PERSONALIZE_CALL_ACTIONS =
            "com.lanravik.lanravik.fragment.SettingsFragment.ALERT_DIALOG_TAG_PERSONALIZE_CALL_ACTIONS";
    
    /** 
     * A unique string tag used to identify the update team call log notifications confirmation 
     * dialog. 
     */
    private static final String ALERT_DIALOG_TAG_UPDATE_TEAM_CALL_LOG_NOTIFICATIONS =
            "com.lanravik.lanravik.fragment.SettingsFragment" +
            ".ALERT_DIALOG_TAG_UPDATE_TEAM_CALL_LOG_NOTIFICATIONS";
    
    /** 
     * A unique string tag used to identify the personalize team call log actions confirmation
     * dialog. 
     */
    private static final String ALERT_DIALOG_TAG_PERSONALIZE_TEAM_CALL_LOG_ACTIONS =
            "com.lanravik.lanravik.fragment.SettingsFragment" +
            ".ALERT_DIALOG_TAG_PERSONALIZE_TEAM_CALL_LOG_ACTIONS";
    
    /** Used for accessing application settings. */
    private SharedPreferencesUtilities prefs;
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanravik.lanravik.task.ResultListener#onStart(int)
	 */
	@Override
    public void onStart(int taskId) {
	    // Task 0 fetches the lookup tables, task 1 the call log actions, task 2 logs out.
	    if (taskId == 0) {
    	    // The progress dialog is registered under "ProgressDialog". Task 1 updates it and
    	    // onFinish dismisses it by that same tag, so the tag must stay identical everywhere.
    	    IndeterminateProgressDialogFragment.newInstance(getString(R.string.fetching_lookup_tables))
    	    .show(getFragmentManager(), "ProgressDialog");
	    } else if (taskId == 1) {
	        // Task 1 runs straight after task 0, so it reuses the dialog task 0 opened instead of
	        // stacking a second one. If that dialog is already gone, the message update is
	        // skipped.
	        IndeterminateProgressDialogFragment indeterminateProgressDialog = 
                    (IndeterminateProgressDialogFragment) getFragmentManager().findFragmentByTag(
                        "ProgressDialog");
    	    if (indeterminateProgressDialog != null) {
                ((AlertDialog) indeterminateProgressDialog.getDialog())
                        .setMessage(getString(R.string.fetching_call_log_actions));
            }
	    } else if (taskId == 2) {
	        // Log-out can start without task 0 having run, so it opens its own progress dialog
	        // under the shared tag.
	        IndeterminateProgressDialogFragment.newInstance(getString(R.string.logging_out))
	        .show(getFragmentManager(), "ProgressDialog");
	    }
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanravik.lanravik.task.ResultListener#onFinish(int, int,
	 * java.lang.String, java.lang.Object)
	 */
	@Override
    public void onFinish(int taskId, int resultCode, String errorMessage, Object result) {
	    // Result code 0 means success and 99 means the session is invalid. Any other code is a
	    // failure whose errorMessage is shown to the user. A log-out answered with 99 ends a
	    // session the server has already ended, so it completes like a successful one.
	    if (resultCode == 0 || (resultCode == 99 && taskId == 2)) {
            // Task 0 chains into task 1 with this fragment as listener, so the follow-up lands in
            // this same method. The progress dialog stays open across both tasks.
            if (taskId == 0) {
                // Now fetch call log actions.
                new FetchCallLogActionsTask(getActivity(), this, 1)
                .execute(String.valueOf(2.0),
                        prefs.getSessionToken(),
                        null);
            } else if (taskId == 1) {
                // Save the maximum remote call log action id only if is larger than the current maximum call log action id.
                Long maxRemoteCallLogActionId = (Long) result;
                // The max id and the fetch date go into one editor, so a single commit writes both
                // or neither.
                SharedPreferences.Editor editor = prefs.getEditor();
                // The stored max id only ever grows. For example, a remote 40 against a stored 55
                // keeps 55. The result must be a non-null Long, because it is unboxed here.
                if (maxRemoteCallLogActionId > prefs.getMaxCallLogActionId()) {
                    editor.putLong("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_MAX_CALL_LOG_ACTION_ID",
                            maxRemoteCallLogActionId);
                }
                // Save last fetch date to preferences.
                editor.putString("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_LAST_FETCH_DATE",
                        DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ"));
                // commit() writes synchronously and returns whether it succeeded. On false,
                // nothing below runs and the progress dialog is left open.
                boolean commitSuccessful = editor.commit();

                if (commitSuccessful) {
                    // The success line is logged only when the schema version is 2 or lower.
                    if (Endpoints.logLevel <= Log.VERBOSE) {
                        Log.i("SettingsFragment", "Successfully refreshed call data.");
                    }
                    
                    IndeterminateProgressDialogFragment indeterminateProgressDialog =
                            (IndeterminateProgressDialogFragment) getFragmentManager()
                                .findFragmentByTag("ProgressDialog");
                    if (indeterminateProgressDialog != null) {
                        indeterminateProgressDialog.dismiss();
                    }
                    
                    // This dialog sets no target fragment, and its tag matches no branch in
                    // onDialogButtonClick, so its buttons trigger nothing here.
                    AlertDialogFragment alertDialogFragment = 
                            AlertDialogFragment.newInstance(null,
                            getString(R.string.refresh_call_data_success));
                    alertDialogFragment.show(getFragmentManager(), "alertDialogFragment");
                }
            } else if (taskId == 2) {
                // Among the application shared preferences, only retain whether the 
                // initial welcome screen has already been shown.
                boolean hasShownWelcomeScreen = prefs.hasShownWelcomeScreen();
                // The welcome flag is read before clearing and written back afterwards, so it
                // survives log-out. The write-back happens even if the clear did not commit.
                boolean commitSuccessful = prefs.clearPreferences();
                prefs.setHasShownWelcomeScreen(hasShownWelcomeScreen);
                
                // Local data is wiped and the start-up screen opened only when the preference
                // clear committed.
                if (commitSuccessful) {
                    IndeterminateProgressDialogFragment indeterminateProgressDialog =
                            (IndeterminateProgressDialogFragment) getFragmentManager()
                                .findFragmentByTag("ProgressDialog");
                    if (indeterminateProgressDialog != null) {
                        indeterminateProgressDialog.dismiss();
                    }
                    
                    // Clear all content provider data and go back to the start-up screen.
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    // Log-out deletes every table, including Source. The error branch and the
                    // refresh path keep Source.
                    contentResolver.delete(AvailableTag.contentUri, null, null);
                    contentResolver.delete(AvailableTagCallLogMessage.contentUri, null, null);
                    contentResolver.delete(AvailableTagCallLogAction.contentUri, null, null);
                    contentResolver.delete(AvailableBoss.contentUri, null, null);
                    contentResolver.delete(Person.contentUri, null, null);
                    contentResolver.delete(PeopleProfile.PEOPLE_PROFILE_URI, null, null);
                    contentResolver.delete(MessageState.contentUri, null, null);
                    contentResolver.delete(MessageList.contentUri, null, null);
                    contentResolver.delete(Source.SOURCE_URI, null, null);
                    contentResolver.delete(MessageAction.contentUri, null, null);
                    contentResolver.delete(CallLogAction.contentUri, null, null);
                    contentResolver.delete(CallLogMessage.contentUri, null, null);
                    contentResolver.delete(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, null, null);
                    
                    // Clear the recent search suggestions.
                    SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                            getActivity(),
                            RecentSearchProvider.AUTHORITY,
                            RecentSearchProvider.MODE);
                    // The authority and mode given to SearchRecentSuggestions must match the ones
                    // the suggestions provider was set up with, or the history is not found.
                    suggestions.clearHistory();
                    
                    Intent intent = new Intent(getActivity(), StartUpActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
                    // return to screens from the logged-out session. CLEAR_TASK has no effect
                    // without NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(intent);
                }
            }
        } else if (resultCode == 99) {
            // The session is no longer valid, so log out.
            new LogOutTask(getActivity(), this, 2)
            .execute(String.valueOf(2.0),
                    prefs.getSessionToken());
        } else {
            // Clear all content provider data except the Source table.
            ContentResolver contentResolver = getActivity().getContentResolver();
            // Any other failure, from any of the three tasks, deletes the same tables as a
            // refresh, keeping Source. This drops rows a task may have written before failing.
            contentResolver.delete(AvailableTag.contentUri, null, null);
            contentResolver.delete(AvailableTagCallLogMessage.contentUri, null, null);
            contentResolver.delete(AvailableTagCallLogAction.contentUri, null, null);
            contentResolver.delete(AvailableBoss.contentUri, null, null);
            contentResolver.delete(Person.contentUri, null, null);
            contentResolver.delete(PeopleProfile.PEOPLE_PROFILE_URI, null, null);
            contentResolver.delete(MessageState.contentUri, null, null);
            contentResolver.delete(MessageList.contentUri, null, null);
            contentResolver.delete(MessageAction.contentUri, null, null);
            contentResolver.delete(CallLogAction.contentUri, null, null);
            contentResolver.delete(CallLogMessage.contentUri, null, null);
            contentResolver.delete(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, null, null);
            
            // Clear the recent search suggestions.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                    getActivity(),
                    RecentSearchProvider.AUTHORITY,
                    RecentSearchProvider.MODE);
            suggestions.clearHistory();
            
            // The progress dialog is dismissed before the error is shown, so the two are never on
            // screen together.
            IndeterminateProgressDialogFragment indeterminateProgressDialog = 
                    (IndeterminateProgressDialogFragment) getFragmentManager().findFragmentByTag(
                        "ProgressDialog");
            if (indeterminateProgressDialog != null) {
                indeterminateProgressDialog.dismiss();
            }
            
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null,
                    errorMessage);
            alertDialogFragment.show(getFragmentManager(), "alertDialogFragment");
        }
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanravik.lanravik.task.ResultListener#onData(int, java.lang.Object)
	 */
	@Override
    public void onData(int taskId, Object result) {
	    // Use if an existing task needs to provide interim result data to the fragment before the task finishes executing.
    }
	
	/* (non-Javadoc)
	 * @see com.lanravik.lanravik.fragment.DialogCallback#onDialogButtonClick(com.lanravik.lanravik.fragment.AlertDialogFragment, int)
	 */
	@Override
	public void onDialogButtonClick(AlertDialogFragment dialog, int which) {
	    // Every dialog that targets this fragment is shown with one of the tag constants, and the
	    // tag alone selects the branch below.
	    String tag = dialog.getTag();
        if (tag.equals(ALERT_DIALOG_TAG_REFRESH_CALL_DATA)) {
            // Only the positive button acts. Cancel leaves everything unchanged.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                // The network check comes before any deletion, so an offline refresh leaves local
                // data intact.
                if (GeneralUtilities.isNetworkConnected(getActivity())) {
                    // Clear all content provider data except the Source table.
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    // Tables are emptied before task 0 starts, so the fetched data fills empty
                    // tables. Source is kept.
                    contentResolver.delete(AvailableTag.contentUri, null, null);
                    contentResolver.delete(AvailableTagCallLogMessage.contentUri, null, null);
                    contentResolver.delete(AvailableTagCallLogAction.contentUri, null, null);
                    contentResolver.delete(AvailableBoss.contentUri, null, null);
                    contentResolver.delete(Person.contentUri, null, null);
                    contentResolver.delete(PeopleProfile.PEOPLE_PROFILE_URI, null, null);
                    contentResolver.delete(MessageState.contentUri, null, null);
                    contentResolver.delete(MessageList.contentUri, null, null);
                    contentResolver.delete(MessageAction.contentUri, null, null);
                    contentResolver.delete(CallLogAction.contentUri, null, null);
                    contentResolver.delete(CallLogMessage.contentUri, null, null);
                    contentResolver.delete(TemporaryCallLogMessageMap.TEMPORARY_MAP_URI, null, null);
                    
                 // Refresh all lookup tables.
                    new FetchLookupTablesTask(getActivity(), this, 0)
                    .execute(String.valueOf(2.0),
                            prefs.getSessionToken());
                } else {
                    // Offline: nothing is deleted and no task starts.
                    AlertDialogFragment alertNoNetworkDialogFragment = 
                            AlertDialogFragment.newInstance(null, getString(R.string.no_network));
                    alertNoNetworkDialogFragment.show(getFragmentManager(), 
                            "alertDialogFragment");
                }
            }
        } else if (tag.equals(ALERT_DIALOG_TAG_LOG_OUT)) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                // Local data is cleared in onFinish only after task 2 succeeds, not here.
                new LogOutTask(getActivity(), this, 2)
                .execute(String.valueOf(2.0),
                        prefs.getSessionToken());
            }
        } else if (tag.equals(ALERT_DIALOG_TAG_CLEAR_SEARCH_HISTORY)) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                // Clear the recent search suggestions.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                        getActivity(),
                        RecentSearchProvider.AUTHORITY,
                        RecentSearchProvider.MODE);
                // Only the search history is cleared here. Preferences and tables are left
                // untouched.
                suggestions.clearHistory();
            }
        }
        else if (tag.equals(ALERT_DIALOG_TAG_PERSONALIZE_CALL_ACTIONS)) {
            // Do nothing
        } else if (tag.equals(ALERT_DIALOG_TAG_UPDATE_TEAM_CALL_LOG_NOTIFICATIONS)) {
            // Do nothing
        } else if (tag.equals(ALERT_DIALOG_TAG_PERSONALIZE_TEAM_CALL_LOG_ACTIONS)) {
            // Do nothing
        }
    }
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefs must be set here, before any task or dialog callback, because every other method
		// reads it.
		prefs = new SharedPreferencesUtilities(getActivity());
		// Person type "B" gets the full preferences, everyone else the assistant ones.
		if (Person.findById(getActivity(), prefs.getPeopleId()).getPersonType().equals("B")) {
		    // Both preference XML files must define a preference with key "version", or
		    // findPreference returns null and the next lines fail.
		    addPreferencesFromResource(R.xml.preferences);
		} else {
		    addPreferencesFromResource(R.xml.preferences_assistant);
		}
		Preference versionPref = findPreference("version");
		versionPref.setTitle(getString(R.string.preference_version, 
		        GeneralUtilities.getVersionName(getActivity())));
		versionPref.setSummary(getString(R.string.copyright_settings_page, 
		        Calendar.getInstance().get(Calendar.YEAR)));
	}
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceFragment#onPreferenceTreeClick(android.preference.PreferenceScreen, android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// On a detected double click, the click is neither handled nor passed to super, and false
		// is returned.
		boolean isPreferenceTreeClick = false;
        if (!GeneralUtilities.isDoubleClick()) {
        	isPreferenceTreeClick = super.onPreferenceTreeClick(preferenceScreen, preference);
        	// Routing is by title resource, not by key, so a preference must keep its title string
        	// for its click to arrive here. Two titles both open the alarms screen.
        	int preferenceTitle = preference.getTitleRes();
        	if (preferenceTitle == R.string.preference_add_a_call_actions) {
        	    Intent intent = new Intent(getActivity(), ManageCallActionsActivity.class);
        	    intent.putExtra("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE", "C");
        	    startActivity(intent);
        	} else if (preferenceTitle == R.string.preference_assistant_actions) {
        	    Intent intent = new Intent(getActivity(), ManageCallActionsActivity.class);
        	    intent.putExtra("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE", "A");
                startActivity(intent);
        	} else if (preferenceTitle == R.string.preference_boss_actions) {
        	    Intent intent = new Intent(getActivity(), ManageCallActionsActivity.class);
        	    intent.putExtra("com.lanravik.lanravik.activity.ManageCallActionsActivity.ACTION_TYPE", "B");
                startActivity(intent);
        	} else if (preferenceTitle == R.string.preference_update_profile) {
        	    Intent intent = new Intent(getActivity(), UpdateProfileActivity.class);
        	    startActivity(intent);
        	} else if (preferenceTitle == R.string.preference_call_sorting_and_handling) {
        	    Intent intent = new Intent(getActivity(), CallSortingAndHandlingActivity.class);
        	    startActivity(intent);
        	} else if (preferenceTitle == R.string.preference_set_alarms || 
        			preferenceTitle == R.string.preference_set_alarm_notifications) {
        		Intent intent = new Intent(getActivity(), SetAlarmsActivity.class);
				startActivity(intent);
        	} else if (preferenceTitle == R.string.preference_refresh_call_data) {
        	    // The target fragment routes the button result to onDialogButtonClick, and the tag
        	    // picks the branch there. A null positive label with a cancel label gives a
        	    // two-button confirmation.
        	    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null,
                        getString(R.string.refresh_call_data_confirmation), null, getString(R.string.cancel));
        	    alertDialogFragment.setTargetFragment(this, 0);
        	    alertDialogFragment.show(getFragmentManager(), ALERT_DIALOG_TAG_REFRESH_CALL_DATA);
        	} else if (preferenceTitle == R.string.preference_sync_contacts) {
        	    Intent intent = new Intent(getActivity(), SyncContactsActivity.class);
                startActivity(intent);
        	} else if (preferenceTitle == R.string.preference_log_out) {
        	    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null,
                        getString(R.string.log_out_confirmation), null, getString(R.string.cancel));
        	    alertDialogFragment.setTargetFragment(this, 0);
        	    alertDialogFragment.show(getFragmentManager(), ALERT_DIALOG_TAG_LOG_OUT);
        	} else if (preferenceTitle == R.string.clear_search_history) {
        	    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null,
                        getString(R.string.clear_search_history_confirmation), null, getString(R.string.cancel));
                alertDialogFragment.setTargetFragment(this, 0);
                alertDialogFragment.show(getFragmentManager(), ALERT_DIALOG_TAG_CLEAR_SEARCH_HISTORY);
        	} else if (preferenceTitle == R.string.preference_how_to_guide) {
        	    Intent howToGuideIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Endpoints.getHowToUrl()));
                startActivity(howToGuideIntent);
        	} else if (preferenceTitle == R.string.preference_contact_support) {
        	    // Fetch the current user's email address based on people.id.
                SharedPreferencesUtilities prefs = new SharedPreferencesUtilities(getActivity());
                long peopleId = prefs.getPeopleId();
        	    // This assumes a Person row exists for the stored people id, as onCreate does.
        	    Person person = Person.findById(getActivity(), peopleId);
        	    
        	    Intent contactSupportIntent = new Intent(getActivity(), ContactSupport.class);
                contactSupportIntent.putExtra("com.lanravik.lanravik.activity.ContactSupport.EMAIL",
                        person.getEmail());
                startActivity(contactSupportIntent);
        	}
        	else if (preferenceTitle == R.string.preference_personalize_call_actions) {
        	    // Informational dialogs pass no cancel label, and their tags match branches that
        	    // do nothing.
        	    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null,
                        getString(R.string.personalize_call_actions_message), null, null);
                alertDialogFragment.setTargetFragment(this, 0);
                alertDialogFragment.show(getFragmentManager(), ALERT_DIALOG_TAG_PERSONALIZE_CALL_ACTIONS);
        	} else if (preferenceTitle == R.string.preference_update_team_call_log_notifications) {
        	    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null,
                        getString(R.string.update_team_call_log_notifications_message), null, null);
                alertDialogFragment.setTargetFragment(this, 0);
                alertDialogFragment.show(getFragmentManager(), ALERT_DIALOG_TAG_UPDATE_TEAM_CALL_LOG_NOTIFICATIONS);
        	} else if (preferenceTitle == R.string.preference_personalize_team_call_log_actions) {
        	    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null,
                        getString(R.string.personalize_team_call_log_actions_message), null, null);
                alertDialogFragment.setTargetFragment(this, 0);
                alertDialogFragment.show(getFragmentManager(), ALERT_DIALOG_TAG_PERSONALIZE_TEAM_CALL_LOG_ACTIONS);
        	}
        }
		// Returns super's result, which is false when the click was swallowed as a double click.
		return isPreferenceTreeClick;
	}
}
