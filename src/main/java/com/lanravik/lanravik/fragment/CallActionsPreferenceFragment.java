package com.lanravik.lanravik.fragment;

/**
 * The call actions of one type (ManageCallActionsActivity's ACTION_TYPE), each turned on or off
 * and sent as in the setup wizard's step, without the wizard menu.
 */
public class CallActionsPreferenceFragment extends ActionSetupWizardFragment {
}
