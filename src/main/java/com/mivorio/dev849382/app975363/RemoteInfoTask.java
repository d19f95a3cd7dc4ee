package com.mivorio.dev849382.app975363;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/** Reads the tags of a file at an address (the retriever fetches what it needs of it). */
public class RemoteInfoTask extends InfoTask<String, TrackInfo> {
	private final TrackInfoCallback callback;

	public RemoteInfoTask(TrackInfoCallback callback) {
		this(callback, null);
	}

	/** A screen's listener hears only that a file has no stream status. */
	public RemoteInfoTask(final InfoTask.Listener listener) {
		this(info -> listener.onResult(DownloadResult.none()), listener);
	}

	private RemoteInfoTask(TrackInfoCallback callback, InfoTask.Listener listener) {
		super(listener);
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			TrackInfo info = new TrackInfo(retriever);
			return stopRead(-1, -1) ? null : info;
		} catch (RuntimeException e) {
			// Not reachable, or not a file the retriever can read.
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		callback.onTrackInfo(info);
	}
}
