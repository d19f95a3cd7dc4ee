/*
 * Fills the player activity's track info fields from the audio item alone, with artist, album,
 * genre and comment left empty. It then marks the info as shown and opens dialog 2, after removing
 * dialog 3 and clearing the pending track info request.
 */
package com.mivorio.dev849382.app975363;

/**
 * Shows the track info dialog with only the audio item's own details.
 */
final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1604265304_09b84e2cf6 activity;
    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1604265304_09b84e2cf6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfoRequest();
        // Here the reset comes before the fields are filled, whereas TrackInfoListener resets
        // after calling updateTrackInfoDialog.
        activity.resetTrackInfoDialog();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.updateTrackInfoDialog();
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
