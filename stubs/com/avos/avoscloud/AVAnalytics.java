/* Stand-in for the cloud backend SDK (com.avos.avoscloud): analytics calls only log. */
package com.avos.avoscloud;

import android.app.Activity;

public class AVAnalytics {
    /**
     * Only logs here, whereas AVAnalytics records the session for the backend's statistics.
     */
    public static void onResume(Activity activity) {
        LogUtil.log.i("analytics resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        LogUtil.log.i("analytics pause " + activity.getClass().getSimpleName());
    }
}
