/* Stand-in for the social sign-in and sharing SDK (cn.sharesdk): hands out one Platform per name. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    /**
     * Does nothing in this stub, whereas ShareSDK sets itself up for the app here.
     */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = SinaWeibo.NAME.equals(name) ? new SinaWeibo() : new Wechat();
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
