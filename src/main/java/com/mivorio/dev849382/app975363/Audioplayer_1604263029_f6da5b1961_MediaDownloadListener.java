/*
 * Download callback for one captured item. A completed download is passed with that item to the
 * owner through access$3300, and an error's HTML is kept on the owner for only two status codes.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263029_f6da5b1961_MediaDownloadListener implements MediaInfoSource.DownloadCallback {
	final Audioplayer_1604263029_f6da5b1961 owner;
	final AudioItem item;

	Audioplayer_1604263029_f6da5b1961_MediaDownloadListener(Audioplayer_1604263029_f6da5b1961 player, AudioItem audioItem) {
		owner = player;
		item = audioItem;
	}

	@Override
	public final void onDownloadComplete(DownloadResult result) {
		Audioplayer_1604263029_f6da5b1961.access$3300(owner, item, result);
	}

	@Override
	public final void onDownloadError(String html, int code) {
		// Only codes -3 and -1 keep the returned HTML in lastBadHtml; every other code is ignored.
		if ((code == -3) || (code == -1)) {
			owner.lastBadHtml = html;
		}
	}
}
