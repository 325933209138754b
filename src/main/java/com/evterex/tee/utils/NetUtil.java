/*
 * Lazily created singleton that sets up the cloud SDK and checks connectivity. init registers the
 * app's data classes with AVObject, initializes AVOSCloud with the given context and keeps that
 * context; isNetworkAvailable needs none of this state.
 */
package com.evterex.tee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.evterex.tee.data.AchChart;
import com.evterex.tee.data.Achievement;
import com.evterex.tee.data.Album;
import com.evterex.tee.data.Feed;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.Live;
import com.evterex.tee.data.Message;
import com.evterex.tee.data.MyUser;
import com.evterex.tee.data.Page;
import com.evterex.tee.data.Photo;
import com.evterex.tee.data.Post;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.data.Show;
import com.evterex.tee.data.Tag;
import com.evterex.tee.data.Topic;

public class NetUtil {
	private static NetUtil _instance;
	private static final String TAG = "NetUtil";
	private Context context;

	/**
	 * Created on first call and reused afterwards; the constructor takes nothing, so init supplies
	 * the context.
	 */
	public static NetUtil getInstance() {
		if (_instance == null) {
			_instance = new NetUtil();
		}

		return _instance;
	}

	public void init(Context context, Intent intent) {
		// Every data class is registered before AVOSCloud.initialize runs.
		AVObject.registerSubclass(Live.class);
		AVObject.registerSubclass(Message.class);
		AVObject.registerSubclass(Page.class);
		AVObject.registerSubclass(Post.class);
		AVObject.registerSubclass(Show.class);
		AVObject.registerSubclass(Tag.class);
		AVObject.registerSubclass(MyUser.class);
		AVObject.registerSubclass(Photo.class);
        AVObject.registerSubclass(Achievement.class);
        AVObject.registerSubclass(AchChart.class);
        AVObject.registerSubclass(Album.class);
        AVObject.registerSubclass(Frame.class);
        AVObject.registerSubclass(Topic.class);
        AVObject.registerSubclass(Feed.class);
        AVObject.registerSubclass(Recommendation.class);
        
		AVOSCloud.initialize(context,
				"YOUR_APP_ID",
				"YOUR_APP_KEY");
		this.context = context;
	}

public boolean isNetworkAvailable(Activity activity)
{ 
	Context context = activity.getApplicationContext();
 // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
  ConnectivityManager connectivity = (ConnectivityManager)
  context.getSystemService(Context.CONNECTIVITY_SERVICE); 
  if (connectivity == null) 
  { 
   return false; 
   } 
  else 
  // 获取网络连接管理的对象 
  { 
   // Returns true at the first entry in CONNECTED state, e.g. a disconnected Wi-Fi entry followed
   // by a connected mobile entry gives true on the second; a null manager, a null array or no
   // connected entry gives false.
   NetworkInfo[] info = connectivity.getAllNetworkInfo(); 
   if (info != null) 
   { 
    for ( int i = 0; i < info.length; i++) 
    { 
     if (info[i].getState() == NetworkInfo.State.CONNECTED)
     { 
      return true; 
     } 
    } 
   } } 
 return false; 
} 
}
