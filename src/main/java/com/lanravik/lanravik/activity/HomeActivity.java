/*
 * Base activity that, each time it resumes, starts a background fetch of call log actions and a
 * send of queued actions, then takes their results through the ResultListener callbacks. Request
 * code 0 marks the fetch and 1 the send. Only a fetch that finishes with result code 0 changes
 * anything: it stores the larger of the old and new max call log action id, plus the current time
 * as the last fetch date. The preferences helper is created in onResume, so onFinish depends on
 * onResume having run first. Subclasses can turn off either task with the flags, and the options
 * menu opens the settings, add-a-call or make-a-call screens.
 */
package com.lanravik.lanravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.task.FetchCallLogActionsTask;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendQueuedActionsTask;
import com.lanravik.lanravik.util.DateUtilities;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

public class HomeActivity extends Activity implements ResultListener {
    private SharedPreferencesUtilities preferences;

    /**
     * Set to true if call log actions should be fetched when the activity is resumed
     */
    protected boolean fetchCallLogActions = true;

    /**
     * Set to true if SendQueuedActionsTask should run when the activity is resumed
     */
    protected boolean sendQueuedActions = true;

    /**
     * Screen state that a subclass resets when it is created.
     */
    protected boolean promptShown;
    protected boolean loadingDone;

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh helper is built on every resume, and onFinish reads and writes through this same
        // field.
        preferences = new SharedPreferencesUtilities(this);

        if (fetchCallLogActions) {
            // The version string, session token and stored last fetch date become the task's
            // execute arguments, so the date that onFinish saved after the previous successful
            // fetch is the one sent next.
            new FetchCallLogActionsTask(this, this, 0).execute(String.valueOf(2.0), preferences.getSessionToken(),
                    preferences.getLastFetchDate());
        }
        if (sendQueuedActions) {
            new SendQueuedActionsTask(this, this, 1).execute();
        }
    }

    @Override
    public void onStart(int requestCode) {
    }

    @Override
    public void onFinish(int requestCode, int resultCode, String message, Object result) {
        // Only result code 0 is acted on here, so a failed fetch and every result of the send task
        // (request code 1) leave the preferences unchanged.
        if (resultCode == 0) {
            if (requestCode == 0) {
                // The result must be a non-null Long, because the comparison below unboxes it.
                Long newMaxId = (Long)result;

                SharedPreferences.Editor editor = preferences.getEditor();

                Long oldMaxId = preferences.getMaxCallLogActionId();
                // Keeps the stored id from going backwards. With a stored 120, a new 95 leaves 120
                // in place, while a new 140 replaces it.
                if (newMaxId > oldMaxId) {
                    editor.putLong("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_MAX_CALL_LOG_ACTION_ID", newMaxId);
                }

                // look up current time
                String now = DateUtilities.formatNow("y-MM-dd'T'HH:mm:ssZ");

                // save last fetch date
                editor.putString("com.lanravik.lanravik.util.SharedPreferencesUtilities.KEY_LAST_FETCH_DATE", now);
                // commit writes the id and the date together and returns only once the write is
                // done.
                editor.commit();
            }
        }
    }

    @Override
    public void onData(int requestCode, Object data) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is not used; this method's own return value decides.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_item_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);

        } else if (item.getItemId() == R.id.menu_item_action_add_a_call) {
             Intent intent = new Intent(this, AddACallOptionsActivity.class);
             startActivity(intent);
        } else if (item.getItemId() == R.id.menu_item_action_make_a_call) {
             // The same screens in their make-a-call mode: the call is dialled and logged.
             Intent intent = new Intent(this, AddACallOptionsActivity.class);
             // Same destination as add-a-call; only this extra switches that screen into its
             // make-a-call mode.
             intent.putExtra("com.lanravik.lanravik.activity.AddACallOptionsActivity.INTENT_EXTRA_IS_MAKE_A_CALL", true);
             startActivity(intent);
        } else {
            // Returning false lets other handlers process menu items not matched here.
            return false;
        }
        return true;
    }
}
