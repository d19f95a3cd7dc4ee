/*
 * Listener that passes each download result for its item to the owner's onHtmlDownloaded. On
 * error, codes -3 and -1 record the failing url in lastBadHtml, and other codes are ignored.
 */
package com.mivorio.dev849382.app975363;

import com.mivorio.dev849382.app975363.MediaInfoSource.DownloadListener2;

final class TrackLoadListener implements DownloadListener2 {
   private final Audioplayer_1604262893_e2ae5190cc owner;
   private final AudioItem item;
   TrackLoadListener(final Audioplayer_1604262893_e2ae5190cc owner, final AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onDownloadResult(DownloadResult result) {
      owner.onHtmlDownloaded(this.item, result);
   }

   @Override
   public final void onDownloadError(final String url, final int result) {
      if (result == -3 || result == -1) {
         owner.lastBadHtml = url;
      }
   }
}
