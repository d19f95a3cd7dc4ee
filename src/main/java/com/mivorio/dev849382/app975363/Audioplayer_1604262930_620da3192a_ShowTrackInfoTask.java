/*
 * Runnable that shows an item's info when there are no tags. It closes dialog 3, clears the
 * request and resets the dialog. It then sets the title and description from the item, blanks
 * artist, album, year and shoutcast, refreshes the text, marks the info as showing and opens
 * dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262930_620da3192a_ShowTrackInfoTask
	implements Runnable
{

	Audioplayer_1604262930_620da3192a_ShowTrackInfoTask(Audioplayer_1604262930_620da3192a audioplayer_1604262930_620da3192a, AudioItem audioitem)
	{
		owner = audioplayer_1604262930_620da3192a;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.clearTrackInfoRequest();
		owner.resetTrackInfoDialog();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		owner.updateTrackInfoText();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

	final Audioplayer_1604262930_620da3192a owner;
	final AudioItem item;
}
