package com.mivorio.dev849382.app975363;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Reads the tags of a packaged asset file, then closes its descriptor. */
public class AssetInfoTask extends InfoTask<AssetFileDescriptor, TrackInfo> {
	private final TrackInfoCallback callback;

	public AssetInfoTask(TrackInfoCallback callback) {
		this(callback, null);
	}

	/** A screen's listener hears only that a file has no stream status. */
	public AssetInfoTask(final InfoTask.Listener listener) {
		this(info -> listener.onResult(DownloadResult.none()), listener);
	}

	private AssetInfoTask(TrackInfoCallback callback, InfoTask.Listener listener) {
		super(listener);
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
			TrackInfo info = new TrackInfo(retriever);
			return stopRead(files[0].getLength(), files[0].getLength()) ? null : info;
		} catch (RuntimeException e) {
			// Not a file the retriever can read.
			return null;
		} finally {
			try {
				retriever.release();
				files[0].close();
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
