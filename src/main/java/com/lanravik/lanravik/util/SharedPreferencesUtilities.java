package com.lanravik.lanravik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility for interacting with application {@link android.content.SharedPreferences}.
 *
 * Keeps a reference to the {@link SharedPreferences} object and provides generic methods
 * to interact with it and methods for common actions to be performed that may not want to be
 *  done directly on the {@link SharedPreferences} object.
 *
 * @see android.content.SharedPreferences
 */
public class SharedPreferencesUtilities {
    /**
     * Every accessor reads and writes this one preferences file, which is chosen at construction.
     */
    private SharedPreferences preferences;

    /**
     * Name of the default preferences file. Changing it makes every value stored under the old
     * name unreachable.
     */
    private static final String SHARED_PREFERENCE_MAIN = "com.lanravik.lanravik." +
            "SharedPreferencesUtilities.SHARED_PREFERENCE_MAIN";
    /**
     * Stored values are found by these exact strings, not by the constant names. Editing a string
     * orphans the value already saved under it.
     */
    private static final String KEY_PEOPLE_ID = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_PEOPLE_ID";
    private static final String KEY_SESSION_TOKEN = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_SESSION_TOKEN";
    private static final String KEY_MAX_CALL_LOG_ACTION_ID = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_MAX_CALL_LOG_ACTION_ID";
    /**
     * The stored key ends in LANRAVIK rather than APP. The string is what is persisted, so keep
     * it as is.
     */
    private static final String KEY_IS_CALL_MADE_FROM_APP = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_IS_CALL_MADE_FROM_LANRAVIK";
    private static final String KEY_SELECTED_CALL_LOG_FOR_MADE_CALL = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_SELECTED_CALL_LOG_FOR_MADE_CALL";
    private static final String KEY_SELECTED_CALL_TAG_FOR_MADE_CALL = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_SELECTED_CALL_TAG_FOR_MADE_CALL";
    private static final String KEY_SELECTED_MESSAGE_FOR_MADE_CALL = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_SELECTED_MESSAGE_FOR_MADE_CALL";
    private static final String KEY_SHOULD_PROCESS_CALL_MADE = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_SHOULD_PROCESS_CALL_MADE";
    private static final String KEY_LAST_FETCH_DATE = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_LAST_FETCH_DATE";
    private static final String KEY_HAS_SHOWN_WELCOME_SCREEN = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_HAS_SHOWN_WELCOME_SCREEN";
    private static final String KEY_GCM_REGISTRATION_ID = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_GCM_REGISTRATION_ID";
    private static final String KEY_VERSION_CODE = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_VERSION_CODE";
    private static final String KEY_API_POD = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_API_POD";
    private static final String KEY_SYNC_POD = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_SYNC_POD";
    private static final String KEY_SOURCE_ID = "com.lanravik.lanravik." +
            "util.SharedPreferencesUtilities.KEY_SOURCE_ID";

    /**
     * Construct a new {@code SharedPreferencesUtilities} instance using an existing
     * {@link SharedPreferences} instance from the main shared preferences.
     * @param context   The context to use for retrieving shared preferences.
     */
    public SharedPreferencesUtilities(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this(context, SHARED_PREFERENCE_MAIN, Context.MODE_PRIVATE);
    }

    /**
     * Construct a new {@code SharedPreferencesUtilities} instance using an existing
     * {@link SharedPreferences} instance from shared preferences with the specified name.
     * @param context   The context to use for retrieving shared preferences.
     * @param name      The name of the shared preferences to retrieve.
     * @param mode      The mode of the shared preferences
     */
    public SharedPreferencesUtilities(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    /**
     * Returns an instance of {@link SharedPreferences.Editor} so custom changes can
     * be made to shared preferences.
     * @return An instance of {@link SharedPreferences.Editor}.
     */
    public SharedPreferences.Editor getEditor() {
        // Each call returns a new editor. Its changes take effect only after commit or apply is
        // called on that same editor.
        return preferences.edit();
    }

    /**
     * Retrieves the people id from shared preferences.
     * @param defaultValue  The default value to return.
     * @return              The people id.
     */
    public long getPeopleId(long defaultValue) {
        return preferences.getLong(KEY_PEOPLE_ID, defaultValue);
    }

    /**
     * Retrieves the people id from shared preferences.
     * @return  The people id.
     */
    public long getPeopleId() {
        // Returns 0 when no id has been saved. getLastTemporaryMessageId then uses the key "0".
        return getPeopleId(0);
    }

    /**
     * Retrieves the session token from shared preferences.
     * @return  The session token.
     */
    public String getSessionToken() {
        // Returns null when no token is stored, unlike the pod and registration getters, which
        // return an empty string.
        return getSessionToken(null);
    }

    /**
     * Retrieves the API server pod from shared preferences.
     * @return  The pod name.
     */
    public String getApiPod() {
        return preferences.getString(KEY_API_POD, "");
    }

    /**
     * Retrieves the Sync server pod from shared preferences.
     * @return  The pod name.
     */
    public String getSyncPod() {
        return preferences.getString(KEY_SYNC_POD, "");
    }

    /**
     * Retrieves the app version code from shared preferences.
     * @return  The build number.
     */
    public int getVersionCode() {
        // Returns 0 when no version code has been stored yet.
        return preferences.getInt(KEY_VERSION_CODE, 0);
    }

    /**
     * Retrieves the GCM registration id from shared preferences.
     * @return  The registration id.
     */
    public String getGcmRegistrationId() {
        return preferences.getString(KEY_GCM_REGISTRATION_ID, "");
    }

    /**
     * Retrieves the session token from shared preferences.
     * @param defaultValue  The default value to return.
     * @return              The session token.
     */
    public String getSessionToken(String defaultValue) {
        return preferences.getString(KEY_SESSION_TOKEN, defaultValue);
    }

    /**
     * Retrieves the project number.
     * @return  The project number to be used with the GCM api.
     */
    public long getProjectNumber() {
        // This value comes only from ServerConfig.rootUrlVersion, not from preferences. Any value
        // other than 1 selects the second number.
        if (ServerConfig.rootUrlVersion == 1) {
            return 111111111111L;
        } else {
            return 222222222222L;
        }
    }

    /**
     * Retrieves the last temporary message id, stored under the current people id.
     * @param defaultValue  The default value to return.
     * @return              The stored value.
     */
    public long getLastTemporaryMessageId(long defaultValue) {
        // The key is the current people id as decimal text. For example, id 42 reads key "42", and
        // with no id saved the key is "0".
        return preferences.getLong(String.valueOf(getPeopleId()), defaultValue);
    }

    /**
     * Retrieves the last temporary message id, stored under the current people id.
     * @return  The stored value.
     */
    public long getLastTemporaryMessageId() {
        return getLastTemporaryMessageId(0);
    }

    /**
     * Stores the last temporary message id under the current people id.
     * @param value The value to store.
     * @return  True if shared preference was successfully saved.
     */
    public boolean setLastTemporaryMessageId(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Written under the id that is current at call time. If the people id changes later,
        // getLastTemporaryMessageId no longer sees this value.
        editor.putLong(String.valueOf(getPeopleId()), value);

        // commit writes synchronously and reports whether the write succeeded. Every setter in
        // this class returns that result.
        return editor.commit();
    }

    /**
     * Retrieves the call log action id that was most recently created on the client.
     * @return  The call log action id.
     */
    public long getMaxCallLogActionId() {
        return getMaxCallLogActionId(0);
    }

    /**
     * Retrieves the call log action id that was most recently created on the client.
     * @return  The call log action id.
     */
    public long getMaxCallLogActionId(long defaultValue) {
        return preferences.getLong(KEY_MAX_CALL_LOG_ACTION_ID, defaultValue);
    }

    /**
     * Set the call log action id that was most recently created on the client.
     * @param callLogActionId   The call log action id.
     * @return  True if shared preference was successfully saved.
     */
    public boolean setMaxCallLogActionId(long callLogActionId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_MAX_CALL_LOG_ACTION_ID, callLogActionId);

        return editor.commit();
    }

    /**
     * Check if the current call being made is done so from the app.
     * @return True if a call is being made from the app, false otherwise.
     */
    public boolean isCallMadeFromApp() {
        // Returns false when the flag was never set.
        return preferences.getBoolean(KEY_IS_CALL_MADE_FROM_APP, false);
    }

    /**
     * Set whether or not the current call is being made from the app.
     * @param isCallMadeFromApp  True if the call is made from the app, false otherwise.
     * @return  True if shared preference was successfully saved.
     */
    public boolean setCallMadeFromApp(boolean isCallMadeFromApp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_CALL_MADE_FROM_APP, isCallMadeFromApp);

        return editor.commit();
    }

    /**
     * Retrieves the call log id that was selected by the user to associate with a made call. This
     * is set when an outbound call is requested when the call log is displayed.
     * @return  The call log id.
     */
    public String getSelectedCallLogForMadeCall() {
        // Returns an empty string when no call log was selected.
        return preferences.getString(KEY_SELECTED_CALL_LOG_FOR_MADE_CALL, "");
    }

    /**
     * Set the call log id that should be associated with the currently applied call.
     * @param callLogId The call log id as a string.
     * @return  True if shared preference was successfully saved.
     */
    public boolean setSelectedCallLogForMadeCall(String callLogId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SELECTED_CALL_LOG_FOR_MADE_CALL, callLogId);

        return editor.commit();
    }

    /**
     * Retrieves the call tag/list id that was selected by the user to associate with a made call.
     * This is set when an outbound call is requested when the contact is displayed.
     * @return  The call tag/list id.
     */
    public String getSelectedCallTagForMadeCall() {
        return preferences.getString(KEY_SELECTED_CALL_TAG_FOR_MADE_CALL, "");
    }

    /**
     * Set the call tag/list id that should be associated with the currently applied call.
     * @param callListId The call list id as a string.
     * @return  True if shared preference was successfully saved.
     */
    public boolean setSelectedCallTagForMadeCall(String callListId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SELECTED_CALL_TAG_FOR_MADE_CALL, callListId);

        return editor.commit();
    }

    /**
     * Retrieves the message id that was selected by the user to associate with a made call. This
     * is set when an outbound call is requested when the contact is displayed.
     * @return  The message id.
     */
    public long getSelectedMessageForMadeCall() {
        // Returns 0 when no message was selected.
        return preferences.getLong(KEY_SELECTED_MESSAGE_FOR_MADE_CALL, 0);
    }

    /**
     * Set the message id that should be associated with the currently applied call.
     * @param messageId   The message id.
     * @return  True if shared preference was successfully saved.
     */
    public boolean setSelectedMessageForMadeCall(long messageId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_SELECTED_MESSAGE_FOR_MADE_CALL, messageId);

        return editor.commit();
    }

    /**
     * Check if the phone number of a call made from the app should be attached to a call log.
     * @return  True if the number being dialed should be associated with a call log, false otherwise.
     */
    public boolean shouldProcessCallMade() {
        // Defaults to true, so a missing key means the call should be processed.
        return preferences.getBoolean(KEY_SHOULD_PROCESS_CALL_MADE, true);
    }

    /**
     * Set whether or not the phone number that the user is calling should be associated with a
     * call log.
     * @param shouldProcessCallMade True if the number being dialed should be associated with a
     *                              call log, false otherwise.
     * @return  True if shared preference was successfully saved.
     */
    public boolean setShouldProcessCallMade(boolean shouldProcessCallMade) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOULD_PROCESS_CALL_MADE, shouldProcessCallMade);

        return editor.commit();
    }

    /**
     * Remove the should-process-call-made flag from storage.
     * @return  True if shared preference was successfully saved.
     */
    public boolean removeShouldProcessCallMade() {
        SharedPreferences.Editor editor = preferences.edit();
        // After removal, shouldProcessCallMade returns true again, not false.
        editor.remove(KEY_SHOULD_PROCESS_CALL_MADE);

        return editor.commit();
    }

    /**
     * Retrieves the id of the source used to create the person.
     * @param defaultValue  The default value to return.
     * @return  The source id.
     */
    public long getSourceId(long defaultValue) {
        return preferences.getLong(KEY_SOURCE_ID, defaultValue);
    }

    /**
     * Retrieves the id of the source used to create the person.
     * @return  The source id.
     */
    public long getSourceId() {
        return getSourceId(0);
    }

    /**
     * Check if the welcome screen has already been shown.
     * @return  True if the welcome screen has been shown, false otherwise.
     */
    public boolean hasShownWelcomeScreen() {
        return preferences.getBoolean(KEY_HAS_SHOWN_WELCOME_SCREEN, false);
    }

    /**
     * Set whether or not the welcome screen has been shown.
     * @param hasShownWelcomeScreen True if the welcome screen has been shown, false if not.
     * @return  True if shared preference was successfully saved.
     */
    public boolean setHasShownWelcomeScreen(boolean hasShownWelcomeScreen) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_HAS_SHOWN_WELCOME_SCREEN, hasShownWelcomeScreen);

        return editor.commit();
    }

    /**
     * Helper function to remove all common shared preferences
     */
    public boolean clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key in this file. That includes the people id, session token, welcome flag
        // and per-person values, not only call state.
        editor.clear();

        return editor.commit();
    }

    public String getLastFetchDate() {
        // Returns null when no fetch date has been stored.
        return preferences.getString(KEY_LAST_FETCH_DATE, null);
    }

}
