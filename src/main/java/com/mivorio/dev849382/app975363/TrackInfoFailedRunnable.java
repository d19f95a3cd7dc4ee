/*
 * Ends a failed track-info lookup by removing dialog 3 and showing a long toast with the
 * unable-to-get-track-info message.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1604263291_71f21fba1d audioplayer;

    TrackInfoFailedRunnable(Audioplayer_1604263291_71f21fba1d audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
