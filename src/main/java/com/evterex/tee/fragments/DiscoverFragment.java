/*
 * Shows a web page for the signed-in user in a WebView and lets that page drive the title bar
 * through a JavaScript bridge registered as "myObj". The page calls fun1 to set the title and hide
 * the share button, or fun2 to show the button and store the text to share. Both calls hop onto
 * the UI thread through the handler. Tapping the share button first renders the WebView into a
 * JPEG file, then opens the one-key share dialog with that image and the stored text. initView
 * must run before loadView and before any bridge call, because both use the views it looks up.
 */
package com.evterex.tee.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVUser;
import com.evterex.tee.R;

import java.io.FileOutputStream;

public class DiscoverFragment extends Fragment {
	private Context context;
	private WebView discoverWv;
	private WebSettings webSettings;
	private View discoverLayout;
	private TextView titleTv;
	private ImageView discoverTitleShare;
	private Handler handler;
	private String shareText;
	private AVUser curUser;
	private RelativeLayout discoverRl;
	// Each time this view loads the page, one failed load is retried, so an offline device does not
	// reload forever.
	private boolean reloaded;

	/**
	 * A new instance is built on every share tap, so platform hiding reflects the user's current
	 * fields.
	 */
	private OnekeyShare oks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		discoverLayout = inflater.inflate(R.layout.discover_layout, container,
				false);
		// loadView reads this user's object id and showShare reads its fields, so both assume a
		// signed-in user.
		curUser = AVUser.getCurrentUser();
		handler = new Handler();
		initView();
		loadView();
		return discoverLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = getActivity();
	}

	private void initView() {
		discoverRl = (RelativeLayout) discoverLayout
				.findViewById(R.id.discover_rl);
		titleTv = (TextView) discoverLayout.findViewById(R.id.discover_title_tv);

		discoverWv = (WebView) discoverLayout.findViewById(R.id.discover_wv);

		discoverTitleShare = (ImageView) discoverLayout
				.findViewById(R.id.discover_title_share);
		discoverTitleShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The snapshot is written before the dialog opens so the image path handed to
				// showShare holds the page as it is now; shareText stays null until the page has
				// called fun2.
				getBitmap();
				showShare(shareText);
			}
		});
	}

	private void loadView() {
		webSettings = discoverWv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// The initial app cache size is 8 × 1024 × 1024 = 8,388,608 bytes;
		// onReachedMaxAppCacheSize below grows it on demand.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// The query string carries the current user's object id and a fixed platform tag, so the
		// page can tailor its content to this user.
		String h5Url = "http://h5.example/fans/" + "?" + "user_id="
				+ curUser.getObjectId() + "&" + "app=Android";
		// Reset before each load so the single retry in onReceivedError is available again.
		reloaded = false;
		discoverWv.loadUrl(h5Url);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice what was asked for, e.g. a request for 10 MB yields a 20 MB quota,
				// so the next growth is further away.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}
		};
		
		discoverWv.setWebChromeClient(wvcc);

		discoverWv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				discoverWv.loadUrl(url);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only the first error triggers a reload; later errors go straight to the default
				// handling.
				if (!reloaded) {
					reloaded = true;
					discoverWv.reload();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		// Only the @JavascriptInterface methods of JavaScriptObject are callable from the page,
		// under the name myObj.
		discoverWv.addJavascriptInterface(new JavaScriptObject(), "myObj");

	}

	/**
	 * Renders the web view into a JPEG on the SD card for sharing.
	 */
	private void getBitmap() {
		discoverWv.setDrawingCacheEnabled(true);
		// A spec of size 0 with mode 0 is UNSPECIFIED, so the WebView measures to the size it
		// wants; the layout call then gives it that size so the drawing cache covers the full
		// measured content.
		discoverWv.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
				View.MeasureSpec.makeMeasureSpec(0, 0));
		discoverWv.layout(0, 0, discoverWv.getMeasuredWidth(),
				discoverWv.getMeasuredHeight());
		try {
			Bitmap cardBitmap = discoverWv.getDrawingCache();
			FileOutputStream fos = new FileOutputStream(
					"/sdcard/evterex/evterex.jpg");
			try {
				// Quality 100 is the highest JPEG quality; the finally block closes the stream
				// even if compress throws.
				cardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Called from the page script as "myObj"; updates the title bar on the UI thread.
	 */
	public class JavaScriptObject {
		private Runnable shareRunnable;
		private Runnable titleRunnable;

		/**
		 * Bridge methods are invoked on a WebView background thread, so the view changes are
		 * posted to the handler, which was created on the main thread in onCreateView.
		 */
		@JavascriptInterface
		public void fun1(final String str) {
			titleRunnable = new Runnable() {
				@Override
				public void run() {
					discoverTitleShare.setVisibility(View.GONE);
					titleTv.setText(str);
				}
			};
			handler.post(titleRunnable);
		}

		@JavascriptInterface
		public void fun2(final String share) {
			// shareText is also written on the UI thread, where the share click handler reads it,
			// so a tap always sees the latest value.
			shareRunnable = new Runnable() {
				@Override
				public void run() {
					discoverTitleShare.setVisibility(View.VISIBLE);
					shareText = share;
				}
			};
			handler.post(shareRunnable);
		}
	}

	@SuppressLint("SdCardPath")
	private void showShare(String share) {
		ShareSDK.initSDK(context);
		oks = new OnekeyShare();
		String weiboUserName = (String) curUser.get("weiboUserName");
		// A platform is hidden when the user record has no stored user name for it, so the dialog
		// only offers linked accounts.
		if (weiboUserName == null) {
			oks.addHiddenPlatform(SinaWeibo.NAME);
		}
		String weixinUserName = (String) curUser.get("weixinUserName");
		if (weixinUserName == null) {
			oks.addHiddenPlatform(Wechat.NAME);
		}
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		oks.setTitle("");

		oks.setText(share);

		// The same path getBitmap writes to.
		oks.setImagePath("/sdcard/evterex/evterex.jpg");
		oks.setUrl("");
		// titleUrl is the link opened when the title is tapped in QZone
		oks.setTitleUrl("");

		oks.show(context);
	}
}
