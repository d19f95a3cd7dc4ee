/*
 * Runnable that opens the track info dialog using only the item's own title and description. It
 * removes dialog 3, calls access$5300 and access$5500, blanks the artist, album, year and
 * shoutcast fields, then calls access$5100, marks the info as showing and shows dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262995_5988000d8a_ShowTrackInfoTask
	implements Runnable
{
	final AudioItem _item;
	final Audioplayer_1604262995_5988000d8a player;

	Audioplayer_1604262995_5988000d8a_ShowTrackInfoTask(Audioplayer_1604262995_5988000d8a audioplayer, AudioItem audioitem)
	{
		player = audioplayer;
		_item = audioitem;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		Audioplayer_1604262995_5988000d8a.access$5300(player);
		Audioplayer_1604262995_5988000d8a.access$5500(player);
		player.trackInfoTitle = _item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = _item.description;
		Audioplayer_1604262995_5988000d8a.access$5100(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
