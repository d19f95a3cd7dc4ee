/*
 * Shows a playlist of audio tracks with transport controls. Playback runs through a bound audio
 * service, and each track's download state is kept by a bound cache service. The playlist is
 * either built straight from resource arrays in onCreate or, when expandable, loaded or expanded
 * by a separate playlist manager service that answers with local broadcasts;
 * PlaylistManagerReceiver then merges the result into the audio service's playlist and shows it in
 * the RecyclerView. onStart binds both services and registers three local receivers, and onStop
 * saves the playlist, unbinds and unregisters, so the service fields can be null at other times
 * and are checked before use. Shuffle and repeat modes are stored in shared preferences and pushed
 * to both the local and the service's playlist, while the per-track context menu routes by group
 * id to track info, sound setting, sharing, cache and playback actions.
 */
package com.mivorio.dev849382.app975363;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev849382.app975363.AudioService.PlaybackState;
import com.mivorio.dev849382.app975363.Playlist.AdvanceReason;
import com.mivorio.dev849382.app975363.Playlist.BuildMode;
import com.mivorio.dev849382.app975363.Playlist.PlaylistExpander;
import com.mivorio.dev849382.app975363.Playlist.RepeatMode;
import com.mivorio.dev849382.app975363.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the control buttons and as the adapter's item click and
 * context menu listener, so every UI callback lands in one of the methods below, all sharing the
 * playlist, service and view fields.
 */
public class Audioplayer_1604265600_f91cfdd14a extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Starts at -1, meaning not yet looked up; onCreate fills it once, and both share actions use
     * it to get the app name when a track yields no share text.
     */
    int appId = -1;
    private static boolean firstRun = true;
    /**
     * Static, so a single checker is shared by every instance of this activity; isParentReachable
     * asks it with the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Together with permissionTrackIndex this records a sound request waiting on a permission
     * step: 1 ringtone, 2 notification, 3 alarm, with -1 in both meaning nothing is pending. The
     * same 1 to 3 value is used as the runtime permission request code, so the result callback can
     * tell the sound type apart.
     */
    private int permissionType = -1;
    private int permissionTrackIndex = -1;
    /**
     * Replaced from PodcastPreferences in onStart each time the activity becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once by showToast and reused, so a new message replaces the text of the toast
     * already on screen instead of stacking another toast.
     */
    private Toast toast = null;
    /**
     * Both colors keep this translucent white until applyColors runs at the end of onCreate;
     * primary tints the play controls and active mode icons, secondary the inactive shuffle and
     * repeat icons.
     */
    private int primaryColor = 0xDfffffff;
    private int secondaryColor = 0xDfffffff;

    /**
     * Reconciles the cache service's stored state for every playlist URI with the files on disk
     * and with what the audio service is playing, off the main thread. doInBackground returns
     * whether any state was written, and onPostExecute then redraws the list. The activity field
     * must be assigned before execute, as doInBackground dereferences it without a check.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Back reference used for the playlist, both services, isFileCached and the RecyclerView.
         */
        Audioplayer_1604265600_f91cfdd14a activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            // Set by every branch that writes a state; onPostExecute refreshes the adapter only
            // when it is true.
            boolean changed = false;
            Playlist playlist = activity.playlist;
            AudioCacheService cacheService = activity.cacheService;

            // With no playlist or no bound cache service there is nothing to reconcile and the
            // task returns false.
            if (playlist != null && cacheService != null) {
                // Read once per run so every item is judged by the same settings even if they
                // change while the loop runs.
                boolean keepCachedTracks = CacheSettings.isCachingEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // The service's current item is only used when the service holds this very
                    // playlist; otherwise each item is compared against AudioItem.empty() rather
                    // than the service's track.
                    boolean playingPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem playingItem = playingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        // Checked on each item, so a cancel from onStop ends the loop at the next
                        // track rather than after the whole list.
                        if (this.isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            if (cacheService.hasItem(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);
                                // A complete entry is demoted when caching is turned off or its
                                // file no longer exists on disk, so the row stops showing it as
                                // cached.
                                if (cacheItem.complete) {
                                    // It's a cached item, should it be?
                                    boolean wantToCache = keepCachedTracks && activity.isFileCached(cacheItem.fileName);
                                    if (!wantToCache) {
                                        cacheService.setComplete(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A finished download not yet marked complete is settled here:
                                    // marked complete when caching is on and the file is present,
                                    // otherwise reset to NONE. Either way the state moved, so
                                    // changed is set.
                                    boolean wantToCache = keepCachedTracks && activity.isFileCached(cacheItem.fileName);
                                    if (wantToCache) {
                                        cacheService.setComplete(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Auto-download only starts entries waiting in the QUEUED state,
                                // and skips items that are not downloadable or are live streams.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable()) {
                                        if (!item.type.isLiveStream()) {
                                            cacheService.download(item.uri);
                                        }
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    // Reset a playing state left on a track that isn't playing
                                    if (!playingPlaylist || !isPlayingItem) {
                                        // A PLAYING or STREAMING state on any track other than the
                                        // service's current one is left over, so it is lowered to
                                        // STOPPED.
                                        cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The service's current track is then stamped from the live player
                            // whether or not it had a cache entry: STREAMING or PLAYING while
                            // playing, PAUSED while paused. A stopped player leaves the entry as
                            // set above.
                            if (playingPlaylist && isPlayingItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the cached and downloaded states are
                    // reconciled; playing states are left untouched because there is no player to
                    // compare with.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (this.isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cacheService.hasItem(uri)) {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);
                                if (cacheItem.complete) {
                                    // It's a cached item, should it be?
                                    boolean wantToCache = keepCachedTracks && activity.isFileCached(cacheItem.fileName);
                                    if (!wantToCache) {
                                        cacheService.setComplete(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean wantToCache = keepCachedTracks && activity.isFileCached(cacheItem.fileName);
                                    if (wantToCache) {
                                        cacheService.setComplete(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // A cancelled task may have stopped midway through the list, so its partial result is
            // not shown.
            if (this.isCancelled()) {
                // Don't care if the task didn't complete
                return;
            }
            if (result) {
                // A full data-set refresh is used because any number of rows may have changed;
                // without a RecyclerView or adapter the result is dropped.
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    // Track information cache support
    int trackInfoScrollY;
    /**
     * Track info dialog contents. fillTrackInfo sets them, onPrepareDialog displays them, and
     * onSaveInstanceState writes them out so onCreate can restore an open dialog after the
     * activity is recreated, together with the scroll offset above.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose info is being fetched: set by the context menu before the spinner opens, read by
     * onPrepareDialog to start the fetch, and cleared when the result is shown or the spinner is
     * cancelled. It is saved as a parcelable, and onCreate counts a restored one as an open
     * dialog.
     */
    AudioItem pendingInfoItem;
    /**
     * The fetch task now running, kept so cancelling the spinner or destroying the activity can
     * stop it.
     */
    InfoTask infoTask;
    /**
     * URI of the last live stream whose info fetch returned nothing; isNewBadHtml compares against
     * it so the same stream is not fetched again. Being volatile, a write made on one thread is
     * seen by reads on others.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist comes from the playlist manager service rather than being built in
     * onCreate; it decides whether onStop saves the playlist file and whether onRestart reloads
     * it. It survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * audioBound turns true when the connection arrives; bindPending turns true as soon as
     * bindService is issued, so onStart does not bind a second time while the first bind is in
     * flight, and onStop unbinds when either is set.
     */
    private boolean audioBound = false;
    private boolean bindPending = false;
    /**
     * True on a fresh launch that did not come from the notification; the first place that has
     * both a playlist and a bound service plays track 0 if the service is idle, then clears it.
     */
    private boolean autoPlayOnStart;
    /**
     * Set when the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Feature switches read both when building the context menu and when handling its choices, so
     * a disabled feature neither offers an item nor acts on one.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Last toolbar swatch color, applied as the background of the music control bar.
     */
    private int toolbarColor;

    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * True while bound to the cache service; onStart stores the bindService result here, and both
     * the disconnect callback and onStop reset it.
     */
    private boolean cacheBound;
    /**
     * Local broadcast receivers, each non-null only between its registration in onStart and its
     * removal in onStop.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and dropped in onStop so it cannot touch the list after the activity stops.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Whether the options menu keeps its refresh item; it is true whenever the playlist is
     * expandable.
     */
    private boolean refreshNeeded;
    /**
     * Records a refresh animation requested before the refresh menu item existed;
     * onCreateOptionsMenu starts it once the item is found. It is saved across recreation.
     */
    private boolean progressPending;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; several handlers
     * compare it with the no_track string to tell an idle display from a track that has just
     * stopped.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The refresh menu item, or null when the menu has no refresh entry or has not been created
     * yet.
     */
    private MenuItem refreshItem;

    /**
     * Records the request in the pending fields, then takes one of three paths: show a rationale
     * dialog first, ask for storage permission directly with the sound type as request code, or,
     * when already granted, set the sound at once and clear the record. For example, type 2 with
     * storage already granted goes straight to setAsSound with TYPE_NOTIFICATION. In both asking
     * paths the record stays set for onRequestPermissionsResult.
     */
    private void requestSoundPermission(int ringtoneType, int trackIndex) {
        permissionType = ringtoneType;
        permissionTrackIndex = trackIndex;

        // Storage permission is asked for on top of the write-settings check that the context menu
        // handler makes before calling here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionRequest = getString(R.string.file_save_permission_request);
                showConfirmDialog(permissionRequest,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both dialog buttons share this listener, so the button id
                                // decides between requesting the permission and giving up.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // User has clicked 'Yes'
                                        ActivityCompat.requestPermissions(Audioplayer_1604265600_f91cfdd14a.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // User has clicked 'No'
                                        permissionType = -1;
                                        // Clearing the record means a later permission result has
                                        // no track to act on.
                                        permissionTrackIndex = -1;
                                        break;
                                    default:
                                        // User has clicked 'Cancel', treat same as 'No'
                                        permissionType = -1;
                                        permissionTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // User has 'Cancelled' (back button), treat same as 'No'
                                permissionType = -1;
                                permissionTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                // Permission callback is implemented in onRequestPermissionResult
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // Permission has already been granted
            switch (ringtoneType) {
                // Codes 1 to 3 are the context menu group ids, mapped here to RingtoneManager
                // types.
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The request is finished, so nothing stays pending.
            permissionType = -1;
            permissionTrackIndex = -1;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeInMillis as
     * the maximum age extra. The answer arrives as PLAYLIST_LOADED, handled by adopting the loaded
     * list, or PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist from scratch.
     */
    private void loadPlaylist(long maxAgeInMillis) {
        Intent intent = new Intent(
                "com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1604265600_f91cfdd14a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604265600_f91cfdd14a_playlist.json");
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
    }

    /**
     * Called with a fetch result; the dialog work is posted to the main handler, which keeps it on
     * the UI thread whatever thread the listener calls from.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        // Cleared before posting, so a later spinner cancel finds no task and a state save no
        // longer records a pending fetch.
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The spinner is removed rather than dismissed, so the next showDialog with
                    // DIALOG_SPINNER builds a fresh one.
                    removeDialog(DIALOG_SPINNER);
                    fillTrackInfo(item, result);
                    // A new result starts at the top; only a restored dialog reuses a saved
                    // offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    // A live stream that returned nothing is remembered, so the next info request
                    // for the same URI skips the fetch and shows the item's own data at once.
                    if ((result == null || result == DownloadResult.none()) && item.type.isLiveStream()) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Builds the share text for one track. With title "Song", artist "Band" and year "1999" the
     * text is "Song (Band, 1999)"; a shareable URI is then appended after a space. Without a title
     * the URI alone is used. A non-empty result is wrapped in the listening_to string; an empty
     * one is returned as is.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Each present part is joined with ", " inside the parentheses; for example, only
                // album "Live" with title "Song" gives "Song (Live)".
                if (hasArtist || hasAlbum || hasYear) {
                    text = title + " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                } else {
                    text = title;
                }
                // Only remote items get the URI; a local track's text ends with the closing
                // parenthesis or the plain title.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                // With no title the URI is the whole text; with neither, the text stays empty and
                // the caller supplies its own fallback.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // listening_to is a format string that takes the track text as its argument.
        return text.length() > 0 ? getString(R.string.listening_to, text) : text;
    }

    /**
     * Positive and negative buttons report to the same click listener, which tells them apart by
     * the button id; the back key reaches only the cancel listener.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Hands the current playlist to the manager through its static setter and then starts the SAVE
     * action with the fixed file name; the answer comes back as PLAYLIST_SAVED, which needs no
     * handling.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent(
                "com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1604265600_f91cfdd14a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604265600_f91cfdd14a_playlist.json");
        // The playlist travels through this static setter, not inside the intent.
        Audioplayer_1604265600_f91cfdd14a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * SEQUENTIAL shows the plain shuffle icon in the secondary color, SHUFFLE keeps the current
     * icon and tints it primary, and any other mode resets to the plain icon in the secondary
     * color.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int color = secondaryColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    color = primaryColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist and then to the service's, updates the icon, stores
     * the mode and shows the optional toast. When a local playlist exists, the service's list is
     * reshuffled only if hasSameOrder reports that it differs from the just-shuffled local one;
     * without a local list it is always reshuffled.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!audioPlaylist.hasSameOrder(playlist)) {
                        audioPlaylist.shuffle();
                    }
                } else {
                    audioPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences preferences = appPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored under PLAYLIST_MODE, which getShuffleMode reads before looking at any
                // playlist, so this choice wins on later launches.
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                // commit writes synchronously, so the mode is stored before the method returns.
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Null or empty text shows nothing; otherwise the single shared toast is updated and shown.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * OFF shows the repeat icon in the secondary color, ONE_TRACK the repeat-one icon in primary,
     * ALL_TRACKS the repeat icon in primary, and anything else falls back to the repeat icon in
     * the secondary color.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color = secondaryColor;
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            // This tint is applied last, so it decides the final color for every handled mode.
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tells the service first and then the local playlist, refreshes the icon, stores the mode
     * under REPEAT_MODE for getRepeatMode and shows the optional toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences preferences = appPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * On connect it refreshes the controls, restarts the pause blink, and reconciles playlists: a
     * service with no playlist or an empty one takes ours, while a service already on the same
     * playlist has its instance adopted here so both share one current index. It then runs any
     * pending autoplay once.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference to its service; the reference may come back null,
            // which is why later steps check audioService.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioBound = true;
            updateTrackUi();
            if (audioService != null) {
                // Resumes blinking the time when the service is paused on this playlist, as on
                // returning to a paused track.
                if (isCurrentPlaying()) {
                    PlaybackState playbackState = audioService.getState();
                    if (playbackState == PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            if (playlist != null && audioService != null) {
                Playlist pl = audioService.getPlaylist();
                if (pl == null || pl.size() == 0) {
                    // A fresh service gets this playlist with the error count reset and
                    // auto-resume off.
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                } else {
                    if (playlist.isSamePlaylist(pl)) {
                        // Adopting the service's instance means index moves here and in the
                        // service act on one object; the adapter is pointed at it too.
                        playlist = pl;
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(pl);
                        }
                    }
                }
                // Computed after the possible adoption, so pl and playlist may now be one object.
                // Example: a fresh launch while the service is paused on another screen's playlist
                // gives false, so track 0 starts; paused on this playlist gives true, and the
                // paused track is left alone.
                boolean isSamePlaylist = playlist.isSamePlaylist(pl);
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isSamePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    // Cleared even when nothing was played, so a later reconnect never replays the
                    // request.
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isSamePlaylist)) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }
            // The icons are refreshed now that the service can also answer for the modes.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag drops; audioService keeps its last reference until onDestroy.
            audioBound = false;
        }
    };

    /**
     * Cleared when the cache service disconnects.
     */
    private CacheBinding cacheBinding;
    /**
     * On connect the cache service is pointed at the shared audio_cache.dat file and asked,
     * through mergeAndDeleteFile, to handle this screen's own cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDeleteFile("Audioplayer_1604265600_f91cfdd14a_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // All three are reset so nothing calls a service that has gone away.
            cacheBound = false;
            cacheService = null;
            cacheBinding = null;
        }
    };

    /**
     * Fills the fields that onPrepareDialog shows. A result other than DownloadResult.none()
     * carries stream server data: its song title goes under the item title after a blank line, and
     * status, listener counts and bitrate become the shoutcast section. Artist, album and year are
     * always cleared, so their rows stay hidden.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast = "";
        if (result != null && result != DownloadResult.none()) {
            // The platform line separator, used both for the blank line in the title and between
            // the shoutcast rows.
            final String newline = System.getProperty("line.separator");
            String songTitle = result.getSongTitle();
            // Example: item title "Radio" and song title "Tune" give "Radio", an empty line, then
            // "Tune"; an empty song title leaves just "Radio".
            if (songTitle.length() > 0) {
                trackInfoTitle = item.title + newline + newline + songTitle;
            } else {
                trackInfoTitle = item.title;
            }
            // Any nonzero streamStatus counts as online.
            String status = getString(result.streamStatus != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline);
            shoutcast = status + newline;
            shoutcast += getString(R.string.metadata_current_listeners,
                    result.currentListeners, result.uniqueListeners) + newline;
            shoutcast += getString(R.string.metadata_peak_listeners,
                    result.peakListeners) + newline;
            shoutcast += getString(R.string.metadata_max_listeners,
                    result.maxListeners) + newline;
            shoutcast += getString(R.string.metadata_bitrate,
                    result.bitrate);
        } else {
            trackInfoTitle = item.title;
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoShoutcast = shoutcast;
        // The description comes from the item in every case and is shown only when it is
        // non-empty.
        trackInfoDescription = item.description;
    }

    /**
     * Maps a RingtoneManager type to its label for error toasts; any other value throws
     * IllegalArgumentException, so callers pass only the three types.
     */
    private String getSoundTypeName(int type) {
        int typeId = -1;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(typeId);
    }

    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track to autoplay, read from the AutoPlayTrack extra only on a fresh creation; -1 means
     * none, and it is reset after one use.
     */
    private int autoPlayTrack = -1;
    /**
     * Keys in the appPreferences file that hold the enum names of the chosen modes.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * True while the track info dialog should be on screen; cleared by its OK button or by cancel,
     * and saved and restored with the instance state.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Flips on every blink tick to alternate the time view's visibility.
     */
    private boolean blinkOn = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    /**
     * Managed dialog ids used with showDialog and removeDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_SPINNER = 3;
    /**
     * Keys in getPreferences, this activity's private file, separate from the appPreferences file.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Pause shows only while the service is playing this very playlist; otherwise play shows. One
     * of the two is visible whenever both views exist, and each view is looked up once and cached.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean playing = isPlaying && isCurrentPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves the cache file name through the cache service's path and checks the disk; it is
     * false without a bound service or a name.
     */
    private boolean isFileCached(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * True for any non-null value that differs from the last bad URI; null gives false.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Records the pending request like requestSoundPermission, then asks the user before opening
     * the system screen for changing system settings for this package with request code 50;
     * onActivityResult picks the request up again when the user returns.
     */
    private void requestWriteSettings(final int ringtoneType, final int trackIndex) {
        permissionType = ringtoneType;
        permissionTrackIndex = trackIndex;
        String prompt = getString(R.string.write_settings_permission_request);
        showConfirmDialog(prompt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The result arrives in onActivityResult under code 50.
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev849382.app975363"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // User has clicked 'No'
                                permissionType = -1;
                                permissionTrackIndex = -1;
                                break;
                            default:
                                // User has clicked 'Cancel', treat same as 'No'
                                permissionType = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // User has 'Cancelled' (back button), treat same as 'No'
                        permissionType = -1;
                        permissionTrackIndex = -1;
                    }
                });
    }

    /**
     * Gives the audio service newPlaylist, carrying over the service's current track when the
     * service holds another instance of the same playlist. If the service is on a different
     * playlist altogether, the method returns without touching the service. With no current list
     * the new one is simply handed over.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.initialize();
                // When the service already holds our own playlist object, nothing needs carrying
                // over.
                if (!current.isEqualTo((Object) playlist)) {
                    // A different playlist is playing, so the new one must not replace it.
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Carry the service's current track over to the new playlist
                    int index = current.getCurrentIndex();
                    // The service's own index is kept only when the item at it in the new list is
                    // the service's current item; with no current item the index becomes -1 and is
                    // not applied.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Looked up by item first and by URI second; for example, the
                            // service's current item X at index 3 in the old list and at index 5
                            // in the new one makes index 5.
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index still -1, or otherwise invalid for the new list, leaves the new
                    // list's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's state so the new list reports playing or paused like the
                // old one.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            // Errors counted against the old list do not carry over.
            audioService.errorCount = 0;
        }
    }

    /**
     * The group id selects the action and the item id carries the track position, as set in
     * onCreateItemContextMenu. Item id -1 and unknown groups go to the superclass; every handled
     * group returns true even when it did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        switch (groupId) {
            case 6:
                // Track info item selected
                if (playlist != null) {
                    // The spinner dialog's onPrepareDialog starts the fetch for this item.
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null) {
                        pendingInfoItem = item;
                        showDialog(DIALOG_SPINNER);
                    }
                }
                break;
            case 1:
                // Ringtone item selected
                if (ringtoneEnabled) {
                    // Write-settings permission is sought first; once it is granted,
                    // onActivityResult moves on to the storage permission.
                    if (canWriteSettings()) {
                        requestSoundPermission(1, itemId);
                    } else {
                        requestWriteSettings(1, itemId);
                    }
                }
                break;
            case 2:
                // Notification sound item selected
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(2, itemId);
                    } else {
                        requestWriteSettings(2, itemId);
                    }
                }
                break;
            case 3:
                // Alarm sound item selected
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(3, itemId);
                    } else {
                        requestWriteSettings(3, itemId);
                    }
                }
                break;
            case 4:
                // Share item selected
                if (shareEnabled) {
                    // Stays null when no item is found, so no share sheet opens after the error
                    // toast.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null) {
                            String shareText = buildNowPlayingText(selectedItem);
                            // The item had no title or URI, so the app name is shared instead.
                            if (shareText.length() == 0) {
                                shareText = getString(
                                        R.string.listening_to,
                                        AppIdentifiers.getAppName(this, appId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 11:
                // Download and play
                if (playlist != null) {
                    // Only downloadable, non-live items can be downloaded and played.
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Distinct request codes keep each PendingIntent separate instead of
                        // replacing an earlier one built from an equal intent.
                        int id = IdGenerator.next();
                        Playlist plist = playlist;
                        String trackTitle = audioItem.title;
                        Intent intent = new Intent(
                                "com.mivorio.dev849382.app975363.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class);
                        // The play intent is not started here; it is wrapped in a PendingIntent
                        // and handed to the download request below.
                        intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", itemId);
                        intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                        if (plist != null) {
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID", plist.id);
                        }
                        intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1604265600_f91cfdd14a_PlaylistManager.getActionPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", trackTitle);
                        }
                        // An intent asking the manager to load the saved playlist file is also
                        // packed, as a PendingIntent extra of the play intent.
                        Intent loadIntent = Audioplayer_1604265600_f91cfdd14a_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1604265600_f91cfdd14a_playlist.json");
                        intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, id, intent, 0);
                        if (pendingIntent != null) {
                            // The bound service is called directly; otherwise the same request is
                            // sent as a DOWNLOAD intent with autoplay on.
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Queue for cache download
                if (playlist != null) {
                    // Same rules as download-and-play; a bound service is called directly, and an
                    // unbound one gets a DOWNLOAD intent without autoplay.
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent intent = new Intent(
                                    "com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancel the cache download
                if (playlist != null && cacheService != null) {
                    // Cancelling needs the bound cache service; without it this choice does
                    // nothing.
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                // Groups 14 and 15 both play the chosen track.
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause the track
                if (audioService != null && playlist != null) {
                    // Acts only when the service holds this playlist and the chosen row is its
                    // current track; pausing any other row does nothing.
                    boolean pause = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId));
                    if (pause) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                // Stop the track
                if (audioService != null && playlist != null) {
                    // Same guard as pause: only the current track of this playlist is stopped.
                    boolean stop = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId));
                    if (stop) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                // Clear the track position
                boolean cleared = false;
                // For the playing track both the player and the stored progress go back to zero;
                // for any other row only the stored progress is reset, which needs the cache
                // service. The list is redrawn whenever something was cleared.
                if (audioService != null && playlist != null) {
                    boolean clear = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId));
                    if (clear) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        cleared = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(itemId), 0);
                        cleared = true;
                    }
                    if (cleared) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete the cached file
                if (playlist != null) {
                    // Deletion works with or without a bound cache service; the intent path has
                    // the service delete the file.
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (cacheService == null) {
                            // Do it in the background
                            Intent intent = new Intent(
                                    "com.mivorio.dev849382.app975363.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(
                        6,
                        position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item needs a phone radio, so it is hidden on devices without one.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(
                        1,
                        position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(
                        2,
                        position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(
                        3,
                        position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(
                        4,
                        position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1604265600_f91cfdd14a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(
                R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Uses the shared static checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionType != -1 && permissionTrackIndex != -1) {
                    requestSoundPermission(permissionType, permissionTrackIndex);
                }
            } else {
                permissionType = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play gives the service this playlist and plays its current index, while pause and stop
     * forward to the service. Previous and next go through the service when it holds this
     * playlist, and otherwise only move the local selection and redraw. Shuffle toggles, and
     * repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    // Track 0 is used when there is no playlist.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isCurrentPlaying checks only the playlist, so a paused or stopped service on
                // this playlist still gets the skip request.
                if (isCurrentPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as on, so the toggle switches it to
                // SEQUENTIAL.
                ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1604265600_f91cfdd14a_activity_title);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With -1 as the inflated id, the inflated view keeps the id from its layout, which
            // onToolbarSwatchReady looks up as music_controls.
            viewStub.setInflatedId(-1);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The layout must contain the recycler, since later code uses recyclerView without a null
        // check.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appId == -1) {
            appId = AppIdentifiers.getAppId(this);
        }

        // A local copy that also counts a fetch in progress as showing, used only to pick the load
        // age below.
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            // These keys match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            // Only a fresh creation honours AutoPlayTrack, so rotating the screen does not restart
            // a track.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Autoplay on start is skipped when restoring state or when the screen is opened from the
        // notification.
        autoPlayOnStart = savedInstanceState == null && !fromNotification;
        // When the manager is already loading or expanding, no new request is made, and its
        // broadcast later delivers the playlist.
        if (!Audioplayer_1604265600_f91cfdd14a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1604265600_f91cfdd14a_track_types,
                    R.array.Audioplayer_1604265600_f91cfdd14a_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // While track info is shown or being fetched, load regardless of age
                long maxAge = 86400000L;
                if (showingTrackInfo || pendingInfoItem != null) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built here from the four resource arrays with the
                // stored modes, and shown at once without the manager.
                PlaylistExpander expander = new PlaylistExpander(this);
                expander.id = "Audioplayer_1604265600_f91cfdd14a/playlist_19";
                PlaylistExpander resourceExpander = expander.fromResources(
                        this,
                        R.array.Audioplayer_1604265600_f91cfdd14a_track_files,
                        R.array.Audioplayer_1604265600_f91cfdd14a_track_titles,
                        R.array.Audioplayer_1604265600_f91cfdd14a_track_descriptions,
                        R.array.Audioplayer_1604265600_f91cfdd14a_track_types);
                resourceExpander.buildMode = BuildMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start during a manager run the flags are recomputed; a restore keeps
                // the saved ones.
                refreshNeeded = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1604265600_f91cfdd14a_track_types,
                        R.array.Audioplayer_1604265600_f91cfdd14a_track_files);
            }
            // Shows the refresh animation while an expansion is still running.
            if (Audioplayer_1604265600_f91cfdd14a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
        // -1 asks for the theme's own primary color.
        applyColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The OK button and cancel both clear the flag, so a later save
                                // does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        }
                        )
                        .setOnCancelListener((new DialogInterface.OnCancelListener() {
                                 @Override
                                 public void onCancel(DialogInterface dialog) {
                                     showingTrackInfo = false;
                                 }
                             }
                        ))
                        .create();
                break;
            case DIALOG_SPINNER:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface di) {
                                // Cancel the running info task and drop the spinner
                                if (infoTask != null) {
                                    infoTask.cancel(true);
                                    infoTask = null;
                                    pendingInfoItem = null;
                                    removeDialog(DIALOG_SPINNER);
                                }
                            }
                        }
                );
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Passes the inflater on to an overload of the base class.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.goto_current_track:
                handled = true;
                // Reports no current track every time.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            // Uses the service's now-playing text unless it is the no_track string, and appends
            // the URI of a remote current item. Without a service track it builds the text from
            // the local current item, and an empty result falls back to the app name.
            case R.id.share: {
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppIdentifiers.getAppName(this, appId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        // Reset here, so it is true only between handing over a configuration instance and the
        // next pause.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            case DIALOG_TRACK_INFO:
                // Skipped when the dialog was closed or its view is missing.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView;
                    View heading;
                    View spacer;
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String titleText = trackInfoTitle;
                        // An empty title shows track_has_no_title instead.
                        if (titleText == null || titleText.length() == 0) {
                            titleText = getString(R.string.track_has_no_title);
                        }
                        textView.setText(titleText);
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    spacer = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    spacer = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    spacer = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    spacer = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    spacer = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the new text has been laid out.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_SPINNER:
                final AudioItem audioItem = pendingInfoItem;
                if (audioItem != null) {
                    // Live streams use StreamInfoTask, assets use AssetInfoTask, and every other
                    // item uses RemoteInfoTask.
                    if (audioItem.type.isLiveStream()) {
                        // Live stream: fetch its server metadata unless this URL
                        // matches the last bad response.
                        if (isNewBadHtml(audioItem.uri)) {
                            // Remember item in case dialog cancelled
                            pendingInfoItem = audioItem;
                            InfoTask.Listener listener =
                                    new InfoTask.Listener() {
                                        @Override
                                        public void onResult(DownloadResult result) {
                                            showTrackInfo(audioItem, result);
                                        }
                                    };
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            infoTask = streamTask;
                            streamTask.execute(new String[]{audioItem.uri});
                        } else {
                            // A stream known to return nothing shows the item's own data straight
                            // away.
                            showTrackInfo(audioItem, DownloadResult.none());
                        }
                    } else {
                        // Remember item in case dialog cancelled
                        pendingInfoItem = audioItem;
                        InfoTask.Listener listener =
                                new InfoTask.Listener() {
                                    @Override
                                    public void onResult(DownloadResult result) {
                                        showTrackInfo(audioItem, result);
                                    }
                                };
                        // Assets are opened as file descriptors resolved against the playlist's
                        // folder.
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            infoTask = assetTask;
                            try {
                                String uri = audioItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String resolvedFile;
                                // Example: folder "music" and uri "a.mp3" give "music/a.mp3"; a
                                // null or empty folder uses the URI alone.
                                if (folder == null || "".equals(folder)) {
                                    resolvedFile = uri;
                                } else {
                                    resolvedFile = folder + "/" + uri;
                                }
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(resolvedFile)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_SPINNER);
                                            fillTrackInfo(audioItem,
                                                    DownloadResult.none());
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                            infoTask = remoteTask;
                            remoteTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else {
                    // Nothing to fetch info for, just dismiss the spinner.
                    if (handler != null) {
                        // Posted so the spinner is removed after the current prepare call has
                        // finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_SPINNER);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuShuffleMode = menu.findItem(R.id.shuffle_mode);
        if (menuShuffleMode != null) {
            SubMenu shuffleSubMenu = menuShuffleMode.getSubMenu();
            if (shuffleSubMenu != null) {
                ShuffleMode shuffleMode = getShuffleMode();
                int index = R.id.shuffle_mode_off;
                if (shuffleMode != ShuffleMode.SEQUENTIAL) {
                    index = R.id.shuffle_mode_on;
                }
                MenuItem subItem = shuffleSubMenu.findItem(index);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        MenuItem menuRepeatMode = menu.findItem(R.id.repeat_mode);
        if (menuRepeatMode != null) {
            SubMenu repeatSubMenu = menuRepeatMode.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int index = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        index = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        index = R.id.repeat_mode_all;
                        break;
                }
                MenuItem subItem = repeatSubMenu.findItem(index);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
                // 0 or more; if empty, request cancelled.
                // Otherwise check result for permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted. Now set the ringtone again.
                    int ringtoneType = -1;
                    switch (requestCode) {
                        case 1:
                            ringtoneType = RingtoneManager.TYPE_RINGTONE;
                            break;

                        case 2:
                            ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                            break;

                        case 3:
                            ringtoneType = RingtoneManager.TYPE_ALARM;
                            break;
                    }
                    // Uses the track index recorded before the permission prompt.
                    setAsSound(permissionTrackIndex, ringtoneType);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        permissionType = -1;
        permissionTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1604265600_f91cfdd14a_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent(
                    "com.mivorio.dev849382.app975363.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // bindService's return value marks the binding; false leaves it unbound, and a later
            // onStart tries again.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(
                        audioReceiver,
                        filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(
                        ringtoneReceiver,
                        filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(
                        playlistReceiver,
                        filter);
            }
        }
        // audioService may still be null here, which gives the idle display until the connection
        // arrives.
        updateTrackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            boolean processing =
                    Audioplayer_1604265600_f91cfdd14a_PlaylistManager.isSavingOrExpanding(this);
            if (!processing) {
                savePlaylistFile();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioBound || bindPending) {
            unbindService(audioConnection);
            audioBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
        stopBlink();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int overrideColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(overrideColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * -1 takes the primary color from the toolbar theme, and any other value is used as given. The
     * secondary color is derived from the primary through the theme, or equals it when the theme
     * attribute is missing. Both are then applied to each control that exists.
     */
    private void applyColors(int preferredColor) {
        if (preferredColor == -1) {
            int typographyId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            // A missing theme attribute leaves the previous primary color in place.
            if (typographyId != 0) {
                primaryColor =
                        ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, typographyId));
                preferredColor = primaryColor;
            }
        } else {
            primaryColor = preferredColor;
        }
        secondaryColor = primaryColor;
        int typographyId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (typographyId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.getThemedContext(this, typographyId),
                    primaryColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    /**
     * Below API level M no special permission is checked, so the answer there is always true.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * Treats a missing TelephonyManager as having a phone; only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasPhoneService() {
        boolean hasPhone = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            hasPhone = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasPhone;
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the position holds an item, the
     * item is not a live stream and, for ringtones, the device has a phone, with a toast on the
     * first failure. Otherwise it hands item, folder and type to SetRingtoneService, whose result
     * broadcasts reach SetRingtoneReceiver.
     */
    private void setAsSound(int position, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Each of these setters looks its view up once and then reuses it; a missing view makes the
     * call do nothing.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // Stored even when the view is missing, so onSaveInstanceState and the no_track checks
        // still see the text.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Sets the local current index, then takes the row from the adapter at the same position and
     * asks the service to play it with this playlist attached. If the connection has not arrived
     * yet, the same intent is used to bind; otherwise the controls are refreshed at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem selected = null;
        if (adapter != null) {
            selected = (AudioItem) adapter.getItem(position);
        }
        if (selected != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.errorCount = 0;
                audioService.setAutoResume(false);
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", position);
                startService(intent);
                // Dropping the cached view makes updateTrackUi reload the title with the new
                // track's text.
                trackTitleView = null;
                if (!audioBound) {
                    bindPending = true;
                    bindService(
                            intent,
                            audioConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updateTrackUi();
                }
            }
        }
    }

    private void stopBlink() {
        // Leaves the time visible, since the blink might stop at a tick where it was hidden.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Blinks the current time while paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Each tick flips visibility, so the time shows on every second tick.
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    // Updates the seek bar once a second while playing
    private Runnable progressRunnable = new Runnable() {
        // Reads the service position into the seek bar and time label, and reposts itself one
        // second later only while the service is playing, so it stops by itself on pause or stop.
        // A position of -1 shows 0:00.
        @Override
        public void run() {
            int position = -1;
            if (audioService != null) {
                if (seekBar != null) {
                    position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String timeString = TimeFormat.format(position);
                        setCurrentTime(timeString);
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    @Override
    public void onItemClick(int itemPosition) {
        // Negative positions are ignored.
        if (itemPosition >= 0) {
            playTrack(itemPosition);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Builds a base playlist with this screen's id and the stored modes, hands it to the manager
     * through the static setter, and starts the EXPAND action with the four resource array ids and
     * the file name, asking for a save afterwards. The refresh animation runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1604265600_f91cfdd14a_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        expander.id = "Audioplayer_1604265600_f91cfdd14a/playlist_19";
        expander.buildMode = BuildMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Playlist pl = expander.build();
        Audioplayer_1604265600_f91cfdd14a_PlaylistManager.setCurrentPlaylist(pl);
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1604265600_f91cfdd14a_track_files);
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1604265600_f91cfdd14a_track_titles);
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1604265600_f91cfdd14a_track_descriptions);
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1604265600_f91cfdd14a_track_types);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604265600_f91cfdd14a_playlist.json");
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, restores the
     * saved scroll position, then runs a pending autoplay when the service is bound. Without a
     * service the autoplay waits for the connection callback.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1604265600_f91cfdd14a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                // Example: AutoPlayTrack 4 with the service stopped plays track 4, and with the
                // service playing it does nothing; in both cases the request is used up.
                autoPlayTrack = -1;
            } else if (autoPlayOnStart) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
            } else {
                // With no autoplay request there is nothing more to do.
                return;
            }
            autoPlayOnStart = false;
        }
    }

    /**
     * Shared preference file under a fixed name, holding the shuffle and repeat modes.
     */
    private SharedPreferences appPreferences() {
        return getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored preference comes first. Since loadSavedShuffle returns SEQUENTIAL when nothing is
     * stored, the playlist and service are consulted only when the preferences object is null.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = loadSavedShuffle();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private RepeatMode getRepeatMode() {
        RepeatMode repeatMode = loadSavedRepeat();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private RepeatMode loadSavedRepeat() {
        RepeatMode repeatMode = null;
        SharedPreferences preferences = appPreferences();
        if (preferences != null) {
            String modeString = preferences.getString(REPEAT_MODE,
                    RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode
            // constant.
            repeatMode = RepeatMode.valueOf(modeString);
        }
        return repeatMode;
    }

    private ShuffleMode loadSavedShuffle() {
        ShuffleMode shuffleMode = null;
        SharedPreferences preferences = appPreferences();
        if (preferences != null) {
            String modeString = preferences.getString(PLAYLIST_MODE,
                    ShuffleMode.SEQUENTIAL.name());
            // valueOf throws IllegalArgumentException for a stored name that is not a ShuffleMode
            // constant.
            shuffleMode = ShuffleMode.valueOf(modeString);
        }
        return shuffleMode;
    }

    /**
     * Registered in onStart for the ringtone service's success and error broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev849382.app975363.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Scrolls to the first row stored by saveListPosition, or to row 0 if none was stored.
     */
    private void restoreListPosition() {
        int position = 0;
        android.content.SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            position = preferences.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * True whenever the service holds this playlist, whether it is playing, paused or stopped.
     */
    private boolean isCurrentPlaying() {
        boolean isPlaying = false;
        if (audioService != null) {
            if (playlist != null) {
                isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }
        return isPlaying;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount does not.
     */
    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int newPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (newPosition == RecyclerView.NO_POSITION) {
                newPosition = 0;
            }
            android.content.SharedPreferences preferences = getPreferences(
                    Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(PREF_LIST_INDEX, newPosition);
                    if (playlist != null) {
                        editor.putString(PREF_PLAYER_STATE, playlist.playbackState.name());
                        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void startRefreshAnimation() {
        // Without the menu item yet, start once the options menu is created
        boolean wasItemReady = true;
        // With the item present the animation starts now, so nothing is left pending.
        if (refreshItem != null) {
            wasItemReady = false;
            MenuItemCompat.expandActionView(refreshItem);
        }
        // True only when the item was missing, so onCreateOptionsMenu starts the animation later.
        progressPending = wasItemReady;
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressPending = false;
    }

    /**
     * With the service on this playlist, it enables the seek bar, sets range, position, times and
     * title from the player, starts the progress loop while playing and installs the seek
     * listener. Otherwise everything resets to 0:00 and no_track, and the list is redrawn.
     */
    private void updateTrackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int trackDuration = audioService.getDuration();
                    // The seek bar's range is the duration reported by the service, so progress
                    // values share the service's position scale.
                    seekBar.setMax(trackDuration);
                    // The title is taken from the service only when the view was just reset, no
                    // text is set, or the text is no_track.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String timeString = TimeFormat.format(position);
                        setCurrentTime(timeString);
                    } else {
                        position = 0;
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    String durationString = "0:00";
                    trackDuration = audioService.getDuration();
                    // A duration of -1 shows 0:00.
                    if (trackDuration != -1) {
                        durationString = TimeFormat.format(trackDuration);
                    }
                    setTotalTime(durationString);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Ignore any change made programmatically as this will be a result
                        // of the progress timer - only respond to actual changes i.e.
                        // from user dragging the control.
                        if (fromUser && audioService != null) {
                            // Seeking goes to the player only when the service holds this
                            // playlist; the label follows the thumb either way.
                            if (isCurrentPlaying()) {
                                audioService.seekTo(progress);
                            }
                            String timeString = TimeFormat.format(progress);
                            setCurrentTime(timeString);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * LOADED and EXPANDED adopt the manager's playlist with the stored modes, merge it into the
     * service, show it, and reattach it to the service when the service held no list or the same
     * one. LOADED also saves the list back and refreshes the playback display, and NOT_LOADED
     * starts an expansion. An ERROR stops the refresh animation only for ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided against the old local playlist, before playlist is replaced below.
                boolean reattach = false;
                if (audioService != null) {
                    Playlist audioPlaylist = audioService.getPlaylist();
                    reattach = (audioPlaylist == null) || audioPlaylist.isSamePlaylist(playlist);
                }
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist pl = Audioplayer_1604265600_f91cfdd14a_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylistFile();
                    if (reattach) {
                        // reattach can only be true when audioService was non-null above.
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    updateTrackUi();
                    if (audioService != null) {
                        if (isCurrentPlaying()) {
                            PlaybackState state = audioService.getState();
                            if (state == PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was loaded, so the manager rebuilds the playlist from the
                // resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean reattach = false;
                if (audioService != null) {
                    Playlist audioPlaylist = audioService.getPlaylist();
                    reattach = (audioPlaylist == null) || audioPlaylist.isSamePlaylist(playlist);
                }
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist pl = Audioplayer_1604265600_f91cfdd14a_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (reattach) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }
                // Stopped whether or not a playlist came back.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once saved
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String extra = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    // valueOf throws IllegalArgumentException for a status name that
                    // PlaylistStatus does not define.
                    PlaylistStatus status = PlaylistStatus.valueOf(extra);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the audio service's local broadcasts and ignores all of them unless the service
     * holds this playlist, so another screen's playback never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isCurrentPlaying()) {
                if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                    PlaybackState newState = PlaybackState.valueOf(stateString);
                    // Playing refreshes all controls, Preparing shows the new title with progress
                    // reset, Paused starts the time blinking, and Stopped resets progress and
                    // clears the title. The list is redrawn after every state change.
                    switch (newState) {
                        case Playing:
                            updateTrackUi();
                            updatePlayButtons(true);
                            stopBlink();
                            break;

                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayButtons(true);
                            stopBlink();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;

                        case Paused:
                            updatePlayButtons(false);
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                            break;

                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            updatePlayButtons(false);
                            stopBlink();
                            // Are we just stopping?
                            if (statusText != null
                                    && !statusText.equals(
                                    getString(R.string.no_track))) {
                                // A stop that leaves a track title on screen blanks it, while an
                                // idle no_track text is kept.
                                setTrackTitle("");
                            }
                            break;

                        default:
                            break;
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // A missing position extra counts as 0.
                        int position = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        String timeString = TimeFormat.format(position);
                        setCurrentTime(timeString);
                    }
                } else if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String extra = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
                    // An empty now-playing text shows no_track.
                    if (extra == null || extra.length() == 0) {
                        extra = getString(R.string.no_track);
                    } else if (audioService != null &&
                            audioService.getState() == PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                        // If simply stopping, don't display NP text
                        extra = "";
                    }
                    setTrackTitle(extra);
                } else if ("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do on a track change
                } else if ("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)) {
                    // The error text replaces the title; a broadcast without text changes nothing.
                    String extra = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
                    if (extra != null) {
                        setTrackTitle(extra);
                    }
                }
            }
        }
    }
}
