package com.lanravik.lanravik.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.data.CallsUris;
import com.lanravik.lanravik.data.Person;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

/**
 * Binds call rows whose visible sections follow the FilterMode, which is read again on every bind.
 */
public class CallsAdapter extends CursorAdapter {
	
	private FilterMode filterMode;
	
	private LayoutInflater inflater;
	
	private Person account;
	
	private SharedPreferencesUtilities settings;
	
	public CallsAdapter(Context context, FilterMode filterMode, Cursor c, int flags) {
		super(context, c, flags);
		
		this.filterMode = filterMode;
		
		settings = new SharedPreferencesUtilities(context);
		
		// The account is looked up once here, not for each row.
		account = Person.findById(context, settings.getPeopleId());
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		final CallsViewHolder holder = (CallsViewHolder) view.getTag();
		
		// Visibility is set on every bind because row views are recycled.
		if (filterMode.getMode() == 0) {
			holder.statusLayout.setVisibility(LinearLayout.GONE);
			holder.headlineLayout.setVisibility(RelativeLayout.GONE);
		} else if (filterMode.getMode() == 1) {
			holder.statusLayout.setVisibility(LinearLayout.VISIBLE);
			holder.headlineLayout.setVisibility(RelativeLayout.GONE);
		} else if (filterMode.getMode() == 2) {
			holder.statusLayout.setVisibility(LinearLayout.VISIBLE);
			holder.headlineLayout.setVisibility(RelativeLayout.VISIBLE);
		}
		
		String hexColor = cursor.getString(cursor.getColumnIndex("level_3_top_html"));
		
		// The column holds hex digits without '#', so "3366CC" parses as "#3366CC". A null or
		// malformed value makes parseColor throw.
		holder.colorBar.setBackgroundColor(Color.parseColor("#" + hexColor));
		
		int updatedMark = cursor.getInt(cursor.getColumnIndex("updated_mark"));
		
		// An updated_mark of 1 shows the name in bold; every other value resets it to normal.
		if (updatedMark == 1) {
			holder.callerName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			holder.callerName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		
		int isUrgent = cursor.getInt(cursor.getColumnIndex("is_urgent"));
		
		if (isUrgent != 0) {
			holder.urgentIcon.setImageResource(R.drawable.icon_lightning);
		} else {
			// To make sure it's empty when reusing the view
			holder.urgentIcon.setImageDrawable(null);
		}
		
		// The id column is read as text and must parse as a long, or parseLong throws.
		long callId = Long.parseLong(cursor.getString(cursor.getColumnIndex("id")));
		
		CallLogAction action = CallsUris.findLatestActionByMessageId(context, callId);
		
		if (action != null) {
			holder.initials.setText(action.getInitials());
		} else {
			// To make sure it's empty when reusing the view
			holder.initials.setText("");
		}
		
		String companyName = cursor.getString(cursor.getColumnIndex("caller_company_name"));
		
		TextView companyNameView = (TextView) view.findViewById(R.id.text_view_caller_company_name);
		
		// Without a company line, the name is centered vertically. Adding CENTER_VERTICAL with 0
		// removes that rule again on reused views.
		if (companyName == null || companyName.isEmpty()) {
			companyNameView.setEnabled(false);
			companyNameView.setVisibility(ViewGroup.GONE);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.callerName.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			holder.callerName.setLayoutParams(params);
		} else {
			companyNameView.setEnabled(true);
			companyNameView.setVisibility(ViewGroup.VISIBLE);
			companyNameView.setText(companyName);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.callerName.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			holder.callerName.setLayoutParams(params);
		}
		
		String callerName = cursor.getString(cursor.getColumnIndex("caller_name"));
		
		holder.callerName.setText(callerName);
		
		// Converts the stored timestamp to a short month/day/year with 12-hour time.
		holder.lastStatusDate.setText(DateUtilities.convertDate(
				cursor.getString(cursor.getColumnIndex("last_status_date")), "y-MM-dd'T'HH:mm:ssZ", "M/d/yy h:mm a"));
		
		String headline = cursor.getString(cursor.getColumnIndex("headline"));
		
		// This runs after the mode switch, so an empty headline hides its layout even in mode 2.
		if (headline == null || headline.isEmpty()) {
			holder.headlineLayout.setVisibility(ViewGroup.GONE);
		} else {
			holder.headline.setText(headline);
		}
		
		String actionText = cursor.getString(cursor.getColumnIndex("action_text"));
		
		holder.actionText.setText(actionText);
		
		String statusIcon = cursor.getString(cursor.getColumnIndex("status_icon"));
		
		// Boss to-do rows get a grey background. Other rows are reset to white because views are
		// reused.
		if ("STATUS_BOSS_TODO".equals(statusIcon) ||
				"ACTION_BOSS_TODO".equals(statusIcon)) {
			holder.rootLayout.setBackgroundColor(Color.parseColor("#EDEDED"));
		} else {
			holder.rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = inflater.inflate(R.layout.list_view_item_calls, parent, false);
		
		final CallsViewHolder holder = new CallsViewHolder();
		
		holder.rootLayout = (LinearLayout) view.findViewById(R.id.linear_layout_root);
		holder.colorBar = view.findViewById(R.id.view_color_bar);
		holder.urgentIcon = (ImageView) view.findViewById(R.id.image_view_urgent_icon);
		holder.headerLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_header);
		holder.statusLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_status);
		holder.headlineLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_headline);
		
		holder.callerName = (TextView) view.findViewById(R.id.text_view_caller_name);
		holder.lastStatusDate = (TextView) view.findViewById(R.id.text_view_last_status_date);
		holder.initials = (TextView) view.findViewById(R.id.text_view_initials);
		
		holder.headline = (TextView) view.findViewById(R.id.text_view_headline);

		holder.actionText = (TextView) view.findViewById(R.id.text_view_status_text);
				
		view.setTag(holder);
		
		return view;
		
	}
	
}
