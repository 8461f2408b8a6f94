/*
 * Asks for a shared call log's name and type, then opens CreateAccountActivity in mode 3 with both
 * values as extras. Clicks reach onClick, which ignores flagged double clicks and then either
 * submits or closes the screen. The activity does not finish after the hand-off, so it stays on
 * the back stack.
 */
package com.lanravik.lanravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.fragment.AlertDialogFragment;

public class CreateSharedCallLogActivity extends Activity implements OnClickListener {
	
	EditText nameEdit;
	Button createButton;
	ImageView backArrow;
	RadioGroup logTypeGroup;
	
	/**
	 * An empty name shows an alert and nothing is launched.
	 */
	private void submitSharedCallLog(View view){
		if(TextUtils.isEmpty(nameEdit.getText())){
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.empty_name_message));
			dialog.show(getFragmentManager(), "alertDialogFragment");
		}
		else{
			String logType;
			// Only the queue radio button yields "Q"; any other checked button, or none at all,
			// yields "I".
			if(logTypeGroup.getCheckedRadioButtonId()==R.id.radio_queue_shared_log){
				logType = "Q";
			}
			else{
				logType = "I";
			}
			Intent intent = new Intent(CreateSharedCallLogActivity.this, CreateAccountActivity.class);
			intent.putExtra("com.lanravik.lanravik.activity.CreateAccountActivity.KEY_SHARED_CALL_LOG_NAME", nameEdit.getText().toString());
			intent.putExtra("com.lanravik.lanravik.activity.CreateAccountActivity.KEY_SHARED_CALL_LOG_TYPE", logType);
			// Mode 3 selects the branch of CreateAccountActivity that reads the two shared call
			// log extras.
			intent.putExtra("com.lanravik.lanravik.activity.CreateAccountActivity.KEY_CREATE_ACCOUNT_MODE", 3);
			
			startActivity(intent);
		}
	}
	
	private void closeScreen(View view){
		finish();
	}

	@Override
	public void onClick(View view) {
		// Flagged double clicks are discarded before the view id is examined.
		if(GeneralUtilities.isDoubleClick()){
			return;
		}
		int id = view.getId();
		switch(id){
		case R.id.button_create_shared_call_log:
			submitSharedCallLog(view);
			break;
			
		case R.id.image_back_arrow:
			closeScreen(view);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_shared_call_log);
		
		nameEdit = (EditText) findViewById(R.id.edit_text_shared_call_log_name);
		backArrow = (ImageView) findViewById(R.id.image_back_arrow);
		createButton = (Button) findViewById(R.id.button_create_shared_call_log);
		logTypeGroup = (RadioGroup) findViewById(R.id.radio_group_create_shared_call_log);
		createButton.setOnClickListener(this);
		backArrow.setOnClickListener(this);
	}
}
