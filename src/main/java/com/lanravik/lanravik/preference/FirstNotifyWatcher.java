package com.lanravik.lanravik.preference;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SeekBar;

/**
 * Moves the first notify seek bar to the number typed; the future calls seek bars map one to one
 * to the minutes. Empty text leaves the seek bar where it is.
 */
class FirstNotifyWatcher implements TextWatcher {
	final FutureCallsAlarmDialogPreference preference;

	FirstNotifyWatcher(FutureCallsAlarmDialogPreference preference) {
		this.preference = preference;
	}

	SeekBar seekBar() {
		return preference.firstNotifySeek;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!s.toString().equals("")) {
			seekBar().setProgress(Integer.parseInt(s.toString()));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
