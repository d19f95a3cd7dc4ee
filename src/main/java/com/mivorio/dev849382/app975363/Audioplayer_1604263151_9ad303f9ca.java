/*
 * Shows a playlist of audio tracks in a RecyclerView with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService. On create it either builds
 * the playlist at once from resource arrays or asks the PlaylistManager service to load or expand
 * a JSON playlist file. PlaylistManagerReceiver then installs that playlist, reconciles it with
 * the service's playlist and refreshes the list. onStart binds AudioService and AudioCacheService
 * and registers three local broadcast receivers; onStop saves the playlist, unbinds and
 * unregisters them, and drops cached views, so most state is live only between those two calls.
 * Playback changes return through AudioServiceReceiver broadcasts and a one-second progress
 * runnable. Context-menu actions set ringtones through a chain of write-settings and storage
 * permission checks, share text, open track-info dialogs fed by background tasks, and start or
 * cancel downloads in the cache service.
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
import android.content.res.AssetManager;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1604263151_9ad303f9ca extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	private static boolean enabled = true;
	/**
	 * Shared by every instance of this activity; isParentReachable delegates to it with the key
	 * "material".
	 */
	private static MivorioActivity.ParentChecker parentHelper = new MivorioActivity.ParentChecker();
	/**
	 * Gates both the alarm-sound context-menu entry and its handler in onContextItemSelected, so
	 * the menu and the action stay consistent.
	 */
	private boolean alarmEnabled;
	/**
	 * Created in onCreate and used by onStart and onStop to register and unregister the three
	 * receivers, so onCreate must run before either.
	 */
	private LocalBroadcastManager broadcastManager;
	protected RecyclerView trackList;
	private SeekBar progressBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing.
	 * refreshPlaybackUi and the receiver compare it with the no_track string to decide whether the
	 * title may be replaced, and it is saved under "StatusText".
	 */
	private String currentTitle;
	/**
	 * Flipped on each blinker tick; it holds the visibility the current-time text gets on the next
	 * tick.
	 */
	private boolean timeVisible;
	private boolean retainingInstance;
	/**
	 * Non-null only while the options menu keeps the refresh entry, which happens when
	 * refreshPending is true at menu creation.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner was asked for before refreshMenuItem existed;
	 * onCreateOptionsMenu starts the spinner once the item is found. It is also saved in the
	 * instance state bundle.
	 */
	private boolean progressPending;
	/**
	 * True when the playlist comes from the PlaylistManager, which makes onCreateOptionsMenu keep
	 * the refresh entry instead of removing it.
	 */
	private boolean refreshPending;
	/**
	 * Holds the result of bindService, so a failed bind leaves it false and onStop skips
	 * unbinding. The disconnect callback also clears it.
	 */
	private boolean cacheBound;
	/**
	 * True only on a fresh launch not started from a notification. It is consumed by whichever of
	 * updateTrackList or onServiceConnected first sees both a playlist and a service, so autoplay
	 * happens at most once.
	 */
	private boolean autoPlayPending;
	private AudioCacheService audioCacheService;
	/**
	 * Cancelled and cleared in onStop so its background pass stops with the activity.
	 */
	private CacheSyncTask cacheTask;
	protected LinearLayoutManager layoutManager;
	/**
	 * Pending ringtone request: 1 ringtone, 2 notification sound, 3 alarm sound, or -1 for none.
	 * The same number is used as the storage permission request code, so
	 * onRequestPermissionsResult can tell the three apart.
	 */
	private int permissionRequest;
	/**
	 * Playlist row waiting for a permission answer before it becomes a ringtone or sound; -1 means
	 * nothing is pending.
	 */
	private int pendingTrack;
	/**
	 * The activity's playlist. When the service already holds a matching playlist, the service's
	 * instance replaces this one, so both sides then share one object.
	 */
	private Playlist playlist;
	/**
	 * True when the track arrays make the playlist expandable through the PlaylistManager; it
	 * decides between the file and resource paths in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * -1 until onCreate looks the id up; the share fallback passes it to
	 * AppIdentifiers.getAppName.
	 */
	int appId;
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	/**
	 * A single Toast reused by showToast, so a new message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast toast;
	/**
	 * Item whose track info is being fetched. Non-null means a fetch is in progress; it is saved
	 * under "GettingTrackInfo" so a recreated activity restarts the fetch.
	 */
	AudioItem infoItem;
	/**
	 * The info strings are filled by showTrackInfo, shown by onPrepareDialog for dialog 2 and
	 * saved in the instance state so the dialog survives recreation.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Content view of the track-info dialog, inflated in onCreateDialog(2); onPrepareDialog and
	 * onSaveInstanceState look up its child views.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's ScrollView. It is saved from the live view and restored
	 * after layout by a posted runnable.
	 */
	int trackInfoScrollY;
	/**
	 * True while the track-info dialog is open. The dialog's OK and cancel handlers clear it, and
	 * onCreate uses it to choose the playlist reload age.
	 */
	boolean showingTrackInfo;
	/**
	 * Uri of a live stream whose info fetch returned no data; isNewHtml compares against it so
	 * that stream is not fetched again. It is written from a posted runnable and saved under
	 * "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Background fetch behind the "getting track info" progress dialog. It is cancelled when that
	 * dialog is cancelled or the activity is destroyed.
	 */
	InfoTask infoTask;
	private int headerColor;
	/**
	 * Colours stay at this default until applyThemeColor replaces them; the shuffle and repeat
	 * icons read them to show on and off states.
	 */
	private int primaryColor;
	private int secondaryColor;
	private CacheBinding cacheHolder;
	private ServiceConnection serviceConnection;
	private ServiceConnection cacheConnection;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioServiceReceiver audioReceiver;
	/**
	 * bindRequested is set as soon as bindService is called and serviceBound once the connection
	 * arrives. onStop unbinds when either is set, so a bind still in flight is also released.
	 */
	private boolean serviceBound;
	private boolean bindRequested;
	private AudioService audioService;
	private PlayerType playerType;
	/**
	 * Created on the activity's thread, so runnables posted by background callbacks run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Blinks the current-time text while playback is paused; startTimeBlink and stopTimeBlink
	 * drive it.
	 */
	private BlinkTimer blinker;
	/**
	 * Polls the service position once a second while playing; see its run method for how it stops
	 * itself.
	 */
	private Runnable progressUpdater;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1. It outranks
	 * autoPlayPending and is reset after one use.
	 */
	private int autoPlayTrack;
	private int displayRotation;

    /**
     * Lower-cases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

	{
		// Instance initializer: it runs before any lifecycle method, so the two service
		// connections, the blinker and the progress runnable exist before onStart binds services.
		appId = -1;
		permissionRequest = -1;
		pendingTrack = -1;
		playerType = PlayerType.STREAM;
		toast = null;
		primaryColor = 0xDFFFFFFF;
		secondaryColor = 0xDFFFFFFF;
		serviceBound = false;
		bindRequested = false;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareMenuEnabled = true;
		timeVisible = false;
		displayRotation = -1;
		autoPlayTrack = -1;
		serviceConnection = new ServiceConnection()
		{
			@Override
			public final void onServiceConnected(ComponentName className, IBinder service)
			{
				// The binder carries a reference to the service; the null checks on audioService
				// below allow for it holding nothing.
				audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
				serviceBound = true;
				// Refreshes the seek bar, times and title from the newly connected service before
				// the playlist is reconciled.
				refreshPlaybackUi();

				// Paused playback of this activity's playlist is signalled by blinking the current
				// time, as the Paused state broadcast does.
				if(audioService != null && isPlaylistActive() &&
						audioService.getState() == AudioService.PlaybackState.Paused)
					startTimeBlink();

				// Reconciliation needs both sides; when the playlist is not loaded yet,
				// PlaylistManagerReceiver reconciles it once the load finishes.
				if(playlist != null && audioService != null)
				{
					// Reconcile playlist with service
					Playlist p = audioService.getPlaylist();
					// The service has nothing queued, so it adopts the activity's playlist. The
					// errorCount and auto-resume settings match every other place that hands a
					// playlist to the service.
					if(p == null || p.size() == 0)
					{
						// If service has no playlist - set service to playlist
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
					} else
					{
						// Take over the service's playlist when it matches ours
						if(playlist.isSamePlaylist(p))
						{
							// Sharing the service's object means index and state changes made by
							// the service show in the list without copying.
							playlist = p;
							audioService.errorCount = 0;
							audioService.setAutoResume(false);
							PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
							if(adapter != null)
								adapter.setPlaylist(p);
						}
					}

					// If autoplay requested - start play
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// An explicit track from the launching intent wins over the generic autoplay
					// of the first track; both flags are cleared so updateTrackList will not
					// autoplay again.
					if(autoPlayTrack >= 0)
					{
						// Same stopped, or paused-on-another-playlist, test as in updateTrackList.
						if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
							playTrackAt(autoPlayTrack);
						autoPlayTrack = -1;
						autoPlayPending = false;
					} else if(autoPlayPending)
					{
						if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
							playTrackAt(0);
						autoPlayPending = false;
					}
				}

				// The icons show the saved preference when there is one, otherwise the playlist or
				// service mode.
				updateShuffleIcon(getShuffleMode());
				updateRepeatIcon(getRepeatMode());
			}

			@Override
			public final void onServiceDisconnected(ComponentName className)
			{
				// Only the bound flag is cleared; bindRequested stays set, so onStop still calls
				// unbindService.
				serviceBound = false;
			}
		};
		cacheConnection = new ServiceConnection()
		{
			@Override
			public final void onServiceConnected(ComponentName className, IBinder service)
			{
				// Takes the cache service from its binder; cachedFileExists and the context-menu
				// cache actions use it while it is set.
				audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
				cacheBound = true;
				// The shared cache file is set before the per-activity file named after this class
				// is handed to mergeAndDeleteFile.
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.mergeAndDeleteFile("Audioplayer_1604263151_9ad303f9ca_cache.dat");
			}

			@Override
			public final void onServiceDisconnected(ComponentName className)
			{
				// With the cache service gone, the context-menu download and delete actions fall
				// back to startService intents and the cache-dependent ones do nothing.
				cacheBound = false;
				audioCacheService = null;
				cacheHolder = null;
			}
		};
		blinker = new BlinkTimer(new Runnable()
		{
			@Override
			public final void run()
			{
				// Each tick toggles the time text. Starting with timeVisible false, the first tick
				// hides it and sets the flag true; the next tick shows it again.
				if(currentTimeView != null)
				{
					currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
					timeVisible = !timeVisible;
				}
			}
		});
		progressUpdater = new Runnable()
		{
			@Override
			public final void run()
			{
				// The chain ends when the service is gone or onStop has nulled progressBar,
				// because nothing is posted again in those cases.
				if(audioService != null)
				{
					if(progressBar != null)
					{
						// A valid position moves the bar and formats the time text; 0:00 stands in
						// when the service has no position.
						int progress = audioService.getCurrentPosition();
						// -1 from getCurrentPosition means no position is available.
						if(progress != -1)
						{
							progressBar.setProgress(progress);
							setCurrentTimeText(TimeFormat.format(progress));
						} else
						{
							progressBar.setProgress(progress);
							setCurrentTimeText("0:00");
						}

						// Reschedules itself only while playing, so pausing or stopping ends the
						// polling until refreshPlaybackUi posts it again.
						if(audioService.isPlaying())
						{
							progressBar.postDelayed(progressUpdater, 1000L);
						}
					}
				}
			}
		};
	}

    /**
     * Builds "title (artist, album, year)", skipping empty parts, then appends the uri when the
     * item allows it. For example, title "Song", no artist, album "A" and year "1999" give "Song
     * (A, 1999)". Without a title only the uri is used, and with neither the empty string is
     * returned. A non-empty text goes into listening_to.
     */
    private String getNowPlayingText(AudioItem item) {
        String playing = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                playing = title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    playing += " (";
                    if (hasArtist) {
                        playing += artist;
                        if (hasAlbum) playing += ", " + album;
                        if (hasYear) playing += ", " + year;
                    } else if (hasAlbum) {
                        playing += album;
                        if (hasYear) playing += ", " + year;
                    } else if (hasYear) {
                        playing += year;
                    }
                    playing += ")";
                }

                // Remote items get their uri appended after a space, giving for example "Song (A,
                // 1999) " followed by the uri.
                if (item.isRemote()) {
                    if (playing.length() > 0) playing += " ";
                    playing += item.uri;
                }

            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) playing = item.uri;
            }
        }

        // Only a non-empty text is wrapped in the listening_to format.
        return playing.length() > 0 ? getString(R.string.listening_to, playing) : playing;
    }

    private void setRingtoneWithPermission(int ringtoneType, int rowNumber) {
        // Both values are stored first so the rationale dialog, onRequestPermissionsResult and
        // onActivityResult can resume or cancel this request.
        permissionRequest = ringtoneType;
        pendingTrack = rowNumber;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; the permission is requested
                // only after the user confirms.
                String msg = getString(R.string.file_save_permission_request);
                showConfirmDialog(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored request type as the request code, so the
                                // permission result maps back to ringtone, notification or alarm.
                                ActivityCompat.requestPermissions(Audioplayer_1604263151_9ad303f9ca.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequest);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequest = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        permissionRequest = -1;
                        pendingTrack = -1;
                    }
                });
                return;
            }
            // With no rationale needed, permission is requested at once and the answer arrives in
            // onRequestPermissionsResult with ringtoneType as its code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ringtoneType);
            return;
        }

        // Storage is already writable, so the stored type is mapped to its RingtoneManager
        // constant: 1 to ringtone, 2 to notification, 3 to alarm. Any other value sets nothing.
        switch (ringtoneType) {
            case 1:
                setRingtoneOrSound(rowNumber, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setRingtoneOrSound(rowNumber, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setRingtoneOrSound(rowNumber, RingtoneManager.TYPE_ALARM);
                break;
        }

        // Clears the pending request so a later permission or settings callback cannot replay it.
        permissionRequest = -1;
        pendingTrack = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist file, passing a maximum file
     * age. PlaylistManagerReceiver acts on the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED replies.
     * Callers pass 86400000 ms, which is 24 hours, or 0.
     */
    private void refreshPlaylistFile(long maxAgeMillisecs) {
        Intent expandIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1604263151_9ad303f9ca_PlaylistManager.class);
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263151_9ad303f9ca_playlist.json");
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(expandIntent);
    }

    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        // Cleared before the UI work is posted, so a recreated activity does not start the same
        // fetch again.
        infoTask = null;
        infoItem = null;
        if (handler != null) {
            // Dialog work is posted to the handler because this is reached from an info task's
            // result callback.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Dismisses the "getting track info" progress dialog before the info dialog
                    // opens.
                    removeDialog(3);
                    // A real result adds the fetched song title and a status block. With song
                    // title "X" the title becomes the item title, two line separators, then "X";
                    // the block has lines for online status, current and unique listeners, peak,
                    // maximum and bitrate.
                    if (result != null && result != DownloadResult.none()) {
                        String delim = System.getProperty("line.separator");
                        infoTitle = result.getSongTitle().length() > 0 ? item.title + delim + delim + result.getSongTitle() : item.title;
                        infoShoutcast = getString(result.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + delim
                                + getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + delim
                                + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + delim
                                + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + delim
                                + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
                    } else {
                        infoTitle = item.title;
                        infoShoutcast = "";
                    }

                    // Artist, album and year are blanked, so onPrepareDialog hides those sections
                    // for any item shown here.
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A live stream that yielded no data is remembered in lastBadHtml; asking for
                    // its info again skips the network fetch and shows the bare item at once.
                    if ((result == null || result == DownloadResult.none()) && item.type.isLiveStream()) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }

    }

    /**
     * SEQUENTIAL shows the plain shuffle icon in the secondary colour. SHUFFLE keeps the current
     * drawable and tints it with the primary colour, so the colour alone marks shuffle as on.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;

                case SHUFFLE:
                    color = primaryColor;
                    break;

                default:
                    shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            shuffleIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Changes the activity playlist first and the service playlist second, then updates the icon,
     * persists the mode and optionally shows a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String switchedMessage) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist p = null;
        if (this.audioService != null) {
            p = this.audioService.getPlaylist();
        }

        if (p != null) {
            p.shuffleMode = shuffleMode;
            // The service playlist is shuffled only when it does not already have the same order
            // as the activity's freshly shuffled playlist, which avoids shuffling one order twice.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !p.hasSameOrder(this.playlist))) {
                p.shuffle();
            }
        }

        this.updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = this.getSettingsPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Persisted under PLAYLIST_MODE, which getShuffleMode reads before anything else,
                // so the saved choice wins over the playlist's own mode.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (switchedMessage != null && switchedMessage.length() > 0) {
            showToast(switchedMessage);
        }
    }

    /**
     * OFF shows the repeat icon in the secondary colour, ONE_TRACK the repeat-one icon in the
     * primary colour, and ALL_TRACKS the repeat icon in the primary colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;

                case ONE_TRACK:
                    repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;

                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;

                default:
                    repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            repeatIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Sets the mode on the service and on the activity playlist, then updates the icon and
     * persists it under REPEAT_MODE, which getRepeatMode reads first.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String switchedMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        this.updateRepeatIcon(repeatMode);
        SharedPreferences prefs = this.getSettingsPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (switchedMessage != null && switchedMessage.length() > 0) {
            showToast(switchedMessage);
        }

    }

    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons, so every caller switches on the button constant passed
        // to onClick.
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    private void updatePlayPauseVisibility(boolean isPlaying) {
        // The pause button shows only when playing and the service holds this activity's playlist.
        // Playing another playlist therefore shows the play button, and exactly one of the two
        // buttons is visible.
        boolean playing = isPlaying && this.isPlaylistActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    private boolean cachedFileExists(String fileName) {
        // False when the cache service is not bound or the name is null or empty; otherwise the
        // service maps the name to a path checked on disk.
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    private boolean isNewHtml(String html) {
        // True for any non-null uri except the one stored after a failed live-stream info fetch.
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Remembers the request, then explains why write-settings access is needed. OK opens the
     * system screen for this package with request code 50, and onActivityResult resumes the
     * request from there.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int rowNumber) {
        this.permissionRequest = ringtoneType;
        this.pendingTrack = rowNumber;
        String msg = this.getString(R.string.write_settings_permission_request);
        this.showConfirmDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev849382.app975363"));
                        Audioplayer_1604263151_9ad303f9ca.this.startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        permissionRequest = -1;
                        pendingTrack = -1;
                        break;
                }

            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                permissionRequest = -1;
                pendingTrack = -1;
            }
        });

    }

    // Takes over the service's play position and state when the service plays an equal playlist,
    // then hands the given playlist to the service.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.initialize();
                // When the service's playlist equals the activity's current one, the index search
                // is skipped and only the state is copied over. When it matches neither the
                // current nor the new playlist, the method returns and the service keeps playing
                // its own list.
                if (!servicePlaylist.isEqualTo((Object) this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keep the service's index only if it points at the item the service is playing
                    // in the new list. Otherwise find that item in the new playlist, first as an
                    // item and then by its uri.
                    int index = servicePlaylist.getCurrentIndex();
                    // For example, with service index 3, if item 3 of the new list is not the
                    // service's current item, that item is looked up in the new list and, if found
                    // at 5, the index becomes 5.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the service state lets the list rows show whether the current track is
                // playing or paused.
                newPlaylist.playbackState = this.audioService.getState();
            }
            // Also reached when the service had no playlist, in which case the new playlist is
            // handed over without any index matching.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.errorCount = 0;
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Created once with an empty text and reused; null or empty messages never reach it.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    private void setTotalTimeText(String timeText) {
        // The view is looked up lazily and cached; onStop does not reset this one, unlike the
        // title view.
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(timeText);
        }

    }

    private void applyThemeColor(int themeColor) {
        // -1 means no swatch colour was supplied, so the primary colour comes from the toolbar
        // theme attribute; if that attribute is missing, the current primary colour stays.
        if (themeColor == -1) {
            int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                int themeColor2 = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeRes));
                this.primaryColor = themeColor2;
            }
        } else {
            this.primaryColor = themeColor;
        }

        // Secondary starts equal to primary and is replaced by the theme's secondary colour
        // derived from primary when the theme attribute exists.
        this.secondaryColor = this.primaryColor;
        int secondaryThemeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (secondaryThemeRes != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, secondaryThemeRes), this.primaryColor);
        }

        // Transport buttons, title and times take the primary colour, while the shuffle and repeat
        // indicators take the secondary colour until their update methods retint them by mode.
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.primaryColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.primaryColor);
        }

        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(this.primaryColor);
        }

    }

    private void setRingtoneOrSound(int rowNumber, int ringtoneType) {
        // Checks run in order: external storage mounted, playlist present, row valid and item
        // found, item not a live stream, and ringtone requests only on a device with a phone
        // radio. Each failure shows a long toast.
        if (!isExternalStorageReady()) {
            // getRingtoneTypeName throws for anything but the three RingtoneManager types, so
            // callers must pass one of those.
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else if (this.playlist != null) {
            AudioItem item = null;
            if (this.playlist.isValidIndex(rowNumber)) item = this.playlist.getItem(rowNumber);
            if (item != null) {
                if (item.type.isLiveStream()) {
                    String message =
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(ringtoneType));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else if (!isCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    // SetRingtoneService receives the item, the playlist's folder and the type;
                    // its replies are the broadcasts SetRingtoneReceiver is registered for.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

    }

    private void setCurrentTimeText(String timeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeText);
        }

    }

    private void playTrackAt(int trackIndex) {
        // The playlist index is set first so the service, which gets this playlist below, starts
        // from the chosen track.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.trackList.getAdapter();
        AudioItem item = null;
        // Nothing is played unless the adapter returns an item at that row and a service is bound.
        if (adapter != null) item = (AudioItem) adapter.getItem(trackIndex);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.errorCount = 0;
            this.audioService.setAutoResume(false);
            // The service is told which track to play through the TRACK_INDEX extra on its own
            // play action.
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Dropping the title view makes refreshPlaybackUi treat the title as unset and replace
            // it with the service's now-playing text.
            this.trackTitleView = null;
            // The same play intent is used to bind when no connection is up; otherwise the UI is
            // refreshed at once.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }

        }

    }

    private String getRingtoneTypeName(int ringtoneType) {
        int typeNameId;
        // Maps TYPE_ALARM, TYPE_NOTIFICATION and TYPE_RINGTONE to their display names for the
        // error toasts; any other value throws IllegalArgumentException.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                typeNameId = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeNameId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                typeNameId = R.string.ringtone;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }

        return getString(typeNameId);
    }

    private void setTrackTitle(String titleText) {
        // currentTitle is updated even if the view cannot be found, so the text is still saved and
        // compared later.
        currentTitle = titleText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(titleText);
        }

    }

    /**
     * Publishes an empty playlist shell carrying this activity's id, modes and owner class, then
     * asks the PlaylistManager to expand it from the four resource arrays and save the result to
     * the JSON file. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * reaches PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1604263151_9ad303f9ca_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1604263151_9ad303f9ca/playlist_8";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.ownerClassName = this.getClass().getName();
        // The shell is published before the EXPAND intent is sent, as savePlaylistFile also does
        // for SAVE.
        Audioplayer_1604263151_9ad303f9ca_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1604263151_9ad303f9ca_track_files);
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1604263151_9ad303f9ca_track_titles);
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1604263151_9ad303f9ca_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1604263151_9ad303f9ca_track_types);
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263151_9ad303f9ca_playlist.json");
        expandIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(expandIntent);
        this.startRefreshSpinner();
    }

    private void updateTrackList() {
        // Returns early before onCreate has found the RecyclerView.
        if (this.trackList == null) {
            return;
        }

        // The first call creates the adapter with this activity as click and context-menu
        // listener; later calls only swap in the new playlist.
        if (this.trackList.getAdapter() == null) {
            this.trackList.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1604263151_9ad303f9ca));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
            if (adapter != null) adapter.setPlaylist(this.playlist);
        }

        // The scroll position saved by saveListPosition is applied after the adapter has the data.
        this.restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            // Autoplay waits until both playlist and service exist; onServiceConnected runs the
            // same logic when the service arrives second.
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // The && binds tighter than ||, so this reads as stopped, or paused on a
                // different playlist. A track that is already playing or paused on this playlist
                // is never interrupted.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrackAt(this.autoPlayTrack);
                }

                this.autoPlayTrack = -1;
            } else {
                // Without a pending autoplay this returns before the flag reset below, which is
                // harmless because the flag is already false.
                if (!this.autoPlayPending) {
                    return;
                }

                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrackAt(0);
                }
            }

            // Cleared in both autoplay branches so later list updates never start playback again.
            this.autoPlayPending = false;
        }

    }

    private SharedPreferences getSettingsPrefs() {
        // Private preferences file holding the PLAYLIST_MODE and REPEAT_MODE keys.
        return this.getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.RepeatMode getRepeatMode() {
        // The saved value comes first. Since loadSavedRepeatMode falls back to OFF whenever the
        // preferences exist, the playlist and service fallbacks are reached only when prefs is
        // null.
        Playlist.RepeatMode repeatMode = this.loadSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Same order as getRepeatMode: saved value, then playlist, then service, then SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = this.loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = this.getSettingsPrefs();
        Playlist.RepeatMode repeatMode = null;
        if (prefs != null) {
            String modeString = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException when the stored string is not one of the
            // enum's constant names.
            repeatMode = Playlist.RepeatMode.valueOf(modeString);
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = this.getSettingsPrefs();
        Playlist.ShuffleMode shuffleMode = null;
        if (prefs != null) {
            String modeString = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            // The default is SEQUENTIAL's name, so a missing key reads as SEQUENTIAL.
            shuffleMode = Playlist.ShuffleMode.valueOf(modeString);
        }

        return shuffleMode;
    }

    private void restoreListPosition() {
        // Reads "listIndex" from the activity's own preferences, the file saveListPosition writes,
        // with 0 as the default.
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int scrollIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(scrollIndex);
            }
        }

    }

    private void saveListPosition() {
        if (this.layoutManager != null) {
            // -1 means no row is fully visible, for example in an empty list; it is stored as 0 so
            // restoreListPosition gets a valid position.
            int scrollIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollIndex == -1) scrollIndex = 0;
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollIndex);
                    if (this.playlist != null) {
                        // The player state and current track index are stored with the scroll
                        // position under "playerState" and "currentTrack".
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

    }

    private boolean isPlaylistActive() {
        // True only when the service is bound and its playlist is the same as the one this
        // activity shows; most transport actions and broadcasts depend on this check.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private boolean canWriteSystemSettings() {
        // From API 23 writing system settings needs an explicit grant, checked with
        // Settings.System.canWrite; older versions are always allowed.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    private boolean isCellularPhone() {
        boolean cell = true;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; otherwise any phone type other than NONE
        // does.
        if (tm != null) cell = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return cell;
    }

    private static boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private void startRefreshSpinner() {
        // When the refresh item does not exist yet, progressPending stays true so
        // onCreateOptionsMenu can start the spinner later.
        this.progressPending = true;
        if (this.refreshMenuItem != null) {
            this.progressPending = false;
            // The refresh item's action view is expanded to show the spinner and collapsed again
            // in stopRefreshSpinner.
            MenuItemCompat.expandActionView(this.refreshMenuItem);
        }

    }

    private void stopRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.progressPending = false;
    }

    private void refreshPlaybackUi() {
        // The seek bar is looked up on every call because onStop nulls it.
        this.progressBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.progressBar != null) {
            // Active path: the bar is enabled and filled from the service. Idle path: everything
            // resets to 0:00 with the no_track title.
            if (this.audioService != null && this.isPlaylistActive()) {
                this.progressBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.progressBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when none is set yet or it still shows no_track,
                    // so error or stream text already on screen is kept.
                    if (this.trackTitleView == null || this.currentTitle == null || this.currentTitle.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int progress = this.audioService.getCurrentPosition();
                    if (progress != -1) {
                        this.progressBar.setProgress(progress);
                        this.setCurrentTimeText(TimeFormat.format(progress));
                    } else {
                        this.progressBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    // A duration of -1 shows 0:00; otherwise, for example, a duration the
                    // formatter renders as 3:25 sets the total time to that text.
                    String text = duration != -1 ? TimeFormat.format(duration) : "0:00";
                    this.setTotalTimeText(text);
                    if (this.audioService.isPlaying()) {
                        // Starts the once-a-second progress polling; it continues only while the
                        // service keeps playing.
                        this.progressBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.progressBar.setProgress(0);
                }

                this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek, and only when the service is on this
                        // playlist; the time text follows the thumb in either case.
                        if (fromUser && Audioplayer_1604263151_9ad303f9ca.this.audioService != null) {
                            if (Audioplayer_1604263151_9ad303f9ca.this.isPlaylistActive()) {
                                Audioplayer_1604263151_9ad303f9ca.this.audioService.seekTo(progress);
                            }

                            Audioplayer_1604263151_9ad303f9ca.this.setCurrentTimeText(TimeFormat.format(progress));
                        }

                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                this.updatePlayPauseVisibility(this.audioService.isPlaying());
            } else {
                this.progressBar.setEnabled(false);
                this.progressBar.setProgress(0);
                this.updatePlayPauseVisibility(false);
                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.stopTimeBlink();
                // The list is redrawn so no row still shows a playing or paused state.
                RecyclerView.Adapter adapter = this.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void savePlaylistFile() {
        Intent saveIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.action.SAVE", null, this, Audioplayer_1604263151_9ad303f9ca_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604263151_9ad303f9ca_playlist.json");
        // Publishes the playlist to the manager before sending the SAVE intent.
        Audioplayer_1604263151_9ad303f9ca_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    private void startTimeBlink() {
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    private void stopTimeBlink() {
        // The time text is made visible again after stopping, since the blinker may have left it
        // hidden.
        if (this.blinker != null && this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as an unset adapter position, are ignored.
        if (position >= 0) {
            this.playTrackAt(position);
            getAnalyticsEventName();
            this.getActivityTitleForAnalytics();
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
        // Group ids name the action and the item id carries the row; onContextItemSelected decodes
        // both.
        if (this.playlist != null && this.playlist.isValidIndex(itemIndex)) {
            AudioItem item = this.playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the row resolves to an item, which then also
                // titles the menu.
                menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is offered only on devices with a phone radio, matching the check
            // in setRingtoneOrSound.
            if (this.ringtoneEnabled && this.isCellularPhone()) {
                menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1604263151_9ad303f9ca_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared ParentChecker with the "material" key.
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code requestWriteSettingsPermission uses when opening the system
        // write-settings screen.
        if (requestCode == 50) {
            boolean canWrite = this.canWriteSystemSettings();
            if (canWrite) {
                // With settings access granted, the stored request continues into the storage
                // permission step; a denial drops it.
                if (this.permissionRequest != -1 && this.pendingTrack != -1) {
                    this.setRingtoneWithPermission(this.permissionRequest, this.pendingTrack);
                }
            } else {
                this.permissionRequest = -1;
                this.pendingTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the activity playlist to the service and starts it at the playlist's
            // current index, or 0 without a playlist, with PLAYER_TYPE 0.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.errorCount = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, it moves to the previous track itself;
                // otherwise only the local index moves and the list is redrawn.
                if (this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Same split as previous: the service advances when active, otherwise the local
                // playlist advances with reason MANUAL.
                if (this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between the two shuffle modes and toasts the new state.
                Playlist.ShuffleMode mode = this.getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each.
                Playlist.RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }

        }
    }

    /**
     * The item id carries the row and the group id carries the action. onCreateItemContextMenu adds
     * groups 1 to 4 and 6. Groups 11 to 19 are handled here as well, with the same row encoding.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The row was stored as the menu item id, so INVALID_POSITION, which is -1, means no row.
        int rowNumber = menuItem.getItemId();
        if (rowNumber != ListView.INVALID_POSITION) {
            Intent intent = null;
            switch (menuItem.getGroupId()) {
                case 1:
                    // Types 1 to 3 first need write-settings access on API 23 and later, then
                    // storage permission; each step can resume the same row later.
                    if (this.ringtoneEnabled) {
                        if (this.canWriteSystemSettings()) {
                            this.setRingtoneWithPermission(1, rowNumber);
                        } else {
                            this.requestWriteSettingsPermission(1, rowNumber);
                        }
                    }
                    break;

                case 2:
                    if (this.notificationEnabled) {
                        if (this.canWriteSystemSettings()) {
                            this.setRingtoneWithPermission(2, rowNumber);
                        } else {
                            this.requestWriteSettingsPermission(2, rowNumber);
                        }
                    }
                    break;

                case 3:
                    if (this.alarmEnabled) {
                        if (this.canWriteSystemSettings()) {
                            this.setRingtoneWithPermission(3, rowNumber);
                        } else {
                            this.requestWriteSettingsPermission(3, rowNumber);
                        }
                    }
                    break;

                case 4:
                    if (this.shareEnabled) {
                        if (this.playlist != null) {
                            AudioItem item = this.playlist.getItem(rowNumber);
                            if (item != null) {
                                String playing = getNowPlayingText(item);
                                // An item with no title and no uri yields an empty text, so the
                                // share falls back to the app name.
                                if (playing.length() == 0) {
                                    playing = getString(R.string.listening_to, AppIdentifiers.getAppName(this, this.appId));
                                }

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", playing);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(rowNumber);
                        if (item != null) {
                            // Storing the item before showDialog(3) lets onPrepareDialog start the
                            // info fetch for it.
                            this.infoItem = item;
                            this.showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(rowNumber);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            // The play and load PendingIntents take separate ids from IdGenerator
                            // as request codes, so the two are not treated as one PendingIntent.
                            int pendingIntentId = IdGenerator.next();
                            Playlist currentPlaylist = this.playlist;
                            String title = item.title;
                            // The play intent starts the chosen row of this playlist once the
                            // download finishes; it carries the playlist id, manager prefix, title
                            // and a PendingIntent that loads the playlist file.
                            Intent playIntent = new Intent("com.mivorio.dev849382.app975363.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", rowNumber);
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID", currentPlaylist.id);
                            }

                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1604263151_9ad303f9ca_PlaylistManager.getIntentPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", title);
                            }

                            Intent loadIntent = Audioplayer_1604263151_9ad303f9ca_PlaylistManager.createLoadIntent(this, "Audioplayer_1604263151_9ad303f9ca_playlist.json");
                            playIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, pendingIntentId, playIntent, 0);
                            if (playPendingIntent == null) {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            } else {
                                // A bound cache service starts the download directly; otherwise a
                                // DOWNLOAD intent with AUTOPLAY true carries the play
                                // PendingIntent.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.startDownload(item.uri, false, true, playPendingIntent);
                                } else {
                                    Intent autoPlayIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    autoPlayIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", item.uri);
                                    autoPlayIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
                                    autoPlayIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    this.startService(autoPlayIntent);
                                }

                                getAnalyticsEventName();
                                this.getActivityTitleForAnalytics();
                            }
                        }
                    }
                    break;

                case 12:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(rowNumber);
                        // Downloads only non-live items marked downloadable, without autoplay,
                        // through the bound service or else a DOWNLOAD intent.
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback here.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem item = this.playlist.getItem(rowNumber);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.uri);
                        }
                    }
                    break;

                case 14:
                case 15:
                    // Both groups play the chosen row through playTrackAt.
                    this.playTrackAt(rowNumber);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                    break;

                case 16:
                    // Pause applies only when the row is the current track of the playlist the
                    // service is playing.
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(rowNumber)) {
                        this.audioService.errorCount = 0;
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;

                case 17:
                    // Stop has the same current-row guard as pause.
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(rowNumber)) {
                        this.audioService.errorCount = 0;
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;

                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean updateView = false;
                        // For the current row playback seeks to 0 and the saved progress is reset;
                        // for any other row only the saved progress is reset, which needs the
                        // cache service.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(rowNumber)) {
                            this.audioService.errorCount = 0;
                            this.audioService.setAutoResume(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(rowNumber), 0);
                            }

                            updateView = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(rowNumber), 0);
                            updateView = true;
                        }

                        if (updateView) {
                            RecyclerView.Adapter adapter = this.trackList.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // Deletes the cached file through the bound service, or a DELETE intent when
                    // it is not bound.
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(rowNumber);
                        if (item != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(item.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", item.uri);
                                this.startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups go to the superclass; every handled group returns true even
                    // when its guard skipped the action.
                    return super.onContextItemSelected(menuItem);
            }
        } else {
            return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1604263151_9ad303f9ca_activity_title);
        // The controls layout is inflated into the ViewStub before any button lookup, since the
        // buttons live in that layout.
        ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if (inflated == null) controlsStub.setVisibility(View.GONE);
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton modeButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (modeButton != null) {
            modeButton.setOnClickListener(this);
        }

        modeButton = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (modeButton != null) {
            modeButton.setOnClickListener(this);
        }

        // The list and its layout manager must exist before updateTrackList or restoreListPosition
        // run later in this method.
        this.trackList = (RecyclerView) this.findViewById(R.id.recycler);
        this.trackList.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.trackList.setLayoutManager(this.layoutManager);
        if (this.appId == -1) {
            this.appId = AppIdentifiers.getAppId(this);
        }

        boolean trackInfoPending = false;
        // Restores the info dialog, cached title, spinner and expandable state. A saved infoItem
        // means a fetch was in progress, which also counts as track info pending.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            // Key matches the one written in onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.infoItem != null) {
                trackInfoPending = true;
            }

            this.infoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.infoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.infoYear = savedInstanceState.getString("TrackInfoYear");
            this.infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.infoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.currentTitle = savedInstanceState.getString("StatusText");
            if (this.currentTitle != null) this.setTrackTitle(this.currentTitle);
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // The autoplay track is read only on a fresh launch, so recreating the activity does
            // not restart playback.
            this.autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // For example, launching from a notification sets fromNotification true, so playback the
        // user left running is not restarted.
        this.autoPlayPending = savedInstanceState == null && !fromNotification;
        // When the manager is not already loading, an expandable playlist is loaded from its file
        // and a plain one is built from the resource arrays at once.
        if (!Audioplayer_1604263151_9ad303f9ca_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1604263151_9ad303f9ca_track_types, R.array.Audioplayer_1604263151_9ad303f9ca_track_files);
            if (this.playlistExpandable) {
                this.refreshPending = true;
                // The file may be up to 86400000 ms (24 hours) old, but 0 is passed when the info
                // dialog was showing or pending.
                this.refreshPlaylistFile(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1604263151_9ad303f9ca/playlist_8";
                // fromResources returns the expander used for the rest of the build, so its result
                // is kept.
                expander = expander.fromResources(this, R.array.Audioplayer_1604263151_9ad303f9ca_track_files, R.array.Audioplayer_1604263151_9ad303f9ca_track_titles, R.array.Audioplayer_1604263151_9ad303f9ca_track_descriptions, R.array.Audioplayer_1604263151_9ad303f9ca_track_types);
                expander.buildMode = Playlist.BuildMode.AUTOMATIC;
                expander.shuffleMode = this.getShuffleMode();
                expander.repeatMode = this.getRepeatMode();
                expander.ownerClassName = this.getClass().getName();
                this.playlist = expander.build();
                this.updateTrackList();
            }
        } else {
            // A load already in progress will report through PlaylistManagerReceiver; a fresh
            // launch only recomputes whether the refresh entry is needed.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1604263151_9ad303f9ca_track_types, R.array.Audioplayer_1604263151_9ad303f9ca_track_files);
                this.refreshPending = this.playlistExpandable;
            }

            if (Audioplayer_1604263151_9ad303f9ca_PlaylistManager.isExpanding(this)) {
                this.startRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) this.displayRotation = display.getRotation();
        // -1 selects the theme's toolbar colour until onToolbarSwatchReady supplies a swatch.
        this.applyThemeColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        // Dialog 2 is the track-info dialog and dialog 3 the indeterminate progress shown while
        // info is fetched.
        switch (dialogId) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag keeps onSaveInstanceState from saving the dialog as
                        // still open.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog also cancels the fetch and forgets the
                        // item, so its result never opens the info dialog.
                        if (Audioplayer_1604263151_9ad303f9ca.this.infoTask != null) {
                            Audioplayer_1604263151_9ad303f9ca.this.infoTask.cancel(true);
                            Audioplayer_1604263151_9ad303f9ca.this.infoTask = null;
                            Audioplayer_1604263151_9ad303f9ca.this.infoItem = null;
                            removeDialog(3);
                        }

                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem item;
        // The share entry is always shown as an action with the share icon when enabled, and
        // removed otherwise.
        if (this.shareMenuEnabled) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh entry is kept only for file-backed playlists; a spinner requested before the
        // menu existed starts here.
        if (this.refreshPending) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.startRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels an outstanding info fetch so its callback does not post dialog work to a
        // destroyed activity.
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.infoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        Playlist.RepeatMode repeatMode;
        Playlist.ShuffleMode shuffleMode;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so updateTrackList restores it
                // when the expanded list arrives.
                this.saveListPosition();
                this.expandPlaylist();
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                // Repeat items act only when a playlist exists and pass no toast text.
                if (this.playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    this.setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    this.setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    this.setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.share:
                String playing = "";
                // With a track loaded, the service's now-playing text is used unless it is empty
                // or reads no_track; a remote item adds its uri after a space.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        playing = this.getString(R.string.listening_to, title);
                    }

                    AudioItem item = this.audioService.getCurrentItem();
                    if (item != null && item.isRemote()) {
                        if (playing.length() > 0) {
                            playing = playing + " ";
                        }
                        playing = playing + item.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    playing = this.getNowPlayingText(this.playlist.getCurrentItem());
                }

                // Any empty result falls back to the app name in the listening_to format.
                if (playing.length() == 0) {
                    playing = this.getString(R.string.listening_to, AppIdentifiers.getAppName(this, this.appId));
                }

                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", playing);
                this.startActivity(intent);
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                this.setShuffleMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                this.setShuffleMode(shuffleMode, null);
                break;

            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list position and player state each time the activity leaves the foreground.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View headingView;
        View headingLine;
        TextView textView;
        if (id == 2) {
            // Each section, artist, album, year, the status block and description, is shown with
            // its heading and divider only when its text is non-empty; the title falls back to
            // track_has_no_title.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(this.infoTitle != null && this.infoTitle.length() > 0 ? this.infoTitle : this.getString(R.string.track_has_no_title));
                }

                headingView = this.trackInfoView.findViewById(R.id.artist_heading);
                headingLine = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.infoArtist != null && this.infoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = this.trackInfoView.findViewById(R.id.album_heading);
                headingLine = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.infoAlbum != null && this.infoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = this.trackInfoView.findViewById(R.id.year_heading);
                headingLine = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.infoYear != null && this.infoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.infoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                headingLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.infoShoutcast != null && this.infoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.infoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = this.trackInfoView.findViewById(R.id.description_heading);
                headingLine = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.infoDescription != null && this.infoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(this.infoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Scrolling is posted so it runs after the dialog lays out the new
                            // text, restoring the saved offset.
                            scroller.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroller.scrollTo(0, Audioplayer_1604263151_9ad303f9ca.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that matches the item: stream info for live streams, asset
            // info for bundled files, remote info otherwise.
            final AudioItem item = this.infoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A stream uri recorded in lastBadHtml skips the network and shows the bare
                    // item at once.
                    if (this.isNewHtml(item.uri)) {
                        this.infoItem = item;
                        InfoTask.Listener callback = new InfoTask.Listener() {
                            public final void onResult(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(callback);
                        this.infoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        this.showTrackInfo(item, DownloadResult.none());
                    }
                } else {
                    this.infoItem = item;
                    InfoTask.Listener callback = new InfoTask.Listener() {
                        public final void onResult(DownloadResult result) {
                            showTrackInfo(item, result);
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        this.infoTask = task;
                        try {
                            AssetManager am = this.getAssets();
                            String uri = item.uri;
                            // Assets sit under the playlist folder when one is set; for example
                            // folder "tracks" and uri "a.mp3" open "tracks/a.mp3".
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }

                            AssetFileDescriptor afd = am.openFd(uri);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            this.infoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Audioplayer_1604263151_9ad303f9ca.this.removeDialog(3);
                                        Toast.makeText(Audioplayer_1604263151_9ad303f9ca.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        this.infoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1604263151_9ad303f9ca.this.removeDialog(3);
                        Toast.makeText(Audioplayer_1604263151_9ad303f9ca.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        SubMenu submenu;
        if (menuItem != null) {
            submenu = menuItem.getSubMenu();
            if (submenu != null) {
                // Checks the radio item matching the current shuffle mode each time the menu is
                // shown.
                menuItem = submenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            submenu = menuItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                // OFF is the default check; ONE_TRACK and ALL_TRACKS select their own items.
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }

                MenuItem checkedMenuItem = submenu.findItem(menuItemId);
                if (checkedMenuItem != null) {
                    checkedMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 come from setRingtoneWithPermission and map to RingtoneManager
        // types 1, 2 and 4, that is TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. A result of 0
        // is PERMISSION_GRANTED.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtoneOrSound(this.pendingTrack, 1);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtoneOrSound(this.pendingTrack, 2);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtoneOrSound(this.pendingTrack, 4);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The pending request is cleared after any result, granted or not.
        this.permissionRequest = -1;
        this.pendingTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For file-backed playlists the manager's status decides: EXPANDED re-expands from
        // resources, SAVED reloads the file with a 24-hour maximum age.
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1604263151_9ad303f9ca_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.refreshPlaylistFile(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate reads back; infoItem is saved only while a
        // fetch is in progress.
        if (this.infoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.infoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the open dialog's view just before saving.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scroller = this.trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                this.trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.infoTitle);
        outState.putString("TrackInfoAlbum", this.infoAlbum);
        outState.putString("TrackInfoArtist", this.infoArtist);
        outState.putString("TrackInfoYear", this.infoYear);
        outState.putString("TrackInfoShoutcast", this.infoShoutcast);
        outState.putString("TrackInfoDescription", this.infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.refreshPending);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.currentTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read from PodcastPreferences on every start.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // The bind is skipped while a connection is up or still pending, so only one bind is
        // outstanding; onStop releases it.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev849382.app975363.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            // bindService's result is stored, so a failed bind is retried on the next start.
            this.cacheBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter intentFilter;
        // Each receiver is created and registered once per start; onStop unregisters it and nulls
        // the field so the next start registers again.
        if (this.audioReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }

        if (this.ringtoneReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }

        if (this.playlistReceiver == null) {
            intentFilter = new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }

        // Shows the current state before any connection callback; onServiceConnected refreshes
        // again once the service arrives.
        this.refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves a file-backed playlist unless a save is already running.
        if (this.playlistExpandable && !Audioplayer_1604263151_9ad303f9ca_PlaylistManager.isSaving(this)) {
            this.savePlaylistFile();
        }

        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        // Unbinds even a bind that has not connected yet, then resets both flags so onStart binds
        // anew.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.audioCacheService = null;
        }

        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Views are dropped and looked up again later; a null progressBar also ends the progress
        // polling.
        this.trackTitleView = null;
        this.progressBar = null;
        this.stopRefreshSpinner();
        this.stopTimeBlink();
    }

    @Override
    protected void onToolbarSwatchReady(int dominantSwatch, int contrastSwatch) {
        // -1 means no dominant swatch, which leaves the controls' background as it was.
        if (dominantSwatch != -1) {
            this.headerColor = dominantSwatch;
            LinearLayout dataPanel = (LinearLayout) this.findViewById(R.id.music_controls);
            if (dataPanel != null) dataPanel.setBackgroundColor(this.headerColor);
        }

        // The contrast swatch tints the controls; -1 there makes applyThemeColor use the theme
        // colour.
        this.applyThemeColor(contrastSwatch);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for RINGTONE_SET and SetRingtoneService ERROR broadcasts.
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

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Decide whether to hand the playlist to the service before this.playlist is replaced.
            // The isSamePlaylist test must compare against the playlist the activity showed until now. The
            // flag is false when no service is bound or when the service holds an unrelated
            // playlist, so another playlist's playback is left alone.
            boolean assignToService = true;
            if ("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    assignToService = false;
                }
                // Modes come from the saved preferences, so a loaded file cannot override the
                // user's shuffle and repeat choice.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audioplayer_1604263151_9ad303f9ca_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing runs before the list update, so the new playlist already carries the
                    // service's index and state when the rows are drawn.
                    syncServicePlaylist(playlist);
                    updateTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded playlist is written back to the file at once; the expanded case
                    // relies on SAVE_AFTER_EXPANDING instead.
                    savePlaylistFile();
                    if (assignToService) {
                        // assignToService is false whenever audioService is null, so the service
                        // is known to exist here.
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }

                    refreshPlaybackUi();
                    // Paused playback of this playlist makes the time text blink, as in
                    // onServiceConnected.
                    if (audioService != null && isPlaylistActive()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
                return;
            }

            if ("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable file means the playlist is built again by expanding the resource
                // arrays.
                expandPlaylist();
                return;
            }

            if ("com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    assignToService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audioplayer_1604263151_9ad303f9ca_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (assignToService) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }

                // The spinner stops even when the manager published no playlist.
                stopRefreshSpinner();
                return;
            }

            if (!"com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev849382.app975363.Audioplayer_1604263151_9ad303f9ca.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR broadcasts carrying a STATUS extra are read; valueOf throws when the
                // extra is not a PlaylistStatus constant name.
                String statusString = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        // An expansion error stops the spinner; other statuses change nothing.
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the service plays another playlist, so that playback
            // never changes this screen.
            if (!Audioplayer_1604263151_9ad303f9ca.this.isPlaylistActive()) {
                return;
            }

            if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
                intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState constant name, otherwise valueOf
                // throws.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    // Preparing shows the pause button, stops blinking and resets the position to
                    // 0:00 ahead of the new track.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        Audioplayer_1604263151_9ad303f9ca.this.updatePlayPauseVisibility(true);
                        Audioplayer_1604263151_9ad303f9ca.this.stopTimeBlink();
                        if (progressBar != null) progressBar.setProgress(0);
                        Audioplayer_1604263151_9ad303f9ca.this.setCurrentTimeText("0:00");
                        break;

                    // Stopped resets bar and time, shows the play button and blanks the title
                    // unless it already reads no_track.
                    case Stopped:
                        if (Audioplayer_1604263151_9ad303f9ca.this.progressBar == null) {
                            Audioplayer_1604263151_9ad303f9ca.this.progressBar = (SeekBar) Audioplayer_1604263151_9ad303f9ca.this.findViewById(R.id.seekbar);
                        }

                        if (Audioplayer_1604263151_9ad303f9ca.this.progressBar != null) {
                            Audioplayer_1604263151_9ad303f9ca.this.progressBar.setProgress(0);
                        }

                        Audioplayer_1604263151_9ad303f9ca.this.setCurrentTimeText("0:00");
                        Audioplayer_1604263151_9ad303f9ca.this.updatePlayPauseVisibility(false);
                        Audioplayer_1604263151_9ad303f9ca.this.stopTimeBlink();
                        if (Audioplayer_1604263151_9ad303f9ca.this.currentTitle != null && !Audioplayer_1604263151_9ad303f9ca.this.currentTitle.equals(Audioplayer_1604263151_9ad303f9ca.this.getString(R.string.no_track))) {
                            Audioplayer_1604263151_9ad303f9ca.this.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // Playing does a full refresh, which also restarts progress polling, and
                        // stops any blinking from an earlier pause.
                        Audioplayer_1604263151_9ad303f9ca.this.refreshPlaybackUi();
                        Audioplayer_1604263151_9ad303f9ca.this.updatePlayPauseVisibility(true);
                        Audioplayer_1604263151_9ad303f9ca.this.stopTimeBlink();
                        break;

                    case Paused:
                        Audioplayer_1604263151_9ad303f9ca.this.updatePlayPauseVisibility(false);
                        Audioplayer_1604263151_9ad303f9ca.this.startTimeBlink();
                        break;

                    default:
                        break;
                }

                // Every state change redraws the list so the rows show the new state.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1604263151_9ad303f9ca.this.progressBar != null) {
                    // SEEK_POSITION defaults to 0 when missing.
                    int progress = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);
                    Audioplayer_1604263151_9ad303f9ca.this.progressBar.setProgress(progress);
                    Audioplayer_1604263151_9ad303f9ca.this.setCurrentTimeText(TimeFormat.format(progress));
                }
            } else if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. While stopped with a real title on screen,
                // incoming text is blanked, so a stopped player does not show a track name.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (Audioplayer_1604263151_9ad303f9ca.this.audioService != null && Audioplayer_1604263151_9ad303f9ca.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1604263151_9ad303f9ca.this.currentTitle != null && !Audioplayer_1604263151_9ad303f9ca.this.currentTitle.equals(Audioplayer_1604263151_9ad303f9ca.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = Audioplayer_1604263151_9ad303f9ca.this.getString(R.string.no_track);
                }

                Audioplayer_1604263151_9ad303f9ca.this.setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)) {
                // Errors replace the title text, where the next now-playing update can overwrite
                // them.
                String errorMessage = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1604263151_9ad303f9ca.this.setTrackTitle(errorMessage);
                }
            }

        }
    }

    /**
     * Reconciles cache state with files on disk and the player. Its activity field must be set
     * before execute, since every step reads through it.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
        Audioplayer_1604263151_9ad303f9ca activity;

        // Brings the cache state of every playlist item in line with the files on disk and the player state.
        @Override
        protected final Object doInBackground(Object... params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Both settings are read once per pass, so changes during the loop apply only on
                // the next run.
                boolean keepCached = CacheSettings.isCachingEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item stands in, so no row
                    // counts as current.
                    AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    // isCancelled is checked on each item, so cancelling in onStop ends the loop
                    // early.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A complete entry whose file is gone, or is kept while caching is
                                // off, is marked incomplete; a downloaded but not complete entry
                                // becomes complete if its file is kept, otherwise NONE.
                                if (cacheItem.complete) {
                                    if (!(keepCached && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setComplete(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // QUEUED entries start downloading when auto-download is on; a
                                // non-current entry still marked PLAYING or STREAMING is reset to
                                // STOPPED.
                                if (autoDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused, and unchanged otherwise.
                            if (samePlaylist && isCurrent) {
                                CacheItem.CacheState newStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // With no service, only the complete and downloaded reconciliation runs,
                    // because no item can be current.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.complete) {
                                    if (keepCached && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setComplete(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepCached && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setComplete(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            // Returned boxed, so onPostExecute casts it back to Boolean.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // The list is redrawn only when some status changed and the task was not cancelled.
            if ((!isCancelled()) && (changed) && (activity.trackList != null)) {
                RecyclerView.Adapter adapter = this.activity.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
