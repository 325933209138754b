/*
 * Drives MainActivity under Robolectric to check its signed-out and signed-in layouts, tab
 * switching, the "login" intent extra and the double back press. Each test builds fresh activities
 * with setup(), which runs them through create, start and resume, and reads the fragment placed in
 * R.id.content through shown(). Tests that need a user call signUp before building the activity,
 * because the layout depends on who is signed in when the activity is created.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.fragments.DiscoverFragment;
import com.evterex.tee.fragments.HomeFragment;
import com.evterex.tee.fragments.MyselfFragment;
import com.evterex.tee.fragments.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Looks up by container id, so it returns whichever fragment the last tab switch placed into
     * R.id.content, or null if none is there.
     */
    private static Object shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void signedOutShowsLoginPromptAndHome() {
        // No signUp has run, so the activity starts with no current user.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
        assertTrue(shown(activity) instanceof HomeFragment);
        // The login prompt must start LoginActivity; nextStarted reads the next intent the
        // activity launched.
        click(activity.getWindow().getDecorView(), R.id.login_text);
        assertEquals("com.evterex.tee.activity.LoginActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedInShowsTabsThatSwitchFragments() throws Exception {
        signUp("alice", "secret1", "13800000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_text).getVisibility());
        View root = activity.getWindow().getDecorView();
        // Each tab click replaces the fragment in R.id.content; the order myself, setting, news
        // ends back on the home tab, so the colour check below applies to the news tab.
        click(root, R.id.myself_layout);
        assertTrue(shown(activity) instanceof MyselfFragment);
        click(root, R.id.setting_layout);
        assertTrue(shown(activity) instanceof SettingFragment);
        click(root, R.id.news_layout);
        assertTrue(shown(activity) instanceof HomeFragment);
        // The label of the selected tab takes the theme colour.
        assertEquals(activity.getResources().getColor(R.color.theme),
                ((android.widget.TextView) activity.findViewById(R.id.news_icon_text)).getCurrentTextColor());

        // A second activity switched to the settings tab and then recreated must come back with
        // only a HomeFragment, so the tab chosen before recreation is not restored and no old
        // fragment is left beside the new one.
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).setup();
        click(restored.get().getWindow().getDecorView(), R.id.setting_layout);
        restored.recreate();
        // Lets the recreated activity's fragment transactions run before the fragment list is
        // read.
        idle();
        assertTrue(only(restored.get().getFragmentManager().getFragments()) instanceof HomeFragment);
    }

    @Test
    public void loginExtraOpensDiscoverTab() throws Exception {
        signUp("alice", "secret1", "13800000001");
        // Only the exact extra value "login" selects the discover tab; the second intent, with
        // "other", falls back to home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login", "login");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(shown(activity) instanceof DiscoverFragment);
        Intent other = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login", "other");
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class, other).setup().get()) instanceof HomeFragment);
    }

    @Test
    public void backTwiceClosesEveryActivity() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press finishes nothing, not even the other MainActivity; the second press
        // finishes both, so the close reaches activities other than the one pressed.
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(first.isFinishing());
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
