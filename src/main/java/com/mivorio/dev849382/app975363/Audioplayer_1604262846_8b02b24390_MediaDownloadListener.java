/*
 * Forwards a download result for one audio item to the player's handleDownloadResult; an error
 * only records its message.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262846_8b02b24390_MediaDownloadListener implements DownloadCallback {
    final Audioplayer_1604262846_8b02b24390     outer;
    final AudioItem item;

    Audioplayer_1604262846_8b02b24390_MediaDownloadListener(Audioplayer_1604262846_8b02b24390 audioplayer_1604262846_8b02b24390, AudioItem audioItem) {
        outer = audioplayer_1604262846_8b02b24390;
        item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult downloadresult) {
        outer.handleDownloadResult(item, downloadresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 store the message in lastStreamError; any other code is dropped
        // without effect.
        if (i == -3 || i == -1) {
            outer.lastStreamError = s;
        }
    }
}
