/*
 * Drives the home feed list through seeded feeds to check which feeds are shown, in what order,
 * and with which labels. It also checks paging ten at a time through the footer, refresh by pull,
 * and collecting frames. openHome must run after seeding because the list loads once, on setup. It
 * stores the activity controller, the list and its wrapped adapter for the text, pull and loadMore
 * helpers. Signed out, only untargeted and unrecalled feeds appear. Signed in, feeds targeted at
 * the user or matching the user's activationCode are added, and feeds excluding the user are
 * dropped.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.adapter.HomepageAdapter;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.MyFeed;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.data.Topic;
import com.evterex.tee.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends AppTest {
    /**
     * Keeps the controller so one test can drive the activity through a stop and restart.
     */
    private ActivityController<MainActivity> home;
    private XListView list;
    private HomepageAdapter adapter;

    private void openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        // Idles so the first page of feeds has loaded before the adapter is read.
        idle();
        list = (XListView) activity.findViewById(R.id.homepage_list);
        // XListView wraps HomepageAdapter with its header and footer, so the list count is larger
        // than the adapter count.
        adapter = (HomepageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private String text(int position, int id) {
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    private void pull(float distance) {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp. Only the vertical distance from y 0 decides
        // whether the header passes its refresh threshold on release.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, distance, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, distance, 0));
        idle();
    }

    private void loadMore() {
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        idle();
    }

    @Test
    public void signedOutListsFeedsForAllNewestFirst() throws Exception {
        Topic cats = topic("Cats");
        feed(cats, 30);
        feed(weiboFrame(cats, 1, "Because"), 5);
        feed(topic("Recalled"), 1, "recalled", true);
        feed(topic("Targeted"), 1, "pushCondition", "targeting");
        // This feed claims frame content but has no frame field, and it is not one of the two rows
        // that appear.
        feed(cats, 10, "contentType", "frame");
        openHome();

        // Of the five feeds, the recalled one, the targeted one and the frameless one are left
        // out. The 5-minute frame feed comes before the 30-minute topic feed, so newest is first.
        assertEquals(2, adapter.getCount());
        assertEquals("Cats", text(0, R.id.homepage_list2_title));
        assertEquals("推荐理由：Because", text(0, R.id.homepage_list2_cont_rec));
        // The relative time is computed from pushTime, here 5 minutes back.
        assertEquals("5分钟前", text(0, R.id.homepage_list2_title_time));
        assertEquals("bob", text(0, R.id.homepage_list2_user_tv));
        assertEquals("收藏", text(0, R.id.homepage_list2_cont_collection_tv));
        TextView content = (TextView) adapter.getView(0, null, list).findViewById(R.id.homepage_list2_cont_desc);
        assertEquals("see @bob now", content.getText().toString());
        Spanned spanned = (Spanned) content.getText();
        ForegroundColorSpan link = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals(4, spanned.getSpanStart(link));
        assertEquals(8, spanned.getSpanEnd(link));

        assertEquals("Cats", text(1, R.id.homepage_item_title_text));
        // These labels come from topic(): recCounter 5 and the sourceCounter entries 3 and 2.
        assertEquals("5人收藏", text(1, R.id.homepage_item_shoulu_text));
        assertEquals("3微博", text(1, R.id.homepage_item_text1));
        assertEquals("2B站", text(1, R.id.homepage_item_text3));

        adapter.getView(1, null, list).findViewById(R.id.homepage_item_iv).performClick();
        Intent topicPage = nextStarted();
        assertEquals("com.evterex.tee.activity.TopicActivity", topicPage.getComponent().getClassName());
        // Topic rows open TopicActivity with tag 1 and the topic's id and name.
        assertEquals(1, topicPage.getIntExtra("tag", 0));
        assertEquals(cats.getObjectId(), topicPage.getStringExtra("topicId"));
        assertEquals("Cats", topicPage.getStringExtra("topicName"));
        adapter.getView(0, null, list).findViewById(R.id.homepage_list2_data_rl).performClick();
        Intent framePage = nextStarted();
        assertEquals("com.evterex.tee.activity.FrameActivity", framePage.getComponent().getClassName());
        assertEquals(((Frame) AVObject.getQuery(Frame.class).find().get(0)).getObjectId(),
                framePage.getStringExtra("frameId"));
    }

    @Test
    public void pagesTenAtATimeAndRefreshReloadsTheFirstPage() throws Exception {
        for (int i = 0; i < 12; i++) {
            // The feed for T0 is 0 minutes old and T11 is 11 minutes old, so newest first puts T0
            // at index 0.
            feed(topic("T" + i), i);
        }
        openHome();
        assertEquals(10, adapter.getCount());
        assertEquals("T0", text(0, R.id.homepage_item_title_text));
        // The footer content is made visible by hand so the load-more tap can reach it.
        list.findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
        // Back from a topic page: load more still brings the next page.
        home.pause().stop().restart().start().resume();
        idle();
        loadMore();
        assertEquals(12, adapter.getCount());
        assertEquals("T11", text(11, R.id.homepage_item_title_text));
        // Nothing more: the footer leaves its loading state.
        loadMore();
        assertEquals(12, adapter.getCount());
        assertEquals("查看更多", ((TextView) list.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());

        // A 20-pixel pull stays below the refresh threshold, so the second page is kept.
        pull(20);
        assertEquals(12, adapter.getCount());
        // A 400-pixel pull refreshes, which replaces all rows with just the first page of 10, T0
        // to T9.
        pull(400);
        assertEquals(10, adapter.getCount());
        assertEquals("T9", text(9, R.id.homepage_item_title_text));
    }

    @Test
    public void signedInAddsTargetedAndCodeFeedsAndMarksCollectedFrames() throws Exception {
        AVUser me = signUp("alice", "secret1", "13800000001");
        save(me, "activationCode", "C0DE");
        AVUser other = signUp("bob", "secret2", null);
        // Signing up the second user made that user current, so the test switches back to the
        // first user.
        AVUser.changeCurrentUser(me, true);
        Topic cats = topic("Cats");
        Frame collected = weiboFrame(cats, 1, "Collected");
        save(new Recommendation(), "frame", collected, "topic", cats, "user", me);
        feed(collected, 1);
        feed(topic("ForMe"), 2, "pushCondition", "targeting", "targetUser", Arrays.asList(me));
        feed(topic("ForBob"), 3, "pushCondition", "targeting", "targetUser", Arrays.asList(other));
        feed(topic("ByCode"), 4, "pushCondition", "code", "code", "C0DE");
        feed(topic("OtherCode"), 5, "pushCondition", "code", "code", "XXXX");
        feed(topic("NotForMe"), 6, "excludeUser", me);
        openHome();

        // ForBob targets the other user, OtherCode has a code that does not match, and NotForMe
        // excludes this user, so three rows remain. The frame feed is first because it is newest,
        // and it shows the collected label because a Recommendation by this user exists for it.
        assertEquals(3, adapter.getCount());
        assertEquals("已收藏", text(0, R.id.homepage_list2_cont_collection_tv));
        assertEquals("ForMe", text(1, R.id.homepage_item_title_text));
        assertEquals("ByCode", text(2, R.id.homepage_item_title_text));

        // Uncollected, it stays so after a refresh.
        adapter.getView(0, null, list).findViewById(R.id.homepage_list2_cont_collection_rl).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        pull(400);
        // After the uncollect is confirmed and the list is refreshed, the row still shows the
        // uncollected label, so the deleted Recommendation is not reloaded.
        assertEquals("收藏", text(0, R.id.homepage_list2_cont_collection_tv));
    }

    @Test
    public void collectAddsTheTappedRowsFrameAndUncollectDeletesIt() throws Exception {
        AVUser me = signUp("alice", "secret1", "13800000001");
        save(me, "avatarUrl", "http://127.0.0.1:9/alice.png");
        Topic cats = topic("Cats");
        Frame first = weiboFrame(cats, 1, "First");
        Frame second = weiboFrame(cats, 2, "Second");
        feed(first, 1);
        feed(second, 2);
        openHome();
        View firstRow = adapter.getView(0, null, list);
        // Both rows have views built before the tap, so the asserts below show that only the
        // tapped row's feed changes.
        adapter.getView(1, null, list);

        firstRow.findViewById(R.id.homepage_list2_cont_collection_rl).performClick();
        // Collecting needs no confirmation dialog, unlike uncollecting below.
        idle();
        Recommendation saved = only(AVObject.getQuery(Recommendation.class).find());
        assertEquals(first, saved.getAVObject("frame"));
        assertEquals(cats, saved.getAVObject("topic"));
        assertEquals(me, saved.getAVObject("user"));
        Frame stored = AVObject.getQuery(Frame.class).get(first.getObjectId());
        assertEquals(Arrays.asList("http://127.0.0.1:9/alice.png"), stored.getRecAvatars());
        assertEquals(Arrays.asList("http://127.0.0.1:9/alice.png"), ((MyFeed) adapter.getItem(0)).frameRecAvatars);
        // The second row's feed points at a different frame, so its avatar list stays empty.
        assertTrue(((MyFeed) adapter.getItem(1)).frameRecAvatars.isEmpty());
        assertEquals("已收藏", text(0, R.id.homepage_list2_cont_collection_tv));

        adapter.getView(0, null, list).findViewById(R.id.homepage_list2_cont_collection_rl).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog deletes the only Recommendation.
        assertTrue(AVObject.getQuery(Recommendation.class).find().isEmpty());
        assertEquals("收藏", text(0, R.id.homepage_list2_cont_collection_tv));
    }

    @Test
    public void collectSignedOutOnlyAsksToLogIn() throws Exception {
        feed(weiboFrame(topic("Cats"), 1, "First"), 1);
        openHome();
        adapter.getView(0, null, list).findViewById(R.id.homepage_list2_cont_collection_rl).performClick();
        idle();
        // When signed out, the tap only shows a toast and saves no Recommendation.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(AVObject.getQuery(Recommendation.class).find().isEmpty());
    }
}
