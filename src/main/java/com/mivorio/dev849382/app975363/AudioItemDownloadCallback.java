/*
 * Passes the download outcome for one audio item to the player: a result is forwarded with its
 * item, and an error message is stored only for two specific codes.
 */
package com.mivorio.dev849382.app975363;

final class AudioItemDownloadCallback implements Downloader.DownloadCallback {
	final Audioplayer_1604263291_71f21fba1d audioplayer;
	final AudioItem audioItem;

	AudioItemDownloadCallback(Audioplayer_1604263291_71f21fba1d audioplayer,
            AudioItem audioItem) {
		this.audioplayer = audioplayer;
		this.audioItem = audioItem;
	}			
		
	@Override
	public final void onResult(DownloadResult result) {
		audioplayer.onAudioItemDownloaded(audioItem, result);
	}

	@Override
	public final void onError(String message, int error) {
		// Any other error code returns here, leaving the player's last error message unchanged.
		if (!(error == -3 || error == -1)) {
			return;
		}
		audioplayer.lastErrorMessage = message;
	}
}
