/*
 * Account activity that reads the current user once in onCreate and fills the name text and round
 * head image from its "username" and "avatarUrl" fields. Taps on the two rows start the rename and
 * phone-binding activities. When nobody is signed in, both views keep their layout defaults, but
 * the rows still open their activities.
 */
package com.evterex.tee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Account screen: the signed-in user's head and name, with rows to change the name and to bind a
 * phone number.
 */
public class SettingActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		ExitApplication.getInstance().addActivity(this);
		// getCurrentUser gives null when no user is signed in, which is why the views are filled
		// only inside the null check.
		AVUser user = AVUser.getCurrentUser();
		TextView nameText = (TextView) findViewById(R.id.user_name_txt);
		RoundImageView headImg = (RoundImageView) findViewById(R.id.user_head_img);
		if (user != null) {
			nameText.setText(user.getString("username"));
			// The image loader is set up by the list screens; without it the default head stays.
			if (user.getString("avatarUrl") != null && ImageLoader.getInstance().isInited()) {
				// The head image is loaded asynchronously into the RoundImageView, which then
				// draws it as a circle.
				ImageLoader.getInstance().displayImage(user.getString("avatarUrl"), headImg);
			}
		}
		// Both rows share this activity as their click listener; onClick tells them apart by view
		// id.
		findViewById(R.id.user_name).setOnClickListener(this);
		findViewById(R.id.banding_phone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other view id is ignored, because only the two rows are wired to this listener.
		switch (v.getId()) {
		case R.id.user_name:
			startActivity(new Intent(this, ChangeNameActivity.class));
			break;
		case R.id.banding_phone:
			startActivity(new Intent(this, BandingPhoneActivity.class));
			break;
		default:
			break;
		}
	}
}
