package com.lanravik.lanravik.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the child views looked up once in newView and reused by every bindView.
 */
class CallsViewHolder {
	
	LinearLayout rootLayout;
	View colorBar;
	ImageView urgentIcon;
	RelativeLayout headerLayout;
	RelativeLayout statusLayout;
	RelativeLayout headlineLayout;
	TextView callerName;
	TextView lastStatusDate;
	TextView initials;
	TextView headline;
	TextView actionText;
	
}
