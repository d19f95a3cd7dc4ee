/*
 * Runnable for a failed track info request: it closes dialog 3 and reports the failure in a toast
 * of the unable_to_get_track_info string, with the owner serving as its Context.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604263067_fcfb8b5768_TrackInfoErrorTask implements Runnable {

    final Audioplayer_1604263067_fcfb8b5768 outer;

    Audioplayer_1604263067_fcfb8b5768_TrackInfoErrorTask(Audioplayer_1604263067_fcfb8b5768 audioplayer_1604263067_fcfb8b5768) {
        outer = audioplayer_1604263067_fcfb8b5768;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed; 1 is Toast.LENGTH_LONG.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
