/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WeChat can't be had here. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Registration always fails here, whatever id is given.
                return false;
            }
        };
    }
}
