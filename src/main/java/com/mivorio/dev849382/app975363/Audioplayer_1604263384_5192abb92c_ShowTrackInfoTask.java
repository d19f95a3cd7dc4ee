/*
 * Runnable that opens the activity's track info dialog for one item using only the item's title
 * and description. When run, it removes dialog 3 and restarts the ads, blanks the artist, album,
 * year and shoutcast fields, sets showingTrackInfo, and shows dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263384_5192abb92c_ShowTrackInfoTask
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.forceStopAds();
        activity.startSmartAds();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.handleMenuVisibilityChange();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Audioplayer_1604263384_5192abb92c_ShowTrackInfoTask(Audioplayer_1604263384_5192abb92c audioplayer_1604263384_5192abb92c, AudioItem audioitem)
    {
        activity = audioplayer_1604263384_5192abb92c;
        item = audioitem;
    }

    private final Audioplayer_1604263384_5192abb92c activity;
    private final AudioItem item;
}
