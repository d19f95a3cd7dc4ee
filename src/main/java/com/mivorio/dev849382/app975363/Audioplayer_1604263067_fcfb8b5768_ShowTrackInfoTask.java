package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263067_fcfb8b5768_ShowTrackInfoTask implements Runnable {

    final Audioplayer_1604263067_fcfb8b5768 this$0;
    final AudioItem val$item;

    Audioplayer_1604263067_fcfb8b5768_ShowTrackInfoTask(Audioplayer_1604263067_fcfb8b5768 audioplayer_1604263067_fcfb8b5768, AudioItem audioitem) {
        this$0 = audioplayer_1604263067_fcfb8b5768;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1604263067_fcfb8b5768.access$5300(this$0);
        Audioplayer_1604263067_fcfb8b5768.access$5500(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1604263067_fcfb8b5768.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
