/*
 * Download callback tied to one player and one audio item. A finished download is forwarded with
 * both to access$3300, and a status message is kept on the player as lastErrorHtml only for two
 * codes.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262995_5988000d8a_MediaDownloadListener
	implements com.mivorio.dev849382.app975363.MediaInfoSource.DownloadCallback
{
	final AudioItem _item;
	final Audioplayer_1604262995_5988000d8a player;
	
	Audioplayer_1604262995_5988000d8a_MediaDownloadListener(Audioplayer_1604262995_5988000d8a audioplayer, AudioItem audioitem)
	{
		player = audioplayer;
		_item = audioitem;
	}

	@Override
	public final void onDownloaded(DownloadResult downloadresult)
	{
		Audioplayer_1604262995_5988000d8a.access$3300(player, _item, downloadresult);
	}

	// keeps the message for the status codes -3 and -1
	@Override
	public final void onDownloadStatus(String s, int i)
	{
		if (i == -3 || i == -1)
			player.lastErrorHtml = s;
	}

}
