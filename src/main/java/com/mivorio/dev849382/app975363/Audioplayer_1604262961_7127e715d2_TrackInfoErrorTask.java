/*
 * Runnable for a failed track info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info text, using the owner activity as the Context.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604262961_7127e715d2_TrackInfoErrorTask implements Runnable {
    final Audioplayer_1604262961_7127e715d2 outer;

    Audioplayer_1604262961_7127e715d2_TrackInfoErrorTask(Audioplayer_1604262961_7127e715d2 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
