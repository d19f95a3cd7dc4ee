/*
 * Shows a list of audio tracks and controls their playback through a bound AudioService, with a
 * seek bar, play, pause, previous and next buttons, and shuffle and repeat toggles. The playlist
 * is either built at once from resource arrays or loaded or expanded by the PlaylistManager
 * service. That service answers with local broadcasts, and PlaylistManagerReceiver then hands the
 * result to refreshList and syncServicePlaylist. Playback changes come back through
 * AudioServiceReceiver broadcasts and the once-a-second progressUpdater poll, which update the
 * seek bar, the time labels and the title. Context menu actions set a track as ringtone,
 * notification or alarm after the write-settings and storage permission steps, share it, or open a
 * track info dialog filled by a background info task. onStart binds the services and registers the
 * receivers, and onStop undoes both.
 */
package com.mivorio.dev849382.app975363;

import android.Manifest;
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

/**
 * The activity is its own click listener for the control buttons and its own item-click and
 * context-menu listener for the PlaylistAdapter rows. Group and item ids set in
 * onCreateItemContextMenu come back in onContextItemSelected.
 */
public class Audioplayer_1604263218_c5fb426079 extends MivorioActivity implements
		View.OnClickListener,
		PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean isFirstRun = true;
	/**
	 * Static, so one checker serves every instance of this screen; isParentReachable asks it about
	 * the "material" parent.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	private int toolbarColor;
	private String statusText;
	/**
	 * Taken from the binder's serviceRef in onServiceConnected. It stays null until the first
	 * connection and is cleared only in onDestroy, not on disconnect, so nearly every use
	 * null-checks it first.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Set from bindService's return value in onStart and again on connection; onStop unbinds only
	 * while it is true.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Cancelled and cleared in onStop together with the service bindings.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Snapshot of the track info dialog (dialog 2). fillTrackInfo writes these fields,
	 * onPrepareDialog reads them, and onSaveInstanceState/onCreate carry them across recreation so
	 * the dialog can be rebuilt without fetching again.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched while the progress dialog (dialog 3) is up. A non-null
	 * value restored in onCreate counts as a dialog that was showing, which forces a load with max
	 * age 0.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Background info task in flight; the progress dialog's cancel listener and onDestroy cancel
	 * it.
	 */
	InfoTask infoTask;
	/**
	 * Location of the last live stream whose info fetch came back empty. onPrepareDialog skips a
	 * new fetch for the same location and shows the dialog without stream stats.
	 */
	volatile String lastBad7Html;
	/**
	 * True when the playlist comes from the PlaylistManager (load, expand, save) rather than being
	 * built directly from resource arrays in onCreate. onRestart, onStop and onSaveInstanceState
	 * depend on it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set on a fresh launch that did not come from a notification; refreshList or
	 * onServiceConnected consumes it once, whichever first sees both a playlist and a service.
	 */
	private boolean autoPlayFirstTrack;
	/**
	 * Set when the framework asks to retain a non-configuration instance, reset in onPause.
	 */
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The options menu's refresh item, or null before the menu exists or when the refresh action
	 * is removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Records that the refresh animation was requested before refreshItem existed;
	 * onCreateOptionsMenu starts it once the item is there. Saved as StartProgressWhenActionReady.
	 */
	private boolean refreshAnimating;
	/**
	 * Whether the refresh menu item is kept; true for an expandable playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is meant to be visible; its OK button and cancel clear it.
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
	 * -1 means not looked up yet; onCreate fills it from AppIdentifiers, and the share fallbacks
	 * pass it to getAppName.
	 */
	int appIdentifier = -1;
	/**
	 * Pending sound request: type 1 ringtone, 2 notification, 3 alarm, with the list position in
	 * pendingItemPosition. Both are -1 when nothing is pending, and every path that finishes or
	 * abandons a request resets the pair together.
	 */
	private int pendingPermissionType = -1;
	private int pendingItemPosition = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused by showToast, so a new message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast toast = null;
	/**
	 * Placeholder colours until applyThemeColor sets the accent and secondary colours used to tint
	 * the controls and indicators.
	 */
	private int accentColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * serviceBound becomes true on connection. bindRequested covers the gap between bindService
	 * and the callback, so onStart and playTrack do not bind twice; onStop unbinds if either is
	 * set.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Switches for the context menu entries and the share menu item; both onCreateItemContextMenu
	 * and onContextItemSelected check them.
	 */
	private boolean showRingtoneOption = true;
	private boolean showNotificationOption = true;
	private boolean showAlarmOption = true;
	private boolean showShareContextItem = true;
	private boolean showShareMenuItem = true;
	/**
	 * Flipped on every blink tick; the first tick after a start hides the current time, the next
	 * shows it.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity, so posted runnables run on the main thread; info task callbacks
	 * use it to reach the dialogs.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, read only when there is no
	 * saved state; -1 means none.
	 */
	private int pendingAutoPlayTrack = -1;

	/**
	 * Connection to AudioService. On connect it reconciles the activity's playlist with the
	 * service's, then runs any pending auto-play.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			// The UI is refreshed from service state before the playlists are reconciled, so the
			// seek bar and title match the service from the first frame.
			Audioplayer_1604263218_c5fb426079.this.refreshPlaybackUi();
			isVerbose();
			// A pause on this screen's own playlist resumes the blinking time display.
			if (audioService != null && isCurrentPlaylistPlaying()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlink();
			}
			// Three cases. The service holds a non-empty playlist for the same playlist, so the
			// activity adopts the service's instance and both share one object, order and index.
			// The service holds nothing or an empty list, so it receives the activity's playlist.
			// The service holds another non-empty playlist, so neither side changes.
			if (playlist != null && audioService != null) {
				Playlist svc_playlist = audioService.getPlaylist();
				if (svc_playlist != null && svc_playlist.size() != 0) {
					if (playlist.isSamePlaylist(svc_playlist)) {
						playlist = svc_playlist;
						// The service's error count is reset each time a playlist is handed over
						// or adopted.
						audioService.errorCount = 0;
						audioService.setAutoResume(isCacheEnabled());
						isCacheEnabled();
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(svc_playlist);
						}
					}
				} else {
					// An empty or missing service playlist is replaced by the activity's without
					// any identity check.
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					audioService.setAutoResume(isCacheEnabled());
				}
				isCacheEnabled();
				// A track from the AutoPlayTrack extra takes precedence over the first-track
				// default. Both flags are cleared so auto-play cannot repeat on a later reconnect.
				// As in refreshList, running playback and a pause on this same playlist are not
				// interrupted.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
				// Example: AutoPlayTrack 3 with the service stopped plays index 3; the same extra
				// while the service is playing plays nothing, yet the pending value is still
				// cleared here.
				if (pendingAutoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrack(pendingAutoPlayTrack);
					}
					pendingAutoPlayTrack = -1;
					autoPlayFirstTrack = false;
				} else if (autoPlayFirstTrack) {
					if (canAutoPlay) {
						playTrack(0);
					}
					autoPlayFirstTrack = false;
				}
			}
			// Indicators are updated from the stored preferences, which take precedence over the
			// playlist's own modes.
			updateIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference.
			serviceBound = false;
		}
	};

	/**
	 * Connection to AudioCacheService, the bound route for downloads, deletes and progress resets
	 * in onContextItemSelected.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// The shared audio_cache.dat is made current first, then this screen's own cache file
			// is merged and deleted.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteFile("Audioplayer_1604263218_c5fb426079_cache.dat");
			isCacheEnabled();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Disconnect drops the service reference and cacheBinding, so later context actions
			// take their start-service fallbacks.
			cacheBound = false;
			audioCacheService = null;
			cacheBinding = null;
			isCacheEnabled();
		}
	};

	/**
	 * Each tick alternates the current-time label between visible and invisible; stopBlink stops
	 * the timer and forces it visible again.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service once a second while it plays. It stops rescheduling itself when playback
	 * ends or when onStop has cleared seekBar; refreshPlaybackUi and the Playing broadcast start
	 * it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					// A position of -1 means the service has none; the label then shows 0:00 while
					// the bar receives -1.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					// Rescheduled through the seek bar's own queue, so the poll goes with that
					// view.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					return;
				}
				isVerbose();
			}
		}
	};

	// Fixed build-time flags; their results are not used at the call sites.
	private static boolean refreshOnPlaying() {
		return true;
	}

	private static boolean isVerbose() {
		return false;
	}

	private static boolean showsNowPlayingText() {
		return true;
	}

	private static boolean isCacheEnabled() {
		return false;
	}

	/**
	 * Builds share text. Title "T" with artist "A" and album "B" gives "T (A, B)". With a title,
	 * the location is appended after a space when isRemote is true. Without a title, the
	 * location is used alone. A non-empty result is passed through listening_to.
	 */
	private String describeItem(AudioItem item) {
		String ret = "";
		if (item != null) {
			String title = item.title;
			// Without a title the location alone is used; with neither title nor location the
			// result stays empty, skips listening_to, and the share callers fall back to the app
			// name.
			if (title == null || title.length() <= 0) {
				String location = item.uri;
				if (location != null && location.length() > 0) {
					ret = item.uri;
				}
			} else {
				ret = title;
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Parts are joined in the order artist, album, year. Examples: artist "A", album
				// "B", year "Y" gives "T (A, B, Y)"; album and year only gives "T (B, Y)"; year
				// only gives "T (Y)".
				if (hasArtist || hasAlbum || hasYear) {
					ret += " (";
					if (hasArtist) {
						ret += artist;
						if (hasAlbum) {
							ret += ", " + album;
						}
						if (hasYear) {
							ret += ", " + year;
						}
					} else if (hasAlbum) {
						ret += album;
						if (hasYear) {
							ret += ", " + year;
						}
					} else if (hasYear) {
						ret += year;
					}
					ret += ")";
				}
				// Remote items get their location appended, e.g. "T (A) " followed by the
				// location.
				if (item.isRemote()) {
					if (ret.length() > 0) {
						ret += " ";
					}
					ret += item.uri;
				}
			}
		}
		// Empty results are returned unformatted so callers can test their length.
		ret = ret.length() > 0 ? getString(R.string.listening_to, ret) : ret;
		return ret;
	}

	/**
	 * Records the request, then checks WRITE_EXTERNAL_STORAGE. When it is granted the sound is set
	 * at once and the pending pair cleared. When it is not, the permission is requested with iType
	 * as the request code, either directly or after a rationale dialog, and
	 * onRequestPermissionsResult finishes the job using the stored position.
	 */
	private void assignWithPermission(int iType, int itemPosition) {
		pendingPermissionType = iType;
		pendingItemPosition = itemPosition;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog appears when the platform reports that the user has denied the
			// permission before.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				showPermissionDialog(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								// pendingPermissionType is the request code, so codes 1–3 in
								// onRequestPermissionsResult map back to ringtone, notification
								// and alarm.
								ActivityCompat.requestPermissions(Audioplayer_1604263218_c5fb426079.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE: {
								// Declining or dismissing the rationale abandons the request and
								// clears the pending pair.
								pendingPermissionType = -1;
								pendingItemPosition = -1;
								break;
							}
							default: {
								pendingPermissionType = -1;
								pendingItemPosition = -1;
								break;
							}
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingItemPosition = -1;
					}
				});
			} else {
				// No rationale needed: the system prompt is shown directly, with the same request
				// code scheme.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, iType);
			}
		} else {
			// Type 1 is the ringtone, 2 the notification sound, 3 the alarm; any other value sets
			// nothing but still clears the pending state.
			switch (iType) {
				case 1: {
					setSound(itemPosition, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: {
					setSound(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: {
					setSound(itemPosition, RingtoneManager.TYPE_ALARM);
					break;
				}
			}
			pendingPermissionType = -1;
			pendingItemPosition = -1;
		}
	}

	/**
	 * Asks the PlaylistManager service to load the saved JSON playlist, no older than maxAge
	 * milliseconds. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
	 * and the latter triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.action.LOAD", null, this, Audioplayer_1604263218_c5fb426079_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263218_c5fb426079_playlist.json");
		// onCreate passes one day (24 × 60 × 60 × 1000 = 86,400,000 ms), or 0 when a track info
		// dialog was showing before recreation; onRestart passes the same day value.
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Called from the info task listener. The task state is cleared at once, and the dialog work
	 * is posted to the main-thread handler: the progress dialog is removed, the fields are filled,
	 * scroll is reset to the top, and the info dialog is shown.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		gettingTrackInfo = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					fillTrackInfo(item, result);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					// An empty result for a live stream records its location, so the next info
					// request for that stream skips the fetch.
					if ((result == null || result == DownloadResult.none()) && item.type.isLiveStream()) {
						lastBad7Html = item.uri;
					}
				}
			});
		}
	}

	/**
	 * Stream stats are shown only for a real result; null or DownloadResult.none() leaves just
	 * the title. With a description, title "T" and description "D" become "T", two line
	 * separators, then "D". Artist, album and year are always emptied, so their sections stay
	 * hidden.
	 */
	private void fillTrackInfo(AudioItem item, DownloadResult result) {
		String shoutcast;
		// The stats block is built only from a real result; null and DownloadResult.none() both
		// take the else branch.
		if (result != null && result != DownloadResult.none()) {
			String nlString = System.getProperty("line.separator");
			// A non-empty song title from the result is placed below the item title after two line
			// separators, e.g. "T", blank line, "S"; an empty song title leaves the item title
			// alone.
			trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + nlString + nlString + result.getSongTitle() : item.title;
			StringBuilder sb = new StringBuilder();
			// A non-zero streamStatus counts as online, zero as offline.
			sb.append(getString(result.streamStatus != 0 ? com.mivorio.dev849382.app975363.R.string.metadata_status_online : com.mivorio.dev849382.app975363.R.string.metadata_status_offline));
			sb.append(nlString);
			// Current and unique listener counts share one formatted line; peak, max and bitrate
			// follow on their own lines with no trailing separator.
			sb.append(getString(com.mivorio.dev849382.app975363.R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)));
			sb.append(nlString);
			sb.append(getString(com.mivorio.dev849382.app975363.R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)));
			sb.append(nlString);
			sb.append(getString(com.mivorio.dev849382.app975363.R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)));
			sb.append(nlString);
			sb.append(getString(com.mivorio.dev849382.app975363.R.string.metadata_bitrate, Integer.valueOf(result.bitrate)));
			shoutcast = sb.toString();
		} else {
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description always comes from the item itself, whatever the result.
		trackInfoDescription = item.description;
	}

	/**
	 * SEQUENTIAL shows the shuffle icon in the secondary colour. SHUFFLE keeps the current
	 * drawable and only switches to the accent colour. Any other mode resets to the secondary look
	 * and returns early, since its filter is already applied.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton ib;
		ib = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (ib != null) {
			int color;
			switch (mode) {
				case SEQUENTIAL: {
					ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = secondaryColor;
					break;
				}
				case SHUFFLE: {
					color = accentColor;
					break;
				}
				default: {
					ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					ib.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			ib.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The mode is applied to the activity's playlist, then to the service's, and persisted as
	 * PLAYLIST_MODE. When both refer to one adopted instance, the first shuffle already reordered
	 * it.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			// Switching to SHUFFLE reorders the list at once; SEQUENTIAL only changes the mode and
			// leaves the current order.
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist aPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (aPlaylist != null) {
			aPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The service's playlist is reshuffled only when its order differs from the
				// activity playlist's order just produced; with no activity playlist it is always
				// reshuffled.
				boolean shouldShuffle = playlist != null ? !aPlaylist.hasSameOrder(playlist) : true;
				if (shouldShuffle) {
					aPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs;
		prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				// commit writes synchronously, so a getShuffleMode call right after sees the new
				// value.
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		// Menu callers pass null and the indicator button passes a message, so only the button
		// toggles show a toast.
		if (message != null) {
			if (message.length() > 0) {
				showToast(message);
			}
		}
	}

	/**
	 * OFF shows the repeat icon in the secondary colour, ONE_TRACK the repeat-one icon in the
	 * accent colour, ALL_TRACKS the repeat icon in the accent colour.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView iv;
		iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			int color;
			switch (mode) {
				case OFF: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = secondaryColor;
					break;
				}
				case ONE_TRACK: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = accentColor;
					break;
				}
				// The colorPrimary filter set here is followed by the accent filter at the end of
				// the method, so the accent colour is the one that shows.
				case ALL_TRACKS: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = accentColor;
					break;
				}
				default: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The service, the activity's playlist, the indicator and the REPEAT_MODE preference are
	 * updated together, keeping getRepeatMode consistent whichever source it reads.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs;
		prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null) {
			if (message.length() > 0) {
				showToast(message);
			}
		}
	}

	/**
	 * OK and Cancel share one listener, which tells them apart by the which argument; back or an
	 * outside touch goes to the cancel listener.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(onCancelListener).create().show();
	}

	/**
	 * Pause is shown only while the service plays this screen's own playlist; example: with the
	 * service playing another playlist, play stays visible and pause hidden.
	 */
	private void updatePlayPause(boolean isPlaying) {
		// Button lookups are cached after the first successful find.
		boolean playPlaying = isPlaying && isCurrentPlaylistPlaying();
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (pauseButton != null) {
			if (playPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False without a bound cache service or for an empty name; otherwise the cache's path for the
	 * name is checked on disk.
	 */
	private boolean isCachedFileExisting(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * A null location counts as unchanged, so no fetch starts; while lastBad7Html is null, any
	 * non-null location counts as different.
	 */
	private boolean isDifferentFromLast(String location) {
		return location != null && !location.equals(lastBad7Html);
	}

	/**
	 * On OK the system write-settings screen for this package opens with REQUEST_WRITE_SETTINGS.
	 * onActivityResult then rechecks and continues into assignWithPermission for the storage step.
	 */
	private void requestWriteSettingsPermission(int requestType, int itemPosition) {
		pendingPermissionType = requestType;
		pendingItemPosition = itemPosition;
		String message = getString(R.string.write_settings_permission_request);
		showPermissionDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						// This settings screen is the route for the system write-settings
						// permission on API 23 and above.
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + "com.mivorio.dev849382.app975363"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE: {
						pendingPermissionType = -1;
						pendingItemPosition = -1;
						break;
					}
					default: {
						pendingPermissionType = -1;
						pendingItemPosition = -1;
						break;
					}
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingItemPosition = -1;
			}
		});
	}

	/**
	 * Hands a freshly loaded playlist to the service while keeping the service on the track it is
	 * playing. With no service playlist, loaded is handed over unchanged.
	 */
	private void syncServicePlaylist(Playlist loaded) {
		if (audioService != null && loaded != null) {
			Playlist svc_playlist = audioService.getPlaylist();
			if (svc_playlist != null) {
				Playlist.initialize();
				// When the service already holds a playlist equal to the activity's, no index
				// remapping is done and loaded is handed over with the service's playback state.
				if (!svc_playlist.isEqualTo(playlist)) {
					// A different playlist in the service is left untouched: the method returns
					// before setPlaylist.
					if (!svc_playlist.isSamePlaylist(loaded)) {
						return;
					}
					// the service's current item may sit at another index in the loaded playlist
					int index = svc_playlist.getCurrentIndex();
					// The service's own index is used only when it points at the item the service
					// is actually playing in the loaded list. Otherwise that item is looked up in
					// the loaded list, first as an item and then by its location.
					if (index == -1 || !AudioItem.areSame(loaded.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = loaded.indexOf(item);
							if (index == -1) {
								index = loaded.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					// Example: the service is on index 2 playing item X, and X sits at 5 in the
					// loaded list. getItem(2) is not X, indexOf finds 5, and loaded's current
					// index becomes 5. When X is not found, the index stays -1 and loaded keeps
					// its own index.
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				// The service's state is copied onto the loaded list, so saveScroll later stores
				// the real playback state.
				loaded.playbackState = audioService.getState();
			}
			// The service receives the new instance in every case except the early return above.
			audioService.setPlaylist(loaded);
			audioService.errorCount = 0;
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// The Toast is created once and reused through setText.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Colour -1 means "derive from theme": the accent becomes the toolbar theme's primary colour.
	 * Without a toolbar theme attribute the accent keeps its previous value. Any other colour is
	 * used directly.
	 */
	private void applyThemeColor(int color) {
		TextView tv;
		if (color == -1) {
			int themeAttr = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (themeAttr != 0) {
				Context themeId = ThemeUtils.getThemedContext(this, themeAttr);
				int accent = ThemeUtils.getPrimaryColor(themeId);
				this.accentColor = accent;
			}
		} else {
			this.accentColor = color;
		}
		// The secondary colour defaults to the accent and is then derived from the toolbar theme
		// when there is one.
		this.secondaryColor = accentColor;
		// Play, pause, prev, next, the title and both time labels take the accent colour; the
		// shuffle and repeat indicators take the secondary colour.
		int themeAttr = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (themeAttr != 0) {
			Context themeId = ThemeUtils.getThemedContext(this, themeAttr);
			int secondary = ThemeUtils.getSecondaryColor(themeId, accentColor);
			this.secondaryColor = secondary;
		}
		ImageView iv;
		iv = (ImageView) findViewById(com.mivorio.dev849382.app975363.R.id.play);
		if (iv != null) iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(com.mivorio.dev849382.app975363.R.id.pause);
		if (iv != null) iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		tv = (TextView) findViewById(com.mivorio.dev849382.app975363.R.id.track_title);
		if (tv != null) tv.setTextColor(accentColor);
		tv = (TextView) findViewById(com.mivorio.dev849382.app975363.R.id.time_current);
		if (tv != null) tv.setTextColor(accentColor);
		iv = (ImageView) findViewById(com.mivorio.dev849382.app975363.R.id.prev);
		if (iv != null) iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(com.mivorio.dev849382.app975363.R.id.next);
		if (iv != null) iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(com.mivorio.dev849382.app975363.R.id.indicator_shuffle);
		if (iv != null) iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		iv = (ImageView) findViewById(com.mivorio.dev849382.app975363.R.id.indicator_repeat);
		if (iv != null) iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		tv = (TextView) findViewById(com.mivorio.dev849382.app975363.R.id.time_total);
		if (tv != null) tv.setTextColor(accentColor);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, valid index, not a
	 * live stream, and for ringtones a telephony radio. Each failure shows a toast and stops.
	 */
	private void setSound(int index, int soundType) {
		if (isExternalStorageMounted() == false) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundName(soundType)), Toast.LENGTH_LONG).show();
		} else {
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else {
					// Live streams have no file to assign, so they are refused for every sound
					// type.
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundName(soundType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService receives the item, the playlist folder and the
						// RingtoneManager type, and reports back with the RINGTONE_SET and ERROR
						// broadcasts registered in onStart.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				}
			}
		}
	}

	/**
	 * The view is looked up lazily and cached; a missing view is silently skipped.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) totalTimeView = ((TextView) findViewById(R.id.time_total));
		if (totalTimeView != null) totalTimeView.setText(time);
	}

	/**
	 * Plays the row at index. The index is stored as the playlist's current one, the row's item is
	 * read from the adapter, the playlist is handed to the service, and the play action is
	 * started. Without an adapter item or a service, only the current index changes.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter;
		// The adapter supplies the item, so index refers to the row order on screen.
		adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			// An explicit play turns auto-resume off.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next refreshPlaybackUi rewrite the title
			// from the service's now-playing text.
			trackTitleView = null;
			// The same play intent is used to bind when no connection exists yet, so the UI
			// refresh waits for onServiceConnected.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) currentTimeView = ((TextView) findViewById(R.id.time_current));
		if (currentTimeView != null) currentTimeView.setText(time);
	}

	/**
	 * Gives "audio_event".
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, so callers must pass one of them.
	 */
	private String getSoundName(int soundType) {
		int nameId;
		switch (soundType) {
			case RingtoneManager.TYPE_ALARM: {
				nameId = R.string.alarm_sound;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				nameId = R.string.notification_sound;
				break;
			}
			case RingtoneManager.TYPE_RINGTONE: {
				nameId = R.string.ringtone;
				break;
			}
			// The message names the rejected value, e.g. "Invalid type: 7".
			default: {
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
			}
		}
		return getString(nameId);
	}

	/**
	 * statusText is updated even when the view is missing. It is saved with the instance state and
	 * compared with no_track by refreshPlaybackUi and the service receiver.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) trackTitleView = ((TextView) findViewById(R.id.track_title));
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	/**
	 * The PlaylistManager gets an empty playlist shell carrying this screen's id, the stored modes
	 * and the owner class. It then rebuilds the tracks from the resource arrays and saves the
	 * result. The outcome returns as a PLAYLIST_EXPANDED or ERROR broadcast, and both stop the
	 * refresh animation.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1604263218_c5fb426079_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		// The same id is used in onCreate's direct build, so playlists from either route count as
		// the same playlist.
		expander.id = "Audioplayer_1604263218_c5fb426079/playlist_9";
		expander.buildMode = Playlist.BuildMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();
		// The shell is installed before the intent starts, so the manager expands this object.
		Audioplayer_1604263218_c5fb426079_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1604263218_c5fb426079_track_files);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1604263218_c5fb426079_track_titles);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1604263218_c5fb426079_track_descriptions);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1604263218_c5fb426079_track_types);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263218_c5fb426079_playlist.json");
		// SAVE_AFTER_EXPANDING makes the manager write the JSON file, so the next start can load
		// it instead of expanding again.
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Started after the request is sent; if the menu is not built yet, only the pending flag
		// is set.
		startRefreshAnimation();
	}

	/**
	 * Attaches the playlist to the list, restores the saved scroll position, and runs any pending
	 * auto-play once both a playlist and a service exist.
	 */
	private void refreshList() {
		if (recyclerView == null) return;
		// The adapter is created once; later calls only swap its playlist, so scroll state and
		// listeners survive.
		if (recyclerView.getAdapter() == null) {
			int layoutResource = com.mivorio.dev849382.app975363.R.layout.audio_list_row_audioplayer_1604263218_c5fb426079;
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, layoutResource));
		} else {
			PlaylistAdapter adapter;
			adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// The scroll position comes from the listIndex value saveScroll stored.
		restoreScroll();
		if (playlist != null && audioService != null) {
			// Auto-play starts only when the service is stopped, or is paused on another
			// playlist. Running playback, and a pause on this same playlist, are never
			// interrupted.
			if (pendingAutoPlayTrack >= 0) {
				boolean tempSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !tempSamePlaylist)) {
					playTrack(pendingAutoPlayTrack);
				}
				pendingAutoPlayTrack = -1;
			} else {
				// Without a pending track or a first-track request the method returns here,
				// leaving autoPlayFirstTrack untouched.
				if (!autoPlayFirstTrack) {
					return;
				}
				boolean tempSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !tempSamePlaylist)) {
					playTrack(0);
				}
			}
			// Both auto-play paths end here, so a blocked auto-play is not retried on later
			// refreshes.
			autoPlayFirstTrack = false;
		}
	}

	/**
	 * Shuffle and repeat modes live in this named preferences file, apart from getPreferences,
	 * which keeps the list scroll and player state.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * The stored preference wins; the playlist, service and OFF fallbacks apply only when no
	 * preferences object is available.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode ret = loadRepeatPref();
		// Because the preference read supplies OFF as its default, a fresh install yields OFF here
		// rather than the playlist's own mode.
		if (ret == null) {
			if (playlist != null) {
				ret = playlist.repeatMode;
			} else if (audioService != null) {
				ret = audioService.getRepeatMode();
			} else {
				ret = Playlist.RepeatMode.OFF;
			}
		}
		return ret;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode ret = loadShufflePref();
		if (ret == null) {
			if (playlist != null) {
				ret = playlist.shuffleMode;
			} else if (audioService != null) {
				ret = audioService.getShuffleMode();
			} else {
				ret = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return ret;
	}

	private Playlist.RepeatMode loadRepeatPref() {
		SharedPreferences prefs = getPrefs();
		// A stored name that is not a RepeatMode constant makes valueOf throw
		// IllegalArgumentException; the same holds for the shuffle preference below.
		return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
	}

	private Playlist.ShuffleMode loadShufflePref() {
		SharedPreferences prefs = getPrefs();
		return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	/**
	 * Scrolls to the saved first visible row, 0 when nothing was saved.
	 */
	private void restoreScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// A saved index past the end of a shorter playlist is handed to the layout manager
			// unchanged.
			int position = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	/**
	 * Stores the first completely visible row, falling back to 0 when no row is completely
	 * visible, plus the playlist's playback state and current index. Called in onPause and before
	 * a refresh.
	 */
	private void saveScroll() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION) {
				position = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				if (prefsEditor != null) {
					prefsEditor.putInt("listIndex", position);
					if (playlist != null) {
						prefsEditor.putString("playerState", playlist.playbackState.name());
						prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					prefsEditor.commit();
				}
			}
		}
	}

	/**
	 * The seek bar is looked up again when onStop has cleared it.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * True whenever the service's playlist is this screen's playlist, whatever the playback state:
	 * paused and stopped also count.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Below API 23 writing system settings needs no runtime grant, so this is true there.
	 */
	private boolean canWriteSettings() {
		boolean ret = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ret = Settings.System.canWrite(this);
		}
		return ret;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The blink timer runs until stopBlink, which also restores visibility.
	 */
	private void startBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Only the MEDIA_MOUNTED state counts, so read-only media is refused.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Expands the refresh item's action view when the menu exists; otherwise refreshAnimating
	 * records the request for onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			refreshAnimating = false;
		} else {
			refreshAnimating = true;
		}
	}

	/**
	 * Also clears any pending request, so a menu created later does not start the animation.
	 */
	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshAnimating = false;
	}

	/**
	 * Rebuilds the seek bar, times, title and buttons from the service. The seek bar is searched
	 * for again each call, since onStop sets the field to null.
	 */
	private void refreshPlaybackUi() {
		// Without a seek bar in the layout nothing at all is updated.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// No service, or the service on another playlist: controls are disabled and reset to
			// 0:00 with the no_track title, and the rows are redrawn to drop any playing marker.
			if (audioService == null || !isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPause(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlink();

				// onCreate creates the recycler first, so recyclerView is set before any call can
				// reach here.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				seekBar.setEnabled(true);
				// Without a loaded track the bar is enabled at 0 and the rest of the update is
				// skipped.
				if (audioService.hasTrack() == false) {
					seekBar.setProgress(0);
				} else {
					// The maximum is set before the progress, so the position is not clamped to an
					// old maximum.
					seekBar.setMax(audioService.getDuration());
					// The now-playing text is written only when no title is shown yet or the title
					// reads no_track, so a title set by broadcasts is not overwritten on every
					// refresh.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					// A duration of -1 shows 0:00.
					setTotalTime(duration == -1 ? "0:00" : TimeFormat.format(duration));
					boolean isPlaying = audioService.isPlaying();
					// Polling starts only while playing; a paused track keeps a static position.
					if (isPlaying) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				// Example: dragging to 90,000 seeks the service there and shows TimeFormat's text
				// for 90,000 at once.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {
						// Only user drags seek; setProgress calls from the poll arrive with
						// fromUser false and are ignored. A drag while the service holds another
						// playlist moves the label but not the playback.
						if (fromUser && audioService != null) {
							if (isCurrentPlaylistPlaying()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormat.format(progress));
						}
					}
				});
				updatePlayPause(audioService.isPlaying());
			}
		}
	}

	/**
	 * The manager's current playlist is set to this one before the SAVE request, so the manager
	 * writes this object to the JSON file.
	 */
	private void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.action.SAVE", null, this, Audioplayer_1604263218_c5fb426079_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263218_c5fb426079_playlist.json");
		// The PLAYLIST_SAVED broadcast that follows triggers no action in the receiver.
		Audioplayer_1604263218_c5fb426079_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Both indicators are derived from the stored preferences first.
	 */
	private void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Does nothing until the current-time view has been looked up.
	 */
	private void stopBlink() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Negative positions, such as a row no longer bound to an adapter position, are ignored.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				// The track info entry needs an item; a null item still gets the sound and share
				// entries under a generic header.
				menu.add(6, position, 0, com.mivorio.dev849382.app975363.R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(com.mivorio.dev849382.app975363.R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only on devices with telephony.
			if (showRingtoneOption && hasTelephony()) {
				menu.add(1, position, 0, com.mivorio.dev849382.app975363.R.string.audio_context_menu_ringtone);
			}
			if (showNotificationOption) {
				menu.add(2, position, 0, com.mivorio.dev849382.app975363.R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption) {
				menu.add(3, position, 0, com.mivorio.dev849382.app975363.R.string.audio_context_menu_alarm_sound);
			}
			if (showShareContextItem) {
				menu.add(4, position, 0, com.mivorio.dev849382.app975363.R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.mivorio.dev849382.app975363.R.string.Audioplayer_1604263218_c5fb426079_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(com.mivorio.dev849382.app975363.R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Delegates to the shared static checker with the "material" key.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Returns from the system write-settings screen. With the grant, it continues into
	 * assignWithPermission for the storage step; without it, the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the write-settings request code is handled here; every result also reaches the
		// superclass.
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			boolean hasPermission = canWriteSettings();
			if (hasPermission) {
				// Both the pending type and the position must be set to resume; otherwise nothing
				// happens and the pending values stay as they are.
				if (pendingPermissionType != -1) {
					if (pendingItemPosition != -1) {
						assignWithPermission(pendingPermissionType, pendingItemPosition);
					}
				}
			} else {
				pendingPermissionType = -1;
				pendingItemPosition = -1;
			}
		}
		// Called after the local handling for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the control bar buttons; a null view does nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
		} else {
			int id = view.getId();
			// Play hands this screen's playlist to the service and starts it at the playlist's
			// current index, or 0 without a playlist. The service adopts this playlist even if it
			// was playing another one.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// PLAYER_TYPE 0 is the value sent with every play and bind intent in this
					// class.
					intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
					startService(intent);

					String event = getEventName();
					String screenName = getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist the service moves back a track.
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Otherwise only the local current index moves and the rows are redrawn;
					// nothing starts playing.
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Toggles: SEQUENTIAL becomes SHUFFLE, any other mode becomes SEQUENTIAL.
				Playlist.ShuffleMode mode = getShuffleMode();
				switch (mode) {
					case SEQUENTIAL: {
						setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
						break;
					}
					default: {
						setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
						break;
					}
				}
			} else if (id == R.id.indicator_repeat) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF: {
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * The menu item's id is the playlist position and its group picks the action. Handled groups
	 * return true even when a guard skipped the work; unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		MenuItem selected = item;
		int itemPosition = selected.getItemId();
		// Items that carry no position (-1) go to the superclass.
		if (itemPosition == -1) {
			return super.onContextItemSelected(item);
		}
		AudioItem audioItem;
		int groupId = selected.getGroupId();
		boolean handled = false;
		switch (groupId) {
			// Groups 1–3 need two permissions in turn: system write-settings first, then storage
			// in assignWithPermission.
			case 1: {
				if (showRingtoneOption) {
					boolean hasPermission = canWriteSettings();
					if (hasPermission) {
						assignWithPermission(1, itemPosition);
					} else {
						requestWriteSettingsPermission(1, itemPosition);
					}
				}
				break;
			}
			case 2: {
				if (showNotificationOption) {
					boolean hasPermission = canWriteSettings();
					if (hasPermission) {
						assignWithPermission(2, itemPosition);
					} else {
						requestWriteSettingsPermission(2, itemPosition);
					}
				}
				break;
			}
			case 3: {
				if (showAlarmOption) {
					boolean hasPermission = canWriteSettings();
					if (hasPermission) {
						assignWithPermission(3, itemPosition);
					} else {
						requestWriteSettingsPermission(3, itemPosition);
					}
				}
				break;
			}
			// Share sends plain text built by describeItem, or "listening to" plus the app name
			// when that text is empty.
			case 4: {
				Intent intent = null;
				if (showShareContextItem) {
					if (playlist != null) {
						audioItem = playlist.getItem(itemPosition);
						if (audioItem == null) {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						} else {
							String audioDescription = describeItem(audioItem);
							if (audioDescription.length() == 0) {
								audioDescription = getString(R.string.listening_to, AppIdentifiers.getAppName(this, appIdentifier));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, audioDescription);
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			// Track info: the item is stored and the progress dialog shown; onPrepareDialog for
			// dialog 3 then starts the fetch.
			case 6: {
				if (playlist == null) {
				} else {
					audioItem = playlist.getItem(itemPosition);
					if (audioItem != null) {
						gettingTrackInfo = audioItem;
						showDialog(3);
					}
				}
				break;
			}
			// Download and play: the cache service gets a PendingIntent that plays this position
			// in this playlist once the download is done.
			case 11: {
				if (playlist == null) {
				} else {
					audioItem = playlist.getItem(itemPosition);
					if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream()) {
					} else {
						// Request codes come from IdGenerator.next(); PendingIntents with equal
						// intents and the same request code are treated by Android as one and the
						// same.
						int requestCode = IdGenerator.next();
						Playlist aPlaylist = playlist;
						String fileName = audioItem.title;
						Intent childIntent = new Intent("com.mivorio.dev849382.app975363.audio.action.PLAY", null, this, AudioService.class);
						childIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", itemPosition);
						childIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
						if (aPlaylist != null) {
							childIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID", aPlaylist.id);
						}
						childIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1604263218_c5fb426079_PlaylistManager.getPrefix());
						if (fileName != null && !fileName.isEmpty()) {
							childIntent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", fileName);
						}
						Intent intent = Audioplayer_1604263218_c5fb426079_PlaylistManager.createLoadIntent(this, "Audioplayer_1604263218_c5fb426079_playlist.json");
						// The play intent carries a pending load request for this screen's JSON
						// playlist, so the service can reload the playlist when the activity is
						// gone.
						PendingIntent pendingLoad = PendingIntent.getService(this, IdGenerator.next(), intent, 0);
						childIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT", pendingLoad);
						PendingIntent pendingIntent = PendingIntent.getService(this,
								requestCode, childIntent, 0);
						if (pendingIntent != null) {
							// A bound cache service takes the request directly; otherwise the same
							// request is sent as a DOWNLOAD intent with AUTOPLAY set.
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
							} else {
								intent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}
							String event = getEventName();
							String screenName = getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			// Download only: the same guards as above (downloadable, not a live stream), with
			// AUTOPLAY false on the intent route.
			case 12: {
				if (playlist == null) {
				} else {
					audioItem = playlist.getItem(itemPosition);
					if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream()) {
					} else {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.uri);
						} else {
							Intent intent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}
			// Cancel works only with a bound cache service; there is no intent fallback.
			case 13: {
				if (playlist == null) {
				} else {
					if (audioCacheService != null) {
						audioItem = playlist.getItem(itemPosition);
						if (audioItem == null) {
						} else {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
				}
				break;
			}
			// Groups 14 and 15 both play the row, like a tap.
			case 14:
			case 15: {
				playTrack(itemPosition);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			}
			// Pause applies only when the row is the service's current track in this playlist; any
			// other row is ignored.
			case 16: {
				if (audioService == null || playlist == null
						|| !(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition))) {
				} else {
					audioService.errorCount = 0;
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			case 17: {
				if (audioService == null || playlist == null
						|| !(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition))) {
				} else {
					audioService.errorCount = 0;
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			// Restart: for the current track the service seeks to 0, and the cached progress is
			// reset too when the cache is bound. For any other row only the cached progress is
			// reset, which needs the cache.
			case 18: {
				if (audioService == null || playlist == null) {
				} else {
					handled = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						// Auto-resume is turned off before the seek, as with the pause and stop
						// groups.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemPosition), 0);
						}

						handled = true;
					} else {
						// Without a bound cache nothing changes for a non-current row, and the
						// rows are not redrawn.
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemPosition), 0);
							handled = true;
						}
					}
					if (handled) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Delete of the cached file, through the bound cache or a DELETE intent.
			case 19: {
				if (playlist == null) {
				} else {
					audioItem = playlist.getItem(itemPosition);
					if (audioItem == null) {
					} else {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.uri);
						} else {
							Intent intent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				break;
			}
			// Ids not listed here are passed to the superclass unchanged.
			default:
				return super.onContextItemSelected(item);
		}

		// Reached only from the handled groups above.
		return true;
	}

	/**
	 * Builds the screen, restores the track info dialog state, decides on auto-play, and obtains
	 * the playlist. When the PlaylistManager is already busy, the playlist arrives by broadcast.
	 * An expandable playlist is loaded from the saved JSON, and any other is built from resource
	 * arrays at once. Service binding waits for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(com.mivorio.dev849382.app975363.R.string.Audioplayer_1604263218_c5fb426079_activity_title);
		// The control bar is inflated from a ViewStub; when inflation yields nothing, the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated root keep the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) playButton = ((ImageButton) findViewById(R.id.play));
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton imageButton;
		imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		// The recycler is assumed to be in the layout; later code calls it without null checks.
		recyclerView = (RecyclerView) findViewById(com.mivorio.dev849382.app975363.R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Looked up once per instance.
		if (appIdentifier == -1) {
			appIdentifier = AppIdentifiers.getAppId(this);
		}
		boolean showingPreviously = false;
		// A restored state brings back the dialog fields, the title, and the refresh menu flags.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingPreviously = showingTrackInfo;
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was in progress counts as a dialog that was showing, which makes the
			// load below use max age 0.
			if (gettingTrackInfo != null) showingPreviously = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		boolean startedFromNotification = false;
		Intent activityIntent = getIntent();
		if (activityIntent != null) {
			// The AutoPlayTrack extra is read only on a fresh start, so recreation after rotation
			// does not replay it.
			pendingAutoPlayTrack = savedInstanceState == null ? activityIntent.getIntExtra("AutoPlayTrack", -1) : -1;
			startedFromNotification = activityIntent.getBooleanExtra("fromNotification", false);
		}
		// Auto-play of the first track applies only to a fresh launch that did not come from a
		// notification.
		autoPlayFirstTrack = false;
		if (savedInstanceState == null && !startedFromNotification) {
			autoPlayFirstTrack = true;
		}
		// A load or expand already in progress will broadcast its result, so no new request is
		// made here.
		if (Audioplayer_1604263218_c5fb426079_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				// After recreation these flags come from the saved state instead.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1604263218_c5fb426079_track_types, R.array.Audioplayer_1604263218_c5fb426079_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion in progress shows the refresh animation, or records it as pending until
			// the menu exists.
			if (Audioplayer_1604263218_c5fb426079_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		} else {
			// The resource arrays of track types and files decide whether the playlist needs the
			// manager route.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1604263218_c5fb426079_track_types, R.array.Audioplayer_1604263218_c5fb426079_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
				long maxAge = 24 * 60 * 60 * 1000;
				// 0 is passed when a track info dialog was open before, instead of the one-day
				// limit.
				if (showingTrackInfo || showingPreviously) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built synchronously from the four resource arrays,
				// with the stored modes, and shown at once.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1604263218_c5fb426079/playlist_9";
				expander = expander.fromResources(this, R.array.Audioplayer_1604263218_c5fb426079_track_files, R.array.Audioplayer_1604263218_c5fb426079_track_titles, R.array.Audioplayer_1604263218_c5fb426079_track_descriptions, R.array.Audioplayer_1604263218_c5fb426079_track_types);
				expander.buildMode = Playlist.BuildMode.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.ownerClassName = getClass().getName();
				playlist = expander.build();
				refreshList();
			}
		}
		// The volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// The rotation is recorded once here.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		// -1 asks for theme-derived colours; onToolbarSwatchReady may later pass a real colour.
		applyThemeColor(-1);
	}

	/**
	 * Dialog 2 is the track info view and dialog 3 the progress dialog shown during a fetch. Their
	 * contents are filled in onPrepareDialog each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret;
		switch (id) {
			case 2: {
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its fields and scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				ret = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).create();
				break;
			}
			// Indeterminate progress shown while an info task runs.
			case 3: {
				ProgressDialog pDialog = new ProgressDialog(this);
				pDialog.setMessage(getString(R.string.getting_track_info));
				pDialog.setIndeterminate(true);
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling cancels the task and removes the dialog, so a later request
						// creates and prepares a fresh one.
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							gettingTrackInfo = null;
							removeDialog(3);
						}
					}
				});
				ret = pDialog;
				break;
			}
			default: {
				ret = super.onCreateDialog(id);
				break;
			}
		}
		return ret;
	}

	/**
	 * Pins the share item to the action bar or removes it. The refresh item is kept only when
	 * needRefreshAction is set, and a pending refresh animation starts now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share item is pinned with SHOW_AS_ACTION_ALWAYS and given its share icon.
		if (showShareMenuItem) {
			MenuItem shareItem;
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// refreshItem is cleared when the item is removed, so the animation methods fall back to
		// the pending flag.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshAnimating) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		// The superclass variant also receives the inflater and true.
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(com.mivorio.dev849382.app975363.R.id.contentAdLayout));
	}

	/**
	 * The running info task is cancelled and the references dropped, so later callbacks see no
	 * service or pending fetch.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		gettingTrackInfo = null;
		// The bound connection itself is released in onStop, not here.
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Options menu actions. handled decides whether the superclass also sees the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuItem selected = item;
		boolean handled = false;
		switch (selected.getItemId()) {
			// Always answers with the no-current-track toast.
			case com.mivorio.dev849382.app975363.R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			// The scroll is saved first, so the list returns to the same rows after the expanded
			// playlist arrives.
			case com.mivorio.dev849382.app975363.R.id.refresh: {
				saveScroll();
				expandPlaylist();
				String event = getEventName();
				String screenName = getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			// The repeat choices apply only when a playlist exists; without one they fall through
			// to the superclass.
			case com.mivorio.dev849382.app975363.R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case com.mivorio.dev849382.app975363.R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case com.mivorio.dev849382.app975363.R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			// Share text: the service's now-playing text when a track is loaded, plus the location
			// for a remote item. Without a service track it uses describeItem of the local current
			// item, and when still empty, "listening to" plus the app name.
			case com.mivorio.dev849382.app975363.R.id.share: {
				String tempName = "";
				// A now-playing text equal to no_track is not shared as a title.
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(com.mivorio.dev849382.app975363.R.string.no_track))) {
						tempName = getString(com.mivorio.dev849382.app975363.R.string.listening_to, title);
					}
					AudioItem item2 = audioService.getCurrentItem();
					if (item2 != null && item2.isRemote()) {
						if (tempName.length() > 0) {
							tempName += " ";
						}
						tempName += item2.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Used only when the local playlist has a current index.
					tempName = describeItem(playlist.getCurrentItem());
				}
				// The final fallback names the app, so the shared text is never empty.
				if (tempName.length() == 0) {
					tempName = getString(R.string.listening_to, AppIdentifiers.getAppName(this, appIdentifier));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, tempName);
				startActivity(intent);
				handled = true;

				break;
			}
			// The shuffle choices leave handled false, so the superclass also receives the item.
			case com.mivorio.dev849382.app975363.R.id.shuffle_mode_off: {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			}
			case com.mivorio.dev849382.app975363.R.id.shuffle_mode_on: {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			}
			// Stop is reported as handled even without a service.
			case com.mivorio.dev849382.app975363.R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
		}
		// The superclass is consulted only for items not handled above.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position and player state are saved whenever the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveScroll();
		retainingInstance = false;
	}

	/**
	 * Fills a dialog just before it shows: dialog 2 from the stored track info fields, while
	 * dialog 3 starts the background fetch for gettingTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2: {
				// Filled only while showingTrackInfo is set and the view exists.
				if (showingTrackInfo && trackInfoView != null) {
					TextView tv;
					tv = (TextView) trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.title_text);
					if (tv != null) {
						String title = trackInfoTitle;
						// An empty title is shown as track_has_no_title.
						if (title == null || title.length() <= 0) {
							title = getString(R.string.track_has_no_title);
						}
						tv.setText(title);
					}
					View header;
					View line;
					TextView textView;
					String text;
					// The artist, album, year, stats and description sections follow the same
					// rule: heading, divider and text hide together when the text is empty and
					// show together otherwise.
					header = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.artist_heading);
					line = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.artist_text);
					text = trackInfoArtist;
					if (text == null || text.length() <= 0) {
						if (header != null) header.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					} else {
						if (header != null) header.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(text);
							textView.setVisibility(View.VISIBLE);
						}
					}
					header = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.album_heading);
					line = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.album_text);
					text = trackInfoAlbum;
					if (text == null || text.length() <= 0) {
						if (header != null) header.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					} else {
						if (header != null) header.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(text);
							textView.setVisibility(View.VISIBLE);
						}
					}
					header = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.year_heading);
					line = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.year_text);
					text = trackInfoYear;
					if (text == null || text.length() <= 0) {
						if (header != null) header.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					} else {
						if (header != null) header.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(text);
							textView.setVisibility(View.VISIBLE);
						}
					}
					header = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.shoutcast_heading);
					line = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.shoutcast_text);
					text = trackInfoShoutcast;
					if (text == null || text.length() <= 0) {
						if (header != null) header.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					} else {
						if (header != null) header.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(text);
							textView.setVisibility(View.VISIBLE);
						}
					}
					header = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.description_heading);
					line = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.description_text);
					text = trackInfoDescription;
					if (text == null || text.length() <= 0) {
						if (header != null) header.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (textView != null) textView.setVisibility(View.GONE);
					} else {
						if (header != null) header.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(text);
							textView.setVisibility(View.VISIBLE);
							// The scroll restore is posted so it runs after the dialog has laid
							// out its text; otherwise scrollTo would have no content height to
							// scroll into.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
				}
				break;
			}
			// Dialog 3 starts the fetch that matches the item type: stream stats, asset metadata
			// or remote metadata.
			case 3: {
				final AudioItem item = gettingTrackInfo;
				// With nothing to fetch, the removal is posted so it runs after this prepare step
				// rather than during it.
				if (item == null) {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(3);
							}
						});
					}
				} else {
					if (item.type.isLiveStream()) {
						// Live stream stats are fetched only when the location differs from
						// lastBad7Html. Otherwise the dialog opens with DownloadResult.none(),
						// which shows no stream stats.
						boolean result = isDifferentFromLast(item.uri);
						if (result) {
							gettingTrackInfo = item;
							final InfoTask.Listener tCallbacks = new InfoTask.Listener() {
								@Override
								public void onResult(DownloadResult result) {
									showTrackInfo(item, result);
								}

								@Override
								public void onCancelled() {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
										}
									});
									infoTask = null;
									gettingTrackInfo = null;

								}
							};
							// The stream task's result or cancellation goes through the listener
							// above; infoTask is set before execute so a cancel can reach it.
							StreamInfoTask streamTask = new StreamInfoTask(tCallbacks);
							infoTask = streamTask;
							streamTask.execute(new String[]{item.uri});
						} else {
							// A stream whose last fetch came back empty opens the info dialog at
							// once without stats.
							showTrackInfo(item, DownloadResult.none());
						}
					} else {
						// Non-stream items always fetch; assets read from the APK and anything
						// else from its location.
						gettingTrackInfo = item;
						final InfoTask.Listener tCallbacks = new InfoTask.Listener() {
							@Override
							public void onResult(DownloadResult result) {
								showTrackInfo(item, result);
							}

							@Override
							public void onCancelled() {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(3);
									}
								});
								infoTask = null;
								gettingTrackInfo = null;
							}
						};
						// Asset items are opened through the AssetManager as a file descriptor.
						if (item.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(tCallbacks);
							infoTask = assetTask;
							try {
								String location = item.uri;
								String folder = playlist != null ? playlist.folder : null;
								// Example: folder "music" and location "a.mp3" give "music/a.mp3";
								// a null or empty folder gives "a.mp3".
								String assetPath = folder != null && !"".equals(folder) ? folder + "/" + location : location;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
							} catch (IOException e) {
								e.printStackTrace();
								infoTask = null;
								gettingTrackInfo = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
										}
									});
								}
							}
						} else {
							// Remote items are read from their location by a RemoteInfoTask.
							RemoteInfoTask remoteTask = new RemoteInfoTask(tCallbacks);
							infoTask = remoteTask;
							remoteTask.execute(new String[]{item.uri});
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * The submenu checks are set to match the stored modes each time the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				// Any shuffle mode other than SEQUENTIAL checks the "on" entry.
				item = submenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				Playlist.RepeatMode mode = getRepeatMode();
				// OFF is the default check for any mode not listed.
				int itemId = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK: {
						itemId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						itemId = R.id.repeat_mode_all;
						break;
					}
					default: {
						break;
					}
				}
				item = submenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Request codes 1–3 are the pending sound types set in assignWithPermission. A grant sets the
	 * sound at the stored position; any other code goes to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// An empty result array, as after an interrupted request, counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingItemPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingItemPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingItemPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		// The pending request is cleared on every outcome, granted, denied or unrelated.
		pendingPermissionType = -1;
		pendingItemPosition = -1;
	}

	/**
	 * Only an expandable playlist is refreshed when the screen comes back; its status decides
	 * between expanding again and reloading the saved file.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			// Ads are refreshed only on this path.
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1604263218_c5fb426079_PlaylistManager.getStatus(this);
			// EXPANDED leads to a new expansion and returns early.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			// SAVED reloads the file with the same one-day limit (86,400,000 ms) that onCreate
			// uses.
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the activity is being kept across a configuration change; onPause resets it.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves what onCreate needs to rebuild the track info dialog and the refresh menu state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored only while a fetch is pending; onCreate reads its presence as a dialog that was
		// showing.
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read live from the dialog only while it is showing; otherwise no
		// value is saved and onCreate reads the default 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(com.mivorio.dev849382.app975363.R.id.scrollview);
				if (sv != null) {
					trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService and AudioCacheService and registers the three local receivers, each only
	 * when not already done. The UI then refreshes with whatever the service state is, which
	 * before connection means the disabled, reset controls.
	 */
	@Override
	public void onStart() {
		Intent intent;
		super.onStart();
		// The player type preference is reread on each start.
		playerType = PodcastPreferences.getPlayerType(this);
		// bindRequested guards against a second bind before the first connection arrives.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			intent = new Intent("com.mivorio.dev849382.app975363.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// cacheBound holds bindService's result, so a failed bind is retried on the next start.
		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers go through LocalBroadcastManager, so only broadcasts sent inside this app
		// reach them.
		if (audioServiceReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Called last, after the receivers are registered.
		refreshPlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then
	 * unbinds, unregisters, and drops the cached views.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// A save would race a running save or expansion, so it is skipped while either runs.
		if (playlistExpandable && !Audioplayer_1604263218_c5fb426079_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// The service connection is released even when only the bind was requested and the
		// callback never arrived.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// The cache reference is cleared here, because onServiceDisconnected is not called for an
		// explicit unbind.
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are cleared so the next start finds them again; refreshPlaybackUi and
		// the time setters look them up lazily.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
		stopBlink();
	}

	/**
	 * A background colour of -1 leaves the control bar as it is. The text colour goes to
	 * applyThemeColor, where -1 again means theme-derived.
	 */
	@Override
	protected void onToolbarSwatchReady(int bgColor, int textColor) {
		// The control bar takes the toolbar's colour so both match.
		if (bgColor != -1) {
			toolbarColor = bgColor;
			LinearLayout ll;
			ll = (LinearLayout) findViewById(com.mivorio.dev849382.app975363.R.id.music_controls);
			if (ll != null) {
				ll.setBackgroundColor(toolbarColor);
			}
		}
		// Called for every swatch, so the accent colour follows the toolbar even when the
		// background is unchanged.
		applyThemeColor(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Request code for the system write-settings screen, matched in onActivityResult.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
	 * unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev849382.app975363.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Receives the PlaylistManager's results. LOADED and EXPANDED adopt the manager's current
	 * playlist and re-sync the service and the list. NOT_LOADED falls back to expanding from
	 * resources. ERROR_EXPANDING stops the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A loaded file is re-saved and the playback UI fully refreshed, including the blink
			// for a paused track on this playlist.
			if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced: true when the service exists and holds
				// either no playlist or the same playlist as the previous one. Example: a service
				// playing another playlist gives false and keeps its own.
				boolean doBind = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist temp = Audioplayer_1604263218_c5fb426079_PlaylistManager.getCurrentPlaylist();
				if (temp != null) {
					// The stored modes override those in the loaded playlist.
					playlist = temp;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// The service is re-pointed at the new instance, keeping the item it is
					// playing current.
					syncServicePlaylist(playlist);
					refreshList();
					updateIndicators();
					// The file is rewritten so it carries the stored modes.
					savePlaylistFile();
					// When doBind holds, the service receives the new playlist even where
					// syncServicePlaylist returned early.
					if (doBind) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
					refreshOnPlaying();
					refreshPlaybackUi();
					isVerbose();
					if (audioService != null && isCurrentPlaylistPlaying()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlink();
					}
					isCacheEnabled();
				}
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed or outdated load rebuilds the playlist from the resource arrays through
				// the manager.
				expandPlaylist();
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// The expanded case mirrors the loaded one without the save, since expansion
				// already saves when SAVE_AFTER_EXPANDING is set.
				boolean doBind = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist temp = Audioplayer_1604263218_c5fb426079_PlaylistManager.getCurrentPlaylist();
				if (temp != null) {
					playlist = temp;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateIndicators();
					if (doBind) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
					isCacheEnabled();
				}
				// Stopped even when no playlist arrived.
				stopRefreshAnimation();
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604263218_c5fb426079.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status string must name a PlaylistStatus constant; an unknown name makes
				// valueOf throw IllegalArgumentException.
				String temp = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
				if (temp != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(temp);
					switch (status) {
						case ERROR_EXPANDING: {
							stopRefreshAnimation();
							break;
						}
						default: {
							break;
						}
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isCacheEnabled();
		}
	}

	/**
	 * Applies AudioService broadcasts to the controls. Every broadcast is ignored while the
	 * service holds another screen's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast from a service holding another playlist changes nothing here.
			if (!isCurrentPlaylistPlaying()) {
			} else if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
				String temp = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
				intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; an unknown name makes
				// valueOf throw IllegalArgumentException, and a missing extra makes it throw
				// NullPointerException.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(temp);
				switch (state) {
					// Preparing shows the new title and the pause button right away and zeroes the
					// time display.
					case Preparing: {
						if (audioService != null) {
							String title = audioService.getNowPlayingText();
							setTrackTitle(title);
						}
						updatePlayPause(true);
						stopBlink();
						if (seekBar != null) seekBar.setProgress(0);
						setCurrentTime("0:00");
						break;
					}
					// Stopped resets the bar and blanks the title, unless the title already reads
					// no_track.
					case Stopped: {
						resetSeekBar();
						updatePlayPause(false);
						stopBlink();
						if (Audioplayer_1604263218_c5fb426079.this.statusText != null && !Audioplayer_1604263218_c5fb426079.this.statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					}
					// Playing runs a full refresh, which also restarts the once-a-second progress
					// poll.
					case Playing: {
						refreshOnPlaying();
						refreshPlaybackUi();
						updatePlayPause(true);
						stopBlink();
						break;
					}
					// Paused blinks the time; the poll has already stopped by itself because
					// isPlaying is false.
					case Paused: {
						updatePlayPause(false);
						startBlink();
						break;
					}
					default: {
						break;
					}
				}
				// Rows are redrawn after every state change so the playing marker follows the
				// service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
				// Position broadcasts move the bar directly, without waiting for the next poll.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormat.format(position));
				} else {
					isVerbose();
				}
			} else if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				showsNowPlayingText();
				String temp = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track; while the service is stopped and a title is shown,
				// the new text blanks it instead.
				if (temp == null || temp.length() == 0) {
					temp = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
						&& Audioplayer_1604263218_c5fb426079.this.statusText != null
						&& !Audioplayer_1604263218_c5fb426079.this.statusText.equals(getString(R.string.no_track))) {
					temp = "";
				}
				setTrackTitle(temp);
			} else if ("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)) {
				// The error message replaces the title; a missing message leaves the title as it
				// was.
				String temp = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
				if (temp != null) {
					setTrackTitle(temp);
				}
			}
		}
	}

	/**
	 * Background pass that reconciles each playlist item's cache entry with the files on disk and
	 * with the service's current playback. It returns whether anything changed, and onPostExecute
	 * then redraws the rows.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Must be assigned before execute, since doInBackground dereferences it at once.
		 */
		Audioplayer_1604263218_c5fb426079 player;

		@Override
		protected final Object doInBackground(Object[] params) {
			// Without a playlist or a bound cache service nothing is checked and false is
			// returned.
			Playlist currentPlaylist = player.playlist;
			boolean changed = false;
			if (currentPlaylist != null && player.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isCachingEnabled();
				boolean autoQueue = CacheSettings.isAutoDownloadEnabled();
				// With a service, playback-state reconciliation runs too; without one, only
				// completion flags are fixed.
				if (player.audioService != null) {
					boolean samePlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
					// When the service is on another playlist, an empty placeholder item is
					// compared instead of its current item.
					AudioItem currentItem = samePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
					int len = player.playlist.size();
					changed = false;
					// A cancel stops the loop between items; the changes made so far stay.
					for (int ix = 0; ix < len && !isCancelled(); ix++) {
						AudioItem ai = player.playlist.getItem(ix);
						if (ai != null) {
							String location = ai.uri;
							boolean sameTrack = ai.isSameAs(currentItem);
							if (player.audioCacheService.hasItem(location)) {
								CacheItem cacheItem = player.audioCacheService.getCacheItem(location);
								// A complete entry whose file is gone, or complete while caching
								// is disabled, is marked incomplete.
								if (cacheItem.complete) {
									if (!(cacheEnabled && player.isCachedFileExisting(cacheItem.fileName))) {
										player.audioCacheService.setComplete(location, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && player.isCachedFileExisting(cacheItem.fileName)) {
										player.audioCacheService.setComplete(location, true);
									} else {
										player.audioCacheService.setStatus(location, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState cs = cacheItem.state;
								// With auto-download on, queued items start downloading, except
								// entries that are not downloadable or are live streams.
								if (autoQueue && cs == CacheItem.CacheState.QUEUED) {
									if (ai.isDownloadable() && !ai.type.isLiveStream()) {
										player.audioCacheService.download(ai.uri);
									}
								} else if ((cs == CacheItem.CacheState.PLAYING || cs == CacheItem.CacheState.STREAMING) && (!samePlaylist || !sameTrack)) {
									// A PLAYING or STREAMING entry that is no longer the service's
									// current track is set to STOPPED.
									player.audioCacheService.setStatus(location, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The service's current track gets STREAMING or PLAYING while it
							// plays, PAUSED while paused, and no change otherwise.
							if (samePlaylist && sameTrack) {
								CacheItem.CacheState newState;
								if (player.audioService.isPlaying()) {
									if (player.audioService.isStreaming()) {
										newState = CacheItem.CacheState.STREAMING;
									} else {
										newState = CacheItem.CacheState.PLAYING;
									}
								} else {
									// Neither playing nor paused, as when stopped or preparing:
									// the entry is left as it is.
									if (!player.audioService.isPaused()) {
										continue;
									}
									newState = CacheItem.CacheState.PAUSED;
								}
								player.audioCacheService.setStatus(location, newState);
								changed = true;
							}
						}
					}
				} else {
					// Without a service only the complete/downloaded checks above run.
					int len = player.playlist.size();
					changed = false;
					for (int ix = 0; ix < len && !isCancelled(); ix++) {
						AudioItem ai = player.playlist.getItem(ix);
						if (ai != null) {
							String location = ai.uri;
							if (player.audioCacheService.hasItem(location)) {
								CacheItem cacheItem = player.audioCacheService.getCacheItem(location);
								if (cacheItem.complete) {
									// A complete entry whose file still exists needs no change.
									if (cacheEnabled && player.isCachedFileExisting(cacheItem.fileName)) {
										continue;
									}
									player.audioCacheService.setComplete(location, false);
								} else {
									// Entries that are neither complete nor DOWNLOADED are
									// skipped.
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && player.isCachedFileExisting(cacheItem.fileName)) {
										player.audioCacheService.setComplete(location, true);
									} else {
										player.audioCacheService.setStatus(location, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			} else if (player.playlist != null) {
				AudioCacheService service = player.audioCacheService;
			}
			// The Boolean result is unboxed in onPostExecute.
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * The rows are redrawn only after a run that changed something and was not cancelled.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			// recyclerView is checked, since the pass may finish after the activity lost its
			// views.
			if (!isCancelled() && changed && player.recyclerView != null) {
				RecyclerView.Adapter adapter = player.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
