/*
 * Hosts exactly one fragment in the fragment_container layout. Subclasses supply that fragment
 * through createFragment, and showFragment replaces whatever the container holds, optionally
 * recording the swap so that Back undoes it.
 */
package com.lanravik.lanravik.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lanravik.lanravik.R;

public abstract class SingleFragmentActivity extends HomeActivity {
    protected abstract Fragment createFragment();

    protected void showFragment(Fragment fragment, boolean isAddToBackStack) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        if (isAddToBackStack) {
            // A null back-stack name means Back simply pops this replacement.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // After recreation the fragment manager puts back the saved fragment itself, so creating
        // one here would replace the restored fragment and lose its state.
        if (savedInstanceState == null) { // only the first time we create the fragment
            showFragment(createFragment(), false);
        }
    }
}
