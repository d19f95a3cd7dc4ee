/*
 * Callback that receives the result of a track info lookup for one captured item and fills the
 * owner's track info fields from it before showing dialog 2. A null result still shows the dialog,
 * with blank artist, album and year.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262961_7127e715d2_TrackInfoListener implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1604262961_7127e715d2 outer;

    Audioplayer_1604262961_7127e715d2_TrackInfoListener(Audioplayer_1604262961_7127e715d2 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfoRequest();
        this.outer.trackInfoTitle = this.item.title;
        if(info != null) {
            this.outer.trackInfoArtist = info.artist;
            this.outer.trackInfoAlbum = info.album;
            this.outer.trackInfoYear = info.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }

        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.updateTrackInfoText();
        this.outer.showingTrackInfo = true;
        // Unlike the show task, resetTrackInfoDialog runs here after the fields are filled and
        // updateTrackInfoText has run.
        this.outer.resetTrackInfoDialog();
        this.outer.showDialog(2);
    }
}
