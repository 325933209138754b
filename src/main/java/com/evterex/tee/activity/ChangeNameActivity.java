/*
 * Lets a logged-in user choose a new username. canName checks the length of the trimmed text, the
 * new name and a changedName flag are saved to the current user, and SettingActivity opens once
 * the save succeeds. Each rejection shows an AlertDialogFragment and keeps the screen open for
 * another try. The background tap hides the keyboard, the underlined back link closes the screen,
 * and the pause and resume hooks report to analytics.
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
import android.util.Log;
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
import com.avos.avoscloud.SaveCallback;
import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.view.AlertDialogFragment;

public class ChangeNameActivity extends Activity {
	private final static String TAG = "ChangeNameActivity";
	private InputMethodManager imm;
	/**
	 * Read afresh each time the commit button is tapped.
	 */
	private EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changename_layout);
		ExitApplication.getInstance().addActivity(this);
		nameEdit = (EditText) findViewById(R.id.change_name_edit);
		Button done=(Button) findViewById(R.id.change_name_commit);
		done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// changeName returns before the background save completes. SettingActivity is
				// started only when canName accepted the name and the save succeeded.
				changeName();
			}
		});
		RelativeLayout changenameRl = (RelativeLayout) findViewById(R.id.changename_rl);
		changenameRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
		});
		Button goback = (Button) findViewById(R.id.change_name_back);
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
		AVAnalytics.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	};
	/**
	 * Rejects an empty name with one dialog and a name shorter than 3 or longer than 10 characters
	 * with another. For example, ab (2) and abcdefghijk (11) fail, while abc and any 10-character
	 * name pass. Length counts UTF-16 chars, so three Chinese characters count as 3.
	 */
	private boolean canName(String user) {
		Log.i("ChangeNameActivity", "canname");
		if (user.isEmpty()) {
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.faliure), getResources()
					.getString(R.string.error_name), getResources()
					.getString(R.string.confirm));
			alert.show(getFragmentManager(), TAG);
			return false;
		}else if(user.length() < 3 || user.length() > 10){
			AlertDialogFragment alert = new AlertDialogFragment(getResources()
					.getString(R.string.faliure), getResources()
					.getString(R.string.not_format_name), getResources()
					.getString(R.string.confirm));
			alert.show(getFragmentManager(), TAG);
			return false;
		}
		return true;
	}
	private void changeName() {
		Log.i("ChangeNameActivity", "canname1");
		// The text is trimmed first, so a name typed as ab with spaces around it counts as 2
		// characters and fails canName.
		String name = nameEdit.getText().toString().trim();
		if (canName(name)) {
			
			// getCurrentUser returns null when no one is logged in, so this screen needs a session
			// before commit is tapped.
			AVUser user=AVUser.getCurrentUser();
			user.setUsername(name);
			// Sets changedName to true together with the new name, so both go up in one save.
			user.put("changedName", true);
			// A failed save, such as a name already taken, shows a dialog and stays here.
			user.saveInBackground(new SaveCallback() {
			    @Override
			    public void done(AVException e) {
					if (e == null) {
						// This screen is not finished when SettingActivity opens.
						Intent intent=new Intent(ChangeNameActivity.this,SettingActivity.class);
						startActivity(intent);
					} else {
						AlertDialogFragment alert = new AlertDialogFragment(getResources()
								.getString(R.string.faliure), getResources()
								.getString(R.string.already_phone), getResources()
								.getString(R.string.confirm));
						alert.show(getFragmentManager(), TAG);
					}
				}
			});
			

		}
	}
}
