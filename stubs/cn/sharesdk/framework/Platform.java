/*
 * Stand-in for the social sign-in and sharing SDK (cn.sharesdk): the platform's own sign-in can't
 * be had here, so showUser reports the account signed in with signIn (by a test or a try), and an
 * error when there is none.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private PlatformActionListener listener;
    private PlatformDb db = new PlatformDb(null, null, 0);
    private HashMap<String, Object> profile;

    public void signIn(PlatformDb account, HashMap<String, Object> accountProfile) {
        db = account != null ? account : new PlatformDb(null, null, 0);
        profile = accountProfile;
    }

    /**
     * The flag is ignored in this stub; in ShareSDK, true turns off single sign-on through the
     * platform's own app.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (db.getUserId() != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>(profile));
                } else {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException("not signed in"));
                }
            }
        });
    }
}
