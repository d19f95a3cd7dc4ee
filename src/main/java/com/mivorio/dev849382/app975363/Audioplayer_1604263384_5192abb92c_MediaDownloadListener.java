/*
 * Receives the outcome of a stream info download for one audio item: success hands the result and
 * item to the activity's showTrackInfo, while error codes -1 or -3 store the error string in the
 * activity's lastBadHtml.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263384_5192abb92c_MediaDownloadListener
    implements StreamInfoTask.DownloadListener2
{

    @Override
    public final void onDownloaded(DownloadResult mDownloadResult)
    {
        activity.showTrackInfo(item, mDownloadResult);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            activity.lastBadHtml = s;
        }
    }

    private final Audioplayer_1604263384_5192abb92c activity;
    private final AudioItem item;

    Audioplayer_1604263384_5192abb92c_MediaDownloadListener(Audioplayer_1604263384_5192abb92c audioplayer_1604263384_5192abb92c, AudioItem audioitem)
    {
        activity = audioplayer_1604263384_5192abb92c;
        item = audioitem;
    }
}
