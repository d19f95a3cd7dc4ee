/*
 * Runnable that shows track info for one AudioItem with no fetched metadata. It removes dialog 3,
 * calls access$5300 and then access$5500, fills title and description from the item, blanks the
 * rest, calls access$5100, sets infoLoaded and opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263327_903637e035_ShowTrackInfoTask
	implements Runnable {
		Audioplayer_1604263327_903637e035_ShowTrackInfoTask(Audioplayer_1604263327_903637e035 audioplayer_1604263327_903637e035, AudioItem audioitem) { owner = audioplayer_1604263327_903637e035; item = audioitem; }
		final Audioplayer_1604263327_903637e035 owner;
		final AudioItem item;

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1604263327_903637e035.access$5300(owner);
		Audioplayer_1604263327_903637e035.access$5500(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1604263327_903637e035.access$5100(owner);
		owner.infoLoaded = true;
		owner.showDialog(2);
	}
}
