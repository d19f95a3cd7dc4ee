/*
 * Callback bound to one AudioItem that fills the owner's info fields when a lookup returns: title
 * and description from the item, artist, album and year from the result, comment blank.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263327_903637e035_TrackInfoListener
		implements
			TrackInfoCallback {
	final Audioplayer_1604263327_903637e035 owner;
	final AudioItem item;

	Audioplayer_1604263327_903637e035_TrackInfoListener(Audioplayer_1604263327_903637e035 audioplayer_1604263327_903637e035, AudioItem audioitem)
    {
			owner = audioplayer_1604263327_903637e035;
			item = audioitem;
			
    }

	@Override
	public final void onInfoLoaded(TrackInfo track) {
		owner.removeDialog(3);
		Audioplayer_1604263327_903637e035.access$5300(owner);
		owner.infoTitle = item.title;
		// A null track leaves artist, album and year as empty strings rather than failing.
		if (null != track) {
			owner.infoArtist = track.artist;
			owner.infoAlbum = track.album;
			owner.infoYear = track.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1604263327_903637e035.access$5100(owner);
		owner.infoLoaded = true;
		// access$5500 runs here after infoLoaded is set, whereas the Runnable calls it before
		// filling the fields.
		Audioplayer_1604263327_903637e035.access$5500(owner);
		owner.showDialog(2);
	}
}
