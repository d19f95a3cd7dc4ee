/*
 * Runnable that shows track info for one AudioItem without fetched metadata. After removing dialog
 * 3 and clearing info it refreshes the views first, then fills title and description from the
 * item, blanks artist, album, year and shoutcast, updates and opens dialog 2.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604263218_c5fb426079_ShowTrackInfoTask implements Runnable {
    final Audioplayer_1604263218_c5fb426079 activity;
    final AudioItem item;

    Audioplayer_1604263218_c5fb426079_ShowTrackInfoTask(Audioplayer_1604263218_c5fb426079 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.refreshTrackInfoViews();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoShoutcast = "";
        // The item supplies only title and description; every other field is an empty string.
        this.activity.infoDescription = this.item.description;
        this.activity.updateTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
