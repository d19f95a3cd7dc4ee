/*
 * Runnable that fills the owner's track-info fields from the item alone, setting the title and
 * description and blanking artist, album, year and shoutcast. It removes dialog 3 and hides the
 * info buttons, refreshes the views, then opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class ShowTrackInfoRunnable implements Runnable {
   private final Audioplayer_1604262893_e2ae5190cc owner;
   private final AudioItem item;
   ShowTrackInfoRunnable(final Audioplayer_1604262893_e2ae5190cc owner, final AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run() {
      owner.removeDialog(3);
      owner.clearPlayerHint();
      owner.hideInfoButtons();
      owner.trackInfoTitle = item.title;
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      owner.updateTrackInfoViews();
      owner.showingTrackInfo = true;
      owner.showDialog(2);
   }
}
