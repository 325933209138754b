/*
 * Exercises data classes and views outside any screen: lazy loading of linked objects, a list
 * adapter, custom views and a dialog fragment, plus the browser and network checks. Stored objects
 * are read back through a query so their links are not loaded, and each fetchSync method is then
 * checked to fill the getters from the linked objects, with defaults before the fetch and when a
 * link is absent. The view tests set Global.WIN_WIDTH and WIN_HEIGHT, static fields that ViewArea
 * reads to size its child and its clipped square.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.evterex.tee.adapter.MyselfAdapter;
import com.evterex.tee.comment.Global;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.Live;
import com.evterex.tee.data.Message;
import com.evterex.tee.data.Page;
import com.evterex.tee.data.Photo;
import com.evterex.tee.data.Post;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.data.Show;
import com.evterex.tee.data.Topic;
import com.evterex.tee.interfacer.AndroidJavaScript;
import com.evterex.tee.utils.NetUtil;
import com.evterex.tee.view.AlertDialogFragment;
import com.evterex.tee.view.CallBack;
import com.evterex.tee.view.ToggleButton;
import com.evterex.tee.view.TouchView;
import com.evterex.tee.view.ViewArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Vector;

/** Public calls of parts that no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest extends AppTest {

    @Test
    public void fetchSyncLoadsEachLinkedObject() throws Exception {
        // save returns the signed-up user with avatarUrl set, so the owner's image link can be
        // checked after the page fetch.
        AVUser owner = save(signUp("owner", "secret1", null), "avatarUrl", "http://a/o.png");
        Show show = save(new Show(), "name", "Live show", "episode", "E2");
        // Reading the page back through a query yields an object whose owner and show are links
        // only; getOwnerName gives an empty string until fetchSyncPage loads them.
        Page page = AVObject.getQuery(Page.class).get(save(new Page(), "owner", owner, "show", show).getObjectId());
        assertEquals("", page.getOwnerName());
        page.fetchSyncPage();
        // The page's create time mirrors the stored creation time to the millisecond.
        assertEquals(page.getCreatedAt().getTime(), page.getCreateTime().getTime());
        assertEquals("owner", page.getOwnerName());
        assertEquals("http://a/o.png", page.getOwnerImg());
        assertEquals("E2", page.getShowEpisode());

        // The post links to a page, a live stream, a photo and a message; before fetchSyncPost its
        // message getters return an empty string.
        Post post = AVObject.getQuery(Post.class).get(save(new Post(), "page", page,
                "fromLive", save(new Live(), "baseUrl", "rtmp://live"),
                "fromPhoto", save(new Photo(), "baseUrl", "http://a/p.png"),
                "fromMessage", save(new Message(), "content", "hello", "from", "bob")).getObjectId());
        assertEquals("", post.getMsgContent());
        post.fetchSyncPost();
        assertEquals(page.getObjectId(), post.getPageId());
        assertEquals("rtmp://live", post.getLiveUrl());
        assertEquals("http://a/p.png", post.getPhotoUrl());
        assertEquals("hello", post.getMsgContent());
        assertEquals("bob", post.getMsgFrom());

        Topic topic = topic("Cats");
        // The frame is built on the same topic with index 3, so after the fetch both the frame
        // index and the frame's topic name are known values.
        Frame frame = weiboFrame(topic, 3, "Title");
        Recommendation recommendation = AVObject.getQuery(Recommendation.class).get(
                save(new Recommendation(), "topic", topic, "frame", frame, "user", owner).getObjectId());
        // Before the fetch the getters fall back to defaults: an empty string for ids, 0 for the
        // frame index, null for names.
        assertEquals("", recommendation.getTopicId());
        assertEquals(0, recommendation.getFrameIndex());
        assertNull(recommendation.getTopicName());
        assertNull(recommendation.getFrameTopicName());
        recommendation.fetchSyncRecommendation();
        assertEquals("Cats", recommendation.getTopicName());
        assertEquals(3, recommendation.getFrameIndex());
        assertEquals(owner.getObjectId(), recommendation.getUserId());
        assertEquals("Cats", recommendation.getFrameTopicName());

        // With no links set, the fetch still completes and the getters keep their defaults, so
        // rows with absent links can be fetched without failing.
        Recommendation unset = save(new Recommendation());
        unset.fetchSyncRecommendation();
        assertEquals("", unset.getFrameId());
        assertEquals(0, unset.getTopicViewCounter());
        assertNull(unset.getFrameTitle());
    }

    @Test
    public void myselfAdapterBindsTopicRowsAndReusesRecycledOnes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Vector<Topic> topics = new Vector<Topic>();
        topics.add(topic("Cats"));
        topics.add(topic("Dogs"));
        // The adapter binds rows from the given Vector by position.
        MyselfAdapter adapter = new MyselfAdapter(activity, topics);
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals("Cats", ((TextView) row.findViewById(R.id.myself_item_title_text)).getText().toString());
        // The time line is a fixed label followed by the topic's own creation date in yyyy-MM-dd.
        assertEquals("创建时间 : " + new SimpleDateFormat("yyyy-MM-dd").format(topics.get(0).getCreatedAt()),
                ((TextView) row.findViewById(R.id.myself_item_time)).getText().toString());
        // Handing the first row back as the recycled view returns that same view rebound to the
        // second topic, so scrolling reuses rows instead of building new ones.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("Dogs", ((TextView) row.findViewById(R.id.myself_item_title_text)).getText().toString());
    }

    @Test
    public void toggleButtonFlipsOnEachClickAndMeasuresAThirdOfItsBitmap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToggleButton toggle = new ToggleButton(activity, Robolectric.buildAttributeSet().build());
        // measure(0, 0) passes UNSPECIFIED specs, so the size is the view's own choice: 50 by 20,
        // written as 150 / 3 and 60 / 3.
        toggle.measure(0, 0);
        assertEquals(150 / 3, toggle.getMeasuredWidth());
        assertEquals(60 / 3, toggle.getMeasuredHeight());
        // The state starts false and each click flips it.
        toggle.performClick();
        assertTrue(toggle.getState());
        toggle.performClick();
        assertFalse(toggle.getState());
        // The one-argument constructor, for views built in code, measures to the same width.
        ToggleButton fromCode = new ToggleButton(activity);
        fromCode.measure(0, 0);
        assertEquals(150 / 3, fromCode.getMeasuredWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewAreaFitsTheBitmapAndClipsAWindowWideSquare() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ViewArea sizes its child from these static fields, so they must be set before the
        // constructor runs.
        Global.WIN_WIDTH = 300;
        Global.WIN_HEIGHT = 400;
        // A 600 by 200 bitmap is scaled to the 300 px window width keeping its 3:1 ratio, so the
        // child is 300 by 100.
        ViewArea area = new ViewArea(activity, Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888));
        View touchView = area.getChildAt(0);
        assertEquals(300, touchView.getLayoutParams().width);
        assertEquals(100, touchView.getLayoutParams().height);
        activity.setContentView(area);
        idle();
        // After layout the touch view has grown to at least the window width both ways, so a
        // square that size can be cut even though the scaled bitmap was only 100 high.
        assertTrue(touchView.getWidth() >= 300 && touchView.getHeight() >= 300);
        Bitmap square = area.clip();
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        // With the window wider than the view no square fits, and clip returns null.
        Global.WIN_WIDTH = touchView.getWidth() + 1;
        assertNull(area.clip());

        Global.WIN_WIDTH = 300;
        // A 360 by 380 bitmap scaled to width 300 gives 380 * 300 / 360 = 316.67, truncated to a
        // height of 316.
        ViewArea portrait = new ViewArea(activity, Bitmap.createBitmap(360, 380, Bitmap.Config.ARGB_8888));
        assertEquals(300, portrait.getChildAt(0).getLayoutParams().width);
        assertEquals(316, portrait.getChildAt(0).getLayoutParams().height);
        // A view under 25 px grows to the square too; on a thread of its own, so a hang fails.
        final TouchView tiny = new TouchView(activity);
        tiny.layout(0, 0, 10, 10);
        Thread grow = new Thread(() -> tiny.getViewTreeObserver().dispatchOnGlobalLayout());
        // A daemon thread cannot keep the test process alive if the layout listener never returns.
        grow.setDaemon(true);
        grow.start();
        grow.join(20000);
        assertFalse(grow.isAlive());
        assertTrue(tiny.getWidth() >= 300 && tiny.getHeight() >= 300);
    }

    /**
     * Counts execute calls, so the dialog tests can tell which button ran the callback.
     */
    private static class Counter implements CallBack {
        int runs;

        @Override
        public void execute() {
            runs++;
        }
    }

    /**
     * show only queues the fragment transaction; running pending transactions and idling makes the
     * dialog's view exist before lastDialogView reads it.
     */
    private static AlertDialogFragment show(Activity activity, AlertDialogFragment dialog) {
        dialog.show(activity.getFragmentManager(), "test");
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return dialog;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void alertDialogFragmentShowsEachKindsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Title, empty message and one button: only the confirm button shows, and the choice row
        // and the message view are hidden.
        AlertDialogFragment onlyConfirm = show(activity, new AlertDialogFragment("Title", "", "OK"));
        View root = lastDialogView();
        assertEquals("OK", text(root, R.id.alertdialog_confirm));
        assertEquals(View.GONE, root.findViewById(R.id.alertdialog_choose).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.content_info).getVisibility());
        click(root, R.id.alertdialog_confirm);
        // Confirm dismisses the dialog, so the fragment is no longer added.
        assertFalse(onlyConfirm.isAdded());

        Counter counter = new Counter();
        show(activity, new AlertDialogFragment("Title", "More", "Yes", "No", counter));
        root = lastDialogView();
        assertEquals("More", text(root, R.id.content_info));
        assertEquals("No", text(root, R.id.alertdialog_no));
        // No dismisses the dialog without running the callback.
        click(root, R.id.alertdialog_no);
        assertEquals(0, counter.runs);
        // A new dialog is needed because No dismissed the last one; Yes runs the callback once.
        show(activity, new AlertDialogFragment("Title", "More", "Yes", "No", counter));
        click(lastDialogView(), R.id.alertdialog_yes);
        assertEquals(1, counter.runs);

        // One button with a callback: confirm both runs the callback, raising the count to 2, and
        // dismisses.
        AlertDialogFragment confirmCallback = show(activity, new AlertDialogFragment("Title", "", "Go", counter));
        assertEquals("Go", text(lastDialogView(), R.id.alertdialog_confirm));
        click(lastDialogView(), R.id.alertdialog_confirm);
        assertEquals(2, counter.runs);
        assertFalse(confirmCallback.isAdded());

        // Yes and No without a callback: Yes only dismisses, so the count stays at 2.
        AlertDialogFragment confirmCancel = show(activity, new AlertDialogFragment("Title", "", "Yes", "No"));
        assertEquals("Yes", text(lastDialogView(), R.id.alertdialog_yes));
        assertEquals("No", text(lastDialogView(), R.id.alertdialog_no));
        click(lastDialogView(), R.id.alertdialog_yes);
        assertFalse(confirmCancel.isAdded());
        assertEquals(2, counter.runs);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        show(controller.get(), new AlertDialogFragment("Title", "More", "Yes", "No", counter));
        // After recreate the dialog is rebuilt with its texts, but the callback is not carried
        // over, so Yes leaves the count at 2.
        controller.recreate();
        idle();
        assertEquals("More", text(lastDialogView(), R.id.content_info));
        click(lastDialogView(), R.id.alertdialog_yes);
        assertEquals(2, counter.runs);
    }

    @Test
    public void checkBrowserFindsOnlyInstalledPackages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidJavaScript script = new AndroidJavaScript(activity);
        // The app's own package is installed and so is found; a missing name, null and an empty
        // string all give false without throwing.
        assertTrue(script.checkBrowser(activity.getPackageName()));
        assertFalse(script.checkBrowser("com.example.missing"));
        assertFalse(script.checkBrowser(null));
        assertFalse(script.checkBrowser(""));
    }

    @Test
    public void networkIsAvailableOnlyWithAConnectedNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's default connectivity reports a connected network.
        assertTrue(NetUtil.getInstance().isNetworkAvailable(activity));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is replaced by one that is connecting but not yet connected; the check
        // must then fail, so it needs a connected state, not just any network info.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTING, info.getType(), 0, true, NetworkInfo.State.CONNECTING));
        }
        assertFalse(NetUtil.getInstance().isNetworkAvailable(activity));
    }
}
