package com.mivorio.dev849382.app975363;

import android.os.AsyncTask;

/**
 * A track-info read: it runs in the background, reports on the main thread, and reports nothing
 * once cancelled. The screens keep the running one in a field of this type to cancel it.
 */
public abstract class InfoTask<P, R> extends AsyncTask<P, Void, R> {
	/** Hears a task's one result: the stream's status, or DownloadResult.none() when there is none. */
	public interface Listener {
		void onResult(DownloadResult result);
	}
}
