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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

public class Audioplayer_1604263384_5192abb92c extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean sTrackingEnabled = true;
    /**
     * Single static checker shared by every instance of this activity; isParentReachable asks it
     * about the parent under the key "material".
     */
    private static MivorioActivity.ParentChecker parentReachability = new MivorioActivity.ParentChecker();
    /**
     * Vertical scroll offset of the track info dialog's ScrollView. It is read from the live view
     * in onSaveInstanceState, restored in onCreate, applied in onPrepareDialog once the
     * description text is set, and reset to 0 each time showTrackInfo opens a fresh dialog.
     */
    int trackInfoScrollY;
    /**
     * This and the next five strings are the contents of the track info dialog. fillTrackInfo
     * writes them and onPrepareDialog reads them for dialog 2; they are saved in
     * onSaveInstanceState so a recreated activity can show the same text without fetching it
     * again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set before showDialog(3), read by onPrepareDialog
     * to start the fetch, and cleared by showTrackInfo, by cancelling the progress dialog and by
     * onDestroy. It is parcelled into the saved state and read back in onCreate, where a non-null
     * value also marks track info as being restored.
     */
    AudioItem pendingTrackItem;
    /**
     * Info task currently running, if any; it is cancelled with interruption allowed on destroy
     * and when the progress dialog is cancelled.
     */
    InfoTask trackInfoTask;
    /**
     * URL of the last live stream whose status lookup returned nothing; isNewHtml uses it to skip
     * a repeat lookup. Being volatile, a write made on any thread is visible to the others, and it
     * survives recreation under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the value returned by AppIdentifiers.getAppId, which onCreate fills in only while this
     * is still -1; it is passed to AppIdentifiers.getAppName to build the fallback share text.
     */
    int themeColor = -1;
    private Playlist playlist;
    /**
     * Background cache reconciliation task; onStop cancels it and drops the reference.
     */
    private Audioplayer_1604263384_5192abb92c.CacheSyncTask cacheTask;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private CacheBinding metadataLoader;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * One toast reused by showToast, so a quick series of mode changes replaces the visible text
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    private TextView totalTimeView;
    private TextView currentTimeView;
    /**
     * Tint for the main controls, the title and both time labels, and for shuffle or repeat when
     * active. The initial value stays until applyThemeColors assigns a theme or swatch color.
     */
    private int accentColor = -536870913;
    /**
     * Tint for inactive shuffle and repeat indicators; applyThemeColors derives it from the accent
     * and the toolbar theme, or copies the accent when no toolbar theme is set.
     */
    private int secondaryColor = -536870913;
    private TextView titleView;
    private View trackInfoView;
    /**
     * True from onServiceConnected until either onServiceDisconnected or onStop.
     */
    private boolean serviceBound = false;
    private boolean cacheBound;
    /**
     * Set when bindService has been called but the connection may not have arrived yet, so onStart
     * does not bind a second time and onStop still unbinds a binding that never connected.
     */
    private boolean bindRequested = false;
    /**
     * These five flags gate the ringtone, notification, alarm and share context entries and the
     * share toolbar action; each starts as true.
     */
    private boolean ringtoneOptionEnabled = true;
    private boolean notificationOptionEnabled = true;
    private boolean alarmOptionEnabled = true;
    private boolean shareOptionEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Visibility the blinker applies on its next tick; it flips after every tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so it is bound to the looper of the thread that constructs it;
     * showTrackInfo and the error paths of onPrepareDialog post their dialog work through it.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none. It is consumed
     * once, by whichever of the service connection or refreshPlaylistView first sees both a
     * playlist and a service, and it is cleared even when playback is not started.
     */
    private int autoPlayTrack = -1;
    /**
     * Pending sound request while a permission dialog or the system settings screen is open: the
     * type (1 ringtone, 2 notification, 3 alarm, also used as the permission request code) and the
     * playlist index it applies to. Both return to -1 once the request is carried out or
     * abandoned.
     */
    private int permissionRequest = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    /**
     * True when the playlist is built through the playlist manager service instead of directly
     * from resources; it turns on the refresh action, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; onCreateOptionsMenu removes the item when this
     * is false.
     */
    private boolean needRefreshAction;
    /**
     * Set when refresh progress was requested before the menu existed; onCreateOptionsMenu then
     * starts it.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;
    /**
     * True while the track info dialog is open; the dialog's OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;
    private int toolbarColor;
    /**
     * True only on a fresh launch that did not come from a notification. It lets the first track
     * start playing once, after which it is cleared.
     */
    private boolean initialLoad;
    private boolean retainingInstance;
    /**
     * Last text passed to setTrackTitle. It survives recreation, and several places compare it
     * with the no_track string to decide whether the title may be overwritten.
     */
    private String statusText;
    /**
     * Connection for AudioService. On connect it adopts or hands over the playlist, brings back
     * the paused blink and may start the pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference to the service; audioService can still come out null,
            // and the checks that follow allow for that.
            Audioplayer_1604263384_5192abb92c.this.audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
            Audioplayer_1604263384_5192abb92c.this.serviceBound = true;
            // Refreshed first so the seek bar, labels and buttons reflect the service before the
            // playlist handover below.
            Audioplayer_1604263384_5192abb92c.this.refreshPlaybackUi();
            // A service already paused on this playlist gets its blinking time label back, since
            // onStop stopped the blinker.
            if(Audioplayer_1604263384_5192abb92c.this.audioService != null && Audioplayer_1604263384_5192abb92c.this.isCurrentPlaylistPlaying() && Audioplayer_1604263384_5192abb92c.this.audioService.getState() == AudioService.PlaybackState.Paused && Audioplayer_1604263384_5192abb92c.this.blinker != null) {
                Audioplayer_1604263384_5192abb92c.this.blinker.start();
            }

            // Three outcomes: the service holds the same playlist, so its instance replaces ours
            // and the adapter shows it; the service holds nothing, so it receives ours; or it
            // holds a different non-empty playlist, which is left as it is.
            if(Audioplayer_1604263384_5192abb92c.this.playlist != null && Audioplayer_1604263384_5192abb92c.this.audioService != null) {
                Playlist serviceQueue = Audioplayer_1604263384_5192abb92c.this.audioService.getPlaylist();
                if(serviceQueue != null && serviceQueue.size() != 0) {
                    if(Audioplayer_1604263384_5192abb92c.this.playlist.isSamePlaylist(serviceQueue)) {
                        // The service's instance carries the live current index and state, so the
                        // list shows that one rather than the copy loaded here.
                        Audioplayer_1604263384_5192abb92c.this.playlist = serviceQueue;
                        // errorCount is zeroed and auto-resume switched off on both handovers in
                        // this method, as playTrackAt also does.
                        Audioplayer_1604263384_5192abb92c.this.audioService.errorCount = 0;
                        Audioplayer_1604263384_5192abb92c.this.audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)Audioplayer_1604263384_5192abb92c.this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(serviceQueue);
                        }
                    }
                } else {
                    Audioplayer_1604263384_5192abb92c.this.audioService.setPlaylist(Audioplayer_1604263384_5192abb92c.this.playlist);
                    Audioplayer_1604263384_5192abb92c.this.audioService.errorCount = 0;
                    Audioplayer_1604263384_5192abb92c.this.audioService.setAutoResume(false);
                }

                // && binds tighter than ||, so this reads stopped OR (paused AND different
                // playlist). Stopped gives true; paused on this playlist gives false; paused on
                // another playlist gives true; playing gives false. Right after an empty service
                // received ours the playlists match, so a paused service does not qualify there.
                boolean canAutoPlay = Audioplayer_1604263384_5192abb92c.this.audioService.isStopped() || Audioplayer_1604263384_5192abb92c.this.audioService.isPaused() && !Audioplayer_1604263384_5192abb92c.this.playlist.isSamePlaylist(Audioplayer_1604263384_5192abb92c.this.audioService.getPlaylist());
                // A track named by the launch intent wins over the initial first-track start. Both
                // markers are cleared whether or not playback began, so the auto-play is tried at
                // most once per launch.
                if(Audioplayer_1604263384_5192abb92c.this.autoPlayTrack >= 0) {
                    if(canAutoPlay) {
                        Audioplayer_1604263384_5192abb92c.this.playTrackAt(Audioplayer_1604263384_5192abb92c.this.autoPlayTrack);
                    }
                    Audioplayer_1604263384_5192abb92c.this.autoPlayTrack = -1;
                    Audioplayer_1604263384_5192abb92c.this.initialLoad = false;
                } else if(Audioplayer_1604263384_5192abb92c.this.initialLoad) {
                    if(canAutoPlay) {
                        Audioplayer_1604263384_5192abb92c.this.playTrackAt(0);
                    }
                    Audioplayer_1604263384_5192abb92c.this.initialLoad = false;
                }
            }

            // getShuffleMode and getRepeatMode read the saved preferences first, so the indicators
            // show the stored choice.
            Audioplayer_1604263384_5192abb92c.this.updateShuffleIndicator(Audioplayer_1604263384_5192abb92c.this.getShuffleMode());
            Audioplayer_1604263384_5192abb92c.this.updateRepeatIndicator(Audioplayer_1604263384_5192abb92c.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService is left as it was.
            Audioplayer_1604263384_5192abb92c.this.serviceBound = false;
        }
    };
    /**
     * Connection for AudioCacheService. On connect it selects the shared cache file name and calls
     * mergeAndDeleteFile with this activity's own cache file name.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            Audioplayer_1604263384_5192abb92c.this.cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            Audioplayer_1604263384_5192abb92c.this.cacheBound = true;
            Audioplayer_1604263384_5192abb92c.this.cacheService.setCurrentFile("audio_cache.dat");
            Audioplayer_1604263384_5192abb92c.this.cacheService.mergeAndDeleteFile("Audioplayer_1604263384_5192abb92c_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Dropping the service reference makes the context actions fall back to starting the
            // cache service by intent.
            Audioplayer_1604263384_5192abb92c.this.cacheBound = false;
            Audioplayer_1604263384_5192abb92c.this.cacheService = null;
            Audioplayer_1604263384_5192abb92c.this.metadataLoader = null;
        }
    };
    // Toggles the current time label on and off while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Nothing happens before the time label has been found, which setCurrentTimeText does
            // on its first call.
            if(Audioplayer_1604263384_5192abb92c.this.currentTimeView != null) {
                if(Audioplayer_1604263384_5192abb92c.this.blinkVisible) {
                    Audioplayer_1604263384_5192abb92c.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Audioplayer_1604263384_5192abb92c.this.currentTimeView.setVisibility(View.INVISIBLE);
                }

                // Flipping after each tick makes consecutive ticks alternate between visible and
                // invisible.
                Audioplayer_1604263384_5192abb92c.this.blinkVisible = !Audioplayer_1604263384_5192abb92c.this.blinkVisible;
            }

        }
    });
    /**
     * Polls the service once per second while it plays. It reposts itself on the seek bar only
     * when isPlaying is true, so pausing or stopping ends the loop, and once onStop nulls seekBar
     * the next run does nothing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if(Audioplayer_1604263384_5192abb92c.this.audioService != null) {
                if(Audioplayer_1604263384_5192abb92c.this.seekBar != null) {
                    int position = Audioplayer_1604263384_5192abb92c.this.audioService.getCurrentPosition();
                    // A position of -1 means the service reports none; the label then shows 0:00.
                    if(position != -1) {
                        Audioplayer_1604263384_5192abb92c.this.seekBar.setProgress(position);
                        Audioplayer_1604263384_5192abb92c.this.setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        Audioplayer_1604263384_5192abb92c.this.seekBar.setProgress(position);
                        Audioplayer_1604263384_5192abb92c.this.setCurrentTimeText("0:00");
                    }

                    if(Audioplayer_1604263384_5192abb92c.this.audioService.isPlaying()) {
                        Audioplayer_1604263384_5192abb92c.this.seekBar.postDelayed(Audioplayer_1604263384_5192abb92c.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Starts as STREAM; onStart replaces it with the value from PodcastPreferences.getPlayerType.
     */
    public Audioplayer_1604263384_5192abb92c() {
        this.playerType = PlayerType.STREAM;
    }

    /**
     * Dispatches the control bar buttons by view id. Play, pause and stop need the service
     * reference and do nothing without it; previous and next fall back to moving the local
     * playlist cursor when the service is not on this playlist.
     */
    @Override
    public void onClick(View v) {
        if(v != null) {
            int id = v.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    // The current playlist is handed over before every play, so the service plays
                    // this list even if it was on another one.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.errorCount = 0;
                    // The intent carries the service's own action string and class, so
                    // startService delivers the command to the service's onStartCommand. The track
                    // index falls back to 0 when there is no playlist.
                    Intent service = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
                    service.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
                    service.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                    this.startService(service);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                // isCurrentPlaylistPlaying only means the service holds this playlist, not that it
                // is playing; then the service moves the track. Otherwise only the local cursor
                // moves and the list is redrawn to show the new selection.
                if(this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), (Uri)null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getNextAction(), (Uri)null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle) {
                // SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL; setShuffleMode
                // shows the string as a toast.
                if(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
                // step.
                Playlist.RepeatMode prop = this.getRepeatMode();
                switch(prop) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Always returns "audio_event", the lower-cased activity type followed by _event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1604263384_5192abb92c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Request codes 1, 2 and 3 are the sound types that requestStoragePermissionThenSet passed as
     * codes. A grant (result 0, PackageManager.PERMISSION_GRANTED) sets that sound for the pending
     * track; an empty result array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setSoundFromTrack(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setSoundFromTrack(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    this.setSoundFromTrack(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Pending state is cleared after every result, including codes handed to super, so a later
        // result cannot act on an old track.
        this.permissionRequest = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if(position < 0) {
            return;
        }

        this.playTrackAt(position);
        getEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Each entry stores its action in the group id and the track position in the item id, and
     * onContextItemSelected reads both back. Groups added here are 6 info, 1 ringtone, 2
     * notification, 3 alarm and 4 share. An invalid position leaves the menu empty and without a
     * header.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem menuItem = this.playlist.getItem(position);
            if(menuItem != null) {
                menu.setHeaderTitle(menuItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires hasTelephony.
            if(this.ringtoneOptionEnabled && this.hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.notificationOptionEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmOptionEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareOptionEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Reads the action from the group id and the track position from the item id, as laid down by
     * onCreateItemContextMenu; groups 11 to 19 cover cache and playback actions. Unknown groups,
     * and an item id of -1, go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // Track info: the item is parked in pendingTrackItem and showDialog(3) leads to
        // onPrepareDialog, which starts the fetch. True is returned even when there is no
        // playlist.
        if(groupId == 6) {
            if(this.playlist != null) {
                AudioItem track = this.playlist.getItem(itemId);
                if(track != null) {
                    this.pendingTrackItem = track;
                    this.showDialog(3);
                }
            }
            return true;
        }

        switch(groupId) {
            // Sound types 1 to 3 first need WRITE_SETTINGS. With it, the flow moves on to the
            // storage permission check; without it, the system settings screen is opened and
            // onActivityResult resumes the flow on return.
            case 1:
                if(this.ringtoneOptionEnabled) {
                    if(this.canWriteSettings()) {
                        this.requestStoragePermissionThenSet(1, itemId);
                    } else {
                        this.requestWriteSettingsThenSet(1, itemId);
                    }
                }
                break;
            case 2:
                if(this.notificationOptionEnabled) {
                    if(this.canWriteSettings()) {
                        this.requestStoragePermissionThenSet(2, itemId);
                    } else {
                        this.requestWriteSettingsThenSet(2, itemId);
                    }
                }
                break;
            case 3:
                if(this.alarmOptionEnabled) {
                    if(this.canWriteSettings()) {
                        this.requestStoragePermissionThenSet(3, itemId);
                    } else {
                        this.requestWriteSettingsThenSet(3, itemId);
                    }
                }
                break;
            case 4:
                if(this.shareOptionEnabled) {
                    Intent shareIntent = null;
                    if(this.playlist != null) {
                        AudioItem track = this.playlist.getItem(itemId);
                        if(track != null) {
                            // getNowPlayingText returns empty only when the track has neither a
                            // title nor a URI; the share text then falls back to the listening_to
                            // string with the app name.
                            String msg = this.getNowPlayingText(track);
                            if(msg.length() == 0) {
                                msg = this.getString(R.string.listening_to, AppIdentifiers.getAppName(this, this.themeColor));
                            }

                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", msg);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if(shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            // Download-then-play, only for cacheable tracks that are not live streams. The play
            // intent is wrapped in a PendingIntent that the cache service receives to play the
            // track once downloaded. The load intent carried inside it points at this playlist's
            // JSON file. Extras do not tell PendingIntents apart, and flag 0 returns an existing
            // match unchanged. Each one therefore gets its own IdGenerator.next() value, so an
            // older intent with the same action and stale extras is not reused.
            case 11:
                if(this.playlist != null) {
                    AudioItem track = this.playlist.getItem(itemId);
                    // Only tracks that can be downloaded and are not live streams qualify; other
                    // tracks produce no action and no message.
                    if(track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        int playRequestCode = IdGenerator.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = track.title;
                        Intent playIntent = new Intent("com.mivorio.dev849382.app975363.audio.action.PLAY", (Uri)null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                        if(currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID", currentPlaylist.id);
                        }

                        playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1604263384_5192abb92c_PlaylistManager.getActionPrefix());
                        if(title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", title);
                        }

                        Intent loadIntent = Audioplayer_1604263384_5192abb92c_PlaylistManager.createLoadIntent(this, "Audioplayer_1604263384_5192abb92c_playlist.json");
                        playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent service = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                        if(service != null) {
                            // A bound cache service takes the request directly; otherwise the
                            // service is started with a DOWNLOAD intent carrying the same URI, the
                            // auto-play flag and the play PendingIntent as extras.
                            if(this.cacheService != null) {
                                this.cacheService.startDownload(track.uri, false, true, service);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT", service);
                                this.startService(downloadIntent);
                            }

                            getEventName();
                            this.getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download without playback, either directly or through a DOWNLOAD intent with
            // AUTOPLAY false, for the same kind of track as above.
            case 12:
                if(this.playlist != null) {
                    AudioItem track = this.playlist.getItem(itemId);
                    if(track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        if(this.cacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", track.uri);
                            downloadIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                        } else {
                            this.cacheService.download(track.uri);
                        }
                    }
                }
                break;
            // Cancelling only happens through a bound cache service.
            case 13:
                if(this.playlist != null && this.cacheService != null) {
                    AudioItem track = this.playlist.getItem(itemId);
                    if(track != null) {
                        this.cacheService.cancelDownload(track.uri);
                    }
                }
                break;
            // Both groups play the chosen track.
            case 14:
            case 15:
                this.playTrackAt(itemId);
                getEventName();
                this.getActivityTitleForAnalytics();
                break;
            // Pause applies only when the chosen row is the service's current track in this same
            // playlist; any other row is ignored.
            case 16:
                if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.errorCount = 0;
                    this.audioService.setAutoResume(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass()));
                }
                break;
            // Stop, under the same condition as pause.
            case 17:
                if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.errorCount = 0;
                    this.audioService.setAutoResume(false);
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                // Restarts a track from the beginning. For the service's current track it seeks to
                // 0 and resets the stored cache progress; for any other track it resets only the
                // stored progress, which needs a bound cache service. The list is redrawn only
                // when something changed.
                if(this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.errorCount = 0;
                        this.audioService.setAutoResume(false);
                        this.audioService.seekTo(0);
                        if(this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if(this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                        changed = true;
                    }

                    if(changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the cached copy through the bound cache service, or else by starting it
                // with a DELETE intent.
                if(this.playlist != null) {
                    AudioItem track = this.playlist.getItem(itemId);
                    if(track != null) {
                        if(this.cacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", track.uri);
                            this.startService(deleteIntent);
                        } else {
                            this.cacheService.deleteCachedFile(track.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Every recognized group reports the item as handled, even when a guard skipped the
        // action.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * After super, the content ad is loaded into the contentAdLayout container.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels the info task and clears the pending track and the service reference before super
     * runs.
     */
    @Override
    public void onDestroy() {
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Parent activity class names come from the activity_000_classes string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsThenSet.
     * resultCode is not consulted; canWriteSettings is asked again instead. If writing is now
     * allowed and a sound request is pending, the flow continues with the storage permission step;
     * if writing is still not allowed, the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 50) {
            if(this.canWriteSettings()) {
                if(this.permissionRequest != -1 && this.pendingTrackIndex != -1) {
                    this.requestStoragePermissionThenSet(this.permissionRequest, this.pendingTrackIndex);
                }
            } else {
                this.permissionRequest = -1;
                this.pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets up views, restores saved state, works out the auto-play markers and then either builds
     * the playlist or asks the manager for it. Services are bound later in onStart, so the
     * playlist may be ready before or after the service connection, and both paths handle
     * auto-play.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1604263384_5192abb92c_activity_title);
        ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if(controlsStub != null) {
            // -1 is View.NO_ID, so the inflated root keeps whatever id the controls layout
            // declares.
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(-1);
            View parentView = controlsStub.inflate();
            if(parentView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Play and pause are kept in fields for updatePlayPauseButtons; the other four buttons
        // only need their click listener.
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton playerButton = (ImageButton)this.findViewById(R.id.prev);
        if(playerButton != null) {
            playerButton.setOnClickListener(this);
        }

        playerButton = (ImageButton)this.findViewById(R.id.next);
        if(playerButton != null) {
            playerButton.setOnClickListener(this);
        }

        playerButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if(playerButton != null) {
            playerButton.setOnClickListener(this);
        }

        playerButton = (ImageButton)this.findViewById(R.id.indicator_repeat);
        if(playerButton != null) {
            playerButton.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Filled once; a value already set is kept.
        if(this.themeColor == -1) {
            this.themeColor = AppIdentifiers.getAppId(this);
        }

        boolean restoringTrackInfo;
        if(savedInstanceState != null) {
            // restoringTrackInfo becomes true when the info dialog was open or a fetch was in
            // flight; it makes the playlist load below use a max age of 0.
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.pendingTrackItem != null) {
                restoringTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The restored title is put back on the label at once.
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent localIntent = this.getIntent();
        boolean fromNotification;
        if(localIntent != null) {
            // The AutoPlayTrack extra is honoured only on first creation; after recreation this
            // stays -1, so rotating does not start the track again.
            this.autoPlayTrack = savedInstanceState == null ? localIntent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = localIntent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }

        // A fresh start from the launcher gives true; a start from the notification, or any
        // recreation, gives false.
        this.initialLoad = savedInstanceState == null && !fromNotification;

        // With the manager idle, an expandable playlist is requested from it with a max age of
        // 86400000 ms (24 hours), or 0 while track info is shown or restored. Otherwise the
        // playlist is built here from the four resource arrays and shown at once.
        if(!Audioplayer_1604263384_5192abb92c_PlaylistManager.isBusy(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1604263384_5192abb92c_track_types, R.array.Audioplayer_1604263384_5192abb92c_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1604263384_5192abb92c/playlist_12";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Audioplayer_1604263384_5192abb92c_track_files, R.array.Audioplayer_1604263384_5192abb92c_track_titles, R.array.Audioplayer_1604263384_5192abb92c_track_descriptions, R.array.Audioplayer_1604263384_5192abb92c_track_types);
                resourceExpander.buildMode = Playlist.BuildMode.AUTOMATIC;
                resourceExpander.shuffleMode = this.getShuffleMode();
                resourceExpander.repeatMode = this.getRepeatMode();
                resourceExpander.ownerClassName = this.getClass().getName();
                this.playlist = resourceExpander.build();
                this.refreshPlaylistView();
            }
        } else {
            // The manager is mid-operation, so nothing new is requested; its reply reaches
            // PlaylistManagerReceiver once onStart registers it. The expandable flags are
            // recomputed only on a fresh start, since restored state already carries them.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1604263384_5192abb92c_track_types, R.array.Audioplayer_1604263384_5192abb92c_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if(Audioplayer_1604263384_5192abb92c_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change media volume while
        // this screen is in front.
        this.setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }

        // -1 makes applyThemeColors take colors from the toolbar theme until a swatch arrives
        // through onToolbarSwatchReady.
        this.applyThemeColors(-1);
    }

    /**
     * Two managed dialogs: 2 shows track info and 3 is the indeterminate progress shown while that
     * info is fetched. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog1;
        switch(id) {
            case 2:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog1 = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int value) {
                        Audioplayer_1604263384_5192abb92c.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1604263384_5192abb92c.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the fetch and removes the dialog,
                        // so the next showDialog(3) builds a new one. With no running task the
                        // cancel leaves state untouched.
                        if(Audioplayer_1604263384_5192abb92c.this.trackInfoTask != null) {
                            Audioplayer_1604263384_5192abb92c.this.trackInfoTask.cancel(true);
                            Audioplayer_1604263384_5192abb92c.this.trackInfoTask = null;
                            Audioplayer_1604263384_5192abb92c.this.pendingTrackItem = null;
                            Audioplayer_1604263384_5192abb92c.this.removeDialog(3);
                        }

                    }
                });
                dialog1 = progressDialog;
                break;
            default:
                dialog1 = super.onCreateDialog(id);
        }

        return dialog1;
    }

    /**
     * Inflates audio_list_options_menu, pins share to the action bar or removes it, and keeps or
     * removes the refresh item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(this.shareActionEnabled) {
            MenuItem openItem = menu.findItem(R.id.share);
            if(openItem != null) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS.
                openItem.setShowAsAction(2);
                if(openItem != null) {
                    openItem.setShowAsAction(2);
                    openItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if(this.needRefreshAction) {
            // The refresh item is remembered so showRefreshProgress and hideRefreshProgress can
            // expand or collapse its action view; a deferred progress request starts now.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * handled stays false for the two shuffle items, so super also receives them. Every other
     * matched item returns true, except the repeat items when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.goto_current_track:
                // This item always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding, so the rebuilt list scrolls back to
                // where the user was.
                this.saveListPosition();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share:
                // Share text order: the service's now-playing text, unless it is the no_track
                // string, plus the remote URL of its current item; otherwise the local current
                // item's text; otherwise the listening_to string with the app name. The service is
                // preferred whenever it has a track, even one from another playlist.
                String msg = "";
                if(this.audioService != null && this.audioService.hasTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        msg = this.getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if(currentItem != null && currentItem.isRemote()) {
                        if(msg.length() > 0) {
                            msg = msg + " ";
                        }

                        msg = msg + currentItem.uri;
                    }
                } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    msg = this.getNowPlayingText(this.playlist.getCurrentItem());
                }

                if(msg.length() == 0) {
                    msg = this.getString(R.string.listening_to, AppIdentifiers.getAppName(this, this.themeColor));
                }

                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", msg);
                this.startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause, so a later refreshPlaylistView can scroll back to
     * it.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2: each of the five sections shows its heading, divider line and text when its
        // value is non-empty and hides all three otherwise. The title is never hidden; it falls
        // back to the track_has_no_title string.
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the pending layout of the new
                        // text.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1604263384_5192abb92c.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

            }
        } else if(id == 3) {
            // Dialog 3 starts the fetch for pendingTrackItem. Live streams query the stream unless
            // its URL failed last time, in which case the dialog opens at once with empty
            // metadata. Other tracks are examined either from the bundled asset's file descriptor
            // or from the remote URI.
            final AudioItem track = this.pendingTrackItem;
            if(track != null) {
                if(track.type.isLiveStream()) {
                    if(this.isNewHtml(track.uri)) {
                        this.pendingTrackItem = track;
                        StreamInfoTask streamTask = new StreamInfoTask(new InfoTask.Listener() {
                            @Override
                            public final void onResult(DownloadResult metadata) {
                                // Null and the shared empty instance both count as failure; the
                                // check against none() compares identity.
                                if(metadata == null || metadata == DownloadResult.none()) {
                                    Audioplayer_1604263384_5192abb92c.this.lastBadHtml = track.uri;
                                }

                                Audioplayer_1604263384_5192abb92c.this.showTrackInfo(track, metadata);
                            }
                        });
                        this.trackInfoTask = streamTask;
                        streamTask.execute(new String[]{track.uri});
                        return;
                    }

                    this.showTrackInfo(track, DownloadResult.none());
                    return;
                }

                this.pendingTrackItem = track;
                InfoTask.Listener listener = new InfoTask.Listener() {
                    @Override
                    public final void onResult(DownloadResult metadata) {
                        Audioplayer_1604263384_5192abb92c.this.showTrackInfo(track, metadata);
                    }
                };
                if(track.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    this.trackInfoTask = assetTask;

                    try {
                        String path = track.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Folder "music" and URI "a.mp3" open "music/a.mp3"; a null or empty
                        // folder opens "a.mp3" as is.
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                        assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackItem = null;
                        if(this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1604263384_5192abb92c.this.showTrackInfo(track, DownloadResult.none());
                                }
                            });
                        }
                        return;
                    }
                }

                RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                this.trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{track.uri});
                return;
            }

            // Without a pending track there is nothing to fetch; the progress dialog is removed in
            // a posted call, after this prepare has returned.
            if(this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1604263384_5192abb92c.this.removeDialog(3);
                    }
                });
            }
        }

    }

    /**
     * Checks the submenu entry that matches the current shuffle and repeat modes; the repeat
     * submenu defaults to its off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu;
        MenuItem checkedItem;
        if(shuffleModeItem != null) {
            subMenu = shuffleModeItem.getSubMenu();
            if(subMenu != null) {
                checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL?R.id.shuffle_mode_off:R.id.shuffle_mode_on);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if(repeatModeItem != null) {
            subMenu = repeatModeItem.getSubMenu();
            if(subMenu != null) {
                int modeId = R.id.repeat_mode_off;
                switch(this.getRepeatMode()) {
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                checkedItem = subMenu.findItem(modeId);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist the manager's status decides: EXPANDED expands again from
     * resources, SAVED reloads the saved file with a 24 hour max age, and any other status leaves
     * the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus listState = Audioplayer_1604263384_5192abb92c_PlaylistManager.getStatus(this);
            if(listState == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(listState == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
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
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys here mirror those read in onCreate. The scroll offset is read from the live dialog only
     * while it is open; otherwise it is not written and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds AudioService with the START action and flag 1 (BIND_AUTO_CREATE) unless it is bound or
     * a bind is pending, binds the cache service, registers the three local receivers once each,
     * then refreshes the controls.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if(!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev849382.app975363.audio.action.START", (Uri)null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, 1);
        }
        if(!this.cacheBound) {
            // cacheBound takes bindService's return value, so it is true as soon as the bind is
            // accepted and onStop unbinds even if the connection never arrived.
            this.cacheBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if(this.audioServiceReceiver == null) {
            // Audio service broadcasts: state, now-playing text, position, track change and error.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audioplayer_1604263384_5192abb92c.AudioServiceReceiver();
            if(this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        if(this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audioplayer_1604263384_5192abb92c.SetRingtoneReceiver();
            if(this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        // Manager replies: loaded, not loaded, saved, expanded and error.
        if(this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audioplayer_1604263384_5192abb92c.PlaylistManagerReceiver();
            if(this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }

        this.refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache task,
     * unbinds both services, unregisters the receivers and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Audioplayer_1604263384_5192abb92c_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }

        if(this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        if(this.serviceBound || this.bindRequested) {
            // audioService itself is kept; only the binding flags are reset.
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if(this.cacheBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheBound = false;
            this.cacheService = null;
        }

        if(this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if(this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // With seekBar null, progressUpdater does nothing on its next run and stops; titleView is
        // looked up again on the next setTrackTitle.
        this.titleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        this.stopBlinking();
    }

    /**
     * textColor -1 means no swatch color for the controls background; detailsColor is passed on,
     * where -1 again falls back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int textColor, int detailsColor) {
        if(textColor != -1) {
            this.toolbarColor = textColor;
            LinearLayout controls = (LinearLayout)this.findViewById(R.id.music_controls);
            if(controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyThemeColors(detailsColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Builds "title (artist, album, year)" from only the non-empty parts. For example, title
     * "Song", artist "A" and year "1999" give "Song (A, 1999)", and album "B" alone gives "Song
     * (B)". Remote items get a space and the URL appended. Without a title, only the URL is used.
     * The result is wrapped in the listening_to string only when it is not empty.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if(item != null) {
            String title = item.title;
            if(title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if(hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    // With an artist, album and year follow it after commas, for example "Song (A,
                    // B, 1999)".
                    if(hasArtist) {
                        details = details + artist;
                        if(hasAlbum) {
                            details = details + ", " + album;
                        }

                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    } else if(!hasAlbum) {
                        // Without artist or album, only a year can fill the brackets, giving "Song
                        // (1999)".
                        if(hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    }

                    title = details + ")";
                }

                // The title is non-empty here, so a remote item always reads title, a space, then
                // the URI.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String url = item.uri;
                if(url != null && url.length() > 0) {
                    text = item.uri;
                }
            }
        }

        // An empty result stays unwrapped, which lets callers test its length and pick their own
        // fallback.
        return text.length() > 0 ? this.getString(R.string.listening_to, text) : text;
    }

    /**
     * Step two of setting a sound. With storage permission already granted it calls
     * setSoundFromTrack at once and clears the pending request. Otherwise it either explains
     * first, when the platform says a rationale should be shown, or asks directly, passing
     * requestType as the request code so onRequestPermissionsResult can finish the job.
     */
    private void requestStoragePermissionThenSet(int requestType, int trackIndex) {
        this.permissionRequest = requestType;
        this.pendingTrackIndex = trackIndex;
        // 0 is PackageManager.PERMISSION_GRANTED.
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // -1 is DialogInterface.BUTTON_POSITIVE; the negative button shares this
                        // listener and drops the request.
                        if(which == -1) {
                            ActivityCompat.requestPermissions(Audioplayer_1604263384_5192abb92c.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1604263384_5192abb92c.this.permissionRequest);
                            return;
                        }

                        Audioplayer_1604263384_5192abb92c.this.permissionRequest = -1;
                        Audioplayer_1604263384_5192abb92c.this.pendingTrackIndex = -1;
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1604263384_5192abb92c.this.permissionRequest = -1;
                        Audioplayer_1604263384_5192abb92c.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            return;
        }

        // Request types map to RingtoneManager types: 1 ringtone, 2 notification, 3 alarm, where
        // TYPE_ALARM is 4.
        switch(requestType) {
            case 1:
                this.setSoundFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                this.setSoundFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                this.setSoundFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        this.permissionRequest = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks the user to grant WRITE_SETTINGS. OK opens the system screen for this package with
     * request code 50, which onActivityResult handles; the negative button or dismissal drops the
     * pending request.
     */
    private void requestWriteSettingsThenSet(int requestType, int trackIndex) {
        this.permissionRequest = requestType;
        this.pendingTrackIndex = trackIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if(which == -1) {
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:com.mivorio.dev849382.app975363"));
                    Audioplayer_1604263384_5192abb92c.this.startActivityForResult(intent, 50);
                    return;
                }

                Audioplayer_1604263384_5192abb92c.this.permissionRequest = -1;
                Audioplayer_1604263384_5192abb92c.this.pendingTrackIndex = -1;
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1604263384_5192abb92c.this.permissionRequest = -1;
                Audioplayer_1604263384_5192abb92c.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * One click listener serves both buttons and tells them apart by its which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * for ringtones a phone radio. Each failure ends with its own toast; success starts
     * SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
     */
    private void setSoundFromTrack(int trackIndex, int soundType) {
        if(isExternalStorageMounted()) {
            if(this.playlist != null) {
                AudioItem track;
                if(this.playlist.isValidIndex(trackIndex)) {
                    track = this.playlist.getItem(trackIndex);
                } else {
                    track = null;
                }

                if(track != null) {
                    if(track.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if(!this.hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", track);
                    intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", soundType);
                    this.startService(intent);
                    return;
                }

                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Accepts the three RingtoneManager type values used here, 1, 2 and 4; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int resId;
        switch(soundType) {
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
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
        }

        return this.getString(resId);
    }

    /**
     * Called from the info task listeners and from error paths. The task and pending item are
     * cleared at once, so a save before the posted work runs does not restart the fetch. The
     * posted work removes the progress dialog, fills the fields, resets the scroll offset and
     * shows dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult metadata) {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if(this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1604263384_5192abb92c.this.removeDialog(3);
                    Audioplayer_1604263384_5192abb92c.this.fillTrackInfo(item, metadata);
                    Audioplayer_1604263384_5192abb92c.this.trackInfoScrollY = 0;
                    Audioplayer_1604263384_5192abb92c.this.showingTrackInfo = true;
                    Audioplayer_1604263384_5192abb92c.this.showDialog(2);
                    Audioplayer_1604263384_5192abb92c.this.isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Metadata that is null or the shared none() instance yields only the item title and an empty
     * stream block. Otherwise the stream block lists status, current and unique listeners, peak,
     * maximum and bitrate, one per line. Artist, album and year are set empty in both cases, and
     * the description comes from the item.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult metadata) {
        String shoutcastInfo;
        if(metadata != null && metadata != DownloadResult.none()) {
            String lineSeparator = System.getProperty("line.separator");
            // Item title "Radio" and song "Tune" give "Radio", a blank line, then "Tune"; an empty
            // song title leaves just "Radio".
            this.trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle() : item.title;
            // A streamStatus of 0 reads as offline and any other value as online.
            shoutcastInfo = new StringBuilder()
                    .append(this.getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
        } else {
            this.trackInfoTitle = item.title;
            shoutcastInfo = "";
        }

        this.trackInfoShoutcast = shoutcastInfo;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    // A stream URL whose status page previously failed is not queried again.
    private boolean isNewHtml(String url) {
        // A null URL counts as not new, so no lookup is made for it.
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * True only with a bound cache service, a non-empty file name and an existing file at the path
     * the cache service gives for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new File(this.cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service without losing its place. If the
     * service holds a different playlist (another id), it is left untouched and keeps what it has.
     * If it holds the same playlist as a separate instance, the service's current index is carried
     * over. When that index in the new list is not the item being played, the item is looked up in
     * the new list, first as an item and then by URL. For example, the service is on index 3 but
     * the reloaded list has that track at 5, so the URL search selects 5.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            // A service without a playlist skips the matching and simply receives the new one
            // below.
            if(servicePlaylist != null) {
                Playlist.initialize();
                // Both callers have already stored newPlaylist in this.playlist, so this compares
                // the service's list with the new one; when isEqualTo holds, no index is carried
                // over and only the playback state is copied.
                if(!servicePlaylist.isEqualTo(this.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // The carried index is kept only if the new list has the same item there; -1
                    // or a mismatch starts the search.
                    if(index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied onto the new list, so the rows reflect
                // what is playing.
                newPlaylist.playbackState = this.audioService.getState();
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.errorCount = 0;
        }
    }

    /**
     * color -1 asks for the toolbar theme's primary color; if no toolbar theme is set, accentColor
     * keeps its previous value. Any other value becomes the accent directly.
     */
    private void applyThemeColors(int color) {
        if(color == -1) {
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if(toolbarTheme != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.accentColor = color;
            }
        } else {
            this.accentColor = color;
        }

        // The secondary color starts as the accent and is replaced by the theme's secondary color
        // when a toolbar theme exists.
        this.secondaryColor = this.accentColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if(toolbarTheme != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.accentColor);
        }

        // Play, pause, previous, next, the title and both time labels take the accent; shuffle and
        // repeat take the secondary color until their indicators are updated.
        ImageView playView = (ImageView)this.findViewById(R.id.play);
        if(playView != null) {
            playView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView)this.findViewById(R.id.pause);
        if(pauseView != null) {
            pauseView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView)this.findViewById(R.id.track_title);
        if(trackTitle != null) {
            trackTitle.setTextColor(this.accentColor);
        }

        TextView timeCurrent = (TextView)this.findViewById(R.id.time_current);
        if(timeCurrent != null) {
            timeCurrent.setTextColor(this.accentColor);
        }

        ImageView prevView = (ImageView)this.findViewById(R.id.prev);
        if(prevView != null) {
            prevView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextView = (ImageView)this.findViewById(R.id.next);
        if(nextView != null) {
            nextView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if(shuffleView != null) {
            shuffleView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(repeatView != null) {
            repeatView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeTotal = (TextView)this.findViewById(R.id.time_total);
        if(timeTotal != null) {
            timeTotal.setTextColor(this.accentColor);
        }
    }

    /**
     * The built playlist reaches the manager through its static setCurrentPlaylist before the service
     * starts; the intent carries only resource ids and the file name. The manager saves after
     * expanding and answers with PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), Audioplayer_1604263384_5192abb92c_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1604263384_5192abb92c/playlist_12";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.ownerClassName = this.getClass().getName();
        Audioplayer_1604263384_5192abb92c_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1604263384_5192abb92c_track_files);
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1604263384_5192abb92c_track_titles);
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1604263384_5192abb92c_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1604263384_5192abb92c_track_types);
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263384_5192abb92c_playlist.json");
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(expandIntent);
        // The refresh progress runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
        this.showRefreshProgress();
    }

    /**
     * Creates the adapter on first use, with this activity as click and context menu listener, or
     * hands the existing adapter the current playlist, then scrolls to the saved position. With
     * the service present it also performs the pending auto-play, using the same
     * stopped-or-paused-elsewhere rule as the service connection.
     */
    private void refreshPlaylistView() {
        if(this.recyclerView != null) {
            if(this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1604263384_5192abb92c));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            this.restoreListPosition();
            if(this.playlist != null && this.audioService != null) {
                boolean samePlaylist;
                if(this.autoPlayTrack >= 0) {
                    samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                        this.playTrackAt(this.autoPlayTrack);
                    }

                    this.autoPlayTrack = -1;
                } else {
                    // No auto-play requested and not the initial load, so nothing more is done.
                    if(!this.initialLoad) {
                        return;
                    }

                    samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                        this.playTrackAt(0);
                    }
                }

                // Reached only with both a playlist and a service, so without a service
                // initialLoad stays set for the service connection to use.
                this.initialLoad = false;
            }

        }
    }

    /**
     * A named preferences file, readable by any code using the same name, unlike getPreferences,
     * which is private to this activity class; it holds the repeat and shuffle modes.
     */
    private SharedPreferences getAppPrefs() {
        return this.getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved preference wins and defaults to OFF, so the playlist, the service and the final
     * OFF are consulted only when no preferences object is available.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.loadSavedRepeatMode();
        if(repeatMode == null) {
            if(this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if(this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same order for shuffle: saved preference defaulting to SEQUENTIAL, then playlist, service
     * and SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.loadSavedShuffleMode();
        if(shuffleMode == null) {
            if(this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if(this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored name matches no RepeatMode constant.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = this.getAppPrefs();
        return prefs != null?Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())):null;
    }

    /**
     * Same lookup under the PLAYLIST_MODE key, with the same exception for an unknown name.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = this.getAppPrefs();
        return prefs != null?Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())):null;
    }

    /**
     * Per-activity preferences; index 0 is used before anything was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if(this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }

    }

    /**
     * Stores the first fully visible row, 0 when none is fully visible, plus the playlist's
     * playback state name and current index. commit writes synchronously before returning.
     */
    private void saveListPosition() {
        if(this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if(index == -1) {
                index = 0;
            }

            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putInt("listIndex", index);
                    if(this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }

            }
        }
    }

    /**
     * True when the service holds this same playlist, whatever its playback state.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite exists only from API 23; older versions pass this check.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23?Settings.System.canWrite(this):true;
    }

    /**
     * getPhoneType 0 is TelephonyManager.PHONE_TYPE_NONE. A missing TelephonyManager counts as
     * having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != 0;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return "mounted".equals(state);
    }

    /**
     * Asks the manager for the saved JSON no older than maxAge milliseconds. The reply arrives at
     * PlaylistManagerReceiver, where PLAYLIST_NOT_LOADED falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.action.LOAD", (Uri)null, this, Audioplayer_1604263384_5192abb92c_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263384_5192abb92c_playlist.json");
        loadIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(loadIntent);
    }

    /**
     * The label is looked up lazily and kept; a layout without it makes this do nothing.
     */
    private void setCurrentTimeText(String text) {
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }

    }

    private void setTotalTimeText(String text) {
        if(this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }

        if(this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }

    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, then updates the
     * indicator, saves the mode under PLAYLIST_MODE and shows the optional feedback. Turning
     * shuffle on shuffles the local list; the service's list is shuffled too unless its order
     * already matches the local one, which covers the service holding the very instance just
     * shuffled.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String feedback) {
        if(this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if(servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if(this.playlist != null) {
                    if(!servicePlaylist.hasSameOrder(this.playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }

        this.updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = this.getAppPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if(feedback != null && feedback.length() > 0) {
            this.showToast(feedback);
        }

    }

    /**
     * Same pattern for repeat: service, local playlist, indicator, the REPEAT_MODE preference,
     * then the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String feedback) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if(this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        this.updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = this.getAppPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(feedback != null && feedback.length() > 0) {
            this.showToast(feedback);
        }

    }

    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Shuffle on keeps the current icon and uses the accent; off, or any other mode, shows the
     * plain shuffle icon in the secondary color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton btn = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if(btn != null) {
            switch(shuffleMode) {
                case SEQUENTIAL:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    btn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    btn.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    btn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

    }

    /**
     * Repeat one shows the repeat-one icon and repeat all the plain repeat icon, both ending in
     * the accent; off, or any other mode, shows the plain icon in the secondary color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView btn = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(btn != null) {
            switch(repeatMode) {
                case OFF:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    btn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    btn.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    btn.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    btn.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    btn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

    }

    /**
     * isNew means playing. Pause is shown, and play hidden, only when playing and the service
     * holds this playlist; every other case shows play.
     */
    private void updatePlayPauseButtons(boolean isNew) {
        boolean onCurrent = false;
        if(isNew && this.isCurrentPlaylistPlaying()) {
            onCurrent = true;
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(onCurrent) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(onCurrent) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Moves the local cursor, takes the row's item from the adapter and, with the service
     * reference present, hands over the playlist and sends PLAY with that index. titleView is
     * dropped so the next refresh rewrites the title. Without a live binding the same intent is
     * used to bind again with flag 1, and the refresh waits for the connection.
     */
    private void playTrackAt(int position) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        AudioItem track = null;
        if(adapter != null) {
            track = (AudioItem)adapter.getItem(position);
        }

        if(track != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.errorCount = 0;
            this.audioService.setAutoResume(false);
            Intent service = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
            service.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", position);
            this.startService(service);
            this.titleView = null;
            if(!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(service, this.audioServiceConnection, 1);
            } else {
                this.refreshPlaybackUi();
            }
        }

    }

    /**
     * Looks the seek bar up on each call. With the service on this playlist it enables seeking,
     * takes max and progress from the service, writes both time labels, starts the one-second poll
     * while playing and shows play or pause. Otherwise everything returns to 0:00 and no_track,
     * blinking stops and the list is redrawn.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null) {
            if(this.audioService != null && this.isCurrentPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                if(this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is rewritten only when no label is cached, no status is known or
                    // the status is no_track, so an error message or other text already shown is
                    // kept.
                    if(this.titleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    String position = "0:00";
                    int currentPosition = this.audioService.getCurrentPosition();
                    if(currentPosition != -1) {
                        this.seekBar.setProgress(currentPosition);
                        position = TimeFormat.format(currentPosition);
                    } else {
                        this.seekBar.setProgress(0);
                    }

                    this.setCurrentTimeText(position);
                    String total = "0:00";
                    int duration = this.audioService.getDuration();
                    if(duration != -1) {
                        total = TimeFormat.format(duration);
                    }

                    this.setTotalTimeText(total);
                    if(this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A user drag seeks the service only when it is on this playlist, but the time
                // label follows the drag either way; programmatic progress changes are ignored.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(fromUser) {
                            if(Audioplayer_1604263384_5192abb92c.this.audioService != null) {
                                if(Audioplayer_1604263384_5192abb92c.this.isCurrentPlaylistPlaying()) {
                                    Audioplayer_1604263384_5192abb92c.this.audioService.seekTo(progress);
                                }

                                Audioplayer_1604263384_5192abb92c.this.setCurrentTimeText(TimeFormat.format(progress));
                            }

                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.stopBlinking();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * The playlist reaches the manager through its static setCurrentPlaylist; the intent names
     * only the file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.action.SAVE", (Uri)null, this, Audioplayer_1604263384_5192abb92c_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263384_5192abb92c_playlist.json");
        Audioplayer_1604263384_5192abb92c_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    /**
     * statusText is updated even when the label cannot be found, so saved state still has the
     * text.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if(this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.titleView != null) {
            this.titleView.setText(title);
        }

    }

    // Without a refresh menu item yet, the progress is shown once the menu is created.
    private void showRefreshProgress() {
        if(this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }

    }

    /**
     * Also cancels a deferred start, so a menu created later does not show progress.
     */
    private void hideRefreshProgress() {
        if(this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * The label is made visible after stopping, since the last tick may have hidden it; this
     * requires the label to have been found.
     */
    private void stopBlinking() {
        if(this.blinker != null && this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reconciles the cache service's records for each playlist track with the files on disk and
     * the player's state, in the background, and returns whether anything changed. It reaches
     * everything through its activity field, which must be set before execute. onPostExecute
     * redraws the list when the result is true and the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1604263384_5192abb92c activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = this.activity.playlist;
            boolean needsUpdate = false;
            // Without a playlist or a bound cache service nothing is checked and false is
            // returned.
            if(currentPlaylist != null && this.activity.cacheService != null) {
                boolean isCachingEnabled = CacheSettings.isCachingEnabled();
                boolean isDownloadingEnabled = CacheSettings.isAutoDownloadEnabled();
                if(this.activity.audioService != null) {
                    boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // Outside the service's playlist the comparison item is AudioItem.empty().
                    AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    // isCancelled is checked before each track, so cancelling in onStop stops the
                    // loop between tracks.
                    for(int index = 0; index < count && !this.isCancelled(); index++) {
                        AudioItem track = this.activity.playlist.getItem(index);
                        if(track != null) {
                            String url = track.uri;
                            boolean isCurrentTrack = track.isSameAs(currentItem);
                            if(this.activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(url);
                                // A complete record is demoted when caching is off or its file is
                                // gone.
                                if(cacheItem.complete) {
                                    if(!(isCachingEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        this.activity.cacheService.setComplete(url, false);
                                        needsUpdate = true;
                                    }
                                } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if(isCachingEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.cacheService.setComplete(url, true);
                                    } else {
                                        this.activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    needsUpdate = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a queued downloadable non-stream track is
                                // started; a track still marked PLAYING or STREAMING that is not
                                // the service's current track becomes STOPPED.
                                if(isDownloadingEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if(track.isDownloadable() && !track.type.isLiveStream()) {
                                        this.activity.cacheService.download(track.uri);
                                    }
                                } else if((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentTrack)) {
                                    this.activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    needsUpdate = true;
                                }
                            }

                            // The service's current track gets its live state: STREAMING or
                            // PLAYING while playing, PAUSED while paused; in any other state the
                            // track is skipped.
                            if(isCurrentPlaylist && isCurrentTrack) {
                                CacheItem.CacheState newState;
                                if(this.activity.audioService.isPlaying()) {
                                    if(this.activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if(!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }

                                this.activity.cacheService.setStatus(url, newState);
                                needsUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file checks run: a complete record whose
                    // file exists is left alone, and one whose file is gone is demoted.
                    int count = this.activity.playlist.size();
                    for(int index = 0; index < count && !this.isCancelled(); index++) {
                        AudioItem track = this.activity.playlist.getItem(index);
                        if(track != null) {
                            String url = track.uri;
                            if(this.activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(url);
                                if(cacheItem.complete) {
                                    if(isCachingEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.cacheService.setComplete(url, false);
                                } else {
                                    if(cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if(isCachingEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.cacheService.setComplete(url, true);
                                    } else {
                                        this.activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else if(this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }

            return needsUpdate;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // result is the Boolean returned by doInBackground.
            Boolean changed = (Boolean)result;
            if(!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Handles the playlist manager's replies. LOADED and EXPANDED adopt the manager's static
     * current playlist with the saved modes, sync it into the service and redraw; NOT_LOADED
     * starts an expansion; an ERROR carrying ERROR_EXPANDING stops the refresh progress; SAVED
     * needs nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced: true when the service is present and
                // either has no playlist or holds the same playlist as the old local one. A
                // service on this screen's list gives true; a service on another screen's list
                // gives false, and that service keeps its list.
                boolean updateService = !(Audioplayer_1604263384_5192abb92c.this.audioService == null || Audioplayer_1604263384_5192abb92c.this.audioService.getPlaylist() != null && !Audioplayer_1604263384_5192abb92c.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1604263384_5192abb92c.this.playlist));
                Playlist.RepeatMode repeatMode = Audioplayer_1604263384_5192abb92c.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1604263384_5192abb92c.this.getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1604263384_5192abb92c_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {
                    Audioplayer_1604263384_5192abb92c.this.playlist = loadedPlaylist;
                    // The modes were read before the swap, so their fallback still saw the old
                    // list; the loaded list now takes them.
                    Audioplayer_1604263384_5192abb92c.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1604263384_5192abb92c.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1604263384_5192abb92c.this.syncServicePlaylist(Audioplayer_1604263384_5192abb92c.this.playlist);
                    Audioplayer_1604263384_5192abb92c.this.refreshPlaylistView();
                    Audioplayer_1604263384_5192abb92c.this.updateShuffleIndicator(Audioplayer_1604263384_5192abb92c.this.getShuffleMode());
                    Audioplayer_1604263384_5192abb92c.this.updateRepeatIndicator(Audioplayer_1604263384_5192abb92c.this.getRepeatMode());
                    Audioplayer_1604263384_5192abb92c.this.savePlaylist();
                    if(updateService) {
                        Audioplayer_1604263384_5192abb92c.this.audioService.setPlaylist(Audioplayer_1604263384_5192abb92c.this.playlist);
                        Audioplayer_1604263384_5192abb92c.this.audioService.errorCount = 0;
                    }

                    // After loading, the controls are refreshed and a service paused on this list
                    // gets the blinking label back.
                    Audioplayer_1604263384_5192abb92c.this.refreshPlaybackUi();
                    if(Audioplayer_1604263384_5192abb92c.this.audioService != null && Audioplayer_1604263384_5192abb92c.this.isCurrentPlaylistPlaying() && Audioplayer_1604263384_5192abb92c.this.audioService.getState() == AudioService.PlaybackState.Paused && Audioplayer_1604263384_5192abb92c.this.blinker != null) {
                        Audioplayer_1604263384_5192abb92c.this.blinker.start();
                    }
                }
            } else if("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1604263384_5192abb92c.this.expandPlaylist();
            } else if("com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = !(Audioplayer_1604263384_5192abb92c.this.audioService == null || Audioplayer_1604263384_5192abb92c.this.audioService.getPlaylist() != null && !Audioplayer_1604263384_5192abb92c.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1604263384_5192abb92c.this.playlist));
                Playlist.RepeatMode repeatMode = Audioplayer_1604263384_5192abb92c.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1604263384_5192abb92c.this.getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1604263384_5192abb92c_PlaylistManager.getCurrentPlaylist();
                if(expandedPlaylist != null) {
                    Audioplayer_1604263384_5192abb92c.this.playlist = expandedPlaylist;
                    Audioplayer_1604263384_5192abb92c.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1604263384_5192abb92c.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1604263384_5192abb92c.this.syncServicePlaylist(Audioplayer_1604263384_5192abb92c.this.playlist);
                    Audioplayer_1604263384_5192abb92c.this.refreshPlaylistView();
                    Audioplayer_1604263384_5192abb92c.this.updateShuffleIndicator(Audioplayer_1604263384_5192abb92c.this.getShuffleMode());
                    Audioplayer_1604263384_5192abb92c.this.updateRepeatIndicator(Audioplayer_1604263384_5192abb92c.this.getRepeatMode());
                    if(updateService) {
                        Audioplayer_1604263384_5192abb92c.this.audioService.setPlaylist(Audioplayer_1604263384_5192abb92c.this.playlist);
                        Audioplayer_1604263384_5192abb92c.this.audioService.errorCount = 0;
                    }
                }

                // Progress is hidden even when the manager had no playlist to hand over.
                Audioplayer_1604263384_5192abb92c.this.hideRefreshProgress();
            } else if(!"com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
                if(statusString != null) {
                    // valueOf throws IllegalArgumentException for an unknown status name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch(status) {
                        case ERROR_EXPANDING:
                            Audioplayer_1604263384_5192abb92c.this.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!"com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev849382.app975363.SetRingtoneService.ERROR".equals(action);
            }

        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles broadcasts from the audio service, but only while the service holds this playlist;
     * broadcasts arriving while it holds another playlist are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Audioplayer_1604263384_5192abb92c.this.isCurrentPlaylistPlaying()) {
                if("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                    // A missing or unknown STATE extra makes valueOf throw.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateString);
                    switch(playbackState) {
                        // Stopped resets the seek bar and time, shows play, stops blinking and
                        // blanks the title unless it reads no_track. Paused shows play and starts
                        // blinking. Preparing shows the new title and pause with the time at 0:00.
                        // Playing runs a full refresh, which also restarts the progress poll.
                        case Stopped:
                            if(Audioplayer_1604263384_5192abb92c.this.seekBar == null) {
                                Audioplayer_1604263384_5192abb92c.this.seekBar = (SeekBar)Audioplayer_1604263384_5192abb92c.this.findViewById(R.id.seekbar);
                            }

                            if(Audioplayer_1604263384_5192abb92c.this.seekBar != null) {
                                Audioplayer_1604263384_5192abb92c.this.seekBar.setProgress(0);
                            }

                            Audioplayer_1604263384_5192abb92c.this.setCurrentTimeText("0:00");
                            Audioplayer_1604263384_5192abb92c.this.updatePlayPauseButtons(false);
                            Audioplayer_1604263384_5192abb92c.this.stopBlinking();
                            if(Audioplayer_1604263384_5192abb92c.this.statusText != null && !Audioplayer_1604263384_5192abb92c.this.statusText.equals(Audioplayer_1604263384_5192abb92c.this.getString(R.string.no_track))) {
                                Audioplayer_1604263384_5192abb92c.this.setTrackTitle("");
                            }
                            break;
                        case Paused:
                            Audioplayer_1604263384_5192abb92c.this.updatePlayPauseButtons(false);
                            if(Audioplayer_1604263384_5192abb92c.this.blinker != null) {
                                Audioplayer_1604263384_5192abb92c.this.blinker.start();
                            }
                            break;
                        case Preparing:
                            if(Audioplayer_1604263384_5192abb92c.this.audioService != null) {
                                Audioplayer_1604263384_5192abb92c.this.setTrackTitle(Audioplayer_1604263384_5192abb92c.this.audioService.getNowPlayingText());
                            }

                            Audioplayer_1604263384_5192abb92c.this.updatePlayPauseButtons(true);
                            Audioplayer_1604263384_5192abb92c.this.stopBlinking();
                            if(Audioplayer_1604263384_5192abb92c.this.seekBar != null) {
                                Audioplayer_1604263384_5192abb92c.this.seekBar.setProgress(0);
                            }

                            Audioplayer_1604263384_5192abb92c.this.setCurrentTimeText("0:00");
                            break;
                        case Playing:
                            Audioplayer_1604263384_5192abb92c.this.refreshPlaybackUi();
                            Audioplayer_1604263384_5192abb92c.this.updatePlayPauseButtons(true);
                            Audioplayer_1604263384_5192abb92c.this.stopBlinking();
                            break;
                        default:
                            break;
                    }

                    // Every state change redraws the list, so the rows follow the service.
                    RecyclerView.Adapter adapter = Audioplayer_1604263384_5192abb92c.this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
                    // A position is applied only once the seek bar has been looked up since
                    // onStart.
                    if(Audioplayer_1604263384_5192abb92c.this.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);
                        Audioplayer_1604263384_5192abb92c.this.seekBar.setProgress(seekPosition);
                        Audioplayer_1604263384_5192abb92c.this.setCurrentTimeText(TimeFormat.format(seekPosition));
                    }

                } else if("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. Non-empty text while the service is stopped and
                    // the title is not no_track becomes empty, matching the blank title the
                    // Stopped case leaves.
                    if(nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = Audioplayer_1604263384_5192abb92c.this.getString(R.string.no_track);
                    } else if(Audioplayer_1604263384_5192abb92c.this.audioService != null && Audioplayer_1604263384_5192abb92c.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1604263384_5192abb92c.this.statusText != null && !Audioplayer_1604263384_5192abb92c.this.statusText.equals(Audioplayer_1604263384_5192abb92c.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }

                    Audioplayer_1604263384_5192abb92c.this.setTrackTitle(nowPlayingText);
                } else if(!"com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)) {
                    if("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)) {
                        String message = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
                        if(message != null) {
                            Audioplayer_1604263384_5192abb92c.this.setTrackTitle(message);
                        }
                    }

                }
            }
        }
    }
}
