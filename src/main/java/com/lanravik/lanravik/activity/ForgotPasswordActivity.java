/*
 * Displays the forgot-password layout and adds no behaviour beyond inflating it.
 */
package com.lanravik.lanravik.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanravik.lanravik.R;

public class ForgotPasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
	}
}
