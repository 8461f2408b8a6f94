/*
 * Listens for the log-out broadcast and removes the fragment's stored selection, detail level and
 * related keys from the host activity's private preferences. The next session then starts from the
 * defaults that CallsFragment reads.
 */
package com.lanravik.lanravik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class CallsFragmentLogOutReceiver extends BroadcastReceiver {

	final CallsFragment callsFragment;

	CallsFragmentLogOutReceiver(CallsFragment callsFragment) {
		this.callsFragment = callsFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Uses the same activity-private preferences that CallsFragment writes, so the removed
		// keys are the ones it reads.
		SharedPreferences preferences = callsFragment.getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_TAG_ID");
		editor.remove("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL_LOG_ID");
		editor.remove("com.lanravik.lanravik.fragment.CallsFragment.SELECTED_CALL");
		editor.remove("com.lanravik.lanravik.fragment.CallsFragment.CALL_DETAIL_LEVEL");
		editor.remove("com.lanravik.lanravik.fragment.CallsFragment.CALL_LOG");
		editor.remove("com.lanravik.lanravik.fragment.CallsFragment.TAG_NAME");
		editor.remove("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_BOSS");
		editor.remove("com.lanravik.lanravik.fragment.CallsListFragment.SELECTED_LIST");
		editor.commit();
	}

}
