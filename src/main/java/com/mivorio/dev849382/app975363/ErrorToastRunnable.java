/*
 * A runnable tied to one owner: it removes the owner's dialog 3, then shows a long toast that
 * track info could not be obtained.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable
{
    final Audioplayer_1604263151_9ad303f9ca owner;


    ErrorToastRunnable(Audioplayer_1604263151_9ad303f9ca owner)
    {
        this.owner = owner;
    }


    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
