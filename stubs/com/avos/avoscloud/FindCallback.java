/* Stand-in for the cloud backend SDK (com.avos.avoscloud): callback of a background query, run on the main thread. */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> objects, AVException e);
}
