/*
 * Runs on a player object to end an info lookup using only the item's own data. It closes dialog 3
 * and the progress indicator, and calls updateTrackInfoDialog before any field is set. It copies
 * the item's title and description, blanks artist, album, year and shoutcast, sets
 * showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265266_8f927b4c84_ShowTrackInfoTask implements Runnable {
	final Audioplayer_1604265266_8f927b4c84 audioplayer;
	final AudioItem item;
	Audioplayer_1604265266_8f927b4c84_ShowTrackInfoTask(Audioplayer_1604265266_8f927b4c84 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		audioplayer.hideProgressIndicator();
		audioplayer.updateTrackInfoDialog();
		audioplayer.trackInfoTitle =  item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;

		audioplayer.maybeFixPidAlbumArt();
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
}
