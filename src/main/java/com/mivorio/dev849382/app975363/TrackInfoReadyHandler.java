/*
 * Callback that turns a track-info result into the owner's info dialog. Title and description come
 * from the item, and artist, album and year come from the info. It always clears shoutcast,
 * removes dialog 3, refreshes the views and opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class TrackInfoReadyHandler implements TrackInfoCallback {
   private final Audioplayer_1604262893_e2ae5190cc owner;
   private final AudioItem item;
   TrackInfoReadyHandler(final Audioplayer_1604262893_e2ae5190cc owner, final AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo info) {
      owner.removeDialog(3);
      owner.clearPlayerHint();
      owner.trackInfoTitle = item.title;
      // A null info still opens the dialog, showing only the item's title and description with
      // empty artist, album and year.
      if (info != null) {
         //Show muso metadata
         owner.trackInfoArtist = info.artist;
         owner.trackInfoAlbum = info.album;
         owner.trackInfoYear = info.year;
      } else {
         owner.trackInfoArtist = "";
         owner.trackInfoAlbum = "";
         owner.trackInfoYear = "";
      }
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      owner.updateTrackInfoViews();
      owner.showingTrackInfo = true;
      // Unlike ShowTrackInfoRunnable, this hides the info buttons after the views are updated.
      owner.hideInfoButtons();
      owner.showDialog(2);
   }
}
