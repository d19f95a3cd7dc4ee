/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file through
 * PlaylistLoader, EXPAND builds a fuller playlist from string-array resources through
 * PlaylistExpander, and SAVE writes the current playlist back to a file. The playlist is handed
 * between these actions through the static current-playlist field, so EXPAND and SAVE only have
 * something to work on after a LOAD or EXPAND has stored a result. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can poll it through the static readers without holding the service. CANCEL is picked up in
 * onStartCommand on the main thread, which sets flags that the worker checks after a load or
 * expansion returns.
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
import com.mivorio.dev849382.app975363.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1604265510_6829d2152a_PlaylistManager extends IntentService
{
    /**
     * The action prefix carries an extra class segment that the extra prefix lacks, so action
     * strings and extra keys never share a prefix.
     */
    final static String _actionPrefix = "com.mivorio.dev849382.app975363.Audioplayer_1604265510_6829d2152a.PlaylistManager.";
    final static String _extraPrefix = "com.mivorio.dev849382.app975363.PlaylistManager.";

    final static String _ACTION_LOAD = _actionPrefix + "action.LOAD";
    final static String _ACTION_EXPAND = _actionPrefix + "action.EXPAND";
    final static String _ACTION_SAVE = _actionPrefix + "action.SAVE";
    final static String _ACTION_CANCEL = _actionPrefix + "action.CANCEL";

    /**
     * Replies are sent only through the LocalBroadcastManager, so receivers must register with
     * that manager to get them.
     */
    final static String _BROADCAST_PLAYLIST_LOADED = _actionPrefix + "broadcast.PLAYLIST_LOADED";
    final static String _BROADCAST_PLAYLIST_NOT_LOADED = _actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
    final static String _BROADCAST_PLAYLIST_EXPANDED = _actionPrefix + "broadcast.PLAYLIST_EXPANDED";
    final static String _BROADCAST_PLAYLIST_SAVED = _actionPrefix + "broadcast.PLAYLIST_SAVED";
    final static String _BROADCAST_ERROR = _actionPrefix + "broadcast.ERROR";

    /**
     * The *_RES_ID keys carry resource ids of string arrays that are read by EXPAND.
     */
    final static String _EXTRA_FILENAME = _extraPrefix + "extra.FILENAME";
    final static String _EXTRA_FILES_RES_ID = _extraPrefix + "extra.FILES_RES_ID";
    final static String _EXTRA_TITLES_RES_ID = _extraPrefix + "extra.TITLES_RES_ID";
    final static String _EXTRA_DESCRIPTIONS_RES_ID = _extraPrefix + "extra.DESCRIPTIONS_RES_ID";
    final static String _EXTRA_TRACK_TYPES_RES_ID = _extraPrefix + "extra.TRACK_TYPES_RES_ID";
    final static String _EXTRA_SAVE_AFTER_EXPANDING = _extraPrefix + "extra.SAVE_AFTER_EXPANDING";
    final static String _EXTRA_PLAYLIST_ID = _extraPrefix + "extra.PLAYLIST_ID";
    final static String _EXTRA_STATUS = _extraPrefix + "extra.STATUS";
    final static String _EXTRA_MAX_AGE_MILLISECS = _extraPrefix + "extra.MAX_AGE_MILLISECS";

    /**
     * 60 × 60 × 24 × 1000 = 86,400,000 ms, one day; it is the LOAD default only when the intent
     * has no max-age extra, and createLoadIntent always supplies 0 instead.
     */
    final static int _MAX_AGE_MILLISECS = (60 * 60 * 24) * 1000;

    //
    // The IntentService returns the results of loading, expanding or saving by sending
    // local broadcast intents
    //
    private static Playlist _currentPlaylist;
    /**
     * Volatile because it is written on the worker thread and read in onDestroy on the main
     * thread; broadcastError also copies its name into every error broadcast.
     */
    private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent, on the main thread; nothing here clears it, so it stays true
     * for the rest of this service instance.
     */
    private volatile boolean _cancelled;
    /**
     * Holds the loader of the last LOAD or SAVE; savePlaylist replaces it, so a cancel can reach a
     * saving loader too.
     */
    private volatile PlaylistLoader _loader;
    private volatile PlaylistExpander _expander;
    private LocalBroadcastManager _broadcaster;

    /**
     * The status is stored under a single key in this private preferences file and is overwritten
     * by every setStatus call.
     */
    private static final String _DEFAULT_PREFERENCES = "com.mivorio.dev849382.app975363.Audioplayer_1604265510_6829d2152a.PlaylistManager";

    private static final String _STATUS = "STATUS";

    public static String getActionPrefix()
    {
        return _actionPrefix;
    }

    static Playlist getCurrentPlaylist()
    {
        return _currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
        _currentPlaylist = currentPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; the stored text is turned back into an
     * enum with valueOf, so it has to be the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = contextWrapper.getSharedPreferences(
                _DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains(_STATUS))
        {
            status = PlaylistStatus.valueOf(settings.getString(_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * The status is read back from preferences on each call, so these checks see the last
     * committed status even while no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public Audioplayer_1604265510_6829d2152a_PlaylistManager()
    {
        super("Audioplayer_1604265510_6829d2152a_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service; its max age of 0 makes loadPlaylist accept
     * a playlist of any age.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(Audioplayer_1604265510_6829d2152a_PlaylistManager._ACTION_LOAD, null, context, Audioplayer_1604265510_6829d2152a_PlaylistManager.class);
        intent.putExtra(Audioplayer_1604265510_6829d2152a_PlaylistManager._EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1604265510_6829d2152a_PlaylistManager._EXTRA_MAX_AGE_MILLISECS, (long)(0L));
        return intent;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Set here, before any intent is handled, because every branch of onHandleIntent may
        // broadcast through it.
        _broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // cancel any loading operation as the service is shutting down
        // (an ongoing save is not cancelled)
        if (_status != PlaylistStatus.SAVING)
        {
            if (_loader != null)
            {
                if (_loader.isPending() || _loader.isRunning())
                {
                    // The loader is cancelled by assigning its state directly; the worker sees it
                    // through isCancelled once load returns.
                    _loader.state = LoaderState.CANCELLED;
                }
            }
        }
        // cancel any expanding operation
        if (_expander != null)
        {
            // Only a pending or running expander is cancelled; one that has finished is left
            // alone.
            if (_expander.isPending() || _expander.isRunning())
            {
                _expander.cancel();
            }
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (_ACTION_LOAD.equals(action))
            {
                PlaylistStatus status = PlaylistStatus.UNKNOWN;
                // LOADING is committed before the file is read, so isLoadingOrExpanding reports
                // true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(_EXTRA_FILENAME);
                // A max age that is zero or negative disables the age check inside loadPlaylist.
                final long maxAgeMilliSecs = intent.getLongExtra(_EXTRA_MAX_AGE_MILLISECS, _MAX_AGE_MILLISECS);
                // A null or empty filename skips the loader and gives ERROR_LOADING with an error
                // broadcast that has no filename extra.
                if ((filename != null) && (!"".equals(filename)))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // playlist loading may be cancelled
                    // make sure not to send any broadcast about failure to load playlist
                    // if playlist loading has been cancelled
                    if (_cancelled || (_loader != null && _loader.isCancelled()) ||
                        (_expander != null && _expander.isCancelled()) )
                    {
                        // This check runs before the null check, so a cancelled load reports
                        // CANCELLED_LOADING even when a playlist came back.
                        status = PlaylistStatus.CANCELLED_LOADING;
                        setStatus(status);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        // loaded playlist - send back result
                        if (playlist != null)
                        {
                            final Intent newIntent = new Intent();
                            newIntent.setAction(_BROADCAST_PLAYLIST_LOADED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is set before the broadcast is sent, so a
                            // receiver that calls getCurrentPlaylist gets the new playlist.
                            _currentPlaylist = playlist;
                            newIntent.putExtra(_EXTRA_FILENAME, filename);
                            newIntent.putExtra(_EXTRA_PLAYLIST_ID, playlist.id);
                            _broadcaster.sendBroadcast(newIntent);
                        }
                    }
                    else
                    {
                        final Intent newIntent = new Intent();
                        newIntent.setAction(_BROADCAST_PLAYLIST_NOT_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This carries the status loadPlaylist left behind, such as STALE,
                        // NOT_FOUND or ERROR_LOADING. If the loader failed without throwing, it is
                        // ERROR_LOADING.
                        newIntent.putExtra(_EXTRA_STATUS, _status.name());
                        newIntent.putExtra(_EXTRA_FILENAME, filename);
                        _broadcaster.sendBroadcast(newIntent);
                    }
                }
                else
                {
                    status = PlaylistStatus.ERROR_LOADING;
                    setStatus(status);
                    broadcastError(filename, null);
                }
            }
            else if (_ACTION_EXPAND.equals(action))
            {
                PlaylistStatus status = PlaylistStatus.UNKNOWN;
                // EXPANDING is committed before the current playlist is checked, so a missing
                // playlist still moves the status from EXPANDING to ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                // expand the playlist if there is one loaded
                // (if no playlist has been loaded there is nothing to expand)
                if (playlist != null)
                {
                    final String playlistId = playlist.id;
                    // A missing resource-id extra gives 0, and that id is passed straight to
                    // getStringArray.
                    final int filesResId = intent.getIntExtra(_EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(_EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(_EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(_EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename with the save flag set still
                    // attempts a save; savePlaylist then rejects the null name and broadcasts
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(_EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL that came in before this point stops the expansion before any
                    // resources are read.
                    if (_cancelled)
                    {
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else if (playlist != null)
                    {
                        final Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expander is stored in the field before it is used, so a CANCEL
                            // on the main thread can reach it while addTracks runs.
                            _expander = new PlaylistExpander(playlist.id, playlist.title);
                            if (_expander != null)
                            {
                                // The four arrays are passed to addTracks side by side, so they
                                // are read at the same positions.
                                final String[] paths =
                                        resources.getStringArray(filesResId);
                                final String[] titles =
                                        resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                // apply the current playlist information to the expanded playlist
                                _expander.title = playlist.title;
                                _expander.description = playlist.description;
                                _expander.author = playlist.author;
                                _expander.artwork = playlist.artwork;
                                // expand the tracks and generate the playlist from them
                                expandedPlaylist = _expander.addTracks(paths, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // If a cancel came in during expansion, CANCELLED_EXPANDING is reported even
                    // when build returned a playlist.
                    if ((_expander != null) && _expander.isCancelled())
                    {
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // playlist expanded - send the result
                        status = PlaylistStatus.EXPANDED;
                        // EXPANDED is committed before the save below, which can then move the
                        // status on to SAVING and SAVED or ERROR_SAVING.
                        setStatus(status);
                        
                        // notify the audio service that the playlist has been expanded
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null)
                        {
                            final Intent newIntent = new Intent();
                            newIntent.setAction(_BROADCAST_PLAYLIST_EXPANDED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one as the shared current
                            // playlist, so a later SAVE writes the expanded form.
                            _currentPlaylist = expandedPlaylist;
                            newIntent.putExtra(_EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            _broadcaster.sendBroadcast(newIntent);
                        }

                        // The save runs only after the EXPANDED broadcast, so receivers see
                        // EXPANDED first and then SAVED or an error.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        status = PlaylistStatus.ERROR_EXPANDING;
                        setStatus(status);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // No playlist is loaded, so the error broadcast has neither a filename nor an
                    // id.
                    status = PlaylistStatus.ERROR_EXPANDING;
                    setStatus(status);
                    broadcastError(null, null);
                }
            }
            else if (_ACTION_SAVE.equals(action))
            {
                // SAVE writes whatever playlist is current; if there is none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // get the current playlist
                Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(_EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (_ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // CANCEL is handled here because onStartCommand runs on the main thread at once, while
            // onHandleIntent would only see it after the intents already queued on the worker.
            if (_ACTION_CANCEL.equals(action))
            {
                _cancelled = true;
                if (_loader != null)
                {
                    _loader.state = LoaderState.CANCELLED;
                }
                if (_expander != null)
                {
                    _expander.cancel();
                }
                
                // stopSelf ends the service, and onDestroy then cancels again the loader or
                // expander that is still pending or running.
                stopSelf();
            }
        }
        // The base call still queues the CANCEL intent for onHandleIntent, whose CANCEL branch
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when loading succeeds and the age check passes; otherwise it returns
     * null and leaves STALE, NOT_FOUND or ERROR_LOADING in the status. A cancelled load that did
     * not fail leaves LOADING in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        Playlist playlist = null;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        _loader = new PlaylistLoader();
        if (_loader != null)
        {
            try
            {
                // The time is taken before loading, so the time spent loading does not count
                // toward the age.
                long currentTime = System.currentTimeMillis();
                _loader.load(this, filename);

                // only use the result if loading was neither cancelled nor failed
                if (!(_loader.isCancelled() || _loader.isFailed()))
                {
                    // Example: with the one-day default of 86,400,000 ms and a timestamp two hours
                    // old, the age is 7,200,000 ms, which passes and gives FRESH. A timestamp
                    // later than currentTime gives a negative age, which is STALE unless the limit
                    // is 0 or less.
                    long ageMilliSecs = currentTime - _loader.timestamp;
                    // if the playlist is not older than the specified max age
                    // or if the max age is zero (no limit) then return the playlist
                    if (((maxAgeMilliSecs <= 0) ||
                         ((ageMilliSecs >= 0) && (ageMilliSecs <= maxAgeMilliSecs))))
                    {
                        playlist = _loader.getPlaylist(this);
                        status = PlaylistStatus.FRESH;
                        setStatus(status);

                        // pass the loaded playlist to the audio service
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        status = PlaylistStatus.STALE;
                        setStatus(status);
                    }
                }
                else if (_loader.isFailed())
                {
                    // A failed load reaches this point without an exception, so ERROR_LOADING has
                    // to be set here.
                    status = PlaylistStatus.ERROR_LOADING;
                    setStatus(status);
                }
            }
            catch (FileNotFoundException exception)
            {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first for NOT_FOUND to be reported.
                status = PlaylistStatus.NOT_FOUND;
                setStatus(status);
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
                setStatus(status);
            }
        }
        return playlist;
    }

    /**
     * On success it broadcasts the filename as saved; a null playlist, a null or empty filename,
     * or an IOException all end in ERROR_SAVING and an error broadcast that carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        if ((playlist != null) && (filename != null) && (!"".equals(filename)))
        {
            status = PlaylistStatus.SAVING;
            setStatus(status);

            // The loader built around the playlist replaces the field, so onDestroy, which leaves
            // the loader alone while the status is SAVING, does not cancel this write.
            _loader = new PlaylistLoader(playlist);
            if (_loader == null)
            {
                return;
            }
            try
            {
                _loader.save(this, filename);
                
                // SAVED is set before the broadcast, and the early return skips the error path
                // below.
                status = PlaylistStatus.SAVED;
                setStatus(status);

                // send the result of saving
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException exception)
            {
                // drop through to set ERROR_SAVING
                exception.printStackTrace();
            }
        }

        // some error so set status to ERROR_SAVING and broadcast it
        status = PlaylistStatus.ERROR_SAVING;
        setStatus(status);
        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory and the stored copy together; broadcastError reads _status, so callers
     * set the status before they broadcast an error.
     */
    private void setStatus(PlaylistStatus status)
    {
        _status = status;
        putStatus(_STATUS, _status);
    }

    private void putStatus(String key, PlaylistStatus status)
    {
        final SharedPreferences settings = getSharedPreferences(
                _DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes at once, so readStatus from another component sees the new value
                // as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        final Intent newIntent = new Intent();
        newIntent.setAction(_BROADCAST_PLAYLIST_SAVED);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        newIntent.putExtra(_EXTRA_FILENAME, filename);
        // playlist saved - send the result
        _broadcaster.sendBroadcast(newIntent);
    }

    /**
     * Null arguments are left out instead of being added as null extras; the status extra always
     * comes from the current _status.
     */
    private void broadcastError(String filename, String id)
    {
        final Intent newIntent = new Intent();
        newIntent.setAction(_BROADCAST_ERROR);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        newIntent.putExtra(_EXTRA_STATUS, _status.name());
        if (filename != null)
        {
            newIntent.putExtra(_EXTRA_FILENAME, filename);
        }
        if (id != null)
        {
            newIntent.putExtra(_EXTRA_PLAYLIST_ID, id);
        }
        // some error occurred
        // send back filename and status
        _broadcaster.sendBroadcast(newIntent);
    }
}
