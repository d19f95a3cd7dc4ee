package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263067_fcfb8b5768_TrackInfoListener implements TrackInfoCallback {

    final Audioplayer_1604263067_fcfb8b5768 this$0;
    final AudioItem val$item;

    Audioplayer_1604263067_fcfb8b5768_TrackInfoListener(Audioplayer_1604263067_fcfb8b5768 audioplayer_1604263067_fcfb8b5768, AudioItem audioitem) {
        this$0 = audioplayer_1604263067_fcfb8b5768;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1604263067_fcfb8b5768.access$5300(this$0);
        this$0.trackInfoTitle = val$item.title;
        // On a null result, artist, album and year are blanked so values from an earlier track
        // don't show. Title and description always come from the item.
        if (trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1604263067_fcfb8b5768.access$5100(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1604263067_fcfb8b5768.access$5500(this$0);
        this$0.showDialog(2);
    }
}
