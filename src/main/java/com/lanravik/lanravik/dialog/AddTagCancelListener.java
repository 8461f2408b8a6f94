/*
 * Handles the negative button of the add-tag dialog; onClick does nothing, so the button just
 * closes the dialog.
 */
package com.lanravik.lanravik.dialog;

import android.content.DialogInterface;

class AddTagCancelListener implements DialogInterface.OnClickListener {
	final AddTagDialogFragment owner;
			AddTagCancelListener(AddTagDialogFragment owner){
				this.owner = owner;
			}
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}
