/*
 * Runnable bound only to the player, with no item, that ends a track-info display with a failure
 * notice rather than a dialog.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604263107_14096a3fe4_TrackInfoErrorTask
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Closes dialog 3 and shows the failure as a long toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * Serves as the Toast's Context, so it must be one.
     */
    final Audioplayer_1604263107_14096a3fe4 outer;

    Audioplayer_1604263107_14096a3fe4_TrackInfoErrorTask(Audioplayer_1604263107_14096a3fe4 audioplayer_1604263107_14096a3fe4)
    {
        outer = audioplayer_1604263107_14096a3fe4;
    }
}
