package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263107_14096a3fe4$18
    implements Runnable
{

    @Override
    public final void run()
    {
        // Same result as a lookup with no track info: only the title and URL are filled and the
        // rest are empty strings.
        outer.removeDialog(3);
        Audioplayer_1604263107_14096a3fe4.access$5300(outer);
        // Unlike the callback, access$5500 runs here before the fields are filled.
        Audioplayer_1604263107_14096a3fe4.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1604263107_14096a3fe4.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1604263107_14096a3fe4 outer;

    Audioplayer_1604263107_14096a3fe4$18(Audioplayer_1604263107_14096a3fe4 audioplayer_1604263107_14096a3fe4, AudioItem audioitem)
    {
        outer = audioplayer_1604263107_14096a3fe4;
        item = audioitem;
    }
}
