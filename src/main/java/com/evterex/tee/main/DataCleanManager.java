/*
 * Static helpers that empty three folders: the cache folder, and the databases and shared_prefs
 * folders of the app's data directory. The data directory is the parent of getFilesDir.
 */
package com.evterex.tee.main;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's local data.
 */
public class DataCleanManager {
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	public static void cleanDatabases(Context context) {
		deleteFilesByDirectory(new File(context.getFilesDir().getParentFile(), "databases"));
	}

	public static void cleanSharedPreference(Context context) {
		deleteFilesByDirectory(new File(context.getFilesDir().getParentFile(), "shared_prefs"));
	}

	/**
	 * Each entry is recursed into before it is deleted, so a folder is already empty when delete
	 * runs. listFiles gives null for a plain file or a missing folder, which ends the recursion.
	 * The folder passed in is kept; only its contents are deleted.
	 */
	private static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFilesByDirectory(file);
				file.delete();
			}
		}
	}
}
