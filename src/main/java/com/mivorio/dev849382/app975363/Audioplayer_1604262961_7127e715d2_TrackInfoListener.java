package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262961_7127e715d2_TrackInfoListener implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1604262961_7127e715d2 this$0;

    Audioplayer_1604262961_7127e715d2_TrackInfoListener(Audioplayer_1604262961_7127e715d2 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfoRequest();
        this.this$0.trackInfoTitle = this.item.title;
        if(info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }

        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.updateTrackInfoText();
        this.this$0.showingTrackInfo = true;
        this.this$0.resetTrackInfoDialog();
        this.this$0.showDialog(2);
    }
}
