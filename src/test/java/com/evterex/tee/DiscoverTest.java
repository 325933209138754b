/*
 * Checks that the discover page's web view loads the fans URL for the signed-in user and reacts to
 * its script interface. The first script callback sets a share title and shows the share button,
 * whose panel offers exactly one target. The second sets the page title and hides the share button
 * again. Two host-lookup errors in a row trigger only a single reload.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.fragments.DiscoverFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTest {

    @Test
    public void pageScriptSetsTheTitleAndOffersSharing() throws Exception {
        AVUser me = signUp("alice", "secret1", "13800000001");
        me.put("weiboUserName", "alice_weibo");
        // The "login" extra makes MainActivity open signed in, so the discover page URL carries
        // the current user's object id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login", "login");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.discover_wv);
        assertEquals("http://h5.example/fans/?user_id=" + me.getObjectId() + "&app=Android",
                shadowOf(page).getLastLoadedUrl());

        DiscoverFragment.JavaScriptObject script = (DiscoverFragment.JavaScriptObject) shadowOf(page)
                .getJavascriptInterface("myObj");
        View share = activity.findViewById(R.id.discover_title_share);
        script.fun2("Come and see");
        // Idles because the script callbacks reach the views through the main looper rather than
        // updating them directly.
        idle();
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Come and see", shadowOf(panel).getTitle().toString());
        // The panel's title is the text passed to fun2, and its list holds one sharing target.
        assertEquals(Arrays.asList("SinaWeibo"), Arrays.asList(shadowOf(panel).getItems()));

        script.fun1("Hot topics");
        idle();
        assertEquals("Hot topics", ((TextView) activity.findViewById(R.id.discover_title_tv)).getText().toString());
        // Calling fun1 after fun2 hides the share button again, so only fun2 shows it.
        assertEquals(View.GONE, share.getVisibility());

        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", shadowOf(page).getLastLoadedUrl());
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", shadowOf(page).getLastLoadedUrl());
        // Two identical errors lead to one reload, not two.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
