package com.lanravik.lanravik.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.FinishSetupWizardActivity;
import com.lanravik.lanravik.activity.UpdateProfileActivity;
import com.lanravik.lanravik.util.GeneralUtilities;

/**
 * Fragment whose content provides options for starting or skipping the set up wizard.
 */
public class SetupWizardFragment extends Fragment implements View.OnClickListener {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change.
     */
    public SetupWizardFragment() {}
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_wizard, container, false);

        Button startWizardButton = (Button) rootView.findViewById(R.id.button_start_setup_wizard);
        startWizardButton.setOnClickListener(this);
        Button skipWizardButton = (Button) rootView.findViewById(R.id.button_skip_setup_wizard);
        skipWizardButton.setOnClickListener(this);
        return rootView;

    }
    
    public void onStartWizardClick(View view) {
        Intent intent = new Intent(getActivity(), UpdateProfileActivity.class);
        // The receiver must read this exact key. SyncContactsFragment checks the same literal in
        // its arguments to decide whether it shows the wizard menu.
        intent.putExtra("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", true);
        startActivity(intent);
    }
    
    public void onSkipWizardClick(View view) {
        Intent intent = new Intent(getActivity(), FinishSetupWizardActivity.class);
        startActivity(intent);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // A double click is ignored, so neither screen can be opened twice.
        if (!GeneralUtilities.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.button_start_setup_wizard:
                    onStartWizardClick(view);
                    break;
                case R.id.button_skip_setup_wizard:
                    onSkipWizardClick(view);
                    break;
                default:
                    break;
            }
        }
    }
}
