/*
 * Runnable that opens the track info dialog for one captured item without looked-up metadata,
 * filling only title and description from the item and blanking the rest.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263067_fcfb8b5768_ShowTrackInfoTask implements Runnable {

    final Audioplayer_1604263067_fcfb8b5768 outer;
    final AudioItem item;

    Audioplayer_1604263067_fcfb8b5768_ShowTrackInfoTask(Audioplayer_1604263067_fcfb8b5768 audioplayer_1604263067_fcfb8b5768, AudioItem audioitem) {
        outer = audioplayer_1604263067_fcfb8b5768;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1604263067_fcfb8b5768.access$5300(outer);
        // Here access$5500 runs before the fields are filled. The track info callback calls it
        // after them, just before the dialog is shown.
        Audioplayer_1604263067_fcfb8b5768.access$5500(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1604263067_fcfb8b5768.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
