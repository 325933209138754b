/*
 * Full-screen activity that loads the URL from the launching intent's "gifUrl" extra into a
 * WebView and registers itself with ExitApplication, so a global exit also closes it.
 */
package com.evterex.tee.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;

/**
 * Shows the animated GIF at the extra "gifUrl"; the web view plays its frames.
 */
public class GifActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_layout);
		ExitApplication.getInstance().addActivity(this);
		WebView gifView = (WebView) findViewById(R.id.gif_im);
		gifView.loadUrl(getIntent().getStringExtra("gifUrl"));
	}
}
