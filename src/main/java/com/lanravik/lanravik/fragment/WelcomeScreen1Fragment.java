/*
 * First welcome screen, offering sign in and sign up. Either button records in shared preferences
 * that the welcome screen has been shown, then starts the login or account creation activity with
 * NEW_TASK and CLEAR_TASK. Those flags discard the current task, so the back button does not
 * return to the welcome screens. The preferences helper is created in onCreateView, before the
 * buttons that use it can be clicked.
 */
package com.lanravik.lanravik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.CreateAccountStartPage;
import com.lanravik.lanravik.activity.LogInActivity;
import com.lanravik.lanravik.util.SharedPreferencesUtilities;

public class WelcomeScreen1Fragment extends Fragment implements View.OnClickListener {

    SharedPreferencesUtilities prefs;

    /**
     * The flag is saved before the next activity starts, so it stays set even if the user never
     * finishes signing in.
     */
    private void onSignInClicked(View v) {

        // Signals that the user has seen the welcome screen.
        prefs.setHasShownWelcomeScreen(true);

        Intent intent = new Intent(getActivity(), LogInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    private void onSignUpClicked(View v) {

        // Signals that the user has seen the welcome screen.
        prefs.setHasShownWelcomeScreen(true);

        Intent intent = new Intent(getActivity(),
                CreateAccountStartPage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Create an SharedPreferencesUtilities object to manage our shared
        // preferences file.
        prefs = new SharedPreferencesUtilities(getActivity());

        View view = inflater.inflate(
                R.layout.fragment_welcome_screen1, container, false);

        // Find our buttons from the layout.
        Button buttonSignIn = (Button) view
                .findViewById(R.id.button_sign_in);
        Button buttonSignUp = (Button) view
                .findViewById(R.id.button_sign_up);

        // Attach event listeners to our buttons.
        buttonSignIn.setOnClickListener(this);
        buttonSignUp.setOnClickListener(this);

        return view;

    }

    @Override
    public void onClick(View v) {

        // Clicks from any view other than the two buttons fall through both checks and do nothing.
        int id = v.getId();

        if (id == R.id.button_sign_in) {
            onSignInClicked(v);
        }

        else if (id == R.id.button_sign_up) {
            onSignUpClicked(v);
        }

    }

}
