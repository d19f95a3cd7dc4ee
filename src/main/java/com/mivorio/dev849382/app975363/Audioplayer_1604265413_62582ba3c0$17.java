package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265413_62582ba3c0$17 implements TrackInfoCallback {
    final Audioplayer_1604265413_62582ba3c0 owner;

    final AudioItem item;

    Audioplayer_1604265413_62582ba3c0$17(Audioplayer_1604265413_62582ba3c0 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReady(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown with the collected details.
        owner.removeDialog(3);
        Audioplayer_1604265413_62582ba3c0.access$5300(owner);
        owner.trackTitle = item.title;
        // Without track info, artist, album and genre are blanked so values from an earlier track
        // are not shown.
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        // The comment is always cleared, whether or not track info arrived.
        owner.trackComment = "";
        owner.trackDescription = item.description;
        Audioplayer_1604265413_62582ba3c0.access$5100(owner);
        owner.trackInfoLoaded = true;
        Audioplayer_1604265413_62582ba3c0.access$5500(owner);
        owner.showDialog(2);
    }
}
