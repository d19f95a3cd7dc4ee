package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1604263067_fcfb8b5768_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts start with the preferences name plus a dot, while extras use the
     * shorter package prefix. readStatus uses the same preferences name, so changing it loses the
     * stored status.
     */
    private static final String PACKAGE = "com.mivorio.dev849382.app975363.Audioplayer_1604263067_fcfb8b5768";
    private static final String manager = "PlaylistManager";
    private static final String share_prefs_name = PACKAGE + '.' + manager;
    private static final String share_prefs_status_key = "STATUS";

    /**
     * prefix of the actions and broadcasts
     */
    private static final String PREFIX = share_prefs_name + '.';
    /**
     * prefix of the extras
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev849382.app975363." + manager + '.';

    /**
     * an action to load an playlist with filename specificed in the
     * extra field {@link #EXTRA_FILENAME}
     */
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    /**
     * the current playlist is saved with filename specificed in the
     * extra field {@link #EXTRA_FILENAME}
     */
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    /**
     * an action to expand the current playlist with the tracks from the
     * resource arrays given in the extra fields
     */
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    /**
     * cancel the outstanding task if any
     */
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * A missing resource id reads as 0 in onHandleIntent.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * the filename of the playlist to load
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * the maximum age in milliseconds of the playlist accepted by {@link #loadPlaylist(String, long)}
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * The unique id of the playlist
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * The status the of the playlist manager when the #BROADCAST_PLAYLIST_ERROR was sent
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    /**
     * a local broadcast notifying the recipients that the playlist with the
     * #EXTRA_PLAYLIST_ID id is loaded and is in memory
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            PREFIX + "broadcast.PLAYLIST_LOADED";


    /**
     * a local broadcast notifying the recipient that the playlist
     * could not be loaded and describing
     * the reasons in
     * {@link #EXTRA_STATUS}
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * a local broadcast notifying the recipients that the playlist with the
     * #EXTRA_PLAYLIST_ID id is expanded
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * a local broadcast notifying the recipients that the playlist with the
     * #EXTRA_FILENAME name is saved
     */
    private static final String BROADCAST_PLAYLIST_SAVED =
            PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * a local broadcast notifying the recipient that an error occurred
     * while loading, expanding or saving the playlist describing
     * the reasons in
     * {@link #EXTRA_STATUS}
     */
    private static final String BROADCAST_ERROR =
            PREFIX + "broadcast.ERROR";

    /**
     * Builds an explicit intent for this service. Without the max age extra, onHandleIntent would
     * use a default of one day.
     */
    static Intent createLoadIntent(Context context, String file) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1604263067_fcfb8b5768_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, file);
        // a max age of 0 disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * the currentPlaylist as last loaded or expanded
     */
    private static Playlist currentPlaylist = null;

    /*
     * the loader is used to load and save the playlist file
     */
    private volatile Playlist.PlaylistLoader playlistLoader = null;
    /*
     * the playlistExpander is used to expand the playlist coming from the loader
     */
    private volatile Playlist.PlaylistExpander playlistExpander = null;

    /**
     * Set on the caller's thread in onStartCommand and read on the worker thread, hence volatile.
     * Only onStartCommand sets it, and nothing shown sets it back to false.
     */
    private volatile boolean cancelled = false;

    /**
     * the current status of this manager synced with the one
     * in the shared preferences
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager localBroadcastManager;


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1604263067_fcfb8b5768_PlaylistManager() {
        super("Audioplayer_1604263067_fcfb8b5768_PlaylistManager");
    }

    /**
     * loads a playlist
     *
     * @param filename
     * @param maxAge   is the maximum number of milleseconds which the data must not be older then
     * @return if the playlist can be loaded it is loaded and returned
     * otherwise a status is set describing the reason.
     * If a broadcast is wanted than it has to be done by the caller
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The clock is read before the load, so the age is measured from when loading
                // began.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A failed or cancelled load sets ERROR_LOADING; onHandleIntent reports a
                // cancelled one as CANCELLED_LOADING.
                if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                long age = now - playlistLoader.timestamp;
                // A maxAge of 0 or less skips the check. A timestamp in the future counts as
                // stale. Example: maxAge 86,400,000 (one day) and a timestamp 25 hours old gives
                // an age of 90,000,000, which is STALE.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told before currentPlaylist is replaced, which happens only in
                // broadcastPlaylistLoaded.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets other components query the status from shared preferences without reaching this
     * service. It returns UNKNOWN when nothing has been stored yet. valueOf throws if the stored
     * string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;
        prefs = ctx.getSharedPreferences(share_prefs_name, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(share_prefs_status_key)) {
                ret = PlaylistStatus.valueOf(prefs.getString(share_prefs_status_key, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ret;
    }


    public static String getPackagePrefix() {
        return PREFIX;
    }

    /**
     * Static, so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1604263067_fcfb8b5768_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file skips saving and ends in ERROR_SAVING with an error
     * broadcast. The file in that broadcast may be null.
     */
    private void savePlaylist(Playlist playlist, String file) {
        if (playlist != null && file != null && !"".equals(file)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, file);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(file);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(file, null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String file = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the extra is absent. createLoadIntent always sets 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (file != null && !"".equals(file)) {
                    final Playlist playlist = loadPlaylist(file, maxAge);
                    // Cancellation is checked before the result, so a cancel during the load
                    // reports CANCELLED_LOADING even if a playlist came back.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {


                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(file, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, file);
                    } else {
                        // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        broadcastPlaylistNotLoaded(file);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(file, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist expanded = null;
                boolean save = false;
                String id = null;
                // Expanding works on the playlist stored by an earlier load or expand. Without
                // one, it ends in ERROR_EXPANDING with neither file nor id.
                if (currentPlaylist != null) {
                    id = currentPlaylist.id;
                    final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String file = intent.getStringExtra(EXTRA_FILENAME);
                    // Saves only when the flag is true and the filename is not empty.
                    save = (!"".equals(file) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        playlist = currentPlaylist;
                        String[] files;
                        String[] titles;
                        String[] descriptions;
                        String[] track_types;
                        Resources resources = getResources();
                        if (resources != null) {
                            files = resources.getStringArray(files_res_id);
                            titles = resources.getStringArray(titles_res_id);
                            descriptions = resources.getStringArray(descriptions_res_id);
                            track_types = resources.getStringArray(track_types_res_id);
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                // The expanded playlist keeps the current playlist's id, title and
                                // metadata.
                                playlistExpander.description = playlist.description;
                                playlistExpander.artwork = playlist.artwork;
                                playlistExpander.author = playlist.author;
                                playlistExpander.link = playlist.link;
                                expanded = playlistExpander.addTracks(files, titles, descriptions, track_types).build();
                            }
                        }
                    }
                    // An expander cancelled from onStartCommand or onDestroy takes precedence over
                    // any result.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        // The broadcast also makes the expanded playlist current, before any save
                        // runs.
                        broadcastPlaylistExpanded(expanded);
                        if (save) {
                            savePlaylist(expanded, file);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and then settles on SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String file = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(Audioplayer_1604263067_fcfb8b5768_PlaylistManager.currentPlaylist, file);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish; only loads and expansions are marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Mirrors the status into shared preferences so readStatus and the is* checks see it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(share_prefs_status_key, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs;
        prefs = getSharedPreferences(share_prefs_name, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is up to date before the
                // broadcast that follows each setStatus.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(
            Playlist playlist,
            String file) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Stored before sending, so receivers calling getCurrentPlaylist get this playlist.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, file);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }


    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String file) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, file);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS carries the status set just before the call. File and id are added only when
     * non-null.
     */
    private void broadcastError(String file, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (file != null)
            intent.putExtra(EXTRA_FILENAME, file);
        if (playlistID != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS tells receivers why loading produced no playlist.
     */
    private void broadcastPlaylistNotLoaded(String file) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, file);
        localBroadcastManager.sendBroadcast(intent);
    }
}
