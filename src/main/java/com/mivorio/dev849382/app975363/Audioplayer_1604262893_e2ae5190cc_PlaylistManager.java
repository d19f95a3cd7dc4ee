/*
 * Runs playlist work one request at a time on the worker thread of an IntentService: loading a
 * playlist file, expanding the last loaded playlist with tracks from string-array resources, and
 * saving a playlist to a file. Each step writes a PlaylistStatus both to a field and to shared
 * preferences, so the static helpers can report progress from any context. Each outcome is sent as
 * a local broadcast. The static lastPlaylist links the steps: a load or setLastPlaylist fills it,
 * expand reads and replaces it, and save writes it out. Cancel requests are caught in
 * onStartCommand on the main thread, which flags the running loader or expander.
 */
package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1604262893_e2ae5190cc_PlaylistManager extends IntentService
{
	private static final String PREFS_NAME = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager";
	/**
	 * Applies only when a load intent has no max-age extra; loadIntent always puts 0, so intents
	 * built there accept a playlist of any age.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;					// 1 day

	public static final String ACTION_LOAD = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.action.CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_LOADED"; 
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; 
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; 
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_SAVED"; 
	public static final String BROADCAST_ERROR = "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.ERROR"; 

	public static final String EXTRA_FILENAME = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		
	/**
	 * Static, so it outlives a service instance and is shared with callers in the same process;
	 * expand and save both read it, so it must be set before either is requested.
	 */
	private static Playlist lastPlaylist;
	
	/**
	 * These four are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;

	public Audioplayer_1604262893_e2ae5190cc_PlaylistManager()
	{
		super("Audioplayer_1604262893_e2ae5190cc_PlaylistManager");
	}

	/**
	 * The field is what broadcasts report in EXTRA_STATUS, while the persisted copy is what
	 * getStatus and the is* helpers read, so both are written together.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	/**
	 * commit() writes synchronously, so the new status is stored before the caller moves on to
	 * broadcast or return.
	 */
	private void saveStatus(final String key, final PlaylistStatus status)
	{
    	final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null)
		{
    		final Editor edit = prefs.edit();
    		
    		if (edit != null)
    		{
    			edit.putString(key, status.name());
    			edit.commit();
    		}
		}
	}
 
	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise maps the stored enum name back
	 * to its constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * The max age of 0 makes loadPlaylist accept the file whatever its timestamp, so the one-day
	 * default never applies to these intents.
	 */
	static Intent loadIntent(final Context context, final String filename)
	{
		final Intent intent = new Intent(Audioplayer_1604262893_e2ae5190cc_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1604262893_e2ae5190cc_PlaylistManager.class);

		intent.putExtra(Audioplayer_1604262893_e2ae5190cc_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1604262893_e2ae5190cc_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}
	
	/**
	 * Utility functions
	 */

	public static String getPrefix()
	{
		// Matches the action and broadcast constants only; the extra keys use a shorter prefix, so
		// extra names cannot be built from this value.
		return "com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.";
	}
	
	/**
	 * These helpers read the persisted status rather than the field, so they work without a
	 * reference to the service and report the last status written.
	 */
	static boolean isExpanding(final ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;								
	}

	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;								
	}

	static void setLastPlaylist(final Playlist playlist)
	{
		lastPlaylist = playlist;
	}
	
	static Playlist getLastPlaylist()
	{
		return lastPlaylist;
	}
	/**
	 * Callers set the status before calling, so receivers can tell a failure from a cancellation
	 * by EXTRA_STATUS. A null filename or id is left out of the extras.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}		
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}		
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);		
	}
	
	/**
	 * Returns the playlist only when it loaded and is young enough; otherwise returns null and
	 * leaves the reason in the status (STALE, NOT_FOUND or ERROR_LOADING).
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist playlist = null;
		// Kept in the field so onStartCommand and onDestroy can cancel this load while it runs.
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				final long loadStart = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				if (!loader.isCancelled() && !loader.isFailed())
				{
					// Age is measured from the moment loading began, e.g. with the default
					// 86,400,000 ms, a timestamp two hours earlier gives 7,200,000 and is FRESH,
					// while one two days earlier is STALE. A timestamp after loadStart gives a
					// negative age, which is rejected unless the max age is zero or less.
					final long age = loadStart - loader.timestamp; 
					
					// A max age of zero or less accepts a playlist of any age
					if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis))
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
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (final FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// first or a missing file would be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs before any onHandleIntent call, so every broadcast helper can rely on this
		// being set.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
		
	@Override
	public void onDestroy()
	{
		// While saving, the loader field holds the save loader, so it is not marked cancelled; a
		// pending or running load in any other state is.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isPending() || loader.isRunning()))
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}			
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				Intent bcastIntent;
				// Set before the filename is checked, so isLoadingOrExpanding is already true
				// while this request runs.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked only after the load returns and wins over a loaded
					// playlist. The cancelled flag is never cleared, so it stays true for the life
					// of this service instance.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting, so a receiver that calls getLastPlaylist
							// gets this playlist.
							lastPlaylist = playlist;
	
							bcastIntent.putExtra(EXTRA_FILENAME, filename);
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							broadcaster.sendBroadcast(bcastIntent);
						}
					}
					else
					{
						bcastIntent = new Intent();
						bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
						// The status here is STALE, NOT_FOUND or ERROR_LOADING, as set by
						// loadPlaylist.
						bcastIntent.putExtra(EXTRA_STATUS, status.name());
						bcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcaster.sendBroadcast(bcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = lastPlaylist;
				Playlist expandedPlaylist = null;
				
				if (playlist != null)
				{
	    			final String playlistId = playlist.id;
					// Missing resource ids default to 0. Resources.getStringArray throws
					// Resources.NotFoundException for an id it cannot find, and nothing in this
					// method catches it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename (null) passes the empty-string test, so with the flag set
					// savePlaylist is still called and ends in ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    				// The playlist is already known to be non-null, so res is null only when a
    				// cancel has been received.
    				final Resources res = cancelled ? null : (playlist == null ? null : getResources());
					
					if (res == null)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					}
					else if (res != null)
					{
			        	// Stored in the field so a cancel can reach the expander while tracks are
			        	// being added; the source playlist's metadata is copied onto it before
			        	// building.
			        	expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			        	
			        	if (expander != null)
			        	{
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.author = playlist.author;
							expander.artwork = playlist.artwork;
							expander.album = playlist.album;
							expander.genre = playlist.genre;
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
			        	}
					}
					
	    			// A cancellation during the build takes priority over a built playlist.
	    			if (res != null && expander != null && expander.isCancelled())
	    			{
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
	    			}
	    			else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is passed the playlist from before expansion, while
						// lastPlaylist and the broadcast use the expanded one.
						AudioService.onPlaylistExpanded(playlist);
	
	                    if (expandedPlaylist != null)
	                    {
	    					final Intent bcastIntent = new Intent();
	    					bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    					// Replacing lastPlaylist here means a later ACTION_SAVE writes the
	    					// expanded playlist.
	    					lastPlaylist = expandedPlaylist;
	    					bcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	    					
	    					broadcaster.sendBroadcast(bcastIntent);
	                    }
	
	                    if (saveAfterExpanding)
	    				{
	    					savePlaylist(expandedPlaylist, filename);
	    				}
					}
					else if (res != null)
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
				setStatus(PlaylistStatus.SAVING);
				// If no playlist has been loaded, expanded or set, savePlaylist gets null and
				// reports ERROR_SAVING.
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else
			{
				// Cancelling is handled in onStartCommand
				ACTION_CANCEL.equals(action);
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the loader or
	 * expander while the worker is still busy. The cancel intent is still passed to super and
	 * queued, where onHandleIntent ignores it. stopSelf() with no id asks the service to stop,
	 * even if other requests are still queued.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			if (ACTION_CANCEL.equals(intent.getAction()))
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
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Replaces the loader field with one wrapping the playlist, which is why onDestroy leaves the
	 * loader alone while the status is SAVING. Invalid input or an IOException leaves saved false,
	 * so the method ends with ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		boolean saved = false;
		
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}			
		}
		
		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}	
}
