/*
 * Callback bound to one player and one AudioItem: a download result is handed to the player's
 * showTrackInfo with that item, while an error may set the player's shared errorMessage field.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263107_14096a3fe4_MediaDownloadListener
    implements DownloadCallback
{

    @Override
    public final void onResult(DownloadResult downloadresult)
    {
        // The item comes from the constructor, not from the result.
        outer.showTrackInfo(item, downloadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only messages with code -3 or -1 are kept in errorMessage. Every other code is ignored.
        if (i == -3 || i == -1)
        {
            outer.errorMessage = s;
        }
    }

    final AudioItem item;
    final Audioplayer_1604263107_14096a3fe4 outer;

    Audioplayer_1604263107_14096a3fe4_MediaDownloadListener(Audioplayer_1604263107_14096a3fe4 audioplayer_1604263107_14096a3fe4, AudioItem audioitem)
    {
        outer = audioplayer_1604263107_14096a3fe4;
        item = audioitem;
    }
}
