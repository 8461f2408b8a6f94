package com.lanravik.lanravik.fragment;

/**
 * The callback interface which allows the AlertDialogFragment class to communicate button clicks back to its parent fragment or activity.
 *
 */
public interface DialogCallback
{
	/**
	 * When a button on the dialog is clicked, this method is called to pass the event onto the parent for processing.
	 */
	public void onDialogButtonClick( AlertDialogFragment alertDialogFragment, int button );
}
