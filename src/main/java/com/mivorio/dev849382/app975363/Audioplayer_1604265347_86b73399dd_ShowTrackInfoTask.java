package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265347_86b73399dd_ShowTrackInfoTask implements Runnable {
   final Audioplayer_1604265347_86b73399dd this$0;
   final AudioItem val$a;

   Audioplayer_1604265347_86b73399dd_ShowTrackInfoTask(Audioplayer_1604265347_86b73399dd player, AudioItem item) {
      this.this$0 = player;
      this.val$a = item;
   }

   @Override
   public final void run() {
      // Shows the same dialog 2 as the track-info callback, but only title and url come from the
      // item and the rest are blank.
      this.this$0.removeDialog(3);
      this.this$0.clearTrackInfoRequest();
      this.this$0.clearStreamTrackInfo();
      this.this$0.infoTitle = this.val$a.title;
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
      this.this$0.infoComment = "";
      this.this$0.infoUrl = this.val$a.uri;
      this.this$0.resetTrackInfoScroll();
      this.this$0.trackInfoShown = true;
      this.this$0.showDialog(2);
   }
}
