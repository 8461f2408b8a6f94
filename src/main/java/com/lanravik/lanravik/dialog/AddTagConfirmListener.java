/*
 * Handles the positive button of the add-tag dialog. It asks the owning fragment to check the
 * typed tag name, and shows an alert for an empty or disallowed name or for no network. Otherwise
 * it starts a SendTagTask that reports back to that same fragment.
 */
package com.lanravik.lanravik.dialog;

import android.content.DialogInterface;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.task.SendTagTask;
import com.lanravik.lanravik.util.GeneralUtilities;

class AddTagConfirmListener implements DialogInterface.OnClickListener {
	final AddTagDialogFragment owner;
	AddTagConfirmListener(AddTagDialogFragment owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		int tagNameValidStatus = owner.validateTagName();
		// Status 2 means non-empty text with a character other than a letter, digit or hyphen, and
		// 1 means empty text; any other status, in practice 0, goes on to the network check.
		if(tagNameValidStatus == 2){
			AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, owner.getString(R.string.tag_name_character_not_allowed_message));
			alertDialog.show(owner.getFragmentManager(), "alertDialogFragment");
		} else if(tagNameValidStatus == 1){
			AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, owner.getString(R.string.tag_name_empty_message));
			alertDialog.show(owner.getFragmentManager(), "alertDialogFragment");
		} else{
			// Network not available
			if (!GeneralUtilities.isNetworkConnected(owner.getActivity())) {
				AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, owner.getString(R.string.no_network));
				alertDialog.show(owner.getFragmentManager(), "alertDialogFragment");
			} else {
				// The boss id comes from the fragment's arguments under the full key string; with
				// no bundle, or no key (read as -1), nothing is sent and no message is shown.
				if(owner.getArguments() != null){
					long bossId = owner.getArguments().getLong("com.lanravik.lanravik.fragment.AddTagDialog.SELECTED_BOSS_ID", -1L);
					if(bossId >= 0L){
						// The owner is passed as the ResultListener with request code 0, so its
						// onFinish handles the reply; the task gets the id as text plus the raw
						// tag name.
						SendTagTask sendTagTask = new SendTagTask(owner.getActivity(), owner, 0);
						sendTagTask.execute(String.valueOf(bossId), owner.tagNameInput.getText().toString());
					}
				}
			}
		}
	}

}
