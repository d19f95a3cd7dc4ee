/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a saved playlist,
 * expanding the current playlist with tracks taken from string-array resources, and saving it.
 * Each step records a PlaylistStatus both in memory and in private SharedPreferences, so other
 * components can poll it through the static readStatus helpers without binding. Results go out as
 * local broadcasts whose STATUS extra is filled from the in-memory status. The result is also kept
 * in the static currentPlaylist, which later EXPAND and SAVE intents read. A CANCEL intent is
 * caught in onStartCommand on the main thread, where it flags the service, marks the loader and
 * expander cancelled, and stops the service.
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

public class Audioplayer_1604262930_620da3192a_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    /**
     * Kept equal to the persisted "STATUS" value by setStatus. It is volatile because
     * onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the worker
     * thread.
     */
    private volatile PlaylistStatus status;
    /**
     * A new loader is made for every load and every save, so cancelling only reaches the one in
     * use at that moment.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared here, so a later LOAD or EXPAND
     * handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
/*     static fields */
    private static Playlist currentPlaylist;


    public Audioplayer_1604262930_620da3192a_PlaylistManager() {
        super("Audioplayer_1604262930_620da3192a_PlaylistManager");
        // UNKNOWN stays in memory only; nothing is persisted until the first setStatus.
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A max age of 0 makes loadPlaylist accept the saved file whatever its timestamp. An intent
     * built without this extra gets 86400000 ms, which is 24 hours, in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.action.LOAD", null, context, Audioplayer_1604262930_620da3192a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is cancelled, errored, stale or missing. A cancelled load leaves
     * the status the caller set.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if(this.loader != null) {
            PlaylistStatus failure;
            try {
                // The time is taken before load, so the age is measured from the start of the load
                // call.
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if(!this.loader.isCancelled() && !this.loader.isFailed()) {
                    // Example: with maxAgeMillis 86400000, a timestamp 1000 ms old is accepted. A
                    // timestamp 90000000 ms old, or one ahead of now so that age is negative,
                    // gives STALE.
                    long age = now - this.loader.timestamp;
                    // a maximum age of zero or less accepts a saved playlist of any age
                    if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }

                    // FRESH is persisted and AudioService is told before onHandleIntent broadcasts
                    // PLAYLIST_LOADED.
                    playlist = this.loader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if(this.loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }

                return playlist;
            } catch (FileNotFoundException e) {
                failure = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }

            // Reached only from the two catch blocks, since the try block always returns.
            this.setStatus(failure);
        }

        return playlist;
    }

    /**
     * Reads the same preferences file that persistStatus writes and gives UNKNOWN when the key is
     * absent. valueOf throws IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager", MODE_PRIVATE);
        if(preferences != null) {
            if(preferences.contains("STATUS")) {
                result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    /**
     * Every action and broadcast name in this class starts with this prefix; the extra keys use a
     * different one.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Fails with ERROR_SAVING and an error broadcast when the playlist is null or the file name is
     * null or empty. Otherwise it wraps the playlist in a fresh loader and writes it.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if(playlist != null && fileName != null) {
            if(!"".equals(fileName)) {
                // Also covers the EXPAND path, which arrives here still in EXPANDED.
                this.setStatus(PlaylistStatus.SAVING);
                this.loader = new Playlist.PlaylistLoader(playlist);
                if(this.loader != null) {
                    try {
                        this.loader.save(this, fileName);
                        this.setStatus(PlaylistStatus.SAVED);
                        this.broadcastSaved(fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The status is set before broadcastError because that method copies
                        // this.status into the STATUS extra.
                        this.setStatus(PlaylistStatus.ERROR_SAVING);
                        this.broadcastError(fileName, null);
                    }

                    return;
                }

                return;
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Every status change goes through here, so the field and the stored value move together.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.persistStatus("STATUS", newStatus);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", fileName);
        // Relies on onCreate having set broadcastManager; the framework calls onCreate before any
        // intent is handled.
        this.broadcastManager.sendBroadcast(intent);
    }

    private void persistStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Callers set the failure status first. The file name and playlist id are added only when they
     * are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS", this.status.name());
        if(fileName != null) {
            intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", fileName);
        }

        if(playlistId != null) {
            intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        boolean result;
        if(readStatus(wrapper) == PlaylistStatus.EXPANDING) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * EXPANDING counts as loading as well.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus current = readStatus(wrapper);
        boolean result;
        if(current != PlaylistStatus.LOADING && current != PlaylistStatus.EXPANDING) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * True for SAVING or EXPANDING.
     */
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus current = readStatus(wrapper);
        boolean result;
        if(current != PlaylistStatus.SAVING && current != PlaylistStatus.EXPANDING) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while the status is SAVING. Otherwise a pending or running
        // loader is marked CANCELLED directly.
        if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            if("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the file name is checked, so a null or empty name
                // moves it on to ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(fileName != null && !"".equals(fileName)) {
                    Playlist loaded = this.loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked after loadPlaylist returns and overrides whatever
                    // status it set. A cancelled expander left over from an earlier EXPAND on this
                    // instance also counts.
                    if(this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                        return;
                    }

                    // The STATUS extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                    if(loaded == null) {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", fileName);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }

                    if(loaded != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The playlist is stored before the broadcast, so receivers that call
                        // getCurrentPlaylist see the new one.
                        currentPlaylist = loaded;
                        loadedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                        return;
                    }

                    return;
                }

                // Reached only when the file name is null or empty.
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
                return;
            }

            if("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if(playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;
                // Any id missing from the intent is 0, and getStringArray rejects 0 with
                // Resources.NotFoundException.
                int filesResId = intent.getIntExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding;
                // A null file name passes the "".equals test. If the flag is set, savePlaylist
                // then ends in ERROR_SAVING.
                if(!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                    saveAfterExpanding = true;
                } else {
                    saveAfterExpanding = false;
                }

                Playlist expanded = null;
                // This flag is checked before any resources are read, so a cancel that arrived
                // earlier skips the expansion entirely.
                if(this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlist.id);
                    return;
                } else {
                    if(playlist != null) {
                        Resources resources = this.getResources();
                        if(resources != null) {
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if(this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Metadata is copied from the current playlist before building, so
                                // the expanded playlist keeps the same author, artwork, album and
                                // genre. The four arrays are passed side by side to addTracks.
                                Playlist.PlaylistExpander expander = this.expander;
                                expander.author = playlist.author;
                                expander.artwork = playlist.artwork;
                                expander.album = playlist.album;
                                expander.genre = playlist.genre;
                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }

                // A cancel that arrives while build runs on the worker thread is seen here and
                // overrides a built result.
                if(this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }

                if(expanded == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }

                // AudioService receives the playlist that was current before expansion, and this
                // happens before currentPlaylist is replaced.
                this.setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if(expanded != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    currentPlaylist = expanded;
                    expandedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    this.broadcastManager.sendBroadcast(expandedIntent);
                }

                // On this path the status goes from EXPANDED to SAVING, then to SAVED or
                // ERROR_SAVING.
                if(saveAfterExpanding) {
                    this.savePlaylist(expanded, fileName);
                    return;
                }
            } else {
                if("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.action.SAVE".equals(action)) {
                    // Saves whatever playlist is current; if none is, the result is ERROR_SAVING.
                    this.setStatus(PlaylistStatus.SAVING);
                    Playlist toSave = currentPlaylist;
                    String saveFileName = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME");
                    this.savePlaylist(toSave, saveFileName);
                    return;
                }

                // cancelling is handled in onStartCommand
                if("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.action.CANCEL".equals(action)) {
                    ;
                }
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // the worker is still busy with an earlier intent. The CANCEL intent is still passed to
        // super, and onHandleIntent does nothing with it.
        if(intent != null && "com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if(this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if(this.expander != null) {
                this.expander.cancel();
            }

            // Stopping leads to onDestroy, which cancels again any loader or expander that is
            // still pending or running.
            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
