package com.lanravik.lanravik.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CallsActivity;

/**
 * Last step of the setup wizard: Done opens the calls screen in a fresh task, so Back does not
 * return to the wizard.
 */
public class FinishSetupWizardFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_finish_setup_wizard, container, false);
        rootView.findViewById(R.id.button_finish_setup_wizard).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getActivity(), CallsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
