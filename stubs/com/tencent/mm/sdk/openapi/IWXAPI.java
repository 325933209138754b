/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the app only registers itself. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
