/*
 * A background intent service that loads, expands and saves playlists one request at a time on its
 * worker thread, and reports each outcome to the rest of the app as a local broadcast. Every step
 * records a status, which is kept in memory and also written to shared preferences, so the static
 * query helpers can read it from any context. A load reads a file through a loader. An expand adds
 * tracks from string-array resources to the shared current playlist, and may then save the result.
 * A save writes the current playlist. Cancel requests are caught in onStartCommand, which sets
 * flags that the loader, the expander and onHandleIntent check.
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

public class Audioplayer_1604263107_14096a3fe4_PlaylistManager extends IntentService
{
    /**
     * Prefix for request actions and broadcast actions; getActionPrefix exposes it so receivers
     * can build matching filters. Extra keys use the separate EXTRA_PREFIX.
     */
    private static final String INTENT_PREFIX = "com.mivorio.dev849382.app975363.Audioplayer_1604263107_14096a3fe4.PlaylistManager.";

    private static final String EXTRA_PREFIX = "com.mivorio.dev849382.app975363.PlaylistManager.";

    /**
     * Name of the preferences file whose "STATUS" key mirrors every status passed to setStatus.
     */
    private static final String SP_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604263107_14096a3fe4.PlaylistManager";

    /**
     * Shared by every instance and by callers. It is replaced just before a loaded or expanded
     * broadcast is sent, and read by the EXPAND and SAVE actions.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager localBroadcaster;

    /**
     * Written on the worker thread and read by onDestroy and the broadcast builders, hence
     * volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set from onStartCommand when a cancel intent arrives; nothing in this class clears it again.
     */
    private volatile boolean cancelled;

    /**
     * Holds whichever loader ran last, for loading or for saving, so that cancel and onDestroy can
     * reach it.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;


    public Audioplayer_1604263107_14096a3fe4_PlaylistManager()
    {
        super(Audioplayer_1604263107_14096a3fe4_PlaylistManager.class.getSimpleName());
    }


    /**
     * The max age of 0 turns off the staleness check in loadPlaylist, so a load started with this
     * intent never ends as STALE.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(
            INTENT_PREFIX + "action.LOAD",
            null,
            context,
            Audioplayer_1604263107_14096a3fe4_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }


    static void setCurrentPlaylist(Playlist playlist)
    {
        Audioplayer_1604263107_14096a3fe4_PlaylistManager.currentPlaylist = playlist;
    }


    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }


    /**
     * Reads the value last committed by saveStatus, so it still reflects the last request after
     * the service has stopped; it returns UNKNOWN if nothing was ever written.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SP_NAME, ContextWrapper.MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(
                sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }


    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }


    public static String getActionPrefix()
    {
        return INTENT_PREFIX;
    }


    /**
     * Runs on the IntentService worker thread, one queued intent at a time. Each branch sets a
     * starting status first, then a final status, and then sends exactly the broadcast that
     * matches that final status.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ((INTENT_PREFIX + "action.LOAD").equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String filename =
                    intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                // The default applies only when the extra is absent; createLoadIntent always sets
                // it to 0.
                long maxAgeMilliSeconds =
                    intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 86400000L);

                Playlist playlist = null;
                if (filename != null && ! "".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMilliSeconds);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // loadPlaylist returns null on cancel and leaves the status at LOADING, so this
                // check is what turns that case into CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // A null playlist here means not found, stale or a load error; the status that
                // loadPlaylist set is carried in the not-loaded broadcast.
                if (playlist != null)
                {
                    sendLoadedBroadcast(filename, playlist);
                }
                else
                {
                    sendNotLoadedBroadcast(filename);
                }
            }
            else if ((INTENT_PREFIX + "action.EXPAND").equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;

                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }

                // Captured before expansion so that every later error broadcast can name the
                // playlist.
                String id = playlist.id;

                int filesResId = intent.getIntExtra(
                    EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra(
                    EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra(
                        EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra(
                    EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
                String saveFilename =
                    intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                // An empty filename forces the flag to false. A null filename is not caught here;
                // if the flag is true, savePlaylist then ends in ERROR_SAVING after the EXPANDED
                // status.
                boolean saveAfterExpanding = "".equals(saveFilename) ? false :
                    intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false);

                Playlist expandedPlaylist = null;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlist.id);
                    return;
                }
                else if (playlist != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        expander = new Playlist.PlaylistExpander(
                            playlist.id, playlist.title);
                        if (expander != null)
                        {
                            String[] filesResourceArray =
                                resources.getStringArray(filesResId);
                            String[] titlesResourceArray =
                                resources.getStringArray(titlesResId);
                            String[] descriptionsResourceArray =
                                resources.getStringArray(descriptionsResId);
                            String[] trackTypesResourceArray =
                                resources.getStringArray(trackTypesResId);

                            // Copies the playlist-level fields onto the expander so the built
                            // playlist keeps them.
                            expander.metadata = playlist.metadata;
                            expander.options = playlist.options;
                            expander.attributes = playlist.attributes;
                            expander.extras = playlist.extras;

                            expandedPlaylist = expander.addTracks(
                                filesResourceArray, titlesResourceArray,
                                descriptionsResourceArray,
                                trackTypesResourceArray)
                                .build();
                        }
                    }
                }

                // The expander is checked even when a playlist was built, so a cancel that lands
                // mid-expansion discards the result.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, id);
                    return;
                }
                else if (expandedPlaylist != null)
                {
                    // The order matters: the status becomes EXPANDED, AudioService is told about
                    // the original playlist, and the broadcast swaps currentPlaylist for the
                    // expanded one. The optional save comes last and moves the status on to SAVING
                    // and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(playlist);

                    if (expandedPlaylist != null)
                    {
                        sendExpandedBroadcast(expandedPlaylist);
                    }

                    if (saveAfterExpanding)
                    {
                        savePlaylist(expandedPlaylist, saveFilename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, id);
                }
            }
            else if ((INTENT_PREFIX + "action.SAVE").equals(action))
            {
                // Saves the shared currentPlaylist; if it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename =
                    intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");

                savePlaylist(currentPlaylist, filename);
            }
            else if ((INTENT_PREFIX + "action.CANCEL").equals(action))
            {
                // Cancelling is handled in onStartCommand()
            }
        }
    }


    /**
     * Runs on the main thread before the intent is queued, so a cancel can reach a loader or
     * expander while the worker is still busy with them. The cancel intent is still passed to
     * super, so it is queued and then ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null
            && (INTENT_PREFIX + "action.CANCEL").equals(intent.getAction()))
        {
            cancelled = true;

            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null)
            {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Returns null on cancel, loader failure, stale data, a missing file or an I/O error. After a
     * cancel the status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds)
    {
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            Playlist playlist = null;
            try
            {
                // The timestamp is taken before loading, so age is measured from when the request
                // started, not from when the file finished reading.
                long system_is_ready = System.currentTimeMillis();
                loader.load(this, filename);

                if (loader.isCancelled() || loader.isFailed())
                {
                    if (! loader.isCancelled())
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // Example: with a max age of 1000, a start of 5000 and a loader timestamp of 3500,
                // age is 1500, which is over the limit, so the result is STALE. A timestamp later
                // than the start gives a negative age, which is also STALE.
                long age = system_is_ready - loader.timestamp;

                if (maxAgeMilliSeconds > 0L && (age < 0
                        || age > maxAgeMilliSeconds))
                {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                // Only this path builds a playlist and marks it FRESH. AudioService is told before
                // onHandleIntent sends the loaded broadcast, which is also where currentPlaylist
                // gets updated.
                playlist = loader.getPlaylist(this);

                setStatus(PlaylistStatus.FRESH);

                AudioService.onPlaylistLoaded(playlist);
            }
            catch (FileNotFoundException e)
            {
                // A missing file is reported as NOT_FOUND rather than as a load error; the method
                // then returns null.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

            return playlist;
        }
        else
        {
            return null;
        }
    }


    /**
     * Creates a new loader around the playlist and puts it in the loader field, so a cancel during
     * the save reaches the save loader. Invalid input and IOException both fall through to
     * ERROR_SAVING and an error broadcast without a playlist id.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && ! "".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
            {
                return;
            }

            try
            {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                sendSavedBroadcast(filename);

                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }


    /**
     * commit() writes to preferences synchronously, so getStatus called from elsewhere sees the
     * new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus("STATUS", status);
    }


    /**
     * currentPlaylist is set before sending, so receivers that call getCurrentPlaylist get the
     * newly loaded playlist. A null playlist sends nothing.
     */
    private void sendLoadedBroadcast(String filename, Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(INTENT_PREFIX
                    + "broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = playlist;

            intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
            intent.putExtra(
                EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);

            localBroadcaster.sendBroadcast(intent);
        }
    }


    /**
     * The status extra carries the reason, such as NOT_FOUND, STALE or ERROR_LOADING.
     */
    private void sendNotLoadedBroadcast(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(INTENT_PREFIX
                + "broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                EXTRA_PREFIX + "extra.STATUS", status.name());
        intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);

        localBroadcaster.sendBroadcast(intent);
    }


    private void sendExpandedBroadcast(Playlist expandedPlaylist)
    {
        if (expandedPlaylist != null)
        {
            Intent intent = new Intent();
            intent.setAction(INTENT_PREFIX
                    + "broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = expandedPlaylist;

            intent.putExtra(
                EXTRA_PREFIX + "extra.PLAYLIST_ID", expandedPlaylist.id);

            localBroadcaster.sendBroadcast(intent);
        }
    }


    private void sendSavedBroadcast(String saveFilename)
    {
        Intent intent = new Intent();
        intent.setAction(INTENT_PREFIX
                + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", saveFilename);

        localBroadcaster.sendBroadcast(intent);
    }


    /**
     * Always carries the current status; the filename and playlist id are added only when they are
     * non-null.
     */
    private void sendErrorBroadcast(String filename, String id)
    {
        Intent intent = new Intent();
        intent.setAction(INTENT_PREFIX + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        }

        if (id != null)
        {
            intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", id);
        }

        localBroadcaster.sendBroadcast(intent);
    }


    private void saveStatus(String name, PlaylistStatus status)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(
            SP_NAME, ContextWrapper.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }


    /**
     * Every send method uses localBroadcaster; it is created here because onHandleIntent only runs
     * after onCreate.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }


    /**
     * A running or pending loader is cancelled unless a save is in progress, so that a save is not
     * abandoned halfway. A running or pending expander is always cancelled.
     */
    @Override
    public void onDestroy()
    {
        if (status != PlaylistStatus.SAVING
                && loader != null
                && (loader.isRunning() || loader.isPending()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }
}
