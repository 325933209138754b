/*
 * Runs the sign-in screen. It supports username or phone-number login against the AVUser backend,
 * plus Weibo and WeChat login through ShareSDK, and every successful path opens MainActivity.
 * onCreate registers the WeChat API and wires every view in initEditText. The login button and the
 * keyboard's send action both call login(), which validates with check(), picks phone or name
 * login, and routes the result to doneAfterLogin(), sucLogin() or failLogin(). Third-party clicks
 * attach a recPage listener, whose onComplete scans up to 1000 users' authData for the platform id
 * to choose between logging in a linked account and first creating one. The fields name and pass
 * carry input from login() to sucLogin(), while user, userName, headimgurl and unionid are shared
 * with recPage's callbacks.
 */
package com.evterex.tee.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.avos.sns.SNS;
import com.avos.sns.SNSBase;
import com.avos.sns.SNSCallback;
import com.avos.sns.SNSException;
import com.avos.sns.SNSType;
import com.evterex.tee.R;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.utils.Tools;
import com.evterex.tee.view.AlertDialogFragment;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import m.framework.utils.Utils;

public class LoginActivity extends Activity
{
	private EditText nameEdit;
	private EditText passEdit;
	private String name, pass;
	private Button loginBtn;
	private Button forgetBtn;
	private TextView xieyi, tiaokuan;
	private Button regBtn;
	private RelativeLayout wechatBtn;
	private RelativeLayout weiboBtn;
	/**
	 * Captured once when the activity is constructed. recPage creates and signs up a new AVUser
	 * only while this is still null, so a session existing at construction is reused instead.
	 */
	private AVUser user =AVUser.getCurrentUser();
	private SNSCallback myCallback;
	private String userName,headimgurl,unionid;
	private ProgressBar progressBar;
	private IWXAPI api;
	private static final String APP_ID ="YOUR_WECHAT_APP_ID";
	private static final String TAG ="LoginActivity";
	private SpannableString underlineSpan;
	private SendAuth.Resp resp;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of the next line.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		/**
		 * 固定竖屏
		 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ExitApplication.getInstance().addActivity(this);
		
		regToWx();
		initEditText();
		
		//暂时不用
		myCallback = new SNSCallback()
		{
			@Override
			public void done(SNSBase object, SNSException e)
			{
			}
		};
		
		/**
		 * 隐藏加载进度条
		 */
		progressBar = (ProgressBar) findViewById(R.id.login_progress);
		// The spinner stays hidden until login() shows it. check() hides it again on empty input,
		// and both login callbacks hide it when the server answers.
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AVAnalytics.onResume(this);
	}
	private void regToWx()
	{
		// 通过WXAPIFactory创建IWXPAI
		if(api== null){
			api =WXAPIFactory.createWXAPI(this, APP_ID,true);
			// 将应用注册到微信中
			api.registerApp(APP_ID);
		}
	}
	private void initEditText()
	{
		/**
		 * 服务条款
		 */
		xieyi = (TextView) findViewById(R.id.login_servicetermsxieyi);
		xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		xieyi.getPaint().setAntiAlias(true);
		xieyi.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent yonghuintent = new Intent(LoginActivity.this,
						YongHuXieYiWebActivity.class);
				startActivity(yonghuintent);
			}
		});
		
		tiaokuan = (TextView) findViewById(R.id.login_servicetermstiaokuan);
		tiaokuan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tiaokuan.getPaint().setAntiAlias(true);
		tiaokuan.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent tiaokuanintent = new Intent(LoginActivity.this,
						TiaoKuanWebActivity.class);
				startActivity(tiaokuanintent);
			}
		});
		
		nameEdit=(EditText)findViewById(R.id.login_name);
		passEdit=(EditText)findViewById(R.id.login_password);
		passEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only IME_ACTION_SEND triggers login and consumes the event. Other actions return
				// false, so the editor's default handling still runs.
				boolean b =false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					login();
					b = true;
				}
				return b;
			}
		});
		loginBtn =(Button)findViewById(R.id.login_commit);
		loginBtn.setBackgroundResource(R.drawable.botton_selector);
		loginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				login();
			}
		});
		
		weiboBtn = (RelativeLayout) findViewById(R.id.login_weibologin);
		weiboBtn.setBackgroundResource(R.drawable.botton_selector);
		weiboBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				/**微博登录*/
				Platform weibo =ShareSDK.getPlatform(SinaWeibo.NAME);
				weibo.SSOSetting(false);
				weibo.setPlatformActionListener(new recPage()); 
				// Requests the authorized user's profile. The outcome arrives asynchronously in
				// the recPage callbacks, and on success res holds the platform's profile fields.
				weibo.showUser(null);
			}
		});
		
		wechatBtn =(RelativeLayout)findViewById(R.id.login_wechatlogin);
		wechatBtn.setBackgroundResource(R.drawable.botton_selector);
		wechatBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				/**微信登录*/
				Platform wechat =ShareSDK.getPlatform(Wechat.NAME);
				wechat.SSOSetting(false);
				// Same flow as the Weibo button. recPage tells the two platforms apart by the
				// platform's string form.
				wechat.setPlatformActionListener(new recPage()); 
				wechat.showUser(null);
			}
		});
		
		forgetBtn =(Button)findViewById(R.id.login_forgetpassword);
		//修改加下划线
		forgetBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		forgetBtn.getPaint().setAntiAlias(true);//抗锯齿  
		forgetBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent =new Intent(LoginActivity.this,ForgetPassActivity.class);
				startActivity(intent);
			}
		});
		underlineSpan =new SpannableString(forgetBtn.getText());
		// The span runs from 0 to the full text length, so the whole label is underlined. This is
		// on top of the paint flag set above.
		underlineSpan.setSpan(new UnderlineSpan(), 0, forgetBtn.getText().length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		forgetBtn.setText(underlineSpan);
		
		regBtn=(Button)findViewById(R.id.login_register);
		regBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		regBtn.getPaint().setAntiAlias(true);//抗锯齿  
		regBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent =new Intent(LoginActivity.this,RegistActivity.class);
				startActivity(intent);
			}
		});
		
		
		final RelativeLayout loginRl = (RelativeLayout) findViewById(R.id.login_rl);
		loginRl.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Tapping the background layout hides the soft keyboard. It uses the tapped view's
				// window token, with flags 0.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	
	@SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean check(String name,String pass)
	{
		boolean canLogin=false;
		// Either field empty means no request is sent. The spinner that login() just showed is
		// hidden, and the generic login-error dialog appears. Whitespace-only input is not empty
		// and passes.
		if(name.isEmpty()||pass.isEmpty()){
			progressBar.setVisibility(View.GONE);
			AlertDialogFragment alter = new AlertDialogFragment(getResources().getString(R.string.login_error), 
					getResources().getString(R.string.login_error_content), getResources().getString(R.string.i_know));
			alter.show(getFragmentManager(), TAG);
		}else {
			canLogin =true;
		}
		return canLogin;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to SNS as Sina Weibo, whatever its requestCode.
		SNS.onActivityResult(requestCode, resultCode, data, SNSType.AVOSCloudSNSSinaWeibo);
	}
	
	/***
	 * 登录
	 */
	private void login()
	{
		// Shown before validation. Every exit path hides it again, either in check() or in a
		// server callback.
		progressBar.setVisibility(View.VISIBLE);
		name=nameEdit.getText().toString();
		pass=passEdit.getText().toString();
		/**
		 * 验证用户名密码是否为空
		 */
		boolean canLogin=check(name, pass);
		/***
		 * 登录
		 */
		if(canLogin){
			/**
			 * 判断输入框是否是手机号码
			 */
			if (Tools.isPhoneNumberValid(name)) {
				// When Tools accepts the input as a phone number, it logs in by phone and
				// password; any other text is treated as a username. Both callbacks route the same
				// way.
				AVUser.loginByMobilePhoneNumberInBackground(name, pass, new LogInCallback<AVUser>(){
					@Override
					public void done(AVUser user, AVException e) {
						// Runs on both outcomes, so the spinner never stays up after the server
						// answers.
						progressBar.setVisibility(View.GONE);
						if (e == null) {
							doneAfterLogin(user);
						}else{
							failLogin();
						}
					}
				});
			}else {
				AVUser.logInInBackground(name, pass, new LogInCallback<AVUser>()
				{
					@Override
					public void done(AVUser user, AVException e)
					{
						progressBar.setVisibility(View.GONE);
						if(e==null){
							doneAfterLogin(user);
						}else{
							failLogin();
						}
					}
				});
			}
		}
	}
	
	private void doneAfterLogin(AVUser user)
	{
		// Only accounts with a verified phone proceed. An unverified account is deleted on the
		// server in the background, logged out locally, and then shown the same error dialog as a
		// wrong password.
		if (user.isMobilePhoneVerified()) {
			sucLogin();
		}else {
			user.deleteInBackground();
			AVUser.logOut();
			failLogin();
		}
	}
	
	//登录成功
	@SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sucLogin()
	{
		// Saves the name and pass that login() stored in the fields, so this must only follow
		// login(). finish() removes the login screen from the back stack.
		Tools.getInstance().saveUser(this, name, pass);
		Intent intent =new Intent(LoginActivity.this,MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("login", "login");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	@SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void failLogin()
	{
		// Uses the same strings as check()'s dialog. Empty fields, bad credentials and unverified
		// accounts therefore all look identical to the user.
		AlertDialogFragment alter = new AlertDialogFragment(getResources().getString(R.string.login_error), 
				getResources().getString(R.string.login_error_content), getResources().getString(R.string.i_know));
		alter.show(getFragmentManager(), TAG);
	}
	
	//返回键跳转到主界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b=false;
		// Only the first back press (repeat count 0) opens MainActivity. Returning true consumes
		// it, so this activity is not finished; held-key repeats and other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			// 这里重写返回键
			Intent intent =new Intent(LoginActivity.this,MainActivity.class);
			startActivity(intent);
			b=true;
		}else{
			b= super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * recPage.java
	 * LoginActivity微博、微信点击接收page
	 */
	public class recPage implements PlatformActionListener {

		/**
		 * Cancelled authorization (here) and errors (onError) are ignored, so the screen stays as
		 * it was with no message.
		 */
		@Override
		public void onCancel(Platform platform, int action) {
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			//判断是微博还是微信登录
			if (platform.toString().contains("weibo")) {
			// On the Weibo path, the ShareSDK-stored user id is the key, both for matching
			// existing accounts and for the auth data.
			String userId = platform.getDb().getUserId();
				AVQuery<AVUser> avUser = AVUser.getQuery();
				// Newest first, capped at 1000. Only those users are searched, and a linked
				// account older than them yields number 0 and takes the creation path.
				avUser.orderByDescending("createdAt");
				avUser.setLimit(1000);
				try {
					// find() runs synchronously and throws AVException. That exception is caught
					// by the outer catch, which only prints it and abandons the login.
					List<AVUser> avusers = avUser.find(); //所有用户
					int number = 0;   
					for (AVUser existingUser : avusers) {
						Object avUserObject = existingUser.get("authData");
						if (avUserObject != null) {
							/**判断数据库中authData中对象字符串是否包含用户userId*/
							if(avUserObject.toString().contains(userId)) {
								number++;
							}
						}
					}
					// number > 0 and number == 0 are exclusive, so exactly one of the two paths
					// below runs.
					if (number > 0) {
						loginLinkedUser(new AVUser.AVThirdPartyUserAuth(platform.getDb().getToken(),
								String.valueOf(platform.getDb().getExpiresTime()), "weibo", userId));
					}
					if (number==0)
					{
						Date date=new Date(System.currentTimeMillis());//获取当前时间
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
						// The pattern yyyyMMddHHmmss yields a 14-digit name that changes once per
						// second. Two sign-ups within the same second produce the same name.
						String usernameradom = format.format(date);
						if (user == null) {
							user =new AVUser();
							user.setUsername(usernameradom);// 设置用户名
							user.setPassword(UUID.randomUUID().toString());// 设置随机密码
							try {
								// Synchronous sign-up with a random UUID password. On failure the
								// exception is only printed and the flow continues to the
								// auth-data login.
								user.signUp();
								LogUtil.log.i("新建用户成功");
							} catch (AVException e) {
								e.printStackTrace();
							}
						}
							userName = res.get("name").toString();
							headimgurl = res.get("profile_image_url").toString();
							// Built from the token, the expiry time as a string, the platform tag
							// "weibo" and the user id. loginWithAuthData then returns the account
							// bound to it.
							AVUser.AVThirdPartyUserAuth auth = new AVUser.AVThirdPartyUserAuth(platform.getDb().getToken(),String.valueOf(platform.getDb().getExpiresTime()), "weibo", platform.getDb().getUserId());
							AVUser.loginWithAuthData(auth, new LogInCallback<AVUser>() {
								@Override
								public void done(final AVUser user, AVException e) {
									if(e==null){
										// Stores the nickname, avatar, platform flags and
										// registerPlatform, and renames the username to the
										// nickname. The saved user becomes current only once the
										// background save calls back, and saveError is ignored.
										user.put("weiboUserName", userName);
										user.put("avatarUrl", headimgurl);
										user.put("WeiboLogin", true);
										user.put("registerPlatform", "android");
										user.setUsername(userName);// 设置用户名
										user.saveInBackground(new SaveCallback() {
											@Override
											public void done(AVException saveError) {
												AVUser.changeCurrentUser(user, true);
											}
										});
										// MainActivity is started right away without waiting for
										// the save. Unlike sucLogin(), this activity is not
										// finished.
										Intent intent = new Intent(LoginActivity.this,MainActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("login", "login");
										intent.putExtras(bundle);
										startActivity(intent);
									}else{
										e.printStackTrace();
									}
								}
							});
					}
				} catch (AVException e) {
					e.printStackTrace();
				}
			}
			else if (platform.toString().contains("wechat")) {
					// On the WeChat path, unionid from the profile is the matching and auth key,
					// not the platform user id.
					unionid =res.get("unionid").toString();
					//查询用户
					String userId = platform.getDb().getUserId();
					AVQuery<AVUser> avUser = AVUser.getQuery();
					avUser.orderByDescending("createdAt");
					avUser.setLimit(1000);
					try {
						List<AVUser> avusers = avUser.find();//所有用户
						int number =0;
						for (AVUser existingUser : avusers) {
							Object avUserObject = existingUser.get("authData");
							if (avUserObject != null) {
								if (avUserObject.toString().contains(unionid)) {
									number++;
								}
							}
						}
						if (number > 0) {
							loginLinkedUser(new AVUser.AVThirdPartyUserAuth(platform.getDb().getToken(),
									String.valueOf(platform.getDb().getExpiresTime()), "weixin", unionid));
						}
						if(number ==0){
							Date date = new Date(System.currentTimeMillis());// 获取当前时间
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							// Same timestamp-based name as on the Weibo path.
							String usernameradom = format.format(date);
							if (user == null) {
								user = new AVUser();
								user.setUsername(usernameradom);// 设置用户名
								user.setPassword(UUID.randomUUID().toString());// 设置随机密码
								try {
									user.signUp();
								} catch (AVException e) {
									e.printStackTrace();
								}
							}
						// The profile and login steps run only when ShareSDK has a non-empty user
						// id, even though the auth below is keyed by unionid.
						if (!Utils.isNullOrEmpty(userId)) {
							userName = res.get("nickname").toString();
							headimgurl = res.get("headimgurl").toString();
							AVUser.AVThirdPartyUserAuth auth = new AVUser.AVThirdPartyUserAuth(platform.getDb().getToken(),
															String.valueOf(platform.getDb().getExpiresTime()),"weixin",unionid);
							AVUser.loginWithAuthData(auth, new LogInCallback<AVUser>() {
								@Override
								public void done(final AVUser user, AVException e) {
									if (e == null) {
										user.put("weixinUserName", userName);
										user.put("avatarUrl", headimgurl);
										user.put("WeixinLogin", true);
										user.put("registerPlatform", "android");
										user.setUsername(userName);// 设置用户名
										user.saveInBackground(new SaveCallback() {
											@Override
											public void done(AVException saveError) {
												AVUser.changeCurrentUser(user,true);
											}
										});
										
										Intent intent = new Intent(LoginActivity.this,MainActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("login", "login");
										intent.putExtras(bundle);
										startActivity(intent);
									}else{
										e.printStackTrace();
									}
								}
						});
						
							}
						}
} catch (AVException e) {
	// Query or sign-up failures on the WeChat path are only printed, and the screen stays
	// unchanged.
	e.printStackTrace();
}
				}
		}

		/**
		 * Logs an existing linked account in with the auth data and makes it current. It then
		 * opens MainActivity with the same "login" extra as sucLogin(), but saves no credentials
		 * and does not finish this activity. Failures are only printed.
		 */
		private void loginLinkedUser(AVUser.AVThirdPartyUserAuth auth) {
			AVUser.loginWithAuthData(auth, new LogInCallback<AVUser>() {
				@Override
				public void done(AVUser user, AVException e) {
					if (e == null) {
						AVUser.changeCurrentUser(user, true);
						Intent intent = new Intent(LoginActivity.this,MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("login", "login");
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
		}

	}
}
