/*
 * Offers a choice of account type and starts the matching screen. The executive, assistant and
 * receptionist buttons each launch CreateAccountActivity with a mode extra of 0, 1 or 2. The team
 * button opens CreateSharedCallLogActivity, and the back arrow finishes the host activity. All
 * five views share one click handler, which ignores clicks inside the shared 500 ms double-click
 * window.
 */
package com.lanravik.lanravik.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CreateAccountActivity;
import com.lanravik.lanravik.activity.CreateSharedCallLogActivity;
import com.lanravik.lanravik.util.GeneralUtilities;

/**
 * Fragment that shows buttons for offering which type of contact you are and allow you to
 * start creating an account.
 */
public class CreateAccountStartPageFragment extends Fragment implements View.OnClickListener {
    /**
     * These views are read only in onCreateView, where this fragment is attached to each as its
     * click listener.
     */
    private Button executiveButton;
    private Button assistantButton;
    private Button receptionistButton;
    private Button teamButton;
    private ImageView backArrow;

    private void startExecutiveAccount(View view) {
        Intent createAccountIntent = new Intent(getActivity(), CreateAccountActivity.class);
        // Mode 0 pairs with the executive button. The mode number is the only thing that differs
        // between the three account-type intents.
        createAccountIntent.putExtra("com.lanravik.lanravik.activity.CreateAccountActivity.KEY_CREATE_ACCOUNT_MODE", 0);
        startActivity(createAccountIntent);
    }

    private void startAssistantAccount(View view) {
        Intent createAccountIntent = new Intent(getActivity(), CreateAccountActivity.class);
        // Mode 1 pairs with the assistant button.
        createAccountIntent.putExtra("com.lanravik.lanravik.activity.CreateAccountActivity.KEY_CREATE_ACCOUNT_MODE", 1);
        startActivity(createAccountIntent);
    }

    private void startReceptionistAccount(View view) {
        Intent createAccountIntent = new Intent(getActivity(), CreateAccountActivity.class);
        // Mode 2 pairs with the receptionist button.
        createAccountIntent.putExtra("com.lanravik.lanravik.activity.CreateAccountActivity.KEY_CREATE_ACCOUNT_MODE", 2);
        startActivity(createAccountIntent);
    }

    private void openSharedCallLog(View view) {
        // Unlike the three account-type intents, this one carries no mode extra.
        Intent createAccountIntent = new Intent(getActivity(), CreateSharedCallLogActivity.class);
        startActivity(createAccountIntent);
    }

    private void closeScreen(View view) {
        // Finishes the whole host activity rather than removing only this fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        // A tap within 500 ms of any earlier guarded click anywhere in the app is ignored. This
        // keeps a fast double tap from starting the same activity twice.
        if (!GeneralUtilities.isDoubleClick()) {
            // An id with no matching case does nothing.
            switch (view.getId()) {
                case R.id.button_executive:
                    startExecutiveAccount(view);
                    break;
                case R.id.button_assistant:
                    startAssistantAccount(view);
                    break;
                case R.id.button_receptionist:
                    startReceptionistAccount(view);
                    break;
                case R.id.button_team:
                    openSharedCallLog(view);
                    break;
                case R.id.image_back_arrow:
                    closeScreen(view);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_account_start_page, container, false);

        executiveButton = (Button)rootView.findViewById(R.id.button_executive);
        assistantButton = (Button)rootView.findViewById(R.id.button_assistant);
        receptionistButton = (Button)rootView.findViewById(R.id.button_receptionist);
        teamButton = (Button)rootView.findViewById(R.id.button_team);
        backArrow = (ImageView)rootView.findViewById(R.id.image_back_arrow);

        // Each listener is set only after its view has been looked up, because the fields are null
        // until then.
        executiveButton.setOnClickListener(this);
        assistantButton.setOnClickListener(this);
        receptionistButton.setOnClickListener(this);
        teamButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);

        return rootView;
    }
}
