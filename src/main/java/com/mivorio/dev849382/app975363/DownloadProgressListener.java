package com.mivorio.dev849382.app975363;

/**
 * Follows a Downloader transfer: the chunk size to read, the total length, and the bytes so far.
 */
public interface DownloadProgressListener {
	int getBufferSize();

	/** Returns true to stop the download. */
	boolean onProgress(long progressBytes);

	void setTotalBytes(long totalBytes);
}
