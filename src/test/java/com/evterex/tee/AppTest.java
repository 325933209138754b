package com.evterex.tee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/**
 * Shared steps of the job tests. The app starts as in the manifest (its Application initialises
 * the backend stand-in, whose store starts empty); AsyncTasks run their background step at once so
 * that idling the main looper finishes them.
 */
public abstract class AppTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a user up (which signs it in) with a verified phone when one is given. */
    protected static AVUser signUp(String name, String pass, String phone) throws AVException {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword(pass);
        if (phone != null) {
            user.setMobilePhoneNumber(phone);
            user.put("mobilePhoneVerified", true);
        }
        user.signUp();
        return user;
    }

    /** Puts key, value pairs into the object and saves it. */
    protected static <T extends AVObject> T save(T object, Object... keyValues) throws AVException {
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
            if (item.msg.startsWith(phone + ": ")) {
                code = item.msg.substring(phone.length() + 2);
            }
        }
        return code;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The content view of the dialog shown last (an AlertDialogFragment's layout). */
    protected static View lastDialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static <T> T only(List<T> list) {
        org.junit.Assert.assertEquals(1, list.size());
        return list.get(0);
    }
}
