/*
 * Runs the app's four-tab main screen, showing one tab fragment at a time in the content container
 * as the bottom-bar tabs are tapped. onCreate shows either a login prompt or the tab bar,
 * depending on whether a signed-in AVUser exists. It then stores the screen size in Global, takes
 * back any fragments the fragment manager kept under their tags, and opens the tab chosen by the
 * "login" extra. setTabSelection greys out every tab, detaches each existing fragment and attaches
 * or adds the chosen one in one transaction. The back key must be pressed twice within two seconds
 * to exit.
 */
package com.evterex.tee.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVUser;
import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.comment.Global;
import com.evterex.tee.fragments.DiscoverFragment;
import com.evterex.tee.fragments.HomeFragment;
import com.evterex.tee.fragments.MyselfFragment;
import com.evterex.tee.fragments.SettingFragment;
import com.evterex.tee.view.RoundImageView;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(13)
@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener {
	private LinearLayout bottom;
	private DiscoverFragment discoverFragment;
	private SettingFragment settingsFragment;
	private HomeFragment homeFragment;
	private MyselfFragment myselfFragment;
	private Context context;
	private FragmentManager fragmentManager;
	private ImageView newsImage;
	private ImageView lunchImage;
	private ImageView myselfImage;
	private ImageView settingsImage;
	private TextView newsText;
	private TextView lunchText;
	private TextView myselfText;
	private TextView settingsText;
	private View newsLayout;
	private View lunchLayout;
	private View myselfLayout;
	private View settingsLayout;
	private RelativeLayout loginText;
	/**
	 * Holds the "login" extra of the launching intent; it stays null when the intent has no
	 * extras, which opens tab 0.
	 */
	private String isLogin;
	/**
	 * Static, so it refers to the view of the most recently created instance; showIdol and
	 * hideIdol need an onCreate to have run first, or they dereference null.
	 */
	private static RoundImageView idolImage;
	/**
	* 用于判断是否退出程序
	*/
	private static Boolean isExit = false;

	/**
	 * The login prompt and the bottom bar are shown one or the other: with no current user the bar
	 * is gone and tapping the prompt opens LoginActivity. A tab is still selected either way, so
	 * the home fragment loads even when signed out.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		AVUser curUser = AVUser.getCurrentUser();
		loginText = (RelativeLayout) this
				.findViewById(R.id.login_text);
		idolImage = (RoundImageView) findViewById(R.id.myself_icon_image_idol);
		idolImage.setVisibility(View.GONE);
		bottom = (LinearLayout)findViewById(R.id.bottom);
		if (curUser == null) {
			loginText.setVisibility(View.VISIBLE	);
			loginText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this
							.getApplicationContext(), LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			bottom.setVisibility(View.GONE);
			
		} else {
			loginText.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
		}
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isLogin = bundle.getString("login");
		}
		// Registers this activity with the ExitApplication singleton, which exitBy2Click later
		// asks to exit.
		ExitApplication.getInstance().addActivity(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each onCreate, a rotation included, overwrites these shared Global values with the
		// current display size in pixels.
		Global.WIN_WIDTH = dm.widthPixels;
		Global.WIN_HEIGHT = dm.heightPixels;
		// initViews and the fragmentManager assignment must both come before setTabSelection,
		// which uses the tab views and the manager.
		initViews();
		fragmentManager = getFragmentManager();
		// After a restore the fragment manager brings the tabs' fragments back; they are taken up
		// here so that no tab gets a second one.
		homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
		discoverFragment = (DiscoverFragment) fragmentManager.findFragmentByTag("discover");
		myselfFragment = (MyselfFragment) fragmentManager.findFragmentByTag("myself");
		settingsFragment = (SettingFragment) fragmentManager.findFragmentByTag("settings");
		// Only the value "login" opens tab 1; any other value, or no extra at all, opens tab 0.
		if (isLogin != null) {
			if (isLogin.equals("login")) {
				setTabSelection(1);
			} else {
				setTabSelection(0);
			}
		} else {
			setTabSelection(0);
		}
	}
	public static void showIdol(){
		idolImage.setVisibility(View.VISIBLE);
	}
	
	public static void hideIdol(){
		idolImage.setVisibility(View.GONE);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		newsLayout = findViewById(R.id.news_layout);
		lunchLayout = findViewById(R.id.lunch_layout);
		myselfLayout = findViewById(R.id.myself_layout);
		settingsLayout = findViewById(R.id.setting_layout);
		newsImage = (ImageView) findViewById(R.id.news_icon_image);
		lunchImage = (ImageView) findViewById(R.id.lunch_icon_image);
		myselfImage = (ImageView) findViewById(R.id.myself_icon_image);
		settingsImage = (ImageView) findViewById(R.id.settings_icon_image);
		newsText = (TextView) findViewById(R.id.news_icon_text);
		lunchText = (TextView) findViewById(R.id.lunch_icon_text);
		myselfText = (TextView) findViewById(R.id.myself_icon_text);
		settingsText = (TextView) findViewById(R.id.setttings_icon_text);
		newsLayout.setOnClickListener(this);
		lunchLayout.setOnClickListener(this);
		myselfLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
	}

	/**
	 * Maps the four tab layouts to indexes 0 to 3; clicks from any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_layout:
			setTabSelection(0);
			break;
		case R.id.lunch_layout:
			setTabSelection(1);
			break;
		case R.id.myself_layout:
			setTabSelection(2);
			break;
		case R.id.setting_layout:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(13)
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			newsImage.setImageResource(R.drawable.news_selected);
			newsText.setTextColor(getResources().getColor(R.color.theme));
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.content, homeFragment, "home");
			} else {
				transaction.attach(homeFragment);
			}
			break;
		case 1:
			lunchImage.setImageResource(R.drawable.discover_selected);
			lunchText.setTextColor(getResources().getColor(R.color.theme));
			if (discoverFragment == null) {
				discoverFragment = new DiscoverFragment();
				transaction.add(R.id.content, discoverFragment, "discover");
			} else {
				transaction.attach(discoverFragment);
			}
			break;
		case 2:
			myselfImage.setImageResource(R.drawable.myself_selected);
			myselfText.setTextColor(getResources().getColor(R.color.theme));
			if (myselfFragment == null) {
				myselfFragment = new MyselfFragment();
				transaction.add(R.id.content, myselfFragment, "myself");
			} else {
				transaction.attach(myselfFragment);
			}
			break;
		case 3:
			settingsImage.setImageResource(R.drawable.settings_selected);
			settingsText.setTextColor(getResources().getColor(R.color.theme));
			if (settingsFragment == null) {
				settingsFragment = new SettingFragment();
				transaction.add(R.id.content, settingsFragment, "settings");
			} else {
				transaction.attach(settingsFragment);
			}
			break;
		default:
			break;
		}
		// commit schedules the transaction; the fragment changes run later on the main thread, not
		// before this method returns.
		transaction.commit();
	}

	/**
	 * Uses detach rather than remove: the fragment's view is torn down but the instance stays with
	 * the manager and can be attached again. Fields still null belong to tabs never opened.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.detach(homeFragment);
		}
		if (discoverFragment != null) {
			transaction.detach(discoverFragment);
		}
		if (myselfFragment != null) {
			transaction.detach(myselfFragment);
		}
		if (settingsFragment != null) {
			transaction.detach(settingsFragment);
		}
	}

	/**
	 * Puts all four tabs back to their normal icon and gray text; setTabSelection then restyles
	 * the chosen one.
	 */
	private void clearSelection() {
		newsImage.setImageResource(R.drawable.news_normal);
		newsText.setTextColor(getResources().getColor(R.color.thinny_gray));
		lunchImage.setImageResource(R.drawable.discover_normal);
		lunchText.setTextColor(getResources().getColor(R.color.thinny_gray));
		myselfImage.setImageResource(R.drawable.myself_normal);
		myselfText.setTextColor(getResources().getColor(R.color.thinny_gray));
		settingsImage.setImageResource(R.drawable.settings_normal);
		settingsText.setTextColor(getResources().getColor(R.color.thinny_gray));
	}
	/**
	 * Routes the back key to exitBy2Click; returns false for every key and never calls
	 * super.onKeyDown.
	 */
	@Override 
	public boolean onKeyDown(int keyCode,KeyEvent event){ 
		if(keyCode==KeyEvent.KEYCODE_BACK){ 
		exitBy2Click(); 
		} 
		return false; 
	} 
	/**
	 * The first press sets isExit, shows a toast and schedules a one-shot Timer that clears the
	 * flag after 2000 ms and cancels itself. A press while the flag is set asks ExitApplication to
	 * exit. Presses at 0 ms and 1500 ms exit; at 0 ms and 2500 ms the second press only shows the
	 * toast again.
	 */
	private void exitBy2Click(){
		if (isExit == false) {
		isExit = true; 
		Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		final Timer tExit = new Timer(); 
		tExit.schedule(new TimerTask() { 
		@Override
		public void run() {
		isExit = false; 
		tExit.cancel();
		} 
		}, 2000); 
		} else {
			ExitApplication.getInstance().exit(this);
		}
		}
}
