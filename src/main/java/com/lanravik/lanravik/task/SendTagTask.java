package com.lanravik.lanravik.task;

import android.content.Context;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.AvailableTag;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asynchronous task that sends a tag to the server and stores the
 * returned tag in the database.
 */
public class SendTagTask extends BaseTask {

	private static final String TAG = "SendTagTask";

	private SharedPreferencesUtilities preferences;

	/**
	 * Creates a new <code>SendTagTask</code> object.
	 * 
	 * @param context a Context object
	 * @param listener a ResultListener
	 * @param taskId an id to identify the task
	 */
	public SendTagTask(Context context, ResultListener listener, int taskId) {
		super(context, listener, taskId);
		// The preferences helper is built here, so the background step only reads the session
		// token from it.
		preferences = new SharedPreferencesUtilities(context);
	}

	/**
	 * Sends the tag to the server. If one was returned, store it in the
	 * database. If one was not returned, set the error message accordingly.
	 * 
	 * @param params the boss ID and the tag
	 */
	protected Void sendTag(String... params) {
		// With no network, no request is made and resultCode is left untouched. The caller sees
		// only the no_network message.
		if (!GeneralUtilities.isNetworkConnected(context)) {
			errorMessage = context.getString(R.string.no_network);
			return null;
		}
		if (Endpoints.logLevel <= Log.VERBOSE) {
			Log.i(TAG, "Sending tag.");
		}
		try {
			String version = URLEncoder.encode(String.valueOf(2.0), "UTF-8");
			String sessionToken = URLEncoder.encode(
					preferences.getSessionToken(), "UTF-8");
			// params[0] is the boss ID and params[1] the tag. Both must be present, because
			// encoding happens before the request.
			String bossId = URLEncoder.encode(params[0], "UTF-8");
			String tag = URLEncoder.encode(params[1], "UTF-8");
			String postContent = "version=" + version + "&sessionToken="
					+ sessionToken + "&bossID=" + bossId + "&tag=" + tag;
			String response = HttpPoster
					.post(Endpoints.getCreateTagUrl(context), postContent,
							30000, 30000);

			JSONObject jsonResponse = new JSONObject(response);
			int status = jsonResponse.getInt("status");
			if (status == 0) {
				if (Endpoints.logLevel <= Log.VERBOSE) {
					Log.i(TAG, "Successfully sent tag.");
				}

				// Save the tag in the database.
				JSONObject tagObj = jsonResponse.optJSONObject("availableTag");
				AvailableTag availableTag = AvailableTag.fromJson(context,
						tagObj);
				// The tag is stored before resultCode is set. An exception here therefore leaves
				// the task unsuccessful.
				context.getContentResolver().insert(
						AvailableTag.contentUri,
						availableTag.toContentValues());

				// Success.
				resultCode = 0;
			} else {
				if (Endpoints.logLevel <= Log.VERBOSE) {
					Log.i(TAG, "Unsuccessfully sent tag.");
				}

				// Error.
				errorMessage = jsonResponse.getString("message");
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException. " + e.getMessage());
			e.printStackTrace();
			// Transport and parse failures both report the same send_tag_failure text.
			errorMessage = context.getString(R.string.send_tag_failure);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException. " + e.getMessage());
			e.printStackTrace();
			errorMessage = context.getString(R.string.send_tag_failure);
		}

		return null;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return sendTag(Arrays.copyOf(params, params.length, String[].class));
	}
}
