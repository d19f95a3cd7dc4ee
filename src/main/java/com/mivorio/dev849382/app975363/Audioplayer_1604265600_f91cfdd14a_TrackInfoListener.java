/*
 * Fills the player screen's track-info fields from a lookup's result for one item, trims them, and
 * opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265600_f91cfdd14a_TrackInfoListener implements com.mivorio.dev849382.app975363.TrackInfoCallback {

	Audioplayer_1604265600_f91cfdd14a_TrackInfoListener(Audioplayer_1604265600_f91cfdd14a adaptee, AudioItem audioItem) {
		this.adaptee = adaptee;
		this.audioItem = audioItem;
	}

	Audioplayer_1604265600_f91cfdd14a adaptee;
	AudioItem audioItem;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		adaptee.removeDialog(3);

		adaptee.dismissErrorMessageDialog();

		adaptee.trackInfoTitle = audioItem.title;
		// A null result gives empty artist, album and year; the title and description always come
		// from the item.
		if (trackInfo != null) {
			adaptee.trackInfoArtist = trackInfo.artist;
			adaptee.trackInfoAlbum = trackInfo.album;
			adaptee.trackInfoYear = trackInfo.year;
		} else {
			adaptee.trackInfoArtist = "";
			adaptee.trackInfoAlbum = "";
			adaptee.trackInfoYear = "";
		}
		adaptee.trackInfoShoutcast = "";
		adaptee.trackInfoDescription = audioItem.description;
        adaptee.trimTrackInfo();
		adaptee.showingTrackInfo = true;
		// The notification is updated here after the fields are set, whereas the show-track-info
		// task updates it before.
		adaptee.updateNotification();
		adaptee.showDialog(2);
	}
}
