/*
 * Runnable that removes the player's dialog 3 and shows a long toast saying track info could not
 * be obtained. It has to run on the main thread.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604265347_86b73399dd_TrackInfoErrorTask implements Runnable {
   final Audioplayer_1604265347_86b73399dd outer;

   Audioplayer_1604265347_86b73399dd_TrackInfoErrorTask(Audioplayer_1604265347_86b73399dd player) {
      this.outer = player;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
