/*
 * Runs playlist jobs on a background worker: it loads a playlist from a file, expands the current
 * playlist with tracks from string-array resources, and saves it. Callers start it with intents
 * whose action is LOAD, EXPAND, SAVE or CANCEL, and onHandleIntent dispatches each one. The
 * outcome goes out as a local broadcast (loaded, not loaded, expanded, saved or error) carrying
 * the filename, the playlist id or the status name. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so static helpers such as isLoadingOrExpanding can
 * answer from other components. The last loaded or expanded playlist is kept in a static field,
 * and EXPAND and SAVE act on it, so they depend on an earlier successful LOAD or a call to
 * setCurrentPlaylist.
 */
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
 * IntentService queues the work and handles one intent at a time on its worker thread, while
 * onStartCommand and onDestroy run on the main thread; the volatile fields below carry state
 * between those threads.
 */
public class Audioplayer_1604265347_86b73399dd_PlaylistManager extends IntentService {
    /**
     * CANCEL is matched in onStartCommand before the intent reaches the queue, so it can interrupt
     * a job that is already running.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.action.CANCEL";

    /**
     * Name of the private preference file that holds the persisted status; getKeyPrefix also
     * builds on it.
     */
    private static final String PREFS_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager";

    private static final String PREF_STATUS_KEY = "STATUS";

    static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.broadcast.PLAYLIST_LOADED";

    static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.broadcast.PLAYLIST_SAVED";

    static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    static final String ACTION_ERROR = "com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_STATUS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS";

    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static so it outlives each service instance, which IntentService stops once its queue is
     * empty; it is set after a successful load or expansion and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager localBroadcaster;

    /**
     * Holds the loader of the latest load or save; onStartCommand and onDestroy mark it cancelled
     * from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL intent and never cleared, so for the rest of this instance a LOAD ends
     * as CANCELLED_LOADING and an EXPAND is refused.
     */
    private volatile boolean cancelled;

    /**
     * Mirrors the value last written to preferences; broadcastError and the not-loaded broadcast
     * read it to report why a job ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1604265347_86b73399dd_PlaylistManager() {
        super("Audioplayer_1604265347_86b73399dd_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with a maximum age of 0, which loadPlaylist treats as no age limit; a
     * LOAD intent without this extra falls back to one day.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1604265347_86b73399dd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the parsed playlist and marks it FRESH, or returns null with the status at
     * ERROR_LOADING, STALE or NOT_FOUND; a cancelled load returns null without changing the
     * status, leaving LOADING for onHandleIntent to settle.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        loader = new Playlist.PlaylistLoader();
        if (null == loader) {
            return null;
        }
        Playlist playlist = null;
        try {
            // The time is taken before loading, so the time the read takes does not count toward
            // the playlist's age.
            long now = System.currentTimeMillis();

            loader.load(this, filename);

            // Returns null; a failed load is marked ERROR_LOADING. The caller then reports
            // CANCELLED_LOADING, or NOT_LOADED with that status.
            if (loader.isCancelled() || loader.isFailed()) {
                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }

            // A maximum age of zero or less accepts a playlist of any age
            long age = now - loader.timestamp;
            if (maxAgeMilliseconds > 0) {
                if (age < 0 || age > maxAgeMilliseconds)
                {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
            }

            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

            // The audio service is told on this worker thread, before onHandleIntent broadcasts
            // the result.
            AudioService.onPlaylistLoaded(playlist);

        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads from preferences rather than the field, so any component with a context gets the
     * status of the last job, even after the service is gone; with nothing stored it yields
     * UNKNOWN. valueOf throws IllegalArgumentException if the stored text names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String statusName =
                    prefs.contains(PREF_STATUS_KEY) ? prefs.getString(PREF_STATUS_KEY,
                            PlaylistStatus.UNKNOWN.name()) : PlaylistStatus.UNKNOWN.name();
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    public static String getKeyPrefix() {
        return PREFS_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast, and no file is touched.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field, so a later CANCEL or onDestroy acts on this save's loader.
        loader = new Playlist.PlaylistLoader(playlist);
        if (null == loader) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay equal. commit
     * writes synchronously, so a readStatus call made right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS_KEY, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is taken from the field, so setStatus must run before this for the
     * broadcast to carry the right reason.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader's state is left alone. Otherwise a pending or running load is
        // marked cancelled, and a pending or running expansion is cancelled, before the service
        // goes away.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if ("com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.action.LOAD".equals(action)) {
            // Stored at once, so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMilliseconds =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

            // Cancellation is checked first, so a load cancelled part way reports
            // CANCELLED_LOADING even if it produced a playlist. A cancelled expander left over
            // from an earlier EXPAND in this instance also counts here.
            if (cancelled || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // currentPlaylist is set before the broadcast, so receivers that call
                // getCurrentPlaylist get the new one.
                currentPlaylist = playlist;
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                localBroadcaster.sendBroadcast(broadcastIntent);
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING,
                // the last also when the loader failed without throwing.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                localBroadcaster.sendBroadcast(broadcastIntent);
            }
        } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.action.EXPAND"
                .equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String playlistId = playlist.id;

            // Missing resource-id extras default to 0; getStringArray throws
            // Resources.NotFoundException for an id that names no array.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test, because only the empty string is excluded;
            // savePlaylist then rejects it with ERROR_SAVING after the expanded broadcast.
            boolean saveAfterExpanding =
                    !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist = null;
            // Checked before any resources are read, so a cancel that arrived earlier stops the
            // expansion.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else {
                Resources resources = getResources();
                if (resources != null) {
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (this.expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] tracktypes = resources.getStringArray(trackTypesResId);

                        // The expander gets the current playlist's id and title through its
                        // constructor and its description, album, author and artwork here, so the
                        // built playlist keeps that metadata and gains the resource tracks.
                        Playlist.PlaylistExpander expander = this.expander;
                        expander.description = playlist.description;
                        expander.album = playlist.album;
                        expander.author = playlist.author;
                        expander.artwork = playlist.artwork;

                        expandedPlaylist = expander.addTracks(files, titles, descriptions, tracktypes)
                                .build();
                    }
                }
            }

            // A cancel that lands during addTracks or build reports CANCELLED_EXPANDING, using the
            // id captured before the expansion.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(playlist);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = expandedPlaylist;
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                localBroadcaster.sendBroadcast(broadcastIntent);

                // Saving starts only after the expanded broadcast, so receivers get EXPANDED first
                // and then SAVED or an error.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265347_86b73399dd.PlaylistManager.action.SAVE"
                .equals(action)) {
            // The status is set before currentPlaylist is read; if no playlist was loaded,
            // savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Runs on the main thread before the intent is queued, cancels whatever job is running
            // and then calls stopSelf. The CANCEL intent still goes to super, so it is queued and
            // later ignored by onHandleIntent.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
