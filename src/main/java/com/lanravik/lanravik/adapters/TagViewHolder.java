package com.lanravik.lanravik.adapters;

import android.widget.TextView;

/**
 * Caches a tag row's title and pending-count views for bindChildView.
 */
class TagViewHolder {

	TextView title;
	TextView count;
	
}
