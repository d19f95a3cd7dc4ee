/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, with the
 * screen as context.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604265600_f91cfdd14a_TrackInfoErrorTask implements java.lang.Runnable {

	Audioplayer_1604265600_f91cfdd14a_TrackInfoErrorTask(Audioplayer_1604265600_f91cfdd14a adaptee) {
		this.adaptee = adaptee;
	}

	Audioplayer_1604265600_f91cfdd14a adaptee;

	@Override
	public final void run() {
		adaptee.removeDialog(3);
		Toast.makeText(adaptee, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
	}
}
