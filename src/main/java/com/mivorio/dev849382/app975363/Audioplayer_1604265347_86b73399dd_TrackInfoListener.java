/*
 * Copies one TrackInfo result into the player's info fields, then opens dialog 2. Title and uri
 * always come from the item. Artist, album and genre come from the result, or are blanked when it
 * is null, and the comment is always blank. The pending request is cleared first, and the stream
 * fields are cleared just before the dialog opens.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265347_86b73399dd_TrackInfoListener implements TrackInfoCallback {
   final Audioplayer_1604265347_86b73399dd outer;
   final AudioItem item;

   Audioplayer_1604265347_86b73399dd_TrackInfoListener(Audioplayer_1604265347_86b73399dd player, AudioItem item) {
      this.outer = player;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.outer.removeDialog(3);
      this.outer.clearTrackInfoRequest();
      this.outer.infoTitle = this.item.title;
      if(info != null) {
         this.outer.infoArtist = info.artist;
         this.outer.infoAlbum = info.album;
         this.outer.infoGenre = info.genre;
      } else {
         this.outer.infoArtist = "";
         this.outer.infoAlbum = "";
         this.outer.infoGenre = "";
      }

      this.outer.infoComment = "";
      this.outer.infoUrl = this.item.uri;
      this.outer.resetTrackInfoScroll();
      this.outer.trackInfoShown = true;
      this.outer.clearStreamTrackInfo();
      this.outer.showDialog(2);
   }
}
