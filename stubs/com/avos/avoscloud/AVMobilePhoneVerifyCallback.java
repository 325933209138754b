/* Stand-in for the cloud backend SDK (com.avos.avoscloud): callback of a background call, run on the main thread. */
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
