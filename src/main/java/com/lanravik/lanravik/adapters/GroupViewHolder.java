package com.lanravik.lanravik.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a group row's title and expand-indicator views for bindGroupView.
 */
class GroupViewHolder {

	TextView title;
	ImageView indicator;
	
}
