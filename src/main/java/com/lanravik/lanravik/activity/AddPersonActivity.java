package com.lanravik.lanravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravik.lanravik.R;
import com.lanravik.lanravik.fragment.AlertDialogFragment;
import com.lanravik.lanravik.fragment.DialogCallback;
import com.lanravik.lanravik.util.AddAssistantStep;
import com.lanravik.lanravik.util.AddReceptionistStep;
import com.lanravik.lanravik.util.AddSharedCallLogMemberStep;
import com.lanravik.lanravik.util.GeneralUtilities;
import com.lanravik.lanravik.util.SetupStepAction;

/**
 * After sign-up, adds the people of the new account one at a time: mode 0 an executive's
 * assistant, 1 the people a receptionist answers for, 2 the members of a shared call log. The
 * step, picked by the mode extra, creates each person and ends the screen.
 */
public class AddPersonActivity extends Activity implements OnClickListener, DialogCallback {

	EditText nameEdit;
	EditText initialsEdit;
	EditText emailEdit;

	SetupStepAction step;

	/** The step for this screen's mode. */
	protected SetupStepAction createStep(int mode, long orgId) {
		if (mode == 1) {
			return new AddReceptionistStep(this);
		} else if (mode == 2) {
			return new AddSharedCallLogMemberStep(this, orgId);
		}
		return new AddAssistantStep(this);
	}

	/** The new account the people are added to. */
	protected long accountId() {
		return getIntent().getLongExtra("com.lanravik.lanravik.activity.AddPersonActivity.KEY_PEOPLE_ID", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		nameEdit = (EditText) findViewById(R.id.edit_text_name);
		initialsEdit = (EditText) findViewById(R.id.edit_text_initials);
		emailEdit = (EditText) findViewById(R.id.edit_text_email);

		step = createStep(getIntent().getIntExtra("com.lanravik.lanravik.activity.AddPersonActivity.KEY_ADD_PERSON_MODE", 0),
				getIntent().getLongExtra("com.lanravik.lanravik.activity.AddPersonActivity.KEY_ORG_ID", 0));
		((TextView) findViewById(R.id.text_view_title)).setText(step.getTitle());
		((TextView) findViewById(R.id.text_view_create_account_text)).setText(step.getDescription());
		Button actionButton = (Button) findViewById(R.id.button_create_account);
		actionButton.setText(step.getActionText());
		actionButton.setOnClickListener(this);
		Button skipButton = (Button) findViewById(R.id.button_skip);
		skipButton.setText(step.getSkipText());
		skipButton.setOnClickListener(this);
	}

	/**
	 * Checked as on the sign-up screen, in order: name, initials, empty e-mail, e-mail format.
	 */
	@Override
	public void onClick(View view) {
		if (GeneralUtilities.isDoubleClick()) {
			return;
		}
		int message = 0;
		if (view.getId() == R.id.button_skip) {
			step.onFinish();
		} else if (TextUtils.isEmpty(nameEdit.getText())) {
			message = R.string.empty_name_message;
		} else if (TextUtils.isEmpty(initialsEdit.getText())) {
			message = R.string.empty_initials_message;
		} else if (TextUtils.isEmpty(emailEdit.getText())) {
			message = R.string.empty_email_message;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText()).matches()) {
			message = R.string.invalid_email_message;
		} else {
			step.createAccount(nameEdit.getText().toString(), initialsEdit.getText().toString(), emailEdit.getText().toString(),
					accountId());
		}
		if (message != 0) {
			AlertDialogFragment.newInstance(null, getString(message)).show(getFragmentManager(), "alertDialogFragment");
		}
	}

	/**
	 * After a person is added the form is cleared for the next one; after the step's closing
	 * message the log-in screen opens.
	 */
	@Override
	public void onDialogButtonClick(AlertDialogFragment dialog, int button) {
		if ("alertDialogFragmentSuccess".equals(dialog.getTag())) {
			Intent intent = new Intent(this, LogInActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (dialog.getTag().startsWith("alertDialogFragmentAdd")) {
			nameEdit.setText(null);
			initialsEdit.setText(null);
			emailEdit.setText(null);
		}
	}
}
