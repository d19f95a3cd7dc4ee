/*
 * Download callback for one player and one audio item. A result is forwarded with the item to
 * access$3300; a status message is kept as lastBad7Html, but only for the codes -3 and -1.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263067_fcfb8b5768_MediaDownloadListener implements MediaInfoSource.DownloadCallback {

    final Audioplayer_1604263067_fcfb8b5768 outer;
    final AudioItem item;

    Audioplayer_1604263067_fcfb8b5768_MediaDownloadListener(Audioplayer_1604263067_fcfb8b5768 audioplayer_1604263067_fcfb8b5768, AudioItem audioitem) {
        outer = audioplayer_1604263067_fcfb8b5768;
        item = audioitem;
    }

    @Override
    public final void onDownloadStatus(String s, int i) {
        if (i == -3 || i == -1)
            outer.lastBad7Html = s;
    }

    @Override
    public final void onDownloadResult(DownloadResult downloadresult) {
        Audioplayer_1604263067_fcfb8b5768.access$3300(outer, item, downloadresult);
    }
}
