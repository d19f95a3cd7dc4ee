/*
 * Downloads one URI to a local file per queued intent on the IntentService worker thread and
 * reports each stage as a local broadcast: DOWNLOADING, PROGRESS, DOWNLOADED, ERROR or CANCELLED,
 * each carrying the triggering intent's extras plus the source URI. onHandleIntent reads the
 * request extras and calls download, which resolves the target file, holds a Wi-Fi lock and hands
 * the transfer to Downloader with a ProgressListener. Cancel requests arrive through
 * onStartCommand on the main thread while a download may be running, so the cancel flags, current
 * URI, timestamp and listener are volatile fields shared across both threads. broadcastManager is
 * set in onCreate, before any intent is handled.
 */
package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	private volatile boolean cancelled;
	/**
	 * Request time of the current download, 0 when the request carried none; onStartCommand uses
	 * it to ignore cancels older than this download.
	 */
	private volatile long timestamp;
	private volatile String fromUri;
	LocalBroadcastManager broadcastManager;
	volatile ProgressListener listener;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns null for a null URI or path, or after an IOException has been broadcast as ERROR;
	 * returns the existing file untouched when overwrite is false; otherwise returns the target
	 * once Downloader finishes.
	 */
	private File download(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
		if ((fromUri == null) || (toPath == null)) {
			return null;
		}

		File toFile = new File(toPath);

		if (toFile.isDirectory()) {
			// The name comes from the URL's last path segment, so a URL ending in
			// /files/report.pdf gives report.pdf inside the directory.
			final String fileName = URLUtil.guessFileName(fromUri, null, null);
			if (fileName == null) {
				// This exception is not caught here or in onHandleIntent, so it leaves the service
				// without any broadcast.
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			toFile = new File(toFile, fileName);
		}

		if ((!overwrite) && toFile.exists()) {
			return toFile;
		}

		final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (wifiLock != null) {
				// Not reference counted, so a single release frees the lock no matter how often it
				// was acquired.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException e) {
					// A failed acquire is only logged; the download then proceeds without the
					// lock.
					e.printStackTrace();
				}
			}

			final String toPathActual = toFile.getAbsolutePath();

			final Intent intent = new Intent();
			intent.setAction("com.mivorio.dev849382.app975363.FileDownloader.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			if (originalIntent != null) {
				intent.putExtras(originalIntent.getExtras());
			}
			intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", fromUri);
			intent.putExtra("com.mivorio.dev849382.app975363.extra.TO_PATH", toPathActual);
			broadcastManager.sendBroadcast(intent);

			// Stored in the field before the transfer starts so onStartCommand and onDestroy can
			// flag this listener while Downloader is running.
			listener = new ProgressListener(fromUri, new Intent(originalIntent));
			Downloader.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, listener);
			return toFile;
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage(), originalIntent);
		} finally {
			// isHeld guards the case where acquire threw, so release is never called on a lock
			// that was not taken.
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}

		return null;
	}

	private void broadcastCancelled(String fromUri, Intent originalIntent) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev849382.app975363.FileDownloader.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null) {
			intent.putExtras(originalIntent.getExtras());
		}
		intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", fromUri);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev849382.app975363.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null) {
			intent.putExtras(originalIntent.getExtras());
		}
		intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE", errorMessage);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Marks the running download cancelled so the listener's next onProgress call returns
		// true.
		cancelled = true;
		if (listener != null) listener.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// super.onStartCommand still queues CANCEL intents, so they reach this method after the
		// running job finishes and must be skipped.
		if ("com.mivorio.dev849382.app975363.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			// cancelling is handled in onStartCommand
			return;
		}
		fromUri = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.FROM_URI");
		timestamp = intent.getLongExtra("com.mivorio.dev849382.app975363.extra.TIMESTAMP", 0);
		final String toPath = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.TO_PATH");
		final String acceptHeader = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ACCEPT_HEADER");
		final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev849382.app975363.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true, so an existing file is replaced unless the request sets the
		// extra to false.
		final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev849382.app975363.extra.OVERWRITE", true);
		if ((fromUri == null) || (toPath == null)) {
			broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
			return;
		}

		final File downloadedFile = download(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

		// Checked before the success broadcast, so a cancelled request never reports DOWNLOADED
		// even if download returned a file.
		if (cancelled) {
			broadcastCancelled(fromUri, intent);
			return;
		}

		// A null result here means an ERROR broadcast has already been sent.
		if (downloadedFile != null) {
			final String toPathActual = downloadedFile.getAbsolutePath();
			final Intent result = new Intent();
			result.setAction("com.mivorio.dev849382.app975363.FileDownloader.broadcast.DOWNLOADED");
			result.addCategory(Intent.CATEGORY_DEFAULT);
			if (intent != null) {
				result.putExtras(intent.getExtras());
			}
			result.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", fromUri);
			result.putExtra("com.mivorio.dev849382.app975363.extra.TO_PATH", toPathActual);
			broadcastManager.sendBroadcast(result);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((action != null) && action.equals("com.mivorio.dev849382.app975363.FileDownloader.action.CANCEL")) {
				final String fromUri = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.FROM_URI");
				final long timestamp = intent.getLongExtra("com.mivorio.dev849382.app975363.extra.TIMESTAMP", 0);
				// A cancel is accepted when either timestamp is missing, or when it is not older:
				// with a current timestamp of 1000, a cancel stamped 900 is ignored and one
				// stamped 1000 is accepted.
				final boolean timestampOK = ((timestamp == 0) || (this.timestamp == 0) || (timestamp >= this.timestamp));
				// A null URI cancels whatever is running, an empty URI never matches, and any
				// other URI must equal the one being downloaded.
				if ((fromUri == null) || ((fromUri.length() > 0) && fromUri.equals(this.fromUri) && timestampOK)) {
					cancelled = true;
					if (listener != null) listener.cancelled = true;
					broadcastCancelled(this.fromUri, intent);
					stopSelf();
				}
			}
		}
		// Every intent, CANCEL included, is still passed on so IntentService queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	final class ProgressListener implements DownloadProgressListener {
		volatile boolean cancelled;
		private Intent originalIntent;
		private String fromUri;
		private long totalBytes;

		ProgressListener(String fromUri, Intent originalIntent) {
			this.fromUri = fromUri;
			this.originalIntent = originalIntent;
		}

		@Override
		public final int getBufferSize() {
			// The larger of 5% of the total and 2 MiB (2097152 bytes): a 100 MiB file gives
			// 5242880 bytes, a 10 MiB file or an unknown total of 0 gives 2097152.
			return Math.max((int) (totalBytes * 0.05d), 1048576 * 2);
		}

		@Override
		public final boolean onProgress(long progressBytes) {
			if (!cancelled) {
				final Intent intent = new Intent();
				intent.setAction("com.mivorio.dev849382.app975363.FileDownloader.broadcast.PROGRESS");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				if (originalIntent != null) {
					intent.putExtras(originalIntent.getExtras());
				}
				intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev849382.app975363.extra.PROGRESS_BYTES", progressBytes);
				intent.putExtra("com.mivorio.dev849382.app975363.extra.TOTAL_BYTES", totalBytes);
				broadcastManager.sendBroadcast(intent);
			}
			// Returns the cancel flag, which is true once onStartCommand or onDestroy has set it;
			// no PROGRESS broadcast is sent in that case.
			return cancelled;
		}

		@Override
		public final void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}
	}
}
