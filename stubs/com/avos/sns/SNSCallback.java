/* Stand-in for the cloud backend's social sign-in SDK (com.avos.sns): result callback. */
package com.avos.sns;

public abstract class SNSCallback {
    public abstract void done(SNSBase object, SNSException e);
}
