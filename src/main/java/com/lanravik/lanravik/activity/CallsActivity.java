/*
 * Hosts a CallsFragment whose arguments combine the launching intent's extras with selections
 * remembered in this activity's private preferences. Each fragment build first copies any boss,
 * list and call-log extras from the current intent into preferences, then reads every key back
 * with per-role defaults, so a launch without extras restores the last selection. A search intent
 * also carries its query to the fragment and records it as a recent suggestion. A new intent
 * replaces the current one and rebuilds the fragment through the same path.
 */
package com.lanravik.lanravik.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.provider.RecentSearchProvider;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;
import com.lanravik.lanravik.fragment.CallsFragment;

import java.util.List;

public class CallsActivity extends SingleFragmentActivity {
	
	/**
	 * Stores only the extras that are present and leaves earlier stored values in place for the
	 * missing ones; commit writes them before buildFragmentArguments reads the same keys back.
	 */
	private void saveIntentExtras(){
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		Intent intent = getIntent();
		
		if(intent.hasExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS")){
			editor.putLong("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", intent.getLongExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", 0));
		}
		
		if(intent.hasExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST")){
			editor.putString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", intent.getStringExtra("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST"));
		}
		
		if(intent.hasExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL_LOG_ID")){
			editor.putLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL_LOG_ID", intent.getLongExtra("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL_LOG_ID", 0));
		}
		editor.commit();
	}

	/**
	 * Falls back on defaults when nothing is stored: list "A", call log id 0 and tag id -1.
	 */
	private Bundle buildFragmentArguments(){
		Bundle bundle = new Bundle();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		SharedPreferencesUtilities userSession = new SharedPreferencesUtilities(this);
		Person loggedIn = Person.findById(this, userSession.getPeopleId());
		
		// For type "B" the default boss is the logged-in person. For "A" it is the first org
		// member returned. For any other type, or a null or empty member list, no boss key is put
		// at all.
		if(loggedIn.getPersonType().equals("B")){
			bundle.putLong("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", preferences.getLong("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", userSession.getPeopleId()));
		}
		else if(loggedIn.getPersonType().equals("A")){
			List<Person> bosses = Person.listOrgMembers(this, userSession.getPeopleId());
			if(bosses!=null && bosses.size()>0){
				bundle.putLong("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", preferences.getLong("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS", bosses.get(0).getPersonId()));
			}
			
		}
		
		bundle.putString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", preferences.getString("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST", "A"));
		bundle.putLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL_LOG_ID", preferences.getLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL_LOG_ID", 0));
		bundle.putLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_TAG_ID", preferences.getLong("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_TAG_ID", -1L));
		return bundle;
	}
	
	@Override
	protected Fragment createFragment() {
		// Must run before buildFragmentArguments so that extras on this intent override stored
		// ones. For example, an intent carrying list "Q" is saved and then read back as "Q"
		// instead of the older stored value.
		saveIntentExtras();
		CallsFragment fragment = new CallsFragment();
		Bundle bundle = buildFragmentArguments();
		
		// A search intent adds its query to the arguments and records it as a recent suggestion.
		// The authority and mode are the provider's own.
		if(Intent.ACTION_SEARCH.equals(getIntent().getAction())){
			String query = getIntent().getStringExtra(SearchManager.QUERY);
			bundle.putString("query", query);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, RecentSearchProvider.AUTHORITY, RecentSearchProvider.MODE);
			suggestions.saveRecentQuery(query, null);
		}
		
		fragment.setArguments(bundle);
		
		return fragment;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent keeps returning the first launching intent, and
		// createFragment would reuse its old extras and action.
		setIntent(intent);
		boolean isQuery = Intent.ACTION_SEARCH.equals(getIntent().getAction());
		// The search flag tells showFragment whether this fragment was built for a query.
		showFragment(createFragment(), isQuery);
	}
}
