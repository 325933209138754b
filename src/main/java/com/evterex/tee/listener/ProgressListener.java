/*
 * Callback reporting bytes transferred so far against the total byte count.
 */
package com.evterex.tee.listener;

public interface ProgressListener {
	void transferred(long transferedBytes,long totalBytes);
}
