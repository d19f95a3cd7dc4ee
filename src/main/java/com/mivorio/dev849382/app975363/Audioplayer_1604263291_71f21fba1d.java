/*
 * Shows a list of audio tracks with play, pause, seek, shuffle and repeat controls, and drives
 * playback through a bound audio service and a bound cache service. onCreate either builds the
 * playlist straight from resource arrays or asks the playlist manager service to load or expand
 * it. The manager's answer arrives as a local broadcast in PlaylistManagerReceiver, which stores
 * the playlist, hands it to the audio service and refreshes the RecyclerView. onStart binds both
 * services and registers the broadcast receivers, and onStop unbinds them, unregisters them and
 * saves an expandable playlist. Playback broadcasts from the audio service move the seek bar, the
 * time text, the play and pause buttons and the paused-state blink, but only while the audio
 * service is using this activity's playlist. Item context menus and the options menu lead to a
 * track info dialog, sharing, caching actions, and a permission chain that ends in setting a
 * ringtone, notification or alarm sound.
 */
package com.mivorio.dev849382.app975363;

import android.Manifest.permission;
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

import java.io.File;
import java.io.IOException;

public class Audioplayer_1604263291_71f21fba1d extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Preferences file for the shuffle and repeat modes, which are stored as enum constant names.
     * It is separate from getPreferences, which saveListPosition and restoreListPosition use for
     * the list position.
     */
    static final String SHARED_PREF_NAME = "com.mivorio.dev849382.app975363.AudioActivity";
    static final String REPEAT_MODE_PREF_KEY = "REPEAT_MODE";
    static final String PLAYLIST_MODE_PREF_KEY = "PLAYLIST_MODE";
    /**
     * Used as the id of every playlist this activity builds, both the one built in onCreate and
     * the shell that expandPlaylist registers with the playlist manager.
     */
    private static final String AUDIO_TRACKS_DIR = "Audioplayer_1604263291_71f21fba1d/playlist_10";
    /**
     * One file name shared by the manager's load, expand and save requests and by the load intent
     * passed along with the download-then-play action, so every step reads and writes the same
     * stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1604263291_71f21fba1d_playlist.json";
    /**
     * On every cache service connection this name is passed to mergeAndDeleteFile, after the
     * service's current file has been set.
     */
    private static final String CACHE_FILENAME = "Audioplayer_1604263291_71f21fba1d_cache.dat";
    /**
     * Request code for the system write-settings screen. onActivityResult matches it to resume the
     * storage permission step.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * The three READ_STORAGE codes serve both as runtime permission request codes and as
     * pendingRequestCode values. requestStoragePermission and onRequestPermissionsResult map them
     * to the ringtone, notification and alarm types.
     */
    private static final int READ_STORAGE_RINGTONE_PERM = 1;
    private static final int READ_STORAGE_NOTIFICATION_PERM = 2;
    private static final int READ_STORAGE_ALARM_PERM = 3;
    /**
     * Ids passed to showDialog. onCreateDialog builds the matching dialog and onPrepareDialog
     * fills it in each time it is shown.
     */
    private static final int INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;
    private static boolean initialized = true;
    /**
     * One static checker shared by all instances. isParentReachable passes it this activity and
     * the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Stays -1 until onCreate looks it up. It is later used only to put the app name into the
     * fallback share text.
     */
    int appIdentifier = -1;
    /**
     * Keeps the ringtone request code and list position alive across the confirm dialog, the
     * permission prompt and the write-settings screen. Every finishing or cancelling path puts
     * both back to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingItemPosition = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private int toolbarColor;
    private Toast toast = null;
    /**
     * Both colors keep this starting value until applyThemeColors runs at the end of onCreate.
     * accentColor tints the active controls, and indicatorColor tints shuffle and repeat when they
     * are off.
     */
    private int accentColor = -536870913, indicatorColor = -536870913;
    /**
     * bindRequested is set as soon as bindService is called, before any connection exists, so
     * onStop also unbinds a bind that is still pending. playlistExpandable records that the
     * playlist comes from the manager service, and it is saved across recreation.
     */
    private boolean audioBound = false, bindRequested = false, playlistExpandable;
    /**
     * initialLoad is true only on a fresh launch that did not come from a notification. It lets
     * track 0 start once, after which onServiceConnected or refreshList clears it. The show flags
     * gate the matching menu items and are never changed here.
     */
    private boolean initialLoad, showRingtoneMenu = true, showNotificationMenu = true, showAlarmMenu =
            true, showShareMenu = true, showShareAction = true;
    /**
     * When false, onCreateOptionsMenu removes the refresh item and refreshMenuItem stays null.
     */
    private boolean needRefreshAction;
    /**
     * Set when showRefreshAction runs before the options menu exists, so onCreateOptionsMenu can
     * expand the refresh action once the item is created.
     */
    private boolean progressWhenReady;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retaining;
    /**
     * The list shown on screen. onServiceConnected may swap it for the service's own instance when
     * both are the same playlist, and from then on the two share one index and state.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private CacheBinding cacheBinding;
    private boolean cacheBound;
    /**
     * Flipped on every blink tick. stopBlink makes the view visible again no matter what this
     * holds.
     */
    private boolean blinkVisible = false;
    /**
     * Set just before the info dialog is shown and cleared by its OK button or by cancel. It is
     * saved across recreation so onCreate can tell the dialog was open.
     */
    boolean showingTrackInfo;
    private CacheSyncTask cacheSyncTask;
    private SeekBar seekBar;
    private final Handler handler = new Handler();
    private ImageButton playButton, pauseButton;
    private TextView trackTitleView, currentTimeView, totalTimeView;
    /**
     * Holds the last text passed to setTrackTitle. Several places compare it to the no_track
     * string to decide whether the title may be replaced.
     */
    private String statusText;
    private MenuItem refreshMenuItem;
    /**
     * Filled from the display rotation in onCreate.
     */
    private int lastRotation = -1;
    private View trackInfoView;
    /**
     * Index from the launching intent's "AutoPlayTrack" extra on a fresh start, or -1 for none. It
     * takes priority over initialLoad and is cleared once it has been acted on.
     */
    private int autoPlayTrack = -1;
    /**
     * Contents of the info dialog. They are saved in onSaveInstanceState so onPrepareDialog can
     * fill the dialog again after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
            trackInfoDescription;
    /**
     * The item whose info is being fetched. The listeners compare it by identity with their own
     * item, so replacing or nulling it makes an earlier request count as cancelled.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. The progress dialog's cancel and onDestroy cancel it.
     */
    InfoTask infoTask;
    /**
     * URI of the last item whose info fetch ended cancelled or empty. A live stream with this same
     * URI skips the fetch and shows its info straight away.
     */
    volatile String lastBadHtml;

    /**
     * Receives the audio service once bound, merges the playlists of the activity and the service,
     * and may start the first track.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder and its serviceRef dereferenced, so audioService
            // can still be null here. Each use below is guarded for that.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioBound = true;
            updateControls();
            isSeekTraceEnabled();
            if ((audioService != null) && isCurrentPlaylistActive() &&
                (audioService.getState() == AudioService.PlaybackState.Paused))
                startBlink();
            // If the service already has a non-empty playlist that is the same playlist, the
            // activity adopts the service's instance. If the service has none, it is given the
            // activity's playlist. If the service holds a different non-empty playlist, neither
            // side changes.
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.errorCount = 0;
                        // isCacheTraceEnabled returns false, so auto-resume is switched off each
                        // time a playlist is adopted or handed over.
                        audioService.setAutoResume(isCacheTraceEnabled());
                        isCacheTraceEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(isCacheTraceEnabled());
                }
                isCacheTraceEnabled();
                // A track named by the launching intent wins over the default start at track 0.
                // Either starts only when the service is stopped, or is paused on another playlist.
                // Both flags are cleared so playback starts only once per launch.
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canStart = audioService.isStopped() ||
                                   (audioService.isPaused() && !samePlaylist);
                if (autoPlayTrack >= 0) {
                    if (canStart)
                        playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    initialLoad = false;
                } else if (initialLoad) {
                    if (canStart)
                        playTrack(0);
                    initialLoad = false;
                }
            }
            // Runs on every connection, even with no playlist, so the shuffle and repeat icons
            // match the saved modes.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. The audioService reference stays until onDestroy.
            audioBound = false;
        }
    };

    /**
     * Gives the cache service its file settings on connect and drops every reference to it on
     * disconnect.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // The order matters here: the current file is set first, and only then is
            // CACHE_FILENAME passed to mergeAndDeleteFile.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDeleteFile(CACHE_FILENAME);
            isCacheTraceEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // cacheBinding is cleared along with the service so that nothing on a dead connection
            // is used.
            cacheBound = false;
            cacheService = null;
            cacheBinding = null;
            isCacheTraceEnabled();
        }
    };

    // Toggles the current time text to make it blink.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick first applies blinkVisible and then inverts it. If blinkVisible starts
            // false, the first tick hides the text, the next shows it, and so on until stopBlink.
            if (currentTimeView != null) {
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service position once a second. It posts itself again only while the service is
     * playing, so the chain ends by itself on pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none. The bar still gets -1, which
                    // ProgressBar clamps to 0, and the text shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // With a position of 65000 the bar moves to 65000 and TimeFormat formats the
                    // same value. The unit matches getDuration, which sets the bar's maximum in
                    // updateControls.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000L);
                    return;
                }
                isSeekTraceEnabled();
            }
        }
    };

    // Fixed flags; several callers ignore the returned value.
    private static boolean shouldUpdateOnPlay() {
        return true;
    }

    /**
     * Returns false, so every setAutoResume call that passes isCacheTraceEnabled or this kind of
     * flag passes false.
     */
    private static boolean isSeekTraceEnabled() {
        return false;
    }

    private static boolean isNowPlayingTraceEnabled() {
        return true;
    }

    private static boolean isCacheTraceEnabled() {
        return false;
    }

    /**
     * Builds the share text for an item. With title "Song", album "Live" and artist "Band", the
     * part passed to listening_to is "Song (Live, Band)". With only an artist it is "Song (Band)".
     * A remote item gets a space and its URI appended. Without a title the URI alone is used, and
     * with neither an empty string is returned, not wrapped in listening_to.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String nowPlaying = "";

        if (audioItem != null) {
            String title = audioItem.title;
            if ((title != null) && (title.length() > 0)) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        // A year follows the last of album or artist, after ", ". With only a
                        // year, the parentheses hold just the year.
                        if (hasArtist)
                            title += ", " + artist;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasYear)
                        title += year;
                    title += ")";
                }
                if (audioItem.isRemote()) {
                    if (title.length() > 0)
                        title += " ";
                    title += audioItem.uri;
                }
                nowPlaying = title;
            } else {
                // Without a title, the URI alone is the text and the remote check above is not
                // applied, so the URI does not appear twice.
                String fileName = audioItem.uri;
                if ((fileName != null) && (fileName.length() > 0))
                    nowPlaying = audioItem.uri;
            }
        }
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : nowPlaying;
    }

    /**
     * Stores the request, then checks WRITE_EXTERNAL_STORAGE. If it is already granted, the
     * ringtone is set at once and the pending values are cleared. If not, a rationale dialog or
     * the system prompt follows, and onRequestPermissionsResult finishes the job using
     * pendingItemPosition.
     */
    private void requestStoragePermission(int requestCode, final int itemPosition) {
        pendingRequestCode = requestCode;
        pendingItemPosition = itemPosition;
        // The rationale dialog appears only when the system reports that the user has already
        // declined once. Otherwise the system prompt is shown directly.
        if (ContextCompat.checkSelfPermission(this,
                permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Reads pendingRequestCode rather than the parameter. The
                                        // two hold the same value because it was stored on entry,
                                        // unless a later request overwrote it while the dialog was
                                        // open.
                                        ActivityCompat.requestPermissions(Audioplayer_1604263291_71f21fba1d.this,
                                                new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingItemPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingItemPosition = -1;
                            }
                        });
            } else {
                ActivityCompat
                        .requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                requestCode);
            }
        } else {
            // Request codes outside the three known ones do nothing here, but the pending values
            // are still cleared below.
            switch (requestCode) {
                case READ_STORAGE_RINGTONE_PERM:
                    setRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
                    break;

                case READ_STORAGE_NOTIFICATION_PERM:
                    setRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case READ_STORAGE_ALARM_PERM:
                    setRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Clearing here stops a stale position from being reused by a later permission result.
            pendingRequestCode = -1;
            pendingItemPosition = -1;
        }
    }

    /**
     * Asks the playlist manager service to LOAD the stored playlist no older than the given age.
     * The result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second of these
     * makes the receiver expand the playlist instead.
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {
        Intent intent =
                new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.action.LOAD",
                        null, this, Audioplayer_1604263291_71f21fba1d_PlaylistManager.class);
        // The manager gets the file name and age only as intent extras. The loaded playlist is
        // then picked up through getCurrentPlaylist in the receiver.
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * Finishes an info fetch: it clears the task and the pending item, then posts the dialog work
     * to the main-thread handler, so listener callbacks can call it from wherever they run.
     */
    private void showTrackInfo(final AudioItem audioItem,
                               final DownloadResult downloadResult) {
        // Once pendingItem is null, any listener still running sees pendingItem differ from its
        // own item and latches canceling.
        infoTask = null;
        pendingItem = null;
        // The Handler was made when the activity was constructed, so the posted work runs on that
        // thread's looper.
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(PROGRESS_DIALOG);
                    String text = "";
                    if ((downloadResult != null) && (downloadResult != DownloadResult.none())) {
                        String seperator = System.getProperty("line.separator");
                        // With item title "Radio" and a song title "Tune", the dialog title is
                        // "Radio", two line separators, then "Tune". An empty song title leaves
                        // just "Radio".
                        if (downloadResult.getSongTitle().length() > 0)
                            trackInfoTitle = audioItem.title + seperator + seperator +
                                             downloadResult.getSongTitle();
                        else
                            trackInfoTitle = audioItem.title;
                        // The status text is five lines joined by the line separator: online or
                        // offline, current and unique listeners, peak listeners, max listeners and
                        // bitrate, with no separator after the bitrate line.
                        text = getString(downloadResult.streamStatus != 0 ?
                                R.string.metadata_status_online : R.string
                                .metadata_status_offline) + seperator;
                        text += getString(R.string.metadata_current_listeners,
                                downloadResult.currentListeners, downloadResult.uniqueListeners) + seperator;
                        text += getString(R.string.metadata_peak_listeners,
                                downloadResult.peakListeners) + seperator;
                        text += getString(R.string.metadata_max_listeners, downloadResult.maxListeners) +
                                seperator;
                        text += getString(R.string.metadata_bitrate, downloadResult.bitrate);
                    } else
                        trackInfoTitle = audioItem.title;
                    // Artist, album and year are cleared because this path fills only the title,
                    // the status text and the description, and otherwise values from an earlier
                    // dialog would show.
                    trackInfoShoutcast = text;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog makes the framework call onPrepareDialog, which copies these
                    // fields into the dialog views.
                    showDialog(INFO_DIALOG);
                    isNewBadHtml(audioItem.uri);
                }
            });
    }

    /**
     * Shuffle on tints the current icon with the accent color. Sequential first reloads the
     * shuffle drawable and then tints it with the dimmer indicator color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                default:
                    shuffleButton.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist, shuffling it when turned on, and then to the
     * service's playlist. It then updates the icon, stores the mode name in preferences and shows
     * the toast, which is skipped when the message is null or empty.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        // The service's playlist may be the very same object as the activity's after
        // onServiceConnected adopted it. It may also be a different playlist, or null when the
        // service is unbound.
        Playlist audioServicePlaylist = null;
        if (audioService != null)
            audioServicePlaylist = audioService.getPlaylist();
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    // The service list is shuffled again only when hasSameOrder reports that its
                    // order differs from the activity's list, which was just shuffled above.
                    if (!audioServicePlaylist.hasSameOrder(playlist))
                        audioServicePlaylist.shuffle();
                } else
                    audioServicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        // commit writes synchronously, so the stored mode is up to date before getShuffleMode
        // reads it again.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREF_KEY, shuffleMode.name());
                // The stored value is the enum name, which getSavedShuffleMode turns back into a
                // constant with valueOf.
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0))
            showToast(toastMessage);
    }

    /**
     * Repeat all and repeat one use the accent tint with their own icons. Off goes back to the
     * plain repeat icon with the indicator tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeatMode) {
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The SRC_IN accent filter on the next line replaces this primary-color
                    // filter, so repeat all ends up tinted with the accent color.
                    repeatButton
                            .setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                default:
                    repeatButton.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The service, the activity's playlist, the icon and the preferences all get the same mode, in
     * that order. The toast is optional as in setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0))
            showToast(toastMessage);
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. Back or
     * tapping outside the dialog goes to cancelListener instead.
     */
    private void showConfirmDialog(final String message,
                                   final DialogInterface.OnClickListener listener,
                                   final DialogInterface.OnCancelListener cancelListener) {
        // The AlertDialog comes from the support library, and a new dialog is built on every call.
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Makes exactly one of play and pause visible. The views are looked up lazily and kept in
     * fields until onStop.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // A service that is playing some other playlist counts as not playing here, so this screen
        // then offers play.
        playing = playing && isCurrentPlaylistActive();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False when the cache service is unbound or the name is null or empty. Otherwise the result
     * is whether a file exists at the path the service gives for that name.
     */
    private boolean cachedFileExists(String fileName) {
        return (cacheService != null) && (fileName != null) && (fileName.length() > 0) &&
               new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * A null URI gives false, so a live stream without a URI goes straight to showTrackInfo with
     * no result.
     */
    private boolean isNewBadHtml(String pageUrl) {
        return ((pageUrl != null) && !pageUrl.equals(lastBadHtml));
    }

    /**
     * Stores the request and asks the user to confirm. OK opens the system write-settings screen
     * for this package, and onActivityResult with REQUEST_WRITE_SETTINGS then continues to the
     * storage permission step.
     */
    private void requestWriteSettingsPermission(int requestCode, final int itemPosition) {
        pendingRequestCode = requestCode;
        pendingItemPosition = itemPosition;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // ACTION_MANAGE_WRITE_SETTINGS with a package URI opens the
                                // per-app toggle for modifying system settings.
                                Intent intent =
                                        new Intent(Settings
                                                .ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev849382.app975363"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingItemPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemPosition = -1;
                    }
                });
    }

    // Hands the playlist to the audio service, keeping its current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new list. When the service has no playlist, the new
        // one is handed over directly.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.initialize();
                // When the service's list equals the activity's current one, no index matching is
                // needed. A different list that is not the same playlist makes the method return,
                // leaving the service untouched.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // The service's own index is kept if the new list has the playing item there.
                    // Otherwise the playing item is looked up in the new list, first by equality
                    // and then by URI, so a rebuilt list with fresh item objects still finds the
                    // track.
                    int currentSong = servicePlaylist.getCurrentIndex();
                    // Example: the service is on index 3 and item 3 of the new list is the same as
                    // the playing item, so 3 is kept. If the item has moved to 5, indexOf finds 5.
                    // If nothing matches, the result is -1, isValidIndex fails and the new list
                    // keeps its own index.
                    if ((currentSong == -1) ||
                        !AudioItem.areSame(newPlaylist.getItem(currentSong),
                                audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentSong = newPlaylist.indexOf(audioItem);
                            if (currentSong == -1)
                                currentSong = newPlaylist.indexOfUri(audioItem.uri);
                        } else
                            currentSong = -1;
                    }
                    if (newPlaylist.isValidIndex(currentSong))
                        newPlaylist.setCurrentIndex(currentSong);
                }
                // Copies the live state so the new list reports the same playing or paused state
                // the service is in.
                newPlaylist.playbackState = audioService.getState();
            }
            // The error count is reset whenever the service receives a new list.
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
     * it. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            // The toast is created with empty text, and setText supplies each message.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Works out the accent and indicator colors and tints the play, pause, previous and next
     * buttons, the title and the time texts with the accent. Shuffle and repeat get the indicator
     * color.
     */
    private void applyThemeColors(int toolbarColor) {
        // -1 means no toolbar color was given, so the accent comes from the toolbar theme's
        // primary color. If that theme attribute is 0, accentColor keeps its previous value.
        if (toolbarColor == -1) {
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0)
                accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        } else
            accentColor = toolbarColor;
        // The indicator starts as the accent and is replaced by the theme's secondary color when a
        // toolbar theme exists. The accent is passed along to getSecondaryColor.
        indicatorColor = accentColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
            indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null)
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        final ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(accentColor);
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null)
            currentTime.setTextColor(accentColor);
        final ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        final ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setColorFilter(accentColor, PorterDuff.Mode
                    .SRC_IN);
        ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        View totalTime = findViewById(R.id.time_total);
        if (totalTime != null) {
            ((TextView) totalTime).setTextColor(accentColor);
        }
    }

    /**
     * Checks, in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and telephony, which only the ringtone type needs. Only when all pass does it start
     * SetRingtoneService with the item, the playlist folder and the type. Each failing check shows
     * its own long toast.
     */
    private void setRingtone(int position, int ringtoneType) {
        String destFilename;
        // destFilename only holds the no-storage message. It stays empty when storage is mounted
        // and is then never shown.
        boolean externalStorage = isExternalStorageMounted();
        if (!externalStorage)
            destFilename =
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(
                            ringtoneType));
        else
            destFilename = "";
        if (externalStorage) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position))
                    audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    if (!audioItem.type.isLiveStream()) {
                        // A device without telephony can still set notification and alarm sounds.
                        // Only the ringtone type is refused there.
                        if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent =
                                    new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        } else
                            Toast.makeText(this, R.string
                                    .unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast
                            .LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, destFilename, Toast.LENGTH_LONG).show();
    }

    /**
     * Looks the view up lazily and keeps it. It is a no-op if the layout has no time_total view.
     */
    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(timeText);
    }

    // Begin playing the track at the given index.
    private void playTrack(int itemIndex) {
        // The index is set before the item is read, so the activity's playlist and the play intent
        // agree on which track is current.
        if (playlist != null)
            playlist.setCurrentIndex(itemIndex);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item comes from the adapter. Without an adapter, an item or a bound service nothing
        // is started, even though the index has already been changed.
        AudioItem audioItem = (adapter != null) ? (AudioItem) adapter.getItem(itemIndex) : null;
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.errorCount = 0;
                // Starting with an explicit index turns auto-resume off, and startService is used
                // so the service keeps running without depending on the binding alone.
                audioService.setAutoResume(false);
                Intent intent =
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", itemIndex);
                startService(intent);
                // Nulling the cached view makes updateControls reload the title from the service's
                // now-playing text instead of keeping the old one.
                trackTitleView = null;
                // If the service is not bound yet, the same play intent is used to bind, and
                // onServiceConnected then refreshes the controls.
                if (!audioBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else
                    updateControls();
            }
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(timeText);
    }

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types to their display strings. Callers pass only those
     * three.
     */
    private String getSoundTypeName(int ringtoneType) {
        int stringResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringResId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                stringResId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                stringResId = R.string.alarm_sound;
                break;

            // Any other type throws IllegalArgumentException instead of returning a default name.
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(stringResId);
    }

    /**
     * statusText is updated even when the view cannot be found, so later comparisons with no_track
     * still see the latest text.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /**
     * Registers an empty shell playlist with this activity's id, modes and owner class as the
     * manager's current playlist. It then starts EXPAND with the four resource arrays and the file
     * name, asking for the result to be saved afterwards.
     */
    private void expandPlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(),
                        Audioplayer_1604263291_71f21fba1d_PlaylistManager.class);
        // The shell is built without fromResources, so the manager starts from the id, modes and
        // owner and fills in the tracks from the arrays in the intent.
        Playlist.PlaylistExpander playlistExpander =
                new Playlist.PlaylistExpander(this);
        playlistExpander.id = AUDIO_TRACKS_DIR;
        playlistExpander.buildMode = Playlist.BuildMode.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerClassName = getClass().getName();
        // Must happen before startService so that the shell is already registered when the manager
        // handles EXPAND.
        Audioplayer_1604263291_71f21fba1d_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1604263291_71f21fba1d_track_files);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1604263291_71f21fba1d_track_titles);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1604263291_71f21fba1d_track_descriptions);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1604263291_71f21fba1d_track_types);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        // The refresh spinner is shown here and hidden by the PLAYLIST_EXPANDED broadcast, by an
        // ERROR_EXPANDING status, or by onStop.
        startService(intent);
        showRefreshAction();
    }

    /**
     * Binds the playlist to the RecyclerView and restores the saved scroll position, then applies
     * the same one-time auto-start as onServiceConnected when the service is already bound.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;
        // The adapter is created once, with this activity as item click and context menu listener.
        // Later calls only swap its playlist.
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1604263291_71f21fba1d);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        // The scroll is restored on every refresh, so a list reloaded after a refresh returns to
        // the position saved beforehand.
        restoreListPosition();
        // Without a bound service nothing is started here, and initialLoad survives until
        // onServiceConnected handles it.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !samePlaylist))
                    playTrack(autoPlayTrack);
                // The requested track is tried only once, whether or not it actually started.
                autoPlayTrack = -1;
            } else if (initialLoad) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !samePlaylist))
                    playTrack(0);
            } else
                return;
            // Reached only from one of the two start branches. When neither applies, the early
            // return leaves initialLoad as it was.
            initialLoad = false;
        }
    }

    /**
     * MODE_PRIVATE file named by SHARED_PREF_NAME, shared by the mode getters and setters.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
    }

    /**
     * The saved mode wins. getSavedRepeatMode defaults to OFF when nothing is stored, so the
     * fallbacks to the playlist and the service apply only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        // With the saved value missing, the activity's playlist is asked before the service, and
        // OFF is the last resort.
        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Returns the stored constant, or OFF when the key is absent. Enum.valueOf throws
     * IllegalArgumentException for a stored string that names no constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        // The default passed to getString is OFF.name(), so the valueOf call gets a valid name
        // whenever the key is absent.
        if (prefs != null)
            repeatMode =
                    Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF_KEY,
                            Playlist.RepeatMode.OFF.name()));
        return repeatMode;
    }

    /**
     * Same scheme as getSavedRepeatMode, with SEQUENTIAL as the default when nothing has been
     * stored.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
            shuffleMode =
                    Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE_PREF_KEY,
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
        return shuffleMode;
    }

    /**
     * Scrolls to the first fully visible row stored by saveListPosition, or to row 0 when none is
     * stored. The layout manager must exist.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // getPreferences is the activity-private file, not SHARED_PREF_NAME.
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row together with the playlist's playback state and current
     * index. A position of 0 is stored when no row is fully visible.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // Record the position of the list
            int s = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Example: when the list is empty, or mid-layout with no row fully visible,
            // NO_POSITION is returned and 0 is stored.
            if (s == RecyclerView.NO_POSITION)
                s = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", s);
                    if (playlist != null) {
                        // playerState is stored as the enum name, and currentTrack can be -1 when
                        // the playlist has no current index.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only with a bound service whose playlist isSamePlaylist reports as this one. Controls
     * and broadcasts rely on this check.
     */
    private boolean isCurrentPlaylistActive() {
        return (audioService != null) && (playlist != null) &&
               playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API 23 no runtime grant exists for writing settings, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            result = Settings.System.canWrite(this);
        return result;
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A tablet with PHONE_TYPE_NONE therefore gets no ringtone menu item, and setRingtone
        // refuses the ringtone type there.
        return ((telephonyManager == null) ||
                (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Starts the timer that toggles the current time text's visibility, used while playback is
     * paused.
     */
    private void startBlink() {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it sets
     * progressWhenReady so onCreateOptionsMenu can expand it later.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else
            progressWhenReady = true;
    }

    /**
     * Also clears progressWhenReady so a menu created later does not show the spinner.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressWhenReady = false;
    }

    /**
     * Brings the whole control strip in line with the service. When this playlist is active it
     * enables the seek bar, sets its range, title, times and listener, and starts polling if
     * playing. Otherwise it disables and resets everything.
     */
    private void updateControls() {
        // The seek bar is looked up again on every call because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // isCurrentPlaylistActive already requires a non-null service. The explicit check just
            // makes that visible.
            if ((audioService != null) && isCurrentPlaylistActive()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    int position, maxValue, trackDuration;

                    maxValue = audioService.getDuration();
                    seekBar.setMax(maxValue);

                    // The title is only replaced when no title view is cached, no text is set, or
                    // the text still says no_track. A message set from an error broadcast
                    // therefore survives refreshes.
                    if ((trackTitleView == null) || (statusText == null) ||
                        statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    position = audioService.getCurrentPosition();

                    String timeString = "0:00";
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timeString = TimeFormat.format(position);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText(timeString);

                    trackDuration = audioService.getDuration();
                    timeString = "0:00";
                    if (trackDuration != -1)
                        timeString = TimeFormat.format(trackDuration);
                    setTotalTimeText(timeString);

                    // Each call while playing posts one more progressRunnable chain, which then
                    // keeps going until playback stops.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000);
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on every call. Only touches made by the user seek, and
                // only when this playlist is active.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean
                            fromUser) {
                        // Example: dragging to 30000 calls seekTo(30000) and sets the time text to
                        // TimeFormat.format(30000) straight away, without waiting for a broadcast.
                        if (fromUser && (audioService != null)) {
                            if (isCurrentPlaylistActive())
                                audioService.seekTo(progress);
                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // When this playlist is not active, the bar is disabled and zeroed, the times show
                // 0:00, the title shows no_track and the blink stops.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                // All rows are redrawn so they no longer show playback state taken from the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current playlist and then starts SAVE
     * with the shared file name. The PLAYLIST_SAVED broadcast that follows needs no handling.
     */
    private void savePlaylistToFile() {
        Intent intent =
                new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.action.SAVE",
                        null, this,
                        Audioplayer_1604263291_71f21fba1d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Set before startService, so the manager already has the playlist when it handles SAVE.
        Audioplayer_1604263291_71f21fba1d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Both icons are updated from the getters, which prefer the saved preference values.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Stops the timer and forces the time text visible, so the blink never leaves it hidden.
     * Nothing happens if the view has not been looked up yet.
     */
    private void stopBlink() {
        if ((blinkTimer != null) && (currentTimeView != null)) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping a row plays it. Negative positions, which RecyclerView reports for stale rows, are
     * ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0)
            return;
        playTrack(position);
        // The two analytics getters are called for their values only, and nothing is done with
        // what they return.
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each menu item carries its action as the group id and the list position as the item id.
     * onContextItemSelected reads both back.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // The track info item is only added for a real item. The other items are added for
                // any valid index, even when the item is null.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            // The ringtone item needs both the flag and telephony. The notification, alarm and
            // share items depend only on their flags.
            if (showRingtoneMenu && hasTelephony())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (showNotificationMenu)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (showAlarmMenu)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (showShareMenu)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * The analytics hooks return fixed values: type "Audio" and the activity's title string.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1604263291_71f21fba1d_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent class names come from the activity_000_classes array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared checker whether a parent is reachable, passing this activity and
        // "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Overridden with an empty body, so nothing runs here when the user leaves the activity.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    // Activity Life Cycle Events
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_WRITE_SETTINGS is handled. If the user allowed writing settings and a
        // request is still pending, the storage permission step resumes with the stored code and
        // position. Otherwise the pending values are dropped.
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if ((pendingRequestCode != -1) && (pendingItemPosition != -1))
                        requestStoragePermission(pendingRequestCode, pendingItemPosition);
                } else {
                    pendingRequestCode = -1;
                    pendingItemPosition = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delegates straight to the superclass.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control strip: play and pause, stop, previous and next, plus the shuffle and
     * repeat indicators. Unknown views and null are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    // Play always hands the activity's playlist to the service first, so pressing
                    // play while the service holds another playlist switches it to this one.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                        Intent intent =
                                new Intent(audioService.getPlayAction(), null, this, audioService
                                        .getClass());
                        // Starts at the playlist's current index, or 0 when there is no playlist.
                        int trackIndex = 0;
                        if (playlist != null)
                            trackIndex = playlist.getCurrentIndex();
                        intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);
                        // Player type 0 is sent here just as onStart and the download-then-play
                        // intent send it.
                        intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent intent =
                                new Intent(audioService.getPauseAction(), null, this, audioService
                                        .getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent intent =
                                new Intent(audioService.getStopAction(), null, this, audioService
                                        .getClass());
                        startService(intent);
                    }
                    break;

                // Previous and next go through the service only when it is using this playlist.
                case R.id.prev:
                    // When active, the service moves the track and reports back through
                    // broadcasts.
                    if (isCurrentPlaylistActive()) {
                        Intent intent =
                                new Intent(audioService.getPreviousAction(), null, this, audioService
                                        .getClass());
                        startService(intent);
                    } else {
                        // When not active, only the activity's own index moves and the rows are
                        // redrawn. Nothing plays.
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast
                                    .LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isCurrentPlaylistActive()) {
                        Intent intent =
                                new Intent(audioService.getNextAction(), null, this, audioService
                                        .getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast
                                    .LENGTH_LONG).show();
                    }
                    break;

                // Shuffle toggles between SEQUENTIAL and SHUFFLE, and the toast says which one is
                // now on.
                case R.id.indicator_shuffle:
                    Playlist.ShuffleMode mode = getShuffleMode();
                    if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    else
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    break;

                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with one toast for
                // each step.
                case R.id.indicator_repeat:
                    Playlist.RepeatMode repeat = getRepeatMode();
                    switch (repeat) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches on the group id and uses the item id as the list position. Handled groups return
     * true. Unknown groups, or an item id of -1, fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;
        // The item id is the row position, as set in onCreateItemContextMenu.
        int itemPosition = item.getItemId();
        if (itemPosition != -1) {
            boolean handled = true;
            boolean countEvent = false;
            // Groups 1 to 3 set sounds, 4 shares, 6 shows info, 11 to 15 download, cancel or play,
            // and 16 to 19 pause, stop, restart or delete the cached copy.
            switch (item.getGroupId()) {
                case 1:
                    if (showRingtoneMenu) {
                        // When settings cannot be written yet, the write-settings screen comes
                        // first. Its result in onActivityResult then leads on to the storage
                        // permission request.
                        if (canWriteSettings())
                            requestStoragePermission(READ_STORAGE_RINGTONE_PERM, itemPosition);
                        else
                            requestWriteSettingsPermission(READ_STORAGE_RINGTONE_PERM,
                                    itemPosition);
                    }
                    break;

                case 2:
                    if (showNotificationMenu) {
                        if (canWriteSettings())
                            requestStoragePermission(READ_STORAGE_NOTIFICATION_PERM,
                                    itemPosition);
                        else
                            requestWriteSettingsPermission(READ_STORAGE_NOTIFICATION_PERM,
                                    itemPosition);
                    }
                    break;

                case 3:
                    if (showAlarmMenu) {
                        if (canWriteSettings())
                            requestStoragePermission(READ_STORAGE_ALARM_PERM, itemPosition);
                        else
                            requestWriteSettingsPermission(READ_STORAGE_ALARM_PERM, itemPosition);
                    }
                    break;

                // Shares the item's now-playing text as plain text through ACTION_SEND.
                case 4:
                    if (showShareMenu) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemPosition);
                            if (audioItem != null) {
                                // An item with neither title nor URI yields an empty text, and the
                                // app name is used in its place.
                                String message = getNowPlayingText(audioItem);
                                if (message.length() == 0)
                                    message =
                                            getString(R.string.listening_to,
                                                    AppIdentifiers.getAppName(this, appIdentifier));

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", message);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                // Deleting a cached file goes through a DELETE intent to the cache service when it
                // is not bound, and calls it directly when it is.
                case 19:
                    if ((playlist != null) && (cacheService == null)) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            Intent deleteIntent =
                                    new Intent(
                                            "com.mivorio.dev849382.app975363.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                            deleteIntent
                                    .putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                    } else if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null)
                            cacheService.deleteCachedFile(audioItem.uri);
                    }
                    break;

                // Restarting the current track of the active playlist seeks to 0 and resets the
                // stored cache progress. Any other track only has its cache progress reset, which
                // needs a bound cache service.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean cued = false;
                        // Rows are redrawn only when something was actually reset, which cued
                        // records.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemPosition)) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                                cacheService.setProgress(playlist.getUri(itemPosition), 0);
                            cued = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(itemPosition), 0);
                            cued = true;
                        }
                        if (cued) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Stop and pause act only on the track that is current in the active playlist.
                // Other rows are ignored.
                case 17:
                    if ((audioService != null) && (playlist != null) &&
                        (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                         (playlist.isCurrentIndex(itemPosition)))) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService
                                .getClass());
                        startService(intent);
                    }
                    break;

                // Pause works like stop but sends the service's pause action.
                case 16:
                    if ((audioService != null) && (playlist != null) &&
                        (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                         (playlist.isCurrentIndex(itemPosition)))) {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService
                                .getClass());
                        startService(intent);
                    }
                    break;

                // The item is kept in pendingItem, and showing the progress dialog makes
                // onPrepareDialog start the matching info task.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(PROGRESS_DIALOG);
                        }
                    }
                    break;

                // Groups 14 and 15 both play the row, and they are the only ones besides a queued
                // download-then-play that set countEvent.
                case 14:
                case 15:
                    playTrack(itemPosition);
                    countEvent = true;
                    break;

                // Downloads a cacheable item without playing it afterwards. Live streams and items
                // that are not downloadable are skipped.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (cacheService == null) {
                                intent =
                                        new Intent(
                                                "com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI",
                                        audioItem.uri);
                                intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
                                startService(intent);
                            } else
                                cacheService.download(audioItem.uri);
                        }
                    }
                    break;

                // Cancelling a download needs a bound cache service. Without one the item is
                // ignored.
                case 13:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if (audioItem != null)
                            cacheService.cancelDownload(audioItem.uri);
                    }
                    break;

                // Download then play: the play request is wrapped in a PendingIntent and handed to
                // the cache service, which is expected to fire it once the download has finished.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemPosition);
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Each PendingIntent gets a new request code from IdGenerator, so the
                            // play intent and the load intent stay separate and do not replace
                            // earlier ones for the same service.
                            int requestCode = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String audioTitle = audioItem.title;
                            Intent playIntent =
                                    new Intent("com.mivorio.dev849382.app975363.audio.action.PLAY", null, this,
                                            AudioService.class);
                            playIntent
                                    .putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", itemPosition);
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null)
                                playIntent
                                        .putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID",
                                                currentPlaylist.id);
                            playIntent
                                    .putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audioplayer_1604263291_71f21fba1d_PlaylistManager.getActionPrefix());
                            if ((audioTitle != null) && !audioTitle.isEmpty())
                                playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", audioTitle);
                            // The nested load intent lets the service reload the stored playlist
                            // from PLAYLIST_FILENAME when the play request arrives.
                            Intent playlistLoadIntent =
                                    Audioplayer_1604263291_71f21fba1d_PlaylistManager.createLoadIntent
                                            (this, PLAYLIST_FILENAME);
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(),
                                            playlistLoadIntent, 0));
                            // Flags 0 means the default PendingIntent behavior, and a null result
                            // shows the unable-to-start toast instead.
                            PendingIntent pendingPlayIntent =
                                    PendingIntent.getService(this, requestCode,
                                            playIntent, 0);
                            // Uses the bound cache service directly when possible. Otherwise it
                            // sends a DOWNLOAD intent with AUTOPLAY set and the pending play
                            // intent attached.
                            if (pendingPlayIntent != null) {
                                if (cacheService != null)
                                    cacheService.startDownload(audioItem.uri, false, true, pendingPlayIntent);
                                else {
                                    intent =
                                            new Intent(
                                                    "com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null,
                                                    getApplicationContext(), AudioCacheService.class);
                                    intent
                                            .putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI",
                                                    audioItem.uri);
                                    intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT",
                                            pendingPlayIntent);
                                    startService(intent);
                                }
                                countEvent = true;
                            } else {
                                Toast.makeText(this, R.string
                                        .error_unable_to_start_audio_service, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                    break;

                default:
                    handled = false;
                    break;
            }
            // Counted actions call the analytics getters once, and nothing is done with what they
            // return.
            if (handled) {
                if (countEvent) {
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the views, restores the saved state, reads the launch extras and then obtains the
     * playlist: through the manager service when it is expandable, or by building it directly from
     * resources otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The local broadcast manager must exist before onStart registers the receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1604263291_71f21fba1d_activity_title);

        // The control strip is a ViewStub that is inflated here. Setting NO_ID keeps the inflated
        // layout's own id.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // The inflated layout's own id, music_controls, is then available to
            // onToolbarSwatchReady.
            musicControls.setInflatedId(View.NO_ID);
            View inflated = musicControls.inflate();
            if (inflated == null)
                musicControls.setVisibility(View.GONE);
        }

        // Set click event handler for buttons
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null)
            button.setOnClickListener(this);

        // The RecyclerView is required. Later code reads its adapter without checking it for null.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Looked up once per instance.
        if (appIdentifier == -1)
            appIdentifier = AppIdentifiers.getAppId(this);

        // Becomes true when a track info fetch was in progress at the time of recreation.
        boolean thisRetaining = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key "LastBad7Html" must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                thisRetaining = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean fromNotification = false;
        // Auto-start applies only to a fresh launch, never to recreation after rotation.
        boolean autoplay = (savedInstanceState == null);
        if (intent != null) {
            // AutoPlayTrack is read only on a fresh launch. A recreated activity keeps -1.
            autoPlayTrack = autoplay ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Launches from a notification never start track 0 by themselves.
        initialLoad = (autoplay && !fromNotification);
        // While the manager is still busy loading, no second request is sent, and only the flags
        // are set.
        if (!Audioplayer_1604263291_71f21fba1d_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audioplayer_1604263291_71f21fba1d_track_types,
                            R.array.Audioplayer_1604263291_71f21fba1d_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 1000 * 60 * 60 * 24 gives 86400000 milliseconds, one day. 0 is passed instead
                // when the info dialog was showing or an info fetch was pending.
                long maxAgeMillisecs = ((showingTrackInfo) || (thisRetaining)) ? 0 : 1000 * 60 *
                                                                                      60 * 24;
                loadPlaylist(maxAgeMillisecs);
            } else  // Not expandable so build the playlist directly
            {
                // A fixed playlist is built synchronously from the four resource arrays and is
                // shown at once.
                Playlist.PlaylistExpander playlistExpander =
                        new Playlist.PlaylistExpander(this);
                playlistExpander.id = AUDIO_TRACKS_DIR;
                playlistExpander = playlistExpander.fromResources(
                        this, R.array.Audioplayer_1604263291_71f21fba1d_track_files,
                        R.array.Audioplayer_1604263291_71f21fba1d_track_titles,
                        R.array.Audioplayer_1604263291_71f21fba1d_track_descriptions,
                        R.array.Audioplayer_1604263291_71f21fba1d_track_types);
                playlistExpander.buildMode = Playlist.BuildMode.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = getRepeatMode();
                playlistExpander.ownerClassName = getClass().getName();
                playlist = playlistExpander.build();
                refreshList();
            }
        } else {
            // Flags are only derived on a fresh start, because after recreation they were already
            // restored from the bundle above.
            if (savedInstanceState == null) {
                needRefreshAction =
                        Playlist.isExpandable(this,
                                R.array.Audioplayer_1604263291_71f21fba1d_track_types,
                                R.array.Audioplayer_1604263291_71f21fba1d_track_files);
                playlistExpandable = needRefreshAction;
            }
            // An expand that is still running keeps the refresh spinner visible across the new
            // activity.
            if (Audioplayer_1604263291_71f21fba1d_PlaylistManager.isExpanding(this))
                showRefreshAction();
        }
        // Handle volume buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // A content ad is loaded into contentAdLayout, and onDelayedAdLoad loads it again later.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The rotation is recorded for lastRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
        // Called with -1 so the colors come from the toolbar theme until onToolbarSwatchReady
        // supplies real ones.
        applyThemeColors(-1);
    }

    /**
     * Builds the two managed dialogs. INFO_DIALOG keeps its inflated view in trackInfoView so
     * onPrepareDialog and onSaveInstanceState can reach the text and scroll views.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case INFO_DIALOG:
                // Inflated with a null parent because the dialog, not a view group, owns it.
                trackInfoView =
                        LayoutInflater.from(this)
                                .inflate(R.layout.audio_track_info, null);
                dialog =
                        new AlertDialog.Builder(this)
                                .setCancelable(true)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                })
                                .create();
                break;

            case PROGRESS_DIALOG:
                // An indeterminate spinner shown while an info task runs. onPrepareDialog starts
                // the task.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling aborts the task and removes the dialog, so the next showDialog builds
                // a fresh one. Without a task nothing happens.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(PROGRESS_DIALOG);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu, keeps share as a permanent action, and keeps refresh only for
     * expandable playlists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is always shown as an action when the flag is set. Otherwise it is
        // removed from the menu.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else
            menu.removeItem(R.id.share);

        // When refresh progress was requested before the menu existed, it is applied now that the
        // item is available.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The superclass overload gets the inflater and true.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Reloads the content ad after the superclass has done its delayed ad work.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any info fetch and drops references before the superclass destroys the activity.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // With pendingItem null, a listener that finishes late neither records lastBadHtml nor
        // gets past its identity check.
        pendingItem = null;

        // The bound service itself is released in onStop. Only the reference is dropped here.
        audioService = null;

        super.onDestroy();
    }

    /**
     * Handles refresh, go-to-current, stop, the shuffle and repeat radio items and share. Anything
     * not marked handled goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        boolean handled = false;
        switch (menuItemId) {
            // The list position is saved before expanding so refreshList can restore it on the
            // rebuilt list.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            // Always shows the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, this, audioService
                                    .getClass());
                    startService(intent);
                }
                handled = true;
                break;

            // The shuffle radio items change the mode but leave handled false, so the superclass
            // also sees them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // Repeat items act only when a playlist exists. Without one they fall through to the
            // superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            // Prefers the service's now-playing text and current item. It then uses the playlist's
            // current item, and finally the app name.
            case R.id.share:
                String shareMessage = "";
                AudioItem shareAudioItem = null;
                // The no_track text is not shared. A remote item's URI is still appended after a
                // space, or stands alone.
                if ((audioService != null) && audioService.hasTrack()) {
                    String trackName = audioService.getNowPlayingText();
                    if ((trackName != null) && (trackName.length() > 0) &&
                        !trackName.equals(getString(R.string.no_track)))
                        shareMessage = getString(R.string.listening_to, trackName);
                    shareAudioItem = audioService.getCurrentItem();
                    if ((shareAudioItem != null) && shareAudioItem.isRemote()) {
                        if (shareMessage.length() > 0)
                            shareMessage += " ";
                        shareMessage += shareAudioItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    // getNowPlayingText already appends the URI for remote items on this path.
                    shareAudioItem = playlist.getCurrentItem();
                    shareMessage = getNowPlayingText(shareAudioItem);
                }
                // Example: when nothing is playing and no index is set, the message is
                // listening_to filled with the app name.
                if (shareMessage.length() == 0)
                    shareMessage =
                            getString(R.string.listening_to,
                                    AppIdentifiers.getAppName(this, appIdentifier));
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(shareIntent);
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position every time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
        // Ends the retaining window opened by onRetainCustomNonConfigurationInstance.
        retaining = false;
    }

    /**
     * INFO_DIALOG copies the track info fields into the dialog. PROGRESS_DIALOG starts the
     * matching info task for pendingItem, or dismisses itself when there is none.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case INFO_DIALOG:
                // Views are filled only while showingTrackInfo is set and the view has been
                // inflated.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    // An empty title shows the track_has_no_title text instead.
                    if (textView != null)
                        textView
                                .setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ?
                                        trackInfoTitle : getString(R.string.track_has_no_title));

                    // Each of the five sections (artist, album, year, status, description) shows
                    // its heading, separator line and text only when the text is non-empty, and
                    // hides all three otherwise.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied only when a description is shown,
                            // since only then is there content to scroll.
                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
                break;

            case PROGRESS_DIALOG:
                // Captured as final so the listeners can compare pendingItem with the item they
                // were made for.
                final AudioItem audioItem = pendingItem;
                if (audioItem != null) {
                    // Live streams fetch stream status from their URI unless that URI is the last
                    // one that failed.
                    if (audioItem.type.isLiveStream()) {
                        String pageUrl = audioItem.uri;
                        // A URI equal to lastBadHtml skips the fetch and shows the dialog with
                        // DownloadResult.none(), so no status lines appear.
                        if (isNewBadHtml(pageUrl)) {
                            pendingItem = audioItem;
                            InfoTask.Listener downloadResultListener =
                                    new InfoTask.Listener() {
                                        // canceling latches: once set it stays true, and both
                                        // isCancelled and onResult follow it.
                                        private boolean canceling = false;

                                        @Override
                                        public boolean isCancelled() {
                                            return canceling;
                                        }

                                        @Override
                                        public void onDownloadProgress(Object cancelSender,
                                                                       long downloaded,
                                                                       long total) {
                                            // Example: the user asks for info on item A, then B.
                                            // pendingItem becomes B, so A's next progress call
                                            // sets canceling and A's result is dropped.
                                            if (!canceling)
                                                canceling = (pendingItem != audioItem) ||
                                                            ((infoTask != null) && infoTask.isCancelled());
                                        }

                                        @Override
                                        public void onResult(
                                                DownloadResult downloadResult) {
                                            // A cancelled or empty result marks this URI as bad,
                                            // except after onDestroy, and only results that were
                                            // not cancelled open the dialog.
                                            if (downloadResult != null) {
                                                // pendingItem is null once the activity has been destroyed.
                                                if ((canceling ||
                                                     (downloadResult == DownloadResult.none())) &&
                                                    (pendingItem != null)) {
                                                    lastBadHtml = audioItem.uri;
                                                }
                                                // A cancelled result opens no dialog, and the
                                                // progress dialog stays until its own cancel or a
                                                // later showTrackInfo removes it.
                                                if (!canceling)
                                                    showTrackInfo(audioItem, downloadResult);
                                            }
                                        }
                                    };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(downloadResultListener);
                            infoTask = streamInfoTask;
                            streamInfoTask.execute(pageUrl);
                        } else
                            showTrackInfo(audioItem, DownloadResult.none());
                    } else {
                        // Non-live items use the same listener logic. Only the task differs:
                        // AssetInfoTask for bundled assets, RemoteInfoTask otherwise.
                        pendingItem = audioItem;
                        InfoTask.Listener downloadResultListener =
                                new InfoTask.Listener() {
                                    private boolean canceling = false;

                                    @Override
                                    public boolean isCancelled() {
                                        return canceling;
                                    }

                                    @Override
                                    public void onDownloadProgress(Object cancelSender,
                                                                   long downloaded, long total) {
                                        if (!canceling)
                                            canceling = (pendingItem != audioItem) ||
                                                        ((infoTask != null) && infoTask.isCancelled());
                                    }

                                    @Override
                                    public void onResult(DownloadResult downloadResult) {
                                        if (downloadResult != null) {
                                            // pendingItem is null once the activity has been destroyed.
                                            if ((canceling ||
                                                 (downloadResult == DownloadResult.none())) &&
                                                (pendingItem != null)) {
                                                lastBadHtml = audioItem.uri;
                                            }
                                            if (!canceling)
                                                showTrackInfo(audioItem, downloadResult);
                                        }
                                    }
                                };
                        // The asset task takes an AssetFileDescriptor opened from the app's
                        // assets.
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(downloadResultListener);
                            infoTask = assetInfoTask;
                            String filename;
                            try {
                                filename = audioItem.uri;
                                // Example: with folder "tracks" and URI "a.mp3" the asset opened
                                // is "tracks/a.mp3". With a null or empty folder, "a.mp3" is
                                // opened.
                                if ((playlist != null) && (playlist.folder != null) && !"".equals(playlist.folder))
                                    filename = playlist.folder + "/" + filename;
                                assetInfoTask.execute(getAssets().openFd(filename));
                            } catch (IOException e1) {
                                // When the asset cannot be opened, the task and pending item are
                                // cleared, and the dialog is dismissed with an error toast on the
                                // handler's thread.
                                e1.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null)
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(PROGRESS_DIALOG);
                                            Toast.makeText(Audioplayer_1604263291_71f21fba1d.this, R.string
                                                            .error_could_not_open_asset_file,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    });
                            }
                        } else {
                            // Any item that is neither a live stream nor an asset has its info
                            // fetched from its URI.
                            String pageUrl = audioItem.uri;
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(downloadResultListener);
                            infoTask = remoteInfoTask;
                            remoteInfoTask.execute(pageUrl);
                        }
                    }
                } else if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(PROGRESS_DIALOG);
                        }
                    });
                break;
        }
    }

    /**
     * Checks the radio item in the shuffle and repeat submenus that matches the current mode
     * before the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // SEQUENTIAL checks shuffle_mode_off, and any other mode checks shuffle_mode_on.
                int menuItemId = ((shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null)
                    menuItem.setChecked(true);
            }
        }

        // The same local variable is reused for the repeat submenu. OFF, and any other value,
        // checks repeat_mode_off.
        shuffleItem = menu.findItem(R.id.repeat_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;

                    case OFF:
                    default:
                        break;
                }
                MenuItem menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null)
                    menuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each of the three storage codes sets the matching sound for pendingItemPosition when the
     * first result is a grant. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_STORAGE_RINGTONE_PERM:
                if ((grantResults.length > 0) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setRingtone(pendingItemPosition, RingtoneManager.TYPE_RINGTONE);
                break;

            case READ_STORAGE_NOTIFICATION_PERM:
                if ((grantResults.length > 0) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setRingtone(pendingItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case READ_STORAGE_ALARM_PERM:
                if ((grantResults.length > 0) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setRingtone(pendingItemPosition, RingtoneManager.TYPE_ALARM);
                break;

            default:
                super.onRequestPermissionsResult(
                        requestCode, permissions, grantResults);
                break;
        }
        // Cleared after every result, granted or not and whatever the code, so a stale position is
        // never reused.
        pendingRequestCode = -1;
        pendingItemPosition = -1;
    }

    /**
     * On return from the background an expandable playlist is refreshed according to the manager's
     * stored status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Fixed playlists are left alone. Only expandable ones refresh the ad and reread the
        // status.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1604263291_71f21fba1d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED) {
                // 1000 * 60 * 60 * 24 is 86400000 milliseconds, the same one-day limit onCreate
                // uses.
                long maxPlaylistAgeInMilliSeconds = 1000 * 60 * 60 * 24;
                loadPlaylist(maxPlaylistAgeInMilliSeconds);
            }
        }
    }

    /**
     * Delegates straight to the superclass, because onCreate restores the saved fields.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Delegates straight to the superclass, because onStart does the binding and refreshing.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that a configuration change is keeping the activity's non-configuration state. onPause
     * clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the fields that onCreate reads back, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // pendingItem is saved only while a fetch is in progress, and its presence makes the
        // recreated activity count as retaining.
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live scroll view only while the dialog is showing.
        // Otherwise nothing is written, and onCreate defaults it to 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services, registers the three local broadcast receivers and
     * refreshes the controls. Every step is guarded so a second onStart does not repeat it.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is read again here and kept in playerType.
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio bind uses the START action with player type 0. bindRequested stops a second
        // bind before the first connects.
        if (!audioBound && !bindRequested) {
            bindRequested = true;
            Intent intent =
                    new Intent("com.mivorio.dev849382.app975363.audio.action.START", null, this,
                            AudioService.class);
            intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // cacheBound takes bindService's return value, so it is true as soon as the bind is
        // accepted, before onServiceConnected runs.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        // The audio receiver listens for state, now-playing text, position, track change and error
        // broadcasts.
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        // The ringtone receiver gets the set and error results of SetRingtoneService.
        if (ringtoneReceiver == null) {
            filter =
                    new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        // The playlist receiver gets the manager's loaded, not loaded, saved, expanded and error
        // broadcasts for this activity's playlist.
        if (playlistReceiver == null) {
            filter = new IntentFilter(
                    "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Runs even before the service connects, so the controls first show the inactive state.
        updateControls();
    }

    /**
     * Saves, cancels, unbinds and unregisters everything onStart set up, then drops the cached
     * views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving.
        if (playlistExpandable && !Audioplayer_1604263291_71f21fba1d_PlaylistManager.isSaving(this))
            savePlaylistToFile();
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A bind that was only requested is also unbound, matching bindRequested.
        if (audioBound || bindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping these views makes the next updateControls and setTrackTitle look them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
        stopBlink();
    }

    /**
     * The toolbar color paints the control strip's background. The accent goes to
     * applyThemeColors, where -1 means use the theme instead.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int accentColor) {
        // -1 means no toolbar color, and the background is left unchanged.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(this.toolbarColor);
        }
        // Called even when the toolbar color is -1, so the accent still updates.
        applyThemeColors(accentColor);
    }

    /**
     * Layout hook used by the superclass. The view must contain the recycler, the music_controls
     * stub and the ad layout that onCreate looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Neither broadcast triggers any action here.
            if (!"com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev849382.app975363.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the manager's results. A loaded or expanded playlist replaces the activity's, takes
     * the saved modes, and is synced with the service and shown.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the playlist is replaced: the service gets the new list only when
                // it has no playlist or isSamePlaylist reports its playlist as the activity's old
                // one.
                boolean updateService = true;
                if ((audioService == null) || ((audioService.getPlaylist() != null) &&
                                               !audioService.getPlaylist().isSamePlaylist(playlist)))
                    updateService = false;
                // The modes are read before the swap so the saved preferences carry over to the
                // loaded list.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist =
                        Audioplayer_1604263291_71f21fba1d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist carries the service's current track across into the new
                    // list when it can.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    savePlaylistToFile();

                    // When updateService holds, the list is also set here directly, which resets
                    // the error count again.
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    shouldUpdateOnPlay();
                    updateControls();
                    isSeekTraceEnabled();
                    // A paused service on this playlist gets the blink right after a reload.
                    if ((audioService != null) && isCurrentPlaylistActive() &&
                        (audioService.getState() == AudioService.PlaybackState.Paused))
                        startBlink();
                    isCacheTraceEnabled();
                }
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No stored playlist could be loaded, so it is built again through the manager.
                expandPlaylist();
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // The expanded result follows the same steps as loaded, except that it is not
                // saved here, since the expand request already asked for saving, and that the
                // refresh spinner is then hidden.
                boolean updateService = true;
                if ((audioService == null) || ((audioService.getPlaylist() != null) &&
                                               !audioService.getPlaylist().isSamePlaylist(playlist)))
                    updateService = false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist =
                        Audioplayer_1604263291_71f21fba1d_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    isCacheTraceEnabled();
                }
                // Hidden even when the manager returned no playlist.
                hideRefreshAction();
            } else if (!"com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action) &&
                       "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.ERROR"
                               .equals(action)) {
                // Only the ERROR action enters here. The spinner is hidden only when the status is
                // ERROR_EXPANDING.
                String status = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
                if (status != null) {
                    if (PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING)
                        hideRefreshAction();
                }
            }
        }
    }

    /**
     * Its onReceive only calls isCacheTraceEnabled.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheTraceEnabled();
        }
    }

    /**
     * Applies audio service broadcasts to the controls, but only while the service's playlist is
     * this activity's playlist. All other broadcasts are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Guards against updating the controls for playback of some other playlist.
            if (!isCurrentPlaylistActive())
                return;
            // The state extra is turned into a PlaybackState by name. The player type extra is
            // read but nothing is done with it.
            if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
                String stateString =
                        intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
                intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state =
                        AudioService.PlaybackState.valueOf(stateString);
                // Four states are handled, and every state change ends with all rows being
                // redrawn.
                switch (state) {
                    // Preparing already shows the pause button and resets the position to 0:00
                    // before audio starts.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;

                    // Stopped resets the bar and clears the title unless it already reads
                    // no_track.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlink();
                        if ((statusText != null) &&
                            !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;

                    // Paused switches to the play button and starts the blink of the time text.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;

                    // Playing runs a full updateControls, which also restarts progress polling.
                    case Playing:
                        shouldUpdateOnPlay();
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                }
                // Rows are redrawn after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
                // Example: a SEEK_POSITION of 45000 sets the bar to 45000 and the text to
                // TimeFormat.format(45000). A missing extra counts as 0.
                if (seekBar != null) {
                    int position =
                            intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                } else
                    isSeekTraceEnabled();
            } else if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTraceEnabled();
                String nowPlaying =
                        intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track. A stopped service with a real title
                // showing blanks the title instead.
                if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
                    // This keeps the title blank after a stop, matching the Stopped case above.
                    if ((audioService != null) &&
                        (audioService.getState() == AudioService.PlaybackState.Stopped)
                        &&
                        (statusText != null) &&
                        !statusText.equals(getString(R.string.no_track)))
                        nowPlaying = "";
                } else
                    nowPlaying = getString(R.string.no_track);
                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
                if (message != null)
                    setTrackTitle(message);
            }
        }
    }

    /**
     * Background task that reconciles the cache service's entries for every playlist item with the
     * cached files and the current playback. It returns a Boolean telling onPostExecute whether
     * the rows need redrawing.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute. doInBackground reads it without a null check.
         */
        Audioplayer_1604263291_71f21fba1d activity;

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs only with both a playlist and a bound cache service. With an audio service it also
         * fixes playback states, and without one it only checks the files.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Becomes true as soon as any cache entry is changed.
            boolean notify = false;
            if ((activity.playlist != null) && (activity.cacheService != null)) {
                boolean userWantsToCache = CacheSettings.isCachingEnabled();
                boolean clearQueue = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean currentPlaylistActive =
                            activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // AudioItem.empty() stands in when the playlist is not active, so isSameAs
                    // gives no match for any real item.
                    AudioItem currentItem = currentPlaylistActive ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();

                    int playlistCount = activity.playlist.size();
                    // isCancelled is checked on every item, so cancelling in onStop stops the loop
                    // partway.
                    for (int index = 0; (index < playlistCount) && !isCancelled(); ++index) {
                        AudioItem audioItem = activity.playlist.getItem(index);
                        if (audioItem == null)
                            continue;
                        String fromUri = audioItem.uri;
                        // Computed up front because both the cache state check and the playback
                        // state update below use it.
                        boolean sameItem = audioItem.isSameAs(currentItem);
                        if (activity.cacheService.hasItem(fromUri)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(fromUri);
                            // A complete entry loses its complete flag when caching is off or its
                            // file is gone.
                            if (cacheItem.complete) {
                                if (!(userWantsToCache && activity.cachedFileExists(cacheItem.fileName))) {
                                    activity.cacheService.setComplete(fromUri, false);
                                    notify = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A finished download that is not yet marked complete becomes
                                // complete when its file exists and caching is on. Otherwise it
                                // drops back to NONE.
                                if (userWantsToCache && activity.cachedFileExists(cacheItem.fileName))
                                    activity.cacheService.setComplete(fromUri, true);
                                else
                                    activity.cacheService.setStatus(fromUri,
                                            CacheItem.CacheState.NONE);
                                notify = true;
                            }

                            // The state is read from the cacheItem fetched above, not reread after
                            // the changes just made.
                            CacheItem.CacheState state = cacheItem.state;
                            // With auto-download set, queued cacheable items are requested again.
                            if (clearQueue && (state == CacheItem.CacheState.QUEUED)) {
                                if (audioItem.isDownloadable()
                                    && !audioItem.type.isLiveStream())
                                    activity.cacheService.download(audioItem.uri);
                            } else if (((state == CacheItem.CacheState.PLAYING) ||
                                        (state == CacheItem.CacheState.STREAMING)) &&
                                       (!currentPlaylistActive || !sameItem)) {
                                // The item is marked as playing but is not the current item
                                activity.cacheService.setStatus(fromUri,
                                        CacheItem.CacheState.STOPPED);
                                notify = true;
                            }
                        }
                        // The current item's state follows the service: PLAYING, or STREAMING
                        // while streaming, or PAUSED. In any other state the loop moves on without
                        // touching it or setting notify.
                        if (currentPlaylistActive && sameItem) {
                            if (activity.audioService.isPlaying()) {
                                CacheItem.CacheState state = CacheItem.CacheState.PLAYING;
                                if (activity.audioService.isStreaming())
                                    state = CacheItem.CacheState.STREAMING;
                                activity.cacheService.setStatus(fromUri,
                                        state);
                            } else {
                                // A service that is neither playing nor paused, such as stopped or
                                // preparing, leaves the entry as it is.
                                if (!activity.audioService.isPaused())
                                    continue;
                                activity.cacheService.setStatus(fromUri,
                                        CacheItem.CacheState.PAUSED);
                            }
                            notify = true;
                        }
                    }
                } else {
                    // Without an audio service, only the complete and downloaded checks from the
                    // first loop run.
                    int playlistCount = activity.playlist.size();
                    for (int index = 0; (index < playlistCount) && !isCancelled(); ++index) {
                        AudioItem audioItem = activity.playlist.getItem(index);
                        if (audioItem == null)
                            continue;
                        String fromUri = audioItem.uri;
                        if (activity.cacheService.hasItem(fromUri)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(fromUri);
                            // A complete entry with an existing file and caching on is skipped.
                            // Otherwise it is marked incomplete and notify is set.
                            if (cacheItem.complete) {
                                if (userWantsToCache && activity.cachedFileExists(cacheItem.fileName))
                                    continue;
                                activity.cacheService.setComplete(fromUri, false);
                            } else {
                                // Entries that are neither complete nor downloaded are left alone
                                // here.
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;
                                if (userWantsToCache && activity.cachedFileExists(cacheItem.fileName))
                                    activity.cacheService.setComplete(fromUri, true);
                                else
                                    activity.cacheService.setStatus(fromUri,
                                            CacheItem.CacheState.NONE);
                            }
                            notify = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                // Only reads the service into a local.
                AudioCacheService service = activity.cacheService;
            }
            return notify;
        }

        /**
         * Redraws all rows when the task finished normally and changed at least one entry.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean notify = (Boolean) result;
            // The Boolean result from doInBackground is unboxed here, and a cancelled task never
            // redraws.
            if (!isCancelled() && notify) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
