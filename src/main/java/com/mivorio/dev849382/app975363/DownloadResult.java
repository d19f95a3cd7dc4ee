package com.mivorio.dev849382.app975363;

/**
 * One status snapshot of a live stream's server: the seven values of a SHOUTcast v1 status page
 * (/7.html). none() is the shared "no stream data" result that the screens compare by identity.
 */
public class DownloadResult {
	private static final DownloadResult NONE = new DownloadResult(0, 0, 0, 0, 0, 0, "");

	public final int currentListeners;
	/** Nonzero while a source feeds the stream (online). */
	public final int streamStatus;
	public final int peakListeners;
	public final int maxListeners;
	public final int uniqueListeners;
	public final int bitrate;
	private final String songTitle;

	DownloadResult(int currentListeners, int streamStatus, int peakListeners, int maxListeners, int uniqueListeners,
			int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	public static DownloadResult none() {
		return NONE;
	}

	/** The song now playing, "" when the server names none. */
	public String getSongTitle() {
		return songTitle;
	}
}
