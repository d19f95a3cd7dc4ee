/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: loading a
 * named playlist file, expanding the current playlist with tracks from string-array resources, and
 * saving it to a file. Each step passes through setStatus, which keeps the status in a field and
 * also writes it to SharedPreferences, so other components can query it through the static
 * isLoading, isBusySaving and isExpanding helpers. A successful load or expand replaces the static
 * currentPlaylist, which later expand and save intents read. Results are reported to AudioService
 * and through local broadcasts. A cancel intent takes effect in onStartCommand on the calling
 * thread, which is why the loader, expander and cancelled flag are volatile.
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
 *
 * This service loads, expands and saves Playlist objects, notifies
 * the AudioService of results, and sends Broadcasts to inform the foreground
 * Activity of progress and errors.
 */
public class Audioplayer_1604263029_f6da5b1961_PlaylistManager extends IntentService {

    /**
     * Set in onCreate, so any broadcast sent from onHandleIntent finds it ready; these broadcasts
     * stay within the app's own process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only in onStartCommand for a cancel action. Nothing here resets it, so load and expand
     * intents that this instance handles afterwards take their cancelled branches.
     */
    private volatile boolean cancelled;
    /**
     * Shared by loading and saving: each call to loadPlaylist or savePlaylist replaces it.
     * onDestroy and onStartCommand mark it CANCELLED from outside the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Last value passed to setStatus. broadcastError and the not-loaded broadcast send its name in
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a single service instance and can be read or replaced through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * SharedPreferences file that holds the persisted status under the key "STATUS".
     */
    public static final String PREFS_SHARED_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager";

    /**
    * Creates an intent that starts this service to perform action Load with the
    * given filename. If the service is already performing a task this action
    * will be queued.
    * @see IntentService
   */
    static Intent createLoadIntent(Context context, String playlistName) {
        // A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
        // accepted.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1604263029_f6da5b1961_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * These action strings are private, so intents for them can only be built inside this class.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.action.CANCEL";

    // Broadcast actions
    public static final String BROADCAST_PLAYLIST_EXPANDED       = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED       = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR          = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED             = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED             = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";


    // Parameter Keys
    private static final String EXTRA_PREFIX = "com.mivorio.dev849382.app975363.PlaylistManager.extra.";
    /**
     * Keys shared by incoming intents and outgoing broadcasts; EXTRA_STATUS carries a
     * PlaylistStatus name.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    private final static String ACTION_PREFIX = "com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.";

    public Audioplayer_1604263029_f6da5b1961_PlaylistManager() {
        // The string names the worker thread that IntentService creates.
        super("Audioplayer_1604263029_f6da5b1961_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless a save is in progress, so a save can
        // finish its write. A running expander is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Don't interrupt a save.
            if (playlistLoader != null) {
                if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so there is nothing to do.
        if (intent == null){
            return;
        }
        final String action = intent.getAction();
       if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty name is rejected before a loader is created, so the error broadcast
            // carries no filename extra in the null case.
            if ((filename == null) || ("".equals(filename))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Returns null for a stale, missing, failed or cancelled file; status tells these
            // cases apart.
            Playlist playlist = loadPlaylist(filename, maxAge);
           // Don't broadcast the results if loading was cancelled.
           if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled())
                   || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist != null) {
                if (playlist != null) {
                    Intent ibroadcast = new Intent();
                    ibroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    ibroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist changes only on a successful load; on the other paths the
                    // previous playlist is kept.
                    currentPlaylist = playlist;
                    ibroadcast.putExtra(EXTRA_FILENAME, filename);
                    ibroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(ibroadcast);
                }

            } else {
                // Sent for STALE, NOT_FOUND and ERROR_LOADING, with the status name so that
                // receivers can tell these cases apart.
                Intent ibroadcast = new Intent();
                ibroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                ibroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                ibroadcast.putExtra(EXTRA_STATUS, status.name());
                ibroadcast.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(ibroadcast);
                return;
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // A local copy, so the rest of this branch works on one playlist even if
            // currentPlaylist is replaced meanwhile.
            Playlist existingPlaylist = currentPlaylist;
            if (existingPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String existingPlaylistId = existingPlaylist.id;
            Playlist resultPlaylist = null;
            // Each of these four ids must name a string-array resource; Resources.getStringArray
            // throws NotFoundException for an id that does not exist, and the default here is 0.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Only an explicit empty string turns saving off; a null filename still lets save be
            // true, and savePlaylist then reports ERROR_SAVING.
            boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // A cancel that arrived before this intent ends expansion at once, with the old
            // playlist's id in the error broadcast.
            if (cancelled) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, existingPlaylist.id);
              return;
            } else if (existingPlaylist != null) {
                Resources resources = this.getResources();
                if (resources != null) {
                    // The expander is built from the current playlist's id, title, position,
                    // repeat, shuffle and order, so the expanded playlist keeps that state and
                    // adds the new tracks.
                    playlistExpander = new Playlist.PlaylistExpander(existingPlaylist.id, existingPlaylist.title);
                    if (playlistExpander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        playlistExpander.currentIndex = existingPlaylist.getCurrentIndex();
                        playlistExpander.repeatMode = existingPlaylist.repeatMode;
                        playlistExpander.shuffleMode = existingPlaylist.shuffleMode;
                        playlistExpander.order = existingPlaylist.order;
                        // addTracks takes the four arrays together, so they are read side by side;
                        // build returns the new playlist, which is null-checked below.
                        resultPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Don't broadcast the results if expanding was cancelled.
            if ((playlistExpander != null) && playlistExpander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, existingPlaylistId);
                return;
            }
            if (resultPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the playlist as it was before expansion, and it is called
                // before currentPlaylist is replaced with the result.
                AudioService.onPlaylistExpanded(existingPlaylist);
                if (resultPlaylist != null) {
                    Intent ibroadcast = new Intent();
                    ibroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    ibroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = resultPlaylist;
                    ibroadcast.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
                    broadcastManager.sendBroadcast(ibroadcast);
                }
                // Saving runs here, on the same worker thread, so status goes from EXPANDED to
                // SAVING and then SAVED or ERROR_SAVING.
                if (save) {
                    savePlaylist(resultPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, existingPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
           setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds right now; a null playlist or a missing
            // filename gives ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Already cancelled when onStartCommand was called.
        }
    }

    /**
     * Loads the file, then checks its age against the loader's timestamp. Only a fresh file is
     * turned into a Playlist and reported to AudioService.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeInMillisecs) {
        Playlist playlist = null;
        // Assigned to the field before loading starts, so a cancel from onStartCommand or
        // onDestroy reaches this loader.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                final long loadStartTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // If playlistLoader was stopped just return null.
                if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                    // A cancelled load leaves the status at LOADING; only a plain failure records
                    // ERROR_LOADING.
                    if (!playlistLoader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Expire cached playlist
                long playlistAge = loadStartTime - playlistLoader.timestamp;
                // Example: start 100000, timestamp 40000, max age 50000 gives an age of 60000 >
                // 50000, so STALE. A negative age (timestamp later than start) also counts as
                // stale. A max age of 0 or less skips the check.
                if ((maxAgeInMillisecs > 0) && ((playlistAge < 0) || (playlistAge > maxAgeInMillisecs))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException fe) {
                // This catch must come before IOException because FileNotFoundException is a
                // subclass; Java rejects a subclass catch placed after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. On success it sends
     * BROADCAST_PLAYLIST_SAVED; on failure it sends BROADCAST_ERROR with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field with one that wraps the playlist to write. While status is
        // SAVING, onDestroy leaves this loader alone.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);

        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change is also committed to preferences, so the static query helpers see it
     * from other components.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * Reads the persisted status, or UNKNOWN if none was ever written. Only setStatus writes this
     * key, always with an enum name, so valueOf receives a known constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_SHARED_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts as loading here, as well as LOADING.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING counts too, because an expand intent can end with a save when
     * EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    static boolean isBusySaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    private void broadcastSaved(String filename) {
        Intent ibroadcast = new Intent();
        ibroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        ibroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        ibroadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(ibroadcast);
    }

    /**
     * The filename and playlist id extras are added only when they are non-null, so receivers must
     * allow for either one to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent ibroadcast = new Intent();
        ibroadcast.setAction(BROADCAST_ERROR);
        ibroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        ibroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            ibroadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            ibroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(ibroadcast);
    }

    /**
     * commit writes synchronously, which is acceptable here because callers run on the worker
     * thread apart from any done in onCreate.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_SHARED_NAME, MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(key, value.name());
            editor.commit();
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a load or expansion
     * that is already running on the worker thread. The cancel intent is still passed to super and
     * later reaches onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set "cancelled" if the intent is a cancel action
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
