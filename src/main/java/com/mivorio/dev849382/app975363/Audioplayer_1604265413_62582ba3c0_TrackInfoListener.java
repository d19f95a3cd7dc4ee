/*
 * Receives the tag lookup for one audio item, fills the owner's track fields, then swaps progress
 * dialog 3 for info dialog 2. Title and description always come from the item itself, and comment
 * is always blanked.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265413_62582ba3c0_TrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1604265413_62582ba3c0 owner;

    final AudioItem item;

    Audioplayer_1604265413_62582ba3c0_TrackInfoListener(Audioplayer_1604265413_62582ba3c0 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.clearTrackInfoRequest();
        owner.trackTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre blank.
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackDescription = item.description;
        owner.resetTrackInfoScroll();
        owner.trackInfoLoaded = true;
        owner.clearStreamTrackInfo();
        owner.showDialog(2);
    }
}
