package com.mivorio.dev849382.app975363;

import android.content.Context;

/**
 * The player settings the screens read when they start: every track is streamed.
 */
public final class PodcastPreferences {
	private PodcastPreferences() {
	}

	public static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
