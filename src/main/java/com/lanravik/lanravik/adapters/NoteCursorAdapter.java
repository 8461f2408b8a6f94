package com.lanravik.lanravik.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.util.DateUtilities;

/**
 * Hides the note container whenever the bound note text is blank.
 */
public class NoteCursorAdapter extends SimpleCursorAdapter {

	
	private ViewGroup noteLayout;
	
	public NoteCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
	
	@Override
	public void bindView (View view, Context context, Cursor cursor) {
		
		// Must be set before super.bindView, which calls setViewText for each mapped view and
		// needs this row's layout.
		noteLayout = (ViewGroup) view.findViewById(R.id.relative_layout_note);
		
		super.bindView(view, context, cursor);
		
	}
	
	@Override
	public void setViewText (TextView view, String text) {
		// Reformats the stored timestamp as a short month/day/year with 12-hour time.
		if (view.getId() == R.id.text_view_action_date) {
			text = DateUtilities.convertDate(text, "y-MM-dd'T'HH:mm:ssZ", "M/d/yy h:mm a");
		} else if (view.getId() == R.id.text_view_call_note) {
			
			if (text == null || text.trim().equals("")) {
				noteLayout.setVisibility(ViewGroup.GONE);
			} else {
				noteLayout.setVisibility(ViewGroup.VISIBLE);
			}
			
		}
		
		super.setViewText(view, text);
		
	}
	
}
