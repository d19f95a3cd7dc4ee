/*
 * Download callback tied to one AudioItem: a finished result goes back to the activity's
 * handleDownloadResult together with that item, while a failure only stores its text in the
 * activity's lastBadHtml field.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263218_c5fb426079_MediaDownloadListener implements Downloader.DownloadCallback {
    final Audioplayer_1604263218_c5fb426079 activity;
    final AudioItem item;

    Audioplayer_1604263218_c5fb426079_MediaDownloadListener(Audioplayer_1604263218_c5fb426079 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(DownloadResult result) {
        this.activity.handleDownloadResult(this.item, result);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Only these error codes keep the returned text
        if (errorCode == -3 || errorCode == -1) {
            // Overwrites any earlier value, including with null.
            this.activity.lastBadHtml = html;
        }
    }
}
