/*
 * Finishes binding a phone number by SMS code, in one of three modes picked in onCreate from the
 * logged-in user and the name extra. With no user logged in it signs up a new user with the name,
 * password and number. With a name it continues a register flow using the account just made. With
 * neither it puts the number on the logged-in user and requests a code for it. The typed code goes
 * through canVerify and verify, which checks it with the cloud service and, in the register flow,
 * logs in with the passed name and password before opening MainActivity.
 */
package com.evterex.tee.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.view.AlertDialogFragment;
import com.evterex.tee.view.CallBack;

@SuppressLint("NewApi")
public class BandingPhoneNextActivity extends Activity {
	/**
	 * phone, name and pass come from the intent extras and default to empty strings; code is set
	 * by canVerify and read by verify, and an empty name marks the binding mode.
	 */
	private String phone, name, pass,code;
	private RelativeLayout nextRl;
	private EditText codeText;
	private TextView phoneText, doneButton;
	private Button backButton;
	/**
	 * The account tied to this screen in the sign-up and register modes. It stays null in binding
	 * mode, so the back button and a failed code never delete the logged-in user there.
	 */
	private AVUser avUser;
	private SpannableString underlineSpan;
	private final static String TAG = "BandingPhoneNext";
	private InputMethodManager imm;

	@SuppressLint({ "NewApi", "NewApi" })
	@TargetApi(12)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bandingphone_next_layout);
		ExitApplication.getInstance().addActivity(this);

		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with at least one, as BandingPhoneActivity does with phone.
		Bundle b = getIntent().getExtras();
		phone = b.getString("phone", "");
		name = b.getString("name", "");
		pass = b.getString("pass", "");
		AVUser curUser = AVUser.getCurrentUser();
		// Sign-up runs only when no user is logged in. In the register flow (a name was handed on)
		// the current user is the account just made, which the back button and a failed code
		// delete; binding puts the number on the current user and has a code sent to it.
		if (curUser == null) {
			avUser = new AVUser();
			avUser.setUsername(name);
			avUser.setPassword(pass);
			avUser.setMobilePhoneNumber(phone);
			// Stores android in the registerPlatform field of the new account before it is sent.
			avUser.put("registerPlatform", "android");
			avUser.signUpInBackground(new SignUpCallback() {

				@Override
				public void done(AVException e) {
					// On success the code is texted to the number and this screen stays for it. On
					// any error, the same "already used" dialog is shown whatever the exception was.
					if (e != null) {
						LogUtil.log.e(TAG, e.toString());
						AlertDialogFragment alert = new AlertDialogFragment(
								getResources().getString(R.string.faliure),
								getResources().getString(R.string.already_phone),
								getResources().getString(R.string.confirm));
						alert.show(getFragmentManager(), TAG);
					}
				}

			});
		} else if (!name.equals("")) {
			avUser = curUser;
		} else {
			// The code is requested only after the save returns, so the number is on the user
			// first; the save's own error is not checked before the request.
			curUser.setMobilePhoneNumber(phone);
			curUser.saveInBackground(new SaveCallback() {

				@Override
				public void done(AVException e) {
					AVUser.requestMobilePhoneVerifyInBackground(phone, new RequestMobileCodeCallback() {

						@Override
						public void done(AVException e) {
							if (e != null) {
								LogUtil.log.e(TAG, e.toString());
							}
						}
					});
				}
			});
		}
		nextRl = (RelativeLayout) findViewById(R.id.banding_phone_next_rl);
		phoneText = (TextView) findViewById(R.id.banding_phone_next_number);
		// Shows the number the code is sent to.
		phoneText.setText(phone);
		codeText = (EditText) findViewById(R.id.banding_phone_next_code_hint);
		doneButton = (TextView) findViewById(R.id.banding_phone_next_submit);
		backButton = (Button) findViewById(R.id.banding_phone_next_back);
		backButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		backButton.getPaint().setAntiAlias(true);
		setUpButton();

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
	 * Wires the background, submit and back views. It is called once, at the end of onCreate,
	 * because each listener uses fields that are set just before it.
	 */
	private void setUpButton() {
		nextRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
		});
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				verify();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In binding mode avUser is null, so back only closes the screen and the user
				// stays logged in.
				if(avUser!=null){
					avUser.deleteInBackground();
					AVUser.logOut();
				}
				finish();
			}
		});
		underlineSpan = new SpannableString(
				backButton.getText());
		underlineSpan.setSpan(new UnderlineSpan(), 0,
				backButton.getText().length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		backButton.setText(underlineSpan);

	}

	/**
	 * Stores the typed code in the code field as a side effect and rejects only an empty one;
	 * there is no trim, so a single space passes.
	 */
	private boolean canVerify() {
		code = codeText.getText().toString();
		if (code.equals("")) {
			return false;
		}
		return true;
	}

	private void verify() {
		if (canVerify()) {
			// The callback has three outcomes: success in binding mode, success in the other
			// modes, or any error.
			AVUser.verifyMobilePhoneInBackground(code,
					new AVMobilePhoneVerifyCallback() {

						@Override
						public void done(AVException e) {
							if (e == null && name.equals("")) {
								// Binding: the user is signed in already.
								startActivity(new Intent(BandingPhoneNextActivity.this, MainActivity.class));
								BandingPhoneNextActivity.this.finish();
							} else if (e == null) {
								// Logs in with the name and password from the intent before
								// MainActivity opens; a failed login keeps this screen open with
								// an error dialog.
								AVUser.logInInBackground(name, pass,
										new LogInCallback<AVUser>() {

											@Override
											public void done(AVUser user,
													AVException arg1) {
												if (user != null) {
													Intent intent = new Intent(
															BandingPhoneNextActivity.this,
															MainActivity.class);
													startActivity(intent);
													BandingPhoneNextActivity.this
															.finish();
												} else {
													AlertDialogFragment alert = new AlertDialogFragment(
															getResources()
																	.getString(R.string.login_error),
															getResources()
																	.getString(R.string.login_error_content),
															getResources()
																	.getString(R.string.i_know));
													alert.show(
															getFragmentManager(),
															TAG);
												}
											}
										});
							} else {
								// show only queues the dialog, so the delete and logout below run
								// at once, before the user confirms.
								AlertDialogFragment alert = new AlertDialogFragment(
										getResources().getString(R.string.check_failure),
										getResources().getString(R.string.error_sms_code),
										getResources().getString(R.string.confirm), new CallBack() {

											@Override
											public void execute() {
												// In the register flow the account just made is
												// deleted below and no code can verify it any
												// more, so this screen closes.
												if (avUser != null) {
													finish();
												}
											}
										});
								alert.show(getFragmentManager(), TAG);
								// In binding mode nothing is deleted and the screen stays open for
								// another code.
								if(avUser!=null){
									avUser.deleteInBackground();
									AVUser.logOut();
								}
							}
						}
					});
		}

	}
}
