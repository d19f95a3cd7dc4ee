/*
 * Runs playlist jobs one at a time on the IntentService worker thread. A load reads a stored
 * playlist file and rejects it if it is too old. An expand rebuilds the loaded playlist with
 * tracks taken from string-array resources. A save writes the current playlist to a file. Each
 * result is shared through the static loadedPlaylist, so an expand or save works on whatever an
 * earlier load, expand or setLoadedPlaylist left there. Every step writes a status to
 * SharedPreferences, which the static query methods read, and ends with a local broadcast.
 * Cancellation comes in through onStartCommand on the main thread and sets flags that the worker
 * checks after its slow calls.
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
 * An {@link IntentService} subclass for background playlist management
 * operations (loading, expanding, saving)
 */
public class Audioplayer_1604262995_5988000d8a_PlaylistManager extends IntentService {
	/**
	 * onHandleIntent dispatches on these actions, but a CANCEL request does its work earlier, in
	 * onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev849382.app975363.Audioplayer_1604262995_5988000d8a.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev849382.app975363.Audioplayer_1604262995_5988000d8a.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev849382.app975363.Audioplayer_1604262995_5988000d8a.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev849382.app975363.Audioplayer_1604262995_5988000d8a.PlaylistManager.action.CANCEL";

	/**
	 * These extras carry request parameters, and FILENAME is also put on outgoing broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Only outgoing broadcasts carry these two extras.
	 */
	private static final String EXTRA_STATUS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * All broadcast actions start with this prefix, which getPrefix exposes to receivers.
	 */
	private static final String BROADCAST_PREFIX = "com.mivorio.dev849382.app975363.Audioplayer_1604262995_5988000d8a.PlaylistManager.";
	private static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";

	/**
	 * setStatus writes the status name under PREF_STATUS in this preferences file, and readStatus
	 * reads it back.
	 */
	private static final String PREFERENCES_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604262995_5988000d8a.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; a load uses it only when the intent has no
	 * max-age extra at all.
	 */
	private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;

	/**
	 * These fields are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These hold the operation in progress so that a cancel request can reach it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Being static, it outlives each service instance, so later requests can use a playlist loaded
	 * by an earlier one.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1604262995_5988000d8a_PlaylistManager() {
		super("Audioplayer_1604262995_5988000d8a_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load the given playlist file,
	 * regardless of its age.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 makes loadPlaylist skip the timestamp check, so the stored file is
		// accepted however old it is.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1604262995_5988000d8a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	@Override
	public void onCreate() {
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		String action;
		String filename;
		final Resources r;

		if (intent != null) {
			action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
					// A cancel flag set during the load discards the result, even a non-null
					// playlist, and the outcome is reported as CANCELLED_LOADING.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent localIntent = new Intent();
								localIntent.setAction(ACTION_PLAYLIST_LOADED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is stored before the broadcast, so a receiver
								// calling getLoadedPlaylist sees it.
								loadedPlaylist = playlist;

								localIntent.putExtra(EXTRA_FILENAME, filename);
								localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(localIntent);
							}
						} else {
							Intent localIntent = new Intent();
							localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Here status is whatever loadPlaylist last set: STALE, NOT_FOUND or
							// ERROR_LOADING.
							localIntent.putExtra(EXTRA_STATUS, status.name());
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(localIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename fails without touching the file system.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = loadedPlaylist;
				final Playlist originalPlaylist = playlist;
				final String originalPlaylistId;
				if (playlist != null) {
					originalPlaylistId = playlist.id;

					// All four ids must be supplied, because with the default 0 getStringArray
					// throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0x00000000);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0x00000000);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0x00000000);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0x00000000);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes this check; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean saveAfter = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (!cancelled) {
						// r and expander are assigned inside the condition, and the expander goes
						// into the field so that a cancel can reach it while addTracks runs.
						if (playlist != null && (r = getResources()) != null
								&& (expander = new Playlist.PlaylistExpander(
								playlist.id, playlist.title)) != null) {
							final String[] mediaResIds = r.getStringArray(filesResId);
							final String[] titleResIds = r.getStringArray(titlesResId);
							final String[] descriptionResIds = r.getStringArray(descriptionsResId);
							final String[] trackTypeResIds = r.getStringArray(trackTypesResId);

							// The constructor receives the id and title, and these lines copy the
							// remaining metadata from the loaded playlist.
							expander.description = playlist.description;
							expander.copyright = playlist.copyright;
							expander.author = playlist.author;
							expander.genre = playlist.genre;

							playlist = expander.addTracks(
									mediaResIds, titleResIds, descriptionResIds, trackTypeResIds)
									.build();
						} else {
							playlist = null;
						}
					} else {
						// If cancelled before expansion starts, the method returns at once and the
						// shared playlist stays unchanged.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						playlist = null;
						return;
					}
					// This check runs after build, so a cancel that arrives during addTracks
					// overrides a finished result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expansion.
						AudioService.onPlaylistExpanded(originalPlaylist);
						if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one, so a later save
							// writes the expanded version.
							loadedPlaylist = playlist;

							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(localIntent);
						}
						if (saveAfter) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever loadedPlaylist holds at this moment.
				setStatus(PlaylistStatus.SAVING);

				filename = intent.getStringExtra(EXTRA_FILENAME);
				playlist = loadedPlaylist;
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Any failure, whether a null playlist, a null or empty filename, or an IOException, ends with
	 * ERROR_SAVING and an error broadcast that carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && (filename != null) && !("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// The save also goes through the loader field, so a cancel or onDestroy can see it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// The return skips the error reporting below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);

		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Every failure returns null, and the status tells why: ERROR_LOADING, STALE, NOT_FOUND, or
	 * still LOADING if the load was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		long now, fileTime, age;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// now is taken before the read, so time spent reading does not count toward the
				// file's age.
				now = System.currentTimeMillis();
				loader.load(this, filename);
				// A failed read sets ERROR_LOADING. A cancelled load returns without changing
				// status, so the status is still LOADING.
				if (loader.isCancelled() || loader.isFailed()) {
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				fileTime = loader.timestamp;
				// For example, with maxAge 86,400,000 and a file stamped 90,000,000 ms ago, age
				// exceeds maxAge and the result is STALE; a timestamp in the future gives a
				// negative age and is also STALE.
				age = now - fileTime;
				// a max age of zero or less accepts any stored playlist
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				// FRESH is set even when the age check was skipped because maxAge is zero or less.
				Playlist playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);

				AudioService.onPlaylistLoaded(playlist);
				return playlist;
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return null;
	}

	/**
	 * The field is what broadcastError reports, and the stored copy is what the static readers
	 * see.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * The current status goes on the broadcast, so callers set it first; the filename and id
	 * extras are left off when null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(localIntent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the status is stored before the next step runs.
				editor.commit();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;

		if (intent != null) {
			action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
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
		// stop an unfinished load, but let a save run to its end
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		// The expander is stopped whatever the status.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns UNKNOWN when nothing is stored; a stored name that matches no constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * This and the next two checks read the persisted status rather than the field, so they work
	 * without a running service instance.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Lets a caller supply the playlist that a following expand or save will use, without loading
	 * it first.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Receivers use the prefix to match the broadcast actions.
	 */
	public static String getPrefix() {
		return BROADCAST_PREFIX;
	}
}
