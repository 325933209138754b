/*
 * Collects a phone number, username and password for a new account, checks them locally, then
 * signs up through AVUser. On success it passes the three values to BandingPhoneNextActivity and
 * closes itself. canNext copies the field text into instance strings that next and its sign-up
 * callback reuse, so canNext must run first. Local and server failures are both reported in an
 * AlertDialogFragment, and pause and resume are reported to AVAnalytics.
 */
package com.evterex.tee.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SignUpCallback;
import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.view.AlertDialogFragment;

public class RegistActivity extends Activity {
	private InputMethodManager imm;

	private static final String TAG = "Register";

	private EditText phoneEdit;
	private EditText userEdit;
	private EditText passEdit;
	private Button registBtn;

	private String phone;
	private String user;
	private String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.regist_layout);
		// Registers this activity with the ExitApplication singleton alongside the app's other
		// screens.
		ExitApplication.getInstance().addActivity(this);
		phoneEdit = (EditText) findViewById(R.id.regist_phone_number);
		userEdit = (EditText) findViewById(R.id.regist_username);
		passEdit = (EditText) findViewById(R.id.regist_password);
		registBtn = (Button) findViewById(R.id.regist_next);
		registBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				next();
			}
		});
		// 返回
		Button goback = (Button) findViewById(R.id.regist_back);
		// The back button's text is underlined twice, by this paint flag and by the UnderlineSpan
		// set below.
		goback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		goback.getPaint().setAntiAlias(true);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistActivity.this.finish();
			}
		});
		SpannableString underlineSpan = new SpannableString(goback.getText());
		// The span covers the whole text, from 0 to its length.
		underlineSpan.setSpan(new UnderlineSpan(), 0, goback.getText()
				.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		goback.setText(underlineSpan);
		RelativeLayout registRl = (RelativeLayout) findViewById(R.id.regist_rl);
		// 点击空白处收起软键盘
		registRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard using the tapped view's window token; flag 0 sets no extra
				// conditions.
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/**
	 * AVAnalytics.onPause here pairs with AVAnalytics.onResume in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	/**
	 * Checks the rules in order and shows only the first failing rule's dialog: phone not empty,
	 * username 3 to 10 characters, password 6 to 20 characters, bounds included. For example "ab"
	 * fails the username length and "abc" passes. The text is not trimmed, so spaces count toward
	 * the lengths, and the phone is only checked for being empty.
	 */
	private boolean canNext() {
		boolean result = false;
		phone = phoneEdit.getText().toString();
		user = userEdit.getText().toString();
		pass = passEdit.getText().toString();
		if (phone.isEmpty()) {
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.faliure),
					getResources().getString(R.string.error_name),
					getResources().getString(R.string.confirm));
			alert.show(getFragmentManager(), TAG);

		} else if (user.isEmpty()) {
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.faliure),
					getResources().getString(R.string.error_name),
					getResources().getString(R.string.confirm));
			alert.show(getFragmentManager(), TAG);
		} else if (user.length() < 3 || user.length() > 10) {
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.faliure),
					getResources().getString(R.string.not_format_name),
					getResources().getString(R.string.confirm));
			alert.show(getFragmentManager(), TAG);
		}

		else if (pass.isEmpty()) {
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.faliure),
					getResources().getString(R.string.error_pass),
					getResources().getString(R.string.confirm));
			alert.show(getFragmentManager(), TAG);
		} else if (pass.length() < 6 || pass.length() > 20) {
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.faliure),
					getResources().getString(R.string.not_format_pass),
					getResources().getString(R.string.confirm));
			alert.show(getFragmentManager(), TAG);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Does nothing when canNext fails; the dialog it showed is the only feedback.
	 */
	private void next() {
		if (canNext()) {
			AVUser avUser = new AVUser();// 新建 AVUser 对象实例
			avUser.setUsername(user);// 设置用户名
			avUser.setPassword(pass);// 设置密码
			avUser.setMobilePhoneNumber(phone);// 设置手机号码
			// Adds a custom "registerPlatform" field to the user record sent with the sign-up.
			avUser.put("registerPlatform", "android");
			avUser.signUpInBackground(new SignUpCallback() {
				public void done(AVException e) {
					// A null exception means the sign-up succeeded.
					if (e == null) {
						Intent intent = new Intent(RegistActivity.this,
								BandingPhoneNextActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("name", user);
						intent.putExtra("pass", pass);
						startActivity(intent);
						// finish removes this screen, so going back from the next screen does not
						// return to this form.
						finish();
					} else {
						// Any sign-up error is logged and then shown with the already_phone
						// message.
						LogUtil.log.e(TAG, e.toString());
						AlertDialogFragment alert = new AlertDialogFragment(
								getResources().getString(R.string.faliure),
								getResources().getString(
										R.string.already_phone), getResources()
										.getString(R.string.confirm));
						alert.show(getFragmentManager(), TAG);
					}
				}
			});
		}
	}
}
