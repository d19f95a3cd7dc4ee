/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through in-process local broadcasts. Every status change is kept in a
 * volatile field and also written to shared preferences, so the static queries such as getStatus
 * can answer from any context without a running instance. A successful load or expansion stores
 * its result in the static currentPlaylist. Expansion and save read the playlist from there, so a
 * load or setCurrentPlaylist must come first. Cancel requests arrive through onStartCommand on the
 * main thread and set flags that the worker checks after loading or expanding.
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

public class Audioplayer_1604265413_62582ba3c0_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives any single service instance; written after a successful load or
     * expansion and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read and
     * cancel it from the main thread; savePlaylist also reuses this field for its saving loader.
     */
    private volatile Playlist.PlaylistLoader ioTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Set only by a cancel request; the worker checks it after a load finishes and before an
     * expansion starts.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last persisted status; its name is sent as EXTRA_STATUS in error and
     * not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    private static final String PREFIX = "com.mivorio.dev849382.app975363.Audioplayer_1604265413_62582ba3c0.PlaylistManager."; //$NON-NLS-1$
    /**
     * Extras use their own prefix, which differs from the one used for actions and broadcasts, so
     * receivers must use these constants rather than build keys from getPrefix.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev849382.app975363.PlaylistManager."; //$NON-NLS-1$
    private static final String PREFERENCES_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604265413_62582ba3c0.PlaylistManager"; //$NON-NLS-1$

    public static final String ACTION_LOAD = PREFIX + "action.LOAD"; //$NON-NLS-1$
    public static final String ACTION_SAVE = PREFIX + "action.SAVE"; //$NON-NLS-1$
    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL"; //$NON-NLS-1$
    public static final String ACTION_EXPAND = PREFIX + "action.EXPAND"; //$NON-NLS-1$

    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR"; //$NON-NLS-1$

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME"; //$NON-NLS-1$
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; //$NON-NLS-1$
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS"; //$NON-NLS-1$

    /**
     * Passes a max age of 0, which turns off the staleness check in loadPlaylist; an intent
     * without this extra gets a 24-hour default (86400000 ms) in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1604265413_62582ba3c0_PlaylistManager.class);
        i.putExtra(Audioplayer_1604265413_62582ba3c0_PlaylistManager.EXTRA_FILENAME, filename);
        i.putExtra(Audioplayer_1604265413_62582ba3c0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns the playlist only when the load succeeds and is not stale; every other path returns
     * null after recording STALE, NOT_FOUND or ERROR_LOADING, or leaves the status alone when the
     * loader was cancelled.
     */
    private Playlist loadPlaylist(String filename, long expires) {
        Playlist playlist = null;
        // Assigned before load runs so that a cancel arriving on the main thread can mark this
        // loader as cancelled mid-load.
        ioTask = new Playlist.PlaylistLoader();

        if (ioTask != null) {
            try {
                long now = System.currentTimeMillis();
                ioTask.load(this, filename);

                // A failed load is marked ERROR_LOADING here; otherwise onHandleIntent decides
                // the outcome from isCancelled and the null result.
                if (ioTask.isCancelled() || ioTask.isFailed()) {
                    // Loader was stopped; nothing to load
                    if (ioTask.isFailed()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Example: expires = 3600000 and diff = 7200000 gives diff > expires, so the
                    // result is STALE and null; a negative diff (timestamp ahead of now) is
                    // treated as stale as well.
                    long diff = now - ioTask.timestamp;

                    if (expires > 0L && (diff < 0L || diff > expires)) {
                        // Playlist file is cached but it's out of date
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // Load the playlist into memory
                        playlist = ioTask.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);

                        // AudioService is told about the new playlist before onHandleIntent
                        // broadcasts the load.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads only the persisted value, so it reports whatever was last written, even after the
     * service has stopped; UNKNOWN when no status was ever stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus persistedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (sp != null) {
            if (sp.contains("STATUS")) {
                String statusName = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name matches no
                // PlaylistStatus constant.
                persistedStatus = PlaylistStatus.valueOf(statusName);
            }
        }

        return persistedStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    public static String getPrefix() {
        return Audioplayer_1604265413_62582ba3c0_PlaylistManager.PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1604265413_62582ba3c0_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1604265413_62582ba3c0_PlaylistManager.currentPlaylist;
    }
    
    /**
     * IntentService needs a public no-argument constructor so the system can create it; the string
     * names its worker thread.
     */
    public Audioplayer_1604265413_62582ba3c0_PlaylistManager()
    {
        super("Audioplayer_1604265413_62582ba3c0_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here, not in a field initializer, because the service context is only usable
        // from onCreate on.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop a running load unless the playlist is being saved
        if (status != PlaylistStatus.SAVING && ioTask != null && (ioTask.isPending() || ioTask.isRunning())) {
            ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expandTask != null && (expandTask.isRunning() || expandTask.isPending()))
            expandTask.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        Playlist playlist = null;

        if (ACTION_LOAD.equals(action)) {
            // Persisted before validation so that isLoadingOrExpanding reports the load as soon as
            // handling starts.
            updateStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            // A null or empty filename fails at once; with a null name the error broadcast carries
            // no filename extra.
            if (filename == null || "".equals(filename)) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            playlist = loadPlaylist(filename, maxAge);

            // Any cancellation, whether from the flag or from a task marked by onStartCommand or
            // onDestroy, overrides the load result and is reported as CANCELLED_LOADING.
            if (cancelled || (ioTask != null && ioTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                // We've been cancelled, so the load has failed.
                updateStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            } else if (playlist == null) {
                Intent bcastIntent = new Intent();
                bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                bcastIntent.putExtra(EXTRA_STATUS, status.name());
                bcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(bcastIntent);
            } else {
                if (playlist != null) {
                    // Notify listeners
                    Intent bcastIntent = new Intent();
                    bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast so receivers calling getCurrentPlaylist see the
                    // new playlist.
                    currentPlaylist = playlist;
                    bcastIntent.putExtra(EXTRA_FILENAME, filename);
                    bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(bcastIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            updateStatus(PlaylistStatus.EXPANDING);
            int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
            boolean saveAfterExpanding = false;
            // Local snapshot so a setCurrentPlaylist call during expansion does not change which
            // playlist is expanded.
            Playlist playlistCopy = currentPlaylist;
            String saveFilename;

            if (playlistCopy == null)
            {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Copy of the id for the error broadcasts
            String playlistId = playlistCopy.id;
            // All four resource ids must be supplied; the default 0 names no resource, and
            // getStringArray throws Resources.NotFoundException for it.
            filesResId = intent.getIntExtra(Audioplayer_1604265413_62582ba3c0_PlaylistManager.EXTRA_FILES_RES_ID, 0);
            titlesResId = intent.getIntExtra(Audioplayer_1604265413_62582ba3c0_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
            descriptionsResId = intent.getIntExtra(Audioplayer_1604265413_62582ba3c0_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
            trackTypesResId = intent.getIntExtra(Audioplayer_1604265413_62582ba3c0_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
            saveFilename = intent.getStringExtra(Audioplayer_1604265413_62582ba3c0_PlaylistManager.EXTRA_FILENAME);
            // A null filename passes this check, so saving can still be requested, and
            // savePlaylist then reports ERROR_SAVING.
            if (!"".equals(saveFilename)) {
                saveAfterExpanding = intent.getBooleanExtra(Audioplayer_1604265413_62582ba3c0_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            if (cancelled)
            {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            else if (playlistCopy != null)
            {
                Resources resources = getResources();

                if (resources != null)
                {
                    // The expander starts from the current playlist's id and title; the other
                    // fields below are taken from the same snapshot.
                    expandTask = new Playlist.PlaylistExpander(playlistCopy.id, playlistCopy.title);

                    if (expandTask != null)
                    {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        expandTask.metadata = playlistCopy.metadata;
                        expandTask.attributes = playlistCopy.attributes;
                        expandTask.options = playlistCopy.options;
                        expandTask.extras = playlistCopy.extras;

                        playlist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel that lands while addTracks or build runs is caught here, and the built
            // playlist is discarded.
            if (expandTask != null && expandTask.isCancelled())
            {
                // The expand task was cancelled, so we can't proceed.
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (playlist != null)
            {
                updateStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the snapshot taken before expansion, while currentPlaylist
                // is replaced by the expanded result just below.
                AudioService.onPlaylistExpanded(playlistCopy);

                if (playlist != null) {
                    // Notify listeners
                    Intent bcastIntent = new Intent();
                    bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(bcastIntent);
                }
                // Runs synchronously in this same request, so the status moves from EXPANDED to
                // SAVING and then to SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, saveFilename);
                }
            }
            else
            {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Set even when the playlist or filename is invalid; savePlaylist then replaces it
            // with ERROR_SAVING.
            updateStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(Audioplayer_1604265413_62582ba3c0_PlaylistManager.EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (ioTask != null) {
                    ioTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                // Stopping also triggers onDestroy, which repeats the cancellation for any task
                // still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every status change goes through here so the field and the persisted copy stay the same.
     */
    private void updateStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();

            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a getStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bcastIntent);
    }

    /**
     * Filename and playlist id are added only when non-null; the status name always tells
     * receivers which operation failed and why.
     */
    private void broadcastError(String filename, String id) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(BROADCAST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            bcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (id != null) {
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        broadcastManager.sendBroadcast(bcastIntent);
    }

    /**
     * Invalid input skips the SAVING step and goes straight to ERROR_SAVING; a valid save replaces
     * ioTask with a loader wrapping the playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;

        if (playlist == null || filename == null || "".equals(filename)) {
            error = true;
        } else {
            updateStatus(PlaylistStatus.SAVING);
            ioTask = new Playlist.PlaylistLoader(playlist);

            if (ioTask != null) {
                try {
                    ioTask.save(this, filename);
                    // Reached only if save returns without throwing, so SAVED and its broadcast
                    // never follow a failed write.
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }

        if (error) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

}
