/*
 * Shows dialog 2 for an item using only its title and path: it removes dialog 3, ends the request,
 * prepares the dialog, blanks artist, album, genre and comment, then marks info loaded.
 */
package com.mivorio.dev849382.app975363;

final class ShowAudioItemRunnable implements Runnable {
    final Audioplayer_1604263291_71f21fba1d audioplayer;
    final AudioItem audioItem;

    ShowAudioItemRunnable(Audioplayer_1604263291_71f21fba1d audioplayer,
            AudioItem item) {
        this.audioplayer = audioplayer;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        audioplayer.finishTrackInfoRequest();
        // Unlike the track-info callback, the dialog is prepared before the track fields are
        // filled in.
        audioplayer.prepareTrackInfoDialog();
        audioplayer.trackTitle = audioItem.title;
        audioplayer.trackArtist = "";
        audioplayer.trackAlbum = "";
        audioplayer.trackGenre = "";
        audioplayer.trackComment = "";
        audioplayer.trackPath = audioItem.path;
        audioplayer.updateTrackInfo();
        audioplayer.trackInfoLoaded = true;
        audioplayer.showDialog(2);
    }
}
