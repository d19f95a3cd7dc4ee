/*
 * Forwards one item's download callbacks to the player. Error codes -3 and -1 store the message in
 * the player's lastDownloadError, and other codes are dropped. A result goes to the player's
 * showTrackInfo together with the item.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265347_86b73399dd_MediaDownloadListener implements DownloadCallback {
   final Audioplayer_1604265347_86b73399dd outer;
   final AudioItem item;

   Audioplayer_1604265347_86b73399dd_MediaDownloadListener(Audioplayer_1604265347_86b73399dd player, AudioItem item) {
      this.outer = player;
      this.item = item;
   }

   @Override
   public final void onError(String message, int code) {
      if(code == -3 || code == -1) {
         this.outer.lastDownloadError = message;
      }

   }

   @Override
   public final void onResult(DownloadResult result) {
      this.outer.showTrackInfo(this.item, result);
   }
}
