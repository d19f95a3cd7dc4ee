/*
 * Callback for fetched track info: it removes dialog 3, clears the pending request and copies the
 * item's title and description with the fetched artist, album and genre into the player activity's
 * fields. It then updates the dialog, marks the info as shown and opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

/**
 * Fills the track info fields of the player activity and shows the track
 * info dialog once the info has been fetched.
 */
final class TrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1604265304_09b84e2cf6 activity;
    final AudioItem item;

    TrackInfoListener(Audioplayer_1604265304_09b84e2cf6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.clearTrackInfoRequest();
        activity.trackTitle = item.title;
        // A null result still opens the dialog, with empty artist, album and genre.
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackGenre = trackInfo.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.updateTrackInfoDialog();
        activity.trackInfoShown = true;
        // The reset runs after updateTrackInfoDialog here, the reverse of the order in
        // ShowTrackInfoTask.
        activity.resetTrackInfoDialog();
        activity.showDialog(2);
    }
}
