/*
 * Robolectric tests of the topic screen. Each test creates its records through AppTest helpers,
 * then calls openTopic, which sets up MainActivity and starts TopicActivity with the tag, topicId
 * and topicName extras. Rows are read and tapped through views the adapter builds itself. Started
 * activities are checked through nextStarted(), and dialogs and toasts through Robolectric
 * shadows.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.activity.TopicActivity;
import com.evterex.tee.adapter.TopicAdapter;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.MyFrame;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.data.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicTest extends AppTest {
    /**
     * These three are null until openTopic runs, so every test opens a topic before calling rows()
     * or text().
     */
    private TopicActivity activity;
    private ListView list;
    private TopicAdapter adapter;

    private void openTopic(Topic topic, int tag) {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
                .putExtra("tag", tag).putExtra("topicId", topic.getObjectId()).putExtra("topicName", topic.getName());
        activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        idle();
        list = (ListView) activity.findViewById(R.id.topic_list);
        // The list has a header view, so ListView wraps the adapter in a HeaderViewListAdapter;
        // unwrapping it makes position 0 the first frame rather than the header.
        adapter = (TopicAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private List<String> rows() {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((MyFrame) adapter.getItem(i)).frameId);
        }
        return ids;
    }

    /**
     * Binds a fresh row with a null convertView, so the text reflects the adapter's state at the
     * moment of the call and no earlier row view is reused.
     */
    private String text(int position, int id) {
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTopicsFramesByIndexThenCollectorsThenNewest() throws Exception {
        Topic cats = topic("Cats");
        Frame last = weiboFrame(cats, 2, "Last");
        Frame fewCollectors = save(weiboFrame(cats, 1, "Few"), "recCounter", 1);
        Frame older = save(weiboFrame(cats, 1, "Older"), "recCounter", 5);
        // Gives newer a later createdAt than older. Both share an index and a collector count, so
        // only the newest-first tie break separates them, and saving both in the same millisecond
        // would tie.
        Thread.sleep(5);
        Frame newer = save(weiboFrame(cats, 1, "Newer"), "recCounter", 5);
        weiboFrame(topic("Dogs"), 0, "Other topic");
        openTopic(cats, 1);

        assertEquals("Cats", ((TextView) activity.findViewById(R.id.topic_title)).getText().toString());
        assertEquals("Cats description", ((TextView) activity.findViewById(R.id.topic_head_title)).getText().toString());
        // The title bar's share button stays hidden in tag 1; the collected-mode test taps it to
        // open the popup.
        assertEquals(View.GONE, activity.findViewById(R.id.topic_title_share).getVisibility());
        // Sort trace: index 1 comes before index 2, so Last is last; among the index 1 frames,
        // recCounter 5 beats 1, so Few is third; Newer and Older both have 5, and the later
        // createdAt wins. Result: Newer, Older, Few, Last.
        assertEquals(Arrays.asList(newer.getObjectId(), older.getObjectId(), fewCollectors.getObjectId(),
                last.getObjectId()), rows());
        assertEquals("推荐理由：Newer", text(0, R.id.topic_list_item_cont_rec));
        assertEquals("bob", text(0, R.id.topic_list_item_user_tv));
        assertEquals("see @bob now", text(0, R.id.topic_list_item_cont_desc));

        // A picture row's content area opens FrameActivity with the frameId extra; the next test
        // checks that video rows open VideoActivity instead.
        adapter.getView(0, null, list).findViewById(R.id.topic_list_item_cont_rl).performClick();
        Intent framePage = nextStarted();
        assertEquals("com.evterex.tee.activity.FrameActivity", framePage.getComponent().getClassName());
        assertEquals(newer.getObjectId(), framePage.getStringExtra("frameId"));
        activity.findViewById(R.id.topic_title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoRowsOpenThePlayerAndAPictureRowBoundAfterThemItsFrame() throws Exception {
        Topic cats = topic("Cats");
        save(weiboFrame(cats, 1, "Clip"), "url", "http://video.weibo.com/show?fid=1");
        // This frame's video comes from page_info.media_info inside the metaData JSON, not from a
        // url field, and the test still expects the tap to open the player.
        save(weiboFrame(cats, 2, "Media"), "metaData", "{\"stage\":{\"single/landing\":[{\"title\":\"Media\",\"mblog\":{"
                + "\"text\":\"a clip\",\"user\":{\"screen_name\":\"bob\"},\"page_info\":{\"page_title\":\"t\","
                + "\"page_desc\":\"d\",\"page_pic\":\"\",\"media_info\":{\"mp4_sd_url\":\"m\",\"stream_url\":\"s\","
                + "\"h5_url\":\"h\",\"stream_url_hd\":\"sh\",\"mp4_hd_url\":\"mh\"}}}}]}}");
        Frame picture = weiboFrame(cats, 3, "Picture");
        openTopic(cats, 1);
        // All three rows are bound before any tap, so each row's listener must hold its own frame.
        // A listener reading the last-bound row would send every tap to Picture.
        View clip = adapter.getView(0, null, list);
        View media = adapter.getView(1, null, list);
        View pictureRow = adapter.getView(2, null, list);

        clip.findViewById(R.id.topic_list_item_cont_rl).performClick();
        Intent player = nextStarted();
        assertEquals("com.evterex.tee.activity.VideoActivity", player.getComponent().getClassName());
        assertEquals("http://video.weibo.com/show?fid=1", player.getStringExtra("videoUrl"));
        media.findViewById(R.id.topic_list_item_cont_rl).performClick();
        assertEquals("com.evterex.tee.activity.VideoActivity", nextStarted().getComponent().getClassName());
        pictureRow.findViewById(R.id.topic_list_item_cont_rl).performClick();
        Intent framePage = nextStarted();
        assertEquals("com.evterex.tee.activity.FrameActivity", framePage.getComponent().getClassName());
        assertEquals(picture.getObjectId(), framePage.getStringExtra("frameId"));
    }

    @Test
    public void collectedModeShowsOnlyCollectedWeiboFramesAndItsPopupShowsAll() throws Exception {
        AVUser me = signUp("alice", "secret1", "13800000001");
        Topic cats = topic("Cats");
        Frame collected = weiboFrame(cats, 1, "Collected");
        weiboFrame(cats, 2, "Not collected");
        // A third frame with its source field set. It has no Recommendation, so collected mode
        // leaves it out, and the popup's show-all brings it back.
        save(weiboFrame(cats, 3, "A video"), "source", "B站");
        // The Recommendation links the frame, the topic and the signed-in user; that link is what
        // puts Collected in the tag 2 list.
        save(new Recommendation(), "frame", collected, "topic", cats, "user", me);
        openTopic(cats, 2);
        assertEquals(Arrays.asList(collected.getObjectId()), rows());
        assertEquals("已收藏", text(0, R.id.topic_list_item_cont_lu_tv));
        adapter.getView(0, null, list).findViewById(R.id.topic_list_item_cont_lu_rl).performClick();
        // Confirming the dialog on a collected row deletes its Recommendation, as the uncollect
        // test shows, which is why row 0 later reads the uncollected label.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        activity.findViewById(R.id.topic_title_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_check).performClick();
        idle();
        assertEquals(3, adapter.getCount());
        assertTrue(!popup.isShowing());
        assertEquals("收藏", text(0, R.id.topic_list_item_cont_lu_tv));
    }

    @Test
    public void copyLinkPutsTheTopicLinkOnTheClipboard() throws Exception {
        Topic cats = topic("Cats");
        openTopic(cats, 1);
        activity.findViewById(R.id.topic_head_share).performClick();
        // With the OnekeyShare stub, the share panel is an AlertDialog titled with the share text.
        // Its items are the unhidden platforms followed by the custom entries, so the copy-link
        // entry is last.
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cats description", shadowOf(panel).getTitle().toString());
        CharSequence[] entries = shadowOf(panel).getItems();
        assertEquals("复制链接", entries[entries.length - 1].toString());
        shadowOf(panel).clickOnItem(entries.length - 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share.example/topic_content/" + cats.getObjectId(), clipboard.getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectUsesTheTappedRowsFrameAndUncollectDeletesIt() throws Exception {
        AVUser me = signUp("alice", "secret1", "13800000001");
        save(me, "avatarUrl", "http://127.0.0.1:9/alice.png");
        Topic cats = topic("Cats");
        Frame first = weiboFrame(cats, 1, "First");
        Frame second = weiboFrame(cats, 2, "Second");
        openTopic(cats, 1);
        // Row 1 is bound after row 0 and before the tap, so a collect listener using the
        // last-bound row would save the second frame; the asserts below rule that out.
        View firstRow = adapter.getView(0, null, list);
        adapter.getView(1, null, list);
        idle();

        firstRow.findViewById(R.id.topic_list_item_cont_lu_rl).performClick();
        idle();
        Recommendation saved = only(AVObject.getQuery(Recommendation.class).find());
        assertEquals(first, saved.getAVObject("frame"));
        assertEquals(me, saved.getAVObject("user"));
        // Collecting also adds the user's avatarUrl to the tapped frame's recAvatars in the store,
        // and to no other frame or adapter item.
        assertEquals(Arrays.asList("http://127.0.0.1:9/alice.png"),
                AVObject.getQuery(Frame.class).get(first.getObjectId()).getRecAvatars());
        assertTrue(AVObject.getQuery(Frame.class).get(second.getObjectId()).getRecAvatars().isEmpty());
        assertTrue(((MyFrame) adapter.getItem(1)).frameRecAvatars.isEmpty());
        assertEquals("已收藏", text(0, R.id.topic_list_item_cont_lu_tv));

        View collectedRow = adapter.getView(0, null, list);
        adapter.getView(1, null, list);
        idle();
        collectedRow.findViewById(R.id.topic_list_item_cont_lu_rl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AVObject.getQuery(Recommendation.class).find().isEmpty());
        assertEquals("收藏", text(0, R.id.topic_list_item_cont_lu_tv));

        // The AVObject stub's deleteInBackground removes the record at once, so the frame behind
        // row 1 is gone when its collect area is tapped, and no Recommendation may be saved for
        // it.
        second.deleteInBackground();
        adapter.getView(1, null, list).findViewById(R.id.topic_list_item_cont_lu_rl).performClick();
        idle();
        assertTrue(AVObject.getQuery(Recommendation.class).find().isEmpty());
    }

    @Test
    public void aTopicThatFailsToLoadKeepsItsHeaderAndSharesTheLink() throws Exception {
        Topic gone = topic("Gone");
        // The topic record is removed before the page opens, so loading it fails; the title must
        // then come from the topicName extra, and the share panel must still offer copy link.
        gone.deleteInBackground();
        openTopic(gone, 1);
        assertEquals("Gone", ((TextView) activity.findViewById(R.id.topic_title)).getText().toString());
        activity.findViewById(R.id.topic_head_share).performClick();
        CharSequence[] entries = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals("复制链接", entries[entries.length - 1].toString());
    }

    @Test
    public void collectSignedOutOnlyAsksToLogIn() throws Exception {
        Topic cats = topic("Cats");
        weiboFrame(cats, 1, "First");
        openTopic(cats, 1);
        adapter.getView(0, null, list).findViewById(R.id.topic_list_item_cont_lu_rl).performClick();
        idle();
        // No signUp ran, so there is no current user, and the tap shows the log-in prompt toast
        // instead of saving.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(AVObject.getQuery(Recommendation.class).find().isEmpty());
    }
}
