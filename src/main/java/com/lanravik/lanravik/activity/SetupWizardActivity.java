/*
 * Hosts a SetupWizardFragment with no arguments in the single-fragment shell; onCreate only defers
 * to the superclass.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.lanravik.lanravik.fragment.SetupWizardFragment;

public class SetupWizardActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new SetupWizardFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
