package com.lanravik.lanravik.activity;

import android.app.Fragment;

import com.lanravik.lanravik.fragment.AddNoteFragment;

/**
 * Hosts the note for an action chosen on the call details, forwarding the launching extras as its arguments.
 */
public class AddNoteActivity extends UpNavigationActivity {

	@Override
	protected Fragment createFragment() {
		AddNoteFragment fragment = new AddNoteFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
