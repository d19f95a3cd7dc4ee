package com.mivorio.dev849382.app975363;

/** Hears the tags a file task read: null when the file could not be read. */
public interface TrackInfoCallback {
	void onTrackInfo(TrackInfo info);
}
