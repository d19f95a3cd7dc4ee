/*
 * A runnable that shows track info using only the item's title and description. It clears the
 * artist, album, year and shoutcast fields, refreshes the views, and opens dialog 2 in place of
 * dialog 3.
 */
package com.mivorio.dev849382.app975363;

final class ShowBasicTrackInfoRunnable implements Runnable
{
    final Audioplayer_1604263151_9ad303f9ca owner;
    final AudioItem item;


    ShowBasicTrackInfoRunnable(Audioplayer_1604263151_9ad303f9ca owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }


    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.resetTrackInfoFields();
        owner.prepareTrackInfoDialog();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        owner.updateTrackInfoViews();
        // The flag is set before showDialog, so it is already true by the time the dialog opens.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
