/*
 * Runnable that opens the player's dialog 2 using only what the AudioItem carries: title and uri
 * come from the item, and artist, album, genre and comment are blank. The pending request and
 * stream fields are cleared before the fields are set. It calls showDialog, so it has to run on
 * the activity's main thread.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265347_86b73399dd_ShowTrackInfoTask implements Runnable {
   final Audioplayer_1604265347_86b73399dd outer;
   final AudioItem item;

   Audioplayer_1604265347_86b73399dd_ShowTrackInfoTask(Audioplayer_1604265347_86b73399dd player, AudioItem item) {
      this.outer = player;
      this.item = item;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      this.outer.clearTrackInfoRequest();
      this.outer.clearStreamTrackInfo();
      this.outer.infoTitle = this.item.title;
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
      this.outer.infoComment = "";
      this.outer.infoUrl = this.item.uri;
      this.outer.resetTrackInfoScroll();
      this.outer.trackInfoShown = true;
      this.outer.showDialog(2);
   }
}
