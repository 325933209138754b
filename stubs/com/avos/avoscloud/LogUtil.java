/* Stand-in for the cloud backend SDK (com.avos.avoscloud): its logger, writing to android.util.Log. */
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
    public static class log {
        public static void i(String message) {
            Log.i("AVOSCloud", message);
        }

        public static void e(String tag, String message) {
            Log.e(tag, message);
        }
    }
}
