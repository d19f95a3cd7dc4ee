/*
 * Receives the tag lookup for one item. It closes dialog 3 and clears the request. It sets the
 * title and description from the item and takes artist, album and year from the info, or blanks
 * them when the info is null, and always blanks shoutcast. It then refreshes the text, marks the
 * info as showing and opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262930_620da3192a_TrackInfoListener
	implements TrackInfoCallback
{

	Audioplayer_1604262930_620da3192a_TrackInfoListener(Audioplayer_1604262930_620da3192a audioplayer_1604262930_620da3192a, AudioItem audioitem)
	{
		owner = audioplayer_1604262930_620da3192a;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		owner.removeDialog(3);
		owner.clearTrackInfoRequest();
		owner.trackTitle = item.title;
		if (info != null)
		{
			owner.trackArtist = info.artist;
			owner.trackAlbum = info.album;
			owner.trackYear = info.year;
		} else
		{
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		owner.updateTrackInfoText();
		owner.showingTrackInfo = true;
		// Unlike ShowTrackInfoTask, the dialog reset here comes after the text refresh.
		owner.resetTrackInfoDialog();
		owner.showDialog(2);
	}

	final Audioplayer_1604262930_620da3192a owner;
	final AudioItem item;
}
