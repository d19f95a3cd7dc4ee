/*
 * Callback that takes a track info result for one captured item, copies it with the item's title
 * and description into the player's track info fields, and then shows dialog 2. access$5300 runs
 * before the fields are set, while access$5100 and access$5500 run after them, just before
 * showDialog(2).
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262995_5988000d8a_TrackInfoListener
	implements com.mivorio.dev849382.app975363.TrackInfoCallback
{
	final AudioItem _item;
	final Audioplayer_1604262995_5988000d8a player;

	Audioplayer_1604262995_5988000d8a_TrackInfoListener(Audioplayer_1604262995_5988000d8a audioplayer, AudioItem audioitem)
	{
		player = audioplayer;
		_item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		player.removeDialog(3);
		Audioplayer_1604262995_5988000d8a.access$5300(player);
		player.trackInfoTitle = _item.title;
		// Without track info the fields are blanked rather than left holding the previous track's
		// values.
		if (trackinfo != null)
		{
			player.trackInfoArtist = trackinfo.artist;
			player.trackInfoAlbum = trackinfo.album;
			player.trackInfoYear = trackinfo.year;
		} else
		{
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		// Always cleared, with or without track info.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = _item.description;
		Audioplayer_1604262995_5988000d8a.access$5100(player);
		player.showingTrackInfo = true;
		Audioplayer_1604262995_5988000d8a.access$5500(player);
		player.showDialog(2);
	}
}
