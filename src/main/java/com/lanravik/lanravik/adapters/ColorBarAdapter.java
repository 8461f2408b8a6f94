package com.lanravik.lanravik.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.lanravik.lanravik.R;

/**
 * Paints the color bar before standard binding. The column holds hex digits without '#'; a null or
 * malformed value makes parseColor throw.
 */
public class ColorBarAdapter extends SimpleCursorAdapter {

	public ColorBarAdapter (Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
	
	@Override
	public void bindView (View view, Context context, Cursor cursor) {
		View colorBar = view.findViewById(R.id.view_color_bar);
		colorBar.setBackgroundColor(Color.parseColor("#" + cursor.getString(cursor.getColumnIndex("level_3_top_html"))));
		super.bindView(view, context, cursor);
	}
	
}
