package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265347_86b73399dd_TrackInfoListener implements TrackInfoCallback {
   final Audioplayer_1604265347_86b73399dd this$0;
   final AudioItem val$a;

   Audioplayer_1604265347_86b73399dd_TrackInfoListener(Audioplayer_1604265347_86b73399dd player, AudioItem item) {
      this.this$0 = player;
      this.val$a = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
      this.this$0.removeDialog(3);
      this.this$0.clearTrackInfoRequest();
      this.this$0.infoTitle = this.val$a.title;
      // A null info still shows the dialog with artist, album and genre blank. Title and url
      // always come from the item.
      if(info != null) {
         this.this$0.infoArtist = info.artist;
         this.this$0.infoAlbum = info.album;
         this.this$0.infoGenre = info.genre;
      } else {
         this.this$0.infoArtist = "";
         this.this$0.infoAlbum = "";
         this.this$0.infoGenre = "";
      }

      this.this$0.infoComment = "";
      this.this$0.infoUrl = this.val$a.uri;
      this.this$0.resetTrackInfoScroll();
      this.this$0.trackInfoShown = true;
      this.this$0.clearStreamTrackInfo();
      // All fields are set first so dialog 2 shows the new values.
      this.this$0.showDialog(2);
   }
}
