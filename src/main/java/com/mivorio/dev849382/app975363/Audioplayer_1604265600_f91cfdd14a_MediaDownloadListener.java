/*
 * Relays a track's stream status read to the player screen. A result goes to showTrackInfo with
 * the stored item, and an error with code -3 or -1 keeps its first argument in lastBadHtml.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265600_f91cfdd14a_MediaDownloadListener implements TrackInfoDownloader.DownloadCallback {

	Audioplayer_1604265600_f91cfdd14a_MediaDownloadListener(Audioplayer_1604265600_f91cfdd14a adaptee, AudioItem audioItem) {
		this.adaptee = adaptee;
		this.audioItem = audioItem;
	}

	Audioplayer_1604265600_f91cfdd14a adaptee;
	AudioItem audioItem;

	@Override
	public final void onDownloadError(String html, int errorCode) {
		if(errorCode == -3 || errorCode == -1) {
			adaptee.lastBadHtml = html;
		}
	}

	@Override
	public final void onDownloadResult(DownloadResult downloadResult) {
		adaptee.showTrackInfo(audioItem, downloadResult);
	}
}
