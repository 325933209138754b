/* Stand-in for the cloud backend SDK (com.avos.avoscloud): callback of a login, run on the main thread. */
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
