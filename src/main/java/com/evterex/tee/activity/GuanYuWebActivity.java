/*
 * Static page activity: a WebView loads one HTML file from the app's assets, and a return control
 * finishes the activity. Subclasses pass their own layout, web view id, return id and page name
 * through the protected constructor. onCreate reads only those four fields, so a subclass needs no
 * code beyond its constructor.
 */
package com.evterex.tee.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;

/**
 * Shows the "about" page shipped in assets; the title bar's return control closes it. The terms
 * and user-agreement pages are the same screen with their own layout and page.
 */
public class GuanYuWebActivity extends Activity {
	private final int layout;
	private final int webViewId;
	private final int returnId;
	private final String page;

	/**
	 * The system creates activities through this public no-argument constructor, which selects the
	 * about page's layout, ids and file.
	 */
	public GuanYuWebActivity() {
		this(R.layout.guanyu_layout, R.id.guanyu, R.id.guanyu_title_return, "guanyu.html");
	}

	protected GuanYuWebActivity(int layout, int webViewId, int returnId, String page) {
		this.layout = layout;
		this.webViewId = webViewId;
		this.returnId = returnId;
		this.page = page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(layout);
		ExitApplication.getInstance().addActivity(this);
		WebView webView = (WebView) findViewById(webViewId);
		webView.loadUrl("file:///android_asset/" + page);
		findViewById(returnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
