/*
 * Posted runnable that closes the owner's progress dialog (id 3) and shows a long toast saying the
 * track info could not be fetched.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604265413_62582ba3c0_TrackInfoErrorTask implements Runnable {
    final Audioplayer_1604265413_62582ba3c0 owner;

    Audioplayer_1604265413_62582ba3c0_TrackInfoErrorTask(Audioplayer_1604265413_62582ba3c0 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
