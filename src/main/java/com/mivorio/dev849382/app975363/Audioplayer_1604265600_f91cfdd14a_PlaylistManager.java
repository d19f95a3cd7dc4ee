/*
 * Runs playlist work on a background worker queue: load intents read a saved playlist file and
 * judge it fresh or stale by its age, expand intents add tracks from string-array resources to the
 * shared current playlist, and save intents write that playlist back to a file. Each step records
 * a PlaylistStatus twice, in a volatile field and in private SharedPreferences, so the static
 * helpers can report progress without a service instance. Results go out as local broadcasts
 * carrying the filename, the playlist id or the status name. A cancel intent is caught in
 * onStartCommand before it is queued and marks the running loader or expander cancelled, which the
 * worker checks when its current step returns.
 */
package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev849382.app975363.Playlist.PlaylistExpander;
import com.mivorio.dev849382.app975363.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService calls onHandleIntent on one worker thread, one intent at a time, so a load, an
 * expand and a save queued together run in that order; onStartCommand and the lifecycle callbacks
 * run on the main thread, which is why the fields shared with the worker are volatile.
 */
public class Audioplayer_1604265600_f91cfdd14a_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String EXTRA_FILENAME = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS";

    /**
     * Applies only when a load intent lacks the max-age extra: 24 × 60 × 60 × 1000 = 86,400,000
     * ms, one day.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

    private static final String PREFS_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604265600_f91cfdd14a.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private LocalBroadcastManager localBroadcastManager;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Mirror of the last status written by setStatus; the static helpers read the persisted copy
     * instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a cancel intent and never reset, so any later load or expand
     * handled by this same instance also ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives each service instance; load and expand replace it, expand
     * and save read it, and other code may set it through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1604265600_f91cfdd14a_PlaylistManager() {
        super("Audioplayer_1604265600_f91cfdd14a_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1604265600_f91cfdd14a_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1604265600_f91cfdd14a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness test in loadPlaylist, so a playlist loaded
        // through this intent is never reported STALE, however old its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status rather than the field, so it works from any ContextWrapper while
     * no service is running, and gives UNKNOWN when nothing is stored. The stored string must be a
     * PlaylistStatus constant name, as writeStatus stores it, since valueOf accepts nothing else.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel loading or expanding, if necessary.

        if (status != PlaylistStatus.SAVING
                && loader != null
                && (loader.isPending() || loader.isRunning())) {

            // While SAVING, the loader field holds the saver made in savePlaylist, so the test
            // above leaves a running save unmarked.
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null
                && (expander.isPending() || expander.isRunning())) {

            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if (intent != null) {
            action = intent.getAction();
            // Cancel is handled here because onStartCommand runs on the main thread as soon as the
            // intent arrives, while onHandleIntent would see it only after the queued work ahead
            // of it had finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // The intent is still passed to super below, and onHandleIntent takes no action
                // for it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        String filename;
        long maxAgeMillisecs;
        String playlistId;
        Playlist currentPlaylist = null;
        Playlist loadedPlaylist = null;
        Playlist expandedPlaylist = null;
        Intent broadcastIntent;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status becomes LOADING before any check, so isLoadingOrExpanding reports true
                // while the file is read.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // A null or empty filename fails at once with ERROR_LOADING and an error
                // broadcast, without creating a loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    loadedPlaylist = loadPlaylist(filename,
                            maxAgeMillisecs);

                    // Checked after the load returns, so a cancel that arrived during loading wins
                    // over the result; an expander cancelled in an earlier expand on this instance
                    // also counts here.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast goes out,
                                // so receivers calling getCurrentPlaylist see the loaded one.
                                Audioplayer_1604265600_f91cfdd14a_PlaylistManager.currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                                localBroadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status may be STALE, NOT_FOUND or ERROR_LOADING. It is
                            // ERROR_LOADING when the loader reported failure without throwing.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist left by an earlier load or by
                // setCurrentPlaylist; with none, the final else reports ERROR_EXPANDING without a
                // playlist id.
                currentPlaylist = Audioplayer_1604265600_f91cfdd14a_PlaylistManager.currentPlaylist;

                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;
                    boolean saveAfterExpanding = false;
                    Resources resources;
                    int filesResId;
                    int titlesResId;
                    int descriptionsResId;
                    int trackTypesResId;
                    String filesArray[], titlesArray[], descriptionsArray[], trackTypesArray[];

                    // Missing resource-id extras default to 0; the four ids name string arrays
                    // that are handed together to addTracks.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the extra set and a filename other than empty;
                    // a null filename passes this test, and savePlaylist then ends with
                    // ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before expansion began returns early, so no expander
                    // is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else {

                        resources = getResources();
                        if (currentPlaylist != null && resources != null) {
                            // Stored in the field before the arrays are read, so a cancel or
                            // onDestroy arriving during addTracks can reach this expander.
                            expander = new PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.title);
                            filesArray = resources.getStringArray(filesResId);
                            titlesArray = resources.getStringArray(titlesResId);
                            descriptionsArray = resources.getStringArray(descriptionsResId);
                            trackTypesArray = resources.getStringArray(trackTypesResId);

                            // Tracks built from the resource arrays inherit these playlist values.
                            expander.author = currentPlaylist.author;
                            expander.artwork = currentPlaylist.artwork;
                            expander.album = currentPlaylist.album;
                            expander.genre = currentPlaylist.genre;
                            expandedPlaylist = expander
                                    .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                    .build();
                        }
                    }

                    // The expander's cancel flag is tested first, so a playlist built while a
                    // cancel arrived is neither broadcast nor saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(currentPlaylist);

                        if (expandedPlaylist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, as in the load path, so receivers
                            // read the expanded playlist.
                            Audioplayer_1604265600_f91cfdd14a_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Runs after the expanded broadcast, so listeners get PLAYLIST_EXPANDED
                        // before PLAYLIST_SAVED or the save error, and the status moves from
                        // EXPANDED through SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever static playlist is current; with none, or with a null or empty
                // filename, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                currentPlaylist = Audioplayer_1604265600_f91cfdd14a_PlaylistManager.currentPlaylist;
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                  /* handled in onStartCommand() */
            }
        }
    }

    /**
     * Every status change in this class goes through here, so the field and the stored value
     * agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    private void writeStatus(String pref, PlaylistStatus value) {
        SharedPreferences sharedPreferences =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor;

        if (sharedPreferences != null
                && (editor = sharedPreferences.edit()) != null) {

            editor.putString(pref, value.name());
            // commit returns only after the write is done, so a readStatus call made once
            // setStatus returns sees the new value.
            editor.commit();
        }
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns the playlist only when the file loads, is neither cancelled nor failed, and is fresh
     * enough; otherwise it returns null with the status telling why: STALE, ERROR_LOADING or
     * NOT_FOUND, or still LOADING when the loader was cancelled without failing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Also stored in the field, so a cancel on the main thread can mark this loader while load
        // runs.
        PlaylistLoader loader = this.loader = new PlaylistLoader();
        long loadTimeMillisecs;

        if (loader != null) {
            try {
                // Taken before loading, so the time spent reading does not count toward the age.
                loadTimeMillisecs = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Age is measured against the loader's timestamp. With the default max age of
                    // 86,400,000 ms, a file stamped 90,000,000 ms ago is STALE, as is one stamped
                    // in the future, whose age is negative; a max age of 0 or less skips the test.
                    long playlistAgeMillisecs = loadTimeMillisecs - loader.timestamp;

                    if (maxAgeMillisecs > 0
                            && (playlistAgeMillisecs < 0
                            || playlistAgeMillisecs > maxAgeMillisecs)) {

                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh playlist is built and passed to AudioService; a stale one
                        // is never turned into a Playlist.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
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

    /**
     * Writes through a new loader built around the playlist and kept in the loader field, which
     * onDestroy leaves alone while the status is SAVING. Any path that misses the success
     * broadcast, whether a null playlist, an empty filename or an IOException, ends with
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist currentPlaylist, String filename) {
        boolean saved = false;

        if (currentPlaylist != null && filename != null
                && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            this.loader = new PlaylistLoader(currentPlaylist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The status name is read from the field when the broadcast is built, so callers set the
     * failure status first; the filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
