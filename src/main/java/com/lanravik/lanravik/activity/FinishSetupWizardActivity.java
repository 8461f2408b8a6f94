/*
 * Hosts a FinishSetupWizardFragment in the single-fragment shell; onCreate only defers to the
 * superclass.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.fragment.FinishSetupWizardFragment;

public class FinishSetupWizardActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		// No arguments are passed to the fragment.
		return new FinishSetupWizardFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
