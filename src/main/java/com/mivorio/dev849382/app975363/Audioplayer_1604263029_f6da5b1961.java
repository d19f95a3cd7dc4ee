/*
 * Shows a fixed playlist of audio tracks in a RecyclerView, with play, pause, previous, next,
 * seek, shuffle and repeat controls, and plays the tracks through a bound AudioService. The
 * playlist is built straight from resource arrays, or, when it is expandable, through a
 * PlaylistManager service that loads, expands and saves a JSON copy and answers with local
 * broadcasts. The activity binds AudioService and AudioCacheService and registers its broadcast
 * receivers in onStart, and releases all of them in onStop. The playlist field holds the
 * activity's own list, and most controls first check isPlayingThisPlaylist so that they only drive
 * the service when it holds that same list. Context menu entries show track info in managed
 * dialogs, share a track, or set it as a ringtone, notification or alarm sound once the
 * write-settings and storage permissions have been granted.
 */
package com.mivorio.dev849382.app975363;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1604263029_f6da5b1961
		extends MivorioActivity
		implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Ids for the two managed dialogs. The getting-info dialog is shown first and starts a
	 * background lookup in onPrepareDialog. The track-info dialog then shows the result held in
	 * the trackInfo fields.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean firstRun = true;
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	private int toolbarColor;
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean audioCacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Contents of the track-info dialog. They are written to the instance state bundle and read
	 * back in onCreate, so the dialog can be refilled after the activity is recreated.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info lookup is running. It is non-null only between the context menu choice and
	 * showTrackInfo. It is saved as a parcelable, and when it is restored, onCreate loads the
	 * playlist with a maximum age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	InfoTask trackInfoTask;
	/**
	 * URI of the last live stream whose info lookup returned nothing. hasNewBadHtml compares
	 * against it so the same stream is not queried again, and it is kept across recreation under
	 * the key LastBad7Html.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resources call for the PlaylistManager route (load, expand and save)
	 * rather than a direct build from resources. onRestart and onStop do nothing with the manager
	 * when this is false.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a fresh launch that did not come from a notification. The first place that has
	 * both a playlist and the service then starts track 0, after which the flag is cleared.
	 */
	private boolean refreshPlaylistOnStart;
	/**
	 * Set when a configuration instance is being retained, and cleared again in onPause.
	 */
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show the refresh spinner that arrived before the options menu existed,
	 * so onCreateOptionsMenu can replay it.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is meant to be visible. onPrepareDialog fills the dialog
	 * only when this is set, and OK or cancel clears it.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheBinding cacheBinding;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 until onCreate looks up the app id. The id is used for the app name in share text.
	 */
	int appId = -1;
	/**
	 * A ringtone request held while permission dialogs are open. The type is one of the request
	 * codes 1 to 3, and -1 in both fields means nothing is pending. Every path that finishes or
	 * declines the request resets both fields.
	 */
	private int pendingType = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Starting colours until applyToolbarColors replaces them with theme-derived values. Active
	 * indicators use foregroundColor and inactive ones use indicatorColor.
	 */
	private int foregroundColor = -536870913;
	private int indicatorColor = -536870913;
	private boolean audioServiceBound = false;
	/**
	 * True from bindService until onStop. It stops onStart from binding twice while a connection
	 * is still on its way, and lets onStop unbind a connection that was requested but never
	 * completed.
	 */
	private boolean bindPending = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareTrackEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * The visibility the blink runnable applies on its next tick. It flips on every tick.
	 */
	private boolean blinkVisible = false;
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the AutoPlayTrack extra, read only on a fresh launch. -1 means none. It
	 * takes precedence over refreshPlaylistOnStart and is consumed once, by either the service
	 * connection or refreshPlaylistAdapter.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Receives the AudioService binder and brings the activity's playlist and the service's
	 * playlist in line. It may also start automatic playback, and it refreshes the controls.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The service is reached through the binder's serviceRef. The null checks that follow
			// cover the case where get() yields nothing.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			audioServiceBound = true;
			updatePlaybackUi();

			if (audioService != null
					&& isPlayingThisPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused)
			{
				startBlinking();
			}

			// If the service has no playlist, it gets ours. If it already holds the same list, the
			// activity adopts the service's instance so that both share one current index and
			// state, and the adapter is switched to it. A different list playing in the service is
			// left alone.
			if (playlist != null && audioService != null)
			{
				Playlist playlist2 = audioService.getPlaylist();
				if (playlist2 == null || playlist2.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					audioService.setAutoResume(false);
				}
				else
				{
					if (playlist.isSamePlaylist(playlist2))
					{
						playlist = playlist2;
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(playlist2);
						}
					}
				}

				// Automatic start is allowed only when the service is stopped, or paused on some
				// other list. For example, if the service is paused on this very list, canStart is
				// false and the user's paused session is not restarted.
				boolean canStart = audioService.isStopped()
						|| (audioService.isPaused()
						&& !playlist.isSamePlaylist(audioService.getPlaylist()));
				// Both one-shot flags are cleared whether or not playback started, so a later
				// reconnect never replays them.
				if (autoPlayTrack >= 0)
				{
					if (canStart) playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					refreshPlaylistOnStart = false;
				}
				else if (refreshPlaylistOnStart)
				{
					if (canStart) playTrack(0);
					refreshPlaylistOnStart = false;
				}
			}

			updateIndicators();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Only the flag is cleared. The audioService reference stays until onDestroy.
			audioServiceBound = false;
		}
	};

	/**
	 * Connection to the cache service. The cache-related context menu actions fall back to
	 * starting the service by intent while this is not connected.
	 */
	private ServiceConnection audioCacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			audioCacheBound = true;
			// Both calls need the live service reference, so they run right after it is set on
			// each connection.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteFile("Audioplayer_1604263029_f6da5b1961_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// All cache references are dropped so that later code takes its intent-based fallback
			// paths.
			audioCacheBound = false;
			audioCacheService = null;
			cacheBinding = null;
		}
	};

	// Toggles the current time display on and off while playback is paused
	private BlinkTimer blinkTimer = new BlinkTimer(
			new Runnable()
			{
				@Override
				public void run()
				{
					// Alternates the current-time label between VISIBLE and INVISIBLE. INVISIBLE
					// keeps its layout space, so the controls do not shift while blinking.
					// showCurrentTimeView stops the timer and forces the label visible.
					if (currentTimeView != null)
					{
						if (blinkVisible) currentTimeView.setVisibility(View.VISIBLE);
						else currentTimeView.setVisibility(View.INVISIBLE);
						blinkVisible = !blinkVisible;
					}
				}
			});

	/**
	 * Polls the service for the playback position while a track plays. It reschedules itself only
	 * while isPlaying is true, so it stops by itself after a pause or stop.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getCurrentPosition();
					// A position of -1 means the service has none to report, and the label then
					// reads 0:00.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					// The next poll is one second later, matching the seconds shown by TimeFormat.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(Audioplayer_1604263029_f6da5b1961.this.progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Handles the PlaylistManager replies. LOADED and EXPANDED install the manager's current
	 * playlist, NOT_LOADED starts an expansion, and ERROR can hide the refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before playlist is replaced, so it compares the service's list with the
				// old one. It is true when the service has no list or holds the same list, and
				// only then is the service switched to the new instance.
				boolean changedList = audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				// The modes are read before playlist changes, because getRepeatMode and
				// getShuffleMode can fall back to the current playlist's own modes.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist list = Audioplayer_1604263029_f6da5b1961_PlaylistManager.getCurrentPlaylist();
				if (list != null)
				{
					playlist = list;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Passes the service's current index and state into the new instance before
					// the adapter and indicators are refreshed.
					setPlaylistFromManager(playlist);
					refreshPlaylistAdapter();
					updateIndicators();
					// Writes the loaded list back through the manager with this activity's current
					// modes.
					savePlaylistState();
					if (changedList)
					{
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
					updatePlaybackUi();

					// A paused session of this list gets the blinking time label again after the
					// swap.
					if (audioService != null
							&& isPlayingThisPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused)
					{
						startBlinking();
					}
				}
			}
			else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No usable stored copy exists, so the list is expanded from the resource arrays.
				// The result comes back as PLAYLIST_EXPANDED.
				startPlaylistExpand();
			}
			else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same as PLAYLIST_LOADED, but without saving here, since the expand request
				// already sets SAVE_AFTER_EXPANDING, and the refresh spinner is hidden afterwards.
				boolean changedList = audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist list = Audioplayer_1604263029_f6da5b1961_PlaylistManager.getCurrentPlaylist();
				if (list != null)
				{
					playlist = list;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setPlaylistFromManager(playlist);
					refreshPlaylistAdapter();
					updateIndicators();
					if (changedList)
					{
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
				}
				hideRefreshAction();
			}
			else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// The extra must hold a PlaylistStatus name, because valueOf throws for any
					// other text. Only ERROR_EXPANDING changes the UI.
					switch (PlaylistStatus.valueOf(status))
					{
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	/**
	 * Applies playback broadcasts from the audio service to the controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Broadcasts about some other playlist are ignored, so this screen only follows its
			// own list.
			if (!isPlayingThisPlaylist()) return;

			if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
				intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
				// The state extra must hold a PlaybackState name. valueOf throws on null or on
				// unknown text. The player-type extra is read but not used.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state)
				{
					case Preparing:
						if (audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						showCurrentTimeView();
						if (seekBar != null) seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;

					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						showCurrentTimeView();
						// The no_track message is kept as it is, and any other title is cleared
						// once playback stops.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) setTrackTitle("");
						break;

					case Playing:
						updatePlaybackUi();
						updatePlayPauseButtons(true);
						showCurrentTimeView();
						break;

					case Paused:
						updatePlayPauseButtons(false);
						startBlinking();
						break;

					default:
						break;
				}
				// Rows are redrawn after every state change so that the per-row display follows
				// the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar == null) return;

				// The position is in the same units as the seek bar maximum, which comes from
				// getDuration.
				int position = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormat.format(position));
			}
			else if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Non-empty text is blanked while the service is
				// stopped, unless no_track is already shown. For example, if the service is
				// stopped and the title shows "Song A", the title becomes "".
				if (text == null || text.length() == 0)
				{
					text = getString(R.string.no_track);
				}
				else
				{
					if (audioService != null
							&& audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track)))
					{
						text = "";
					}
				}
				setTrackTitle(text);
			}
			else if ("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
				if (text != null) setTrackTitle(text);
			}
		}
	}

	/**
	 * Builds the long-press menu for one row. The group id picks the action in
	 * onContextItemSelected and the item id carries the row position. Groups 1 to 3 equal the
	 * ringtone request codes, 4 is share and 6 is track info. Invalid positions add nothing.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		if (playlist == null) return;

		if (!playlist.isValidIndex(position)) return;

		AudioItem audioItem = playlist.getItem(position);
		if (audioItem != null)
		{
			menu.setHeaderTitle(audioItem.title);
			menu.add(6, position, 0,
					R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Ringtone is offered only on devices that report a phone type, while notification and
		// alarm sounds are offered everywhere.
		if (ringtoneEnabled && hasTelephony()) menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		if (notificationSoundEnabled) menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		if (alarmSoundEnabled) menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		if (shareTrackEnabled) menu.add(4, position, 0, R.string.audio_context_menu_share);
	}

	/**
	 * Negative positions, such as a row that is no longer bound, are ignored.
	 */
	@Override
	public void onItemClick(int position)
	{
		if (position < 0) return;

		playTrack(position);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the saved scroll position. It then applies the same one-shot auto-play rules as the service
	 * connection, because whichever of the two first has both a playlist and the service starts
	 * playback.
	 */
	private void refreshPlaylistAdapter()
	{
		if (recyclerView == null) return;

		// The adapter receives this activity as its click listener and its context-menu listener.
		if (recyclerView.getAdapter() == null)
		{
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1604263029_f6da5b1961);
			recyclerView.setAdapter(adapter);
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();

		if (playlist == null || audioService == null) return;

		// Example: autoPlayTrack is 3 and the service is stopped, so track 3 starts. autoPlayTrack
		// becomes -1, and refreshPlaylistOnStart is cleared at the end as well.
		if (autoPlayTrack >= 0)
		{
			boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped()
					|| (audioService.isPaused()
					&& !samePlaylist))
			{
				playTrack(autoPlayTrack);
			}
			autoPlayTrack = -1;
		}
		else
		{
			// Nothing is pending, so there is nothing to start and the flag is already false.
			if (!refreshPlaylistOnStart) return;

			boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped()
					|| (audioService.isPaused()
					&& !samePlaylist))
			{
				playTrack(0);
			}
		}

		refreshPlaylistOnStart = false;
	}

	/**
	 * Repeat and shuffle modes are stored here, under a fixed name. List position and playback
	 * state go to getPreferences instead, which is private to this activity.
	 */
	private SharedPreferences getAudioPreferences()
	{
		return getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * The stored preference wins. Since loadRepeatPreference falls back to OFF when no value is
	 * stored, the playlist, service and OFF fallbacks below are reached only when no preferences
	 * object is available.
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode repeatMode = loadRepeatPreference();
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.repeatMode;
			}
			else
			{
				if (audioService != null)
				{
					repeatMode = audioService.getRepeatMode();
				}
				else
				{
					repeatMode = Playlist.RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = loadShufflePreference();
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else
			{
				if (audioService != null)
				{
					shuffleMode = audioService.getShuffleMode();
				}
				else
				{
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}

	private Playlist.RepeatMode loadRepeatPreference()
	{
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			String preferenceName = "REPEAT_MODE";
			String defaultValue = Playlist.RepeatMode.OFF.name();
			String name = prefs.getString(preferenceName, defaultValue);
			// valueOf throws if the stored text is not a RepeatMode name.
			return Playlist.RepeatMode.valueOf(name);
		}
		return null;
	}

	private Playlist.ShuffleMode loadShufflePreference()
	{
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			String preferenceName = "PLAYLIST_MODE";
			String defaultValue = Playlist.ShuffleMode.SEQUENTIAL.name();
			String name = prefs.getString(preferenceName, defaultValue);
			return Playlist.ShuffleMode.valueOf(name);
		}
		return null;
	}

	/**
	 * Scrolls to the row saved by saveListPosition, or to row 0 when nothing is saved.
	 */
	private void restoreListPosition()
	{
		final String PreferenceName = "listIndex";
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			int index = prefs.getInt(PreferenceName, 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Saves the first fully visible row and, when a playlist exists, its playback state name and
	 * current index. commit writes them synchronously before onPause returns.
	 */
	private void saveListPosition()
	{
		if (layoutManager != null)
		{
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION occurs when no row is completely visible, for example with an empty
			// list, and is stored as 0.
			if (index == RecyclerView.NO_POSITION)
			{
				index = 0;
			}
			String preferenceName = "listIndex";
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor edit = prefs.edit();
				if (edit != null)
				{
					edit.putInt(preferenceName, index);
					if (playlist != null)
					{
						edit.putString("playerState", playlist.playbackState.name());
						int currentTrack = playlist.getCurrentIndex();
						edit.putInt("currentTrack", currentTrack);
					}
					edit.commit();
				}
			}
		}
	}

	/**
	 * Looks the seek bar up again when onStop has cleared it.
	 */
	private void resetProgress()
	{
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Installs a manager-supplied list in the service. If the service holds a different object for
	 * the same list, the current track is carried across to the new instance. If it holds a
	 * different list, nothing changes.
	 */
	private void setPlaylistFromManager(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				Playlist.initialize();
				if (!currentPlaylist.isEqualTo((Object) playlist))
				{
					// The service is playing some other list, so it keeps that list.
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) return;

					int trackIndex = currentPlaylist.getCurrentIndex();
					// The service's stored index is trusted only while it points at the item
					// actually playing in the new list. Otherwise the item is looked up in the new
					// list, first by identity and then by URI. -1 means not found.
					if (trackIndex == -1
							|| !AudioItem.areSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) trackIndex = newPlaylist.indexOfUri(currentTrack.uri);
						}
						else
						{
							trackIndex = -1;
						}
					}

					// An index that stayed -1, or is out of range, leaves the new list's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The playback state is copied across even when the lists are equal, so the new
				// instance reports the service's real state.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.errorCount = 0;
		}
	}

	/**
	 * True only when the service and a playlist both exist and the service holds the same list.
	 * Most controls use this to decide between commanding the service and changing the local list
	 * only.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Applies the mode to the activity's list and to the service's list, updates the indicator,
	 * stores the mode and optionally shows a toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
		}

		Playlist list = null;
		if (audioService != null)
		{
			list = audioService.getPlaylist();
		}
		if (list != null)
		{
			list.shuffleMode = mode;
			// After the local shuffle, the service's list is shuffled only if its order differs
			// from ours. When both are the same instance, hasSameOrder holds and the list is not
			// shuffled a second time.
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				if (playlist == null || !list.hasSameOrder(playlist))
				{
					list.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				String preferenceName = "PLAYLIST_MODE";
				edit.putString(preferenceName, mode.name());
				edit.commit();
			}
		}

		if (toastText != null
				&& toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * The service gets the mode through its setter and the local list through its field. The mode
	 * is then stored under the same key that loadRepeatPreference reads.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
	{
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.repeatMode = mode;
		updateRepeatIndicator(mode);

		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				String preferenceName = "REPEAT_MODE";
				edit.putString(preferenceName, mode.name());
				edit.commit();
			}
		}

		if (toastText != null
				&& toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	private void updateIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * SEQUENTIAL shows the shuffle icon in indicatorColor, while SHUFFLE only recolours the
	 * current icon with foregroundColor.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
	{
		ImageButton indicatorView = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (indicatorView != null)
		{
			switch (shuffleMode)
			{
				case SEQUENTIAL:
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicatorView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;

				case SHUFFLE:
					indicatorView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicatorView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
	{
		ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorView != null)
		{
			// OFF and the default case use the plain repeat icon in indicatorColor. ONE_TRACK
			// switches to the repeat-one icon and ALL_TRACKS keeps the plain icon, and both end up
			// tinted with foregroundColor.
			switch (repeatMode)
			{
				case OFF:
				{
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicatorView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
				}

				case ONE_TRACK:
				{
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					indicatorView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
					break;
				}

				case ALL_TRACKS:
				{
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					int accentColor = ThemeUtils.resolveColor(Audioplayer_1604263029_f6da5b1961.this, R.attr.colorPrimary);
					indicatorView.setColorFilter(accentColor);
					indicatorView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
					break;
				}

				default:
				{
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicatorView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
				}
			}
		}
	}

	/**
	 * Below Android M there is no runtime check for writing system settings, so this returns true.
	 */
	private boolean canWriteSystemSettings()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * Both buttons share clickListener, which tells them apart by the which argument.
	 * cancelListener covers back-press and outside taps.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
								   DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * When no TelephonyManager is available, the device is treated as having telephony.
	 */
	private boolean hasTelephony()
	{
		final TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyService != null)
		{
			return telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return true;
	}

	/**
	 * A single Toast is reused, so rapid taps replace its text instead of queueing several toasts.
	 */
	private void showToast(String toastText)
	{
		if (toastText != null
				&& toastText.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Registers a freshly built playlist with this id, modes and owner as the manager's current
	 * list, then asks the manager to expand the resource arrays into it and save the JSON file.
	 * The result arrives in PlaylistManagerReceiver, and the spinner shows meanwhile.
	 */
	private void startPlaylistExpand()
	{
		Intent startIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1604263029_f6da5b1961_PlaylistManager.class);
		// The builder gets no resource arrays here, since the arrays go to the manager as extras.
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Audioplayer_1604263029_f6da5b1961/playlist_5";
		builder.buildMode = Playlist.BuildMode.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();
		Audioplayer_1604263029_f6da5b1961_PlaylistManager.setCurrentPlaylist(builder.build());
		startIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1604263029_f6da5b1961_track_files);
		startIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1604263029_f6da5b1961_track_titles);
		startIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1604263029_f6da5b1961_track_descriptions);
		startIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1604263029_f6da5b1961_track_types);
		startIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263029_f6da5b1961_playlist.json");
		startIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(startIntent);
		showRefreshAction();
	}

	/**
	 * Plays a row. The index is set locally, then the item is taken from the adapter, and playback
	 * proceeds only when both the item and the service exist. recyclerView must already be set, as
	 * onCreate does.
	 */
	private void playTrack(int position)
	{
		if (playlist != null) playlist.setCurrentIndex(position);

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			audioService.setAutoResume(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", position);
			startService(startIntent);
			// Clearing the cached title view makes updatePlaybackUi take the title from the
			// service again.
			trackTitleView = null;
			// A play request sent before the binding exists also binds, so the UI can follow
			// playback once connected.
			if (!audioServiceBound)
			{
				bindPending = true;
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Returns "audio_event". The callers discard the result.
	 */
	private static String getAnalyticsEventName()
	{
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Maps a RingtoneManager type to its display string. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String message;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				message = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				message = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				message = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return message;
	}

	/**
	 * Checks, in order, that external storage is mounted, that there is a playlist, a valid index
	 * and an item, and that the item is not a live stream. Only then does it start
	 * SetRingtoneService with the item, folder and type. Every failed check shows a long toast.
	 */
	private void setAsRingtone(int index, int ringtoneType)
	{
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index))
				{
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null)
				{
					if (audioItem.type.isLiveStream())
					{
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else
					{
						// A ringtone needs telephony, while notification and alarm sounds do not.
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
						{
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", audioItem);
							serviceIntent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							serviceIntent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(serviceIntent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * False when the cache service is unbound or the name is null or empty. Otherwise it checks
	 * that the file exists on disk.
	 */
	private boolean isCachedFilePresent(String fileName)
	{
		return audioCacheService != null
				&& fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Asks the manager to load the saved JSON playlist, passing the maximum age the caller chose.
	 * onCreate passes one day, or 0 when track info is being shown or looked up.
	 */
	private void startPlaylistLoad(long maxAgeMillis)
	{
		Intent startIntent = new Intent(
				"com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1604263029_f6da5b1961_PlaylistManager.class);
		startIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263029_f6da5b1961_playlist.json");
		startIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(startIntent);
	}

	/**
	 * The spinner can only be expanded once the menu item exists. Until then the request is kept
	 * in progressPending.
	 */
	private void showRefreshAction()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	private void hideRefreshAction()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressPending = false;
	}

	/**
	 * Redraws the seek bar, times, title and buttons from the service. It looks the seek bar up
	 * again on every call because onStop clears the field. Without a service, or while the service
	 * plays another list, every control is reset to the no_track state.
	 */
	private void updatePlaybackUi()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The early return skips installing the seek listener, so dragging the disabled bar
			// has no effect.
			if (audioService == null || !isPlayingThisPlaylist())
			{
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				showCurrentTimeView();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				return;
			}

			seekBar.setEnabled(true);

			if (audioService.hasTrack())
			{
				seekBar.setMax(audioService.getDuration());
				// The service title is applied only when no title is shown yet, so a title already
				// on screen, such as an error message, is kept.
				if (trackTitleView == null
						|| statusText == null
						|| statusText.equals(getString(R.string.no_track)))
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getCurrentPosition();
				if (position != -1)
				{
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormat.format(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				// A duration of -1 shows 0:00 as the total time.
				int max = audioService.getDuration();
				String timeText = "0:00";
				if (max != -1) timeText = TimeFormat.format(max);
				setTotalTimeText(timeText);

				if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
				}
			}
			else
			{
				seekBar.setProgress(0);
			}

			// Only user drags are acted on. The service seeks only when it holds this list, but
			// the time label follows the drag either way.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					if (!fromUser) return;
					if (audioService == null) return;
					if (isPlayingThisPlaylist()) audioService.seekTo(progress);
					setCurrentTimeText(TimeFormat.format(progress));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The pause button is shown only when playback is requested and the service is playing this
	 * list. For example, a true argument while the service plays another list still shows the play
	 * button.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		if (isPlaying)
		{
			isPlaying = isPlayingThisPlaylist();
		}

		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setCurrentTimeText(String timeText)
	{
		if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(timeText);
	}

	private void setTotalTimeText(String timeText)
	{
		if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) totalTimeView.setText(timeText);
	}

	/**
	 * statusText mirrors the shown title. It is saved in the instance state and compared against
	 * no_track elsewhere.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	private void startBlinking()
	{
		if (blinkTimer != null) blinkTimer.start();
	}

	/**
	 * Does nothing until currentTimeView has been looked up by setCurrentTimeText.
	 */
	private void showCurrentTimeView()
	{
		if (blinkTimer != null && currentTimeView != null)
		{
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A color of -1 means the primary colour is taken from the toolbar theme. If that theme
	 * attribute is missing, foregroundColor keeps its previous value.
	 */
	private void applyToolbarColors(int color)
	{
		if (color == -1)
		{
			int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0)
			{
				color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
				foregroundColor = color;
			}
		}
		else
		{
			foregroundColor = color;
		}
		// indicatorColor falls back to foregroundColor and becomes the theme's secondary colour
		// when a toolbar theme exists.
		indicatorColor = foregroundColor;
		int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0)
		{
			indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), foregroundColor);
		}

		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) playView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) pauseView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) titleView.setTextColor(foregroundColor);
		TextView currentView = (TextView) findViewById(R.id.time_current);
		if (currentView != null) currentView.setTextColor(foregroundColor);
		ImageView prevView = (ImageView) findViewById(R.id.prev);
		if (prevView != null) prevView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
		ImageView nextView = (ImageView) findViewById(R.id.next);
		if (nextView != null) nextView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) shuffleView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) repeatView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		TextView totalView = (TextView) findViewById(R.id.time_total);
		if (totalView != null) totalView.setTextColor(foregroundColor);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audioplayer_1604263029_f6da5b1961_activity_title);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * Handles the return from the system write-settings screen. If the permission was granted, the
	 * pending request continues with the storage-permission step. Otherwise it is dropped. super
	 * always sees the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == CHANGE_REQUEST_CODE)
		{
			if (canWriteSystemSettings())
			{
				if (pendingType != -1
						&& pendingTrackIndex != -1)
				{
					requestRingtonePermission(pendingType, pendingTrackIndex);
				}
			}
			else
			{
				pendingType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Codes 1 to 3 serve as context menu group ids, pendingType values and storage-permission
	 * request codes all at once. 50 identifies the write-settings screen.
	 */
	private final static int CHANGE_REQUEST_CODE = 50;
	private final static int RINGTONE_REQUEST_CODE = 1;
	private final static int NOTIFICATION_REQUEST_CODE = 2;
	private final static int ALARM_REQUEST_CODE = 3;

	/**
	 * Records the request, then checks storage permission. If granted, it sets the sound right
	 * away and clears the pending fields. Otherwise it asks for permission, after a rationale
	 * dialog when Android suggests one, using pendingType as the request code so
	 * onRequestPermissionsResult can tell the types apart.
	 */
	private void requestRingtonePermission(int ringtoneType, int trackIndex)
	{
		pendingType = ringtoneType;
		pendingTrackIndex = trackIndex;
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED)
		{
			switch (pendingType)
			{
				case RINGTONE_REQUEST_CODE:
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
					break;

				case NOTIFICATION_REQUEST_CODE:
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case ALARM_REQUEST_CODE:
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingType = -1;
			pendingTrackIndex = -1;
			return;
		}
		// Only the positive button goes on to request the permission, and the negative button or a
		// cancel drops the pending request.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			String message = getString(R.string.file_save_permission_request);
			showConfirmDialog(message,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Audioplayer_1604263029_f6da5b1961.this,
											new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
											pendingType);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
								default:
									pendingType = -1;
									pendingTrackIndex = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							pendingType = -1;
							pendingTrackIndex = -1;
						}
					});
		}
		else
		{
			ActivityCompat.requestPermissions(this, new
					String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
		}
	}

	/**
	 * Explains the need and opens the system write-settings screen for this package. The answer
	 * returns through onActivityResult with CHANGE_REQUEST_CODE.
	 */
	private void requestWriteSettingsPermission(int ringtoneType, int trackIndex)
	{
		pendingType = ringtoneType;
		pendingTrackIndex = trackIndex;
		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
							{
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The URI names this package, so the settings screen opens on this
								// app's entry.
								intent.setData(Uri.parse("package:com.mivorio.dev849382.app975363"));
								startActivityForResult(intent, CHANGE_REQUEST_CODE);
								break;
							}

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v == null) return;

		// Play hands the local list to the service and starts at its current index. Previous and
		// next command the service only when it plays this list, and otherwise just move the local
		// selection.
		int viewId = v.getId();
		if (viewId == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.errorCount = 0;

				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Without a playlist, playback starts at index 0.
				int trackIndex = 0;
				if (playlist != null) trackIndex = playlist.getCurrentIndex();
				startIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);
				startIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
				startService(startIntent);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (viewId == R.id.pause)
		{
			if (audioService != null)
			{
				Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(startIntent);
			}
		}
		else if (viewId == R.id.stop)
		{
			if (audioService != null)
			{
				Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(startIntent);
			}
		}
		else if (viewId == R.id.prev)
		{
			// The service is not playing this list, so only the local current index moves and the
			// rows are redrawn.
			if (isPlayingThisPlaylist())
			{
				Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(startIntent);
			}
			else
			{
				if (playlist == null)
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
		else if (viewId == R.id.next)
		{
			if (isPlayingThisPlaylist())
			{
				Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(startIntent);
			}
			else
			{
				if (playlist == null)
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
		else if (viewId == R.id.indicator_shuffle)
		{
			Playlist.ShuffleMode shuffleMode = getShuffleMode();
			// Two-state toggle: SEQUENTIAL becomes SHUFFLE and anything else becomes SEQUENTIAL.
			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
			{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (viewId == R.id.indicator_repeat)
		{
			Playlist.RepeatMode repeatMode = getRepeatMode();
			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast naming
			// the new mode.
			switch (repeatMode)
			{
				case OFF:
				{
					String message = getString(R.string.repeating_current_song);
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, message);
				}
				break;

				case ONE_TRACK:
				{
					String message = getString(R.string.repeating_all_songs);
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, message);
				}
				break;

				case ALL_TRACKS:
				{
					String message = getString(R.string.repeat_is_off);
					setRepeatMode(Playlist.RepeatMode.OFF, message);
				}
				break;
			}
		}
	}

	/**
	 * The item id is the row position from onCreateItemContextMenu. An id of -1 goes to super. The
	 * group id selects the action, and unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = true;
		int position = item.getItemId();
		// A row with no position cannot be acted on here.
		if (position == -1) return super.onContextItemSelected(item);

		Intent intent;
		switch (item.getGroupId())
		{
			case RINGTONE_REQUEST_CODE:
				if (ringtoneEnabled)
				{
					// On Android M and later, system-settings access is obtained first and storage
					// permission second.
					if (canWriteSystemSettings()) requestRingtonePermission(RINGTONE_REQUEST_CODE, position);
					else requestWriteSettingsPermission(RINGTONE_REQUEST_CODE, position);
				}
				break;

			case NOTIFICATION_REQUEST_CODE:
				if (notificationSoundEnabled)
				{
					if (canWriteSystemSettings()) requestRingtonePermission(NOTIFICATION_REQUEST_CODE, position);
					else requestWriteSettingsPermission(NOTIFICATION_REQUEST_CODE, position);
				}
				break;

			case ALARM_REQUEST_CODE:
				if (alarmSoundEnabled)
				{
					if (canWriteSystemSettings()) requestRingtonePermission(ALARM_REQUEST_CODE, position);
					else requestWriteSettingsPermission(ALARM_REQUEST_CODE, position);
				}
				break;

			// Shares buildNowPlayingText for the row. An empty result is replaced by a
			// listening_to line naming the app.
			case 4:
				if (shareTrackEnabled)
				{
					intent = null;
					if (this.playlist != null)
					{
						AudioItem selectedItem = this.playlist.getItem(position);
						if (selectedItem != null)
						{
							String nowPlayingText = buildNowPlayingText(selectedItem);
							if (nowPlayingText.length() == 0) nowPlayingText = getString(R.string.listening_to, AppIdentifiers.getAppName(this, this.appId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;

			// Only stores the item and opens the progress dialog. onPrepareDialog starts the
			// lookup.
			case 6:
				if (this.playlist != null)
				{
					AudioItem selectedItem = this.playlist.getItem(position);
					if (selectedItem != null)
					{
						pendingTrackInfoItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			// Download-then-play. A pending play intent carries the index, playlist id, manager
			// prefix, title and a pending load intent for the saved playlist. It is handed to the
			// cache service directly when bound, or sent with a download intent otherwise. Only
			// downloadable, non-live items qualify.
			case 11:
				if (this.playlist != null)
				{
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.type.isLiveStream())
					{
						int id = IdGenerator.next();
						Playlist playlist = this.playlist;
						String name = audioItem.title;
						Intent playIntent = new Intent("com.mivorio.dev849382.app975363.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
						if (playlist != null)
							playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID", playlist.id);
						playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1604263029_f6da5b1961_PlaylistManager.getActionPrefix());
						if (name != null && !name.isEmpty())
							playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", name);
						intent = Audioplayer_1604263029_f6da5b1961_PlaylistManager.createLoadIntent(
								this, "Audioplayer_1604263029_f6da5b1961_playlist.json");
						// Each PendingIntent gets its own IdGenerator request code, so the two are
						// not matched to each other or to earlier ones.
						PendingIntent pending = PendingIntent.getService(this, IdGenerator.next(),
								intent, 0);
						playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT", pending);
						pending = PendingIntent.getService(this, id, playIntent, 0);
						if (pending != null)
						{
							// Without a bound cache service, the download goes through a
							// startService intent with AUTOPLAY set.
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.uri, false, true, pending);
							}
							else
							{
								Intent serviceIntent = new Intent(
										"com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, Audioplayer_1604263029_f6da5b1961.this.getApplicationContext(),
										AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
								serviceIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
								serviceIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT", pending);
								startService(serviceIntent);
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// Download without autoplay. It uses the bound cache service when present and an
			// intent otherwise, for downloadable, non-live items only.
			case 12:
				if (this.playlist != null)
				{
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.type.isLiveStream())
					{
						if (audioCacheService == null)
						{
							Intent serviceIntent = new Intent(
									"com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, Audioplayer_1604263029_f6da5b1961.this.getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
							serviceIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
						else
						{
							audioCacheService.download(audioItem.uri);
						}
					}
				}
				break;

			// Cancelling needs the bound cache service and does nothing without it.
			case 13:
				if (this.playlist != null
						&& audioCacheService != null)
				{
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;

			// Groups 14 and 15 both play the row.
			case 14:
			case 15:
				playTrack(position);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;

			// Pause applies only to the row that is current in the list the service is playing.
			case 16:
				if (audioService != null
						&& this.playlist != null)
				{
					boolean playlistOk = this.playlist.isSamePlaylist(audioService.getPlaylist());
					if (playlistOk
							&& this.playlist.isCurrentIndex(position))
					{
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 17:
				if (audioService != null
						&& this.playlist != null)
				{
					boolean isPlayingThis = this.playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlayingThis
							&& this.playlist.isCurrentIndex(position))
					{
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			// Restart: the current row of the playing list seeks to 0 and its stored progress is
			// reset. Any other row only has its stored progress reset, which needs the cache
			// service. Rows are redrawn only if something changed.
			case 18:
				if (audioService != null
						&& this.playlist != null)
				{
					boolean isPlayingThis = this.playlist.isSamePlaylist(audioService.getPlaylist());
					boolean dataChanged = false;
					String itemUri;

					if (isPlayingThis
							&& this.playlist.isCurrentIndex(position))
					{
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							itemUri = this.playlist.getUri(position);
							audioCacheService.setProgress(itemUri, 0);
						}
						dataChanged = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							itemUri = this.playlist.getUri(position);
							audioCacheService.setProgress(itemUri, 0);
							dataChanged = true;
						}
					}
					if (dataChanged)
					{
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes the row's cached file, directly through the bound service or with a DELETE
			// intent otherwise.
			case 19:
				if (this.playlist != null)
				{
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null)
					{
						if (audioCacheService == null)
						{
							Intent serviceIntent = new Intent(
									"com.mivorio.dev849382.app975363.AudioCache.action.DELETE", null, Audioplayer_1604263029_f6da5b1961.this.getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
							startService(serviceIntent);
						}
						else
						{
							audioCacheService.deleteCachedFile(audioItem.uri);
						}
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
		}
		return handled;
	}

	private String buildNowPlayingText(AudioItem audioItem)
	{
		String nowPlayingText = "";
		// Example: title "Intro", artist "Band", album "Live" gives "Intro (Band, Live)". Web URLs
		// append a space and the URI. With no title, the URI alone is used. A non-empty result is
		// wrapped in listening_to.
		if (audioItem != null
				&& audioItem.title != null && audioItem.title.length() > 0)
		{
			String trackTitle = audioItem.title;
			String artist = audioItem.artist;
			String album = audioItem.album;
			String year = audioItem.year;
			boolean hasArtist = artist != null && artist.length() > 0;
			boolean hasAlbum = album != null && album.length() > 0;
			boolean hasYear = year != null && year.length() > 0;
			// An artist comes first, followed by album and year when present. Without an artist,
			// the album leads. A year alone is wrapped by itself, as in "Intro (1999)", and artist
			// "Band" with year "1999" gives "Intro (Band, 1999)".
			if (hasArtist || hasAlbum || hasYear)
			{
				trackTitle += " (";
				if (hasArtist)
				{
					trackTitle += artist;
					if (hasAlbum) trackTitle += ", " + album;
					if (hasYear) trackTitle += ", " + year;
				}
				else
				{
					if (hasAlbum)
					{
						trackTitle += album;
						if (hasYear) trackTitle += ", " + year;
					}
					else
					{
						if (hasYear) trackTitle += year;
					}
				}
				trackTitle += ")";
			}

			if (audioItem.isRemote())
			{
				String location = audioItem.uri;
				if (trackTitle.length() > 0)
				{
					trackTitle += " ";
				}
				trackTitle += location;
			}

			nowPlayingText = trackTitle;
		}
		else
		{
			if (audioItem != null
					&& audioItem.uri != null && audioItem.uri.length() > 0)
			{
				nowPlayingText = audioItem.uri;
			}
		}

		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : nowPlayingText;
	}

	/**
	 * Order matters. The controls stub is inflated before any buttons are looked up, and the
	 * RecyclerView and layout manager are set before refreshPlaylistAdapter runs. Saved state is
	 * restored before the playlist load decides its maximum age. The toolbar colours are applied
	 * last, once the views exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1604263029_f6da5b1961_activity_title);
		ViewStub audioControls = (ViewStub) findViewById(R.id.music_controls);
		if (audioControls != null)
		{
			audioControls.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated controls keep their own layout id.
			audioControls.setInflatedId(View.NO_ID);
			View view = audioControls.inflate();
			if (view == null)
			{
				audioControls.setVisibility(View.GONE);
			}
		}

		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) shuffleButton.setOnClickListener(this);
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) repeatButton.setOnClickListener(this);

		this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		if (this.appId == -1) this.appId = AppIdentifiers.getAppId(this);

		// A restored track-info lookup forces a fresh playlist load with a maximum age of 0.
		boolean ignoreCachedPlaylist = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) ignoreCachedPlaylist = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null)
		{
			// Auto-play is taken only on a fresh launch, so recreating the activity does not
			// replay the track.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		refreshPlaylistOnStart = savedInstanceState == null && !fromNotification;
		// If the manager is not already loading, an expandable list is loaded through it, and any
		// other list is built synchronously from the resource arrays and shown at once.
		if (!Audioplayer_1604263029_f6da5b1961_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1604263029_f6da5b1961_track_types, R.array.Audioplayer_1604263029_f6da5b1961_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				// Track info that is showing or pending forces a maximum age of 0 instead of one
				// day.
				if (showingTrackInfo || ignoreCachedPlaylist) maxAgeMillis = 0;
				startPlaylistLoad(maxAgeMillis);
			}
			else
			{
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = "Audioplayer_1604263029_f6da5b1961/playlist_5";
				Playlist.PlaylistExpander trackBuilder = builder.fromResources(this,
						R.array.Audioplayer_1604263029_f6da5b1961_track_files,
						R.array.Audioplayer_1604263029_f6da5b1961_track_titles,
						R.array.Audioplayer_1604263029_f6da5b1961_track_descriptions,
						R.array.Audioplayer_1604263029_f6da5b1961_track_types);
				trackBuilder.buildMode = Playlist.BuildMode.AUTOMATIC;
				trackBuilder.shuffleMode = getShuffleMode();
				trackBuilder.repeatMode = getRepeatMode();
				trackBuilder.ownerClassName = getClass().getName();
				playlist = trackBuilder.build();
				refreshPlaylistAdapter();
			}
		}
		else
		{
			// A load is already running. The expandable flag is recomputed only on a fresh launch,
			// since otherwise it was restored from the bundle.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1604263029_f6da5b1961_track_types, R.array.Audioplayer_1604263029_f6da5b1961_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1604263029_f6da5b1961_PlaylistManager.isExpanding(this))
			{
				showRefreshAction();
			}
		}

		// Makes the volume keys adjust the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, layout);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) lastRotation = display.getRotation();

		applyToolbarColors(-1);
	}

	/**
	 * The info dialog's view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState,
	 * and OK or cancel clears showingTrackInfo. Cancelling the progress dialog cancels the lookup.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// The dialog is removed rather than dismissed, so the next showDialog builds a
				// fresh one and prepares it again.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, layout);
	}

	/**
	 * The info lookup is cancelled so that it cannot post results to a destroyed activity, and the
	 * references are dropped.
	 */
	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * For the info dialog, each optional section (heading, separator line and text) is shown only
	 * when its value is non-empty. For the progress dialog, this starts the lookup task that suits
	 * the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null)
					{
						String value = trackInfoTitle;
						if (value == null
								|| value.length() == 0) value = getString(R.string.track_has_no_title);
						tv.setText(value);
					}

					// Artist, album, year, stream statistics and description all follow the same
					// show-or-hide pattern.
					View sep1 = trackInfoView.findViewById(R.id.artist_heading);
					View line1 = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null
							&& trackInfoArtist.length() > 0)
					{
						if (sep1 != null) sep1.setVisibility(View.VISIBLE);
						if (line1 != null) line1.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (sep1 != null) sep1.setVisibility(View.GONE);
						if (line1 != null) line1.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}

					sep1 = trackInfoView.findViewById(R.id.album_heading);
					line1 = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null
							&& trackInfoAlbum.length() > 0)
					{
						if (sep1 != null) sep1.setVisibility(View.VISIBLE);
						if (line1 != null) line1.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (sep1 != null) sep1.setVisibility(View.GONE);
						if (line1 != null) line1.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}

					sep1 = trackInfoView.findViewById(R.id.year_heading);
					line1 = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null
							&& trackInfoYear.length() > 0)
					{
						if (sep1 != null) sep1.setVisibility(View.VISIBLE);
						if (line1 != null) line1.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (sep1 != null) sep1.setVisibility(View.GONE);
						if (line1 != null) line1.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}

					sep1 = trackInfoView.findViewById(R.id.shoutcast_heading);
					line1 = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0)
					{
						if (sep1 != null) sep1.setVisibility(View.VISIBLE);
						if (line1 != null) line1.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (sep1 != null) sep1.setVisibility(View.GONE);
						if (line1 != null) line1.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}

					sep1 = trackInfoView.findViewById(R.id.description_heading);
					line1 = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0)
					{
						if (sep1 != null) sep1.setVisibility(View.VISIBLE);
						if (line1 != null) line1.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							// The saved scroll offset is applied in a posted runnable so that it
							// runs after the text has been laid out.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post(new Runnable()
								{
									@Override
									public void run()
									{
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (sep1 != null) sep1.setVisibility(View.GONE);
						if (line1 != null) line1.setVisibility(View.GONE);
						if (tv != null) tv.setVisibility(View.GONE);
					}
				}
				break;

			case DIALOG_GETTING_TRACK_INFO:
			{
				// Live streams use StreamInfoTask unless their URI is already recorded as giving
				// no result. Assets use AssetInfoTask on an opened descriptor. Everything else
				// uses RemoteInfoTask. Each task reports to showTrackInfo.
				final AudioItem audioItem = pendingTrackInfoItem;
				if (audioItem != null)
				{
					if (audioItem.type.isLiveStream())
					{
						// A stream already recorded in lastBadHtml is not queried again, and it
						// gets the empty result straight away.
						if (hasNewBadHtml(audioItem.uri))
						{
							pendingTrackInfoItem = audioItem;
							InfoTask.Listener infoListener = new InfoTask.Listener()
							{
								@Override
								public void onResult(DownloadResult result)
								{
									showTrackInfo(audioItem, result);
								}
							};
							StreamInfoTask streamInfoTask = new StreamInfoTask(infoListener);
							trackInfoTask = streamInfoTask;
							streamInfoTask.execute(new String[]{audioItem.uri});
						}
						else
						{
							showTrackInfo(audioItem, DownloadResult.none());
						}
					}
					else
					{
						pendingTrackInfoItem = audioItem;
						InfoTask.Listener infoListener = new InfoTask.Listener()
						{
							@Override
							public void onResult(DownloadResult result)
							{
								showTrackInfo(audioItem, result);
							}
						};
						// Asset paths are relative to the playlist folder. For example, folder
						// "tracks" and URI "a.mp3" open "tracks/a.mp3".
						if (audioItem.isAsset())
						{
							AssetInfoTask assetInfoTask = new AssetInfoTask(infoListener);
							trackInfoTask = assetInfoTask;
							try
							{
								String fileName = audioItem.uri;
								String location = playlist != null ? playlist.folder : null;
								if (location != null && !"".equals(location))
									fileName = location + "/" + fileName;
								AssetFileDescriptor afd = getAssets().openFd(fileName);
								assetInfoTask.execute(new AssetFileDescriptor[]{afd});
							}
							catch (IOException e)
							{
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								if (handler != null)
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											showTrackInfo(audioItem, null);
										}
									});
								}
							}
						}
						else
						{
							RemoteInfoTask remoteInfoTask = new RemoteInfoTask(infoListener);
							trackInfoTask = remoteInfoTask;
							remoteInfoTask.execute(new String[]{audioItem.uri});
						}
					}
				}
				else
				{
					// With no pending item there is nothing to look up. The removal is posted so
					// that it runs after this prepare call returns.
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						});
					}
				}
			}
			break;
		}
	}

	/**
	 * True for a non-null URL that differs from the last one that returned nothing.
	 */
	private boolean hasNewBadHtml(String url)
	{
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Clears the task state on the calling thread, then, on the handler, replaces the progress
	 * dialog with the info dialog. Artist, album and year are always cleared, and the description
	 * comes from the item.
	 */
	private void showTrackInfo(final AudioItem audioItem, final DownloadResult result)
	{
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null)
		{
			// Running on the handler keeps the dialog and field changes on the main thread,
			// whichever thread the task reports from.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					if (result != null
							&& result != DownloadResult.none())
					{
						String lineSeparator = System.getProperty("line.separator");
						String trackInfo;
						// Example: item "Radio" with song title "News" gives "Radio", two line
						// separators, then "News". An empty song title leaves just "Radio".
						if (result.getSongTitle().length() > 0) trackInfo = audioItem.title + lineSeparator
								+ lineSeparator + result.getSongTitle();
						else trackInfo = audioItem.title;
						trackInfoTitle = trackInfo;

						// A non-zero streamStatus reads as online. The listener counts and bitrate
						// follow, one per line.
						trackInfo = getString(result.streamStatus != 0
								? R.string.metadata_status_online : R.string.metadata_status_offline);
						trackInfo += lineSeparator;
						trackInfo += getString(R.string.metadata_current_listeners,
								result.currentListeners, result.uniqueListeners);
						trackInfo += lineSeparator;
						trackInfo += getString(R.string.metadata_peak_listeners, result.peakListeners);
						trackInfo += lineSeparator;
						trackInfo += getString(R.string.metadata_max_listeners, result.maxListeners);
						trackInfo += lineSeparator;
						trackInfo += getString(R.string.metadata_bitrate, result.bitrate);
						trackInfoShoutcast = trackInfo;
					}
					else
					{
						trackInfoTitle = audioItem.title;
						trackInfoShoutcast = "";
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					// A live stream that returned nothing is recorded, so the next request for it
					// skips the network.
					if ((result == null || result == DownloadResult.none())
							&& audioItem.type.isLiveStream()
							&& hasNewBadHtml(audioItem.uri)) lastBadHtml = audioItem.uri;
				}
			});
		}
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * The static checker is shared by every instance of this activity.
	 */
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	/**
	 * Shows the share item permanently or removes it. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner request made before the menu existed is replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else menu.removeItem(R.id.share);
		// refreshMenuItem is set to null whenever the item is removed, so showRefreshAction falls
		// back to recording progressPending.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showRefreshAction();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Shuffle items report unhandled so that super also receives them. Repeat items act only when
	 * a playlist exists. Anything unhandled goes to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			// The checked state of the shuffle submenu is set again in onPrepareOptionsMenu.
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) setRepeatMode(Playlist.RepeatMode.OFF, null);
				else handled = false;
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				else handled = false;
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				else handled = false;
				break;

			case R.id.refresh:
			{
				saveListPosition();
				startPlaylistExpand();

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			}

			// Uses the service's now-playing text, plus the URI for remote items, when the service
			// has a track. Otherwise it uses the local current item. The app-name fallback applies
			// when the result is still empty.
			case R.id.share:
			{
				String nowPlayingText = "";
				if (audioService != null && audioService.hasTrack())
				{
					String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0
							&& !trackTitle.equals(getString(R.string.no_track)))
					{
						nowPlayingText = getString(R.string.listening_to, trackTitle);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.isRemote())
					{
						if (nowPlayingText.length() > 0) nowPlayingText += " ";
						nowPlayingText += audioItem.uri;
					}
				}
				else
				{
					if (playlist != null && playlist.getCurrentIndex() != -1)
					{
						AudioItem audioItem = playlist.getCurrentItem();
						nowPlayingText = buildNowPlayingText(audioItem);
					}
				}
				if (nowPlayingText.length() == 0)
				{
					String appName = AppIdentifiers.getAppName(this, appId);
					nowPlayingText = getString(R.string.listening_to, appName);
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
				startActivity(intent);
			}
			break;

			default:
				handled = false;
		}

		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Checks the submenu entries that match the current shuffle and repeat modes each time the
	 * menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		final int menuId = R.id.shuffle_mode;
		MenuItem menuItem = menu.findItem(menuId);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				int subMenuItemId = getShuffleMode()
						== Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem subMenuItem = subMenu.findItem(subMenuItemId);
				if (subMenuItem != null)
				{
					subMenuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				int subMenuItemId = R.id.repeat_mode_off;
				switch (getRepeatMode())
				{
					case OFF:
						break;

					case ONE_TRACK:
						subMenuItemId = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						subMenuItemId = R.id.repeat_mode_all;
						break;
				}
				MenuItem subMenuItem = subMenu.findItem(subMenuItemId);
				if (subMenuItem != null)
				{
					subMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The scroll position, playback state and current index are saved each time the activity
	 * leaves the foreground.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		saveListPosition();

		retainingInstance = false;
	}

	/**
	 * pendingTrackIndex still holds the row chosen before the request. The permission is treated
	 * as granted only when the first result says so.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case RINGTONE_REQUEST_CODE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case NOTIFICATION_REQUEST_CODE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case ALARM_REQUEST_CODE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending request ends here whatever the outcome, so a later grant cannot act on an
		// old row.
		pendingType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Only expandable lists are refreshed. An EXPANDED status leads to expanding again, and SAVED
	 * leads to a load with a maximum age of one day.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (!playlistExpandable) return;

		AdManager.refresh();

		PlaylistStatus status = Audioplayer_1604263029_f6da5b1961_PlaylistManager.getStatus(this);
		if (status == PlaylistStatus.EXPANDED)
		{
			startPlaylistExpand();
		}
		else
		{
			if (status == PlaylistStatus.SAVED)
			{
				long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				startPlaylistLoad(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * The flag is cleared again in onPause.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the track-info state, the status text and the menu flags. The dialog's scroll offset
	 * is read live from its ScrollView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (pendingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is taken only while the info dialog is shown, since the view exists
		// only then.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * The playlist is registered as the manager's current list before the SAVE request, so the
	 * manager has this list to write.
	 */
	private void savePlaylistState()
	{
		Intent startIntent = new Intent(
				"com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1604263029_f6da5b1961_PlaylistManager.class);
		startIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263029_f6da5b1961_playlist.json");
		Audioplayer_1604263029_f6da5b1961_PlaylistManager.setCurrentPlaylist(playlist);
		startService(startIntent);
	}

	/**
	 * Binds the audio service unless a bind already exists or is pending, binds the cache service,
	 * registers the three local receivers once each, and redraws the controls.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// The START action with player type 0 is sent through the bind.
		if (!audioServiceBound && !bindPending)
		{
			bindPending = true;
			Intent startIntent = new Intent("com.mivorio.dev849382.app975363.audio.action.START", null,
					this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The bindService result is stored, so a failed bind is tried again on the next onStart.
		if (!audioCacheBound)
		{
			audioCacheBound = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created only if onStop has cleared it, so it is never registered twice.
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter =
					new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263029_f6da5b1961.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the sync task,
	 * unbinds both services and unregisters the receivers. Each step mirrors something onStart set
	 * up.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// Skipping the save while the manager is busy saving avoids starting a second save of the
		// same file.
		if (playlistExpandable && !Audioplayer_1604263029_f6da5b1961_PlaylistManager.isBusySaving(this))
		{
			savePlaylistState();
		}

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding also covers a bind still in progress, because bindPending is set from the
		// moment bindService is called.
		if (audioServiceBound || bindPending)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindPending = false;
		}
		if (audioCacheBound)
		{
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshAction();
		showCurrentTimeView();
	}

	/**
	 * A background of -1 leaves the controls' background unchanged. A foreground of -1 makes
	 * applyToolbarColors derive the colour from the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int foreground)
	{
		if (backgroundColor != -1)
		{
			toolbarColor = backgroundColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null)
			{
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColors(foreground);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Brings cache records in line with the files on disk and with playback, for each playlist
	 * item, on a background thread. It returns true if any record changed, and onPostExecute then
	 * redraws the rows. The activity field must refer to the live activity before execute, and the
	 * loops stop early once the task is cancelled.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean>
	{
		Audioplayer_1604263029_f6da5b1961 activity;

		@Override
		protected Boolean doInBackground(Object... params)
		{
			boolean updated = false;

			if (activity.playlist == null
					|| activity.audioCacheService == null)
			{
				return updated;
			}

			boolean cacheEnabled = CacheSettings.isCachingEnabled();
			boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
			if (activity.audioService != null)
			{
				boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// When the service plays another list, the empty item stands in for the current
				// item, so no row matches it.
				AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

				for (int i = 0, count = activity.playlist.size()
					 ; i < count && !isCancelled()
					 ; ++i)
				{
					AudioItem audioItem = activity.playlist.getItem(i);
					if (audioItem != null)
					{
						String key = audioItem.uri;
						boolean isTrackCurrentItem = audioItem.isSameAs(currentItem);
						if (activity.audioCacheService.hasItem(key))
						{
							CacheItem item = activity.audioCacheService.getCacheItem(key);
							// A complete record whose file is missing, or whose caching is off,
							// becomes incomplete. A downloaded but incomplete record becomes
							// complete if its file exists, and otherwise returns to NONE.
							if (item.complete)
							{
								if (!(cacheEnabled && activity.isCachedFilePresent(item.fileName)))
								{
									activity.audioCacheService.setComplete(key, false);
									updated = true;
								}
							}
							else if (item.state == CacheItem.CacheState.DOWNLOADED)
							{
								if (cacheEnabled && activity.isCachedFilePresent(item.fileName))
								{
									activity.audioCacheService.setComplete(key, true);
								}
								else
								{
									activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
								}
								updated = true;
							}
							CacheItem.CacheState state = item.state;
							// With auto-download on, queued items that are downloadable and not
							// live are downloaded.
							if (autoDownload && state == CacheItem.CacheState.QUEUED)
							{
								if (audioItem.isDownloadable()
										&& !audioItem.type.isLiveStream())
								{
									activity.audioCacheService.download(audioItem.uri);
								}
							}
							else
							{
								// A PLAYING or STREAMING mark left on any item that is not the
								// service's current track is changed to STOPPED.
								if (state == CacheItem.CacheState.PLAYING
										|| state == CacheItem.CacheState.STREAMING)
								{
									if (!isCurrentPlaylist || !isTrackCurrentItem)
									{
										activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
										updated = true;
									}
								}
							}
						}
						// The current track's record follows the service: STREAMING or PLAYING
						// while playing, PAUSED while paused.
						if (isCurrentPlaylist && isTrackCurrentItem)
						{
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.audioCacheService.setStatus(key, CacheItem.CacheState.STREAMING);
								}
								else
								{
									activity.audioCacheService.setStatus(key, CacheItem.CacheState.PLAYING);
								}
								updated = true;
							}
							else
							{
								if (activity.audioService.isPaused())
								{
									activity.audioCacheService.setStatus(key, CacheItem.CacheState.PAUSED);
									updated = true;
								}
							}
						}
					}
				}
			}
			else
			{
				// Without the audio service, only the file checks run. Items that need no change
				// are skipped with continue, so updated stays false for them.
				for (int i = 0, count = activity.playlist.size()
					 ; i < count && !isCancelled()
					 ; ++i)
				{
					AudioItem audioItem = activity.playlist.getItem(i);
					if (audioItem != null)
					{
						String key = audioItem.uri;
						if (activity.audioCacheService.hasItem(key))
						{
							CacheItem item = activity.audioCacheService.getCacheItem(key);
							if (item.complete)
							{
								if (cacheEnabled && activity.isCachedFilePresent(item.fileName))
								{
									continue;
								}
								activity.audioCacheService.setComplete(key, false);
							}
							else
							{
								if (item.state != CacheItem.CacheState.DOWNLOADED)
								{
									continue;
								}
								if (cacheEnabled && activity.isCachedFilePresent(item.fileName))
								{
									activity.audioCacheService.setComplete(key, true);
								}
								else
								{
									activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
								}
							}
							updated = true;
						}
					}
				}
			}

			return updated;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Rows are redrawn only for a task that finished without cancellation and changed
			// something.
			if (!isCancelled() && result && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled()
		{
		}
	}
}
