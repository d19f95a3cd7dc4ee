/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
   private final Audioplayer_1604262893_e2ae5190cc owner;

   TrackInfoErrorRunnable(final Audioplayer_1604262893_e2ae5190cc owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      owner.removeDialog(3);
      Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
