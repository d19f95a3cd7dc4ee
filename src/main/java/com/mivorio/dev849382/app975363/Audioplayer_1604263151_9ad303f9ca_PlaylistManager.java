/*
 * Runs playlist work (load a file, expand the current playlist with tracks from string-array
 * resources, save it) one request at a time on an IntentService worker thread, and reports each
 * outcome as a local broadcast whose action begins with INTENT_PREFIX. Every status change is kept
 * both in a field and in private SharedPreferences, so other components can query progress through
 * the static readers without binding to the service. The static currentPlaylist links the steps: a
 * successful load or expansion sets it, and expand and save read it. A cancel request is caught in
 * onStartCommand on the main thread, so it can mark the running loader or expander cancelled while
 * onHandleIntent is still busy.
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

public class Audioplayer_1604263151_9ad303f9ca_PlaylistManager extends IntentService {
	
	/**
	 * Package-visible because receivers need it to rebuild the broadcast actions, which are this
	 * prefix plus one of the suffixes below; the request actions use it too.
	 */
	static final String INTENT_PREFIX = "com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.";
	
	private static final String PREFS_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager";
	
	private static final String ACTION_LOAD = INTENT_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = INTENT_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = INTENT_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = INTENT_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED_SUFFIX = "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED_SUFFIX = "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED_SUFFIX = "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED_SUFFIX = "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR_SUFFIX = "broadcast.ERROR";
	
	/**
	 * Extras use their own prefix, separate from the action prefix, so senders and receivers must
	 * use these exact key constants.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev849382.app975363.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * Volatile because the worker thread writes these fields in onHandleIntent while the main
	 * thread reads them in onStartCommand and onDestroy.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile boolean cancelled;
	
	/**
	 * Assigned in onCreate, which runs before any onHandleIntent call; every broadcast helper
	 * depends on it.
	 */
	private LocalBroadcastManager broadcastManager;

    public Audioplayer_1604263151_9ad303f9ca_PlaylistManager() {
        // The name passed to the superclass names the worker thread that runs onHandleIntent.
        super("Audioplayer_1604263151_9ad303f9ca_PlaylistManager");
    }

    /**
     * Creates an intent for action Load. The maximum age is 0, so the
     * loaded file is never considered stale.
     * 
     * @return An intent which can be used to start this service
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1604263151_9ad303f9ca_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // Without this extra, onHandleIntent falls back to a one-day maximum age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }
    
    public static String getIntentPrefix() {
    	return INTENT_PREFIX;
    }
    
    /**
     * Reads the file only when it is fresh enough. A maxAgeMillis of 0 or less accepts any age;
     * otherwise the age must lie in [0, maxAgeMillis], so a future lastModified counts as stale.
     * With a one-day maximum and a file modified 25 hours ago, the status is STALE and null is
     * returned. A cancelled loader also returns null and leaves the status as the caller set it; a
     * failed one returns null with ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
    	Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the time spent reading the file is not
				// counted in the playlist's age.
				long now = System.currentTimeMillis();
				loader.load(this, fileName);
				// A cancelled loader sets no status here; onHandleIntent detects the cancellation
				// afterwards and records CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long downloadedAge = now - loader.timestamp;
					if (maxAgeMillis <= 0 || downloadedAge >= 0 && downloadedAge <= maxAgeMillis) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told about the playlist before onHandleIntent publishes
						// it through currentPlaylist and the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
					else setStatus(PlaylistStatus.STALE);
				}
				else if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
    }
    
    /**
     * The field feeds the EXTRA_STATUS of error and not-loaded broadcasts, and the stored copy
     * feeds readStatus, so both are always written together.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	putStatus(STATUS_KEY, status);
    }
    
    private void putStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putString(key, status.name());
	    		// commit writes synchronously on the calling thread, so a readStatus call made
	    		// after setStatus returns sees the new value.
	    		editor.commit();
	    	}
    	}
    }
    
    /**
     * Returns UNKNOWN when no status has been stored yet. If the stored string does not name an
     * existing PlaylistStatus constant, valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY))
        	status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return status;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Static, so it belongs to the process rather than to one service instance and is still there
     * after the service is destroyed.
     */
    private static Playlist currentPlaylist;
    
    /**
     * EXPANDING counts as loading, expanding and saving at once: with EXPANDING stored, isLoading,
     * isExpanding and isSaving all return true.
     */
    static boolean isLoading(ContextWrapper wrapper) {
    	PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper wrapper) {
    	PlaylistStatus status = readStatus(wrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Reads the status field, so callers set the failure status first. A null file name or
     * playlist id is left out of the intent instead of being sent as null.
     */
    private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(INTENT_PREFIX + BROADCAST_ERROR_SUFFIX);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (fileName != null)
			intent.putExtra(EXTRA_FILENAME, fileName);
		
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);
    }
    
    private void savePlaylist(Playlist playlist, String fileName) {
    	// A missing playlist or a null or empty file name fails at once with ERROR_SAVING and an
    	// error broadcast, and nothing is written.
    	if (playlist == null || fileName == null || "".equals(fileName)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(fileName, null);
    		return;
    	}
    	setStatus(PlaylistStatus.SAVING);
		// Saving goes through a loader wrapped around the playlist. Because it is stored in the
		// shared field, a cancel request marks it as well, but onDestroy leaves it alone while the
		// status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			
			broadcastPlaylistSaved(fileName);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
    }
    
    /**
     * The saved broadcast carries only the file name, not the playlist id.
     */
    private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(INTENT_PREFIX + BROADCAST_PLAYLIST_SAVED_SUFFIX);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		
		broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
   
    @Override
    public void onDestroy() {
    	// A loader is left running while the status is SAVING, so a save in progress is not cut
    	// off. An active expander is cancelled in every case.
    	if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	if (expander != null && (expander.isPending() || expander.isRunning()))
    		expander.cancel();
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent returns at once and leaves the stored status unchanged.
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
        	// LOADING is stored before any check, so isLoading reports true for the whole request,
        	// including a request that fails validation.
        	setStatus(PlaylistStatus.LOADING);
        	String fileName = intent.getStringExtra(EXTRA_FILENAME);
        	long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        	
        	if (fileName == null || "".equals(fileName)) {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(fileName, null);
        		return;
        	}
        	
           	Playlist playlist = loadPlaylist(fileName, maxAge);
           	
        	// The cancelled flag is only ever set to true, so once a cancel arrives, every later
        	// load on this service instance ends here with CANCELLED_LOADING, even when loading
        	// succeeded.
        	if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
        		setStatus(PlaylistStatus.CANCELLED_LOADING);
        		broadcastError(fileName, null);
        		return;
        	}
        	
	        if (playlist != null) {
	     		Intent broadcastIntent = new Intent();
	     		broadcastIntent.setAction(INTENT_PREFIX + BROADCAST_PLAYLIST_LOADED_SUFFIX);
	     		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The playlist is published before the broadcast so that receivers can fetch it
				// with getCurrentPlaylist.
				setCurrentPlaylist(playlist);
	     		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
	     		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	     		
	    		broadcastManager.sendBroadcast(broadcastIntent);
	        }
	        else {
	     		Intent broadcastIntent = new Intent();
	     		broadcastIntent.setAction(INTENT_PREFIX + BROADCAST_PLAYLIST_NOT_LOADED_SUFFIX);
	     		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	     		// The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
	     		// ERROR_LOADING.
	     		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	     		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
	     		
	    		broadcastManager.sendBroadcast(broadcastIntent);
	        }
        } else if (ACTION_EXPAND.equals(action)) {
        	// Expansion works on the playlist from an earlier load; with none, it fails with
        	// ERROR_EXPANDING and an error broadcast that has no extras.
        	setStatus(PlaylistStatus.EXPANDING);
        	Playlist playlist = getCurrentPlaylist();
        	if (playlist == null) {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
        	}
        	// The playlist as it was before expansion goes to AudioService.onPlaylistExpanded,
        	// while the expanded result replaces currentPlaylist.
        	Playlist original = playlist;
        	String playlistId = playlist.id;	// Just used for errors
        	// Each of the four array IDs defaults to 0 when absent, and getStringArray throws
        	// Resources.NotFoundException for an ID that does not exist, so every array extra must
        	// be supplied.
        	int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        	int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        	int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        	int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	
        	String fileName = intent.getStringExtra(EXTRA_FILENAME);
        	// A null file name still yields true when the flag is set: !"".equals(null) is true,
        	// so savePlaylist runs and records ERROR_SAVING.
        	boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        	
        	if (cancelled) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, playlist.id);
        		playlist = null;
        		return;
        	}
        	else if (playlist != null) {
        		Resources resources = getResources();
        		if (resources != null) {
		        	// The expander starts from the current id and title, and the fields copied
		        	// below carry the remaining metadata into the built playlist, which gets the
		        	// four arrays as its added tracks.
		        	expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		        	if (expander != null) {
		        		String[] files = resources.getStringArray(filesArrayResId);
		        		String[] titles = resources.getStringArray(titlesArrayResId);
		        		String[] descriptions = resources.getStringArray(descriptionsArrayResId);
		        		String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
		        		
		        		expander.description = playlist.description;
		        		expander.author = playlist.author;
		        		expander.artwork = playlist.artwork;
		        		expander.link = playlist.link;
		        		playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
		        	}
		        	else playlist = null;
        		}
        		else playlist = null;
        	}
        	else playlist = null;
        	
        	// Only the expander is checked here; the shared flag was already checked before
        	// expansion began.
        	if ((expander != null && expander.isCancelled()) ) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, playlistId);
        		return;
        	}
        	
	        if (playlist != null) {
	        	// EXPANDED is stored before the optional save, which then moves the status to
	        	// SAVING and on to SAVED or ERROR_SAVING.
	        	setStatus(PlaylistStatus.EXPANDED);
	        	
	        	AudioService.onPlaylistExpanded(original);
	        	
	     		Intent broadcastIntent = new Intent();
	     		if (playlist != null) {
		     		broadcastIntent.setAction(INTENT_PREFIX + BROADCAST_PLAYLIST_EXPANDED_SUFFIX);
		     		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					setCurrentPlaylist(playlist);
		     		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	
		    		broadcastManager.sendBroadcast(broadcastIntent);
	     		}
	        	if (save)
	        		savePlaylist(playlist, fileName);
	        }
	        else {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, playlistId);
        		return;
	        }
        }
        else if (ACTION_SAVE.equals(action)) {
        	// Saves whatever currentPlaylist holds; if nothing has been loaded, savePlaylist
        	// reports ERROR_SAVING.
        	setStatus(PlaylistStatus.SAVING);
        	Playlist playlist = getCurrentPlaylist();
        	String fileName = intent.getStringExtra(EXTRA_FILENAME);
        	savePlaylist(playlist, fileName);
        }
        else if (ACTION_CANCEL.equals(action)) {
        	// Cancelling is handled in onStartCommand
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// This runs on the main thread before the intent is queued, so the cancel takes effect
    	// while an earlier request is still being handled.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		cancelled = true;	// Queued requests see this flag when they are handled
    		if (loader != null)
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		if (expander != null)
    			expander.cancel();
    		// stopSelf without a start ID asks the service to stop even though other requests are
    		// queued, and this leads to onDestroy, which cancels again.
    		stopSelf();
    	}
    	
    	// The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
    	return super.onStartCommand(intent, flags, startId);
    }
}
