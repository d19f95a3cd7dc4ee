/*
 * Relays the outcome of a download for one audio item to its owner. A result goes to the owner's
 * showTrackInfo together with that item. An error with code -3 or -1 stores the response text in
 * the owner's lastBadHtml, and any other error code is ignored.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262930_620da3192a_MediaDownloadListener
	implements DownloadCallback
{

	Audioplayer_1604262930_620da3192a_MediaDownloadListener(Audioplayer_1604262930_620da3192a audioplayer_1604262930_620da3192a, AudioItem audioitem)
	{
		owner = audioplayer_1604262930_620da3192a;
		item = audioitem;
	}

	@Override
	public final void onResult(DownloadResult result)
	{
		owner.showTrackInfo(item, result);
	}

	@Override
	public final void onError(String response, int code)
	{
		if (code == -3 || code == -1)
		{
			owner.lastBadHtml = response;
		}
	}

	final Audioplayer_1604262930_620da3192a owner;
	final AudioItem item;
}
