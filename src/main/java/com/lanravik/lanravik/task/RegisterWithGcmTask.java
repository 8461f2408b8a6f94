package com.lanravik.lanravik.task;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanravik.lanravik.R;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

import java.io.IOException;

/**
 * Registers this device for push messages with the project number and stores the registration
 * id and the app's version code, which StartUpActivity compares on the next start.
 */
public class RegisterWithGcmTask extends BaseTask {

    public RegisterWithGcmTask(Context context, ResultListener listener, int taskId) {
        super(context, listener, taskId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        SharedPreferencesUtilities preferences = new SharedPreferencesUtilities(context);
        try {
            String registrationId = GoogleCloudMessaging.getInstance(context)
                    .register(String.valueOf(preferences.getProjectNumber()));
            preferences.getEditor()
                    .putString("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_GCM_REGISTRATION_ID", registrationId)
                    .putInt("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_VERSION_CODE",
                            GeneralUtilities.getVersionCode(context))
                    .commit();
            resultCode = 0;
        } catch (IOException e) {
            Log.e("RegisterWithGcmTask", "IOException. " + e.getMessage());
            errorMessage = context.getString(R.string.unable_to_process_request);
        }
        return null;
    }
}
