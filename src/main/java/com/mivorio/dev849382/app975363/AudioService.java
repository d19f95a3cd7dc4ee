package com.mivorio.dev849382.app975363;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** TEMPORARY: only the static hooks the PlaylistManagers call, until the real AudioService (issue 5) is merged. */
public class AudioService extends Service {

	public static void onPlaylistLoaded(Playlist playlist) {
	}

	public static void onPlaylistExpanded(Playlist playlist) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
