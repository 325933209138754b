/* Stand-in for the social sign-in and sharing SDK (cn.sharesdk): the WeChat platform. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";
}
