/*
 * Fills the player screen's track-info fields from a lookup's result for one item and opens dialog
 * 2. The screen's helpers are reached through its access$ methods.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265542_08617e9748_TrackInfoListener implements TrackInfoCallback
{
    final Audioplayer_1604265542_08617e9748 outer;
    final AudioItem item;

    Audioplayer_1604265542_08617e9748_TrackInfoListener(Audioplayer_1604265542_08617e9748 outer,AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

	@Override
	public final void onTrackInfoReceived(TrackInfo info)
	{
		outer.removeDialog(3);
		Audioplayer_1604265542_08617e9748.access$5300(outer);
		outer.trackInfoTitle = item.title;
		// With no result, artist, album and year are emptied. In both cases the shoutcast field is
		// emptied and the description is taken from the item.
		if (info != null)
		{
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoYear = info.year;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audioplayer_1604265542_08617e9748.access$5100(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1604265542_08617e9748.access$5500(outer);
		outer.showDialog(2);
	}
}
