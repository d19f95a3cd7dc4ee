/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a playlist from a
 * file, expanding the current playlist with tracks from string-array resources, and saving it to a
 * file. Each job reports its result through local broadcasts and records its progress in a status
 * that goes both to a field and to SharedPreferences, so the static isLoading, isExpanding and
 * isSaving checks can read it from other components. The static currentPlaylist links the jobs: a
 * load or expand replaces it, and expand and save read it, so an expand needs a prior load or
 * setCurrentPlaylist. Cancel requests are handled in onStartCommand on the main thread, so they
 * reach a job that is already running.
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

public class Audioplayer_1604265542_08617e9748_PlaylistManager extends IntentService {

    private static final String PACKAGE_PREFIX =
            "com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.";

    private static final String PREFS_NAME = PACKAGE_PREFIX + "PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Volatile because setStatus writes it on the worker thread while onDestroy reads it on the
     * main thread; each new service instance starts at UNKNOWN.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save job and by each expand job; the main thread reads these in
     * onStartCommand and onDestroy to cancel the running job.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, so after one cancel request every later job in this service instance
     * stops early.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives the service instance and stays readable through getCurrentPlaylist
     * after the service stops.
     */
    private static Playlist currentPlaylist;

    public static final String ACTION_LOAD =
            PACKAGE_PREFIX + "PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            PACKAGE_PREFIX + "PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            PACKAGE_PREFIX + "PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            PACKAGE_PREFIX + "PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS";

    public Audioplayer_1604265542_08617e9748_PlaylistManager() {
        super("Audioplayer_1604265542_08617e9748_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; a stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * A max age of 0 turns off the file-age check in loadPlaylist, so a file of any age loads;
     * leaving the extra out would give the 24-hour default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1604265542_08617e9748_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, and in isSaving it counts as saving too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Common prefix of the ACTION_ and BROADCAST_ strings; the EXTRA_ keys use a different prefix
     * and do not start with it.
     */
    public static String getPackagePrefix() {
        return PACKAGE_PREFIX + "PlaylistManager.";
    }

    // Intent actions handled in the overridden onHandleIntent method
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // onHandleIntent sends every broadcast through this manager, and onCreate runs before any
        // intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This runs on the main thread before super queues the intent, so a cancel reaches a load
        // or expand that is blocking the worker thread; the cancel intent is still queued and is a
        // no-op in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(loader != null) {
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

    @Override
    public void onDestroy() {
        // Stop loading unless saving is in progress; always stop expanding
        if(status != PlaylistStatus.SAVING) {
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
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, and intents are handled one after another, so only one job
        // touches loader, expander and currentPlaylist at a time.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L*60L*60L*1000L);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Checked after the load returns, so a cancel during loading gives
                // CANCELLED_LOADING even if a playlist came back; an expander left from an earlier
                // expand job in this instance is checked as well.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast, so receivers that call
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // Loading failed
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status that loadPlaylist left, such as NOT_FOUND, STALE or
                    // ERROR_LOADING, so receivers can tell why nothing loaded.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Extract the parameters passed by the intent
                Playlist inputPlaylist = currentPlaylist;

                // Expansion works only on the current playlist, so nothing can be done without
                // one.
                if (inputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = inputPlaylist.id;

                // A missing extra gives 0, which is not a valid resource id, so getStringArray
                // below would throw Resources.NotFoundException; all four ids must be sent.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // "".equals(null) is false, so a null filename passes this check; savePlaylist
                // then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename))
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // If cancelled, report it and skip expanding
                Playlist outputPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, inputPlaylist.id);
                    return;
                } else if (inputPlaylist != null) {

                    // Expand the tracks
                    Resources resources = getResources();
                    if (resources != null) {

                        // Stored in the field before addTracks runs, so a cancel from the main
                        // thread can reach this expander while it works.
                        expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);
                        if (expander != null) {

                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The output playlist keeps the input's metadata, attributes, options
                            // and extras; only the tracks come from the resources.
                            expander.metadata = inputPlaylist.metadata;
                            expander.attributes = inputPlaylist.attributes;
                            expander.options = inputPlaylist.options;
                            expander.extras = inputPlaylist.extras;

                            outputPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();

                        }
                    }
                }

                // Was the process canceled by the user ?
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (outputPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                }
                else {
                    // Expanding failed
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Notified with the playlist as it was before expansion, and before
                // currentPlaylist is replaced.
                AudioService.onPlaylistExpanded(inputPlaylist);

                // Everything OK, broadcast the playlist
                if (outputPlaylist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = outputPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, outputPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                // Save the playlist
                if (saveAfterExpanding) {
                    savePlaylist(outputPlaylist, filename);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again; a null currentPlaylist or a missing filename
                // ends in ERROR_SAVING there.
                setStatus(PlaylistStatus.SAVING);
                // Save the playlist
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if(ACTION_CANCEL.equals(action)) {
                // Nothing to do here, see implementation of onStartCommand
            }
        }
    }

    /**
     * Reads the status field, so the caller must call setStatus first; filename and playlist id
     * are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The field is for onDestroy and broadcasts in this instance; the preference is for the static
     * checks.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Also store it in the preferences so the static status checks can read it
        putStatus(KEY_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the job goes on and
                // before any broadcast about it.
                editor.commit();
            }
        }
    }

    /**
     * Returns null on cancel, on failure, for a stale file or on an I/O error. The status records
     * which case occurred, except that cancel leaves it at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Check timestamps and try to load
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                // A cancelled load returns null without a status change, and onHandleIntent then
                // reports it as CANCELLED_LOADING.
                if(loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                
                // Check the age of the playlist file
                boolean isUnderTheLimit = true;
                // Example: with a limit of 86,400,000 ms and a file timestamp 90,000,000 ms before
                // now, the age is over the limit and the result is STALE; a timestamp in the
                // future gives a negative age and is also STALE.
                if (maxAgeMillis > 0) {
                    long fileAgeMillis = now - loader.timestamp;
                    isUnderTheLimit = (fileAgeMillis >= 0 && fileAgeMillis <= maxAgeMillis);
                    if (!isUnderTheLimit) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // AudioService is notified before onHandleIntent sends the LOADED broadcast.
                AudioService.onPlaylistLoaded(playlist);

            }
            catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The save loader replaces the loader field, and onDestroy leaves it running because the
        // status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                // SAVED is set before the broadcast, so receivers that check isSaving no longer
                // see a save in progress.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached only when save threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The filename is always sent here, since savePlaylist has already rejected null and empty
        // names.
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
