/*
 * Most methods address an entry by a key string, while startDownload takes a source URI and
 * setCurrentFile and mergeAndDeleteFile take a file name.
 */
package com.mivorio.dev849382.app975363;

import android.app.PendingIntent;

/**
 * What a bound client can ask of the audio cache (AudioCacheService), keyed by source URI.
 */
public interface CacheBinding {
	/**
	 * Receives the key whose CacheState changed, with the new state.
	 */
	interface StatusListener {
		void onStatusChange(String key, CacheItem.CacheState status);
	}

	/**
	 * autoplayIntent is a PendingIntent, so it can be fired later on the client's behalf.
	 */
	boolean startDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);
	void cancelDownload(String key);
	CacheItem getCacheItem(String key);
	boolean hasItem(String key);
	boolean download(String key);
	boolean isAvailable(String key);
	boolean deleteCachedFile(String key);
	String getFilePath(String key);
	String getFileName(String key);
	String getCacheDirectory();
	void setCurrentFile(String filename);
	void setStatus(String key, CacheItem.CacheState status);
	/**
	 * Sets progress and state in one call rather than through setProgress and setStatus.
	 */
	void setProgressWithStatus(String key, int progress, CacheItem.CacheState status);
	void setProgress(String key, int progress);
	void setComplete(String key, boolean complete);
	void mergeAndDeleteFile(String filename);
}
