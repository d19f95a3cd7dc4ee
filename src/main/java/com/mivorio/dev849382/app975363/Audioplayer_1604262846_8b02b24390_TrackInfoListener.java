/*
 * Fills the player's track info dialog from fetched metadata for one item: artist, album and genre
 * come from the result, and title and description come from the item.
 */
package com.mivorio.dev849382.app975363;

final class Audioplayer_1604262846_8b02b24390_TrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1604262846_8b02b24390     outer;
    final AudioItem item;

    Audioplayer_1604262846_8b02b24390_TrackInfoListener(Audioplayer_1604262846_8b02b24390 audioplayer_1604262846_8b02b24390, AudioItem audioItem) {
        outer = audioplayer_1604262846_8b02b24390;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        outer.clearTrackInfoRequest();
        outer.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings.
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoGenre = trackinfo.genre;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        outer.updateTrackInfoText();
        outer.trackInfoDialogShown = true;
        // Here the dialog reset comes after the text update, just before showDialog(2).
        outer.resetTrackInfoDialog();
        outer.showDialog(2);
    }
}
