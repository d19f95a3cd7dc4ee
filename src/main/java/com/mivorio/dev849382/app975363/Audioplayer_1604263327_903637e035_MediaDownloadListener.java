/*
 * Download callback tied to one AudioItem that hands each received result, with the item, to the
 * owner through access$3300; status changes only update the owner's downloadErrorMessage for two
 * codes.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263327_903637e035_MediaDownloadListener
		implements
			TrackDownloader.DownloadCallback {
			final Audioplayer_1604263327_903637e035 owner;
	final AudioItem item;

	Audioplayer_1604263327_903637e035_MediaDownloadListener(Audioplayer_1604263327_903637e035 outer, AudioItem item) {
		this.owner = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfoReceived(DownloadResult result) {
		Audioplayer_1604263327_903637e035.access$3300(owner, item, result);
	}

	@Override
	public final void onStatusChanged(String status, int codeNumber) {
		// keep the message of error codes -3 and -1
		if ((codeNumber == -3) || (codeNumber == -1)) {
			// Other codes leave the earlier message in place.
			owner.downloadErrorMessage = status;
		}
	}
}
