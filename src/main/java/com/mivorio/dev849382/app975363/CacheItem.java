package com.mivorio.dev849382.app975363;

/**
 * One entry of an AudioCacheMap, kept under its source URI: the cached file's name in the cache
 * directory, whether the file is downloaded, its state and the saved playback position.
 */
public class CacheItem {
	public enum CacheState {
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
	}

	public String fileName = "";
	public boolean complete;
	public CacheState state = CacheState.NONE;
	public int progress;

	public static CacheItem empty() {
		return new CacheItem();
	}
}
