package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265413_62582ba3c0$16 implements DownloadHandler.DownloadCallback {
    final Audioplayer_1604265413_62582ba3c0 owner;

    final AudioItem item;

    Audioplayer_1604265413_62582ba3c0$16(Audioplayer_1604265413_62582ba3c0 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResultReady(DownloadResult result) {
        Audioplayer_1604265413_62582ba3c0.access$3300(owner, item,
                result);
    }

    @Override
    public final void onFailure(String info, int responseCode) {
        // Only codes -3 and -1 store the message in downloadErrorMessage. Any other failure code
        // is dropped without effect.
        if (responseCode == -3
                || responseCode == -1) {
            owner.downloadErrorMessage = info;
        }
    }
}
