package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the map AudioCacheService has registered under FILENAME to that file on the worker
 * thread, in the foreground, and reports SAVED, CANCELLED or ERROR with the request's extras.
 */
public class AudioCacheSaver extends IntentService {
	private static final String BROADCAST = "com.mivorio.dev849382.app975363.AudioCacheSaver.broadcast.";
	private final CancelSignal cancelSignal = new CancelSignal();

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started through startForegroundService, so it must go foreground at once on API 26+.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification notification = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
					.setContentTitle(getString(R.string.audio_notification_saving))
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(R.drawable.ic_save_white_24dp)
					.setShowWhen(false)
					.build();
			startForeground(R.id.audio_cache_save_notification, notification);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		cancelSignal.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.FILENAME");
		AudioCacheMap map = AudioCacheService.getCache(filename);
		String result = "ERROR";
		if (map != null) {
			try {
				map.save(this, filename, cancelSignal);
				result = cancelSignal.isCancelled() ? "CANCELLED" : "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent report = new Intent(BROADCAST + result);
		report.addCategory(Intent.CATEGORY_DEFAULT);
		report.putExtras(intent.getExtras());
		LocalBroadcastManager.getInstance(this).sendBroadcast(report);
	}
}
