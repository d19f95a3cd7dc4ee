/*
 * Callback for one audio item's download lookup: a result goes with that item to the activity's
 * showTrackInfo, and error content is kept on the activity as lastBadHtml.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262961_7127e715d2_MediaDownloadListener implements DownloadCallback {
    final AudioItem item;
    final Audioplayer_1604262961_7127e715d2 outer;

    Audioplayer_1604262961_7127e715d2_MediaDownloadListener(Audioplayer_1604262961_7127e715d2 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult result) {
        this.outer.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String content, int code) {
        // Only the codes -3 and -1 store the content; any other code is dropped and the field
        // keeps its earlier value.
        if(code == -3 || code == -1) {
            this.outer.lastBadHtml = content;
        }
    }
}
