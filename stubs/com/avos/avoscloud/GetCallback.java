/* Stand-in for the cloud backend SDK (com.avos.avoscloud): callback of a background get by id, run on the main thread. */
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
