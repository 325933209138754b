/*
 * Starts a password reset by SMS. The trimmed phone number is checked to be non-empty, the cloud
 * service is asked to text a reset code to it, and ForgetPassNextActivity opens once that request
 * succeeds. An empty number and a failed request both lead to the dialog from alertError. The
 * background tap hides the keyboard, and the back link closes the screen.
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
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.view.AlertDialogFragment;

public class ForgetPassActivity extends Activity {
	/**
	 * Read twice per tap, once in canVerify and once in verifyPhone, with the same trim each time.
	 */
	private EditText phoneNumber;
	private InputMethodManager imm;
	private final static String TAG = "ForgetPassActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpass_layout);
		ExitApplication.getInstance().addActivity(this);
		phoneNumber = (EditText) findViewById(R.id.forgetpass_phone);
		Button next = (Button) findViewById(R.id.forgetpass_next);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyPhone();

			}
		});
		Button goback = (Button) findViewById(R.id.forgetpass_back);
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
		RelativeLayout forgetpassRl=(RelativeLayout) findViewById(R.id.forgetpass_rl);
		forgetpassRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
			}
		});

	}

	/**
	 * Only emptiness after trimming is checked here; a malformed number shows up as a failed
	 * request from the service.
	 */
	private boolean canVerify() {
		String phone = phoneNumber.getText().toString().trim();
		if (phone.isEmpty()) {
			alertError();
			return false;
		}
		return true;
	}

	private void verifyPhone() {
		if (canVerify()) {
			// Read again instead of being passed from canVerify; both reads trim, so they give the
			// same value.
			String phone = phoneNumber.getText().toString().trim();
			AVUser.requestPasswordResetBySmsCodeInBackground(phone,
					new RequestMobileCodeCallback() {

						@Override
						public void done(AVException e) {
							if (e == null) {

								// The number is not passed on, because the next screen sends only
								// the code and the new password; this screen stays open below it.
								Intent intent = new Intent(
										ForgetPassActivity.this,
										ForgetPassNextActivity.class);
								startActivity(intent);
							} else {
								alertError();
							}
						}
					});
		}
	}

	/**
	 * Used both for an empty field and for a failed send, so the user sees the same dialog either
	 * way.
	 */
	private void alertError() {
		AlertDialogFragment alert = new AlertDialogFragment(getResources()
				.getString(R.string.sms_send_error), getResources().getString(
				R.string.sms_send_content), getResources().getString(
				R.string.i_know));
		alert.show(getFragmentManager(), TAG);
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
}
