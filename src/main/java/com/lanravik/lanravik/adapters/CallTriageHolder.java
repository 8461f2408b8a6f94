package com.lanravik.lanravik.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the row's child views, so bindView skips repeated findViewById lookups.
 */
class CallTriageHolder {
	
	CheckBox checkBox;
	TextView callerName;
	TextView phoneNumber;
	TextView callDate;
	ImageView callTypeIcon;

}
