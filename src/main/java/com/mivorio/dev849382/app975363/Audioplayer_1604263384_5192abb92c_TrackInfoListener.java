/*
 * Receives the tags found for one audio item and fills the activity's track info fields, then
 * shows dialog 2. Title and description always come from the item, and the shoutcast field is
 * always cleared. A null TrackInfo leaves artist, album and year empty.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263384_5192abb92c_TrackInfoListener
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.forceStopAds();
        activity.trackInfoTitle = item.title;
        if (trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.handleMenuVisibilityChange();
        // The flag is set only after every field is written, so dialog 2 opens with complete data.
        activity.showingTrackInfo = true;
        activity.startSmartAds();
        activity.showDialog(2);
    }

    private final Audioplayer_1604263384_5192abb92c activity;
    private final AudioItem item;

    Audioplayer_1604263384_5192abb92c_TrackInfoListener(Audioplayer_1604263384_5192abb92c audioplayer_1604263384_5192abb92c, AudioItem audioitem)
    {
        activity = audioplayer_1604263384_5192abb92c;
        item = audioitem;
    }
}
