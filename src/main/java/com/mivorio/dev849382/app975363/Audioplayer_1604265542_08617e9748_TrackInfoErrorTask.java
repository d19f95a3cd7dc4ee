/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * screen as the toast's context.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604265542_08617e9748_TrackInfoErrorTask implements Runnable
{
    final Audioplayer_1604265542_08617e9748 outer;

    Audioplayer_1604265542_08617e9748_TrackInfoErrorTask(Audioplayer_1604265542_08617e9748 outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
	    outer.removeDialog(3);
	    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
