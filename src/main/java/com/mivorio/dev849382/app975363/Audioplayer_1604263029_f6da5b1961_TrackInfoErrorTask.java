/*
 * Runnable for a failed track info lookup: it removes dialog 3 from the owner and shows a long
 * toast with the unable_to_get_track_info text.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604263029_f6da5b1961_TrackInfoErrorTask implements Runnable {
	final Audioplayer_1604263029_f6da5b1961 owner;

	Audioplayer_1604263029_f6da5b1961_TrackInfoErrorTask(Audioplayer_1604263029_f6da5b1961 player) {
		owner = player;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
