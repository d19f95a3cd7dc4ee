/*
 * Runnable that removes the owner's dialog 3 and shows a long toast saying the track info could
 * not be fetched, using the owner as the toast's Context.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604262930_620da3192a_TrackInfoErrorTask
	implements Runnable
{

	Audioplayer_1604262930_620da3192a_TrackInfoErrorTask(Audioplayer_1604262930_620da3192a audioplayer_1604262930_620da3192a)
	{
		owner = audioplayer_1604262930_620da3192a;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1604262930_620da3192a owner;
}
