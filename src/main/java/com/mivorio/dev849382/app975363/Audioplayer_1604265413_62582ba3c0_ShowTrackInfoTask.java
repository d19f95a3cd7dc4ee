/*
 * Posted runnable that closes the owner's progress dialog (id 3) and clears its pending request
 * and stream info. It then fills the track fields from the item alone, blanking artist, album,
 * genre and comment, and opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265413_62582ba3c0_ShowTrackInfoTask implements Runnable {
    final Audioplayer_1604265413_62582ba3c0 owner;

    final AudioItem item;

    Audioplayer_1604265413_62582ba3c0_ShowTrackInfoTask(Audioplayer_1604265413_62582ba3c0 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // The progress dialog is removed first, so the two dialogs never show together.
        owner.removeDialog(3);
        owner.clearTrackInfoRequest();
        owner.clearStreamTrackInfo();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackDescription = item.description;
        owner.resetTrackInfoScroll();
        owner.trackInfoLoaded = true;
        owner.showDialog(2);
    }
}
