/*
 * Maps rows of the message_list table, reached through the content resolver at contentUri, to
 * MessageList objects. findById queries that URI and builds an instance from the first matching
 * row with the cursor constructor, returning null when none matches. fromJson builds an unsaved
 * instance from a JSON object unless a row with the same id exists, and toContentValues gives the
 * column values for saving. The isActive flag is a boolean in JSON and an int in the table.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONObject;

public class MessageList extends BaseModel implements BaseColumns {

	/**
	 * Built from baseUri with its path set to message_list; findById queries it.
	 */
	public static final Uri contentUri = baseUri.buildUpon().path("message_list").build();

	private long messageId;
	private long peopleId;
	/**
	 * Holds 1 or 0 when filled by fromJson, taken from the JSON boolean isActive.
	 */
	private int active;
	private String listCode;
	/**
	 * Kept as a long; fromJson reads it with optLong, which gives 0 for null or non-numeric input.
	 */
	private long listPageOrder;
	private String listText;
	/**
	 * listTag, like listCode and listText, is written to the table only when non-empty.
	 */
	private String listTag;
	/**
	 * The twelve level3 fields, in top, middle and bottom groups of R, G, B and Html, are plain
	 * strings copied as they come; nothing here parses or checks them.
	 */
	private String level3TopR;
	private String level3TopG;
	private String level3TopB;
	private String level3TopHtml;
	private String level3MiddleR;
	private String level3MiddleG;
	private String level3MiddleB;
	private String level3MiddleHtml;
	private String level3BottomR;
	private String level3BottomG;
	private String level3BottomB;
	private String level3BottomHtml;

	public MessageList(Context context) {
		super(context);
	}

	/**
	 * Create an MessageList from the contents of a cursor
	 * 
	 * @param cursor
	 *            The cursor containing the data.
	 */
	public MessageList(Context context, Cursor cursor) {
		// Reads the row the cursor currently points at, so it must be positioned first; findById
		// passes a null projection, which returns every column read below.
		this(context);
		// Column id feeds messageId, the same key that findById and fromJson look up.
		messageId = cursor.getLong(cursor.getColumnIndex("id"));
		peopleId = cursor.getLong(cursor.getColumnIndex("people_id"));
		active = cursor.getInt(cursor.getColumnIndex("is_active"));
		listCode = cursor.getString(cursor.getColumnIndex("list_code"));
		listPageOrder = cursor.getLong(cursor.getColumnIndex("list_page_order"));
		listText = cursor.getString(cursor.getColumnIndex("list_text"));
		listTag = cursor.getString(cursor.getColumnIndex("list_tag"));
		level3TopR = cursor.getString(cursor.getColumnIndex("level_3_top_r"));
		level3TopG = cursor.getString(cursor.getColumnIndex("level_3_top_g"));
		level3TopB = cursor.getString(cursor.getColumnIndex("level_3_top_b"));
		level3TopHtml = cursor.getString(cursor.getColumnIndex("level_3_top_html"));
		level3MiddleR = cursor.getString(cursor.getColumnIndex("level_3_middle_r"));
		level3MiddleG = cursor.getString(cursor.getColumnIndex("level_3_middle_g"));
		level3MiddleB = cursor.getString(cursor.getColumnIndex("level_3_middle_b"));
		level3MiddleHtml = cursor.getString(cursor.getColumnIndex("level_3_middle_html"));
		level3BottomR = cursor.getString(cursor.getColumnIndex("level_3_bottom_r"));
		level3BottomG = cursor.getString(cursor.getColumnIndex("level_3_bottom_g"));
		level3BottomB = cursor.getString(cursor.getColumnIndex("level_3_bottom_b"));
		level3BottomHtml = cursor.getString(cursor.getColumnIndex("level_3_bottom_html"));
	}

	// FIND MESSAGE LIST BY ID
	public static MessageList findById(Context context, long id) {
		MessageList messageList = null;
		// The id is bound to the ? placeholder as a string.
		String selectionArgs[] = { String.valueOf(id) };
		Cursor cursor;
		cursor = context.getContentResolver().query(contentUri, null, "id = ?", selectionArgs, null);

		// A null or empty cursor leaves the result null; with several matches only the first row
		// is read.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			messageList = new MessageList(context, cursor);
		}
		// The cursor is closed once its row has been copied; the new object holds no reference to
		// it.
		if (cursor != null)
			cursor.close();
		return messageList;
	}

	// CREATE NEW MESSAGE LIST FROM JSON, NULL IF ONE WITH THE SAME ID ALREADY EXISTS
	public static MessageList fromJson(Context context, JSONObject json) {
		MessageList messageList;
		// optLong gives 0 for a missing id, so such JSON is checked against id 0. Example: if row
		// 7 already exists, JSON with id 7 returns null and the row is left as it is.
		if (findById(context, json.optLong("id")) != null) {
			messageList = null;
		} else {
			// Fields whose keys are missing keep their Java defaults: 0 for numbers, null for
			// strings.
			messageList = new MessageList(context);
			if (json.has("id"))
				messageList.setMessageId(json.optLong("id"));
			if (json.has("peopleID"))
				messageList.setPeopleId(json.optLong("peopleID"));
			// optBoolean takes true or the string "true" in any case as 1; anything else, JSON
			// null included, gives 0.
			if (json.has("isActive"))
				messageList.setActive(json.optBoolean("isActive") ? 1 : 0);
			// Without the isNull check, optString would turn a JSON null into the text "null" and
			// store it.
			if (json.has("listCode") && !json.isNull("listCode"))
				messageList.setListCode(json.optString("listCode"));
			// No isNull check is needed: a JSON null or non-number gives 0 through optLong.
			if (json.has("listPageOrder"))
				messageList.setListPageOrder(json.optLong("listPageOrder"));
			if (json.has("listText") && !json.isNull("listText"))
				messageList.setListText(json.optString("listText"));
			if (json.has("listTag") && !json.isNull("listTag"))
				messageList.setListTag(json.optString("listTag"));
			// Each level3 key is copied only when present and not JSON null, so absent values stay
			// null and are then left out by toContentValues.
			if (json.has("level3TopR") && !json.isNull("level3TopR"))
				messageList.setLevel3TopR(json.optString("level3TopR"));
			if (json.has("level3TopG") && !json.isNull("level3TopG"))
				messageList.setLevel3TopG(json.optString("level3TopG"));
			if (json.has("level3TopB") && !json.isNull("level3TopB"))
				messageList.setLevel3TopB(json.optString("level3TopB"));
			if (json.has("level3TopHtml") && !json.isNull("level3TopHtml"))
				messageList.setLevel3TopHtml(json.optString("level3TopHtml"));
			if (json.has("level3MiddleR") && !json.isNull("level3MiddleR"))
				messageList.setLevel3MiddleR(json.optString("level3MiddleR"));
			if (json.has("level3MiddleG") && !json.isNull("level3MiddleG"))
				messageList.setLevel3MiddleG(json.optString("level3MiddleG"));
			if (json.has("level3MiddleB") && !json.isNull("level3MiddleB"))
				messageList.setLevel3MiddleB(json.optString("level3MiddleB"));
			if (json.has("level3MiddleHtml") && !json.isNull("level3MiddleHtml"))
				messageList.setLevel3MiddleHtml(json.optString("level3MiddleHtml"));
			if (json.has("level3BottomR") && !json.isNull("level3BottomR"))
				messageList.setLevel3BottomR(json.optString("level3BottomR"));
			if (json.has("level3BottomG") && !json.isNull("level3BottomG"))
				messageList.setLevel3BottomG(json.optString("level3BottomG"));
			if (json.has("level3BottomB") && !json.isNull("level3BottomB"))
				messageList.setLevel3BottomB(json.optString("level3BottomB"));
			if (json.has("level3BottomHtml") && !json.isNull("level3BottomHtml"))
				messageList.setLevel3BottomHtml(json.optString("level3BottomHtml"));
		}
		// The object is only built; nothing is written to the table here.
		return messageList;

	}

	/** Gets the messageId. */
	public long getMessageId() {
		return messageId;
	}

	/**
	 * Sets the message id
	 * 
	 * @param messageId
	 *            The id to set.
	 */
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	/**
	 * Sets the active flag
	 * 
	 * @param active
	 *            The active flag to set.
	 */
	public void setActive(int active) {
		this.active = active;
	}
	
	/**
	 * Sets the list code
	 * @param listCode
	 * 				The list code to set
	 * */
	public void setListCode(String listCode) {
		this.listCode = listCode;
	}
	
	/**
	 * Sets the list text
	 * @param listText
	 * 				The list text to set
	 * */
	public void setListText(String listText) {
		this.listText = listText;
	}
	
	/**
	 * Returns the raw int flag; fromJson sets it to 0 or 1.
	 */
	public int getActive() {
		return active;
	}

	/** Gets the people id. */
	public long getPeopleId() {
		return peopleId;
	}

	/**
	 * Sets the people id.
	 * 
	 * @param peopleId
	 *            The peopleId to set.
	 */
	public void setPeopleId(long peopleId) {
		this.peopleId = peopleId;
	}

	public void setListTag(String listTag) {
		this.listTag = listTag;
	}

	public void setListPageOrder(long listPageOrder) {
		this.listPageOrder = listPageOrder;
	}

	public String getListCode() {
		return listCode;
	}

	public void setLevel3TopR(String level3TopR) {
		this.level3TopR = level3TopR;
	}

	public long getListPageOrder() {
		return listPageOrder;
	}

	public void setLevel3TopG(String level3TopG) {
		this.level3TopG = level3TopG;
	}

	public String getListText() {
		return listText;
	}

	public void setLevel3TopB(String level3TopB) {
		this.level3TopB = level3TopB;
	}

	public String getListTag() {
		return listTag;
	}

	public void setLevel3TopHtml(String level3TopHtml) {
		this.level3TopHtml = level3TopHtml;
	}

	public String getLevel3TopR() {
		return level3TopR;
	}

	public void setLevel3MiddleR(String level3MiddleR) {
		this.level3MiddleR = level3MiddleR;
	}

	public String getLevel3TopG() {
		return level3TopG;
	}

	public void setLevel3MiddleG(String level3MiddleG) {
		this.level3MiddleG = level3MiddleG;
	}

	public String getLevel3TopB() {
		return level3TopB;
	}

	public void setLevel3MiddleB(String level3MiddleB) {
		this.level3MiddleB = level3MiddleB;
	}

	public String getLevel3TopHtml() {
		return level3TopHtml;
	}

	public void setLevel3MiddleHtml(String level3MiddleHtml) {
		this.level3MiddleHtml = level3MiddleHtml;
	}

	public String getLevel3MiddleR() {
		return level3MiddleR;
	}

	public void setLevel3BottomR(String level3BottomR) {
		this.level3BottomR = level3BottomR;
	}

	public String getLevel3MiddleG() {
		return level3MiddleG;
	}

	public void setLevel3BottomG(String level3BottomG) {
		this.level3BottomG = level3BottomG;
	}

	public String getLevel3MiddleB() {
		return level3MiddleB;
	}

	public void setLevel3BottomB(String level3BottomB) {
		this.level3BottomB = level3BottomB;
	}

	public String getLevel3MiddleHtml() {
		return level3MiddleHtml;
	}

	public void setLevel3BottomHtml(String level3BottomHtml) {
		this.level3BottomHtml = level3BottomHtml;
	}
	public String getLevel3BottomR() {
		return level3BottomR;
	}

	public String getLevel3BottomG() {
		return level3BottomG;
	}

	public String getLevel3BottomB() {
		return level3BottomB;
	}

	public String getLevel3BottomHtml() {
		return level3BottomHtml;
	}

	/** Converts the object to ContentValues for saving in the database */
	public ContentValues toContentValues() {
		// Numeric columns are always written. Each string column is added only when non-null and
		// non-empty, so an empty string is never stored through this method.
		final ContentValues values = new ContentValues();
		// The id is written explicitly, so a saved row keeps the id taken from JSON.
		values.put("id", getMessageId());
		values.put("people_id", getPeopleId());
		// is_active and list_page_order go in even when 0, so a zero value is always stored.
		values.put("is_active", getActive());
		if (getListCode() != null && !getListCode().equals(""))
			values.put("list_code", getListCode());
		values.put("list_page_order", getListPageOrder());
		if (getListText() != null && !getListText().equals(""))
			values.put("list_text", getListText());
		if (getListTag() != null && !getListTag().equals(""))
			values.put("list_tag", getListTag());
		// Level3 columns follow the same non-empty rule; a field set to "" is dropped like a null
		// one.
		if (getLevel3TopR() != null && !getLevel3TopR().equals(""))
			values.put("level_3_top_r", getLevel3TopR());
		if (getLevel3TopG() != null && !getLevel3TopG().equals(""))
			values.put("level_3_top_g", getLevel3TopG());
		if (getLevel3TopB() != null && !getLevel3TopB().equals(""))
			values.put("level_3_top_b", getLevel3TopB());
		if (getLevel3TopHtml() != null && !getLevel3TopHtml().equals(""))
			values.put("level_3_top_html", getLevel3TopHtml());
		if (getLevel3MiddleR() != null && !getLevel3MiddleR().equals(""))
			values.put("level_3_middle_r", getLevel3MiddleR());
		if (getLevel3MiddleG() != null && !getLevel3MiddleG().equals(""))
			values.put("level_3_middle_g", getLevel3MiddleG());
		if (getLevel3MiddleB() != null && !getLevel3MiddleB().equals(""))
			values.put("level_3_middle_b", getLevel3MiddleB());
		if (getLevel3MiddleHtml() != null && !getLevel3MiddleHtml().equals(""))
			values.put("level_3_middle_html", getLevel3MiddleHtml());
		if (getLevel3BottomR() != null && !getLevel3BottomR().equals(""))
			values.put("level_3_bottom_r", getLevel3BottomR());
		if (getLevel3BottomG() != null && !getLevel3BottomG().equals(""))
			values.put("level_3_bottom_g", getLevel3BottomG());
		if (getLevel3BottomB() != null && !getLevel3BottomB().equals(""))
			values.put("level_3_bottom_b", getLevel3BottomB());
		if (getLevel3BottomHtml() != null && !getLevel3BottomHtml().equals(""))
			values.put("level_3_bottom_html", getLevel3BottomHtml());
		// Each call returns a fresh ContentValues, filled from the current field values.
		return values;
	}
}
