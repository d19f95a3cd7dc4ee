package com.mivorio.dev849382.app975363;

import android.os.Environment;

/**
 * The audio cache's settings: cached files are kept, queued tracks are not fetched unasked, and
 * the cache lives on external storage.
 */
public final class CacheSettings {
	private CacheSettings() {
	}

	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isCachingEnabled() {
		return true;
	}

	public static boolean isAutoDownloadEnabled() {
		return false;
	}
}
