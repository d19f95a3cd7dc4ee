/*
 * Shows a playlist built from resource arrays in a RecyclerView and controls playback through a
 * bound AudioService, while an AudioCacheService handles downloads and a playlist manager service
 * loads, expands and saves the playlist JSON file. onCreate builds the playlist directly when it
 * cannot be expanded; otherwise it asks the manager for a saved copy, and the manager's broadcasts
 * install the result, sync it with the service and refresh the list. onStart binds both services
 * and registers three local receivers, and onStop undoes each of these, so bindings and
 * registrations live only between those two calls. Playback state comes back through
 * AudioServiceReceiver to the seek bar, time labels, title and play/pause buttons. Buttons,
 * options items and context menu actions become service intents, cache service calls, or a
 * ringtone request gated by permission checks.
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
 * An audio player screen with the tracks of playlist_2, written from Audioplayer_1604262995_5988000d8a.
 * Its track info lookups report through its helper classes MediaDownloadListener (stream),
 * TrackInfoListener (tags), ShowTrackInfoTask (no tags) and TrackInfoErrorTask (failure).
 */
public class Audioplayer_1604262930_620da3192a extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	private static boolean enabled = true;
	/**
	 * One checker shared by every instance; isParentReachable passes it this activity and the
	 * "material" key.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Kept as a field so saveListPosition and restoreListPosition can read and set the first
	 * visible row.
	 */
	protected LinearLayoutManager trackLayoutManager;
	protected RecyclerView trackList;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. Other code
	 * compares it with the no_track string to decide whether a new title may replace it or the
	 * title should be cleared, and it is saved across recreation.
	 */
	private String statusText;
	/**
	 * True when the resource arrays report that the playlist can be expanded. It decides whether
	 * the playlist comes from the manager service (load, expand, save on stop, reload on restart)
	 * or is built in place from resources.
	 */
	private boolean playlistExpandable;

	/**
	 * True only on a first creation that did not come from a notification. It makes the first
	 * point where both playlist and service exist auto-play track 0 once, and is then cleared.
	 */
	private boolean freshStart;
	/**
	 * Each offer flag gates both the context menu entry that onCreateItemContextMenu adds and the
	 * matching branch in onContextItemSelected.
	 */
	private boolean offerRingtone = true;
	private boolean offerNotificationSound = true;
	private boolean offerAlarmSound = true;
	private boolean offerShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item; when true it is forced into the
	 * action bar.
	 */
	private boolean showShareOption = true;

	/**
	 * Set when showRefreshAction runs before the refresh menu item exists, so onCreateOptionsMenu
	 * can expand the item once it has been inflated.
	 */
	private boolean progressPending;

	/**
	 * Whether the refresh item stays in the options menu; saved and restored so the menu matches
	 * after recreation.
	 */
	private boolean refreshNeeded;

	/**
	 * True from the bindService call until onStop. It keeps onStart from binding a second time
	 * while the first connection callback is still pending, and onStop unbinds when either this or
	 * serviceBound is set.
	 */
	private boolean bindPending = false;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Content view of the track info dialog, inflated in onCreateDialog; updateTrackInfoText fills
	 * it and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * The rows below hold what the track info dialog shows; each is saved and restored under a
	 * TrackInfo key so an open dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * True while the track info dialog is shown; its OK button and cancel both clear it, and
	 * updateTrackInfoText does nothing while it is false.
	 */
	boolean showingTrackInfo;

	/**
	 * Ids for the legacy showDialog API; onCreateDialog and onPrepareDialog switch on them.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * A single toast reused by showToast, so a new message replaces the one on screen rather than
	 * queueing behind it.
	 */
	private Toast toast = null;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Created with the activity, so posted runnables run on the thread that built it; used to run
	 * dialog changes after the current dialog callback returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Either built from resources in onCreate or taken from the manager's broadcasts; it may also
	 * be replaced by the service's own playlist object in onServiceConnected.
	 */
	private Playlist playlist;
	/**
	 * Set by audioConnection and cleared only in onDestroy; most callers check it for null because
	 * the connection arrives after onStart.
	 */
	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * Holds the result of bindService, so a bind that fails leaves it false and onStart tries
	 * again on the next start.
	 */
	private boolean cacheBound;

	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Read from preferences on every onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;

	private SeekBar progressBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private MenuItem refreshItem;

	/**
	 * -1 until onCreate fills it from AppIdentifiers; share text uses it to look up the app name.
	 */
	int sourceId = -1;
	/**
	 * The set-as-sound request that waits on a permission dialog: type 1, 2 or 3 and the track
	 * index, -1 meaning none. Every path that finishes or abandons the request resets both to -1.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackIndex = -1;
	private boolean serviceBound = false;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTask cacheTask;

	/**
	 * Replaced in onCreate by applyThemeColor; shuffle and repeat icons use accentColor for the
	 * off state and primaryColor otherwise.
	 */
	private int primaryColor = -536870913;
	private int accentColor = -536870913;
	private int toolbarColor;

	/**
	 * Item whose info is being requested. It is set before showDialog(DIALOG_GET_TRACK_INFO),
	 * consumed in onPrepareDialog, and saved as GettingTrackInfo so a lookup in progress is
	 * restarted after recreation.
	 */
	AudioItem pendingItem;
	/**
	 * Running info lookup; cancelled when its progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	InfoTask infoTask;
	/**
	 * Compared with a live stream's uri by isNewErrorHtml and saved under the LastBad7Html key.
	 */
	volatile String lastBadHtml;

	private CacheBinding adSlot;

	/**
	 * Display rotation recorded in onCreate; stays -1 when the default display is null.
	 */
	private int displayRotation = -1;

	/**
	 * Flipped on each blink tick, so the current time label alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible = false;

	/**
	 * AutoPlayTrack extra from the first creation. Whichever of refreshTrackList or
	 * onServiceConnected first sees both a playlist and a service uses it once, then sets it back
	 * to -1.
	 */
	private int pendingAutoPlayTrack = -1;

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Delegates to the shared checker with the "material" key.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1604262930_620da3192a_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * Called by the base activity to install the audio_main layout.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1604262930_620da3192a_activity_title);

		// The music controls are inflated from a stub. NO_ID as the inflated id leaves the
		// inflated view with the id from its own layout, and the stub is hidden if inflation gives
		// nothing.
		ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
		if (vs != null) {
			vs.setLayoutResource(R.layout.music_controls);
			vs.setInflatedId(View.NO_ID);
			Object o = vs.inflate();
			if (o == null) {
				vs.setVisibility(View.GONE);
			}
		}

		// Each control is looked up and routed to onClick when the layout has it; missing controls
		// are skipped, so a layout without some of them still works.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		RecyclerView rv = (RecyclerView) findViewById(R.id.recycler);
		trackList = rv;
		// Rows do not change the list's own size, so the RecyclerView can skip relayout of itself
		// on adapter changes.
		rv.setHasFixedSize(true);
		trackLayoutManager = new LinearLayoutManager(Audioplayer_1604262930_620da3192a.this);
		trackList.setLayoutManager(trackLayoutManager);

		if (sourceId == -1) {
			sourceId = AppIdentifiers.getAppId(this);
		}
		boolean infoLoaded;
		boolean fromNotification = false;
		// infoLoaded becomes true when the track info dialog was showing or a lookup was pending;
		// below it makes a manager load accept no cached age.
		if (savedInstanceState != null) {
			boolean b = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = b;
			infoLoaded = b;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				infoLoaded = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts back the title shown before recreation; setTrackTitle also stores it in
			// statusText again.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			infoLoaded = false;
		}
		Intent startIntent = getIntent();
		if (startIntent != null) {
			// The auto-play extra is read only on a first creation, so recreating the activity
			// does not start the same track again.
			pendingAutoPlayTrack = savedInstanceState == null ? startIntent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = startIntent.getBooleanExtra("fromNotification", false);
		}
		// Example: first launch from the launcher gives true, first launch with fromNotification
		// gives false, and any recreation gives false.
		freshStart = (savedInstanceState == null) && !fromNotification;

		// A manager load is already running, so no new one is started; its PLAYLIST_LOADED or
		// PLAYLIST_EXPANDED broadcast delivers the playlist once onStart has registered the
		// receiver.
		if (Audioplayer_1604262930_620da3192a_PlaylistManager.isLoading(Audioplayer_1604262930_620da3192a.this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Audioplayer_1604262930_620da3192a.this,
						R.array.Audioplayer_1604262930_620da3192a_track_types,
						R.array.Audioplayer_1604262930_620da3192a_track_files);
				refreshNeeded = playlistExpandable;
			}
			// An expansion in progress shows the refresh spinner; if the menu is not built yet
			// this only sets progressPending.
			if (Audioplayer_1604262930_620da3192a_PlaylistManager.isExpanding(Audioplayer_1604262930_620da3192a.this)) {
				showRefreshAction();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(Audioplayer_1604262930_620da3192a.this,
					R.array.Audioplayer_1604262930_620da3192a_track_types,
					R.array.Audioplayer_1604262930_620da3192a_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// A cached playlist is accepted for up to one day unless track info is being restored
				long age = showingTrackInfo || infoLoaded
						? 0L
						: 86400000L;
				startPlaylistLoad(age);
			} else {
				// The playlist cannot be expanded, so it is built at once from the four resource
				// arrays using the saved shuffle and repeat modes, and the list is filled without
				// waiting for any service.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Audioplayer_1604262930_620da3192a.this);
				expander.id = "Audioplayer_1604262930_620da3192a/playlist_2";
				expander = expander.fromResources(Audioplayer_1604262930_620da3192a.this, R.array.Audioplayer_1604262930_620da3192a_track_files,
						R.array.Audioplayer_1604262930_620da3192a_track_titles,
						R.array.Audioplayer_1604262930_620da3192a_track_descriptions,
						R.array.Audioplayer_1604262930_620da3192a_track_types);
				expander.buildMode = Playlist.BuildMode.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.ownerClassName = getClass().getName();
				playlist = expander.build();
				refreshTrackList();
			}
		}

		// Volume keys then adjust the music stream while this screen is in front.
		Audioplayer_1604262930_620da3192a.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout adHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adHolder);

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 asks applyThemeColor to take its colors from the toolbar theme.
		applyThemeColor(-1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = Audioplayer_1604262930_620da3192a.this.getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareOption) {
			MenuItem shareItem = menu.findItem(R.id.share);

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

		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleSubMenu = shuffleModeItem.getSubMenu();
			if (shuffleSubMenu != null) {
				Playlist.ShuffleMode mode = getShuffleMode();
				MenuItem item = shuffleSubMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatSubMenu = repeatModeItem.getSubMenu();
			if (repeatSubMenu != null) {
				Playlist.RepeatMode mode = getRepeatMode();
				int resId = R.id.repeat_mode_off;
				switch (mode) {
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;

				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				}
				MenuItem item = repeatSubMenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();

		playerMode = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent playIntent = new Intent("com.mivorio.dev849382.app975363.audio.action.START", null, Audioplayer_1604262930_620da3192a.this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter ifFilter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
			ifFilter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
			ifFilter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
			ifFilter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
			ifFilter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
			ifFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, ifFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter ifFilter = new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
			ifFilter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
			ifFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, ifFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter ifFilter = new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			ifFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			ifFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_SAVED");
			ifFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			ifFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.ERROR");
			ifFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, ifFilter);
			}
		}

		// Runs before the service has connected, so at first it shows the disabled no-track state;
		// onServiceConnected calls it again with the service.
		updatePlayerControls();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// If request is cancelled, the result arrays are empty
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startSetSoundService(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startSetSoundService(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startSetSoundService(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audioplayer_1604262930_620da3192a_PlaylistManager.isSaving(Audioplayer_1604262930_620da3192a.this)) {
				savePlaylistFile();
			}
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound || bindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clearing these makes the next updatePlayerControls look them up again, and a null
		// trackTitleView makes it rewrite the title from the service.
		trackTitleView = null;
		progressBar = null;
		hideRefreshAction();
		stopTimeBlink();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		final boolean loadPlaylist = playlistExpandable;
		if (loadPlaylist) {
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1604262930_620da3192a_PlaylistManager.readStatus(Audioplayer_1604262930_620da3192a.this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	protected void onToolbarSwatchReady(int paletteColor, int themeIconColor) {
		if (paletteColor != -1) {
			toolbarColor = paletteColor;

			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColor(themeIconColor);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		final LinearLayout adHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adHolder);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(Audioplayer_1604262930_620da3192a.this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);

			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Removal happens only while a task is running; clearTrackInfoRequest sets
					// infoTask to null when a result arrives, so a late cancel then does nothing
					// here.
					if (infoTask != null) {
						infoTask.cancel(true);
						infoTask = null;
						pendingItem = null;
						removeDialog(DIALOG_GET_TRACK_INFO);
					}
				}
			});
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater li = LayoutInflater.from(Audioplayer_1604262930_620da3192a.this);
			// Kept in the field so updateTrackInfoText can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = li.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			updateTrackInfoText();
			break;

		case DIALOG_GET_TRACK_INFO:
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					// A live stream's info is fetched only when its uri differs from
					// `lastBadHtml`. Otherwise the dialog opens with no stream metadata.
					if (isNewErrorHtml(item.uri)) {
						pendingItem = item;
						StreamInfoTask streamTask = new StreamInfoTask(new Audioplayer_1604262930_620da3192a_MediaDownloadListener(this, item));
						infoTask = streamTask;
						streamTask.execute(new String[]{item.uri});
					} else {
						showTrackInfo(item, DownloadResult.none());
					}
				} else {
					// Example of the asset path: playlist folder "music" and uri "a.mp3" give
					// "music/a.mp3"; a null or empty folder uses "a.mp3" alone.
					pendingItem = item;
					TrackInfoCallback callback = new Audioplayer_1604262930_620da3192a_TrackInfoListener(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoTask = assetTask;
						try {
							String remoteUri = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + remoteUri : remoteUri;

							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;

							// Dialog removal is posted to the handler because this runs inside
							// `onPrepareDialog` for that same dialog. The info dialog then shows
							// the item's own title and description.
							if (handler != null) {
								handler.post(new Audioplayer_1604262930_620da3192a_ShowTrackInfoTask(this, item));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						infoTask = remoteTask;
						remoteTask.execute(new String[]{item.uri});
					}
				}
			} else {
				// With no pending item, for example after its progress dialog was cancelled, the
				// error task is posted rather than run inside this dialog callback.
				if (handler != null) {
					handler.post(new Audioplayer_1604262930_620da3192a_TrackInfoErrorTask(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Track context-menu items are added with the track index as item id and the action as
		// group id (see `onCreateItemContextMenu`), so `-1` means the item is not a track entry.
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			final int itemGroupId = item.getGroupId();
			switch (itemGroupId) {
			case 1:
				if (offerRingtone) {
					// Sound changes need the system write-settings permission first; without it
					// the request is kept and the user is sent to the system screen, and
					// onActivityResult resumes it.
					if (canWriteSettings()) {
						setAsSoundWithPermission(1, trackIndex);
					} else {
						requestWriteSettingsPermission(1, trackIndex);
					}
				}
				break;

			case 2:
				if (offerNotificationSound) {
					if (canWriteSettings()) {
						setAsSoundWithPermission(2, trackIndex);
					} else {
						requestWriteSettingsPermission(2, trackIndex);
					}
				}
				break;

			case 3:
				if (offerAlarmSound) {
					if (canWriteSettings()) {
						setAsSoundWithPermission(3, trackIndex);
					} else {
						requestWriteSettingsPermission(3, trackIndex);
					}
				}
				break;

			case 4:
				if (offerShare) {
					Intent i = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null) {
							String nowPlaying = describeNowPlaying(selectedItem);
							// An item with neither title nor uri gives an empty text, so the app
							// name is shared instead.
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, AppIdentifiers.getAppName(this, sourceId));
							}

							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(Audioplayer_1604262930_620da3192a.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audioplayer_1604262930_620da3192a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null) {
						pendingItem = selectedItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;

			case 14:
			case 15:
				playTrack(trackIndex);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;

			case 16:
				// Pause acts only when the service plays this playlist and this row is its current
				// track; for any other row the call does nothing.
				if (audioService != null && playlist != null) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playingThisPlaylist && playlist.isCurrentIndex(trackIndex)) {
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playingThisPlaylist && playlist.isCurrentIndex(trackIndex)) {
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			case 18:
				// For the current track the service seeks to 0 and the stored progress is reset;
				// for any other row only the stored progress is reset, and only when the cache
				// service is bound. The list is redrawn when either happened.
				if (audioService != null && playlist != null) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean stopped = playingThisPlaylist && playlist.isCurrentIndex(trackIndex);
					if (stopped) {
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(trackIndex), 0);
						}
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(trackIndex), 0);
						stopped = true;
					}
					if (stopped) {
						RecyclerView.Adapter adapter = trackList.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					// Download with auto-play. A PLAY intent for this track, carrying the playlist
					// id, the manager prefix, the title and a nested intent that reloads the saved
					// playlist file, is wrapped in a PendingIntent and given to the cache service,
					// directly when bound or through a DOWNLOAD start intent when not. Live
					// streams are skipped.
					if (selectedItem != null && selectedItem.isDownloadable()) {
						if (!selectedItem.type.isLiveStream()) {
							// A fresh request code keeps this PendingIntent from matching an
							// earlier one for another track, which would otherwise be reused with
							// its old extras.
							int requestCode = IdGenerator.next();
							PendingIntent actIntent = null;
							Playlist pl = playlist;
							String itemTitle = selectedItem.title;
							Intent intent = new Intent("com.mivorio.dev849382.app975363.audio.action.PLAY", null, Audioplayer_1604262930_620da3192a.this, AudioService.class);
							intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
							if (pl != null) {
								intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID", pl.id);
							}
							intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1604262930_620da3192a_PlaylistManager.getActionPrefix());
							if (itemTitle != null && !itemTitle.isEmpty()) {
								intent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", itemTitle);
							}
							Intent loadIntent = Audioplayer_1604262930_620da3192a_PlaylistManager.createLoadIntent(Audioplayer_1604262930_620da3192a.this,
									"Audioplayer_1604262930_620da3192a_playlist.json");
							intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
							actIntent = PendingIntent.getService(this, requestCode, intent, 0);
							if (actIntent != null) {
								if (cacheService != null) {
									cacheService.startDownload(selectedItem.uri, false, true, actIntent);
								} else {
									Intent startServiceIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									startServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", selectedItem.uri);
									startServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
									startServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT", actIntent);
									startService(startServiceIntent);
								}
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(Audioplayer_1604262930_620da3192a.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null && selectedItem.isDownloadable()) {
						if (!selectedItem.type.isLiveStream()) {
							// Plain download: the same routing as above, bound call or DOWNLOAD
							// start intent, with AUTOPLAY false and no play intent.
							if (cacheService != null) {
								cacheService.download(selectedItem.uri);
							} else {
								Intent startServiceIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								startServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", selectedItem.uri);
								startServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
								startService(startServiceIntent);
							}
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound service; with it unbound the action does nothing.
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.uri);
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null) {
						// Deleting the cached file uses the bound service when there is one,
						// otherwise a DELETE start intent with the item's uri.
						if (cacheService != null) {
							cacheService.deleteCachedFile(selectedItem.uri);
						} else {
							Intent startServiceIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", selectedItem.uri);
							startService(startServiceIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);

			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.share:
			String nowPlaying = "";
			// Share text order: the service's now-playing text when it has a track (ignoring the
			// no_track text), plus the uri for a remote item; otherwise the playlist's current
			// item through describeNowPlaying; with nothing found, the app name.
			if (audioService != null && audioService.hasTrack()) {
				String theTitle = audioService.getNowPlayingText();
				if (theTitle != null && theTitle.length() > 0 && !theTitle.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, theTitle);
				}
				AudioItem ai = audioService.getCurrentItem();
				if (ai != null && ai.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += ai.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				final AudioItem selectedItem = playlist.getCurrentItem();
				nowPlaying = describeNowPlaying(selectedItem);
			}

			if (nowPlaying.length() == 0) {
				nowPlaying = getString(R.string.listening_to, AppIdentifiers.getAppName(Audioplayer_1604262930_620da3192a.this, sourceId));
			}

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, nowPlaying);
			startActivity(i);
			handled = true;
			break;

		case R.id.refresh:
			// Saves the list position first, so the list returns to the same row when the expanded
			// playlist replaces it.
			saveListPosition();
			expandPlaylist();
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;

		case R.id.goto_current_track:
			Toast.makeText(Audioplayer_1604262930_620da3192a.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		default:
			handled = false;
			break;
		}
		return handled ? handled : super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1604262930_620da3192a.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
					startService(intent);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = trackList.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);

						RecyclerView.Adapter adapter = trackList.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode mode = getShuffleMode();
				switch (mode) {
				case SEQUENTIAL:
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					break;
				default:
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					break;
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
				// each step.
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);

				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (offerRingtone) {
				if (hasTelephony()) {
					menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (offerNotificationSound) {
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (offerAlarmSound) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (offerShare) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public final void onItemClick(int trackIndex) {
		if (trackIndex < 0) {
			return;
		}

		playTrack(trackIndex);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Builds "title (album, artist, year)", omitting empty parts, and adds the uri for remote
	 * items. For example, title "Intro", album "Live" and artist "Band" give "Intro (Live, Band)".
	 * An untitled item falls back to its uri. A non-empty result is wrapped in the "listening to"
	 * string.
	 */
	private String describeNowPlaying(AudioItem item) {
		// Example with year only: title "Intro" and year "1999" give "Intro (1999)"; with no
		// album, artist or year the title stands alone.
		String nowPlaying = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				final String album = item.album;
				final String artist = item.artist;
				final String year = item.year;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					String details = title + " (";
					if (hasAlbum) {
						details += album;
						if (hasArtist) {
							details += ", " + artist;
						}
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasArtist) {
						details += artist;
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasYear) {
						details += year;
					}
					title = details + ")";
				}
				nowPlaying = title;
				if (item.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.uri;
				}
			} else {
				final String remote = item.uri;
				if (remote != null && remote.length() > 0) {
					nowPlaying = item.uri;
				}
			}
		}
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : nowPlaying;
	}

	private void expandPlaylist() {
		// Gives the manager an empty playlist with this id and the current modes as its current
		// playlist, plus the resource array ids. It asks for a save after expanding and shows the
		// refresh spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
		Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audioplayer_1604262930_620da3192a_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audioplayer_1604262930_620da3192a/playlist_2";
		expander.buildMode = Playlist.BuildMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();
		Audioplayer_1604262930_620da3192a_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1604262930_620da3192a_track_files);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1604262930_620da3192a_track_titles);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1604262930_620da3192a_track_descriptions);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1604262930_620da3192a_track_types);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604262930_620da3192a_playlist.json");
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 50:
			if (canWriteSettings()) {
				if (pendingPermissionType != -1) {
					if (pendingTrackIndex != -1) {
						setAsSoundWithPermission(pendingPermissionType, pendingTrackIndex);
					}
				}
			} else {
				pendingPermissionType = -1;
				pendingTrackIndex = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the request, asks the user, and on OK opens the system write-settings screen for this
	 * package with request code 50. Any other button, or cancelling the dialog, drops the request.
	 */
	private void requestWriteSettingsPermission(final int pType, final int trackIndex) {
		pendingPermissionType = pType;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent request = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					request.setData(Uri.parse("package:com.mivorio.dev849382.app975363"));
					startActivityForResult(request, 50);
					break;

				default:
				case DialogInterface.BUTTON_NEGATIVE:
					pendingPermissionType = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * Needs the external storage permission before starting the sound service. The request code
	 * passed is the permission type, so onRequestPermissionsResult maps back to the sound type.
	 * When a rationale is due, the confirm dialog asks first and the request waits on it.
	 */
	private void setAsSoundWithPermission(final int permissionType, final int trackIndex) {
		pendingPermissionType = permissionType;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale
					(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {

				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audioplayer_1604262930_620da3192a.this,
									new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionType);
							break;

						default:
						case DialogInterface.BUTTON_NEGATIVE:
							pendingPermissionType = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingTrackIndex = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionType);
			return;
		}

		// Permission already granted: the service starts here and the pending request is cleared,
		// since no callback will come.
		switch (permissionType) {
		case 1:
			startSetSoundService(trackIndex, RingtoneManager.TYPE_RINGTONE);
			break;

		case 2:
			startSetSoundService(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;

		case 3:
			startSetSoundService(trackIndex, RingtoneManager.TYPE_ALARM);
			break;

		default:
			break;
		}
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index with an item, not a
	 * live stream, and telephony when the type is ringtone. The first failure shows a toast and
	 * nothing starts; otherwise the item, playlist folder and type go to SetRingtoneService.
	 */
	private void startSetSoundService(final int trackIndex, final int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {

					if (item.type.isLiveStream()) {
						Toast.makeText(Audioplayer_1604262930_620da3192a.this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasTelephony()) {
						if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(Audioplayer_1604262930_620da3192a.this,
									R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							return;
						}
					}
					Intent intent = new Intent(Audioplayer_1604262930_620da3192a.this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				} else {
					Toast.makeText(Audioplayer_1604262930_620da3192a.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audioplayer_1604262930_620da3192a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audioplayer_1604262930_620da3192a.this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Only the three RingtoneManager types that callers here pass are known; any other type
	 * throws.
	 */
	private String getSoundTypeName(final int ringtoneType) {
		int resId;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			resId = R.string.alarm_sound;
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			resId = R.string.notification_sound;
			break;

		case RingtoneManager.TYPE_RINGTONE:
			resId = R.string.ringtone;
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf
					(ringtoneType));
		}

		return getString(resId);
	}

	/**
	 * The adapter is created on the first call and afterwards only receives the new playlist, so
	 * list state such as the scroll position is kept.
	 */
	private void refreshTrackList() {
		if (trackList == null) {
			return;
		}
		RecyclerView.Adapter adapter = trackList.getAdapter();
		if (adapter == null) {
			adapter = new PlaylistAdapter(this, this, Audioplayer_1604262930_620da3192a.this, playlist, R.layout
					.audio_list_row_audioplayer_1604262930_620da3192a);
			trackList.setAdapter(adapter);
		} else {
			PlaylistAdapter aa = (PlaylistAdapter) adapter;
			if (aa != null) {
				aa.setPlaylist(playlist);
			}
		}
		restoreListPosition();

		// Auto-play runs only when the service is stopped, or paused on another playlist. Example:
		// service paused on this same playlist gives no auto-play and stays paused. Without a
		// service nothing happens and freshStart stays set for onServiceConnected.
		if (playlist != null && audioService != null) {
			if (pendingAutoPlayTrack >= 0) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
					playTrack(pendingAutoPlayTrack);
				}
				pendingAutoPlayTrack = -1;
			} else if (freshStart) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
					playTrack(0);
				}
			} else {
				return;
			}
			freshStart = false;
		}
	}

	/**
	 * Keeps the service's current track and state when it already plays a playlist with the same id.
	 */
	private void syncWithServicePlaylist(Playlist newPlaylist) {
		// Does nothing when the service plays a playlist with another id. When the service's
		// playlist is a different object from the activity's, the new playlist's index is set to
		// the service's track and the service's playback state is copied; the service then
		// receives the new playlist with its error count reset.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.initialize();
				if (!servicePlaylist.isEqualTo((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if the new list holds the playing item
					// there. Otherwise the item is found in the new playlist, first
					// by item and then by uri. For example, a track moved from index 2 to 5 by an
					// expansion keeps playing as index 5.
					int serviceIndex = servicePlaylist.getCurrentIndex();
					if (serviceIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(serviceIndex), audioService
							.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							serviceIndex = newPlaylist.indexOf(item);
							if (serviceIndex == -1) {
								serviceIndex = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							serviceIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceIndex)) {
						newPlaylist.setCurrentIndex(serviceIndex);
					}
				}
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.errorCount = 0;
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// attach is computed before playlist is replaced, so it compares the service's
				// playlist with the old one; a service with no playlist also gets the new one.
				final boolean attach = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist()
						.isSamePlaylist(playlist));
				final Playlist.RepeatMode repeat = getRepeatMode();
				final Playlist.ShuffleMode shuffle = getShuffleMode();
				final Playlist pl = Audioplayer_1604262930_620da3192a_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncWithServicePlaylist(playlist);

					refreshTrackList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					// A loaded playlist is written back at once, since the manager may have
					// changed it while loading.
					savePlaylistFile();

					if (attach) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}

					updatePlayerControls();

					// A paused track of this playlist starts the blinking time label, which Paused
					// broadcasts also do.
					if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService
							.PlaybackState.Paused) {
						if (blinkRunner != null) {
							blinkRunner.start();
						}
					}
				}
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved copy is usable, so the playlist is expanded from resources instead.
				expandPlaylist();
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				final boolean attach = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist()
						.isSamePlaylist(playlist));
				final Playlist.RepeatMode repeat = getRepeatMode();
				final Playlist.ShuffleMode shuffle = getShuffleMode();
				final Playlist pl = Audioplayer_1604262930_620da3192a_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					// Same installation as a load, without the save, because expandPlaylist
					// already asked the manager to save after expanding.
					playlist = pl;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncWithServicePlaylist(playlist);
					refreshTrackList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (attach) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
				}
				hideRefreshAction();
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Do nothing
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status is an enum name; valueOf throws on a name that is not a
				// PlaylistStatus.
				final String status = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus ps = PlaylistStatus.valueOf(status);
					switch (ps) {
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

	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
				intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
				// Playing refreshes all controls, Paused starts the blink, Stopped resets position
				// and time and clears the title, Preparing shows the new title at 0:00. After each
				// state the list redraws so row indicators follow.
				switch (AudioService.PlaybackState.valueOf(state)) {
				case Playing:
					updatePlayerControls();
					updatePlayPauseButtons(true);
					stopTimeBlink();
					break;

				case Paused:
					updatePlayPauseButtons(false);
					if (blinkRunner != null) {
						blinkRunner.start();
					}
					break;

				case Stopped:
					if (progressBar == null) {
						progressBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (progressBar != null) {
						progressBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);
					stopTimeBlink();
					// The title is cleared unless it already shows the no_track text.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;

				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopTimeBlink();
					if (progressBar != null) {
						progressBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;

				default:
					break;
				}

				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
				if (progressBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);
					progressBar.setProgress(position);
					String desc = TimeFormat.format(position);
					setCurrentTimeText(desc);
				}
			} else if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String current = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no_track string. While the service is stopped and the
				// title is not the no_track text, the new text is replaced by an empty title.
				if (current == null || current.length() == 0) {
					current = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null
						&&
						!statusText.equals(getString(R.string.no_track))) {
					current = "";
				}
				setTrackTitle(current);
			} else if ("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
				if (s != null) {
					setTrackTitle(s);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * True only when both service and playlist exist and the service's playlist has the same
	 * identity, as isSamePlaylist reports.
	 */
	private boolean isPlayingThisPlaylist() {
		boolean yes;
		if (audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			yes = playlist.isSamePlaylist(currentPlaylist);
		} else {
			yes = false;
		}
		return yes;
	}

	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;
			updatePlayerControls();

			if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
				if (blinkRunner != null) {
					blinkRunner.start();
				}
			}

			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist != null && currentPlaylist.size() != 0) {
					boolean sameAsService = playlist.isSamePlaylist(currentPlaylist);
					if (sameAsService) {
						playlist = currentPlaylist;
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					audioService.setAutoResume(false);
				}
				boolean playingThisPlaylist = playlist.isSamePlaylist(currentPlaylist);
				if (pendingAutoPlayTrack >= 0) {
					if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
						playTrack(pendingAutoPlayTrack);
					}
					pendingAutoPlayTrack = -1;
					freshStart = false;
				} else if (freshStart) {
					if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
						playTrack(0);
					}
					freshStart = false;
				}
			}

			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * Sets the index first, then reads the row's item through the adapter. Without an item or a
	 * service nothing is sent. After starting the service it binds if not bound, or refreshes the
	 * controls.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
		AudioItem selectedItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1604262930_620da3192a.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing it makes the next updatePlayerControls rewrite the title from the service's
			// now-playing text.
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlayerControls();
			}
		}
	}

	private void updatePlayerControls() {
		// Enables the seek bar only while the service plays this playlist. Max is the duration and
		// a position of -1 shows 0:00. progressUpdater is scheduled once per second while playing.
		// Otherwise every control is reset to the no-track state.
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				progressBar.setEnabled(true);
				if (audioService.hasTrack()) {
					progressBar.setMax(audioService.getDuration());

					if (trackTitleView == null || (statusText == null || statusText.equals(getString(R.string.no_track)))) {
						String n = audioService.getNowPlayingText();
						setTrackTitle(n);
					}
					String desc;
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						progressBar.setProgress(position);
						desc = TimeFormat.format(position);
					} else {
						progressBar.setProgress(0);
						desc = "0:00";
					}
					setCurrentTimeText(desc);

					desc = "0:00";
					int duration = audioService.getDuration();
					if (duration != -1) {
						desc = TimeFormat.format(duration);
					}
					setTotalTimeText(desc);

					if (audioService.isPlaying()) {
						progressBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					progressBar.setProgress(0);
				}

				// A new listener is set on each call. Only user drags seek, and only on this
				// playlist; the time label follows the drag either way.
				progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							if (audioService != null) {
								if (isPlayingThisPlaylist()) {
									audioService.seekTo(progress);
								}
								String desc = TimeFormat.format(progress);
								setCurrentTimeText(desc);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				progressBar.setEnabled(false);
				progressBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopTimeBlink();

				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Exactly one of the two buttons shows: pause only when playing and the service plays this
	 * playlist, play otherwise.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		boolean currentTrackPlaying = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (currentTrackPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (currentTrackPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Missing key gives OFF; a stored name that is not a RepeatMode makes valueOf throw.
	 */
	private Playlist.RepeatMode loadSavedRepeatMode() {
		SharedPreferences prefs = getAppPreferences();
		return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode
				.OFF
				.name())) : null;
	}

	/**
	 * The saved preference wins; the playlist, then the service, then OFF are used when it is
	 * null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadSavedRepeatMode();
		if (mode == null) {
			mode = playlist != null
					? playlist.repeatMode
					: audioService != null ?
					audioService.getRepeatMode() : Playlist.RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Pushes the mode to the service and the local playlist, updates the icon, and stores it with
	 * commit, a synchronous write, so getRepeatMode reads it back at once.
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getAppPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * OFF draws the plain repeat icon in accentColor, ONE_TRACK the repeat-one icon in
	 * primaryColor.
	 */
	private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			int color = primaryColor;
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				color = accentColor;
				break;

			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				break;

			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				break;

			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				color = accentColor;
			}
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private Playlist.ShuffleMode loadSavedShuffleMode() {
		SharedPreferences prefs = getAppPreferences();
		return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
				Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadSavedShuffleMode();
		if (mode == null) {
			mode = playlist != null
					? playlist.shuffleMode
					: audioService != null ?
					audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * The local playlist is shuffled when shuffle turns on. The service's playlist is shuffled
	 * only when it does not have the same order as the local one, which avoids a second shuffle
	 * when both are the same object after onServiceConnected.
	 */
	private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String toastMessage) {
		Playlist servicePlaylist;
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(shuffleMode);

		SharedPreferences prefs = getAppPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * SEQUENTIAL or an unknown mode tints the icon with accentColor; SHUFFLE tints it with
	 * primaryColor.
	 */
	private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
		ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			int color = primaryColor;
			switch (shuffleMode) {
			case SEQUENTIAL:
				imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				color = accentColor;
				break;

			case SHUFFLE:
				break;

			default:
				imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				color = accentColor;
				break;
			}
			imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * From API 23 writing system settings needs the user's grant; earlier versions allow it
	 * always.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Shared file for shuffle and repeat modes, separate from the activity's own preferences that
	 * hold the list position.
	 */
	private SharedPreferences getAppPreferences() {
		return getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", Context
				.MODE_PRIVATE);
	}

	private void setTotalTimeText(final String desc) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(desc);
		}
	}

	private void setCurrentTimeText(final String desc) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(desc);
		}
	}

	private void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * -1 takes primaryColor from the toolbar theme, leaving it unchanged when the theme attribute
	 * is 0; any other value is used directly. accentColor starts as primaryColor and becomes the
	 * theme's secondary color when a toolbar theme exists.
	 */
	private void applyThemeColor(final int inputColor) {
		int iconColor = inputColor;
		if (iconColor == -1) {
			int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				iconColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				primaryColor = iconColor;
			}
		} else {
			primaryColor = iconColor;
		}
		accentColor = primaryColor;
		int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
		}

		ImageView iv = (ImageView) findViewById(R.id.play);
		if (iv != null) {
			iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		iv = (ImageView) findViewById(R.id.pause);
		if (iv != null) {
			iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv = (TextView) findViewById(R.id.track_title);
		if (tv != null) {
			tv.setTextColor(primaryColor);
		}

		tv = (TextView) findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(primaryColor);
		}

		iv = (ImageView) findViewById(R.id.prev);
		if (iv != null) {
			iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		iv = (ImageView) findViewById(R.id.next);
		if (iv != null) {
			iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		tv = (TextView) findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(primaryColor);
		}
	}

	private static String getAnalyticsEventName() {
		// Gives "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	/** Fills the shown track info dialog's rows from the track info fields. */
	void updateTrackInfoText() {
		// The title row always shows, falling back to the track_has_no_title string. The artist,
		// album, year, stream and description rows show heading, line and text only when
		// non-empty. The scroll offset is restored by a post, after the new text has been laid
		// out.
		if (showingTrackInfo && trackInfoView != null) {
			TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (tv != null) {
				String t;
				if (trackTitle == null || trackTitle.length() <= 0) {
					t = getString(R.string.track_has_no_title);
				} else {
					t = trackTitle;
				}
				tv.setText(t);
			}

			View heading = trackInfoView.findViewById(R.id.artist_heading);
			View separator = trackInfoView.findViewById(R.id.artist_line);
			tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackArtist != null && trackArtist.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackArtist);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}

			heading = trackInfoView.findViewById(R.id.album_heading);
			separator = trackInfoView.findViewById(R.id.album_line);
			tv = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackAlbum != null && trackAlbum.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackAlbum);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}

			heading = trackInfoView.findViewById(R.id.year_heading);
			separator = trackInfoView.findViewById(R.id.year_line);
			tv = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackYear != null && trackYear.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackYear);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}

			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			separator = trackInfoView.findViewById(R.id.shoutcast_line);
			tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackShoutcast != null && trackShoutcast.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackShoutcast);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}

			heading = trackInfoView.findViewById(R.id.description_heading);
			separator = trackInfoView.findViewById(R.id.description_line);
			tv = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackDescription != null && trackDescription.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackDescription);
					tv.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (heading != null) {
					heading.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}
		}
	}

	/** Forgets the running track info request, so a cancel of the progress dialog finds none. */
	void clearTrackInfoRequest() {
		infoTask = null;
		pendingItem = null;
	}

	/** The track info dialog opens at its top. */
	void resetTrackInfoDialog() {
		trackInfoScrollY = 0;
	}

	/**
	 * Clears the request at once, then on the handler removes the progress dialog and opens the
	 * info dialog. With stream metadata the title gets the song title after two line separators,
	 * and the stream row lists status, listeners, peaks, maximum and bitrate; without it only
	 * title and description are set.
	 */
	void showTrackInfo(final AudioItem item, final DownloadResult dr) {
		clearTrackInfoRequest();

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GET_TRACK_INFO);

					String scInfo = "";
					if (dr != null && dr != DownloadResult.none()) {
						final String br = System.getProperty("line.separator");
						String t = dr.getSongTitle();
						if (t.length() > 0) {
							trackTitle = item.title + br + br + t;
						} else {
							trackTitle = item.title;
						}

						scInfo =
								getString(dr.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
										br + getString(R.string.metadata_current_listeners, dr.currentListeners, dr.uniqueListeners) + br +
										getString(R.string.metadata_peak_listeners, dr.peakListeners) + br +
										getString(R.string.metadata_max_listeners, dr.maxListeners) + br +
										getString(R.string.metadata_bitrate, dr.bitrate);
					} else {
						trackTitle = item.title;
					}
					trackArtist = "";
					trackAlbum = "";
					trackYear = "";
					trackShoutcast = scInfo;
					trackDescription = item.description;
					resetTrackInfoDialog();
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewErrorHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Empty or null messages are ignored.
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audioplayer_1604262930_620da3192a.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Without the menu item the request is remembered in progressPending and carried out by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		boolean pending;
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			pending = false;
		} else {
			pending = true;
		}
		progressPending = pending;
	}

	private void hideRefreshAction() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		progressPending = false;
	}

	/**
	 * The age is passed as MAX_AGE_MILLISECS with the playlist file name; onCreate passes 0 or one
	 * day and onRestart one day.
	 */
	private void startPlaylistLoad(final long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.action.LOAD", null, this,
				Audioplayer_1604262930_620da3192a_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604262930_620da3192a_playlist.json");
		loadIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Stores the first fully visible row, 0 when none is, plus the playlist's playback state and
	 * current index; nothing is stored before the layout manager exists.
	 */
	private void saveListPosition() {
		int pos = 0;
		if (trackLayoutManager != null) {
			int i = trackLayoutManager.findFirstCompletelyVisibleItemPosition();
			if (i != -1) {
				pos = i;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", pos);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int pos = prefs.getInt("listIndex", 0);
			if (trackLayoutManager != null) {
				trackLayoutManager.scrollToPosition(pos);
			}
		}
	}

	/**
	 * The playlist is handed over through the manager's static current-playlist slot before the
	 * SAVE start intent is sent.
	 */
	private void savePlaylistFile() {
		Intent saveIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604262930_620da3192a.PlaylistManager.action.SAVE", null, this,
				Audioplayer_1604262930_620da3192a_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604262930_620da3192a_playlist.json");
		Audioplayer_1604262930_620da3192a_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	private void stopTimeBlink() {
		// This stops the blink and leaves the time label visible. Nothing
		// happens until `currentTimeView` has been looked up.
		if (blinkRunner != null && currentTimeView != null) {
			blinkRunner.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when the uri is non-null and differs from lastBadHtml.
	 */
	private boolean isNewErrorHtml(final String fileName) {
		return fileName != null && !fileName.equals(lastBadHtml);
	}

	/**
	 * Needs the bound cache service to resolve the file path; a null or empty name counts as
	 * absent.
	 */
	private boolean cachedFileExists(final String localFileName) {
		return cacheService != null && localFileName != null && localFileName.length() > 0
				&& new File(cacheService.getFilePath(localFileName)).exists();
	}

	/**
	 * The same listener handles both buttons, so callers switch on the button value; a separate
	 * listener handles cancel.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface
			.OnCancelListener cancelListener) {

		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, buttonListener)
				.setNegativeButton(android.R.string.cancel, buttonListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			cacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.mergeAndDeleteFile("Audioplayer_1604262930_620da3192a_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheService = null;
			adSlot = null;
		}
	};

	// Toggles the current time label while playback is paused
	private BlinkTimer blinkRunner = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Reschedules itself every second while the service is playing, and stops once the service is
	 * not playing or the seek bar has been cleared in onStop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (progressBar != null) {
					int progress = audioService.getCurrentPosition();
					if (progress != -1) {
						progressBar.setProgress(progress);
						String desc = TimeFormat.format(progress);
						setCurrentTimeText(desc);
					} else {
						progressBar.setProgress(progress);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						progressBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Reconciles the cache service's records with the files on disk and the service's playback.
	 * Complete items whose file is gone, or with caching off, become incomplete; DOWNLOADED items
	 * become complete when the file exists, else NONE. The result tells onPostExecute whether to
	 * redraw the list.
	 */
	final class CacheRefreshTask extends AsyncTask {
		Audioplayer_1604262930_620da3192a activity;

		@Override
		protected final Object doInBackground(Object[] objects) {
			Playlist currentPlaylist = activity.playlist;
			boolean flag = false;
			if (currentPlaylist != null && activity.cacheService != null) {
				boolean cache = CacheSettings.isCachingEnabled();
				boolean doAutomaticCaching = CacheSettings.isAutoDownloadEnabled();
				int count;
				if (activity.audioService != null) {
					final boolean isPlayingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// With another playlist playing, the empty item stands in for the current
					// track, so no row matches it.
					final AudioItem serviceItem = isPlayingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					count = activity.playlist.size();
					for (int i = 0; i < count; ++i) {
						if (isCancelled()) {
							break;
						}
						AudioItem ai = activity.playlist.getItem(i);
						if (ai != null) {
							final String filename = ai.uri;
							final boolean isCurrentTrack = ai.isSameAs(serviceItem);
							if (activity.cacheService.hasItem(filename)) {
								CacheItem ci = activity.cacheService.getCacheItem(filename);
								if (ci.complete) {
									if (!(cache && activity.cachedFileExists(ci.fileName))) {
										activity.cacheService.setComplete(filename, false);
										flag = true;
									}
								} else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
									if (cache && activity.cachedFileExists(ci.fileName)) {
										activity.cacheService.setComplete(filename, true);
									} else {
										activity.cacheService.setStatus(filename, CacheItem.CacheState.NONE);
									}
									flag = true;
								}
								CacheItem.CacheState status = ci.state;
								// Queued items are downloaded when auto download is on and the
								// item is downloadable and not a live stream; PLAYING or STREAMING
								// records that no longer match the playing track become STOPPED.
								if (doAutomaticCaching && status == CacheItem.CacheState.QUEUED) {
									if (ai.isDownloadable() && !ai.type.isLiveStream()) {
										activity.cacheService.download(ai.uri);
									}
								} else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
									if (!isPlayingThisPlaylist || !isCurrentTrack) {
										activity.cacheService.setStatus(filename, CacheItem.CacheState.STOPPED);
										flag = true;
									}
								}
							}

							// The current track's record follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused, and unchanged otherwise.
							if (isPlayingThisPlaylist && isCurrentTrack) {
								CacheItem.CacheState status;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										status = CacheItem.CacheState.STREAMING;
									} else {
										status = CacheItem.CacheState.PLAYING;
									}
								} else if (activity.audioService.isPaused()) {
									status = CacheItem.CacheState.PAUSED;
								} else {
									continue;
								}
								activity.cacheService.setStatus(filename, status);
								flag = true;
							}
						}
					}
				} else {
					// With no audio service only the file checks run; records whose state already
					// matches the disk are skipped without marking a change.
					count = activity.playlist.size();
					for (int i = 0; i < count; ++i) {
						if (isCancelled()) {
							break;
						}
						AudioItem ai = activity.playlist.getItem(i);
						if (ai != null) {
							final String filename = ai.uri;
							if (activity.cacheService.hasItem(filename)) {
								CacheItem ci = activity.cacheService.getCacheItem(filename);
								if (ci.complete) {
									if (cache && activity.cachedFileExists(ci.fileName)) {
										continue;
									}
									activity.cacheService.setComplete(filename, false);
								} else {
									if (ci.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cache && activity.cachedFileExists(ci.fileName)) {
										activity.cacheService.setComplete(filename, true);
									} else {
										activity.cacheService.setStatus(filename, CacheItem.CacheState.NONE);
									}
								}
								flag = true;
							}
						}
					}
				}
			}
			return flag;
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean updateTrackList = (Boolean) result;
			if (!isCancelled() && updateTrackList && activity.trackList != null) {
				RecyclerView.Adapter adapter = activity.trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}
}
