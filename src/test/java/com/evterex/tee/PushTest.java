/*
 * Sends the push broadcast the app listens for and checks the notification posted under id 10086,
 * whose pending intent opens a page. push broadcasts the given text as the data extra and idles so
 * the receiver runs before the test reads back; notification returns the notification posted under
 * that id, or null if none. A later post under the same id replaces the earlier one, which the
 * tests rely on when they push twice.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.activity.TopicActivity;
import com.evterex.tee.service.NoticeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification in these tests is posted under this one id.
        return shadowOf(manager).getNotification(10086);
    }

    private static void push(String data) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.avos.UPDATE_STATUS").putExtra("com.avos.avoscloud.Data", data));
        idle();
    }

    @Test
    public void pushMessageNotifiesAndOpensItsTopic() {
        push("{\"title\":\"New posts\",\"topicId\":\"t42\"}");
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(TopicActivity.class.getName(), open.getComponent().getClassName());
        // Pushes open TopicActivity with tag 1, where the Myself list opens it with tag 2, and
        // pass the push title as the topic name.
        assertEquals(1, open.getIntExtra("tag", 0));
        assertEquals("t42", open.getStringExtra("topicId"));
        assertEquals("New posts", open.getStringExtra("topicName"));

        push("{\"title\":\"Later posts\",\"topicId\":\"t43\"}");
        // The second push replaces the first under the same id, so its topic is the one opened.
        assertEquals("t43", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("topicId"));
    }

    @Test
    public void badPushPayloadPostsNothing() {
        // Text that is not JSON and a JSON array are both dropped without posting and without
        // throwing.
        push("not json");
        push("[1, 2]");
        assertNull(notification());
    }

    @Test
    public void noticeServicePostsANotificationThatOpensTheApp() {
        // Creating the service and sending one start command, flags 0 and start id 1, is enough
        // for it to post its notification, which opens MainActivity.
        Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
