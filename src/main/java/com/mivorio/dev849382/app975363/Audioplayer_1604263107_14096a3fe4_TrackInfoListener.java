/*
 * Callback bound to one AudioItem that fills the player's track-info fields when a lookup returns,
 * joining the item's title and URI with artist, album and genre from the result. It then updates
 * the dialog, sets showingTrackInfo, resets the dialog and opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263107_14096a3fe4_TrackInfoListener
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.clearTrackInfoRequest();
        outer.infoTitle = item.title;
        // A null result still opens the dialog; the three metadata fields become empty strings so
        // none keeps an earlier track's value.
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoUrl = item.uri;
        outer.updateTrackInfoDialog();
        outer.showingTrackInfo = true;
        outer.resetTrackInfoDialog();
        outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1604263107_14096a3fe4 outer;

    Audioplayer_1604263107_14096a3fe4_TrackInfoListener(Audioplayer_1604263107_14096a3fe4 audioplayer_1604263107_14096a3fe4, AudioItem audioitem)
    {
        outer = audioplayer_1604263107_14096a3fe4;
        item = audioitem;
    }
}
