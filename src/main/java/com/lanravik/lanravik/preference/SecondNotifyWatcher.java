package com.lanravik.lanravik.preference;

import android.widget.SeekBar;

/**
 * Moves the second notify seek bar to the number typed, as FirstNotifyWatcher does for the first.
 */
class SecondNotifyWatcher extends FirstNotifyWatcher {

	SecondNotifyWatcher(FutureCallsAlarmDialogPreference preference) {
		super(preference);
	}

	@Override
	SeekBar seekBar() {
		return preference.secondNotifySeek;
	}
}
