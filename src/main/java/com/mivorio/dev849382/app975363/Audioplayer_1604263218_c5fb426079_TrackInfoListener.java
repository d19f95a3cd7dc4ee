/*
 * Callback bound to one AudioItem that fills the activity's track-info fields once a lookup
 * returns: title and description from the item, artist, album and year from the result, shoutcast
 * blank. Views are refreshed only after updateTrackInfo and the flag, the reverse of the
 * Runnable's order.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263218_c5fb426079_TrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1604263218_c5fb426079 activity;
    final AudioItem item;

    Audioplayer_1604263218_c5fb426079_TrackInfoListener(Audioplayer_1604263218_c5fb426079 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.infoTitle = this.item.title;
        // On a null result the three metadata fields are set to empty strings, and the dialog is
        // still shown.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.description;
        this.activity.updateTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.refreshTrackInfoViews();
        this.activity.showDialog(2);
    }
}
