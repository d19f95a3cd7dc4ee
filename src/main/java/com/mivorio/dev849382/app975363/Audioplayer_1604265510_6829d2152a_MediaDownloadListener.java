/*
 * Relays a stream status read for one track to the player screen, pairing the screen with the item
 * this listener was made for.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604265510_6829d2152a_MediaDownloadListener implements DownloadCallback {
    final Audioplayer_1604265510_6829d2152a outer;
    final AudioItem item;

    Audioplayer_1604265510_6829d2152a_MediaDownloadListener(
            Audioplayer_1604265510_6829d2152a audioplayer_1604265510_6829d2152a, AudioItem audioitem) {
        outer = audioplayer_1604265510_6829d2152a;
        item = audioitem;
    }

    @Override
    public final void onResult(DownloadResult downloadresult) {
        outer.showTrackInfo(
                item, downloadresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -1 and -3 store the address in resolveError; any other code is ignored.
        if (i == -3 || i == -1)
            outer.resolveError = s;
    }
}
