/*
 * Exercises the frame screen against a local HTTP server that returns the same 500x400 PNG for
 * every path. The first test loads a saved post with one still picture and one GIF, then checks
 * the header texts, the link span, and the rewritten picture URL. It also checks each row's size
 * at screen width and which clicks open the GIF viewer. The other tests build a video row by hand
 * and start the GIF viewer and video player directly from intents. The server is started before
 * and stopped after every test, and base holds its URL.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evterex.tee.activity.FrameActivity;
import com.evterex.tee.activity.GifActivity;
import com.evterex.tee.activity.VideoActivity;
import com.evterex.tee.adapter.FrameAdapter;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.MyFrameItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FrameTest extends AppTest {
    private HttpServer server;
    private String base;

    /** Serves a 500x400 PNG, wider than the screen, under any path, on this machine only. */
    @Before
    public void servePictures() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB), "png", bytes);
        final byte[] png = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length is fixed up front, so the body is sent with Content-Length and not
            // chunked.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, so each test gets a fresh server on a new port.
        server.stop(0);
    }

    @Test
    public void showsThePostAndItsPicturesAtScreenWidth() throws Exception {
        Frame frame = save(new Frame(), "source", "微博", "metaData",
                "{\"stage\":{\"single/landing\":[{\"title\":\"Post title\",\"mblog\":{"
                + "\"text\":\"see <a href=x>@bob</a> now\",\"user\":{\"screen_name\":\"bob\",\"profile_image_url\":\"\"},"
                + "\"pics\":[{\"url\":\"" + base + "/thumb180/a.png\"},{\"url\":\"" + base + "/b.gif\"}],"
                + "\"page_info\":{\"page_title\":\"Page title\"}}}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("frameId", frame.getObjectId());
        List<Runnable> tasks = new ArrayList<Runnable>();
        // Holds AsyncTask background steps in a list instead of running them inline, so the test
        // decides when each step runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        idle();
        // Runs only the first queued background step, which is the fetch of the saved frame.
        tasks.get(0).run();
        // Only the backend's answer: the list learns of the pictures without onPostExecute.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ListView list = (ListView) activity.findViewById(R.id.frame_list);
        // The ListView count of 3 is the two picture rows plus one header row added around
        // FrameAdapter.
        assertEquals(3, list.getCount());
        idle();

        assertEquals("Page title", ((TextView) activity.findViewById(R.id.frame_desc)).getText().toString());
        assertEquals("bob", ((TextView) activity.findViewById(R.id.frame_user_tv)).getText().toString());
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.frame_cont_desc)).getText();
        assertEquals("see @bob now", text.toString());
        ForegroundColorSpan link = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // In "see @bob now" the link text "@bob" spans from index 4 up to, but not including, 8.
        assertEquals(4, text.getSpanStart(link));
        assertEquals(8, text.getSpanEnd(link));

        FrameAdapter adapter = (FrameAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, adapter.getCount());
        // The stored thumb180 path segment is shown as bmiddle in the adapter's item.
        assertEquals(base + "/bmiddle/a.png", adapter.getItem(0).picUrl);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        View picture = adapter.getView(0, null, list);
        assertEquals(width, picture.findViewById(R.id.frame_list_item_im).getLayoutParams().width);
        // The row is as wide as the display, and its height scales the 500x400 picture to that
        // width and then multiplies by 5/4. With a 320-pixel display this gives 400*320/500 = 256,
        // then 256*5/4 = 320. The integer division order in the expected value matters.
        assertEquals(400 * width / 500 * 5 / 4, picture.findViewById(R.id.frame_list_item_im).getLayoutParams().height);
        assertEquals(View.GONE, picture.findViewById(R.id.frame_list_item_gif).getVisibility());
        picture.findViewById(R.id.frame_list_item_im).performClick();
        // Clicking a still picture starts no activity.
        assertEquals(null, nextStarted());

        View gif = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, gif.findViewById(R.id.frame_list_item_gif).getVisibility());
        gif.findViewById(R.id.frame_list_item_im).performClick();
        Intent viewer = nextStarted();
        assertEquals(GifActivity.class.getName(), viewer.getComponent().getClassName());
        // Only the GIF row shows the GIF marker, and tapping it opens GifActivity with the
        // picture's own URL.
        assertEquals(base + "/b.gif", viewer.getStringExtra("gifUrl"));

        activity.findViewById(R.id.frame_exit).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void videoRowOpensThePlayerWithItsVideo() {
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        MyFrameItem video = new MyFrameItem();
        // With tag 2 the adapter builds a row that has the frame_list_item_im2 view, and clicking
        // that view starts the player.
        video.tag = 2;
        video.coverUrl = base + "/cover.png";
        video.videoUrl = base + "/clip.mp4";
        video.imgW = 64;
        video.imgH = 32;
        Vector<MyFrameItem> items = new Vector<MyFrameItem>();
        items.add(video);
        ListView list = new ListView(activity);
        // The adapter is created directly over a one-item vector, without any backend data.
        new FrameAdapter(activity, items).getView(0, null, list).findViewById(R.id.frame_list_item_im2).performClick();
        Intent player = nextStarted();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(base + "/clip.mp4", player.getStringExtra("videoUrl"));
    }

    @Test
    public void gifViewerShowsTheGifAndPlayerPlaysTheVideo() {
        Intent gif = new Intent(RuntimeEnvironment.getApplication(), GifActivity.class).putExtra("gifUrl", base + "/b.gif");
        GifActivity viewer = Robolectric.buildActivity(GifActivity.class, gif).setup().get();
        assertEquals(base + "/b.gif", shadowOf((WebView) viewer.findViewById(R.id.gif_im)).getLastLoadedUrl());

        Intent video = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("videoUrl", base + "/clip.mp4");
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.video_vv));
        assertEquals(base + "/clip.mp4", shadow.getVideoURIString());
        // The player receives the URL from the intent extra and is already playing after setup.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
