/*
 * Loads, expands and saves a single playlist on the service's worker thread, and reports each
 * result as a local broadcast. onHandleIntent picks the work by intent action. A load goes through
 * loadPlaylist and a PlaylistLoader. An expansion adds tracks from four string-array resources to
 * the static currentPlaylist. A save writes currentPlaylist through a PlaylistLoader. A successful
 * load or expansion replaces currentPlaylist, and static getters let other components reach it.
 * Each status change goes through setStatus into shared preferences, which the static getStatus
 * helpers read. Cancellation arrives through onStartCommand on the main thread and reaches the
 * running job through volatile fields.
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

/**
 * Intents are handled one at a time on a single worker thread, so loads, expansions and saves
 * queue behind each other; only onStartCommand and onDestroy run outside that queue.
 */
public class Audioplayer_1604262961_7127e715d2_PlaylistManager extends IntentService
{
    // IntentService can perform, e.g. ACTION_LOAD
    public static final String ACTION_LOAD = "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.action.CANCEL";

    // Defines intent keys, e.g. EXTRA_FILENAME
    public static final String EXTRA_FILENAME = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME";
    /**
     * Age limit for an accepted saved playlist; zero or negative disables the check in
     * loadPlaylist, and onHandleIntent uses one day (86400000) when the extra is absent.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * String-array resource ids read during expansion; a missing extra reads as 0.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries PlaylistStatus.name() in error and not-loaded broadcasts.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS";

    // Broadcast actions, e.g. BROADCAST_PLAYLIST_LOADED
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.broadcast.ERROR";

    // Properties
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Latest status of this instance; broadcastError reads it, so it must be set before an error
     * is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by every load and save so that a cancel or onDestroy can reach the loader currently
     * in use.
     */
    private volatile Playlist.PlaylistLoader loader;  // for ACTION_LOAD
    private volatile Playlist.PlaylistExpander expander; // for ACTION_EXPAND
    /**
     * Static, so it outlives a single service instance; set by a successful load or expansion or
     * by setCurrentPlaylist, and read by expand and save.
     */
    private static Playlist currentPlaylist;

    /**
     * A constructor is required, and must call the super <code>IntentService(String)</code>
     * constructor with a name for the worker thread.
     */
    public Audioplayer_1604262961_7127e715d2_PlaylistManager()
    {
        super("Audioplayer_1604262961_7127e715d2_PlaylistManager");
    }

    /**
     * @param context Android context
     * @param filename Filename to load playlist from
     * @return Explicit intent to start PlaylistManager service
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1604262961_7127e715d2_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check, so a playlist loaded from this intent is
        // accepted however old it is.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a playlist saved 90000000 ms ago exceeds the one-day default
                // and comes back STALE.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any cancel signal (the service flag, a cancelled loader or a cancelled
                    // expander) wins over the result, so a playlist loaded just before the cancel
                    // is dropped.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before broadcasting so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            Audioplayer_1604262961_7127e715d2_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // Carries the status loadPlaylist left behind: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    // Reached for a null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist left by an earlier load, expansion or
                // setCurrentPlaylist; without one it fails at once with no id.
                Playlist playlist = Audioplayer_1604262961_7127e715d2_PlaylistManager.currentPlaylist;
                if (playlist != null)
                {
                    String playlistId = playlist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this check, and then savePlaylist rejects it with
                    // ERROR_SAVING after the expanded broadcast.
                    if (!"".equals(playlistFilename))
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // Checked before any resources are read, so a cancel that came while earlier
                    // intents were queued skips the work.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null)
                            {
                                // Each id must name a string-array resource; getStringArray throws
                                // Resources.NotFoundException otherwise, for example for the
                                // default 0.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander is built from only the id and title, so the rest of
                                // the source playlist's fields are handed to it before build().
                                expander.metadata = playlist.metadata;
                                expander.attributes = playlist.attributes;
                                expander.options = playlist.options;
                                expander.extras = playlist.extras;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked again after building, because a cancel from onStartCommand can
                    // arrive while addTracks runs.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1604262961_7127e715d2_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the expanded broadcast, so receivers see EXPANDED
                        // first and then SAVED or ERROR.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, playlistFilename); // NOTE: broadcastError will be called if playlist not saved
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever currentPlaylist holds; a null playlist or filename ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audioplayer_1604262961_7127e715d2_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // handled in onStartCommand, rather than onHandleIntent
            }
        }
    }

    /**
     * Returns the playlist only when it loaded, was not cancelled and is fresh enough. Otherwise
     * it returns null and leaves the reason in status: STALE, NOT_FOUND or ERROR_LOADING, or
     * LOADING unchanged when the loader was cancelled without failing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
            try
            {
                // The time is taken before load(), so time spent loading does not add to the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed())
                {
                    long ageMillisecs = now - loader.timestamp;
                    // With a limit of 86400000 and a timestamp 3600000 ms before now, the age is
                    // 3600000 and the playlist is FRESH; a timestamp after now gives a negative
                    // age, which counts as STALE unless the limit is disabled.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs))
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    /**
     * Broadcasts PLAYLIST_SAVED on success; a null or empty argument or an IOException instead
     * sets ERROR_SAVING and broadcasts an error carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field makes a later cancel or onDestroy act on this save's loader
            // rather than an earlier load's.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
                try
                {
                    loader.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
        if (!saved)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change is persisted as well as kept in memory, so getStatus can answer from
     * other components and after the service has stopped.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void putStatus(String name, PlaylistStatus status)
    {
        // Same preferences name as getStatus reads; the two must change together.
        SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null)
            {
                editor.putString(name, status.name());
                // commit() writes synchronously; setStatus is only called from the onHandleIntent
                // path, which runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts BROADCAST_ERROR with the current status.
     * @param filename filename, or null
     * @param playlistId playlist id, or null
     */
    private void broadcastError(String filename, String playlistId)
    {
        // The status is read when the broadcast is sent, so callers set it first.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast goes through this manager, and onCreate runs before any intent reaches
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping leads to onDestroy, which also cancels any pending or running loader or
                // expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Common prefix of every ACTION_ and BROADCAST_ string, though not of the EXTRA_ keys.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager.";
    }

    /**
     * Returns UNKNOWN when no status has been stored; a stored string that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                        "com.mivorio.dev849382.app975363.Audioplayer_1604262961_7127e715d2.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null)
        {
            String statusStr = sharedPrefs.contains("STATUS") ? sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()) : null;
            if (statusStr != null)
                status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status rather than an instance field, so callers need no reference to a
     * running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }


    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * When status is not SAVING, a pending or running loader is marked cancelled; any pending or
     * running expander is cancelled in every case.
     */
    @Override
    public void onDestroy()
    {
        if (status != PlaylistStatus.SAVING) // for a save action, the loader is not cancelled
        {
            if (loader != null && (loader.isPending() || loader.isRunning()))
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null)
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        super.onDestroy();
    }
}
