/*
 * Takes a phone number, asks the cloud user table whether any account already has it, and passes
 * it to BandingPhoneNextActivity when none does. The lookup runs in the next button's tap handler,
 * and its result is kept in a field that lasts across taps. Tapping the background hides the soft
 * keyboard, and the underlined back link closes the screen. The pause and resume hooks report the
 * screen to the analytics service.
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
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;

import java.util.List;

public class BandingPhoneActivity extends Activity {
	private InputMethodManager imm;
	/**
	 * Users found by the last successful lookup; null until a lookup succeeds.
	 */
	private List<AVUser> phoneUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bandingphone_layout);
		// Hands this activity to the shared ExitApplication instance.
		ExitApplication.getInstance().addActivity(this);

		final EditText phone = (EditText) findViewById(R.id.banding_phone_number);

		Button next = (Button) findViewById(R.id.banding_phone_next);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phonenum=phone.getText().toString();
				if(phonenum!=null){
					// Looks in the _User class for records whose mobilePhoneNumber equals the
					// typed text exactly; the text is not trimmed, so a number typed with a
					// trailing space does not match a stored number without one.
					AVQuery<AVUser> query=AVQuery.getQuery("_User");
					query.whereEqualTo("mobilePhoneNumber", phonenum);
					try {
						// On AVException the catch only logs the error, so phoneUser keeps its
						// last value.
						phoneUser=query.find();
					} catch (AVException e) {
						e.printStackTrace();
					}
				}
				// The typed number is looked up on each tap. The next step opens, with the number,
				// while no user has it.
				if(phoneUser==null || phoneUser.isEmpty()){
					Intent intent = new Intent(BandingPhoneActivity.this,
							BandingPhoneNextActivity.class);
					intent.putExtra("phone", phonenum);
					startActivity(intent);	
				}else{
					Toast.makeText(getApplicationContext(), "该号码已被使用", Toast.LENGTH_SHORT).show();
				}
							}
		});
		RelativeLayout bandingRl = (RelativeLayout) findViewById(R.id.bandingphone_rl);
		bandingRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The manager is fetched again on each tap; flags 0 hides the keyboard with no
				// extra conditions.
				imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
		});
		Button goback = (Button) findViewById(R.id.banding_phone_back);
		// Underlines the back label through its Paint, and again below with an UnderlineSpan that
		// runs from index 0 to the end of its text.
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

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the screen leaving the foreground; onResume reports its return.
		AVAnalytics.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	};
}
