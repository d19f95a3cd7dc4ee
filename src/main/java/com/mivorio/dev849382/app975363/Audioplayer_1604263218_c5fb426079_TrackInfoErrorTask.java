/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows the
 * unable_to_get_track_info message as a long toast, leaving all info fields and showingTrackInfo
 * untouched.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604263218_c5fb426079_TrackInfoErrorTask implements Runnable {
    final Audioplayer_1604263218_c5fb426079 activity;

    Audioplayer_1604263218_c5fb426079_TrackInfoErrorTask(Audioplayer_1604263218_c5fb426079 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
