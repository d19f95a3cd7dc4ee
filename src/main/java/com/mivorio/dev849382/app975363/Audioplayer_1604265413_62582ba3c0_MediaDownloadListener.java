/*
 * Passes a download result for one audio item to the owner's showTrackInfo, together with that
 * item. An error only stores its text in the owner's downloadErrorMessage.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265413_62582ba3c0_MediaDownloadListener implements DownloadCallback {
    final Audioplayer_1604265413_62582ba3c0 owner;

    final AudioItem item;

    Audioplayer_1604265413_62582ba3c0_MediaDownloadListener(Audioplayer_1604265413_62582ba3c0 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        owner.showTrackInfo(item,
                result);
    }

    @Override
    public final void onError(String info, int responseCode) {
        // Only codes -3 and -1 are recorded; any other code is dropped.
        if (responseCode == -3
                || responseCode == -1) {
            owner.downloadErrorMessage = info;
        }
    }
}
