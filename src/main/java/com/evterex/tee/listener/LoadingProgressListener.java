/*
 * Callback reporting a load's current progress against its maximum, as ints.
 */
package com.evterex.tee.listener;

public interface LoadingProgressListener {
    void onProgress(int progress, int maxProgress);
}
