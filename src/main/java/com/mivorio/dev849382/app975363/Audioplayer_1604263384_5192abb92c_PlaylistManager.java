/*
 * Loads, expands and saves playlists on the IntentService worker thread, reporting each outcome as
 * a local broadcast and persisting a PlaylistStatus in shared preferences. onHandleIntent
 * dispatches on the intent action: LOAD goes through loadPlaylist, EXPAND builds a larger playlist
 * from string-array resources, and SAVE goes through savePlaylist. The playlist most recently
 * loaded or expanded is held in a static field that EXPAND and SAVE read, so they rely on an
 * earlier LOAD or setCurrentPlaylist call. A CANCEL intent is acted on in onStartCommand on the
 * main thread, where it sets a volatile flag and cancels the active loader or expander. Static
 * helpers read the persisted status so other components can check progress without binding.
 */
package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1604263384_5192abb92c_PlaylistManager extends IntentService {
    private final static String PLAYLIST_MANAGER_LOAD_ACTION = "com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.action.LOAD";
    private final static String PLAYLIST_MANAGER_EXPAND_ACTION = "com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.action.EXPAND";
    private final static String PLAYLIST_MANAGER_SAVE_ACTION = "com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.action.SAVE";
    private final static String PLAYLIST_MANAGER_CANCEL_ACTION = "com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager.action.CANCEL";

    /**
     * Serves both as the shared-preferences file name and, through MANAGER_PREFIX, as the base of
     * every broadcast action, so changing it renames both.
     */
    private final static String PREFS_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604263384_5192abb92c.PlaylistManager";
    private final static String MANAGER_PREFIX = PREFS_NAME + ".";

    /**
     * Extras use a shorter prefix than PREFS_NAME, so receivers must read extras through these
     * constants and not derive the keys from the broadcast action.
     */
    private final static String EXTRA_PREFIX = "com.mivorio.dev849382.app975363.PlaylistManager.";
    private final static String FILE_RES_ID_EXTRA = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private final static String TITLE_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private final static String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private final static String DESCRIPTION_RES_ID_EXTRA = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private final static String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private final static String FILENAME_EXTRA = EXTRA_PREFIX + "extra.FILENAME";
    public static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private final static String MAX_AGE_MS_EXTRA = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day; it applies only when a LOAD intent has no
     * max-age extra.
     */
    private final static long DEFAULT_MAX_AGE_MS = 1000L * 60L * 60L * 24L;

    /**
     * These actions go out through LocalBroadcastManager, so only receivers in the same process
     * see them.
     */
    public final static String PLAYLIST_MANAGER_BROADCAST_PREFIX = MANAGER_PREFIX + "broadcast.";
    public final static String PLAYLIST_LOADED_BROADCAST_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public final static String PLAYLIST_EXPANDED_BROADCAST_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public final static String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public final static String ERROR_BROADCAST_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX + "ERROR";
    public static final String PLAYLIST_SAVED_BROADCAST_ACTION = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String STATUS_EXTRA = EXTRA_PREFIX + "extra.STATUS";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * Nothing here resets it, so once set, later LOAD or EXPAND intents handled by the same
     * instance also report cancellation.
     */
    private volatile boolean cancelled;
    
    /**
     * Each request replaces these with a new instance, so a CANCEL reaches whichever loader or
     * expander was created most recently.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;
    /**
     * Mirrors the value last persisted by setStatus; onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * The max age is set to 0, which makes loadPlaylist skip its staleness check and accept a
     * saved playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent =
                new Intent(PLAYLIST_MANAGER_LOAD_ACTION, null, context, Audioplayer_1604263384_5192abb92c_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(MAX_AGE_MS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the load succeeds and is fresh enough; every other path
     * returns null with status set to STALE, NOT_FOUND or ERROR_LOADING for the caller to
     * broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if ( loader != null ) {
            try {
                // Captured before load so the time spent reading the file does not count toward
                // the age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if ( !loader.isCancelled() && !loader.isFailed() ) {
                    // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms old, age
                    // exceeds the limit and the result is STALE; a timestamp in the future gives a
                    // negative age and is also STALE.
                    long age = now - loader.timestamp;
                    if ( maxAgeMillis > 0 && ( age < 0 || age > maxAgeMillis ) ) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist here, before onHandleIntent sends
                        // the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch ( FileNotFoundException e ) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch ( IOException e ) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    /**
     * Reads the persisted status, returning UNKNOWN when no status has ever been written.
     * Enum.valueOf throws IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences( PREFS_NAME, 0 );
        if ( prefs != null && prefs.contains(STATUS_KEY) ) {
            final String statusName = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }
    
    public Audioplayer_1604263384_5192abb92c_PlaylistManager() {
        super("Audioplayer_1604263384_5192abb92c_PlaylistManager");
    }

    public static String getActionPrefix() {
        return MANAGER_PREFIX;
    }

    /**
     * Lets other code seed the playlist that EXPAND and SAVE operate on without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends with ERROR_SAVING and an error broadcast
     * without touching the loader. Otherwise status is SAVING while the new loader writes, which
     * keeps onDestroy from marking that loader cancelled.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ( playlist == null || filename == null || "".equals(filename) ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if ( loader == null ) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch ( IOException e ) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and the preferences together; commit writes synchronously, so the static
     * status queries see the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_EXTRA, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, so receivers tell cancellation from loading, expanding or
     * saving errors by STATUS_EXTRA; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, status.name());
        if ( filename != null) {
            intent.putExtra(FILENAME_EXTRA, filename);
        }
        if ( playlistId != null ) {
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        broadcaster.sendBroadcast(intent);

    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * True during LOADING or EXPANDING, as read from preferences.
     */
    static boolean isBusy(ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Also true during EXPANDING, not only SAVING.
     */
    static boolean isSaving(ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this, and onCreate runs before any intent reaches
        // onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An active loader is marked cancelled unless a save is in progress, so a write under way
        // is not cut short; an active expander is cancelled regardless.
        if ( status != PlaylistStatus.SAVING && loader != null && ( loader.isPending() || loader.isRunning() ) ) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ( expander != null && ( expander.isPending() || expander.isRunning() ) ) {
            expander.cancel();
        }        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ( intent == null ) {
            return;
        }
        final String action = intent.getAction();
        if ( PLAYLIST_MANAGER_LOAD_ACTION.equals(action) ) {
            // Persisted before any work so isBusy reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(FILENAME_EXTRA);
            final long maxAgeMs = intent.getLongExtra(
                    MAX_AGE_MS_EXTRA, DEFAULT_MAX_AGE_MS);
            if ( filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            else {
                final Playlist playlist = loadPlaylist(filename, maxAgeMs);
                // Checked after loading because a CANCEL can arrive mid-load; cancellation wins
                // even when a playlist came back, replacing FRESH with CANCELLED_LOADING.
                if ( cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled() ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if ( playlist != null ) {
                    if ( playlist != null ) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast so a receiver calling getCurrentPlaylist sees
                        // the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(FILENAME_EXTRA, filename);
                        broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // Covers STALE, NOT_FOUND and ERROR_LOADING. If open failed without an
                    // exception, STATUS_EXTRA is ERROR_LOADING.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(STATUS_EXTRA, status.name());
                    broadcastIntent.putExtra(FILENAME_EXTRA, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            }
        }
        else if ( PLAYLIST_MANAGER_EXPAND_ACTION.equals(action) ) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist newPlaylist = null;
            // Read once into a local, so a concurrent setCurrentPlaylist cannot change the
            // playlist partway through expansion.
            final Playlist playlist = currentPlaylist;
            if ( playlist != null ) {
                final String playlistId = playlist.id;
                // Each id defaults to 0 when absent; Resources.getStringArray throws
                // NotFoundException for an id it cannot resolve, so callers must supply all four.
                final int filesResId = intent.getIntExtra(FILE_RES_ID_EXTRA, 0);
                final int titlesResId = intent.getIntExtra(TITLE_RES_ID_EXTRA, 0);
                final int descriptionsResId = intent.getIntExtra(DESCRIPTION_RES_ID_EXTRA, 0);
                final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                // Requires the flag and a filename that is not the empty string; a missing
                // filename passes the first test, and savePlaylist then rejects it with
                // ERROR_SAVING.
                final boolean saveAfterExpanding =
                        !"".equals(intent.getStringExtra(FILENAME_EXTRA))
                        && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                // An early cancel returns before any resources are read.
                if ( cancelled ) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else if ( playlist != null ) {
                    final Resources res = getResources();
                    if ( res != null ) {
                        // The expander starts from the old playlist's id and title, and the
                        // metadata copied below carries over to the built playlist.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if ( expander != null ) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;
                            expander.description = playlist.description;
                            expander.link = playlist.link;
                            newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Cancellation is tested before the result so a cancelled expansion is never
                // reported as EXPANDED.
                if ( expander != null && expander.isCancelled() ) {
                    // cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if ( newPlaylist != null ) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is called with the playlist read before expansion, before
                    // currentPlaylist is replaced and the expanded broadcast sent.
                    AudioService.onPlaylistExpanded(playlist);
                    if ( newPlaylist != null ) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, newPlaylist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                    // Status then moves EXPANDED → SAVING → SAVED or ERROR_SAVING, so receivers
                    // get the expanded broadcast followed by a saved or error broadcast.
                    if ( saveAfterExpanding ) {
                        savePlaylist(newPlaylist, intent.getStringExtra(FILENAME_EXTRA));
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else {
                // No current playlist exists, so the error broadcast carries neither filename nor
                // playlist id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if ( PLAYLIST_MANAGER_SAVE_ACTION.equals(action) ) {
            // Saves whatever currentPlaylist holds; if it is null, savePlaylist turns this into
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra(FILENAME_EXTRA);
            savePlaylist(playlist, filename);
        }
        else if ( PLAYLIST_MANAGER_CANCEL_ACTION.equals(action) ) {
            // handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread for every start request, so a cancel takes effect
        // immediately and is not queued behind the job on the worker thread.
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( PLAYLIST_MANAGER_CANCEL_ACTION.equals(action) ) {
                cancelled = true;
                if ( loader != null ) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if ( expander != null ) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued to onHandleIntent, where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
