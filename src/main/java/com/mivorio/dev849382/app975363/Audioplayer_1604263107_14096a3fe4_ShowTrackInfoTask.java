/*
 * Runnable bound to one AudioItem that shows track info with no fetched metadata. It removes
 * dialog 3 and resets state on the owning player, takes the title and URL from the item, blanks
 * the other four text fields and opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263107_14096a3fe4_ShowTrackInfoTask
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.clearTrackInfoRequest();
        // Unlike the callback, resetTrackInfoDialog runs here before the fields are filled.
        outer.resetTrackInfoDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.uri;
        // Called only once all six fields hold their new values.
        outer.updateTrackInfoDialog();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1604263107_14096a3fe4 outer;

    Audioplayer_1604263107_14096a3fe4_ShowTrackInfoTask(Audioplayer_1604263107_14096a3fe4 audioplayer_1604263107_14096a3fe4, AudioItem audioitem)
    {
        outer = audioplayer_1604263107_14096a3fe4;
        item = audioitem;
    }
}
