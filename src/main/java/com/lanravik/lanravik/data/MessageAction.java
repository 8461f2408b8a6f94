/*
 * Maps rows of the message_action table, reached through the content resolver at contentUri, to
 * MessageAction objects and back. The static finders query that URI, build instances with the
 * cursor constructor and close the cursor, returning null when nothing matches. fromJson builds an
 * unsaved instance from a JSON object unless a row with the same id already exists. toJson and
 * toContentValues turn an instance back into JSON or into column values. Flags are ints in the
 * table and in memory but booleans in JSON.
 */
package com.lanravik.lanravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAction extends BaseModel implements BaseColumns {

	/**
	 * Built from baseUri with its path set to message_action; every query in this class goes
	 * through this URI.
	 */
	public static final Uri contentUri = baseUri.buildUpon().path("message_action").build();

	private long messageId;
	private long peopleId;
	private long actionId;
	private String messageStateCode;
	/**
	 * The int flag fields hold 0 or 1 when filled by fromJson. toJson reports any nonzero value as
	 * true, and findAllByPeopleId treats any nonzero is_active as active.
	 */
	private int active;
	private int changeable;
	private int statusAffected;
	private int noteAllowed;
	private int shownInWheel;
	/**
	 * Primary sort key of findAllByPeopleId, ascending; a plain number, not a flag.
	 */
	private int wheelOrder;
	private int showUpdateMark;
	private int showTelephoneMark;
	private String statusText;
	private String actionText;
	/**
	 * The icon fields may be null in memory, but getStatusIcon and getActionIcon turn null into an
	 * empty string.
	 */
	private String statusIcon;
	private String actionIcon;
	private String updatedOn;
	/**
	 * Holds a code string; findAllByPeopleId compares it with the code of
	 * ActionType.ACTION_TYPE_ADD_A_CALL.
	 */
	private String actionType;

	public MessageAction(Context context) {
		super(context);
	}

	/**
	 * Create an MessageAction from the contents of a cursor
	 * 
	 * @param cursor
	 *            The cursor containing the data.
	 */
	public MessageAction(Context context, Cursor cursor) {
		// Reads the row the cursor currently points at, so the caller must position it first; the
		// finders pass a null projection, which returns every column named below.
		this(context);
		messageId = cursor.getLong(cursor.getColumnIndex("id"));
		peopleId = cursor.getLong(cursor.getColumnIndex("people_id"));
		actionId = cursor.getLong(cursor.getColumnIndex("action_id"));
		messageStateCode = cursor.getString(cursor.getColumnIndex("message_state_code"));
		active = cursor.getInt(cursor.getColumnIndex("is_active"));
		changeable = cursor.getInt(cursor.getColumnIndex("is_changeable"));
		statusAffected = cursor.getInt(cursor.getColumnIndex("is_status_affected"));
		noteAllowed = cursor.getInt(cursor.getColumnIndex("is_note_allowed"));
		shownInWheel = cursor.getInt(cursor.getColumnIndex("is_shown_in_wheel"));
		wheelOrder = cursor.getInt(cursor.getColumnIndex("wheel_order"));
		showUpdateMark = cursor.getInt(cursor.getColumnIndex("show_update_mark"));
		showTelephoneMark = cursor.getInt(cursor.getColumnIndex("show_telephone_mark"));
		statusText = cursor.getString(cursor.getColumnIndex("status_text"));
		actionText = cursor.getString(cursor.getColumnIndex("action_text"));
		statusIcon = cursor.getString(cursor.getColumnIndex("status_icon"));
		actionIcon = cursor.getString(cursor.getColumnIndex("action_icon"));
		updatedOn = cursor.getString(cursor.getColumnIndex("updated_on"));
		actionType = cursor.getString(cursor.getColumnIndex("action_type"));
	}

	// FIND MESSAGE ACTION BY ID
	public static MessageAction findById(Context context, long id) {
		MessageAction messageAction = null;
		// The id is bound to the ? placeholder as a string rather than concatenated into the
		// selection.
		String selectionArgs[] = { String.valueOf(id) };
		Cursor cursor;
		cursor = context.getContentResolver().query(contentUri, null, "id = ?", selectionArgs, null);

		// The cursor may be null or empty; in that case null is returned. If several rows match,
		// only the first is read.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			messageAction = new MessageAction(context, cursor);
		}
		// Closing here releases the cursor after its row has been copied into the new object,
		// which keeps no reference to it.
		if (cursor != null)
			cursor.close();
		return messageAction;
	}

	// FIND MESSAGE ACTION BY PEOPLE AND ACTION IDs
	public static MessageAction findByPeopleAndAction(Context context, long peopleId, long actionId) {
		MessageAction messageAction = null;
		String selectionArgs[] = { String.valueOf(peopleId), String.valueOf(actionId) };
		Cursor cursor;
		// Both ids must match. With no sort order, which matching row comes first is left to the
		// provider.
		cursor = context.getContentResolver().query(contentUri, null, "people_id = ? AND action_id = ?", selectionArgs, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			messageAction = new MessageAction(context, cursor);
		}
		if (cursor != null)
			cursor.close();

		return messageAction;
	}

	// CREATE NEW MESSAGE ACTION FROM JSON, NULL IF ONE WITH THE SAME ID ALREADY EXISTS
	public static MessageAction fromJson(Context context, JSONObject json) {
		MessageAction messageAction;
		// optLong yields 0 when id is missing or not a number, so such JSON is checked against id
		// 0. Example: if row 42 exists, JSON with id 42 gives null and nothing is rebuilt.
		if (findById(context, json.optLong("id")) != null) {
			messageAction = null;
		} else {
			// Keys absent from the JSON leave fields at their Java defaults, 0 for numbers and
			// null for strings.
			messageAction = new MessageAction(context);
			if (json.has("id"))
				messageAction.setMessageId(json.optLong("id"));
			if (json.has("peopleID"))
				messageAction.setPeopleId(json.optLong("peopleID"));
			if (json.has("actionID"))
				messageAction.setActionId(json.optLong("actionID"));
			// The isNull check matters because optString on a JSON null returns the text "null",
			// which would otherwise be stored.
			if (json.has("messageStateCode") && !json.isNull("messageStateCode"))
				messageAction.setMessageStateCode(json.optString("messageStateCode"));
			if (json.has("isActive"))
				messageAction.setActive(json.optBoolean("isActive") ? 1 : 0);
			if (json.has("isChangeable"))
				messageAction.setChangeable(json.optBoolean("isChangeable") ? 1 : 0);
			if (json.has("isStatusAffected"))
				messageAction.setStatusAffected(json.optBoolean("isStatusAffected") ? 1 : 0);
			if (json.has("isNoteAllowed"))
				messageAction.setNoteAllowed(json.optBoolean("isNoteAllowed") ? 1 : 0);
			if (json.has("isShownInWheel"))
				messageAction.setShownInWheel(json.optBoolean("isShownInWheel") ? 1 : 0);
			if (json.has("wheelOrder"))
				messageAction.setWheelOrder(json.optInt("wheelOrder"));
			if (json.has("showUpdateMark"))
				messageAction.setShowUpdateMark(json.optBoolean("showUpdateMark") ? 1 : 0);
			if (json.has("showTelephoneMark"))
				messageAction.setShowTelephoneMark(json.optBoolean("showTelephoneMark") ? 1 : 0);
			if (json.has("statusText") && !json.isNull("statusText"))
				messageAction.setStatusText(json.optString("statusText"));
			if (json.has("actionText") && !json.isNull("actionText"))
				messageAction.setActionText(json.optString("actionText"));
			if (json.has("statusIcon") && !json.isNull("statusIcon"))
				messageAction.setStatusIcon(json.optString("statusIcon"));
			if (json.has("actionIcon") && !json.isNull("actionIcon"))
				messageAction.setActionIcon(json.optString("actionIcon"));
			if (json.has("updatedOn") && !json.isNull("updatedOn"))
				messageAction.setUpdatedOn(json.optString("updatedOn"));
			if (json.has("actionType") && !json.isNull("actionType"))
				messageAction.setActionType(json.optString("actionType"));
		}

		// The object is only built, not inserted; nothing is written to the table here.
		return messageAction;

	}

	// FIND MESSAGE ACTION BY ACTION ID
	public static MessageAction findByActionId(Context context, long id) {
		MessageAction messageAction = null;
		String selectionArgs[] = { String.valueOf(id) };
		Cursor cursor;
		// Matches on action_id alone, so when several people have the same action, the row
		// returned is whichever the provider lists first.
		cursor = context.getContentResolver().query(contentUri, null, "action_id = ?", selectionArgs, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			messageAction = new MessageAction(context, cursor);
		}
		if (cursor != null)
			cursor.close();

		return messageAction;
	}

	// FIND ALL ACTIVE "ADD A CALL" ACTIONS FOR A PERSON, ORDERED BY WHEEL ORDER AND STATUS TEXT
	public static ArrayList<MessageAction> findAllByPeopleId(Context context, long id) {
		// Stays null, not empty, when no row matches, so callers see null for an empty result.
		ArrayList<MessageAction> messageActionList = null;
		// Arguments bind to the three placeholders in order: the person id, the add-a-call type
		// code, and "0" for the is_active comparison.
		String selectionArgs[] = { String.valueOf(id), ActionType.ACTION_TYPE_ADD_A_CALL.getCode(), String.valueOf(0) };
		Cursor cursor;
		// Rows are sorted by wheel_order, then status_text. Example: (2,"A"), (1,"C"), (1,"B")
		// come back as (1,"B"), (1,"C"), (2,"A").
		cursor = context.getContentResolver().query(contentUri, null, "people_id = ? AND action_type = ? AND is_active <> ?", selectionArgs, "wheel_order ASC, status_text ASC");

		if (cursor != null && cursor.getCount() > 0) {
			messageActionList = new ArrayList<MessageAction>();
			// A fresh cursor sits before the first row, so moveToNext alone visits every row,
			// starting with the first.
			while (cursor.moveToNext()) {
				messageActionList.add(new MessageAction(context, cursor));
			}
		}
		if (cursor != null)
			cursor.close();
		return messageActionList;
	}

	/** Gets the messageId. */
	public long getMessageId() {
		return messageId;
	}

	/**
	 * Sets the active.
	 * 
	 * @param active
	 *            The active to set.
	 */
	public void setActive(int active) {
		this.active = active;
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
	 * Sets the message state code
	 * 
	 * @param messageStateCode
	 *            The message state code to set.
	 */
	public void setMessageStateCode(String messageStateCode) {
		this.messageStateCode = messageStateCode;
	}

	public long getPeopleId() {
		return peopleId;
	}

	public void setChangeable(int changeable) {
		this.changeable = changeable;
	}

	public void setPeopleId(long peopleId) {
		this.peopleId = peopleId;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public long getActionId() {
		return actionId;
	}

	public void setStatusAffected(int statusAffected) {
		this.statusAffected = statusAffected;
	}

	public void setActionId(long id) {
		actionId = id;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public String getMessageStateCode() {
		return messageStateCode;
	}

	public void setNoteAllowed(int noteAllowed) {
		this.noteAllowed = noteAllowed;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public int getActive() {
		return active;
	}

	public void setShownInWheel(int shownInWheel) {
		this.shownInWheel = shownInWheel;
	}

	public void setStatusIcon(String statusIcon) {
		this.statusIcon = statusIcon;
	}

	public int getChangeable() {
		return changeable;
	}

	public void setWheelOrder(int wheelOrder) {
		this.wheelOrder = wheelOrder;
	}

	public void setActionIcon(String actionIcon) {
		this.actionIcon = actionIcon;
	}

	public int getStatusAffected() {
		return statusAffected;
	}

	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}

	public void setShowUpdateMark(int showUpdateMark) {
		this.showUpdateMark = showUpdateMark;
	}

	public int getNoteAllowed() {
		return noteAllowed;
	}

	public void setShowTelephoneMark(int showTelephoneMark) {
		this.showTelephoneMark = showTelephoneMark;
	}

	public int getShownInWheel() {
		return shownInWheel;
	}

	public int getWheelOrder() {
		return wheelOrder;
	}

	public int getShowUpdateMark() {
		return showUpdateMark;
	}

	public int getShowTelephoneMark() {
		return showTelephoneMark;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getActionText() {
		return actionText;
	}

	public String getActionType() {
		return actionType;
	}

	public String getStatusIcon() {
		// Returning "" for null makes toJson always write statusIcon and makes toContentValues
		// skip the column.
		return statusIcon == null ? "" : statusIcon;
	}

	public String getActionIcon() {
		return actionIcon == null ? "" : actionIcon;
	}

	public String getUpdatedOn() {
		return updatedOn;
	}

	/** Converts the object to JSONObject */
	public JSONObject toJson() {
		// putOpt skips null values, so unset string fields are left out of the JSON rather than
		// written as null; the keys match those fromJson reads.
		JSONObject json = new JSONObject();
		try {
			json.putOpt("id", getMessageId());
			json.putOpt("peopleID", getPeopleId());
			json.putOpt("actionID", getActionId());
			json.putOpt("actionType", getActionType());
			json.putOpt("messageStateCode", getMessageStateCode());
			// Int flags become booleans: any nonzero value is written as true.
			json.putOpt("isActive", (getActive() != 0));
			json.putOpt("isChangeable", (getChangeable() != 0));
			json.putOpt("isStatusAffected", (getStatusAffected() != 0));
			json.putOpt("isNoteAllowed", (getNoteAllowed() != 0));
			json.putOpt("isShownInWheel", (getShownInWheel() != 0));
			json.putOpt("wheelOrder", getWheelOrder());
			json.putOpt("showUpdateMark", (getShowUpdateMark() != 0));
			json.putOpt("showTelephoneMark", (getShowTelephoneMark() != 0));
			json.putOpt("statusText", getStatusText());
			json.putOpt("actionText", getActionText());
			// The icon getters never return null, so these two keys are always present, as "" when
			// unset.
			json.putOpt("statusIcon", getStatusIcon());
			json.putOpt("actionIcon", getActionIcon());
			json.putOpt("updatedOn", getUpdatedOn());
		} catch (JSONException e) {
			Log.e("MessageAction", "Failed to convert message action to JSONObject. " + e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	/** Converts the object to ContentValues for saving in the database */
	public ContentValues toContentValues() {
		// Numeric columns are always written. String columns are added only when non-null and
		// non-empty, so an empty string is never stored through this method.
		final ContentValues values = new ContentValues();
		// The id is written explicitly, so a row keeps the id that came from JSON.
		values.put("id", getMessageId());
		values.put("people_id", getPeopleId());
		values.put("action_id", getActionId());
		if (getMessageStateCode() != null && !getMessageStateCode().equals(""))
			values.put("message_state_code", getMessageStateCode());
		values.put("is_active", getActive());
		values.put("is_changeable", getChangeable());
		values.put("is_status_affected", getStatusAffected());
		values.put("is_note_allowed", getNoteAllowed());
		values.put("is_shown_in_wheel", getShownInWheel());
		values.put("wheel_order", getWheelOrder());
		values.put("show_update_mark", getShowUpdateMark());
		values.put("show_telephone_mark", getShowTelephoneMark());
		if (getStatusText() != null && !getStatusText().equals(""))
			values.put("status_text", getStatusText());
		if (getActionText() != null && !getActionText().equals(""))
			values.put("action_text", getActionText());
		if (getStatusIcon() != null && !getStatusIcon().equals(""))
			values.put("status_icon", getStatusIcon());
		if (getActionIcon() != null && !getActionIcon().equals(""))
			values.put("action_icon", getActionIcon());
		if (getUpdatedOn() != null && !getUpdatedOn().equals(""))
			values.put("updated_on", getUpdatedOn());
		if (getActionType() != null && !getActionType().equals(""))
			values.put("action_type", getActionType());
		return values;
	}
}
