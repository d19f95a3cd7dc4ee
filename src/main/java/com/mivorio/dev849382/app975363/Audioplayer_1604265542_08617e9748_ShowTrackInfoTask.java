/*
 * Fills the player's track-info fields from one AudioItem and opens dialog 2 without any
 * TrackInfo. It follows the same steps as the TrackInfoListener path, except for where access$5500
 * runs.
 */
package com.mivorio.dev849382.app975363;

/**
 * Shows track info with only the item's title and description. Here access$5500 runs before the
 * fields are filled.
 */
final class Audioplayer_1604265542_08617e9748_ShowTrackInfoTask implements Runnable
{
    final Audioplayer_1604265542_08617e9748 outer;
    final AudioItem item;

    Audioplayer_1604265542_08617e9748_ShowTrackInfoTask(Audioplayer_1604265542_08617e9748 outer,AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is closed first, as on the listener and error paths.
        outer.removeDialog(3);
     	Audioplayer_1604265542_08617e9748.access$5300(outer);
		Audioplayer_1604265542_08617e9748.access$5500(outer);
	    outer.trackInfoTitle = item.title;
	    // These fields live on the shared player object, so they are blanked to drop values left
	    // from an earlier item.
	    outer.trackInfoArtist = "";
	    outer.trackInfoAlbum = "";
	    outer.trackInfoYear = "";
	    outer.trackInfoShoutcast = "";
	    outer.trackInfoDescription = item.description;
        Audioplayer_1604265542_08617e9748.access$5100(outer);
		// The flag is set before showDialog(2), matching the listener path.
		outer.showingTrackInfo = true;
		outer.showDialog(2);
    }
}
