/*
 * Closes dialog 3 on the given player and shows a long toast for a failed track info lookup; the
 * player is the toast's context, so it must be a Context.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604265266_8f927b4c84_TrackInfoErrorTask implements Runnable {
	final Audioplayer_1604265266_8f927b4c84 audioplayer;
	Audioplayer_1604265266_8f927b4c84_TrackInfoErrorTask(Audioplayer_1604265266_8f927b4c84 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
    public final void run() {
		audioplayer.removeDialog(3);
		Toast
		.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
		.show();
	}
}
