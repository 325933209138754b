/*
 * Builds the settings screen. With no logged-in user it shows a login panel; otherwise it shows
 * the user's name and avatar. Its rows open profile settings and three web pages. The clear-cache
 * switch changes its background and waits one second on a Timer thread. It then sends COMPLETED to
 * a Handler, which restores the background, clears cache, databases and shared preferences through
 * DataCleanManager, and shows a toast. The exit row opens a dialog whose callback logs out, clears
 * the same data and starts MainActivity.
 */
package com.evterex.tee.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVUser;
import com.evterex.tee.R;
import com.evterex.tee.activity.GuanYuWebActivity;
import com.evterex.tee.activity.LoginActivity;
import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.activity.SettingActivity;
import com.evterex.tee.activity.TiaoKuanWebActivity;
import com.evterex.tee.activity.YongHuXieYiWebActivity;
import com.evterex.tee.main.DataCleanManager;
import com.evterex.tee.view.AlertDialogFragment;
import com.evterex.tee.view.CallBack;
import com.evterex.tee.view.RoundImageView;
import com.evterex.tee.view.ToggleButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class SettingFragment extends Fragment {
	private static String TAG = "SettingFragment";
	private Context context;
	private View settingLayout;

	private RelativeLayout settingExit;

	private AlertDialogFragment alterDialogFragment;

	private RoundImageView headImg;

	private AVUser user;

	private RelativeLayout changeUser;
	
	private RelativeLayout noUser;

	//用户未登录的时候显示
	private Button loginBut;
	
	// 清除缓存
	private ToggleButton settingFramgmentCleanBut;

	private TextView nameText;
	

	private RelativeLayout xinshouzhinan;

	private RelativeLayout qutucao;

	private RelativeLayout qingchuhuancun;

	private RelativeLayout quhaoping;

	private RelativeLayout banquanshengming;

	private int isClean = 1;

	/**
	 * Created in init, so it binds to the looper of the thread running onCreateView and does the
	 * cache clearing there, not on the Timer thread.
	 */
	private Handler handler;

	// 用于计时
	private static final int COMPLETED = 0;
	
	private ImageView settingFramgmentSwitch;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the clear-cache delay, which may end after this fragment has left its activity.
		context = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		settingLayout = inflater.inflate(R.layout.setting_fragment_layout,
				container, false);
		user = AVUser.getCurrentUser();
		
		noUser = (RelativeLayout) settingLayout.findViewById(R.id.setting_fragment_no_user);
		
		// The login panel and its button are set up only when no user is logged in; otherwise the
		// panel keeps its layout visibility.
		if (user == null) {
			noUser.setVisibility(View.VISIBLE);
			
			loginBut = (Button) settingLayout.findViewById(R.id.setting_fragment_login_tv);
			loginBut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			
		}
		init();

		return settingLayout;
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		
		settingFramgmentSwitch = (ImageView) settingLayout.findViewById(R.id.setting_framgment_switch);
		settingFramgmentSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The switch shows button_bg during the one-second wait; handleMessage sets
				// button_bg1 when the wait ends.
				settingFramgmentSwitch.setBackgroundResource(R.drawable.button_bg);
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// Cancelling inside run makes this the timer's last task, so its thread
						// ends after the single delayed message.
						timer.cancel();
						Message msg = new Message();
						msg.what = COMPLETED;
						handler.sendMessage(msg);
					}
				}, 1000);
			}
		});
		
		// The switch listener above reads this field only when its timer fires, a second after a
		// click, by which time init has assigned it.
		handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				// Other message codes are ignored.
				if(msg.what==COMPLETED){
					settingFramgmentSwitch.setBackgroundResource(R.drawable.button_bg1);
					DataCleanManager.cleanInternalCache(context);
					DataCleanManager.cleanDatabases(context);
					DataCleanManager.cleanSharedPreference(context);
					Toast.makeText(context, "清除缓存成功", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		};

		nameText = (TextView) settingLayout
				.findViewById(R.id.setting_fragment_user_head_name);
		// Name and avatar are filled in only for a logged-in user, and the avatar is loaded only
		// when avatarUrl is set.
		if (user != null) {
			nameText.setText(user.getString("username"));
		}
		
		headImg = (RoundImageView) settingLayout
				.findViewById(R.id.setting_fragment_user_head_img);
		if (user != null) {
			if (user.getString("avatarUrl") != null) {
				ImageLoader.getInstance().displayImage(user.getString("avatarUrl"), headImg);
			}
		}

		changeUser = (RelativeLayout) settingLayout
				.findViewById(R.id.setting_fragment_user_head_rl);
		changeUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});

		
		qutucao = (RelativeLayout) settingLayout.findViewById(R.id.setting_framgment_qutucao);
		qutucao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), YongHuXieYiWebActivity.class);
				startActivity(intent);
				
			}
		});
		
		xinshouzhinan = (RelativeLayout) settingLayout.findViewById(R.id.setting_framgment_xinshouzhinan);
		xinshouzhinan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TiaoKuanWebActivity.class);
				startActivity(intent);	
			}
		});
		
		
		banquanshengming = (RelativeLayout) settingLayout.findViewById(R.id.setting_framgment_banquanshengming);
		banquanshengming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GuanYuWebActivity.class);
				startActivity(intent);	
			}
		});
		

		settingExit = (RelativeLayout) settingLayout
				.findViewById(R.id.setting_framgment_exit);
		settingExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Title, message and both button labels come from string resources; the CallBack
				// passed last holds the logout steps.
				alterDialogFragment = new AlertDialogFragment(
						getString(R.string.setting_changeUser),
						getString(R.string.setting_changeUser_info),
						getString(R.string.setting_changeUser_yes),
						getString(R.string.setting_changeUser_no),
						new CallBack() {

							@Override
							public void execute() {
								AVUser.logOut();
								// Clears the current user after logout, before local data is
								// wiped.
								AVUser.changeCurrentUser(null, false);
								Intent intent = new Intent(getActivity(), MainActivity.class);
								
								// Each clean-up goes through getActivity(), so the fragment must
								// still be attached when the callback runs.
								DataCleanManager.cleanInternalCache(getActivity()
										.getApplicationContext());
								DataCleanManager.cleanDatabases(getActivity()
										.getApplicationContext());
								DataCleanManager.cleanSharedPreference(getActivity()
										.getApplicationContext());

								// MainActivity starts only after the three clean-ups return.
								startActivity(intent);
							}
						});
				alterDialogFragment.show(getFragmentManager(), TAG);
			}
		});

		
	}

}
