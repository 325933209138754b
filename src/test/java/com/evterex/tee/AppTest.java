/*
 * Helpers that the screen tests share for seeding the backend store, driving the main looper and
 * reading what the app started or logged. All seeding goes through save, and topic, weiboFrame and
 * feed are built on it, so a feed always points at a saved topic and, for frame content, at a
 * saved frame too. The @Before step makes AsyncTasks run inline for every subclass test. After any
 * action that starts work, a test calls idle, directly or through click, so that the main-thread
 * half of that work finishes.
 */
package com.evterex.tee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.evterex.tee.data.Feed;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.Topic;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shared steps of the job tests. The app starts as in the manifest (its Application initialises
 * the backend stand-in, whose store starts empty); AsyncTasks run their background step at once so
 * that idling the main looper finishes them.
 */
public abstract class AppTest {

    @Before
    public void runTasksInline() {
        // With this executor, doInBackground runs synchronously inside execute() and only the
        // result delivery is queued on the main looper. A test can call overrideExecutor again to
        // hold tasks back, and the later call replaces this one.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, including AsyncTask completions and
        // view posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a user up (which signs it in) with a verified phone when one is given. */
    protected static AVUser signUp(String name, String pass, String phone) throws AVException {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword(pass);
        if (phone != null) {
            user.setMobilePhoneNumber(phone);
            // The flag is put before signUp so it is stored with the new user and not written in a
            // separate save.
            user.put("mobilePhoneVerified", true);
        }
        // Signing up makes this user the current one, so a second signUp switches the current user
        // to the newer account.
        user.signUp();
        return user;
    }

    /** Puts key, value pairs into the object and saves it. */
    protected static <T extends AVObject> T save(T object, Object... keyValues) throws AVException {
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            object.put((String) keyValues[i], keyValues[i + 1]);
        }
        object.save();
        return object;
    }

    /** The last SMS code the SMS stand-in sent to the number. */
    protected static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMS")) {
            // Log messages have the form "<phone>: <code>", and the code starts phone.length() + 2
            // characters in. Later matches overwrite earlier ones, so the last code wins, and the
            // method returns null if nothing was sent to that number.
            if (item.msg.startsWith(phone + ": ")) {
                code = item.msg.substring(phone.length() + 2);
            }
        }
        return code;
    }

    protected static Intent nextStarted() {
        // Each call removes one intent from the application's started-activity queue and returns
        // null once that queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles so that work posted by the click handler, such as finished AsyncTasks, completes
        // before the test asserts.
        idle();
    }

    /** The content view of the dialog shown last (an AlertDialogFragment's layout). */
    protected static View lastDialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A Weibo post as the frames store it: a title, an author and a text with one link. */
    protected static String weibo(String title, String author, String text, String picUrl) {
        // Values are spliced in without escaping, so they must not contain double quotes or
        // backslashes. The link in weiboFrame's text uses href=x without quotes for this reason.
        return "{\"stage\":{\"single/landing\":[{\"title\":\"" + title + "\",\"mblog\":{\"text\":\"" + text
                + "\",\"user\":{\"screen_name\":\"" + author + "\",\"profile_image_url\":\"\"},"
                + "\"pics\":[{\"url\":\"" + picUrl + "\"}]}}]}}";
    }

    protected static Topic topic(String name) throws AVException {
        // recCounter and the sourceCounter JSON, which holds two sources with counts 3 and 2, are
        // what HomeFeedTest reads back as row labels.
        return save(new Topic(), "name", name, "description", name + " description", "recCounter", 5,
                "sourceCounter", "{\"微博\":3,\"B站\":2}");
    }

    protected static Frame weiboFrame(Topic topic, int index, String title) throws AVException {
        return save(new Frame(), "topic", topic, "index", index, "source", "微博", "title", title,
                "url", "http://weibo.example/" + index, "recAvatars", new ArrayList<String>(),
                "metaData", weibo(title, "bob", "see <a href=x>@bob</a> now", ""));
    }

    /** A feed pushed minutesAgo minutes ago to everyone, of a topic or of a frame and its topic. */
    protected static Feed feed(AVObject content, int minutesAgo, Object... keyValues) throws AVException {
        // minutesAgo is multiplied as a long, so large values cannot overflow an int: 30 minutes
        // gives 1,800,000 ms before now. For frame content, the topic comes from the frame's own
        // "topic" field.
        Feed feed = save(new Feed(), "pushCondition", "all", "recalled", false,
                "pushTime", new Date(System.currentTimeMillis() - minutesAgo * 60000L),
                "contentType", content instanceof Topic ? "topic" : "frame",
                "topic", content instanceof Topic ? content : content.getAVObject("topic"));
        if (content instanceof Frame) {
            feed.put("frame", content);
        }
        // The caller's pairs are applied in a second save after the defaults, so they override
        // them, for example "recalled", true. The same save also stores the frame field.
        return save(feed, keyValues);
    }

    protected static <T> T only(List<T> list) {
        // Fails the test unless the list holds exactly one element, then returns that element.
        org.junit.Assert.assertEquals(1, list.size());
        return list.get(0);
    }
}
