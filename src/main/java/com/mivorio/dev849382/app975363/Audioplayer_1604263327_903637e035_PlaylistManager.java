/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a cancel request is acted on at once from onStartCommand on the main thread. Each request
 * moves a PlaylistStatus through an in-progress value to a result. setStatus records every step
 * both in a volatile field and in private SharedPreferences, so the static isXxx helpers can query
 * it without a service instance. Results go out as in-process LocalBroadcastManager broadcasts.
 * The static loadedPlaylist is filled by a successful load or expand and is the input for later
 * expand and save requests.
 */
package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1604263327_903637e035_PlaylistManager extends IntentService {

    private static final String PACKAGE_NAME = "com.mivorio.dev849382.app975363";
    private static final String DATA_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604263327_903637e035";
    /**
     * Actions and broadcasts are prefixed with DATA_NAME, but extras with PACKAGE_NAME, so senders
     * and receivers must use these constants rather than rebuilding the strings.
     */
    private static final String ACTION_PREFIX = DATA_NAME + ".PlaylistManager.";
    private static final String SHARED_DATA_NAME = DATA_NAME + ".PlaylistManager";

    private static final String EXTRA_PREFIX = PACKAGE_NAME + ".PlaylistManager.extra.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Holds the enum's name(), which readStatus turns back with valueOf, so renaming a
     * PlaylistStatus constant makes an already stored value throw IllegalArgumentException.
     */
    private static final String PREF_STATUS = "STATUS";

    public static final String BROADCAST_PREFIX = DATA_NAME + ".PlaylistManager.broadcast.";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    /**
     * A value of 0 or less turns the age check off; when the extra is absent, onHandleIntent
     * defaults it to one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Written on the worker thread and cancelled from the main thread in onStartCommand and
     * onDestroy, hence volatile; savePlaylist also reuses it for the saving loader.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Static, so it outlives this service instance and is shared with any caller of
     * getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL request and never cleared, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Starts at UNKNOWN and is not persisted until the first setStatus call.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;


    public Audioplayer_1604263327_903637e035_PlaylistManager() {
        super("Audioplayer_1604263327_903637e035_PlaylistManager");
    }


    /**
     * Sets max age to 0L, which disables the staleness check. A saved playlist of any age is then
     * accepted, where an intent without the extra would reject one older than a day.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1604263327_903637e035_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns null when the file is missing, stale, unreadable, aborted or failed, and status says
     * which. A failed load that throws nothing sets ERROR_LOADING; an aborted one leaves status at
     * LOADING.
     */
    private Playlist loadPlaylist(String pFilename, long pMaxAgeMillis) {
        Playlist playlist = null;
        // Kept in the field rather than a local so that a cancel arriving during load() can reach
        // this loader.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load() runs, so the time the load takes is not counted in the
                // playlist's age.
                long currentTime = System.currentTimeMillis();
                loader.load(this, pFilename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = currentTime - loader.timestamp;
                    // With the one-day default of 86,400,000 ms, a timestamp two hours old gives
                    // an age of 7,200,000 ms, which is FRESH. A timestamp in the future gives a
                    // negative age, which is STALE unless the check is off.
                    if (pMaxAgeMillis <= 0 || (age >= 0 && age <= pMaxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }


    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }


    /**
     * Replaces the playlist that later EXPAND and SAVE requests act on.
     */
    static void setLoadedPlaylist(Playlist pNewPlaylist) {
        loadedPlaylist = pNewPlaylist;
    }


    /**
     * Reads the persisted value, so it gives UNKNOWN before any status was ever written. Otherwise
     * it returns the last value written, which may come from an instance that has since stopped.
     */
    static PlaylistStatus readStatus(ContextWrapper pContext) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = pContext.getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    static boolean isExpanding(ContextWrapper pContext) {
        boolean b = false;
        PlaylistStatus status = readStatus(pContext);
        if (status == PlaylistStatus.EXPANDING) {
            b = true;
        }
        return b;
    }


    static boolean isSavingOrExpanding(ContextWrapper pContext) {
        boolean b = false;
        PlaylistStatus status = readStatus(pContext);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            b = true;
        }
        return b;
    }


    static boolean isLoadingOrExpanding(ContextWrapper pContext) {
        boolean b = false;
        PlaylistStatus status = readStatus(pContext);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            b = true;
        }
        return b;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // A save in progress is left to finish. In any other state a running or pending loader is
        // marked CANCELLED.
        if (status != PlaylistStatus.SAVING)  {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent pIntent) {
        if (pIntent != null) {
            final String action = pIntent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = pIntent.getStringExtra(EXTRA_FILENAME);
                // 24*60*60*1000 is 86,400,000, which fits in an int and is widened to long.
                long maxAgeMillis = pIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                // A null filename reaches sendErrorBroadcast as null, so the ERROR_LOADING
                // broadcast then carries no filename extra.
                if (filename != null && !"".equals(filename)) {
                    Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancel signals counts. This turns the LOADING status left
                    // by an aborted load into CANCELLED_LOADING, and drops a playlist loaded
                    // before the cancel without broadcasting or storing it.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (newPlaylist != null) {
                            notifyLoadedPlaylist(filename, newPlaylist);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            intent.putExtra(EXTRA_STATUS, status.name());
                            intent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(intent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                // Works on whatever loadedPlaylist holds, so a load or setLoadedPlaylist must come
                // first; otherwise it ends in ERROR_EXPANDING with neither filename nor id.
                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // An absent extra yields 0, which getStringArray rejects with
                    // Resources.NotFoundException, so senders must supply all four resource ids.
                    int resFiles = pIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resTitles = pIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resDescriptions = pIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resTrackTypes = pIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String savedFilename = pIntent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so saveAfterwards can be true
                    // with a null name; savePlaylist then ends in ERROR_SAVING.
                    boolean saveAfterwards = !"".equals(savedFilename) && pIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {

                            Resources res = getResources();
                            if (res != null) {
                                // Stored in the field so onStartCommand and onDestroy can cancel
                                // it; it keeps the current playlist's id.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null) {
                                    String[] entryFiles = res.getStringArray(resFiles);
                                    String[] entryTitles = res.getStringArray(resTitles);
                                    String[] entryDescriptions = res.getStringArray(resDescriptions);
                                    String[] trackTypes = res.getStringArray(resTrackTypes);

                                    expander.link = playlist.link;
                                    expander.title = playlist.title;
                                    expander.description = playlist.description;
                                    expander.metadata = playlist.metadata;

                                    newPlaylist = expander.addTracks(entryFiles, entryTitles, entryDescriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Checked after build(), so a cancel that arrives while tracks are being added
                    // discards the result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                        return;
                    }

                    // Status goes to EXPANDED first, then AudioService is notified and the
                    // broadcast replaces loadedPlaylist. Any save runs last, so the final
                    // persisted status is the save result.
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (newPlaylist != null) {
                            notifyExpandedPlaylist(newPlaylist);
                        }
                        if (saveAfterwards) {
                            savePlaylist(newPlaylist, savedFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING here also makes onDestroy leave the saving loader running.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = loadedPlaylist;
                String savedFilename = pIntent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, savedFilename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING. A failing save() also
     * ends in ERROR_SAVING, and a completed one in SAVED plus the saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String savedFilename) {
        if (playlist == null || savedFilename == null || "".equals(savedFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(savedFilename, null);

            return;
        }

        // Set again because the post-expand path calls this while status is EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // Goes into the shared loader field, so a CANCEL can still mark this loader, though
        // onDestroy leaves it alone while status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, savedFilename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(savedFilename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(savedFilename, null);
            }
        }
    }

    /**
     * Field and preference are updated together. Because commit writes before returning,
     * readStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus pStatus) {
        this.status = pStatus;
        saveStatusPref(PREF_STATUS, pStatus);
    }

    /**
     * Receivers tell the failure kind from EXTRA_STATUS, which is the status current at send time.
     * Filename and id are added only when not null.
     */
    private void sendErrorBroadcast(String pFilename, String pPlaylistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (pFilename != null) {
            intent.putExtra(EXTRA_FILENAME, pFilename);
        }
        if (pPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, pPlaylistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatusPref(String pKey, PlaylistStatus pValue) {
        final SharedPreferences prefs = getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(pKey, pValue.name());
                edit.commit();
            }
        }
    }

    private void notifyExpandedPlaylist(Playlist pNewPlaylist) {
        if (pNewPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced before the broadcast, so a receiver calling getLoadedPlaylist gets the
            // expanded playlist.
            loadedPlaylist = pNewPlaylist;
            intent.putExtra(EXTRA_PLAYLIST_ID, pNewPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void notifyLoadedPlaylist(String pFilename, Playlist pPlaylist) {
        Intent intent;
        if (pPlaylist != null) {
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As in notifyExpandedPlaylist, the static playlist is set before receivers hear of
            // it.
            loadedPlaylist = pPlaylist;
            intent.putExtra(EXTRA_FILENAME, pFilename);
            intent.putExtra(EXTRA_PLAYLIST_ID, pPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendSavedBroadcast(String pFilename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, pFilename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
        if (pIntent != null) {
            final String action = pIntent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service; onDestroy then repeats the cancellation for any loader or
                // expander still running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(pIntent, pFlags, pStartId);
    }

}
