/*
 * Runs playlist load, expand and save jobs one queued intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Each step is recorded as a
 * PlaylistStatus, both in a volatile field and in private shared preferences, so the static status
 * checks can read it from any context. The loaded or expanded playlist is kept in a static field
 * that other classes share through the getter and setter. Expand and save work on that playlist,
 * so it must be set first, by a load or by setCurrentPlaylist. A CANCEL intent is acted on in
 * onStartCommand, which flags the running loader or expander without waiting for the queue.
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

public class Audioplayer_1604265304_09b84e2cf6_PlaylistManager extends IntentService {
	/**
	 * Set in onCreate; every broadcast helper uses it.
	 */
	private LocalBroadcastManager broadcaster; 
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set to true, never cleared, so it stays true for the rest of this service
	 * instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives any one service instance. The loaded and expanded broadcasts replace
	 * it before they send.
	 */
	private static Playlist currentPlaylist;

	private static final String SHARED_PREFS_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604265304_09b84e2cf6.PlaylistManager";
	private static final String ACTION_PREFIX = "com.mivorio.dev849382.app975363.Audioplayer_1604265304_09b84e2cf6.PlaylistManager.";
	private static final String KEY_PREFIX = "com.mivorio.dev849382.app975363.PlaylistManager.";
	
	public static String getActionPrefix() { return ACTION_PREFIX; }
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }
	
	/**
	 * Returns UNKNOWN when no status has been stored. The stored string comes from saveStatus as
	 * an enum name, which valueOf turns back into the constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) { 
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = ctx.getSharedPreferences(Audioplayer_1604265304_09b84e2cf6_PlaylistManager.SHARED_PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * EXPANDING counts as saving here and also as loading in isLoading, so during an expansion
	 * both checks return true.
	 */
	static boolean isSaving(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}

	public Audioplayer_1604265304_09b84e2cf6_PlaylistManager() {
		super("Audioplayer_1604265304_09b84e2cf6_PlaylistManager");
	}

	/**
	 * Creates an intent that loads the playlist from the given file. The
	 * maximum age is set to 0, so the file is used regardless of its age.
	 * 
	 * @param context
	 * @param playlistFileName name of the file containing the playlist
	 */
	static Intent createLoadIntent(Context context, String playlistFileName) {
			Intent intent = new Intent(ACTION_PREFIX + "action.LOAD", null, context, Audioplayer_1604265304_09b84e2cf6_PlaylistManager.class);
			intent.putExtra(KEY_PREFIX + "extra.FILENAME", playlistFileName);
			// The value must be a long literal. onHandleIntent reads it with getLongExtra, which
			// would not pick up an int extra and would fall back to its one-day default.
			intent.putExtra(KEY_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
			return intent;
	}
	
	/**
	 * Returns a playlist only if the load neither failed nor was cancelled and passed the age
	 * check. Otherwise it returns null and sets status to STALE, NOT_FOUND or ERROR_LOADING (also
	 * for a failed load); a cancelled load leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
		Playlist retval = null;
		
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// The clock is read before loading, so age is measured from the start of the load.
				// Example: timestamp 1,000, currentTime 5,000, maxAgeMillis 3,000 gives an age of
				// 4,000, which is over the limit, so the status becomes STALE. A timestamp later
				// than currentTime gives a negative age, which is also treated as stale.
				final long currentTime = System.currentTimeMillis();
				loader.load(this, playlistFileName);
				
				if(!loader.isCancelled() && !loader.isFailed()) {
					final long playlistAge = currentTime - loader.timestamp;
					
					// a max age of 0 or less disables the staleness check
					if(maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						retval = loader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(retval);

					}
				} else if(loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return retval;
	}
	
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		// A null name is left out of the error broadcast's extras; an empty name is included.
		if(playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
		} else {
			// SAVING is written before the save starts, so an onDestroy during the save sees
			// SAVING and does not cancel the loader.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null) {
				try {
					loader.save(this, playlistFileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(playlistFileName);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFileName, null);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Only a load is cancelled when the service is destroyed. A running expander is cancelled
		// whatever the status.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			} 
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Handles the CANCEL action immediately, before queued intents are processed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null, for example when the system restarts the service.
		if(intent != null) {
			String action = intent.getAction();
			
			if((ACTION_PREFIX + "action.CANCEL").equals(action)) {
				cancelled = true;
				
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				} 
				
				if(expander != null) {
					expander.cancel();
				}
				
				// Stopping the service leads to onDestroy, which cancels the loader or expander
				// again. IntentService then quits its worker looper, so intents still in the queue
				// are not handled.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		
		if (intent != null) {
			final String action = intent.getAction();
			if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
				// LOADING is written before the filename is checked, so an invalid request moves
				// from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent.getStringExtra(KEY_PREFIX + "extra.FILENAME");
				// The default of 86,400,000 ms (one day) applies only when the extra is missing.
				// Intents built by createLoadIntent pass 0, which turns off the staleness check.
				final long maxAgeMillis = intent.getLongExtra(KEY_PREFIX + "extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (playlistFileName == null || "".equals(playlistFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				} else {
					playlist = loadPlaylist(playlistFileName, maxAgeMillis);
					// Cancellation is checked before the result is used. A playlist that loaded
					// while a cancel arrived is not broadcast, and currentPlaylist is not updated,
					// even though loadPlaylist has already set FRESH and notified AudioService.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					} else if(playlist != null) {
						if(playlist != null) {
							broadcastPlaylistLoaded(playlist, playlistFileName);
						}
					} else {
						// The broadcast carries the status that loadPlaylist left behind: STALE,
						// NOT_FOUND or ERROR_LOADING.
						broadcastPlaylistNotLoaded(playlistFileName);
					}
				}
			} else if((ACTION_PREFIX + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on this local copy of the reference, so a later
				// setCurrentPlaylist does not change the source used here.
				final Playlist original = currentPlaylist;
				if(original == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = original.id;
					// Each id defaults to 0. All four must name string-array resources for the
					// getStringArray calls below.
					final int filesResId = intent.getIntExtra(KEY_PREFIX + "extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(KEY_PREFIX + "extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(KEY_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(KEY_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
					final String playlistFileName = intent.getStringExtra(KEY_PREFIX + "extra.FILENAME");
					Playlist newPlaylist;
					// A save happens only when the flag is true and the filename is not empty. A
					// null filename passes this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(playlistFileName) && intent.getBooleanExtra(KEY_PREFIX + "extra.SAVE_AFTER_EXPANDING", false);
					
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						newPlaylist = null;
						return;
					} else if(original != null) {
						final Resources resources = this.getResources();
						if(resources != null) {
							expander = new Playlist.PlaylistExpander(original.id, original.title);

							if(expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.title = original.title;
								expander.artwork = original.artwork;
								expander.description = original.description;
								expander.author = original.author;
								// The new playlist takes its id, title, artwork, description and
								// author from the original and its tracks from the four resource
								// arrays.
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								newPlaylist = null;
							}
						} else {
							newPlaylist = null;
						}
					} else {
						newPlaylist = null;
					}
					
					// An expander cancelled during addTracks or build wins over any playlist it
					// may have produced.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(original);
						if(newPlaylist != null) {
							// This broadcast replaces currentPlaylist with the expanded playlist
							// before the optional save below.
							broadcastPlaylistExpanded(newPlaylist);
						}
						if(saveAfterExpanding) {
							// The status then moves from EXPANDED through SAVING to SAVED or
							// ERROR_SAVING.
							savePlaylist(newPlaylist, playlistFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if((ACTION_PREFIX + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment. If it is null, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(KEY_PREFIX + "extra.FILENAME"));
			} else if((ACTION_PREFIX + "action.CANCEL").equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist,
			String playlistFileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is assigned before sending, so receivers that call getCurrentPlaylist
		// see the new playlist.
		currentPlaylist = playlist;
		broadcastIntent.putExtra(KEY_PREFIX + "extra.FILENAME", playlistFileName);
		broadcastIntent.putExtra(KEY_PREFIX + "extra.PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	

	private void broadcastPlaylistSaved(String playlistFileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(KEY_PREFIX + "extra.FILENAME", playlistFileName);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		broadcastIntent.putExtra(KEY_PREFIX + "extra.PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistNotLoaded(String playlistFileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the last status written by setStatus.
		broadcastIntent.putExtra(KEY_PREFIX + "extra.STATUS", status.name());
		broadcastIntent.putExtra(KEY_PREFIX + "extra.FILENAME", playlistFileName);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Null filename or id arguments are left out of the extras instead of being sent as null
	 * values.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PREFIX + "broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(KEY_PREFIX + "extra.STATUS", status.name());
		if(playlistFileName != null) {
			broadcastIntent.putExtra(KEY_PREFIX + "extra.FILENAME", playlistFileName);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(KEY_PREFIX + "extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

	
	/**
	 * Updates the in-memory field and the persisted copy together, so the instance code and the
	 * static readers agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so a receiver that calls
				// readStatus after the following broadcast sees the new value.
				editor.commit();
			}
		}
	}
}
