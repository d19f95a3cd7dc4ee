/*
 * Shows a playlist of audio tracks and keeps its transport controls, seek bar, title and list rows
 * in step with a bound playback service, a bound cache service and a playlist manager service.
 * onCreate either builds the playlist directly from resource arrays or asks the manager to load or
 * expand it, and the result comes back through PlaylistManagerReceiver, which stores it in
 * currentPlaylist and hands it to the playback service when that service holds no list or the same
 * list. onStart binds both services and registers three local receivers, and onStop undoes all of
 * it, so most callbacks check for a null service or view first. Shuffle and repeat choices are
 * kept in shared preferences and mirrored onto both the local playlist and the service's playlist.
 * A per-track context menu sets ringtone, notification or alarm sounds after permission checks,
 * shares a track, drives cache downloads and opens a track info dialog that background info tasks
 * fill in.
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

public class Audioplayer_1604263327_903637e035 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstLaunch = true;

    /**
     * One checker is held statically and shared by every instance; isParentReachable is its only
     * use in this class.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * -1 means not yet resolved; onCreate replaces it with AppIdentifiers.getAppId, and the share
     * paths pass it to AppIdentifiers.getAppName for fallback text.
     */
    int appColor = -1;
    private AudioCacheService audioCacheService;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Together with pendingTrackIndex, this remembers which sound type (1 ringtone, 2
     * notification, 3 alarm) and which track were asked for while a permission dialog or the
     * system settings screen is open. -1 in either field means nothing is pending, and every
     * outcome path resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Title text colour from onToolbarSwatchReady, used as the background of the music controls
     * bar.
     */
    private int activityToolbarColor;

    /**
     * True when the track resource arrays need the manager service to expand them. It decides
     * between load and direct build in onCreate, between saving and skipping in onStop, and
     * whether onRestart reloads; it survives rotation through the saved state.
     */
    private boolean playlistExpandable;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The list the screen shows. After the playback service connects with the same playlist, this
     * field is switched to the service's own instance, so index and playback state changes made by
     * the service show up here directly.
     */
    private Playlist currentPlaylist;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask = null;

    private CacheBinding cacheBinding;
    /**
     * Set from the bindService return value in onStart and to true on connection, so a failed bind
     * leaves it false and onStop does not call unbindService for it.
     */
    private boolean cacheServiceBound;
    private Toast toast = null;
    /**
     * Both colour fields start with a placeholder value that applyThemeColors replaces;
     * primaryColor tints active controls and secondaryColor tints inactive indicators.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound becomes true only in onServiceConnected; bindPending is true from the
     * bindService call until onStop. Together they stop onStart from binding twice before the
     * connection arrives and tell onStop whether unbindService is needed.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * These flags decide which entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on them; all start true.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;

    private boolean shareAllowed = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action is shown or removed.
     */
    private boolean shareMenuEnabled = true;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    private View trackInfoView;

    /**
     * The trackInfo fields hold what dialog 2 displays. They are written by showTrackInfo, saved
     * in onSaveInstanceState and read back in onCreate, so the dialog can be rebuilt with the same
     * text and scroll offset after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched while the progress dialog (id 3) is up; onPrepareDialog
     * reads it to start the fetch, and it is saved as a parcelable so onCreate treats a restore as
     * still showing info.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info fetch; it is cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    InfoTask infoTask;
    /**
     * Uri of the last live stream whose info lookup returned no result. It is volatile because it
     * is written from a posted runnable and read in onPrepareDialog, and a repeat request for the
     * same uri skips the network fetch and shows the item's own data at once.
     */
    volatile String lastBadHtml;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives local broadcasts from the playback service. Every action is ignored while the
     * service holds a different playlist, because the early return runs before the action is
     * examined.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
                intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                // The state extra must be the name of an AudioService.PlaybackState constant;
                // valueOf throws for any other string.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        // On Stopped the title is cleared, except when it is still unset or
                        // already shows the no-track placeholder, which is kept.
                        if (statusText == null || statusText.equals(getString(R.string.no_track))) {
                            break;
                        }
                        setTrackTitle("");
                        break;
                    // Preparing already shows the pause button and resets seek bar and time to
                    // zero, so a new track starts from a clean display before its duration is
                    // known.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // While paused the current-time label blinks through blinkTimer; every
                        // other state calls stopBlink, which makes the label visible again.
                        startBlink();
                        break;
                    case Playing:
                        // Playing runs the full refresh, which sets the seek bar maximum from the
                        // duration and starts the one-second progress poll.
                        updateNowPlayingUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so rows can reflect the new
                // playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position arrives in the same units as getDuration, which
                    // updateNowPlayingUi used as the seek bar maximum; a missing extra reads as 0.
                    int position = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setTimeCurrent(TimeFormat.format(position));
                    return;
                }
                return;
            }
            if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track placeholder. Non-empty text is replaced
                // by an empty title only when the service exists and is Stopped and the title
                // currently shows something other than the placeholder; for example, a stopped
                // service sending "Song A" while the title shows "Song B" leaves the title blank.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (!(audioService == null || audioService.getState() != AudioService.PlaybackState.Stopped || statusText == null || statusText.equals(getString(R.string.no_track)))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
                return;
            }
            if ("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            if ("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)) {
                // An error without a message extra leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives the results of LOAD, EXPAND and SAVE requests sent to the manager service. The
     * playlist itself is not in the intent; it is read from the manager's static
     * getLoadedPlaylist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Playlist currentPlaylist;
            boolean syncPlaying;
            if ("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before currentPlaylist is replaced: true when the service holds no
                // playlist or the same playlist as the one being replaced, and only then is the
                // service switched to the new list below.
                syncPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(Audioplayer_1604263327_903637e035.this.currentPlaylist));
                // Modes are read before the field changes because getShuffleMode and getRepeatMode
                // may fall back to currentPlaylist; the stored choices then overwrite whatever
                // modes the loaded list carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                currentPlaylist = Audioplayer_1604263327_903637e035_PlaylistManager.getLoadedPlaylist();
                if (currentPlaylist != null) {
                    Audioplayer_1604263327_903637e035.this.currentPlaylist = currentPlaylist;
                    Audioplayer_1604263327_903637e035.this.currentPlaylist.repeatMode = repeatMode;
                    Audioplayer_1604263327_903637e035.this.currentPlaylist.shuffleMode = shuffleMode;

                    // syncPositions copies the service's current index onto the new list before
                    // the view refresh, so the highlighted row matches the playing track.
                    syncPositions(Audioplayer_1604263327_903637e035.this.currentPlaylist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Only the LOADED path writes the list back to the file; the EXPANDED path
                    // relies on the SAVE_AFTER_EXPANDING extra sent with the expand request.
                    savePlaylistToFile();
                    if (syncPlaying) {
                        audioService.setPlaylist(Audioplayer_1604263327_903637e035.this.currentPlaylist);
                        audioService.errorCount = 0;
                    }
                    updateNowPlayingUi();
                    // The blink starts only when the service exists, plays this playlist, is
                    // Paused and the timer exists; updateNowPlayingUi never starts it, so a paused
                    // session needs this call to blink after a reload.
                    if (!(audioService == null || !isCurrentPlaylistPlaying() || audioService.getState() != AudioService.PlaybackState.Paused || blinkTimer == null)) {
                        blinkTimer.start();
                    }
                    return;
                }
                return;
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports that nothing was loaded, the list is rebuilt from the
                // resource arrays by expansion, which also starts the refresh animation.
                expandPlaylist();
                return;
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                syncPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(Audioplayer_1604263327_903637e035.this.currentPlaylist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                currentPlaylist = Audioplayer_1604263327_903637e035_PlaylistManager.getLoadedPlaylist();
                if (currentPlaylist != null) {
                    Audioplayer_1604263327_903637e035.this.currentPlaylist = currentPlaylist;
                    Audioplayer_1604263327_903637e035.this.currentPlaylist.repeatMode = repeatMode;
                    Audioplayer_1604263327_903637e035.this.currentPlaylist.shuffleMode = shuffleMode;

                    syncPositions(Audioplayer_1604263327_903637e035.this.currentPlaylist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (syncPlaying) {
                        audioService.setPlaylist(Audioplayer_1604263327_903637e035.this.currentPlaylist);
                        audioService.errorCount = 0;
                    }
                }
                // The refresh animation stops whether or not the manager returned a playlist.
                stopRefreshAnimation();
                return;
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The status extra must be the name of a PlaylistStatus constant; only
                    // ERROR_EXPANDING has an effect, stopping the animation, and a missing status
                    // does nothing.
                    switch (PlaylistStatus.valueOf(statusName)) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            return;
                        default:
                            return;
                    }
                }
                return;
            } else {
                return;
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev849382.app975363.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to ServiceBinder and the service taken from its serviceRef; the
            // checks that follow allow the result to be null.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            serviceBound = true;
            updateNowPlayingUi();
            // Same paused-blink rule as after a playlist load: blink only when this playlist is
            // paused in the service.
            if (!(audioService == null || !isCurrentPlaylistPlaying() || audioService.getState() != AudioService.PlaybackState.Paused || blinkTimer == null)) {
                blinkTimer.start();
            }
            if (currentPlaylist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // Reconciles the two lists. A service with no list or an empty one is given ours;
                // a service already on the same playlist is kept and its instance becomes
                // currentPlaylist and the adapter's list, so both sides share one object; a
                // service on any other list is left alone here.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                } else if (currentPlaylist.isSamePlaylist(servicePlaylist)) {
                    currentPlaylist = servicePlaylist;
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // A track requested by the launching intent wins over the default first-track
                // start. Either starts only when the service is stopped, or paused on a different
                // list. Both flags are cleared so rebinding later does not start playback again.
                boolean playlistMatched = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                // Worked example: a launch intent with AutoPlayTrack 3 and a stopped service plays
                // track 3; the same intent with the service paused on this same playlist plays
                // nothing, and the flag is still cleared.
                if (pendingAutoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistMatched)) {
                        playTrack(pendingAutoPlayTrack);
                    }
                    pendingAutoPlayTrack = -1;
                    playFirstTrack = false;
                } else if (playFirstTrack) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistMatched)) {
                        playTrack(0);
                    }
                    playFirstTrack = false;
                }
            }
            // Indicators are redrawn after connection because the mode getters can fall back to
            // the service's modes.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the bound flag is cleared; audioService keeps its reference until onDestroy
            // sets it to null.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheServiceBound = true;
            // setCurrentFile and then mergeAndDeleteFile run in that order on every connection,
            // with the shared cache file name first and this activity's own cache file second.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteFile("Audioplayer_1604263327_903637e035_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Unlike the playback connection, a cache disconnect drops the service reference at
            // once, so later cache calls take their intent-based fallbacks.
            cacheServiceBound = false;
            audioCacheService = null;
            cacheBinding = null;
        }
    };

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, -1 when absent. It is read only on
     * a fresh create, so recreation after rotation does not start playback again, and it is
     * cleared once used.
     */
    private int pendingAutoPlayTrack = -1;
    /**
     * Mirrors the last text passed to setTrackTitle even when the view is missing, is saved across
     * recreation, and is compared with the no-track placeholder to decide whether a title may be
     * overwritten.
     */
    private String statusText;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * True on a fresh launch that did not come from a notification; it requests one start of track
     * 0 and is cleared after the first attempt.
     */
    private boolean playFirstTrack;
    /**
     * Null until the options menu is built, and when the refresh entry is removed from it.
     */
    private MenuItem refreshMenuItem;
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * Records that a refresh animation was asked for before the menu existed; onCreateOptionsMenu
     * starts it then, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh entry stays in the options menu; set only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;

    /**
     * Each tick alternates the current-time label between 0 (VISIBLE) and 4 (INVISIBLE). Starting
     * from blinkVisible false, the first tick hides the label and sets the flag true, and the next
     * shows it again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? 0 : 4);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second while it is playing and reposts itself; the first tick that
     * finds playback stopped does not repost, which ends the loop. Because it runs only while both
     * the service and the seek bar are set, onStop nulling seekBar also stops it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setTimeCurrent(TimeFormat.format(position));
                } else {
                    // A position of -1 means none is known; the progress call passes -1, which a
                    // SeekBar clamps to 0, and the label shows 0:00.
                    seekBar.setProgress(position);
                    setTimeCurrent("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(Audioplayer_1604263327_903637e035.this.progressUpdater, 1000L);
                }
            }
        }
    };
    /**
     * True while the track info dialog (id 2) is shown; cleared by its OK button or cancel, and
     * saved so a restore can reopen it.
     */
    boolean showingTrackInfo;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the share icon stays in the toolbar
                // instead of the overflow.
                shareMenuItem.setShowAsAction(2);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(2);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh entry is kept only for expandable playlists; if expansion began before the
        // menu existed, its animation is started now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                // This entry only shows a toast, whatever the playback state.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // Refresh saves the scroll position first, because the expanded list arrives later
                // and refreshPlaylistView restores that position.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // Repeat entries do nothing without a playlist and then fall through to the base
                // class as unhandled.
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.share: {
                Intent shareIntent;
                String shareText = "";
                // Share text comes from the service when it has a track: "listening to" plus the
                // now-playing text, then a space and the uri if the item is remote. Otherwise it
                // comes from the local list's current item through buildListeningText, and if both
                // are empty it names the app.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, new Object[]{nowPlayingText});
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    shareText = buildListeningText(currentPlaylist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, new Object[]{AppIdentifiers.getAppName(this, appColor)});
                }
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                // The shuffle entries change the mode but leave handled false, so the base class
                // also receives them.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop goes through a service intent built from the service's own stop action
                    // and class.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled ? true : super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem item2 = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Defaults to the off entry, so any repeat mode other than ONE_TRACK or ALL_TRACKS
                // checks off.
                int repeatMenuItemId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        repeatMenuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatMenuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item2 = subMenu.findItem(repeatMenuItemId);
                if (item2 != null) {
                    item2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Starts setting a track as ringtone (type 1), notification (2) or alarm (3) sound, first
     * making sure external storage write permission is granted. The request is stored in the
     * pending fields so the permission result callback can finish it.
     */
    private void setSoundForTrack(int type, int index) {
        pendingPermissionType = type;
        pendingTrackIndex = index;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionDialog(
                        getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1604263327_903637e035.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                Audioplayer_1604263327_903637e035.this.pendingPermissionType);
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Audioplayer_1604263327_903637e035.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
            return;
        }

        // Types map to the ringtone constants of the platform's RingtoneManager: 1 to
        // TYPE_RINGTONE (1), 2 to TYPE_NOTIFICATION (2), 3 to TYPE_ALARM (4); any other type does
        // nothing.
        switch (type) {
            case 1:
                setRingtoneOrSound(index, 1);
                break;
            case 2:
                setRingtoneOrSound(index, 2);
                break;
            case 3:
                setRingtoneOrSound(index, 4);
                break;
            default:
                break;
        }
        // The request is finished at this point, so the pending fields are cleared.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingTrackIndex, 4);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // The pending fields are cleared after every result, including codes passed to the base
        // class.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Gives "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev849382.app975363.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);

            bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and sets the field back to null, so each start registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // Called before the service connects, this usually puts the controls in their idle state
        // until onServiceConnected refreshes them.
        updateNowPlayingUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1604263327_903637e035_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds even when the connection has not arrived yet, because bindService was already
        // called, and clears both flags for the next onStart.
        if (serviceBound || bindPending) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping these view references makes later updates look them up again and stops the
        // progress poll, which needs seekBar.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
        stopBlink();
    }

    @Override
    public void onDestroy() {
        // Cancels any running info fetch so its callback does not arrive after the activity is
        // gone.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        // These keys must match the reads in onCreate, including "LastBad7Html".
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the manager's saved status decides what happens on return:
        // EXPANDED expands again, SAVED reloads with a maximum age of 86400000 ms (24 hours), and
        // any other status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1604263327_903637e035_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause so refreshPlaylistView can restore it later.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only raises a flag; the retained object comes from the base class.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1604263327_903637e035_activity_title);
    }

    /**
     * Asks the manager service to write the playlist to its JSON file. The static loaded playlist
     * is set before the service starts because the manager takes the list from there, not from the
     * intent.
     */
    void savePlaylistToFile() {
        Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1604263327_903637e035_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263327_903637e035_playlist.json");
        Audioplayer_1604263327_903637e035_PlaylistManager.setLoadedPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * Named preferences for the shuffle and repeat modes; the scroll position uses the activity's
     * own getPreferences store instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored mode wins. Because the stored lookup defaults to SEQUENTIAL whenever preferences
     * exist, the fallbacks to currentPlaylist, then the service, then SEQUENTIAL apply only if
     * getPrefs gives null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getStoredShuffleMode();

        if (shuffleMode == null) {
            if (currentPlaylist != null) {
                shuffleMode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.ShuffleMode getStoredShuffleMode() {
        SharedPreferences prefs = getPrefs();

        // A stored string that is not a ShuffleMode constant name makes valueOf throw.
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Same order as getShuffleMode: stored mode, then currentPlaylist, then the service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getStoredRepeatMode();

        if (repeatMode == null) {
            if (currentPlaylist != null) {
                repeatMode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private Playlist.RepeatMode getStoredRepeatMode() {
        SharedPreferences prefs = getPrefs();

        // A stored string that is not a RepeatMode constant name makes valueOf throw.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Shows currentPlaylist in the list, restores the scroll position and then carries out at most
     * one pending auto-start.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created once, with this activity as click and context menu listener;
        // later calls only swap in the current playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(Audioplayer_1604263327_903637e035.this, Audioplayer_1604263327_903637e035.this,
                    Audioplayer_1604263327_903637e035.this, currentPlaylist, R.layout.audio_list_row_audioplayer_1604263327_903637e035));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreListPosition();
        if (!(currentPlaylist == null || audioService == null)) {
            // A pending auto-play index takes precedence over playFirstTrack, and both are cleared
            // once tried, whether or not playback started.
            if (pendingAutoPlayTrack >= 0) {
                boolean playlistMatched = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                // Auto-start only happens when the service reports isStopped, or when it is paused
                // on a different list. A matching paused session is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistMatched)) {
                    playTrack(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;
            } else {
                // With nothing pending there is nothing to clear, so the method returns here.
                if (!playFirstTrack) {
                    return;
                }
                boolean playlistMatched = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistMatched)) {
                    playTrack(0);
                }
            }
            playFirstTrack = false;
        }
    }

    private void restoreListPosition() {
        // The stored index defaults to 0, the top of the list.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the index of the first fully visible row, plus the playlist's playback state name and
     * current index, using a synchronous commit.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // No fully visible row gives -1, which is stored as 0.
            if (firstIndex == -1) {
                firstIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstIndex);
                    if (currentPlaylist != null) {
                        edit.putString("playerState", currentPlaylist.playbackState.name());
                        edit.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Marks trackIndex current in the local list, then, when the adapter has an item there and the
     * service exists, gives the service the list and sends a play intent carrying the index;
     * otherwise only the local index changes.
     */
    private void playTrack(int trackIndex) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem trackItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;

        if (trackItem != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.errorCount = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            // When bound the UI refreshes now; otherwise it binds again using the play intent, and
            // onServiceConnected refreshes the UI.
            if (serviceBound) {
                updateNowPlayingUi();
            } else {
                bindPending = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private void stopBlink() {
        // Stopping the blink also forces the label visible, so it is not left hidden mid-blink;
        // nothing happens while the view is unknown.
        if (!(blinkTimer == null || timeCurrentView == null)) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Looks up the seek bar when it is missing, then sets progress and time to zero.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    @Override
    public void onItemClick(int index) {
        // Negative indexes, such as a position not bound to a row, are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The view is looked up lazily, so text set before the layout exists is dropped.
     */
    private void setTimeCurrent(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    private void setTimeTotal(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, which keeps the last title for
     * saving and placeholder checks.
     */
    private void setTrackTitle(String titleText) {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * True only when service and playlist both exist and the service's list is the same playlist;
     * it does not check whether anything is playing.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService == null || currentPlaylist == null || !currentPlaylist.isSamePlaylist(audioService.getPlaylist())) ? false : true;
    }

    /**
     * With no service, or with the service on another list, every control is reset to its idle
     * state. Otherwise the seek bar max is the duration in the same units as getCurrentPosition.
     */
    private void updateNowPlayingUi() {
        // The seek bar is looked up again each time because onStop drops the reference.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            int trackLength;
            if (audioService == null || !isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setTimeCurrent("0:00");
                setTimeTotal("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                // The seek bar maximum is the duration, so positions and user drags use the same
                // units as getCurrentPosition and seekTo.
                trackLength = audioService.getDuration();
                seekBar.setMax(trackLength);
                // The title takes the now-playing text only when the view was never looked up or
                // the title is empty or the placeholder, so a message set by a broadcast is not
                // overwritten.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // trackLength is reused for the position and then for the duration; -1 from either
                // means unknown and shows 0:00.
                trackLength = audioService.getCurrentPosition();
                String timeCurrent;
                if (trackLength != -1) {
                    seekBar.setProgress(trackLength);
                    timeCurrent = TimeFormat.format(trackLength);
                } else {
                    seekBar.setProgress(0);
                    timeCurrent = "0:00";
                }
                setTimeCurrent(timeCurrent);
                trackLength = audioService.getDuration();
                setTimeTotal(trackLength != -1 ? TimeFormat.format(trackLength) : "0:00");
                if (audioService.isPlaying()) {
                    // Starts the one-second progress poll while playing.
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            // The listener is replaced on every refresh; only user drags seek, and only when the
            // service plays this playlist, while the time label follows the drag either way.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isCurrentPlaylistPlaying()) {
                            audioService.seekTo(progress);
                        }
                        setTimeCurrent(TimeFormat.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {

        // Exactly one of play and pause is visible: pause only when playback is running on this
        // playlist. For example, the service playing another list still shows play here.
        boolean showPause = isPlaying && isCurrentPlaylistPlaying();

        if (playButton == null) {
            //initialize the play button
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {

                //hide the play button
                playButton.setVisibility(View.GONE);
            } else {

                //show the play button
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            //initialize the pause button
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {

                //show the pause button
                pauseButton.setVisibility(View.VISIBLE);
            } else {

                //hide the pause button
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * maxAge is in milliseconds; onCreate passes 0 when restoring an info dialog and 86400000 (24
     * hours) otherwise.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1604263327_903637e035_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263327_903637e035_playlist.json");
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * SHUFFLE keeps the current drawable and takes primaryColor; every other mode gets the plain
     * shuffle drawable and secondaryColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int colorInt = secondaryColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    colorInt = primaryColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
            }
            shuffleIndicator.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one drawable and ALL_TRACKS the plain repeat drawable, both
     * tinted primaryColor; OFF and any other value use the plain drawable in secondaryColor. The
     * filter set at the end is the one that stays.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatModeIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatModeIndicator != null) {
            int colorInt = secondaryColor;
            switch (repeatMode) {
                case OFF:
                    repeatModeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ONE_TRACK:
                    repeatModeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorInt = primaryColor;
                    break;
                case ALL_TRACKS:
                    repeatModeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatModeIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    colorInt = primaryColor;
                    break;
                default:
                    repeatModeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
            }
            repeatModeIndicator.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A navTextColor of -1 means the colour is taken from the toolbar_theme attribute; if that
     * attribute is missing, primaryColor keeps its previous value. secondaryColor is derived from
     * primaryColor through the themed context, or equals it when there is no theme.
     */
    private void applyThemeColors(int navTextColor) {
        if (navTextColor == -1) {
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                navTextColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
                primaryColor = navTextColor;
            }
        } else {
            primaryColor = navTextColor;
        }
        secondaryColor = primaryColor;
        int primaryThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (primaryThemeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, primaryThemeId), primaryColor);
        }
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleText = (TextView) findViewById(R.id.track_title);
        if (trackTitleText != null) {
            trackTitleText.setTextColor(primaryColor);
        }
        TextView timeCurrentText = (TextView) findViewById(R.id.time_current);
        if (timeCurrentText != null) {
            timeCurrentText.setTextColor(primaryColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotalText = (TextView) findViewById(R.id.time_total);
        if (timeTotalText != null) {
            timeTotalText.setTextColor(primaryColor);
        }
    }

    private void setRingtoneOrSound(int trackIndex, int ringtoneType) {
        // Checks in this order: external storage mounted, playlist present, index valid, item not
        // a live stream, and telephony available, which is needed only for the ringtone type 1.
        // Each failure shows its own toast; only a pass sends the item, playlist folder and type
        // to SetRingtoneService.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
            return;
        }
        if (currentPlaylist != null) {
            AudioItem item = null;
            if (currentPlaylist.isValidIndex(trackIndex)) {
                item = currentPlaylist.getItem(trackIndex);
            }
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                } else if (hasTelephony() || ringtoneType != 1) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.folder);
                    intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the RingtoneManager type values 1, 2 and 4 and throws IllegalArgumentException
     * for anything else; the callers here pass only those.
     */
    private String getSoundTypeName(int type) {
        int resId = 0;
        switch (type) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(resId);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Builds a playlist with the same id and modes as onCreate's, stores it as the manager's
     * loaded playlist, and sends the four track resource array ids with a request to save after
     * expanding. The application context keeps the intent from holding this activity.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1604263327_903637e035_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1604263327_903637e035/playlist_11";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Playlist newPlaylist = expander.build();
        Audioplayer_1604263327_903637e035_PlaylistManager.setLoadedPlaylist(newPlaylist);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1604263327_903637e035_track_files);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1604263327_903637e035_track_titles);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1604263327_903637e035_track_descriptions);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1604263327_903637e035_track_types);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263327_903637e035_playlist.json");
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * The same click listener serves both buttons, and the callers tell them apart by the which
     * argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * With the menu entry available the action view expands now; otherwise the request is
     * remembered in startProgressWhenReady until onCreateOptionsMenu runs.
     */
    private void startRefreshAnimation() {
        boolean startProgress = true;

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgress = false;
        }
        startProgressWhenReady = startProgress;
    }

    /**
     * The pending flag is cleared even without a menu entry, so a later menu build does not start
     * a stale animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 50 is the write-settings request code. When the permission is now granted and a
            // request is pending, setSoundForTrack runs again and goes on to its storage
            // permission check; if it was refused, the pending request is cleared.
            case 50:
                if (canWriteSettings()) {
                    if ((pendingPermissionType != -1) && (pendingTrackIndex != -1)) {
                        setSoundForTrack(pendingPermissionType, pendingTrackIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onToolbarSwatchReady(int titleTextColor, int navTextColor) {
        // -1 means the swatch gave no title colour, leaving the controls background unchanged.
        if (titleTextColor != -1) {
            activityToolbarColor = titleTextColor;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(activityToolbarColor);
            }
        }
        applyThemeColors(navTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int vId = v.getId();
            switch (vId) {
                case R.id.next:
                    // When the service plays this list, next goes to the service; otherwise only
                    // the local list advances with reason MANUAL and the rows redraw, and with no
                    // list a toast is shown.
                    if (isCurrentPlaylistPlaying()) {
                        startService(new Intent(audioService.getNextAction(), null, Audioplayer_1604263327_903637e035.this, audioService.getClass()));
                        return;
                    }
                    if (currentPlaylist != null) {
                        currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, Audioplayer_1604263327_903637e035.this, audioService.getClass()));
                    }
                    return;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, Audioplayer_1604263327_903637e035.this, audioService.getClass()));
                    }
                    return;
                case R.id.play:
                    if (audioService != null) {
                        // Play always hands the service the local list and asks for its current
                        // index, or 0 when there is no list, so it restarts from this screen's
                        // selection.
                        audioService.setPlaylist(currentPlaylist);
                        audioService.errorCount = 0;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                        return;
                    }
                    return;
                case R.id.prev:
                    // Previous follows the same three cases as next.
                    if (isCurrentPlaylistPlaying()) {
                        startService(new Intent(audioService.getPreviousAction(), null, Audioplayer_1604263327_903637e035.this, audioService.getClass()));
                        return;
                    }
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.indicator_shuffle:
                    // The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a short
                    // toast.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        return;
                    }

                case R.id.indicator_repeat:
                    // The repeat button cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and
                    // ALL_TRACKS back to OFF.
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the mode on the local list and on the service's list, then redraws the indicator,
     * stores the choice and shows the optional toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            // The local list is reshuffled on every selection of SHUFFLE, even when it was already
            // shuffled.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }

        Playlist playlist;
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        } else {
            playlist = null;
        }

        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // The service's list is reshuffled only when its order differs from the local list or
            // there is no local list; when both fields hold the same instance the order already
            // matches, so it is shuffled once, not twice.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (currentPlaylist == null || !playlist.hasSameOrder(currentPlaylist))) {
                playlist.shuffle();
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * One Toast is reused, so quick repeated taps replace the text instead of queuing toasts; null
     * or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Applies the mode to the service and the local list, redraws the indicator, stores the choice
     * and shows the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * False when the cache service is unbound or the name is null or empty; otherwise checks the
     * file at the path the cache service gives for that name.
     */
    private boolean isCachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // Brings the cache states of the playlist's items in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1604263327_903637e035 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.currentPlaylist;
            boolean cachedMismatch = false;
            if (playlist != null && this.activity.audioCacheService != null) {
                boolean isCaching = CacheSettings.isCachingEnabled();
                boolean isAutoCache = CacheSettings.isAutoDownloadEnabled();
                int count;
                if (this.activity.audioService != null) {
                    boolean isCurrentPlaylist = this.activity.currentPlaylist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    if (isCurrentPlaylist) {
                        currentItem = this.activity.audioService.getCurrentItem();
                    } else {
                        // When the service plays another list, items are compared against
                        // AudioItem.empty() instead of null, so isPlayingItem is false for them.
                        currentItem = AudioItem.empty();
                    }
                    count = this.activity.currentPlaylist.size();
                    cachedMismatch = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem automataItem = this.activity.currentPlaylist.getItem(i);
                        if (automataItem != null) {
                            String itemUri = automataItem.uri;
                            boolean isPlayingItem = automataItem.isSameAs(currentItem);
                            if (this.activity.audioCacheService.hasItem(itemUri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(itemUri);
                                // A complete entry is marked incomplete when caching is off or its
                                // file is gone. A DOWNLOADED but incomplete entry becomes complete
                                // when the file exists, otherwise its state is reset to NONE.
                                if (cacheItem.complete) {
                                    if (!(isCaching && this.activity.isCachedFileExists(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setComplete(itemUri, false);
                                        cachedMismatch = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isCaching && this.activity.isCachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setComplete(itemUri, true);
                                    } else {
                                        this.activity.audioCacheService.setStatus(itemUri, CacheItem.CacheState.NONE);
                                    }
                                    cachedMismatch = true;
                                }
                                CacheItem.CacheState itemState = cacheItem.state;
                                // With auto download on, queued items start downloading when
                                // downloadable and not live streams. An entry still marked PLAYING
                                // or STREAMING that is not the service's current item on this list
                                // is set to STOPPED.
                                if (isAutoCache && itemState == CacheItem.CacheState.QUEUED) {
                                    if (automataItem.isDownloadable() && !automataItem.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(automataItem.uri);
                                    }
                                } else if ((itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isPlayingItem)) {
                                    this.activity.audioCacheService.setStatus(itemUri, CacheItem.CacheState.STOPPED);
                                    cachedMismatch = true;
                                }
                            }
                            // The service's current item gets STREAMING or PLAYING while playing,
                            // depending on isStreaming, and PAUSED while paused.
                            if (isCurrentPlaylist && isPlayingItem) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setStatus(itemUri, CacheItem.CacheState.STREAMING);
                                        cachedMismatch = true;
                                    } else {
                                        this.activity.audioCacheService.setStatus(itemUri, CacheItem.CacheState.PLAYING);
                                        cachedMismatch = true;
                                    }
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setStatus(itemUri, CacheItem.CacheState.PAUSED);
                                    cachedMismatch = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service only the completion checks run; no play-state
                    // fixes are made.
                    count = this.activity.currentPlaylist.size();
                    cachedMismatch = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem automataItem = this.activity.currentPlaylist.getItem(i);
                        if (automataItem != null) {
                            String itemUri = automataItem.uri;
                            if (this.activity.audioCacheService.hasItem(itemUri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(itemUri);
                                if (cacheItem.complete) {
                                    if (isCaching && this.activity.isCachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setComplete(itemUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (isCaching && this.activity.isCachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setComplete(itemUri, true);
                                    } else {
                                        this.activity.audioCacheService.setStatus(itemUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                cachedMismatch = true;
                            }
                        }
                    }
                }
            } else if (this.activity.currentPlaylist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }
            return cachedMismatch;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The list redraws only when the task was not cancelled and reported a change.
            if (!isCancelled() && ((Boolean) result).booleanValue() && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The broadcast manager is set up here because onStart registers receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1604263327_903637e035_activity_title);
        // The music controls stub is inflated at once; -1 (View.NO_ID) keeps the stub's own id on
        // the inflated layout, so later lookups by R.id.music_controls find it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            //initialize the play button
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            //set the listener
            this.playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            //initialize the pause button
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            //set the listener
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
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The recycler view must exist in the layout, since it is used here and in many later
        // callbacks without a null check.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appColor == -1) {
            this.appColor = AppIdentifiers.getAppId(this);
        }

        // A restore reopens what the user was seeing: the info dialog state, its texts and scroll,
        // the title, and the refresh flags.
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            wasShowingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                // A pending info fetch also counts as showing info, which makes the playlist load
                // below ignore its cached copy.
                wasShowingTrackInfo = true;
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
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // Auto-play from the intent applies only on a fresh create, so recreation after
            // rotation does not play again.
            pendingAutoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A fresh launch not opened from a notification asks to start track 0 once the list and
        // service are both ready.
        this.playFirstTrack = (savedInstanceState == null && !fromNotification) ? true : false;
        // While the manager is still loading or expanding, no new request is sent; a fresh launch
        // only works out the expandable flag, and a running expansion shows the refresh animation.
        if (Audioplayer_1604263327_903637e035_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1604263327_903637e035_track_types, R.array.Audioplayer_1604263327_903637e035_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audioplayer_1604263327_903637e035_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1604263327_903637e035_track_types, R.array.Audioplayer_1604263327_903637e035_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Expandable playlists are loaded from the saved file; maxAge 0 is passed when
                // restoring the info dialog, 86400000 ms (24 hours) otherwise.
                startPlaylistLoad(wasShowingTrackInfo ? 0L : 86400000L);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays with
                // the stored modes and shown at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1604263327_903637e035/playlist_11";
                builder = builder.fromResources(this, R.array.Audioplayer_1604263327_903637e035_track_files, R.array.Audioplayer_1604263327_903637e035_track_titles,
                        R.array.Audioplayer_1604263327_903637e035_track_descriptions, R.array.Audioplayer_1604263327_903637e035_track_types);

                builder.buildMode = Playlist.BuildMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                this.currentPlaylist = builder.build();
                refreshPlaylistView();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so hardware volume keys adjust media volume on this
        // screen.
        setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take its colours from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyThemeColors(-1);
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no write-settings permission, so it counts as granted.
        return (Build.VERSION.SDK_INT >= 23) ? Settings.System.canWrite(this) : true;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (currentPlaylist != null && currentPlaylist.isValidIndex(index)) {
            AudioItem item = currentPlaylist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setRingtoneOrSound.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
               menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // none.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Sound entries first need the write-settings permission; without it the system
            // settings page is offered, and onActivityResult continues the request.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setSoundForTrack(1, trackIndex);
                    } else {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setSoundForTrack(2, trackIndex);
                    } else {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setSoundForTrack(3, trackIndex);
                    } else {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;
            case 4: {
                if (shareAllowed) {
                    Intent shareIntent;
                    if (this.currentPlaylist != null) {
                        // Share text comes from buildListeningText, falling back to a line naming
                        // the app; a missing item or list shows a toast and starts nothing.
                        AudioItem trackItem = this.currentPlaylist.getItem(trackIndex);
                        if (trackItem != null) {
                            String title = buildListeningText(trackItem);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, new Object[]{AppIdentifiers.getAppName(this, appColor)});
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", title);
                        } else {
                            shareIntent = null;
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        shareIntent = null;
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            case 6: {
                if (this.currentPlaylist != null) {
                    AudioItem trackItem = this.currentPlaylist.getItem(trackIndex);
                    if (trackItem != null) {
                        // The item is remembered and the progress dialog shown; onPrepareDialog
                        // starts the fetch.
                        pendingTrackItem = trackItem;
                        showDialog(3);
                    }
                }
                break;
            }
            case 11: {
                if (this.currentPlaylist != null) {
                    AudioItem trackItem = this.currentPlaylist.getItem(trackIndex);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                        // Download-then-play: a play intent for the service is wrapped in a
                        // PendingIntent together with a nested PendingIntent that reloads the
                        // playlist file. Each gets its own IdGenerator request code, because
                        // PendingIntents that differ only in extras would otherwise be matched to
                        // one another.
                        int loadRequestCode = IdGenerator.next();
                        Playlist playlist = this.currentPlaylist;
                        String trackTitle = trackItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev849382.app975363.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);

                        if (playlist != null) {
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID", playlist.id);
                        }

                        playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1604263327_903637e035_PlaylistManager.getActionPrefix());
                        if (!(trackTitle == null || trackTitle.isEmpty())) {
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", trackTitle);
                        }
                        Intent loadIntent = Audioplayer_1604263327_903637e035_PlaylistManager.buildLoadIntent(this, "Audioplayer_1604263327_903637e035_playlist.json");
                        playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(),
                                loadIntent, 0));

                        PendingIntent playIntentSender = PendingIntent.getService(this, loadRequestCode,
                                playIntent, 0);
                        if (playIntentSender != null) {
                            // With the cache service bound the download starts directly; otherwise
                            // the same request is sent as a DOWNLOAD intent carrying the uri, the
                            // autoplay flag and the play PendingIntent.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(trackItem.uri, false, true, playIntentSender);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", trackItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT", playIntentSender);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return true;
            }
            case 12: {
                if (this.currentPlaylist != null) {
                    AudioItem trackItem = this.currentPlaylist.getItem(trackIndex);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                        if (this.audioCacheService != null) {
                            // Download only, with autoplay false, through the bound cache service
                            // or a DOWNLOAD intent.
                            this.audioCacheService.download(trackItem.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", trackItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                return true;
            }
            case 13: {
                // Cancelling a download needs the bound cache service; without it nothing happens.
                if (!(this.currentPlaylist == null || this.audioCacheService == null)) {
                    AudioItem trackItem = this.currentPlaylist.getItem(trackIndex);
                    if (trackItem != null) {
                        this.audioCacheService.cancelDownload(trackItem.uri);
                    }
                }
                return true;
            }
            case 14:
            case 15:
                playTrack(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                return true;
            case 16:
                if (!(this.audioService == null || this.currentPlaylist == null)) {
                    boolean pause = false;
                    // Pause and stop act only when the chosen row is the service's current track
                    // on this same playlist.
                    if (this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(trackIndex)) {
                        pause = true;
                    }
                    if (pause) {
                        this.audioService.errorCount = 0;
                        this.audioService.setAutoResume(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                }
                return true;
            case 17:
                if (!(this.audioService == null || this.currentPlaylist == null)) {
                    boolean stop = false;
                    if (this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(trackIndex)) {
                        stop = true;
                    }
                    if (stop) {
                        this.audioService.errorCount = 0;
                        this.audioService.setAutoResume(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                }
                return true;
            case 18:
                if (!(this.audioService == null || this.currentPlaylist == null)) {
                    boolean restart = false;
                    boolean changed = false;
                    // Restart on the playing track seeks the service to 0 and clears the cached
                    // progress; on any other track only the cached progress is cleared, which
                    // needs the cache service. The rows redraw only when something changed.
                    if (this.currentPlaylist.isSamePlaylist(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(trackIndex)) {
                        restart = true;
                    }
                    if (restart) {
                        this.audioService.errorCount = 0;
                        this.audioService.setAutoResume(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.currentPlaylist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.currentPlaylist.getUri(trackIndex), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            case 19: {
                if (this.currentPlaylist != null) {
                    AudioItem trackItem = this.currentPlaylist.getItem(trackIndex);
                    if (trackItem != null) {
                        // Deletes the cached file directly when bound, otherwise through a DELETE
                        // intent to the cache service.
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCachedFile(trackItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", trackItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Example: title "Song", artist "A", year "1999" gives "Song (A, 1999)", with " " and the uri
     * appended when shareable. With no title the uri alone is used. A non-empty result is wrapped
     * in listening_to; an empty one is returned as is.
     */
    private String buildListeningText(AudioItem trackItem) {
        String listeningText = "";
        if (trackItem != null) {
            String title = trackItem.title;
            if (title != null && title.length() > 0) {
                String artist = trackItem.artist;
                String album = trackItem.album;
                String year = trackItem.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Metadata parts present are joined with ", " inside parentheses in the order
                // artist, album, year; for example, album "B" and year "2001" with no artist give
                // "Song (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    String metadata = title + " (";
                    if (hasArtist) {
                        metadata = (metadata + artist);
                        if (hasAlbum) {
                            metadata = (metadata + ", " + album);
                        }
                        if (hasYear) {
                            metadata = (metadata + ", " + year);
                        }
                    } else if (hasAlbum) {
                        metadata = (metadata + album);
                        if (hasYear) {
                            metadata = (metadata + ", " + year);
                        }
                    } else if (hasYear) {
                        metadata = (metadata + year);
                    }
                    title = metadata + ")";
                }
                // Remote items append a space and the uri; since the title here is non-empty, the
                // space is always added.
                if (trackItem.isRemote()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + trackItem.uri;
                }
                listeningText = title;
            } else if (trackItem.uri != null && trackItem.uri.length() > 0) {
                listeningText = trackItem.uri;
            }
        }
        return listeningText.length() > 0 ? getString(R.string.listening_to, new Object[]{listeningText}) : listeningText;
    }

    /**
     * Runs when an info fetch ends, possibly off the main thread, so the dialog work is posted to
     * the handler. The task and pending item are cleared first so a later cancel or save does not
     * refer to the finished fetch.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        this.infoTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    // Without a result only the item title is shown. With one, the song title is
                    // added after two line separators, and a block lists online or offline status,
                    // current and unique listeners, peak and maximum listeners, and bitrate, one
                    // per line.
                    if (result == null || result == DownloadResult.none()) {
                        Audioplayer_1604263327_903637e035.this.trackInfoTitle = item.title;
                        Audioplayer_1604263327_903637e035.this.trackInfoShoutcast = "";
                    } else {
                        String line = System.getProperty("line.separator");
                        Audioplayer_1604263327_903637e035.this.trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + line + line + result.getSongTitle() : item.title;
                        Audioplayer_1604263327_903637e035.this.trackInfoShoutcast = getString(result.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + line + getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)}) + line + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.peakListeners)}) + line + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.maxListeners)}) + line + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.bitrate)});
                    }
                    // Artist, album and year are always emptied here, so those dialog sections
                    // stay hidden.
                    Audioplayer_1604263327_903637e035.this.trackInfoArtist = "";
                    Audioplayer_1604263327_903637e035.this.trackInfoAlbum = "";
                    Audioplayer_1604263327_903637e035.this.trackInfoYear = "";
                    Audioplayer_1604263327_903637e035.this.trackInfoDescription = item.description;
                    Audioplayer_1604263327_903637e035.this.trackInfoScrollY = 0;
                    Audioplayer_1604263327_903637e035.this.showingTrackInfo = true;
                    showDialog(2);
                    // A live stream that produced no result is remembered, so asking again for the
                    // same uri shows the dialog without another fetch.
                    if ((result == null || result == DownloadResult.none()) && item.type.isLiveStream()) {
                        Audioplayer_1604263327_903637e035.this.lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    private boolean isNotLastBadHtml(String html) {
        // False for null, so a null uri is treated like the remembered one and gets no fetch.
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Stores the pending request, then offers the system write-settings screen for this package.
     * OK opens it with request code 50; cancel or dismiss clears the pending request.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = trackIndex;

        int dialogStringId = R.string.write_settings_permission_request;

        showPermissionDialog(
                getString(dialogStringId), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev849382.app975363"));
                                startActivityForResult(intent, WRITE_SETTINGS_ACTIVITY_REQUESTCODE);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Request code for the write-settings screen, matched in onActivityResult.
     */
    private static final int WRITE_SETTINGS_ACTIVITY_REQUESTCODE = 50;


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3:
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch, forgets the item and
                        // removes the dialog so the next request builds a fresh one; with no task
                        // running it does nothing.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = dlg;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each of the artist, album, year, stream and description sections is shown only when its
        // text is non-empty, with heading, divider and text toggled together; an empty title shows
        // the no-title string instead.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText((trackInfoTitle == null || trackInfoTitle.length() <= 0) ? getString(R.string.track_has_no_title) : trackInfoTitle);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll offset is restored in a posted runnable so it runs after layout;
                    // it is reached only when the description is shown.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                        return;
                    }
                    return;
                }
            }
        } else if (id == 3) {
            // Picks the fetch by item kind: a live stream uses StreamInfoTask unless its uri is
            // the remembered failed one, which shows the dialog at once with an empty result; an
            // asset uses AssetInfoTask on a descriptor opened from the playlist folder plus uri;
            // anything else uses RemoteInfoTask.
            final AudioItem item = this.pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNotLastBadHtml(item.uri)) {
                        this.pendingTrackItem = item;
                        InfoTask.Listener callback = new InfoTask.Listener() {
                            @Override
                            public final void onResult(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        this.infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.none());
                    return;
                }
                final AudioItem audioItem = item;
                this.pendingTrackItem = item;
                InfoTask.Listener callback = new InfoTask.Listener() {
                    @Override
                    public final void onResult(DownloadResult result) {
                        showTrackInfo(audioItem, result);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    this.infoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = this.currentPlaylist != null ? this.currentPlaylist.folder : null;
                        // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or
                        // empty folder opens the uri alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, the dialog is still shown, with a null
                        // result, through the handler.
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingTrackItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    showTrackInfo(audioItem, null);
                                }
                            });
                            return;
                        }
                        return;
                    }
                }
                RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                this.infoTask = remoteTask;
                remoteTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending item the progress dialog is removed through a posted runnable,
            // outside the current prepare call.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Moves the service's position onto a freshly loaded or expanded playlist and then installs
     * that playlist in the service. The local currentPlaylist here is the service's list, not the
     * field. When the service holds a different instance with matching content, the current index
     * is copied across. If the new list's item at that index is not the one the service plays, the
     * item is searched for by identity first and then by uri. A service with no playlist still
     * receives the new one.
     */
    private void syncPositions(Playlist playlist) {
        int sourceIndex;
        if (audioService != null && playlist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.initialize();

                // When the service's list equals this activity's current field, no index is copied
                // and only the state below is set.
                if (!currentPlaylist.isEqualTo((Object) Audioplayer_1604263327_903637e035.this.currentPlaylist)) {
                    if (!currentPlaylist.isSamePlaylist(playlist)) {
                        // A service on a different playlist keeps it: this return skips the state
                        // copy and setPlaylist as well.
                        return;
                    }
                    sourceIndex = currentPlaylist.getCurrentIndex();
                    // Example: the service list's index is 5 but the new list's item 5 is not the
                    // service's current item, so the item is searched for with indexOf, then by
                    // uri; if still not found, or no item is playing, the new list's index is left
                    // as it was.
                    if (sourceIndex == -1 || !AudioItem.areSame(playlist.getItem(sourceIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            sourceIndex = playlist.indexOf(currentItem);
                            if (sourceIndex == -1) {
                                sourceIndex = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            sourceIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(sourceIndex)) {
                        playlist.setCurrentIndex(sourceIndex);
                    }
                }
                // The service's playback state is copied onto the new list whenever the service
                // already had a list.
                playlist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
        }
    }
}
