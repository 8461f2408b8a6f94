package com.lanravik.lanravik.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.AvailableTag;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

/**
 * Expandable list of people, each with "All", "Untagged" and tag children showing pending counts.
 * The context must be an Activity.
 */
public class TagTreeAdapter extends ResourceCursorTreeAdapter {
	
	Context context;
	
	Person account;
	
	/**
	 * Static, so every instance shares it; any child with a pending count sets it to true.
	 */
	public static boolean hasUnread = false;
	
	public TagTreeAdapter(Context context, Cursor cursor, int groupLayout,
			int childLayout) {
		
		super(context, cursor, groupLayout, childLayout);
		
		this.context = context;
		
		SharedPreferencesUtilities sharedPreferencesUtilities = new SharedPreferencesUtilities(context);
		account = Person.findById(context, sharedPreferencesUtilities.getPeopleId());
		
	}
	
	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		
		TagViewHolder holder = (TagViewHolder) view.getTag();
		
		String tagValue = cursor.getString(cursor.getColumnIndex("tag_value"));
		
		long bossId = cursor.getLong(cursor.getColumnIndex("boss_id"));
		long tagId = cursor.getLong(cursor.getColumnIndex("id"));
		
		// The synthetic rows are recognized by matching their localized display strings.
		if (tagValue.equals(context.getString(R.string.all))) {
			holder.title.setText(tagValue);
			
			// -1 and -2 match the ids given to the "All" and "Untagged" rows in getChildrenCursor.
			long count = AvailableTag.countPending(context, -1, bossId);
			
			if (count > 0) {
				holder.count.setText(String.valueOf(count));
				holder.count.setBackgroundResource(R.drawable.blue_with_rounded_corners_3);
				
				hasUnread = true;
			} else {
				holder.count.setText("");
				holder.count.setBackground(null);
			}
		} else if (tagValue.equals(context.getString(R.string.untagged))) {
			holder.title.setText(tagValue);
			
			long count = AvailableTag.countPending(context, -2, bossId);
			
			if (count > 0) {
				holder.count.setText(String.valueOf(count));
				holder.count.setBackgroundResource(R.drawable.blue_with_rounded_corners_3);
				
				hasUnread = true;
			} else {
				holder.count.setText("");
				holder.count.setBackground(null);
			}
		} else {
			holder.title.setText("#" + tagValue);
			
			long count = AvailableTag.countPending(context, tagId, bossId);
			
			if (count > 0) {
				holder.count.setText(String.valueOf(count));
				holder.count.setBackgroundResource(R.drawable.blue_with_rounded_corners_3);
				
				hasUnread = true;
			} else {
				holder.count.setText("");
				holder.count.setBackground(null);
			}
		}
		
		// Once hasUnread is set, the logo with the dot is shown. The cast requires the context to
		// be an Activity.
		if (hasUnread) {
			((Activity) this.context).getActionBar().setLogo(R.drawable.action_bar_logo_with_dot);
		} else {
			((Activity) this.context).getActionBar().setLogo(R.drawable.action_bar_logo);
		}
		
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		
		GroupViewHolder holder = (GroupViewHolder) view.getTag();
		
		long personId = cursor.getLong(cursor.getColumnIndex("id"));
		
		// Expanded groups show the down arrow and collapsed groups the up arrow.
		if (isExpanded) {
			holder.indicator.setImageResource(R.drawable.icon_down_arrow);
		} else {
			holder.indicator.setImageResource(R.drawable.icon_up_arrow);
		}
		
		// The signed-in account's group is titled with my_calls; other groups use the name column,
		// upper-cased.
		if (account.getPersonId() == personId) {
			holder.title.setText(context.getString(R.string.my_calls).toUpperCase());
		} else {
			holder.title.setText(cursor.getString(cursor.getColumnIndex("name")).toUpperCase());
		}
		
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		
		long bossId = groupCursor.getLong(groupCursor.getColumnIndex("id"));
		
		String[] selectionArgs = { String.valueOf(bossId) };
		
		Cursor tagsCursor = context.getContentResolver().query(AvailableTag.contentUri, null, "boss_id = ?", selectionArgs, "tag_value ASC");
		
		// "All" and "Untagged" rows come before the boss's tags
		MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "id", "boss_id", "tag_value" });
		
		// These columns match what bindChildView reads. The values are strings and are read back
		// through getLong.
		matrixCursor.addRow(new String[] {"-1", "-1", String.valueOf(bossId), context.getString(R.string.all)});
		matrixCursor.addRow(new String[] {"-2", "-2", String.valueOf(bossId), context.getString(R.string.untagged)});
		
		Cursor[] cursors = { matrixCursor, tagsCursor };
		
		return new MergeCursor(cursors);
		
	}

	@Override
	public View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		
		// The inflated child view gets a holder, so bindChildView avoids repeated lookups.
		View view = super.newChildView(context, cursor, isLastChild, parent);
		
		TagViewHolder holder = new TagViewHolder();
		
		holder.title = (TextView) view.findViewById(R.id.text_view_title);
		holder.count = (TextView) view.findViewById(R.id.text_view_count);
		
		view.setTag(holder);

		return view;
		
	}

	@Override
	public View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		
		View view = super.newGroupView(context, cursor, isExpanded, parent);
		
		GroupViewHolder holder = new GroupViewHolder();
		
		holder.title = (TextView) view.findViewById(R.id.text_view_title);
		holder.indicator = (ImageView) view.findViewById(R.id.image_view_triangle_indicator);
		
		view.setTag(holder);
		
		return view;
		
	}
		
}
