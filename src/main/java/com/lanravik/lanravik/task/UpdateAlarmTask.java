package com.lanravik.lanravik.task;

import android.content.Context;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asynchronous task that sends the current alarm preferences to the server.
 * 
 */
public class UpdateAlarmTask extends BaseTask {

	private static final String TAG = "UpdateAlarmTask";

	/**
	 * This field is both returned and handed to the listener. It stays null unless a response with
	 * status 0 contains "messageAlarm".
	 */
	protected JSONObject alarmMessage;

	/**
	 * Create a new <code>UpdateAlarmTask</code> object.
	 * 
	 * @param context
	 *            a Context object
	 * @param listener
	 *            a ResultListener
	 * @param taskId
	 *            an id to identify the task
	 */
	public UpdateAlarmTask(Context context, ResultListener listener, int taskId) {
		super(context, listener, taskId);
	}

	/**
	 * Update the current alarm preferences on the server.
	 * 
	 * @param params
	 *            the session token, the ID of the message and the state of
	 *            the alarm for the message
	 * @return the updated message alarm, or null
	 */
	protected JSONObject updateAlarm(String... params) {
		// With no network, null is returned without a request and resultCode is left untouched.
		if (!GeneralUtilities.isNetworkConnected(context)) {
			errorMessage = context.getString(R.string.no_network);
			return null;
		}
		if (Endpoints.logLevel <= Log.VERBOSE) {
			Log.i(TAG, "Updating alarm info.");
		}
		
		try {
			// Encode parameters.
			String version = URLEncoder.encode(String.valueOf(2.0), "UTF-8");
			// The expected order is session token, message ID, then alarm state. All three are
			// encoded as given.
			String sessionToken = URLEncoder.encode(params[0], "UTF-8");
			String messageId = URLEncoder.encode(params[1], "UTF-8");
			String alarmActive = URLEncoder.encode(params[2], "UTF-8");
			
			// Make the update request and get the response.
			String postContent = "version=" + version + "&sessionToken="
					+ sessionToken + "&callLogMessageID=" + messageId
					+ "&alarmActive=" + alarmActive;
			String response = HttpPoster.post(
					Endpoints.getUpdateMessageAlarmUrl(context), postContent,
					30000, 30000);

			// Parse the JSON object.
			JSONObject jsonResponse = new JSONObject(response);

			// If status is OK, get the the message alarm info.
			int status = jsonResponse.getInt("status");
			if (status == 0) {

				// getJSONObject throws when "messageAlarm" is missing. In that case resultCode is
				// not set to 0, and the failure message is reported instead.
				alarmMessage = jsonResponse.getJSONObject("messageAlarm");
				resultCode = 0;
			} else {

				// Otherwise, return the error.
				errorMessage = jsonResponse.getString("message");
			}
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException is a subclass of IOException. This catch must therefore
			// stay before the IOException catch.
			Log.e(TAG, "Failed to encode string. " + e.getMessage());
			e.printStackTrace();
			errorMessage = context.getString(R.string.fetch_message_alarm_failure);
		} catch (IOException e) {
			Log.e(TAG, "IOException. " + e.getMessage());
			e.printStackTrace();
			errorMessage = context.getString(R.string.fetch_message_alarm_failure);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException. " + e.getMessage());
			e.printStackTrace();
			errorMessage = context.getString(R.string.fetch_message_alarm_failure);
		}
		return alarmMessage;
	}

	/**
	 * Call the <code>onFinish</code> of the listener with the updated message
	 * alarm.
	 * 
	 * @param alarmMessage
	 *            the result of the background work
	 */
	protected void finish(JSONObject alarmMessage) {
		// The field is passed rather than the parameter. Both hold the same object, since
		// doInBackground returns the field.
		listener.onFinish(taskId, resultCode, errorMessage, this.alarmMessage);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return updateAlarm(Arrays.copyOf(params, params.length, String[].class));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		finish((JSONObject)result);
	}
	
	@Override
	protected void onPreExecute() {
		// No null check is made here, so a listener must be supplied.
		listener.onStart(taskId);
	}
}
