/*
 * Shows a dialog with one text field for a new tag name, wired to AddTagConfirmListener and
 * AddTagCancelListener. The confirm listener calls validateTagName and reads tagNameInput itself,
 * then starts a send task that reports back here through the ResultListener methods. Only onFinish
 * acts on that report; onStart and onData ignore it.
 */
package com.lanravik.lanravik.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.task.ResultListener;

public class AddTagDialogFragment extends DialogFragment implements ResultListener
{

	/**
	 * Set only in onCreateDialog and read by validateTagName and the confirm listener, so neither
	 * may run before the dialog is built.
	 */
	EditText tagNameInput;
	/**
	 * Kept so onFinish can still reach a fragment manager after the dialog has closed; like
	 * tagNameInput, it is only set in onCreateDialog.
	 */
	private Activity host;

	/**
	 * @return  0 = Valid
	 *          1 = Empty
	 *          2 = Not Empty but does not match ^[a-zA-Z0-9\\-]+$
	 */
	final int validateTagName(){
		String tagName = tagNameInput.getText().toString();
		if(tagName.isEmpty()){
			return 1;
		} else if(! tagName.matches("^[a-zA-Z0-9\\-]+$")){
			return 2;
		}
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){

		host = getActivity();
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_fragment_add_tag, null);
		tagNameInput = (EditText)view.findViewById(R.id.edit_text_tag_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setMessage(R.string.add_tag_message).setTitle(R.string.add_new_tag)
		.setPositiveButton(R.string.ok, new AddTagConfirmListener(this))
		.setNegativeButton(R.string.cancel, new AddTagCancelListener(this))
		.setView(view);
		return builder.create();
	}

	@Override
	public void onStart(int requestCode)
	{
	}

	/**
	 * The dialog is closed by the time the tag comes back, so a refusal is shown by the activity
	 * that opened it.
	 */
	@Override
	public void onFinish(int requestCode, int resultCode, String message,
			Object data)
	{
		// A result code of 0 means success and shows nothing; any other code shows the message as
		// given.
		if (resultCode != 0)
		{
			AlertDialogFragment.newInstance(null, message).show(host.getFragmentManager(), "alertDialogFragment");
		}
	}

	@Override
	public void onData(int requestCode, Object data)
	{
	}

}
