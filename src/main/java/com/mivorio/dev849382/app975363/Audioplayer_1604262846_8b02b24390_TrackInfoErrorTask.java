/*
 * Runnable holding the player, used as the error path for a track-info request; each run acts on
 * that one player.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604262846_8b02b24390_TrackInfoErrorTask implements Runnable {
    final Audioplayer_1604262846_8b02b24390     outer;

    Audioplayer_1604262846_8b02b24390_TrackInfoErrorTask(Audioplayer_1604262846_8b02b24390 audioplayer_1604262846_8b02b24390) {
        outer = audioplayer_1604262846_8b02b24390;
    }

    /**
     * Removes dialog 3 and shows a toast instead of the track-info dialog.
     */
    @Override
    public final void run() {
        outer.removeDialog(3);
        // The player itself serves as the Context for the toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
