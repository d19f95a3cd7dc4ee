/*
 * Puts the track details that a lookup returns for one item into the player screen's fields and
 * opens dialog 2. The title and URL are taken from the item itself.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265510_6829d2152a_TrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1604265510_6829d2152a outer;
    final AudioItem item;

    Audioplayer_1604265510_6829d2152a_TrackInfoListener(
            Audioplayer_1604265510_6829d2152a audioplayer_1604265510_6829d2152a, AudioItem audioitem) {
        outer = audioplayer_1604265510_6829d2152a;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        outer.clearState();
        outer.itemTitle = item.title;
        // A null result leaves artist, album and genre empty; the comment field is emptied either
        // way.
        if (trackinfo != null) {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackGenre = trackinfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.itemUrl = item.uri;
        outer.refreshDisplay();
        outer.infoLoaded = true;
        // Here prepareView runs after the fields are set and the display refreshed, whereas the
        // show-track-info task calls it before.
        outer.prepareView();
        outer.showDialog(2);
    }
}
