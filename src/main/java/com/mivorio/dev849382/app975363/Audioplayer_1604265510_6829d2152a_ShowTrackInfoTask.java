/*
 * Fills the player screen's track-info fields for one item when no looked-up details are
 * available. The title and URL come from the item, and artist, album, genre and comment are
 * emptied.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265510_6829d2152a_ShowTrackInfoTask implements Runnable {
    final Audioplayer_1604265510_6829d2152a outer;
    final AudioItem item;

    Audioplayer_1604265510_6829d2152a_ShowTrackInfoTask(
            Audioplayer_1604265510_6829d2152a audioplayer_1604265510_6829d2152a, AudioItem audioitem) {
        outer = audioplayer_1604265510_6829d2152a;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Dialog 3 goes before the fields are reset, and dialog 2 opens only after every field is
        // set and the display refreshed.
        outer.removeDialog(3);
        outer.clearState();
        outer.prepareView();
        outer.itemTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.itemUrl = item.uri;
        outer.refreshDisplay();
        outer.infoLoaded = true;
        outer.showDialog(2);
    }
}
