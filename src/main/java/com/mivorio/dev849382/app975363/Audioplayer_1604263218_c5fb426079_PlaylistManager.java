/*
 * An IntentService that runs LOAD, EXPAND and SAVE requests for a playlist one at a time on its
 * worker thread, keeping the result in a static current playlist shared by every caller. Each step
 * records a PlaylistStatus in a field and in private shared preferences, so other components can
 * poll it through the static status helpers, and outcomes go out as local broadcasts. Loading
 * reads a file through a PlaylistLoader, expanding builds a larger playlist from four string-array
 * resources through a PlaylistExpander, and saving writes a playlist back to a file. A CANCEL
 * intent is handled in onStartCommand, before queuing, so it can stop running work.
 */
package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1604263218_c5fb426079_PlaylistManager extends IntentService {
	
	/**
	 * Written only by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread; volatile makes the write visible there.
	 */
	private volatile boolean cancelled;
	/**
	 * The field copy of the last status; error and not-loaded broadcasts send its name, while
	 * other components read the persisted copy through getStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Loader and expander of the current or last request, kept in fields so onStartCommand and
	 * onDestroy can cancel them from another thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so the playlist outlives each service instance and is shared with getCurrentPlaylist
	 * callers; a successful load or expansion replaces it.
	 */
	private static Playlist currentPlaylist;

    /**
     * Set in onCreate; every broadcast goes through it, so they are delivered only within the
     * app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1604263218_c5fb426079_PlaylistManager() {
		super("Audioplayer_1604263218_c5fb426079_PlaylistManager");
	}

    /**
     * Builds a LOAD request for the file with a max age of 0, which turns the staleness check in
     * loadPlaylist off; a LOAD intent without that extra defaults to one day.
     */
    static Intent createLoadIntent(Context context,String filename) {
		Intent intentLoad = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.action.LOAD", null,
				context, com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079_PlaylistManager.class);
		intentLoad.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", filename);
		intentLoad.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intentLoad;
	}

	/**
	 * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. Only the
	 * stale, missing, failed-read and IOException paths set a status here.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		// Stored in the field before loading, so a CANCEL or onDestroy arriving meanwhile can mark
		// this loader cancelled.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) try {

			// Taken before the load starts, so age is measured from the start of this request.
			long t = System.currentTimeMillis();
	        loader.load(this, filename);
	        if (!loader.isCancelled() && !loader.isFailed()) {
                // Example: t = 10000 and timestamp 4000 give age 6000, which is STALE when
                // maxAgeMillis is 5000 but FRESH when it is 0 or 6000.
                long age = t - loader.timestamp;
				// A positive max age rejects playlists that are too old or dated in the future
	        	if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
	        		setStatus(PlaylistStatus.STALE);
					return null;
				} else {
					Playlist playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before the caller replaces currentPlaylist and sends
					// the LOADED broadcast.
					AudioService.onPlaylistLoaded(playlist);
					return playlist;
				}
	        } else if (loader.isFailed()) {
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
		} catch (FileNotFoundException ex1) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ex) {			
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}
	
	/**
	 * Reads the value persisted by setStatus, so it reflects the latest status of any instance;
	 * UNKNOWN is returned when nothing has been stored, and a stored string that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

		
	/**
	 * Prefix of this service's action and broadcast names, ending in a dot; extra keys use a
	 * different prefix.
	 */
	public static String getPrefix() {
		return "com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.";
	}
	
	/**
	 * Moves status through SAVING to SAVED and broadcasts PLAYLIST_SAVED; a null playlist, a null
	 * or empty filename, or an IOException ends instead in ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader while status is SAVING means onDestroy leaves this save
			// running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);					
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field and the stored preference in step; both must change together for getStatus
	 * and broadcasts to agree.
	 */
	private void setStatus(PlaylistStatus status) { 
		this.status = status;
		putStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		if (prefs != null  && (editor = prefs.edit()) != null) {
			editor.putString(key, value.name());
			// commit writes synchronously, so the new status is stored before setStatus returns.
			editor.commit();
		}
	}

	/**
	 * Sends the current status name so receivers can tell which step failed; filename and playlist
	 * id are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {			
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) 
			intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Lets other components install the playlist that later EXPAND and SAVE requests act on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * These checks read the persisted status rather than a service instance, so they work from any
	 * context.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

	@Override
	public void onCreate() {
		super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Cancels an unfinished loader or expander when the service goes away, except that the loader
	 * is left alone while status is SAVING so a save is not cut short.
	 */
	@Override
	public void onDestroy() {		
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time; a null intent or unknown
	 * action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.action.LOAD".equals(action)) {

				// Persisted first, so isLoadingOrExpanding reports true for the whole request.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME");
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillis);

				// Checked even when a playlist came back, so a CANCEL that arrived mid-load wins
				// and currentPlaylist stays unchanged.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before sending, so receivers calling getCurrentPlaylist see the
                        // new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
				}
				else {
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status carries the reason loadPlaylist set, such as STALE, NOT_FOUND or
					// ERROR_LOADING.
					notLoadedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS", status.name());
					notLoadedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
			}
			else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// EXPAND builds on whatever a prior LOAD or setCurrentPlaylist installed; with
				// none, it fails at once.
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				String playlistId = currentPlaylist.id;
				// Resource ids default to 0, which is never a valid resource id, so getStringArray
				// throws Resources.NotFoundException unless all four ids are supplied.
				int filesResId = intent.getIntExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

				String filename = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME");
				// A null filename passes this test when the flag is set, but savePlaylist then
				// rejects it and reports ERROR_SAVING.
				boolean savePlaylist = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

				Playlist playlist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				}
				else if (currentPlaylist != null) {
					Resources resources = getResources();

					if (resources != null) {
						// The expander starts from the current playlist's id and title and copies
						// its author, artwork, album and genre before the four arrays are added.
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.author = currentPlaylist.author;
							expander.artwork = currentPlaylist.artwork;
							expander.album = currentPlaylist.album;
							expander.genre = currentPlaylist.genre;
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the playlist as it was before expansion, since
					// currentPlaylist is replaced only in the next step.
					AudioService.onPlaylistExpanded(currentPlaylist);
                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        expandedIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // Saving runs after the EXPANDED broadcast and overwrites the EXPANDED status
                    // with SAVING, then SAVED or ERROR_SAVING.
                    if (savePlaylist) {
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.action.SAVE".equals(action)) {
				// With no current playlist this ends as ERROR_SAVING with an error broadcast.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.action.CANCEL".equals(action)) {				
				//Nothing to do here
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach
	 * work already running in onHandleIntent instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				// Stopping the service also drops intents still queued behind the running one.
				stopSelf();
			}
		}

		// The CANCEL intent is still queued, and onHandleIntent then does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
