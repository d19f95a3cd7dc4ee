/*
 * Callback that fills the outer player's track info fields from a tag lookup and opens dialog 2
 * after removing dialog 3. Title and description always come from the stored item, while artist,
 * album and year come from the result.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263067_fcfb8b5768_TrackInfoListener implements TrackInfoCallback {

    final Audioplayer_1604263067_fcfb8b5768 outer;
    final AudioItem item;

    Audioplayer_1604263067_fcfb8b5768_TrackInfoListener(Audioplayer_1604263067_fcfb8b5768 audioplayer_1604263067_fcfb8b5768, AudioItem audioitem) {
        outer = audioplayer_1604263067_fcfb8b5768;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1604263067_fcfb8b5768.access$5300(outer);
        outer.trackInfoTitle = item.title;
        // With a null result the dialog still opens; artist, album and year are emptied so no
        // earlier track's values remain.
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // access$5100 runs before showingTrackInfo is set to true, and access$5500 runs after it,
        // just before the dialog is shown.
        Audioplayer_1604263067_fcfb8b5768.access$5100(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1604263067_fcfb8b5768.access$5500(outer);
        outer.showDialog(2);
    }
}
