/*
 * Completes an SMS password reset. The user types the texted code and a new password, canRepass
 * checks both, and repass sends them to the cloud service to set the new password. On success the
 * login screen opens and this one closes; on failure a dialog appears and the fields keep their
 * text for another try. The background tap hides the keyboard, and the back link closes the screen
 * without resetting anything.
 */
package com.evterex.tee.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.view.AlertDialogFragment;

public class ForgetPassNextActivity extends Activity {
	/**
	 * Both fields are read and trimmed twice per tap, once in canRepass and again in repass.
	 */
	private EditText smsEdit,passEdit;
	private InputMethodManager imm;
	private final static String TAG = "ForgetPassNextActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpass_next_layout);
		ExitApplication.getInstance().addActivity(this);
		Button goback = (Button) findViewById(R.id.forgetpass_next_back);
		goback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		goback.getPaint().setAntiAlias(true);
		goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SpannableString underlineSpan = new SpannableString(goback.getText());
		underlineSpan.setSpan(new UnderlineSpan(), 0, goback.getText().length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		goback.setText(underlineSpan);
		RelativeLayout nextRl=(RelativeLayout) findViewById(R.id.forgetpass_next_rl);
		nextRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
			}
		});
		smsEdit=(EditText) findViewById(R.id.forgetpass_next_code);
		passEdit=(EditText) findViewById(R.id.forgetpass_next_newpass);
		Button repassBtn=(Button) findViewById(R.id.forgetpass_next_complete);
		repassBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				repass();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	};

	/**
	 * Checks in order and stops at the first problem, each with its own dialog: empty code, then
	 * empty password, then password length outside 6 to 20. For example, abc12 (5) fails, abc123
	 * (6) passes, and 21 characters fail.
	 */
	private boolean canRepass() {
		String sms = smsEdit.getText().toString().trim();
		if (sms.isEmpty()) {
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.error), getResources().getString(
					R.string.sms_code_error), getResources().getString(
					R.string.confirm));
			alert.show(getFragmentManager(), TAG);
			return false;
		}
		// Trimmed, so leading or trailing spaces never become part of the new password.
		String pass=passEdit.getText().toString().trim();
		if(pass.isEmpty()){
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.error), getResources().getString(
					R.string.pass_code_error), getResources().getString(
					R.string.confirm));
			alert.show(getFragmentManager(), TAG);
			return false;
		}else if(pass.length()<6||pass.length()>20){
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.faliure), getResources()
					.getString(R.string.not_format_pass), getResources()
					.getString(R.string.confirm));
			alert.show(getFragmentManager(), TAG);
			return false;
		}
		return true;
	}
	private void repass() {
		if (canRepass()) {
			String smsCode =smsEdit.getText().toString().trim();
			String pass = passEdit.getText().toString().trim();
			// The call takes only the code and the new password; this screen holds no phone number
			// and needs no logged-in user.
			AVUser.resetPasswordBySmsCodeInBackground(smsCode,
					pass, new UpdatePasswordCallback() {

						@Override
						public void done(AVException e) {
							if (e == null) {
								// Opens the login screen and finishes this one, so back does not
								// return to the reset form.
								Intent intent = new Intent(
										ForgetPassNextActivity.this,
										LoginActivity.class);
								startActivity(intent);
								ForgetPassNextActivity.this.finish();
							} else {
								// Every error shows this same dialog, whatever its cause.
								AlertDialogFragment alert = new AlertDialogFragment(
										getResources().getString(
												R.string.faliure),
										getResources().getString(
												R.string.sms_error_content),
										getResources().getString(
												R.string.confirm));
								alert.show(getFragmentManager(), TAG);
							}
						}

					});
		}
	}
}
