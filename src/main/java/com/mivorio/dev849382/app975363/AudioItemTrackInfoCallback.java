/*
 * Applies a track-info lookup to the player for one item. It removes dialog 3, ends the pending
 * request, fills the player's track fields from the item and the lookup, then refreshes, prepares
 * and shows dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class AudioItemTrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1604263291_71f21fba1d audioplayer;
	final AudioItem audioItem;

	AudioItemTrackInfoCallback(Audioplayer_1604263291_71f21fba1d audioplayer,
            AudioItem item) {
		this.audioplayer = audioplayer;
		audioItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audioplayer.removeDialog(3);
		audioplayer.finishTrackInfoRequest();
		audioplayer.trackTitle = audioItem.title;
		// A null lookup still completes the flow, with artist, album and genre blanked so the
		// previous track's values are not shown.
		if (trackInfo != null) {
			audioplayer.trackArtist = trackInfo.artist;
			audioplayer.trackAlbum = trackInfo.album;
			audioplayer.trackGenre = trackInfo.genre;
		} else {
			audioplayer.trackArtist = "";
			audioplayer.trackAlbum = "";
			audioplayer.trackGenre = "";
		}
		audioplayer.trackComment = "";
		audioplayer.trackPath = audioItem.path;
        audioplayer.updateTrackInfo();
		audioplayer.trackInfoLoaded = true;
        audioplayer.prepareTrackInfoDialog();
		audioplayer.showDialog(2);
	}
}
