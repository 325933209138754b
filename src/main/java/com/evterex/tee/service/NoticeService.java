/*
 * Started service that posts one notification on each start; tapping it opens MainActivity.
 * onCreate caches the application context that CreateInform reads, so CreateInform relies on
 * onCreate having run first.
 */
package com.evterex.tee.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.avos.avoscloud.LogUtil;
import com.evterex.tee.R;
import com.evterex.tee.activity.MainActivity;

public class NoticeService extends Service {
	Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	@SuppressWarnings("deprecation")
	public void CreateInform() {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Notification notification = new Notification(R.drawable.ic_launcher,
				"拉拉~~", System.currentTimeMillis());

		notification.setLatestEventInfo(context, "点击查看", "点击查看详细内容",
				contentIntent); // 给通知设置点击跳转
		LogUtil.log.i("=================");
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Id 10086 is shared with CustomReceiver, so this notification and a pushed topic
		// notification replace each other.
		nm.notify(10086, notification);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		CreateInform();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through start requests.
		return null;
	}
}
