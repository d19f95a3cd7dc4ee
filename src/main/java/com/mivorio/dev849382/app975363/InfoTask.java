package com.mivorio.dev849382.app975363;

import android.os.AsyncTask;

/**
 * A track-info read: it runs in the background and reports on the main thread; a cancelled one
 * reports nothing. The screens keep the running one in a field of this type to cancel it.
 */
public abstract class InfoTask<P, R> extends AsyncTask<P, Void, R> {
	/** The screen's listener, told of the read and of a cancel; null when a TrackInfoCallback hears the task. */
	protected final Listener listener;

	protected InfoTask(Listener listener) {
		this.listener = listener;
	}

	/** Tells the listener how much is read; true once it wants no result, and the task then reports none. */
	protected boolean stopRead(long downloaded, long total) {
		if (listener == null) return false;
		listener.onDownloadProgress(this, downloaded, total);
		return listener.isCancelled();
	}

	@Override
	protected void onCancelled() {
		if (listener != null) listener.onCancelled();
	}

	/** Hears a task's one result: the stream's status, or DownloadResult.none() when there is none. */
	public interface Listener {
		void onResult(DownloadResult result);

		/** Whether the listener wants no result any more; the task then stops and reports DownloadResult.none(). */
		default boolean isCancelled() {
			return false;
		}

		/** Called off the main thread as the task reads: what is read so far, and the whole length or -1. */
		default void onDownloadProgress(Object cancelSender, long downloaded, long total) {
		}

		/** Called on the main thread in place of a result when the task is cancelled. */
		default void onCancelled() {
		}
	}
}
