/*
 * Runnable that, when run, removes the activity's dialog 3 and shows a long toast saying the track
 * info could not be fetched.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604263384_5192abb92c_TrackInfoErrorTask
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audioplayer_1604263384_5192abb92c activity;

    Audioplayer_1604263384_5192abb92c_TrackInfoErrorTask(Audioplayer_1604263384_5192abb92c audioplayer_1604263384_5192abb92c)
    {
        activity = audioplayer_1604263384_5192abb92c;
    }
}
