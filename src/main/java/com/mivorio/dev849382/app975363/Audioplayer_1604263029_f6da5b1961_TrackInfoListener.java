/*
 * Callback that turns a tag lookup result into the owner's track info fields and opens dialog 2
 * after removing dialog 3. The title and description always come from the item; artist, album and
 * year come from the result.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263029_f6da5b1961_TrackInfoListener implements TrackInfoCallback {
	final Audioplayer_1604263029_f6da5b1961 owner;
	final AudioItem item;

	Audioplayer_1604263029_f6da5b1961_TrackInfoListener(Audioplayer_1604263029_f6da5b1961 player, AudioItem audioItem) {
		owner = player;
		item = audioItem;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1604263029_f6da5b1961.access$5300(owner);
		owner.trackInfoTitle = item.title;
		// A null result still opens the dialog, with the artist, album and year fields set to
		// empty strings instead of keeping an earlier track's values.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audioplayer_1604263029_f6da5b1961.access$5100(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1604263029_f6da5b1961.access$5500(owner);
		owner.showDialog(2);
	}
}
