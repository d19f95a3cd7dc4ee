package com.mivorio.dev849382.app975363;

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

import java.io.File;
import java.io.IOException;

/**
 * Registers itself as the click listener for the transport buttons and as the item-click and
 * context-menu listener of PlaylistAdapter, so taps on rows and on controls all end up in methods
 * of this class.
 */
@SuppressWarnings("deprecation")
public class Audioplayer_1604263067_fcfb8b5768 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Sentinel -1 means not yet set; onCreate replaces it with AppIdentifiers.getAppId, and the
     * value is later passed to AppIdentifiers.getAppName when share text falls back to the app
     * name.
     */
    int themeColor = -1;

    private static boolean defaultFlag = true;
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * with the key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * True when the track resource arrays need expanding by the playlist-manager service; it is
     * saved in instance state, makes onStop save the playlist and makes onRestart reload or
     * re-expand it.
     */
    private boolean playlistExpandable;
    private Playlist playlist;
    /**
     * Records that a refresh animation was asked for before the refresh menu item existed;
     * onCreateOptionsMenu starts the animation once the item is found.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set in onCreate when the
     * playlist is expandable and kept across recreation through instance state.
     */
    private boolean refreshNeeded;
    /**
     * True only on a fresh launch that did not come from a notification; onServiceConnected or
     * refreshPlaylistView clears it after its one chance to start track 0.
     */
    private boolean autoPlayOnStart;
    private boolean paused;
    /**
     * Holds the pending sound type (1 ringtone, 2 notification, 3 alarm) between the permission
     * dialogs, the system settings screen and the permission result; -1 means nothing is pending.
     */
    private int pendingPermissionCode = -1;
    /**
     * Track index that goes with pendingPermissionCode; onActivityResult resumes the request only
     * when both fields are set, and every finishing path resets both to -1.
     */
    private int pendingTrackIndex = -1;
    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once by showToast and then reused, so a new message replaces the one on screen
     * rather than queuing behind it.
     */
    private Toast toast = null;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheBinding pendingDownload;
    /**
     * ARGB colour used for active controls; applyThemeColors overwrites it from the theme or the
     * toolbar swatch.
     */
    private int accentColor = 0xdfffffff;
    /**
     * Colour for inactive shuffle and repeat indicators; applyThemeColors derives it from
     * accentColor.
     */
    private int secondaryColor = 0xdfffffff;
    /**
     * The trackInfo* strings feed the track-info dialog (id 2): showTrackInfo fills them,
     * onSaveInstanceState and onCreate carry them across recreation, and onPrepareDialog shows
     * each non-empty one in its own section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched for the progress dialog (id 3); saved as "GettingTrackInfo"
     * so a recreated activity can resume the fetch, and cleared by showTrackInfo, dialog cancel
     * and onDestroy.
     */
    AudioItem pendingItem;
    /**
     * Running info task, kept so that cancelling dialog 3 or destroying the activity can cancel
     * it.
     */
    InfoTask pendingTask;
    /**
     * Uri of the last live stream whose info lookup returned no result; differsFromLastHtml
     * compares against it so a repeat request for that stream skips the network fetch.
     */
    volatile String lastBad7Html;
    /**
     * True while the track-info dialog is up; OK and cancel reset it, and onPrepareDialog fills
     * the dialog only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * View inflated for dialog 2; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;
    /**
     * Refresh action item, or null when the menu has not been built or the item was removed; the
     * refresh animation methods check it before use.
     */
    private MenuItem refreshMenuItem;
    /**
     * Vertical scroll offset of the description area, saved in onSaveInstanceState and reapplied
     * after layout in onPrepareDialog; showTrackInfo resets it to 0 for new info.
     */
    int trackInfoScrollY;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Set as soon as bindService is called, before the connection arrives, so onStart does not
     * bind twice and onStop still unbinds a binding that has not connected yet.
     */
    private boolean bindRequested = false;
    /**
     * Feature switches for the per-track context menu; each one gates both adding the entry and
     * handling its command.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareOptionEnabled = true;
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected and onStop; playTrackAt binds
     * again only when it is false.
     */
    private boolean serviceBound = false;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private int toolbarColor;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Phase flag of the blink timer, flipped on each tick.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created when the activity object is built, so runnables posted to it run on the main thread;
     * info-task callbacks rely on this to touch dialogs.
     */
    private final Handler handler = new Handler();
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheSyncTask cacheTask;
    /**
     * Last text handed to setTrackTitle; other code compares it with the no_track string to decide
     * whether a new title may overwrite what is shown.
     */
    private String statusText;
    private boolean cacheBound;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Display rotation recorded in onCreate.
     */
    private int rotation = -1;

    /**
     * Track index from the "AutoPlayTrack" intent extra on a fresh launch; -1 means none, and it
     * is cleared after its first chance to play.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder svcBinder) {
            // The binder is a ServiceBinder holding a reference to its service; the result can be
            // null, which the null checks below allow for.
            audioService = (AudioService) ((ServiceBinder) svcBinder).serviceRef.get();

            serviceBound = true;
            // Refresh the controls first so the seek bar and buttons match the service before the
            // playlist is reconciled.
            refreshPlaybackUi();

            // When the service is paused on this activity's playlist the blink timer stops so the
            // time label stays visible.
            if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.stop();
                }
            }
            // Reconcile the two playlists: a service with no or an empty playlist adopts this one,
            // and a service already holding this playlist lends its instance so both sides share
            // one current index and state.
            if (playlist != null && audioService != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist == null || newPlaylist.size() == 0) {
                    // Service has no playlist yet
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(newPlaylist)) {
                    playlist = newPlaylist;
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(newPlaylist);
                    }
                }
                // canAutoPlay parses as stopped OR (paused AND not this playlist), since && binds
                // tighter than ||. Example: service paused on this same playlist gives false, so a
                // resumed session is not restarted; service paused on another playlist gives true.
                boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !currentPlaylist;
                // An explicit track from the launch intent wins over plain auto-start; both flags
                // are cleared even when playback was not allowed, so auto-play is tried at most
                // once.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            // Icons follow the persisted modes, which getShuffleMode and getRepeatMode read before
            // any playlist value.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder svcBinder) {
            // Same binder pattern as the audio connection, resolving the service through
            // serviceRef.
            audioCacheService = (AudioCacheService) ((ServiceBinder) svcBinder).serviceRef.get();

            cacheBound = true;
            // The shared cache file is selected first, then the activity-specific file is merged
            // into it and deleted, so the merge lands in the right target.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteFile("Audioplayer_1604263067_fcfb8b5768_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the service reference makes the cache paths in onContextItemSelected fall
            // back to sending intents.
            cacheBound = false;
            audioCacheService = null;
            pendingDownload = null;
        }
    };

    /**
     * Builds the share text. Example: title "Song", artist "A" and year "1999" give "Song (A,
     * 1999)". A playable item adds " " plus its uri, and an item without a title uses only its
     * uri. A non-empty result passes through listening_to.
     */
    private String describeTrack(AudioItem item) {
        String what = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                what = title;
                if (item.isRemote()) {
                    if (what.length() > 0) {
                        what += " ";
                    }
                    what += item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    what = item.uri;
                }
            }
        }

        return what.length() > 0 ? getString(R.string.listening_to, what) : what;
    }

    /**
     * Type 1, 2 or 3 selects ringtone, notification or alarm; if storage permission is already
     * granted the sound is set at once, otherwise the type doubles as the permission request code
     * so onRequestPermissionsResult can finish the job.
     */
    private void requestStoragePermission(int type, int trackIndex) {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Stored before the check because the dialog and permission callbacks arrive later and
        // read these fields instead of the parameters.
        pendingPermissionCode = type;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, a confirm dialog comes first; only OK goes on
            // to the system permission request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1604263067_fcfb8b5768.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingPermissionCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    // Negative, any other button and cancel all clear the pending
                                    // request so a later settings-screen result cannot resume it.
                                    default:
                                        pendingPermissionCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, type);
            }
        } else {
            // Permission already held: act now and clear the pending fields, since no callback
            // will do it. Any type other than 1 to 3 only clears them.
            switch (type) {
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
            pendingPermissionCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist-manager service to load the saved playlist JSON; age is sent as the
     * maximum age in milliseconds, and callers pass 86400000 (one day) or 0. The result arrives
     * later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long age) {
        Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1604263067_fcfb8b5768_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263067_fcfb8b5768_playlist.json");
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
        startService(intent);
    }

    /**
     * Finishes an info fetch: clears the pending task and item at once, then on the main thread
     * closes the progress dialog (id 3), stores the strings for dialog 2 and shows it. Info tasks
     * and error paths all end here.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                             @Override
                             public void run() {
                                 removeDialog(3);
                                 String shoutcast = "";
                                 String title = item.title;
                                 // DownloadResult.none() is compared by identity as the no-result
                                 // marker, so only a real result adds the song line and listener
                                 // statistics.
                                 if (result != null && result != DownloadResult.none()) {
                                     String lineSeparator = System.getProperty("line.separator");
                                     if (result.getSongTitle().length() > 0) {
                                         // Example: item title "Radio" and song title "Song" give
                                         // "Radio", a blank line, then "Song"; an empty song title
                                         // leaves the item title alone.
                                         title = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                                     }
                                     // Builds five lines: online or offline, current and unique
                                     // listeners, peak, maximum and bitrate, each from a formatted
                                     // string resource.
                                     shoutcast = getString(result.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
                                             getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator +
                                             getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator +
                                             getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator +
                                             getString(R.string.metadata_bitrate, result.bitrate);
                                 }

                                 trackInfoTitle = title;
                                 trackInfoShoutcast = shoutcast;
                                 // Artist, album and year are always blanked here, so their
                                 // sections hide unless values restored from instance state are
                                 // shown instead.
                                 trackInfoArtist = "";
                                 trackInfoAlbum = "";
                                 trackInfoYear = "";
                                 trackInfoDescription = item.description;
                                 // New info starts scrolled to the top.
                                 trackInfoScrollY = 0;

                                 showingTrackInfo = true;

                                 showDialog(2);

                                 // A live stream with no result is remembered, so the next info
                                 // request for the same uri goes straight to this method without
                                 // fetching.
                                 if ((result == null || result == DownloadResult.none()) && item.type.isLiveStream()) {
                                     lastBad7Html = item.uri;
                                 }
                             }
                         }
            );
        }
    }

    /**
     * SHUFFLE only retints the current drawable with the accent colour; SEQUENTIAL and any other
     * mode reset the drawable and use the secondary colour.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, refreshes the icon,
     * stores the mode under PLAYLIST_MODE and optionally shows a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The local list is shuffled every time SHUFFLE is chosen, even when it was
                // already in shuffle mode.
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is shuffled only when its order differs from the local list,
                // or when there is no local list, so a list whose order already matches the local
                // one keeps it.
                boolean needsShuffle = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
                if (needsShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Saved by enum name; loadSavedShuffleMode reads it back with valueOf, so the key
                // must always hold a ShuffleMode constant name.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF uses the plain repeat drawable in the secondary colour, ONE_TRACK the repeat-one
     * drawable in the accent colour, and ALL_TRACKS the plain drawable in the accent colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            switch (mode) {
                case OFF:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;

            }
        }
    }

    /**
     * Pushes the mode to the service and the local playlist, updates the icon, saves it under
     * REPEAT_MODE and shows the optional toast; works with no service or playlist.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Both buttons share one click callback, which tells them apart by the which argument; back or
     * a touch outside goes to cancelListener.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener callback,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, callback);
        builder.setNegativeButton(android.R.string.cancel, callback);
        builder.setOnCancelListener(cancelListener);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The pause button shows only when playback is on and the service holds this activity's
     * playlist; otherwise the play button shows, so exactly one of the two is visible when both
     * exist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isCurrentPlaylistPlaying();
        // Buttons are looked up lazily and cached, since the controls come from a ViewStub
        // inflated in onCreate.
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
     * True only when the cache service is bound, the name is non-empty and the file at the
     * service's path for it exists on disk.
     */
    private boolean canUseCacheFile(String fileName) {
        boolean result = false;
        if (audioCacheService != null) {
            if (fileName != null && fileName.length() > 0) {
                File cachePath = new File(audioCacheService.getFilePath(fileName));
                result = cachePath.exists();
            }
        }
        return result;
    }

    /**
     * Background pass that brings each playlist item's cache marker in line with the files on disk
     * and with the service's playback state; it returns whether any marker changed so
     * onPostExecute redraws the list once. activity must be set before execute, because
     * doInBackground reads everything through it.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1604263067_fcfb8b5768 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // The Boolean from doInBackground is unboxed here; a cancelled task skips the redraw.
            boolean updatedIndicator = (Boolean) result;
            if (!isCancelled() && updatedIndicator) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] value) {
            boolean updatedIndicator = false;

            // Needs both a playlist and a bound cache service; with no audio service only the file
            // checks run.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCachingEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean currentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item stands in as current
                    // so that no row matches it.
                    AudioItem currentItem = currentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int size = activity.playlist.size();
                    // The loop checks isCancelled each pass so onStop's cancel ends it between
                    // items.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            boolean matches = item.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                                // A complete entry whose file is gone, or with caching turned off,
                                // is marked incomplete.
                                if (cacheItem.complete) {
                                    boolean downloaded = cacheEnabled && activity.canUseCacheFile(cacheItem.fileName);
                                    if (!downloaded) {
                                        activity.audioCacheService.setComplete(key, false);
                                        updatedIndicator = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean downloaded = cacheEnabled && activity.canUseCacheFile(cacheItem.fileName);
                                    if (downloaded) {
                                        activity.audioCacheService.setComplete(key, true);
                                    } else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    updatedIndicator = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a QUEUED downloadable non-live item is
                                // handed to the cache service to fetch.
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!currentPlaylist || !matches) {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                        updatedIndicator = true;
                                    }
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; a stopped service leaves its marker as set
                            // above.
                            if (currentPlaylist && matches) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.STREAMING);
                                        updatedIndicator = true;
                                    } else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.PLAYING);
                                        updatedIndicator = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.PAUSED);
                                    updatedIndicator = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file-existence checks run, and playback
                    // markers are left unchanged.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            if (activity.audioCacheService.hasItem(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                                if (cacheItem.complete) {
                                    boolean downloaded = cacheEnabled && activity.canUseCacheFile(cacheItem.fileName);
                                    if (!downloaded) {
                                        activity.audioCacheService.setComplete(key, false);
                                        updatedIndicator = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean downloaded = cacheEnabled && activity.canUseCacheFile(cacheItem.fileName);
                                    if (downloaded) {
                                        activity.audioCacheService.setComplete(key, true);
                                    } else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    updatedIndicator = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return updatedIndicator;
        }
    }

    //region AudioServiceReceiver
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service holds this activity's playlist, so
            // events for another playlist cannot change these controls.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
                // The player type extra is read but not used below.
                int playerType = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);

                // The state extra must be the name of a PlaybackState constant, since Enum.valueOf
                // throws for any other string.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the service's title, switches to the pause button, starts
                    // blinking and resets position to zero before audio starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                        break;
                    // Stopped resets the seek bar and clock and blanks the title unless it already
                    // shows the no_track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing reloads duration, position and title from the service through
                    // refreshPlaybackUi.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        break;
                }
                // Each state change redraws the rows so their playback markers follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position uses the same units as the seek bar maximum, which
                    // refreshPlaybackUi sets from the service's duration, and TimeFormat turns it
                    // into the clock label.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Example: a stopped service sends "Song" while the
                // title shows an error message; the title is blanked, but it becomes "Song" if it
                // currently shows no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)) {
                // Error text from the service replaces the title; a missing message leaves the
                // title as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }
    //endregion

    //region AudioCacheServiceReceiver
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    //endregion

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
     * Checks in order: external storage mounted, playlist present, valid index, item not a live
     * stream, and telephony for ringtones; each failure shows its own toast, and only success
     * starts SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
            } else {
                // Without a playlist the method returns early; with a playlist but an invalid
                // index, item stays null and the later "could not get item" toast shows.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }

            if (item != null) {
                if (item.type.isLiveStream()) {
                    String name = getSoundTypeName(type);
                    String msg = getString(R.string.unable_to_set_live_stream, name);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                } else {
                    // A device with no phone radio may still set notification and alarm sounds;
                    // only the ringtone type needs telephony.
                    if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, the playlist folder and the RingtoneManager
                        // type constant.
                        intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            // getSoundTypeName throws for an unknown type, so type must be one of the three
            // RingtoneManager constants used above.
            String name = getSoundTypeName(type);
            String msg = getString(R.string.unable_to_set_no_external_storage, name);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the label up lazily and caches it; does nothing if the layout has no such view.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Marks the track current, takes the item from the adapter at that index, hands the whole
     * playlist to the service and sends a play intent; nothing is sent when the adapter has no
     * item there or no service is connected.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = null;
        // recyclerView must be set, which onCreate does before any caller can run.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackIndex);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
            // Error count and auto-resume are reset before each user-started play.
            audioService.setAutoResume(false);

            // The action and target class come from the connected service, so the intent reaches
            // the same service class that is bound.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);

            // Clearing the cached title view makes refreshPlaybackUi set the new title, because it
            // rewrites the title whenever this field is null.
            trackTitleView = null;
            // If the service is not bound yet, the same play intent is used to bind;
            // onServiceConnected then refreshes the controls.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Returns "audio_event"; lower-casing is done with the default locale.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display string; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int id;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(id);
    }

    //region Menu Overrides
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu, then adjusts the share and refresh items by the feature flags
        // and playlist state.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is on, the share item is forced onto the action bar with its icon;
        // otherwise it is removed.
        if (shareOptionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item stays only when refreshNeeded; keeping it in refreshMenuItem lets the
        // animation methods reach it, and a pending animation request starts now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that leave result false, including both shuffle items and the repeat items when
        // there is no playlist, are also passed to the superclass.
        boolean result = false;
        Intent intent;
        String message;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                message = getString(R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            // Share text priority: the service's now-playing text, unless it is the no_track text,
            // plus the item uri for remote items; else describeTrack of the playlist's current
            // item; else "listening to" plus the app name.
            case R.id.share:
                String sharedText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        sharedText = getString(R.string.listening_to, title);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.isRemote()) {
                        if (sharedText.length() > 0) {
                            sharedText += " ";
                        }
                        sharedText += item2.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem item2 = playlist.getCurrentItem();
                    sharedText = describeTrack(item2);
                }
                if (sharedText.length() == 0) {
                    sharedText = getString(R.string.listening_to, AppIdentifiers.getAppName(this, themeColor));
                }
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                startActivity(intent);
                result = true;
                break;
            // Refresh saves the list position and expands the playlist again, which starts the
            // refresh animation.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                String eventAction = getEventName();
                String eventTitle = getActivityTitleForAnalytics();
                result = true;
                break;
        }
        if (!result)
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the mode from getShuffleMode: off for SEQUENTIAL
        // and on for any other mode.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int id = mode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                MenuItem item2 = submenu.findItem(id);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                // Repeat entry defaults to off; ONE_TRACK and ALL_TRACKS select the single and all
                // entries.
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item2 = submenu.findItem(id);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            // Dialog 3 is an indeterminate progress dialog; cancelling it cancels the running info
            // task and removes the dialog so the next showDialog(3) builds a fresh one.
            case 3:
                Dialog infoDialog = new ProgressDialog(this);
                ((ProgressDialog) infoDialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) infoDialog).setIndeterminate(true);
                ((ProgressDialog) infoDialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = infoDialog;
                break;
            // Dialog 2 shows track info; its view is kept in trackInfoView so onPrepareDialog can
            // fill it and onSaveInstanceState can read its scroll offset.
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK and cancel both clear showingTrackInfo so a recreated activity does
                        // not show the dialog again.
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            default:
                // Other ids go to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown: id 2 fills the info sections from the trackInfo
     * fields, id 3 starts the fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Filling happens only while showingTrackInfo is set and the view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String info = trackInfoTitle;
                        // An empty or null title shows the track_has_no_title text.
                        if (info == null || info.length() == 0) {
                            info = getString(R.string.track_has_no_title);
                        }
                        textView.setText(info);
                    }

                    // Artist, album, year, stream info and description each follow one rule:
                    // heading, divider line and text are visible together when the value is
                    // non-empty and hidden together otherwise.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Restore the saved scroll position after the view has been laid out
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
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
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            case 3:
                // Every showDialog(3) starts a new fetch; all branches end in showTrackInfo, which
                // removes this dialog and opens dialog 2.
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // A live stream is fetched only when its uri differs from the last one
                        // that returned nothing; otherwise the info dialog opens at once without
                        // stream data.
                        if (differsFromLastHtml(item.uri)) {
                            // Fetch the stream information
                            pendingItem = item;

                            // The listener keeps the final item, so the result is paired with the
                            // track that was asked for even if pendingItem changes later.
                            InfoTask.Listener callback = new InfoTask.Listener() {
                                @Override
                                public void onResult(DownloadResult result) {
                                    showTrackInfo(item, result);
                                }
                            };

                            // The task is stored before execute so cancel in onCreateDialog or
                            // onDestroy can reach it.
                            StreamInfoTask infoTask = new StreamInfoTask(callback);
                            pendingTask = infoTask;
                            infoTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, DownloadResult.none());
                        }

                    } else {
                        pendingItem = item;
                        final InfoTask.Listener callback = new InfoTask.Listener() {
                            @Override
                            public void onResult(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        // Packaged assets are read from an asset file descriptor; every other
                        // non-live item goes to RemoteInfoTask with its uri.
                        if (item.isAsset()) {
                            AssetInfoTask infoTask = new AssetInfoTask(callback);
                            pendingTask = infoTask;
                            try {
                                String path = item.uri;
                                // Asset paths are prefixed with the playlist folder when one is
                                // set. Example: folder "audio" and uri "a.mp3" give "audio/a.mp3".
                                // Without a playlist the uri is used as it is.
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }

                                // openFd throws IOException when the asset cannot be opened as a
                                // descriptor, for example when it is stored compressed, which
                                // leads to the catch below.
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                infoTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException ex) {
                                // On failure the pending state is cleared and the info dialog
                                // opens with no extra data, posted to the handler rather than
                                // shown from inside this callback.
                                ex.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                Handler mainHandler = handler;
                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             showTrackInfo(item, DownloadResult.none());
                                                         }
                                                     }
                                    );
                                }
                            }
                        } else {
                            RemoteInfoTask infoTask = new RemoteInfoTask(callback);
                            pendingTask = infoTask;
                            infoTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending item, such as a restored dialog 3 without its item, the
                    // progress dialog is removed by a posted runnable that runs after this
                    // callback returns.
                    Handler mainHandler = handler;
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 removeDialog(3);
                                             }
                                         }
                        );
                    }
                }
                break;
        }
    }

    /**
     * Routes context-menu commands by group id; onCreateItemContextMenu in this class adds groups
     * 6, 1, 2, 3 and 4, and the other group ids handled here are also accepted. An item id of -1
     * goes straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id carries the track index and the group id carries the command, matching
        // how onCreateItemContextMenu adds entries.
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            Intent intent;
            AudioItem item2;
            int cmd = item.getGroupId();
            switch (cmd) {
                // Info: stores the item and opens the progress dialog, whose onPrepareDialog
                // starts the fetch.
                case 6:
                    if (playlist != null) {
                        item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            pendingItem = item2;
                            showDialog(3);
                        }
                    }
                    break;

                // Sound commands first make sure the app may write system settings; if not, the
                // settings screen is opened and onActivityResult resumes with the storage
                // permission step.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, trackIndex);
                        } else {
                            requestWriteSettingsPermission(1, trackIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, trackIndex);
                        } else {
                            requestWriteSettingsPermission(2, trackIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, trackIndex);
                        } else {
                            requestWriteSettingsPermission(3, trackIndex);
                        }
                    }
                    break;
                case 4:
                    // Share uses describeTrack for the chosen row, falling back to the app name; a
                    // missing item or playlist gives an error toast and starts nothing.
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            item2 = playlist.getItem(trackIndex);
                            if (item2 != null) {
                                String text = describeTrack(item2);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppIdentifiers.getAppName(this, themeColor));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Download then play: only for downloadable, non-live items, and the play intent
                // is wrapped in a PendingIntent for the cache service to fire later.
                case 11:
                    // Download the track and play it when the download is done
                    if (playlist != null) {
                        item2 = playlist.getItem(trackIndex);
                        if (item2 != null && item2.isDownloadable() && !item2.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from
                            // IdGenerator.next(), so the play and load PendingIntents stay
                            // separate and are not matched to an older one with stale extras.
                            int requestCode = IdGenerator.next();
                            Playlist pl = playlist;
                            String title = item2.title;

                            // The play intent names AudioService directly with player type 0, and
                            // carries the playlist id, the playlist-manager prefix, the title when
                            // non-empty, and a PendingIntent for loading the same playlist JSON
                            // file.
                            Intent playIntent = new Intent("com.mivorio.dev849382.app975363.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);

                            if (pl != null) {
                                playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID", pl.id);
                            }

                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1604263067_fcfb8b5768_PlaylistManager.getPackagePrefix());

                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1604263067_fcfb8b5768_PlaylistManager.createLoadIntent(this, "Audioplayer_1604263067_fcfb8b5768_playlist.json");
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent sender = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (sender != null) {
                                // With the cache service bound the download starts by direct call;
                                // otherwise a DOWNLOAD intent with AUTOPLAY set and the
                                // PendingIntent is sent to start it.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(item2.uri, false, true, sender);
                                } else {
                                    intent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", item2.uri);
                                    intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT", sender);
                                    startService(intent);
                                }
                                // Both return values are discarded here.
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Both play commands simply play the row.
                case 14:
                case 15:
                    playTrackAt(trackIndex);
                    String eventAction = getEventName();
                    String eventTitle = getActivityTitleForAnalytics();
                    break;

                // Cancel download needs the bound cache service; without it the command does
                // nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.uri);
                        }
                    }
                    break;

                // Plain download: a bound cache service is called directly, otherwise a DOWNLOAD
                // intent with AUTOPLAY false starts the service.
                case 12:
                    if (playlist != null) {
                        item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            if (item2.isDownloadable() && !item2.type.isLiveStream()) {
                                if (audioCacheService == null) {
                                    intent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", item2.uri);
                                    intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
                                    startService(intent);
                                } else {
                                    audioCacheService.download(item2.uri);
                                }
                            }
                        }
                    }
                    break;
                // Delete cached file, by direct call or by a DELETE intent when the cache service
                // is not bound.
                case 19:
                    if (playlist != null) {
                        item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", item2.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCachedFile(item2.uri);
                            }
                        }
                    }
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service holds.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Restart from the start: the service's current track is sought to 0 and its
                // stored cache progress reset; any other row only has its cache progress reset,
                // which needs the cache service. The list is redrawn only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean highlight = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            highlight = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                                highlight = true;
                            }
                        }
                        if (highlight) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    // Group ids not handled here go to the superclass.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    //endregion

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
     * primaryColor of -1 means take the colour from the toolbar theme; if there is no toolbar
     * theme, accentColor keeps its previous value. Example: onCreate calls this with -1 and
     * onToolbarSwatchReady later with a real colour, which then becomes the accent.
     */
    @SuppressWarnings("deprecation")
    private void applyThemeColors(int primaryColor) {
        if (primaryColor == -1) {
            // Look for accent color in toolbar theme
            int styleId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (styleId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, styleId));
                accentColor = primaryColor;
            }
        } else {
            accentColor = primaryColor;
        }
        // secondaryColor equals accentColor unless a toolbar theme exists, in which case
        // ThemeUtils derives it from the accent.
        secondaryColor = accentColor;

        int styleId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (styleId != 0) {
            Context context = ThemeUtils.getThemedContext(this, styleId);
            secondaryColor = ThemeUtils.getSecondaryColor(context, accentColor);
        }

        // Transport buttons and time labels take the accent colour, the shuffle and repeat
        // indicators the secondary colour; missing views are skipped.
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(accentColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(accentColor);
        }
        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        timeView = (TextView) findViewById(R.id.time_total);
        if (timeView != null) {
            timeView.setTextColor(accentColor);
        }
    }

    //region Overrides
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pending info item, the last stream uri with no result, the info dialog strings
        // and the refresh flags so onCreate can rebuild this state after recreation.
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while info is showing;
        // otherwise the previous trackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Restoring is done in onCreate, which reads the same keys.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1604263067_fcfb8b5768_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * The parent activity class names come from a string-array resource.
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play, pause, stop, previous, next, shuffle and repeat all arrive here by view id.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play hands the service this playlist and starts the current track, or track 0
                // when there is no playlist, with player type 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    String eventAction = getEventName();
                    String eventTitle = getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service holds this playlist, previous and next go to the service;
                // otherwise only the local current index moves and the list is redrawn to mark it.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the mode
                // getShuffleMode reports.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Rotate OFF -> ONE_TRACK -> ALL_TRACKS -> OFF
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local broadcast manager used for all three receivers registered in onStart.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        boolean showingInfo = false;
        boolean gettingInfo = false;

        setToolbarTitle(R.string.Audioplayer_1604263067_fcfb8b5768_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With the inflated id set to View.NO_ID the inflated root keeps the id given in its
            // own layout file.
            stub.setInflatedId(View.NO_ID);

            View view = stub.inflate();
            if (view == null) {
                // Hides the stub when inflation returns no view.
                stub.setVisibility(View.GONE);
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
        ImageButton buttonView = (ImageButton) findViewById(R.id.prev);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }
        buttonView = (ImageButton) findViewById(R.id.next);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }
        buttonView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }
        buttonView = (ImageButton) findViewById(R.id.indicator_repeat);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells the RecyclerView that adapter changes do not change its own size, so it
        // skips relayout of itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppIdentifiers.getAppId(this);
        }

        if (savedInstanceState != null) {
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;

            lastBad7Html = savedInstanceState.getString("LastBad7Html");

            // A saved pending item means a fetch was running; gettingInfo makes the playlist load
            // below use age 0.
            Object o = savedInstanceState.getParcelable("GettingTrackInfo");
            if (o != null) {
                pendingItem = (AudioItem) o;
                if (pendingItem != null) {
                    gettingInfo = true;
                }
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // A restored status text is shown at once, before the service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The auto-play track is read only on a fresh launch, so recreation after rotation
            // does not restart a track.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A fresh launch that did not come from a notification will auto-play track 0 once the
        // service and playlist are ready.
        autoPlayOnStart = savedInstanceState == null && !fromNotification;

        // If the manager is already loading or expanding, no new request is sent; the pending
        // work's broadcast will deliver the playlist.
        boolean isLoading = Audioplayer_1604263067_fcfb8b5768_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoading) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1604263067_fcfb8b5768_track_types, R.array.Audioplayer_1604263067_fcfb8b5768_track_files);
            if (playlistExpandable) {
                // Age 0 while track info is showing or being fetched; otherwise 86400000
                // milliseconds, one day.
                long age = showingInfo || gettingInfo ? 0L : 86400000L;
                refreshNeeded = true;
                loadPlaylist(age);
            } else {
                // Non-expandable playlists are built at once from the four resource arrays, using
                // the same id string as expandPlaylist and the persisted shuffle and repeat modes.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1604263067_fcfb8b5768/playlist_6";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1604263067_fcfb8b5768_track_files,
                        R.array.Audioplayer_1604263067_fcfb8b5768_track_titles,
                        R.array.Audioplayer_1604263067_fcfb8b5768_track_descriptions,
                        R.array.Audioplayer_1604263067_fcfb8b5768_track_types);
                resourceExpander.buildMode = Playlist.BuildMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            // On recreation the restored flags are kept; on a fresh launch they are worked out
            // again from the resource arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1604263067_fcfb8b5768_track_types, R.array.Audioplayer_1604263067_fcfb8b5768_track_files);
                refreshNeeded = playlistExpandable;
            }
            // Only an expansion, not a plain load, shows the refresh animation here.
            if (Audioplayer_1604263067_fcfb8b5768_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads a content ad into the layout slot; onDelayedAdLoad loads it again.
        AdManager.loadContentAd(this, adLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 makes applyThemeColors take the colour from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels a running info fetch so its callback does not run for a destroyed activity, and
        // drops the service reference.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestart() {
        // Expandable playlists are checked again on return: an EXPANDED status triggers a new
        // expansion and a SAVED status a load with a one-day age; other statuses do nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1604263067_fcfb8b5768_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * True whenever the service holds this activity's playlist, whether or not audio is actually
     * playing.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M no runtime check exists, so writing settings counts as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing telephony service is treated as telephony present; only PHONE_TYPE_NONE counts as
     * no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * swatchColor of -1 means no swatch, which leaves the controls bar background alone; colours
     * are applied either way.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int primaryColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout topBar = (LinearLayout) findViewById(R.id.music_controls);
            if (topBar != null) {
                topBar.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(primaryColor);
    }

    @Override
    public void onPause() {
        // Saves the list scroll position and current track each time the activity pauses.
        super.onPause();
        saveListPosition();
        paused = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        paused = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1604263067_fcfb8b5768_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // bindRequested covers a bind still waiting for its connection, so that binding is
        // released too.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so the next onStart looks them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to audio player service and prepare to receive broadcast messages
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev849382.app975363.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound takes the return value of bindService, so a failed bind is tried again on
            // the next onStart.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        IntentFilter intentFilter;
        // The null checks pair with onStop, which unregisters each receiver and sets it back to
        // null.
        if (audioServiceReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * Shared-preferences file that holds the shuffle and repeat modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Stores the first fully visible row, 0 when none is fully visible, with the playlist's
     * playback state and current index, in the activity's own preferences file.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = 0;
            int max = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (max != -1) {
                index = max;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the row saved by saveListPosition, 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Needs both the timer and the current-time label; before the label has been looked up nothing
     * starts.
     */
    private void startTitleBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Hands the new playlist to the service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Example: the service is on index 3, but row 3 of the new list is another track; the
        // service's current item is looked up in the new list, found at 5, and 5 becomes current.
        // If neither item nor uri is found, the index is -1 and the new list keeps its own.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.initialize();

                // Callers have already stored the new list in playlist, so this tests whether the
                // service's list differs from it; a service holding another playlist is left as it
                // is.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when the item at that index in the new
                    // list is the track the service reports as current. Otherwise the current item
                    // is searched in the new playlist, first as an item and then by its uri.
                    if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newPlaylist.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list takes the service's playback state before the service gets it.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    /**
     * LOADED and EXPANDED replace the playlist with the manager's current one, restore the
     * persisted modes and hand it to the service; NOT_LOADED starts an expansion; ERROR stops the
     * animation after a failed expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean samePlaylist;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            Playlist newPlaylist;

            if ("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                samePlaylist = true;
                // Computed before the playlist is replaced. The test parses as no service OR
                // (service has a list AND it differs), so a service with no list leaves
                // samePlaylist true, and a null service leaves it false, which keeps the
                // setPlaylist call below from running without a service.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    samePlaylist = false;
                }
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                newPlaylist = Audioplayer_1604263067_fcfb8b5768_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A freshly loaded list is saved back through the manager.
                    savePlaylist();

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                    }
                }
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                samePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    samePlaylist = false;
                }
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                newPlaylist = Audioplayer_1604263067_fcfb8b5768_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }

                // The refresh animation stops after an expansion even when the manager returned no
                // playlist.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The status extra must name a PlaylistStatus constant, since Enum.valueOf
                    // throws for any other string.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sets this playlist as the manager's current playlist before sending SAVE for the same JSON
     * file name used by load and expand.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1604263067_fcfb8b5768_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263067_fcfb8b5768_playlist.json");
        Audioplayer_1604263067_fcfb8b5768_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Sets a newly built automatic playlist as the manager's current one, then sends EXPAND with
     * the four resource array ids, the file name and save-after-expanding; the result returns as
     * PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Context ctx = getApplicationContext();
        Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768.PlaylistManager.action.EXPAND",
                null, ctx, Audioplayer_1604263067_fcfb8b5768_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1604263067_fcfb8b5768/playlist_6";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1604263067_fcfb8b5768_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1604263067_fcfb8b5768_track_files);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1604263067_fcfb8b5768_track_titles);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1604263067_fcfb8b5768_track_descriptions);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1604263067_fcfb8b5768_track_types);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263067_fcfb8b5768_playlist.json");
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first call and afterwards passes it the new list, restores the scroll
     * position, then runs the one-time auto-play check when a service is connected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1604263067_fcfb8b5768));
        } else {
            // Otherwise, just hand the adapter the new playlist
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restore the saved list position
        restoreListPosition();

        if (playlist != null && audioService != null) {
            // Pending auto-play runs only when the service is stopped, or is paused on a
            // different playlist. autoPlayTrack is cleared even when nothing was played.
            if (autoPlayTrack >= 0) {
                boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !currentPlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayOnStart) {
                boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !currentPlaylist) {
                    playTrackAt(0);
                }
            } else {
                // Nothing was pending, so the flags are left as they are.
                return;
            }
            autoPlayOnStart = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The saved mode wins. loadSavedRepeatMode returns null only when there are no preferences,
     * and only then do the playlist, the service or OFF apply.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: saved value first, then the playlist, the service and finally
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Defaults to OFF when nothing is saved; Enum.valueOf throws if the stored string is not a
     * RepeatMode name.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ?
                Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) :
                null;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ?
                Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) :
                null;
    }

    /**
     * Checked with the shared static checker and the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Negative positions are ignored; any other tapped row is played.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);

        String eventAction = getEventName();
        String eventTitle = getActivityTitleForAnalytics();
    }

    /**
     * Item id is the row position and group id the command, which onContextItemSelected reads
     * back. The ringtone entry also needs telephony; a missing item still gets a generic header
     * and the sound and share entries.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled != false && hasTelephony()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled != false) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled != false) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled != false) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Chooses the layout that onCreate's findViewById calls search.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the return from the write-settings screen opened by
        // requestWriteSettingsPermission; if writing is now allowed the storage step resumes with
        // the saved type and track, otherwise the request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingPermissionCode, pendingTrackIndex);
                }
            } else {
                pendingPermissionCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the pending type and track, then asks before opening the system screen; OK opens it
     * for this app's package with result code 50, while cancel or dismiss clears the request.
     */
    private void requestWriteSettingsPermission(final int type, final int trackIndex) {
        pendingPermissionCode = type;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev849382.app975363"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * With the menu item present the action view expands now; otherwise progressWhenReady stays
     * true and onCreateOptionsMenu starts it later.
     */
    private void startRefreshAnimation() {
        boolean startWhenReady = true;
        if (refreshMenuItem != null) {
            startWhenReady = false;
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
        progressWhenReady = startWhenReady;
    }

    /**
     * Collapses the item if it exists and clears any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Rebuilds the playback controls from the service when it holds this playlist, or resets them
     * to the idle no_track state otherwise.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    // The seek bar maximum is the track duration, so progress and position
                    // broadcasts share its units.
                    seekBar.setMax(duration);
                    // The title is rewritten only when the view is not cached or the status is
                    // empty or no_track, so an error or stream title already shown stays.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    String timeText;
                    // A position of -1 means none is known, shown as 0:00; the duration uses the
                    // same -1 rule.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        timeText = TimeFormat.format(pos);
                    } else {
                        seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setCurrentTimeText(timeText);
                    duration = audioService.getDuration();
                    timeText = duration != -1 ? TimeFormat.format(duration) : "0:00";
                    setTotalTimeText(timeText);
                    if (audioService.isPlaying()) {
                        // While audio plays, progressUpdater starts a one-second refresh cycle.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                        // Only user drags seek, and only when the service holds this playlist;
                        // progress set by code does not feed back into a seek.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar s) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar s) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Idle state: disabled seek bar at zero, play button shown, both clocks at 0:00,
                // the no_track title, blinking, and a list redraw to clear row markers.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                startTitleBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Records the text in statusText before showing it, so later checks compare against what was
     * last set even if the view is missing.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Each tick flips the current-time label between visible and invisible, giving a blink while
     * playback is idle or preparing.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Refreshes seek bar and clock each second while the service reports playing, and stops
     * rescheduling once it does not; a position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };
    //endregion

    private boolean differsFromLastHtml(String uri) {
        return uri != null && !uri.equals(lastBad7Html);
    }
}
