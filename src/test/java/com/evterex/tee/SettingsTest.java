/*
 * Drives the settings tab of MainActivity: the login panel when signed out, the rows that open the
 * account screen and the web pages, the cache clear and the log out. openSettings builds the
 * activity, keeps its controller in main so a test can later tear it down, and switches to the
 * tab; opened clicks a row and returns the class name of the activity it started. Tests that need
 * a user call signUp before openSettings.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.evterex.tee.activity.GuanYuWebActivity;
import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.activity.TiaoKuanWebActivity;
import com.evterex.tee.activity.YongHuXieYiWebActivity;
import com.evterex.tee.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    private View root;
    private ActivityController<MainActivity> main;

    /**
     * Must run after signUp, since the tab chooses between the login panel and the user header
     * when it is shown.
     */
    private void openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        root = main.get().getWindow().getDecorView();
        click(root, R.id.setting_layout);
    }

    /**
     * Expects the click to start an activity; nextStarted returns that intent.
     */
    private String opened(int row) {
        click(root, row);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void signedOutShowsTheLoginPanel() {
        openSettings();
        assertEquals(View.VISIBLE, root.findViewById(R.id.setting_fragment_no_user).getVisibility());
        assertEquals("com.evterex.tee.activity.LoginActivity", opened(R.id.setting_fragment_login_tv));
    }

    @Test
    public void rowsOpenTheAccountAndThePages() throws Exception {
        signUp("alice", "secret1", "13800000001");
        openSettings();
        assertEquals(View.GONE, root.findViewById(R.id.setting_fragment_no_user).getVisibility());
        assertEquals("alice", ((TextView) root.findViewById(R.id.setting_fragment_user_head_name)).getText().toString());
        assertEquals("com.evterex.tee.activity.SettingActivity", opened(R.id.setting_fragment_user_head_rl));
        assertEquals(YongHuXieYiWebActivity.class.getName(), opened(R.id.setting_framgment_qutucao));
        assertEquals(TiaoKuanWebActivity.class.getName(), opened(R.id.setting_framgment_xinshouzhinan));
        assertEquals(GuanYuWebActivity.class.getName(), opened(R.id.setting_framgment_banquanshengming));
    }

    @Test
    public void webPagesShowTheirShippedPageAndReturn() throws Exception {
        // Pairs each page with its WebView id and return button id by index, so both arrays must
        // stay in the same order.
        Class<?>[] pages = {GuanYuWebActivity.class, TiaoKuanWebActivity.class, YongHuXieYiWebActivity.class};
        int[][] views = {{R.id.guanyu, R.id.guanyu_title_return}, {R.id.yingsitiaokuan, R.id.yingsitiaokuan_title_return},
                {R.id.yonghuxieyi, R.id.yonghuxieyi_title_return}};
        for (int i = 0; i < pages.length; i++) {
            @SuppressWarnings("unchecked")
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) pages[i]).setup().get();
            String url = shadowOf((WebView) page.findViewById(views[i][0])).getLastLoadedUrl();
            // Each page loads a local asset file; opening the path after that prefix proves the
            // file ships with the app.
            assertTrue(url.startsWith("file:///android_asset/"));
            assertNotNull(page.getAssets().open(url.substring("file:///android_asset/".length())));
            // The return button finishes the page.
            page.findViewById(views[i][1]).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void clearCacheEmptiesCacheDatabasesAndPreferencesAfterItsDelay() throws Exception {
        signUp("alice", "secret1", "13800000001");
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the cache directory, a database and the shared preferences, so the clear has
        // something to remove from each.
        File picture = new File(app.getCacheDir(), "picture.tmp");
        assertTrue(picture.createNewFile());
        app.openOrCreateDatabase("local.db", Context.MODE_PRIVATE, null).close();
        Tools.getInstance().saveUser(app, "alice", "secret1");
        File prefs = new File(app.getFilesDir().getParentFile(), "shared_prefs");
        assertTrue(prefs.list().length > 0);
        openSettings();

        click(root, R.id.setting_framgment_switch);
        // The clear runs after a delay, so the file still exists right after the click.
        assertTrue(picture.exists());
        // Polls for up to 5 s in 100 ms steps, idling each time so the delayed work posted to the
        // main looper can run.
        for (int waited = 0; picture.exists() && waited < 5000; waited += 100) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(0, app.getCacheDir().list().length);
        // The parent of the database path is the databases directory, which must end up empty.
        assertEquals(0, app.getDatabasePath("local.db").getParentFile().list().length);
        assertEquals(0, prefs.list().length);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

        assertTrue(picture.createNewFile());
        click(root, R.id.setting_framgment_switch);
        // Destroying the activity before the delay ends must not stop the clear; the file still
        // goes.
        main.pause().stop().destroy();
        for (int waited = 0; picture.exists() && waited < 5000; waited += 100) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(picture.exists());
    }

    @Test
    public void logOutAsksFirstThenClearsTheUserAndRestarts() throws Exception {
        signUp("alice", "secret1", "13800000001");
        openSettings();
        click(root, R.id.setting_framgment_exit);
        // No closes the dialog and keeps the user signed in.
        click(lastDialogView(), R.id.alertdialog_no);
        assertNotNull(AVUser.getCurrentUser());

        click(root, R.id.setting_framgment_exit);
        click(lastDialogView(), R.id.alertdialog_yes);
        // Yes signs out and restarts MainActivity without the "login" extra, so it opens on the
        // home tab rather than discover.
        assertNull(AVUser.getCurrentUser());
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(restart.hasExtra("login"));
    }
}
