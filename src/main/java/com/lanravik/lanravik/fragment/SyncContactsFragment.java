package com.lanravik.lanravik.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.activity.FinishSetupWizardActivity;
import com.lanravik.lanravik.task.ResultListener;
import com.lanravik.lanravik.task.SendContactsTask;
import com.lanravik.lanravik.util.GeneralUtilities;

/**
 * Counts the phone's contacts and asks for confirmation, then sends them with SendContactsTask as
 * task 0. Progress is shown in one dialog that onData updates and onFinish dismisses.
 */
public class SyncContactsFragment extends Fragment implements View.OnClickListener, ResultListener, 
        DialogCallback {
    
    Button syncButton;
    
    /* (non-Javadoc)
     * @see com.lanravik.lanravik.task.ResultListener#onStart(int)
     */
    @Override
    public void onStart(int taskId) {
        // The "ProgressDialog" tag must match the lookups in onData and onFinish.
        IndeterminateProgressDialogFragment.newInstance(getString(R.string.syncing_contacts))
        .show(getFragmentManager(), "ProgressDialog");
    }

    /* (non-Javadoc)
     * @see com.lanravik.lanravik.task.ResultListener#onFinish(int, int, java.lang.String, java.lang.Object)
     */
    @Override
    public void onFinish(int taskId, int resultCode, String resultMessage, Object result) {
        // Dismiss progress dialog.
        IndeterminateProgressDialogFragment indeterminateProgressDialog = 
                (IndeterminateProgressDialogFragment) getFragmentManager().findFragmentByTag(
                        "ProgressDialog");
        // The dismiss comes first, so the result dialog never appears over the progress dialog.
        if (indeterminateProgressDialog != null) {
            indeterminateProgressDialog.dismiss();
        }

        if (resultCode == 0) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null, 
                    getString(R.string.send_contacts_data_success));
            alertDialogFragment.show(getFragmentManager(), "alertDialogFragment");
        } else {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null, 
                    resultMessage);
            alertDialogFragment.show(getFragmentManager(), "alertDialogFragment");
        }
    }

    /* (non-Javadoc)
     * @see com.lanravik.lanravik.task.ResultListener#onData(int, java.lang.Object)
     */
    @Override
    public void onData(int taskId, Object data) {
        // data must be a non-null Long, because it is unboxed below. A count above 0 shows how
        // many contacts were sent. 0 or less switches to the updating-server message.
        Long numberOfContactsSent = (Long) data;
        IndeterminateProgressDialogFragment indeterminateProgressDialog = 
                (IndeterminateProgressDialogFragment) getFragmentManager().findFragmentByTag(
                        "ProgressDialog");
        if (indeterminateProgressDialog != null) {
            String message = null;
            if (numberOfContactsSent > 0) {
                message = getString(R.string.sync_contacts_message_6, 
                        String.valueOf(numberOfContactsSent));
                ((AlertDialog) indeterminateProgressDialog.getDialog()).setMessage(message);
            } else {
                ((AlertDialog) indeterminateProgressDialog.getDialog()).setMessage(
                        getString(R.string.updating_server));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.lanravik.lanravik.fragment.DialogCallback#onDialogButtonClick(com.lanravik.lanravik.fragment.AlertDialogFragment, int)
     */
    @Override
    public void onDialogButtonClick(AlertDialogFragment dialog, int which) {
        // No tag check is made: the sync confirmation is the only dialog here that sets this
        // fragment as its target.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Proceed with sending contacts data.
            new SendContactsTask(this.getActivity(), this, 0).execute();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (!GeneralUtilities.isDoubleClick()) {
            //Determine total number of contacts on phone and number of requests sent to the server. 
            ContentResolver contentResolver = getActivity().getContentResolver();
            String[] projectionFields = new String[] {
                ContactsContract.Contacts.LOOKUP_KEY};
            // Only the lookup key is projected, because just the row count is needed.
            Cursor contactsCursor = contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI, projectionFields, null, null, null);
            long numberOfContacts = contactsCursor.getCount();
            // The cursor is closed right after counting, since only getCount() is used.
            contactsCursor.close();
            String message = null;
            // Contacts are sent in batches of 1000.
            if (numberOfContacts <= 1000L) {
                // Up to 1000 contacts fit in one batch, so only the count goes into the message.
                message = getString(R.string.sync_contacts_message_4, 
                        String.valueOf(numberOfContacts));
            } else {
                // Dividing by 1000.0 avoids integer truncation. For example, 2,500 contacts give
                // ceil(2.5) = 3 batches, and the message receives 3 * 2 = 6.
                int numberOfLoops = (int) Math.ceil(numberOfContacts / 1000.0);
                message = getString(R.string.sync_contacts_message_5, 
                        String.format("%,d", numberOfContacts),
                        numberOfLoops * 2);
            }
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(null,
                    message, null, getString(R.string.cancel));
            alertDialogFragment.setTargetFragment(this, 0);
            alertDialogFragment.show(getFragmentManager(), "alertDialogFragment");
        }
    }

    /** Called when SyncContactsFragment is first created.
     * 
     * @param savedInstanceState The saved state of this fragment, if any. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only show the options menu when this fragment is part of the setup wizard.
        if (getArguments() != null) {
            // onCreateOptionsMenu repeats this same check, so the menu is only inflated in wizard
            // mode.
            if (getArguments().getBoolean("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", false)) {
                setHasOptionsMenu(true);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Fragment#onCreateOptionsMenu(android.view.Menu,
     * android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only show the options menu when this fragment is part of the setup wizard.
        if (getArguments() != null) {
            if (getArguments().getBoolean("com.lanravik.lanravik.fragment.SetupWizardFragment.IS_WIZARD", false)) {
                menuInflater.inflate(R.menu.menu_setup_wizard, menu);
                // The wizard menu is shared, and its help item is dropped on this page.
                menu.removeItem(R.id.action_setup_wizard_help);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sync_contacts, container, false);
        
        syncButton = (Button) rootView.findViewById(R.id.button_sync_contacts);
        syncButton.setOnClickListener(this);
        
        
        return rootView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home and Previous both just finish this activity, returning to the previous
                // wizard step.
                getActivity().finish();
                return true;
            case R.id.action_setup_wizard_previous:
                getActivity().finish();
                return true;
            case R.id.action_setup_wizard_next:
                Intent intent = new Intent(getActivity(), FinishSetupWizardActivity.class);
                startActivity(intent);
                return true;
            default:
                return false;
        }
    }
}
