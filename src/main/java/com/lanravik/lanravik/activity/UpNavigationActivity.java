/*
 * Configures the action bar before the single-fragment layout is built. When the intent marks a
 * setup wizard it splits the action bar on narrow screens; otherwise it shows an Up button, and
 * pressing that button finishes the activity.
 */
package com.lanravik.lanravik.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

public abstract class UpNavigationActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // If the extra is missing the default is false, so the Up button is shown.
        boolean isWizard = intent.getBooleanExtra("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", false);

        if (isWizard) {
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        } else {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The superclass onCreate, which sets the content view, runs only after the window and
        // action bar options above are set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and call items are still acted on inside the super call; its return value is
        // not used.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen and returns to whatever activity is beneath it, instead of
                // starting a parent activity.
                finish();
                return true;
            default:
                return false;
        }
    }
}
