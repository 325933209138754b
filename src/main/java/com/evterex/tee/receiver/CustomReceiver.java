/*
 * Turns a push broadcast into a status-bar notification that opens TopicActivity. onReceive
 * filters on the action and pulls the JSON payload from the extras; sendNotification then reads
 * title and topicId into fields and builds the tap intent and the notification from them.
 */
package com.evterex.tee.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.avos.avoscloud.LogUtil;
import com.evterex.tee.R;
import com.evterex.tee.activity.TopicActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CustomReceiver extends BroadcastReceiver {

	private BRInteraction brInteraction;
	private String title;
	private String topicId;
	private Notification baseNF;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, such as a null action, a missing extra or a payload that is not a JSON
		// object, is swallowed here, so that broadcast posts nothing.
		try {
			if (intent.getAction().equals("com.avos.UPDATE_STATUS")) {

				JSONObject json = new JSONObject(intent.getExtras().getString(
						"com.avos.avoscloud.Data"));
				sendNotification(context, json.toString());
			}
		} catch (Exception e) {
		}

	}

	@SuppressLint("NewApi")
	private void sendNotification(Context context, String data)
			throws JSONException {
		LogUtil.log.i("message============" + data);
		JSONTokener jsonParser = new JSONTokener(data);
		if (jsonParser != null) {
			JSONObject save = (JSONObject) jsonParser.nextValue();
			// optString gives an empty string for an absent key, so a payload without these keys
			// still posts a notification with empty text.
			title = save.optString("title");
			topicId = save.optString("topicId");
		}

		NotificationManager notifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent contentIntent = new Intent(context, TopicActivity.class);
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Bundle bundle = new Bundle();
		bundle.putInt("tag", 1);
		bundle.putString("topicId", topicId);
		bundle.putString("topicName", title);
		contentIntent.putExtras(bundle);

		// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent
		// whose extras are overwritten with the latest topic.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(title)
				.setContentTitle(title)
				.setContentText(title)
				.setContentIntent(pendingIntent).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 10086 makes each push replace the previous notification; NoticeService
		// posts under the same id.
		notifyMgr.notify(10086, notification);

	}

	public void setBRInteractionListener(BRInteraction brInteraction) {
		this.brInteraction = brInteraction;

	}

	public interface BRInteraction {
		public void setText(String result);
	}
}
