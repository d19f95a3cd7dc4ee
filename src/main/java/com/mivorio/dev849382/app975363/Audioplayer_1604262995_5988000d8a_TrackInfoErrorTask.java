/*
 * Runnable run when track info cannot be shown: it removes dialog 3 and tells the user with a long
 * toast instead of opening the info dialog.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604262995_5988000d8a_TrackInfoErrorTask
	implements Runnable
{
	final Audioplayer_1604262995_5988000d8a player;

	Audioplayer_1604262995_5988000d8a_TrackInfoErrorTask(Audioplayer_1604262995_5988000d8a audioplayer)
	{
		player = audioplayer;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		// 1 is Toast.LENGTH_LONG, and player serves as the Context.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
