/*
 * An IntentService that loads, expands and saves playlists on its worker thread. It reports each
 * outcome through local broadcasts and records progress as a PlaylistStatus name in private shared
 * preferences, so other components can poll it with readStatus and the is* helpers. onHandleIntent
 * dispatches by action: LOAD reads a file through a Playlist.PlaylistLoader and checks its age,
 * EXPAND rebuilds the static current playlist from four string-array resources and may then save
 * it, and SAVE writes the current playlist. Cancellation arrives through onStartCommand on the
 * main thread, which flags the loader and expander, and the worker thread checks those flags after
 * each step.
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

public class Audioplayer_1604263291_71f21fba1d_PlaylistManager extends IntentService {
	private static final String PACKAGE_PREFIX = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.";
	private static final String ACTION_EXPAND = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Public extras used both in request intents and in the broadcasts this service sends.
	 */
	public static final String FILENAME = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME";
	public static final String PLAYLIST_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID";
	private static final String FILES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID";
	private static final String TITLES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * A value of zero or less turns off the staleness check in loadPlaylist, because that check
	 * requires maxAge > 0.
	 */
	private static final String MAX_AGE_MILLISECS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before widening. It is used when a
	 * LOAD intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24; // 24 hours
	private static final String PREFS_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Volatile because onStartCommand reads and cancels these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the playlist outlives a single service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * In-memory copy of the persisted status. The broadcast helpers read this field, not the
	 * preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by onStartCommand when a CANCEL intent arrives.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1604263291_71f21fba1d_PlaylistManager() {
		super("Audioplayer_1604263291_71f21fba1d_PlaylistManager");
	}

	public static String getActionPrefix() {
		return PACKAGE_PREFIX;
	}
	
	/**
	 * A max age of 0 makes the load accept the file whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1604263291_71f21fba1d_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored. Enum valueOf throws IllegalArgumentException
	 * if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null != prefs) {
			if (prefs.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * The field is set before persisting, so a broadcast sent right after carries the new status.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString(key, status.name());
				// commit writes synchronously on the calling worker thread, so the status is on
				// disk before the next step runs.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns null if the playlist file is missing, stale, cancelled or can't be read.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Stored in the field before load so that onStartCommand or onDestroy can mark it
		// cancelled mid-read.
		playlistLoader = new Playlist.PlaylistLoader();
		if (null != playlistLoader) {
			try {
				// Taken before the read so that the time spent loading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A cancelled or failed read returns null. A failed read sets ERROR_LOADING; a
				// cancelled one leaves the status as the caller set it.
				if (playlistLoader.isFailed() && !(playlistLoader.isCancelled())) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				} else if (!(playlistLoader.isCancelled()) && !(playlistLoader.isFailed())) {
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
					// age exceeds maxAge, so the status becomes STALE and null is returned. A
					// timestamp in the future gives a negative age and is also stale.
					long age = now - playlistLoader.timestamp;
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						updateStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = playlistLoader.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					// AudioService is notified here, before onHandleIntent sends the loaded
					// broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before IOException because FileNotFoundException is a
				// subclass of it.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}  catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null filename leaves the FILENAME extra off the error broadcast, because
		// broadcastError skips null values.
		if ((null == playlist) || (null == filename) || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		updateStatus(PlaylistStatus.SAVING);
		// A fresh loader wrapping the playlist replaces the field. onDestroy leaves it alone while
		// the status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (null == playlistLoader) return;
		try {
			playlistLoader.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when save threw an IOException.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * EXPANDING counts as both loading and saving, because an expand may end with a save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING ) 
				|| (status == PlaylistStatus.EXPANDING ));
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING );
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING ) 
				|| (status == PlaylistStatus.EXPANDING ));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All broadcast helpers depend on this instance, so no intent can be handled before
		// onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled on destroy; a pending or running load is.
		if ((status != PlaylistStatus.SAVING ) && 
				(null != playlistLoader)) {
			if ((playlistLoader.isPending()) || (playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((null != playlistExpander) && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is validated, so pollers see activity
				// at once.
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME);
				final long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
				if ((null == filename) || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// A cancelled load reports CANCELLED_LOADING through the error broadcast, even if
				// a playlist was read.
				if ((cancelled) 
						|| ((null != playlistLoader) && (playlistLoader.isCancelled())) 
						|| ((null != playlistExpander) && (playlistExpander.isCancelled()))) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Null here means stale, not found or failed. The not-loaded broadcast carries the
				// status so receivers can tell these apart.
				if (null == playlist) {
					broadCastNotLoaded(filename);
				} else {
					// broadcast that the playlist was loaded
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so that receivers calling getCurrentPlaylist see
					// the new playlist.
					currentPlaylist = playlist;
					loadedIntent.putExtra(FILENAME, filename);
					loadedIntent.putExtra(PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(loadedIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on the static current playlist, so a load or setCurrentPlaylist
				// must come first in this process.
				Playlist playlist = currentPlaylist;
				
				// nothing to expand without a loaded playlist
				if (null == playlist) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				final String playlistId = playlist.id;
				// Each id must name a string-array resource; getStringArray throws
				// Resources.NotFoundException for an id that does not.
				final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(FILENAME);
				// An empty filename disables saving. A null filename with the flag set gives true
				// ("".equals(null) is false), so savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false); 
				Playlist expandedPlaylist = null;
				if (cancelled) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (null != playlist) {
					Resources resources = getResources();
					if (null != resources) {
						// The expander takes the id and title here and the remaining metadata from
						// the source playlist below. Its tracks come only from the resource
						// arrays.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title); 
						if (null != playlistExpander) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							playlistExpander.description = playlist.description;
							playlistExpander.author = playlist.author;
							playlistExpander.artwork = playlist.artwork;
							playlistExpander.copyright = playlist.copyright;
							expandedPlaylist = playlistExpander
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
						}
					}
				}
				// Checked after build, so a cancel during track building discards the result.
				if ((null != playlistExpander) && (playlistExpander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (null == expandedPlaylist) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				updateStatus(PlaylistStatus.EXPANDED);
				// AudioService is notified before the expanded broadcast and before any save.
				AudioService.onPlaylistExpanded(playlist);
				// broadcast that the playlist was expanded
				if (null != expandedPlaylist) {
					Intent expandedIntent = new Intent();
					expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before saving, so both the save below and a later SAVE action write
					// the expanded version.
					currentPlaylist = expandedPlaylist;
					expandedIntent.putExtra(PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(expandedIntent);
				}
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// When the inputs are valid, savePlaylist sets SAVING again.
				updateStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// cancel any expand / load that is running on the Service thread
				cancelled = true;
				if (null != playlistLoader) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (null != playlistExpander) {
					playlistExpander.cancel();
				}
				// Stopping the service destroys it; an IntentService then handles no further
				// queued intents, while the current handler keeps running.
				stopSelf();
			}
		}

		// The superclass enqueues every intent, including CANCEL, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev849382.app975363.Audioplayer_1604263291_71f21fba1d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Holds status.name() in error and not-loaded broadcasts.
	 */
	public static final String ERROR_STATUS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS";

	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers update the status first.
		errorIntent.putExtra(ERROR_STATUS, status.name());
		if (null != filename) {
			errorIntent.putExtra(FILENAME, filename);
		}
		if (null != playlistId) {
			errorIntent.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent expandedIntent = new Intent();
		expandedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The SAVED broadcast carries only the filename, with no status or playlist id.
		expandedIntent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(expandedIntent);
	}

	private void broadCastNotLoaded(String filename) {
		Intent loadedIntent = new Intent();
		loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
		loadedIntent.putExtra(ERROR_STATUS, status.name());
		loadedIntent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(loadedIntent);
	}

}
