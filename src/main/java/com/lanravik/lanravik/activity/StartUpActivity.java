/*
 * Decides the first screen at launch after checking Google Play Services and, when needed,
 * registering with GCM. onCreate either starts RegisterWithGcmTask, whose onFinish later continues
 * the flow, or routes directly. Routing opens CallsActivity for a stored session, the welcome
 * pager if it was never shown, and log-in otherwise, then finishes this activity. Failures surface
 * as alert dialogs, and a positive button click in one of them closes the activity.
 */
package com.lanravik.lanravik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.RegisterWithGcmTask;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.DialogCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class StartUpActivity extends Activity implements ResultListener, DialogCallback {

	private SharedPreferencesUtilities userSession;

	private void navigateToNextScreen() {
		String sessionToken = userSession.getSessionToken();
		long peopleId = userSession.getPeopleId();
		Intent intent = null;
		// A session needs both a token and a non-zero person id. If either is missing, the user
		// goes to the welcome or log-in path.
		if (sessionToken != null && peopleId != 0) {
			intent = new Intent(StartUpActivity.this,
					CallsActivity.class);
		} else {
			boolean shownWelcome = userSession.hasShownWelcomeScreen();
			if (!shownWelcome) {
				intent = new Intent(StartUpActivity.this,
						ViewPagerActivity.class);
			} else {
				intent = new Intent(StartUpActivity.this,
						LogInActivity.class);
			}
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onStart(int taskId) {
	}

	@Override
	public void onFinish(int taskIndex, int callStatus, String message,
			Object additionalResult) {
		// Status 1 shows the task's message and stops here; any other status continues to the next
		// screen.
		if (callStatus == 1) {
			AlertDialogFragment dialog = AlertDialogFragment
					.newInstance(null, message);
			dialog.show(this.getFragmentManager(), "alertDialogFragment");
		} else {
			navigateToNextScreen();
		}
	}

	@Override
	public void onData(int taskId, Object data) {
	}

	@Override
	public void onDialogButtonClick(AlertDialogFragment dialog, int button) {
		if (button == DialogInterface.BUTTON_POSITIVE) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int googlePlayStatus = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (googlePlayStatus == ConnectionResult.SUCCESS) {
			userSession = new SharedPreferencesUtilities(this);
			boolean versionChanged = userSession.getVersionCode() != GeneralUtilities
					.getVersionCode(this);
			// Registration reruns when the stored version code differs from the installed one or
			// no registration id is stored. Otherwise routing happens immediately.
			if (versionChanged || userSession.getGcmRegistrationId().isEmpty()) {
				RegisterWithGcmTask registerTask = new RegisterWithGcmTask(this, this, 0);
				registerTask.execute();
			} else {
				navigateToNextScreen();
			}
		} else if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayStatus)) {
			// The Play Services dialog is shown, and this activity does no routing after it.
			GooglePlayServicesUtil.getErrorDialog(googlePlayStatus, this, 0).show();
		} else {
			String errorMsg = getString(R.string.google_play_unavailable);
			Log.e("StartUpActivity", "This device does not have Google Play Services installed.");
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, errorMsg);
			dialog.show(this.getFragmentManager(), "alertDialogFragment");
		}
	}
}
