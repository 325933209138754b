/* Stand-in for the cloud backend SDK (com.avos.avoscloud): initialising starts an empty in-process store. */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static void initialize(Context context, String applicationId, String clientKey) {
        // Drops every saved object and signs out, unlike the SDK, which keeps server data and the
        // cached user.
        AVObject.clearStore();
        AVUser.changeCurrentUser(null, false);
        LogUtil.log.i("initialized " + applicationId);
    }
}
