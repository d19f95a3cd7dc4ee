/*
 * Relays a stream status read for one track to its player screen. A result goes through
 * access$3300 together with the item, and the address of a failed read is kept in lastBadHtml.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265542_08617e9748_MediaDownloadListener implements Downloader.DownloadCallback
{
    final Audioplayer_1604265542_08617e9748 outer;
    final AudioItem item;

    Audioplayer_1604265542_08617e9748_MediaDownloadListener(Audioplayer_1604265542_08617e9748 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result)
    {
        Audioplayer_1604265542_08617e9748.access$3300(outer, item, result);
    }

    @Override
    public final void onStatus(String url, int status)
    {
        // Only statuses -3 and -1 are recorded; others are ignored.
        if ((-3 == status) ||
            (-1 == status))
            outer.lastBadHtml = url;
    }
}
