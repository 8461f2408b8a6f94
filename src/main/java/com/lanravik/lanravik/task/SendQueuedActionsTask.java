package com.lanravik.lanravik.task;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lanravik.lanravik.data.CallLogAction;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asynchronous task that sends the queued calls and actions to the server.
 * 
 */
public class SendQueuedActionsTask extends BaseTask {

	private static final String TAG = "SendQueuedActionsTask";

	private ArrayList<CallLogAction> queuedCalls;
	private JSONArray queuedActions;

	/**
	 * Create a new <code>SendQueuedActionsTask</code> object.
	 * 
	 * @param context
	 *            a Context object
	 * @param listener
	 *            a ResultListener
	 * @param taskId
	 *            an id to identify the task
	 */
	public SendQueuedActionsTask(Context context, ResultListener listener,
			int taskId) {
		super(context, listener, taskId);
	}

	/**
	 * Send the queued calls and actions.
	 * 
	 * @param params
	 *            Void.
	 */
	protected Void sendQueuedActions(Void... params) {
		// Only rows with is_queued equal to 1 are read. The flag is cleared in finish, and only
		// after the server reports success, so rows that fail to send are picked up again next
		// time.
		String[] selectionArgs = { String.valueOf(1) };
		Cursor queuedCursor = context.getContentResolver().query(
				CallLogAction.contentUri, null,
				"is_queued = ?", selectionArgs, null);

		// Only continue if there are queued actions.
		if (queuedCursor != null && queuedCursor.getCount() > 0) {

			// Create the JSONArray of actions and the ArrayList of queued
			// CallLogAction objects.
			queuedActions = new JSONArray();
			// Both collections are filled in the same loop, so queuedCalls holds exactly the rows
			// whose JSON goes into the request. finish clears the flag on these objects.
			queuedCalls = new ArrayList<CallLogAction>();
			
			// Create the ArrayList of CallLogAction objects and the JSONArray.
			while (queuedCursor.moveToNext()) {
				long actionId = queuedCursor.getLong(queuedCursor
						.getColumnIndex("id"));
				long sourceId = queuedCursor.getLong(queuedCursor
						.getColumnIndex("source_id"));
				// Each row is reloaded by both id and source_id, and toJson is called on the
				// result directly.
				CallLogAction queuedCall = CallLogAction.findByIdAndSourceId(
						context, actionId, sourceId);
				queuedCalls.add(queuedCall);
				queuedActions.put(queuedCall.toJson());
			}
			
			// Send the queued actions array to the server.
			if (queuedActions.length() > 0) {
				if (Endpoints.logLevel <= Log.VERBOSE) {
					Log.i(TAG, "Sending queued call log actions.");
				}
				try {
					SharedPreferencesUtilities sharedPreferences = new SharedPreferencesUtilities(
							context);
					// String.valueOf(2.0) yields "2.0", which is sent as the request version.
					String version = URLEncoder.encode(String.valueOf(2.0),
							"UTF-8");
					String sessionToken = URLEncoder
							.encode(sharedPreferences.getSessionToken(),
									"UTF-8");
					String queuedActionsArray = URLEncoder
							.encode(queuedActions.toString(), "UTF-8");
					// Each value is URL-encoded first, so any '&' or '=' in the JSON or token
					// cannot split the form fields.
					String postContent = "version=" + version + "&sessionToken="
							+ sessionToken + "&callLogActions="
							+ queuedActionsArray;
					String response = HttpPoster.post(
							Endpoints.getSendCallLogActionsUrl(context),
							postContent, 30000, 30000);

					JSONObject jsonResponse = new JSONObject(response);
					int status = jsonResponse.getInt("status");
					// Only status 0 counts as success. Any other status keeps resultCode as it was
					// and takes the text from the response's "message".
					if (status == 0) {
						if (Endpoints.logLevel <= Log.VERBOSE) {
							Log.i(TAG,
									"Successfully sent queued call log actions.");
						}

						// Success.
						resultCode = 0;
					} else {
						if (Endpoints.logLevel <= Log.VERBOSE) {
							Log.i(TAG,
									"Failed to send queued call log actions.");
						}

						// Error.
						errorMessage = jsonResponse.getString("message");
					}
				} catch (IOException e) {
					// On a transport or parse failure no flags change, so the rows stay queued.
					Log.e(TAG, "IOException. " + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e(TAG, "JSONException. " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		if (queuedCursor != null) {
			queuedCursor.close();
		}

		return null;
	}

	/**
	 * If necessary, update the records in the database and call the
	 * <code>onFinish</code> of the listener.
	 * 
	 * @param result Void.
	 */
	protected void finish(Void result) {
		
		// If the queued actions were sent, update their records in the database.
		if (resultCode == 0) {

			// Set the is_queued flag to 0 (false) for each one.
			for (CallLogAction queuedCall : queuedCalls) {
				// The row is found by its key, id and source id, after its queued flag is cleared.
				queuedCall.setQueued(false);
				context.getContentResolver().update(
						CallLogAction.contentUri,
						queuedCall.toContentValues(),
						"id = ? AND source_id = ?",
						new String[] { String.valueOf(queuedCall.getId()), String.valueOf(queuedCall.getSourceId()) });
			}
		}

		// Call the listener's onFinish method.
		if (listener != null) {
			listener.onFinish(taskId, resultCode, errorMessage, result);
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return sendQueuedActions();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		finish((Void)result);
	}
	
	@Override
	protected void onPreExecute() {
		// The listener is optional here; both callbacks are skipped when it is null.
		if (listener != null)
			listener.onStart(taskId);
	}
}
