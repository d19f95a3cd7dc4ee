package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a cache file into a new map on the worker thread, registers it with AudioCacheService
 * under the file name and reports LOADED, FILE_NOT_FOUND, CANCELLED or ERROR with the request's
 * extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {
	private static final String BROADCAST = "com.mivorio.dev849382.app975363.AudioCacheLoader.broadcast.";
	private final CancelSignal cancelSignal = new CancelSignal();

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy() {
		cancelSignal.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.FILENAME");
		AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
		String result = "ERROR";
		try {
			map.load(this, filename, cancelSignal);
			if (cancelSignal.isCancelled()) {
				result = "CANCELLED";
			} else {
				AudioCacheService.registerCache(filename, map);
				result = "LOADED";
			}
		} catch (FileNotFoundException e) {
			result = "FILE_NOT_FOUND";
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent report = new Intent(BROADCAST + result);
		report.addCategory(Intent.CATEGORY_DEFAULT);
		report.putExtras(intent.getExtras());
		LocalBroadcastManager.getInstance(this).sendBroadcast(report);
	}
}
