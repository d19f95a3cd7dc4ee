/*
 * Runnable that shows track info built from the item alone. After dialog 3 is removed and
 * access$5300 and access$5500 run, title and description come from the item and the other fields
 * are emptied. access$5100 then runs before showingTrackInfo is set and dialog 2 opens.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263029_f6da5b1961_ShowTrackInfoTask implements Runnable {
	final Audioplayer_1604263029_f6da5b1961 owner;
	final AudioItem item;

	Audioplayer_1604263029_f6da5b1961_ShowTrackInfoTask(Audioplayer_1604263029_f6da5b1961 player, AudioItem audioItem) {
		owner = player;
		item = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1604263029_f6da5b1961.access$5300(owner);
		Audioplayer_1604263029_f6da5b1961.access$5500(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audioplayer_1604263029_f6da5b1961.access$5100(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
