/*
 * Checks the Myself tab's list of the current user's collections, the Recommendation rows that
 * link a user to a topic. openMyself builds MainActivity, switches to the tab and unwraps the
 * XListView's HeaderViewListAdapter to reach the BaseAdapter that owns the rows; text then builds
 * a row through that adapter and reads one TextView from it. The list shows ten rows a page,
 * newest first, and the footer loads the next page, so the tests sleep between saves to give each
 * row its own creation time and fix the order.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.data.Topic;
import com.evterex.tee.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyselfTest extends AppTest {
    private MainActivity activity;
    private XListView list;
    private BaseAdapter adapter;

    /**
     * Must run after the data is saved, since the tab loads its first page when opened; the fields
     * it sets are shared by the helpers and assertions below.
     */
    private void openMyself() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.getWindow().getDecorView(), R.id.myself_layout);
        list = (XListView) activity.findViewById(R.id.myself_list);
        // Header and footer views wrap the adapter, so positions in the unwrapped adapter start at
        // 0 with the first collection.
        adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private String text(int position, int id) {
        // A null recycled view asks the adapter for a freshly built row, so each call reflects the
        // adapter's current data.
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsCollectionsNewestFirstTenAPageAndOpensTheirTopic() throws Exception {
        AVUser me = signUp("alice", "secret1", "13800000001");
        AVUser other = signUp("bob", "secret2", null);
        // A collection owned by another user must stay out of this user's list; the counts of 10
        // and then 12 below prove it is left out.
        save(new Recommendation(), "topic", topic("Bob's"), "user", other);
        Topic first = null;
        for (int i = 0; i < 12; i++) {
            Topic topic = topic("T" + i);
            // Keeps the oldest topic, T0, which ends up last and is checked through the item click
            // below.
            first = first == null ? topic : first;
            save(new Recommendation(), "topic", topic, "user", me);
            // Two milliseconds apart gives each collection its own creation time, so newest-first
            // order runs T11 down to T0.
            Thread.sleep(2);
        }
        // Makes the first signed-up user current again after the later signUp for the other user.
        AVUser.changeCurrentUser(me, true);
        openMyself();

        // Twelve own collections, but only the first ten, T11 through T2, are on the first page.
        assertEquals(10, adapter.getCount());
        assertEquals("T11", text(0, R.id.myself_item_title_text));
        assertEquals("创建时间 : " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                text(0, R.id.myself_item_time));
        // The footer starts hidden; making it visible lets the load-more click reach the parent of
        // the footer content, which holds the click handler.
        list.setFootVisble(View.VISIBLE);
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        idle();
        // Load more appends the remaining two, T1 and T0, giving 12 rows.
        assertEquals(12, adapter.getCount());
        assertEquals("T0", text(11, R.id.myself_item_title_text));

        // List position 12 counts the header row, so it opens the twelfth collection, T0;
        // TopicActivity is started with tag 2, the topic id and the topic name.
        list.performItemClick(null, 12, 12);
        Intent topicPage = nextStarted();
        assertEquals("com.evterex.tee.activity.TopicActivity", topicPage.getComponent().getClassName());
        assertEquals(2, topicPage.getIntExtra("tag", 0));
        assertEquals(first.getObjectId(), topicPage.getStringExtra("topicId"));
        assertEquals("T0", topicPage.getStringExtra("topicName"));
    }

    @Test
    public void editModeDeletesACollection() throws Exception {
        AVUser me = signUp("alice", "secret1", "13800000001");
        save(new Recommendation(), "topic", topic("Kept"), "user", me);
        Thread.sleep(2);
        save(new Recommendation(), "topic", topic("Deleted"), "user", me);
        openMyself();
        // Outside edit mode the delete area of each row is hidden.
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.myself_item_read_rl).getVisibility());

        // The title button switches to edit mode and changes its own label.
        click(activity.getWindow().getDecorView(), R.id.myself_title_write);
        assertEquals("完成", ((TextView) activity.findViewById(R.id.myself_title_write)).getText().toString());
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.myself_item_read_rl).getVisibility());
        // The newest row, "Deleted", leaves the adapter at once and the store too, leaving only
        // "Kept".
        row.findViewById(R.id.myself_item_read_rl).performClick();
        assertEquals(1, adapter.getCount());
        assertEquals("Kept", text(0, R.id.myself_item_title_text));
        Recommendation left = only(AVObject.getQuery(Recommendation.class).find());
        // The stored row holds its topic as a link, so it must be fetched before the name can be
        // read.
        left.fetchSyncRecommendation();
        assertEquals("Kept", left.getTopicName());
    }

    @Test
    public void loadMoreAfterADeleteListsTheNextCollection() throws Exception {
        AVUser me = signUp("alice", "secret1", "13800000001");
        // Eleven collections give a first page of ten, T10 down to T1, with T0 left for the next
        // page.
        for (int i = 0; i < 11; i++) {
            save(new Recommendation(), "topic", topic("T" + i), "user", me);
            Thread.sleep(2);
        }
        openMyself();
        click(activity.getWindow().getDecorView(), R.id.myself_title_write);
        // Deleting T10 leaves nine rows shown; a next page that skipped a fixed ten stored rows
        // would miss T0, and the assertions need ten rows ending with T0.
        adapter.getView(0, null, list).findViewById(R.id.myself_item_read_rl).performClick();
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        idle();
        assertEquals(10, adapter.getCount());
        assertEquals("T0", text(9, R.id.myself_item_title_text));
    }
}
