/*
 * Runnable for a failed track-info lookup that removes dialog 3 and shows unable_to_get_track_info
 * as a long toast, changing no info field.
 */
package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604263327_903637e035_TrackInfoErrorTask
	implements Runnable {
		Audioplayer_1604263327_903637e035_TrackInfoErrorTask(Audioplayer_1604263327_903637e035 audioplayer_1604263327_903637e035) { owner = audioplayer_1604263327_903637e035; }
		final Audioplayer_1604263327_903637e035 owner;

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
