/*
 * A download callback bound to one owner and one audio item. A successful result goes to the owner
 * together with the item.
 */
package com.mivorio.dev849382.app975363;

final class ItemDownloadCallback implements Downloader.DownloadCallback
{
    final Audioplayer_1604263151_9ad303f9ca owner;
    final AudioItem item;


    ItemDownloadCallback(Audioplayer_1604263151_9ad303f9ca owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }


    @Override
    public final void onResult(DownloadResult result)
    {
        owner.showTrackInfo(item, result);
    }


    @Override
    public final void onError(String html, int t)
    {
        // Only error codes -3 and -1 keep the returned HTML on the owner; any other code is
        // ignored.
        if (t == -3 || t == -1)
        {
            owner.lastBadHtml = html;
        }
    }
}
