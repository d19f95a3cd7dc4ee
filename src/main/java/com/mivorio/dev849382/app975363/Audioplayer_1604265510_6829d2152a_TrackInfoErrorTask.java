/*
 * Runnable holding the player it acts on; run() takes no input and changes none of the player's
 * track fields, only its dialogs.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604265510_6829d2152a_TrackInfoErrorTask implements Runnable {
    final Audioplayer_1604265510_6829d2152a outer;

    Audioplayer_1604265510_6829d2152a_TrackInfoErrorTask(
            Audioplayer_1604265510_6829d2152a audioplayer_1604265510_6829d2152a) {
        outer = audioplayer_1604265510_6829d2152a;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast in place of dialog 2.
        outer.removeDialog(3);
        // The player itself is the Toast context, so the message string is read from the player's
        // resources.
        Toast
                .makeText(outer, com.mivorio.dev849382.app975363.R.string.unable_to_get_track_info,
                        Toast.LENGTH_LONG).show();
    }
}
