/*
 * Runnable that opens the track info dialog for one captured item with no looked-up metadata.
 * Dialog 3 is removed, title and description come from the item, and the other fields are blanked.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262961_7127e715d2_ShowTrackInfoTask implements Runnable {
    final AudioItem item;
    final Audioplayer_1604262961_7127e715d2 outer;

    Audioplayer_1604262961_7127e715d2_ShowTrackInfoTask(Audioplayer_1604262961_7127e715d2 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfoRequest();
        this.outer.resetTrackInfoDialog();
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.updateTrackInfoText();
        // The flag is already true when showDialog(2) runs, since it is set just before that call.
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
