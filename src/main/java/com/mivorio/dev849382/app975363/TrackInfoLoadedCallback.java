/*
 * A track-info callback for one item. It replaces the owner's dialog 3 with dialog 2, filled with
 * the item's title and description plus the artist, album and year from the loaded info.
 */
package com.mivorio.dev849382.app975363;

final class TrackInfoLoadedCallback implements TrackInfoCallback
{
    final Audioplayer_1604263151_9ad303f9ca owner;
    final AudioItem item;


    TrackInfoLoadedCallback(Audioplayer_1604263151_9ad303f9ca owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);

        owner.resetTrackInfoFields();

        owner.infoTitle = item.title;
        // Null info leaves artist, album and year as empty strings, so the dialog still opens with
        // just the title and description.
        if (trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        }
        else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        owner.updateTrackInfoViews();

        owner.showingTrackInfo = true;

        // Here the dialog is prepared after the fields are set and the views updated, just before
        // it is shown.
        owner.prepareTrackInfoDialog();

        owner.showDialog(2);
    }
}
