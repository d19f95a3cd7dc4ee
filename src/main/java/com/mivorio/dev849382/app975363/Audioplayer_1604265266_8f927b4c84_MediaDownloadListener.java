/*
 * Bridges a download's outcome back to the player for the one audio item it was created with: a
 * success hands the item and the result to showTrackInfo, while a failure can only record the
 * response body on the player.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265266_8f927b4c84_MediaDownloadListener implements DownloadCallback {
	final Audioplayer_1604265266_8f927b4c84 audioplayer;
	final AudioItem item;
	Audioplayer_1604265266_8f927b4c84_MediaDownloadListener(Audioplayer_1604265266_8f927b4c84 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
    public final void onResult(final DownloadResult downloadResult) {
        // The item stored at construction tells the player which track this result belongs to.
        audioplayer.showTrackInfo(item, downloadResult);
    }

	@Override
	public final void onError(final String body, final int e) {
        // Only codes -3 and -1 keep the response body in lastBadHtml; every other code is ignored.
        switch ( e ) {
            case -3:
            case -1:
                audioplayer.lastBadHtml = body;
                break;
            default:
                break;
        }
	}
}
