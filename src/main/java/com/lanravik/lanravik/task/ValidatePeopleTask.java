package com.lanravik.lanravik.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.data.Source;
import com.lanravik.lanravik.http.HttpPoster;
import com.lanravik.lanravik.util.Endpoints;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asynchronous task that sends the stored user info, if any, to the server
 * for validation.
 * 
 */
public class ValidatePeopleTask extends BaseTask {

	private static final String TAG = "ValidatePeopleTask";

	private ContentResolver resolver;
	private SharedPreferencesUtilities session;

	/**
	 * Create a new <code>ValidatePeopleTask</code> object.
	 * 
	 * @param context
	 *            a Context object
	 * @param listener
	 *            a ResultListener
	 * @param taskId
	 *            an id to identify the task
	 */
	public ValidatePeopleTask(Context context, ResultListener listener,
			int taskId) {
		super(context, listener, taskId);
		session = new SharedPreferencesUtilities(context);
		resolver = context.getContentResolver();
	}

	/**
	 * Validate the current person. This is done by sending the user's email and
	 * password to the server and getting an access token.
	 * 
	 * @param params
	 *            the version, email, password, deviceType, deviceToken, env,
	 *            appVersion, (otp, or null)
	 * @return the validated source, or null
	 */
	protected Source validatePerson(String... params) {
		// The result stays null unless the server returns status 0 and every field parses.
		Source user = null;
		if (!GeneralUtilities.isNetworkConnected(context)) {
			errorMessage = context.getString(R.string.no_network);
		} else {
			if (Endpoints.logLevel <= Log.VERBOSE) {
				Log.i(TAG, "Validating person.");
			}
			try {
				// params needs at least eight entries, in the order listed above. Only params[7]
				// may be null.
				String version = URLEncoder.encode(params[0], "UTF-8");
				String email = URLEncoder.encode(params[1], "UTF-8");
				String password = URLEncoder.encode(params[2], "UTF-8");
				String deviceType = URLEncoder.encode(params[3], "UTF-8");
				String deviceToken = URLEncoder.encode(params[4], "UTF-8");
				String env = URLEncoder.encode(params[5], "UTF-8");
				String appVersion = URLEncoder.encode(params[6], "UTF-8");
				StringBuilder postContentBuilder = new StringBuilder();
				postContentBuilder.append("version=" + version);
				postContentBuilder.append("&email=" + email);
				postContentBuilder.append("&password=" + password);
				postContentBuilder.append("&deviceType=" + deviceType);
				postContentBuilder.append("&deviceToken=" + deviceToken);
				postContentBuilder.append("&env=" + env);
				postContentBuilder.append("&appVersion=" + appVersion);
				// The otp field is sent only when a code is given, for example on a retry after
				// status 2.
				if (params[7] != null) {
					postContentBuilder.append("&otp="
							+ URLEncoder.encode(params[7], "UTF-8"));
				}
				String response = HttpPoster.post(Endpoints.getLoginUrl(),
						postContentBuilder.toString(), 30000, 30000);

				JSONObject jsonResponse = new JSONObject(response);

				int status = jsonResponse.getInt("status");
				if (status == 0) {
					// User is valid. Extract and save user info somewhere persistent.
					if (Endpoints.logLevel <= Log.VERBOSE) {
						Log.i(TAG, "Successfully validated person.");
					}
					// A missing sessionToken, sourceID or peopleID throws JSONException and
					// reports log_in_failure.
					String sessionToken = jsonResponse.getString("sessionToken");
					long id = jsonResponse.getLong("sourceID");
					long peopleId = jsonResponse.getLong("peopleID");

					// Several stored values come from elsewhere rather than from the request. The
					// device token comes from the saved GCM ID, env from Endpoints, and the app
					// version is fixed at "2.0.0".
					user = new Source(context);
					user.setId(id);
					user.setPeopleId(peopleId);
					user.setDeviceType("A");
					user.setDeviceDesc(Endpoints.deviceName);
					user.setDeviceToken(session.getGcmRegistrationId());
					user.setSessionToken(sessionToken);
					user.setEnv(Endpoints.getAccountTypeCode());
					user.setAppVersion("2.0.0");
					ContentValues values = user.toContentValues();

					// Save the row.
					resolver.insert(Source.SOURCE_URI, values);

					// Get a shared preferences editor.
					SharedPreferences.Editor editor = session.getEditor();
					// These literal keys must stay identical to the keys used wherever the values
					// are read back.
					editor.putString(
							"com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_SESSION_TOKEN",
							user.getSessionToken());
					editor.putLong(
							"com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_SOURCE_ID",
							user.getId());
					editor.putLong(
							"com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_PEOPLE_ID",
							user.getPeopleId());
					// apiPod and syncPod are read after the row insert. If either is missing, the
					// row is already saved, nothing is committed, and resultCode stays unset.
					editor.putString(
							"com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_API_POD",
							jsonResponse.getString("apiPod"));
					editor.putString(
							"com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_SYNC_POD",
							jsonResponse.getString("syncPod"));
					// commit writes synchronously, so the values are stored before success is
					// reported.
					editor.commit();

					// Success.
					resultCode = 0;
				} else if (status == 2) {
					// Require MFA
					resultCode = 2;
					// Status 2 sets resultCode to 2, so the listener can ask for a one-time code
					// instead of treating it as a failure.
					errorMessage = jsonResponse.getString("message");
					user = null;
				} else {
					// Persistent error of some sort. Display error message.
					if (Endpoints.logLevel <= Log.VERBOSE) {
						Log.i(TAG, "Unsuccessfully validated person.");
					}
					errorMessage = jsonResponse.getString("message");
					user = null;
				}
			} catch (IOException e) {
				Log.e(TAG, "IOException. " + e.getMessage());
				e.printStackTrace();
				// Transport and parse failures share the log_in_failure message.
				errorMessage = context.getString(R.string.log_in_failure);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException. " + e.getMessage());
				e.printStackTrace();
				errorMessage = context.getString(R.string.log_in_failure);
			}
		}
		return user;
	}

	/**
	 * Call the <code>onFinish</code> of the listener.
	 * 
	 * @param source
	 *            the validated source, or null
	 */
	protected void finish(Source source) {
		// No null check is made here, so a listener must be supplied.
		listener.onFinish(taskId, resultCode, errorMessage, source);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return validatePerson((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		finish((Source)result);
	}
	
	@Override
	protected void onPreExecute() {
		listener.onStart(taskId);
	}
}
