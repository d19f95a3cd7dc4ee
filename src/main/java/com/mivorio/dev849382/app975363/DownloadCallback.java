package com.mivorio.dev849382.app975363;

/**
 * A stream listener that also hears why a stream address failed, before its result
 * DownloadResult.none(): code -1 when the server can't be read, -3 when it has no status page.
 */
public interface DownloadCallback extends InfoTask.Listener {
	void onError(String url, int code);
}
