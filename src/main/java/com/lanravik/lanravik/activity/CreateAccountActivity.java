/*
 * Collects name, initials, company, email and password for a new account, validates them and hands
 * them to a CreateAccountStep chosen by an intent mode. onCreate binds the views and routes clicks
 * through onClick and the name field's focus loss through onFocusChange. It also uses the chosen
 * step for the screen's title and description. A click on create runs the validation chain and
 * calls the step's createAccount only when every check passes; the show toggle flips the password
 * field between masked and plain text.
 */
package com.lanravik.lanravik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.util.CreateAccountStep;
import com.lanravik.lanravik.util.CreateAssistantAccountStep;
import com.lanravik.lanravik.util.CreateExecutiveAccountStep;
import com.lanravik.lanravik.util.CreateReceptionistAccountStep;
import com.lanravik.lanravik.util.CreateSharedCallLogAccountStep;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.fragment.AlertDialogFragment;

public class CreateAccountActivity extends Activity implements OnClickListener, OnFocusChangeListener{

	TextView titleView;
	TextView createAccountTextView;
	EditText nameEdit;
	EditText initialsEdit;
	EditText companyNameEdit;
	EditText emailEdit;
	EditText passwordEdit;
	TextView showPasswordToggle;
	Button createAccountButton;
	ImageView backArrow;
	
	/**
	 * Set once in onCreate from the mode extra; both the header text and account submission go
	 * through it.
	 */
	CreateAccountStep accountCreator;
	
	private void togglePasswordVisibility(View view){
		int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		// Compared for exact equality, so a masked field carrying any additional input-type flags
		// is treated as visible, and the first click masks it with this plain value.
		if(passwordEdit.getInputType()==inputType){
			showPasswordToggle.setText(R.string.hide);
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		else{
			showPasswordToggle.setText(R.string.show);
			passwordEdit.setInputType(inputType);
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, showing a single alert: name,
	 * initials, empty email, email pattern, empty password, then password rule. The company name
	 * is not checked and may be passed empty.
	 */
	private void submitAccount(View view){
		
		if(TextUtils.isEmpty(nameEdit.getText())){
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.empty_name_message));
			dialog.show(getFragmentManager(), "alertDialogFragment");
		}
		else if(TextUtils.isEmpty(initialsEdit.getText())){
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.empty_initials_message));
			dialog.show(getFragmentManager(), "alertDialogFragment");
		}
		else if(TextUtils.isEmpty(emailEdit.getText())){
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.empty_email_message));
			dialog.show(getFragmentManager(), "alertDialogFragment");
		}
		else if(!Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText()).matches()){
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.invalid_email_message));
			dialog.show(getFragmentManager(), "alertDialogFragment");
		}
		else if(TextUtils.isEmpty(passwordEdit.getText())){
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.empty_password_message));
			dialog.show(getFragmentManager(), "alertDialogFragment");
		}
		else if(!GeneralUtilities.isValidPassword(passwordEdit.getText().toString())){
			AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, getString(R.string.invalid_password_message));
			dialog.show(getFragmentManager(), "alertDialogFragment");
		}
		else{
			accountCreator.createAccount(companyNameEdit.getText().toString(), nameEdit.getText().toString(), initialsEdit.getText().toString(), emailEdit.getText().toString(), passwordEdit.getText().toString());
		}
	}
	
	private void closeScreen(View view){
		finish();
	}

	@Override
	public void onClick(View view) {
		// Clicks that isDoubleClick flags are ignored entirely, so neither the toggle, the submit
		// nor the back action runs for them.
		if(GeneralUtilities.isDoubleClick()){
			return;
		}
		int id = view.getId();
		switch(id){
		case R.id.text_view_show:
			togglePasswordVisibility(view);
			break;
			
		case R.id.button_create_account:
			submitAccount(view);
			break;
		
		case R.id.image_back_arrow:
			closeScreen(view);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);
		titleView = (TextView) findViewById(R.id.text_view_title);
		createAccountTextView = (TextView) findViewById(R.id.text_view_create_account_text);
		showPasswordToggle = (TextView) findViewById(R.id.text_view_show);
		
		nameEdit = (EditText) findViewById(R.id.edit_text_name);
		initialsEdit = (EditText) findViewById(R.id.edit_text_initials);
		companyNameEdit = (EditText) findViewById(R.id.edit_text_company_name);
		emailEdit = (EditText) findViewById(R.id.edit_text_email);
		passwordEdit = (EditText) findViewById(R.id.edit_text_password);
		createAccountButton = (Button) findViewById(R.id.button_create_account);
		
		backArrow = (ImageView) findViewById(R.id.image_back_arrow);
		showPasswordToggle.setOnClickListener(this);
		createAccountButton.setOnClickListener(this);
		backArrow.setOnClickListener(this);
		
		// Only the name field listens for focus changes, because the initials are derived from it.
		nameEdit.setOnFocusChangeListener(this);
		
		// The mode defaults to 0 when the extra is missing. CreateSharedCallLogActivity sends 3
		// together with the log name and type extras read in that branch.
		int createMode = getIntent().getIntExtra("com.lanravik.lanravik.activity.CreateAccountActivity.KEY_CREATE_ACCOUNT_MODE", 0);
		
		if(createMode==0){
			accountCreator = new CreateExecutiveAccountStep(this);
		}
		else if(createMode==1){
			accountCreator = new CreateAssistantAccountStep(this);
		}
		else if(createMode==2){
			accountCreator = new CreateReceptionistAccountStep(this);
		}
		else if(createMode==3){
			String logName = getIntent().getStringExtra("com.lanravik.lanravik.activity.CreateAccountActivity.KEY_SHARED_CALL_LOG_NAME");
			String logType = getIntent().getStringExtra("com.lanravik.lanravik.activity.CreateAccountActivity.KEY_SHARED_CALL_LOG_TYPE");
			accountCreator = new CreateSharedCallLogAccountStep(this, logName, logType);
		}
		
		titleView.setText(accountCreator.getTitle());
		createAccountTextView.setText(accountCreator.getDescription());		
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch(view.getId()){
		case R.id.edit_text_name:
			// Leaving the name field overwrites whatever the user typed into initials with
			// initials computed from the name.
			if(!hasFocus){
				initialsEdit.setText(GeneralUtilities.getInitials(nameEdit.getText().toString()));
			}
			break;
		}
		
	}
}
