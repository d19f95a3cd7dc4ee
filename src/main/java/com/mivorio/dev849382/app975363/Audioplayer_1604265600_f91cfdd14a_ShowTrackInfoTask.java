/*
 * Shows the track-info dialog for one item without looked-up details. The title and description
 * come from the item, and artist, album, year and shoutcast are emptied.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265600_f91cfdd14a_ShowTrackInfoTask implements java.lang.Runnable {

	Audioplayer_1604265600_f91cfdd14a_ShowTrackInfoTask(Audioplayer_1604265600_f91cfdd14a adaptee, AudioItem audioItem) {
		this.adaptee = adaptee;
		this.audioItem = audioItem;
	}

	Audioplayer_1604265600_f91cfdd14a adaptee;
	AudioItem audioItem;

	@Override
	public final void run() {
		adaptee.removeDialog(3);

		adaptee.dismissErrorMessageDialog();

		adaptee.updateNotification();
		adaptee.trackInfoTitle = audioItem.title;
		adaptee.trackInfoArtist = "";
		adaptee.trackInfoAlbum = "";
		adaptee.trackInfoYear = "";
		adaptee.trackInfoShoutcast = "";
		adaptee.trackInfoDescription = audioItem.description;
        // trimTrackInfo runs after every field is set, and before showingTrackInfo is raised and
        // dialog 2 opens.
        adaptee.trimTrackInfo();
		adaptee.showingTrackInfo = true;
		adaptee.showDialog(2);
	}
}
