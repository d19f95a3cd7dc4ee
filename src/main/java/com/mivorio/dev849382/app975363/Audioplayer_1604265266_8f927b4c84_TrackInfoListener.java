/*
 * Receives a lookup's result and shows it on the player. It closes dialog 3 and the progress
 * indicator, then sets the title and description from the item and the artist, album and year from
 * the result. Shoutcast is always blanked. updateTrackInfoDialog runs after the fields are set and
 * just before dialog 2 opens, and showingTrackInfo is set to true.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265266_8f927b4c84_TrackInfoListener implements TrackInfoCallback {

	final Audioplayer_1604265266_8f927b4c84 audioplayer;
	final AudioItem item;
	Audioplayer_1604265266_8f927b4c84_TrackInfoListener(Audioplayer_1604265266_8f927b4c84 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
    public final void onTrackInfo(TrackInfo trackInfo) {
		audioplayer.removeDialog(3);
		audioplayer.hideProgressIndicator();
		audioplayer.trackInfoTitle = item.title;
        // A null result still opens the dialog, with the artist, album and year sections left
        // empty.
        if ( trackInfo != null ) {
            audioplayer.trackInfoArtist = trackInfo.artist;
            audioplayer.trackInfoAlbum = trackInfo.album;
            audioplayer.trackInfoYear = trackInfo.year;
        }
        else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;

        audioplayer.maybeFixPidAlbumArt();
		audioplayer.showingTrackInfo = true;
        audioplayer.updateTrackInfoDialog();
        audioplayer.showDialog(2);
	}
}
