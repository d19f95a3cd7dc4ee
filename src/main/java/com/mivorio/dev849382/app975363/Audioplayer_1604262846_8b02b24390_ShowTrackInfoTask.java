/*
 * Shows the track info dialog for one item using only its title and description, with artist,
 * album, genre and comment left blank, without waiting for fetched metadata.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262846_8b02b24390_ShowTrackInfoTask implements Runnable {
    final Audioplayer_1604262846_8b02b24390     outer;
    final AudioItem item;

    Audioplayer_1604262846_8b02b24390_ShowTrackInfoTask(Audioplayer_1604262846_8b02b24390 audioplayer_1604262846_8b02b24390, AudioItem audioItem) {
        outer = audioplayer_1604262846_8b02b24390;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfoRequest();
        outer.resetTrackInfoDialog();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        // The text is rebuilt only after every field is set, so the dialog shown next reflects
        // these values.
        outer.updateTrackInfoText();
        outer.trackInfoDialogShown = true;
        outer.showDialog(2);
    }
}
