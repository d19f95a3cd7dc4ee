package com.mivorio.dev849382.app975363;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user the track info is unavailable.
 */
final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1604265304_09b84e2cf6 activity;

    TrackInfoErrorTask(Audioplayer_1604265304_09b84e2cf6 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only dialog 3 is removed. Dialog 2 is not shown and trackInfoShown is left unchanged.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
