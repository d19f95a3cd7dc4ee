/*
 * An Android activity that lists audio tracks built from resource arrays and plays them through a
 * bound AudioService, with a bound AudioCacheService handling downloads. On start it binds both
 * services and registers local broadcast receivers for playback state, ringtone results and
 * playlist manager events; on stop it undoes all of that and saves an expandable playlist. A
 * playlist that can be expanded is loaded or rebuilt by the PlaylistManager service, which returns
 * it through a static last-playlist slot and a broadcast. Row context menus set a track as
 * ringtone, notification or alarm sound after permission checks, share it, show track info through
 * background tasks and dialogs 2 and 3, or control caching and playback. Shuffle and repeat modes
 * are kept in shared preferences and mirrored onto both the activity's playlist and the service's
 * playlist.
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
 * The activity is its own click listener for the control bar and its own row-tap and row
 * context-menu listener for the playlist adapter. The fields below carry state across permission
 * prompts, options menu rebuilds and configuration changes.
 */
public class Audioplayer_1604262893_e2ae5190cc extends MivorioActivity  implements  	View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	private static boolean firstRun = true;

	/**
	 * Set when a refresh spinner is wanted but the refresh menu item does not exist yet;
	 * onCreateOptionsMenu starts the spinner when it sees it true. It is saved across recreation.
	 */
	private boolean refreshSpinning;
	/**
	 * Whether the options menu keeps its refresh item; it is true only when the playlist can be
	 * expanded.
	 */
	private boolean needRefreshAction;
	private int swatchColor;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean notificationEnabled = true;
	private boolean autoStartTrack;
	private boolean playlistExpandable;
	private boolean shareMenuEnabled = true;
	private boolean ringtoneEnabled = true;
	private String statusText;
	/**
	 * The sound-type request code and playlist position awaiting a permission answer; -1 in both
	 * means nothing is pending. They are reset once the request is granted, denied or cancelled.
	 */
	private int pendingType = -1;
	private int pendingIndex = -1;
	/**
	 * True from the moment bindService is called until onStop unbinds, so onStart does not bind
	 * the audio service a second time while a bind is still in flight.
	 */
	private boolean bindingPending;
	private AudioCacheService cacheService;
	private MenuItem refreshItem;

	/**
	 * Registered in onStart and unregistered in onStop for the success and error broadcasts sent
	 * by SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET".equals(action)){
			} else if ("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR".equals(action)){
			}
		}
	}
	private SetRingtoneReceiver ringtoneReceiver;

	// Request codes 1, 2 and 3 stand for ringtone, notification sound and alarm sound.
	private void setIfPermitted(int ringtoneType, int index) {
		// Stored before any prompt because onRequestPermissionsResult only receives the request
		// code; it needs pendingIndex to find the playlist position afterwards.
		pendingType = ringtoneType;
		pendingIndex = index;
		if (ContextCompat.checkSelfPermission(	this,	Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When the user has denied before, an explanation dialog comes first. Only its OK
			// button goes on to the system prompt, with pendingType as the request code so the
			// answer maps back to 1, 2 or 3; cancel or dismiss clears the pending pair.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(	getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(	Audioplayer_1604262893_e2ae5190cc.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							//Cancel the permission request
							pendingType = -1;
							pendingIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						// Cancel the permission request
						pendingType = -1;
						pendingIndex = -1;
					}
				});
			}	else	{
				// No explanation is needed, so the system prompt is shown at once; its answer
				// arrives in onRequestPermissionsResult under the same request code.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
			}
		}	else	{	//Permission is already available
			// With permission already held, the request code maps straight to a RingtoneManager
			// type; for example code 2 becomes TYPE_NOTIFICATION. Any other code sets nothing but
			// still clears the pending pair.
			switch(ringtoneType)	{
			case 1:
				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			}
			pendingType = -1;
			pendingIndex = -1;
		}
	}

	/**
	 * Callback for the asset and remote info tasks. It copies the read tags into the activity's
	 * track-info fields and swaps the progress dialog 3 for the info dialog 2.
	 */
	private class TrackInfoReadyHandler implements TrackInfoCallback{

		Audioplayer_1604262893_e2ae5190cc activity;
		AudioItem item;

		public TrackInfoReadyHandler(Audioplayer_1604262893_e2ae5190cc activity, AudioItem item){
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onTrackInfo(TrackInfo info){
			// The file's tags, none when it could not be read. The description is the item's.
			String trackName = item.title, title = info != null ? info.title : null, description = null;
			String album = info != null ? info.album : null, artist = info != null ? info.artist : null, year = info != null ? info.year : null;
			// Clearing the pending item and task first marks the lookup finished, so a later
			// cancel of dialog 3 finds no task to cancel and onSaveInstanceState saves no lookup
			// to restart.
			activity.pendingItem = null;
			activity.infoTask = null;
			activity.removeDialog(3);
			// A missing or empty tag title falls back to the item's existing title. The item is
			// then updated, so a title read from the tags also shows in the playlist row from now
			// on.
			if (title == null || title.length() == 0){
				title = trackName;
			}
			item.title = title;
			if (description != null && description.length() > 0){
				item.description = description;
			}
			// The dialog shows the item's own description. Null fields become empty strings, and
			// onPrepareDialog hides any section whose text is empty.
			description = item.description;
			if (description == null){
				description = "";
			}
			if (album == null){
				album = "";
			}
			if (artist == null){
				artist = "";
			}
			if (year == null){
				year = "";
			}
			activity.trackInfoAlbum = album;
			activity.trackInfoArtist = artist;
			activity.trackInfoYear = year;
			activity.trackInfoDescription = description;
			activity.trackInfoTitle = title;
			// Tag lookups carry no stream data, so the stream section is blanked and the scroll
			// offset reset to the top before dialog 2 is shown.
			activity.trackInfoShoutcast = "";
			activity.trackInfoScrollY = 0;
			activity.showingTrackInfo = true;
			activity.showDialog(2);
		}
	}

	/**
	 * Listener for the live-stream info task; it forwards the download result to showTrackInfo,
	 * which builds the stream status text on the main thread.
	 */
	private class TrackLoadListener implements InfoTask.Listener {

		final Audioplayer_1604262893_e2ae5190cc activity;
		final AudioItem item;

		public TrackLoadListener(	final Audioplayer_1604262893_e2ae5190cc activity, final AudioItem item){
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onResult(final DownloadResult downloadResult){
			activity.showTrackInfo(item, downloadResult);
		}
	}

	/**
	 * App id used for the share fallback text; -1 until onCreate looks it up with AppIdentifiers.
	 */
	int themeId = -1;

	/**
	 * Asks, through an explanation dialog, for access to system settings; OK opens the system
	 * write-settings screen for this package with request code 50. onActivityResult then retries
	 * setIfPermitted with the stored type and index, while cancel or dismiss clears them.
	 */
	private void setIfPermittedWriteSettings(int type, int index) {
		pendingType = type;
		pendingIndex = index;
		showPermissionDialog(	getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + "com.mivorio.dev849382.app975363"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					//Cancel the permission request
					pendingType = -1;
					pendingIndex = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				// Cancel the permission request
				pendingType = -1;
				pendingIndex = -1;
			}
		});

	}

	/**
	 * Builds the share text for a track. With a title the result is the title, a bracketed list of
	 * whichever of artist, album and year are non-empty, and the uri for remote items; for example
	 * title Song, artist A and year 1999 give Song (A, 1999). Without a title only the uri is
	 * used, and a null item or one with neither title nor uri gives an empty string.
	 */
	private String describeItem(AudioItem item) {
		String describe = "";
		if (item != null) {
			String t = item.title;
			if (t == null || t.length() == 0) {
				t = item.uri;
				if (t != null && t.length() > 0) {
					describe = item.uri;
				}
			} else {
				boolean gotArtist = false;
				boolean gotAlbum = false;
				boolean gotYear = false;
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				if (artist != null && artist.length() > 0) {
					gotArtist = true;
				}
				if (album != null && album.length() > 0) {
					gotAlbum = true;
				}
				if (year != null && year.length() > 0) {
					gotYear = true;
				}
				if (gotArtist || gotAlbum || gotYear) {
					t += " (";
					if (gotArtist) {
						t += artist;
						if (gotAlbum) {
							t += ", " + album;
						}
						if (gotYear) {
							t += ", " + year;
						}
					} else if (gotAlbum) {
						t += album;
						if (gotYear) {
							t += ", " + year;
						}
					} else if (gotYear) {
						t += year;
					}
					t += ")";
				}
				// Remote items get their uri appended after a space, so the share text carries the
				// stream address as well as its description.
				if (item.isRemote()){
					if (t.length() > 0){
						t += " ";
					}
					t += item.uri;
				}
				describe = t;
			}
		}
		// A non-empty description is wrapped in the listening_to text.
		if (describe.length() > 0) {
			describe = getString(R.string.listening_to, describe);
		}
		return describe;
	}

	/**
	 * Background pass that reconciles each playlist item's cache record with the file on disk and
	 * with the track the audio service is on, returning true when any record changed. Its activity
	 * field must be set before execute, since doInBackground and onPostExecute read everything
	 * through it.
	 */
	final class CacheSyncTask extends AsyncTask{
		Audioplayer_1604262893_e2ae5190cc activity;

		@Override
		protected final void onCancelled(){
		}

		@Override
		protected final void onPostExecute(Object result){
			// A run cancelled by onStop skips the redraw even when records changed; otherwise any
			// change redraws the whole list.
			if (!isCancelled()) {
				boolean changed = (Boolean) result;
				if (changed && activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean changed = false;
			if (activity.playlist != null && activity.cacheService != null){
				boolean deleteAfterPlaying = CacheSettings.isCachingEnabled();
				boolean cacheAhead = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null){
					// The current item only counts when the service is on this same playlist;
					// otherwise an empty item is used, so no row can match as playing.
					boolean isPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					AudioItem playing = null;
					if (isPlaying){
						playing = activity.audioService.getCurrentItem();
					} else {
						playing = AudioItem.empty();
					}
					int l = activity.playlist.size();
					for (int i = 0; i < l; i++){
						// Checked before every item so that cancel(true) from onStop ends the loop
						// early instead of finishing the whole list.
						if (isCancelled()){
							break;
						}
						AudioItem item = activity.playlist.getItem(i);
						if (item != null){
							String busk = item.uri;
							boolean isPlayingThis = item.isSameAs(playing);
							if (activity.cacheService.hasItem(busk)){
								CacheItem cacheItem = activity.cacheService.getCacheItem(busk);
								// A record marked complete stays complete only when caching is
								// enabled and its file still exists in the cache folder; otherwise
								// its complete flag is cleared. The local delete flag only chooses
								// which state to keep; no file is removed in this pass.
								if (cacheItem.complete){
									boolean delete = false;
									if (deleteAfterPlaying){
										if (activity.cacheService != null){
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0){
												if (new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
													delete = true;
												}
											}
										}
									}
									if (!delete){
										activity.cacheService.setComplete(busk, false);
										changed = true;
									}
								} else {
									// An incomplete record in DOWNLOADED state is marked complete
									// when caching is on and its file exists, and otherwise falls
									// back to NONE; either way the list needs a redraw.
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED){
										boolean delete = false;
										if (deleteAfterPlaying){
											if (activity.cacheService != null){
												if (cacheItem.fileName != null && cacheItem.fileName.length() > 0){
													if (new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
														delete = true;
													}
												}
											}
										}
										if (delete){
											activity.cacheService.setComplete(busk, true);
										} else {
											activity.cacheService.setStatus(busk, CacheItem.CacheState.NONE);
										}
										changed = true;
									}
								}
								CacheItem.CacheState cacheState = cacheItem.state;
								if (cacheAhead && cacheState == CacheItem.CacheState.QUEUED){
									// Queued tracks are downloaded ahead when caching ahead is on.
									if (item.isDownloadable() && !item.type.isLiveStream()){
										activity.cacheService.download(item.uri);
									}
								} else {
									// A track stored as playing or streaming that is no longer current is marked stopped.
									if (cacheState == CacheItem.CacheState.PLAYING
											|| cacheState == CacheItem.CacheState.STREAMING)
									{
										// For example a row still stored as STREAMING while the
										// service now plays another track, or another playlist, is
										// set to STOPPED.
										if (!isPlaying || !isPlayingThis){
											activity.cacheService.setStatus(busk, CacheItem.CacheState.STOPPED);
											changed = true;
										}
									}
								}
							}
							if (isPlaying && isPlayingThis){
								// The current track gets the service's actual state.
								if (activity.audioService.isPlaying()){
									// Streaming takes precedence over plain playing. A service
									// that is neither playing nor paused leaves the current
									// track's record as it is.
									if (activity.audioService.isStreaming()){
										activity.cacheService.setStatus(busk, CacheItem.CacheState.STREAMING);
									} else {
										activity.cacheService.setStatus(busk, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								} else if (activity.audioService.isPaused()) {
									activity.cacheService.setStatus(busk, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					// Without a bound audio service no row can be the current track, so only the
					// complete and DOWNLOADED checks run and no playback state is touched.
					int l = activity.playlist.size();
					for (int i = 0; i < l; i++){
						if (isCancelled()){
							break;
						}
						AudioItem item = activity.playlist.getItem(i);
						if (item != null){
							String busk = item.uri;
							if (activity.cacheService.hasItem(busk)){
								CacheItem cacheItem = activity.cacheService.getCacheItem(busk);
								if (cacheItem.complete){
									boolean delete = false;
									if (deleteAfterPlaying){
										if (activity.cacheService != null){
											if (cacheItem.fileName != null && cacheItem.fileName.length() > 0){
												if (new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
													delete = true;
												}
											}
										}
									}
									if (!delete){
										activity.cacheService.setComplete(busk, false);
										changed = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED){
										boolean delete = false;
										if (deleteAfterPlaying){
											if (activity.cacheService != null){
												if (cacheItem.fileName != null && cacheItem.fileName.length() > 0){
													if (new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
														delete = true;
													}
												}
											}
										}
										if (delete){
											activity.cacheService.setComplete(busk, true);
										} else {
											activity.cacheService.setStatus(busk, CacheItem.CacheState.NONE);
										}
										changed = true;
									}
								}
							}
						}
					}
				}
			}
			// The boolean is boxed here and cast back to Boolean in onPostExecute.
			return changed;
		}
	}
	private CacheSyncTask cacheSyncTask;

	public class AudioCacheServiceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent) {
		}
	}

	/**
	 * Handles the audio service's local broadcasts while the activity is started. Every broadcast
	 * is dropped unless the service's playlist is this activity's, so another player's events
	 * never touch these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent) {
			String action = intent.getAction();
			if (!isPlayingThisPlaylist()) return;
			if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
				intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws when the extra is missing or is not the name of a
				// PlaybackState constant.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state){
				// Preparing resets the seek bar and clock to zero and shows the pause button while
				// the next track loads, with the title taken from the service.
				case Preparing:
					if (audioService != null) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					updatePlayButtons(true);
					stopBlinking();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				// Paused keeps the position on screen but blinks the current time until playback
				// resumes or stops.
				case Paused:
					updatePlayButtons(false);
					startBlinking();
					break;
				case Playing:
					refreshPlaybackUi();
					updatePlayButtons(true);
					stopBlinking();
					break;
				// The seek bar may have been cleared by onStop, so it is looked up again. The
				// title is blanked unless it already reads no_track, so the placeholder survives a
				// stop.
				case Stopped:
					if (seekBar == null){
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					updatePlayButtons(false);
					stopBlinking();
					if (statusText != null && !statusText.equals(getString(R.string.no_track))){
						setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Every state change redraws the rows so their playing markers follow the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position uses the same units as the seek bar's maximum, which
					// refreshPlaybackUi sets from the service's duration.
					int seekPos = intent.getIntExtra("com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormat.format(seekPos));
				}
			} else if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String t = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
				// An empty text shows the no_track placeholder. When the service is stopped and a
				// real title is shown, the new text is replaced by an empty title, matching what
				// the Stopped branch shows.
				if (t == null || t.length() == 0){
					t = getString(R.string.no_track);
				} else if (audioService != null) {
					if (audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null
							&& !statusText.equals(getString(R.string.no_track)))
					{
						t = "";
					}
				}
				setTrackTitle(t);
			} else if ("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)){
				// A service error replaces the title with its message; a broadcast without a
				// message leaves the title unchanged.
				String message = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
				if (message != null){
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument; back or an
	 * outside tap goes to the cancel listener instead.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).
				setMessage(message).
				setPositiveButton(android.R.string.ok, listener).
				setNegativeButton(android.R.string.cancel, listener).
				setOnCancelListener(cancelListener).create().
				show();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Request codes are the sound types set by setIfPermitted; only a first result of granted
		// runs setAsSound with the stored index. An empty result array counts as denied.
		switch (requestCode) {
		case 1:	{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
			}
		}
		break;
		case 2:	{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
		}
		break;
		case 3:	{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
			}
		}
		break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// The pending pair is cleared for every request code, including codes passed on to the
		// superclass.
		pendingType = -1;
		pendingIndex = -1;
	}

	/**
	 * True when the uri differs from the last live stream whose info lookup came back empty, which
	 * showTrackInfo stores in lastBadHtml; a null uri gives false, so no fetch is started for it.
	 */
	private boolean isNewBadHtml(String busk) {
		return busk != null && !busk.equals(lastBadHtml);
	}


	/**
	 * Shows exactly one of play and pause: pause only when playing is true and the service is on
	 * this playlist, play in every other case. Each button is looked up again while its field is
	 * still null.
	 */
	private void updatePlayButtons(boolean playing){
		boolean isPlayingThis = false;
		if (playing){
			isPlayingThis = isPlayingThisPlaylist();
		}
		if (playButton == null){
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null){
			if (isPlayingThis){
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null){
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null){
			if (isPlayingThis){
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Brings the controls in line with the service. With no service, or a service on another
	 * playlist, everything is reset, disabled and shows no_track; otherwise range, position, times
	 * and title come from the service and the one-second progress updater starts while playing.
	 */
	private void refreshPlaybackUi(){
		// Looked up fresh on every call because onStop clears seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null){
			if (audioService == null || !isPlayingThisPlaylist()){
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			seekBar.setEnabled(true);
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
				// The title is only replaced when none has been shown yet or it still reads
				// no_track, so a title set earlier by a broadcast is kept.
				boolean updateTitle = (trackTitleView == null)
						|| (statusText == null) || statusText.equals(getString(R.string.no_track));
				if (updateTitle){
					String title = audioService.getNowPlayingText();
					setTrackTitle(title);
				}
				int seek = audioService.getCurrentPosition();
				// A position or duration of -1 from the service shows as 0:00 with the bar at
				// zero.
				if (seek != -1) {
					seekBar.setProgress(seek);
					setCurrentTime(TimeFormat.format(seek));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int max = audioService.getDuration();
				if (max != -1) {
					setTotalTime(TimeFormat.format(max));
				} else {
					setTotalTime("0:00");
				}
				// progressUpdater reposts itself every second while playing, so it only needs
				// starting here when playback is already running.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}
			// A new listener replaces the earlier one on every refresh. Only user drags move
			// playback, and only while this playlist is the one playing; in either case the clock
			// follows the thumb.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && audioService != null){
						if (isPlayingThisPlaylist()) {
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormat.format(progress));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Colors for the player controls, overwritten by applyThemeColors: the accent marks active
	 * controls and text, the secondary color inactive indicators.
	 */
	private int accentColor = 0xdfffffff;
	private int secondaryColor = 0xdfffffff;
	/**
	 * SHUFFLE tints the icon with the accent color and SEQUENTIAL with the secondary color; only
	 * the non-shuffle cases reset the drawable itself.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			int color = 0;
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				color = secondaryColor;
				break;
			case SHUFFLE:
				color = accentColor;
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}


	/**
	 * Applies a shuffle mode to the activity's playlist and the service's playlist, reshuffling
	 * them when turning shuffle on, then updates the icon, stores the mode under PLAYLIST_MODE and
	 * shows the optional toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String notification) {
		Playlist currentPlaylist = playlist;
		if (currentPlaylist != null) {
			currentPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				currentPlaylist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				boolean isSamePlaylist = false;
				if (currentPlaylist != null) {
					// When the service's playlist already has the same order as the freshly
					// shuffled local one, as when both are the same object, the second shuffle is
					// skipped so the orders stay in step.
					isSamePlaylist = servicePlaylist.hasSameOrder(currentPlaylist);
				}
				if (!isSamePlaylist) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = getActivityPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getShuffleMode reads the new value immediately
				// after.
				edit.commit();
			}
		}
		if (notification != null && notification.length() > 0){
			showToast(notification);
		}
	}

	/**
	 * OFF shows the plain repeat icon in the secondary color, ONE_TRACK the repeat-one icon in the
	 * accent color and ALL_TRACKS the plain icon in the accent color.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			int color;
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				color = secondaryColor;

				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				color = accentColor;

				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				color = accentColor;
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The service gets the repeat mode through its own setter rather than through a field on its
	 * playlist. The mode is stored under REPEAT_MODE, which getRepeatMode reads before anything
	 * else.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String notification) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getActivityPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (notification != null && notification.length() > 0){
			showToast(notification);
		}
	}

	/**
	 * One Toast is reused, so rapid taps replace the shown text instead of queueing a toast per
	 * tap.
	 */
	private Toast toast = null;
	private void showToast(String message){
		if (message != null && message.length() > 0){
			if (toast == null){
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null){
				toast.setText(message);
				toast.show();
			}
		}
	}

	// A color of -1 takes the text color of the toolbar theme.
	private void applyThemeColors(int color){
		if (color == -1){
			int resId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (resId != 0){
				color = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, resId));
				accentColor = color;
			}
		} else {
			accentColor = color;
		}
		// The secondary color starts as the accent and is derived from it through the toolbar
		// theme when that attribute exists. If -1 was passed and the attribute is missing,
		// accentColor keeps its earlier value.
		secondaryColor = accentColor;
		int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (themeResId != 0){
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), accentColor);
		}
		// Play, pause, prev, next, the title and both time labels take the accent color; shuffle
		// and repeat take the secondary color until their own update methods retint them.
		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null){
			playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null){
			pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null){
			titleView.setTextColor(accentColor);
		}
		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null){
			currentTimeView.setTextColor(accentColor);
		}
		ImageView prevView = (ImageView) findViewById(R.id.prev);
		if (prevView != null){
			prevView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextView = (ImageView) findViewById(R.id.next);
		if (nextView != null){
			nextView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null){
			shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null){
			repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null){
			totalTimeView.setTextColor(accentColor);
		}
	}

	/**
	 * Hands the chosen track to SetRingtoneService with the playlist's folder and the
	 * RingtoneManager type; the service reports back through the broadcasts SetRingtoneReceiver
	 * listens for. Each refusal is shown as a long toast.
	 */
	private void setAsSound(final int position, int type) {
		// External storage must be mounted before the playlist or item is even looked at;
		// otherwise the message names the requested sound type.
		if (isExternalStorageMounted()) {
			final AudioItem item;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					// Live streams are refused with a message naming the sound type, as are
					// ringtones on a device without telephony.
					if (item.type.isLiveStream()){
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE){
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent updateIntent = new Intent(Audioplayer_1604262893_e2ae5190cc.this, SetRingtoneService.class);
					updateIntent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", item);
					updateIntent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					updateIntent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", type);
					startService(updateIntent);
				} else {
					Toast.makeText(Audioplayer_1604262893_e2ae5190cc.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audioplayer_1604262893_e2ae5190cc.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			final String errorMessage = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
	 * absent.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1604262893_e2ae5190cc_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics(){
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 50 comes back from the write-settings screen. With access granted the stored
		// request goes on to the storage permission step; without it the pending pair is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingType != -1 && pendingIndex != -1) {
					setIfPermitted(pendingType, pendingIndex);
				}
			} else {
				pendingType = -1;
				pendingIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the playlist manager service to rebuild the playlist from the four resource arrays
	 * and save it to the json file afterwards. A playlist built from an expander with this id,
	 * AUTOMATIC mode and the current modes is placed in the manager's static slot before the
	 * service starts; the result comes back as PLAYLIST_EXPANDED or ERROR.
	 */
	private void expandPlaylist(){
		Context context = getApplicationContext();
		Intent serviceIntent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.action.EXPAND", null, context, Audioplayer_1604262893_e2ae5190cc_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audioplayer_1604262893_e2ae5190cc/playlist_1";
		expander.buildMode = Playlist.BuildMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = this.getClass().getName();
		Audioplayer_1604262893_e2ae5190cc_PlaylistManager.setLastPlaylist(expander.build());
		serviceIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1604262893_e2ae5190cc_track_files);
		serviceIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1604262893_e2ae5190cc_track_titles);
		serviceIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1604262893_e2ae5190cc_track_descriptions);
		serviceIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1604262893_e2ae5190cc_track_types);
		serviceIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604262893_e2ae5190cc_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(serviceIntent);
		startRefreshSpinner();
	}

	/**
	 * If the refresh item exists its action view is expanded at once and the flag cleared;
	 * otherwise the flag stays set so onCreateOptionsMenu starts the spinner once the item is
	 * created.
	 */
	private void startRefreshSpinner()	{
		refreshSpinning = true;
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			refreshSpinning = false;
		}
	}

	/**
	 * Collapses the spinner if the item exists and always clears the deferred request.
	 */
	private void stopRefreshSpinner()	{
		if (refreshItem != null)	{
			MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshSpinning = false;
	}

	/**
	 * Reacts to the playlist manager service: a loaded or expanded playlist replaces the current
	 * one, a missing saved playlist triggers an expansion, and an expansion error stops the
	 * spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent){
			String action = intent.getAction();
			if ("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
				Playlist oldPlaylist = playlist;
				boolean isPlaylistPlaying = false;
				// A service with no playlist, or one on the old playlist, counts as playing this
				// playlist, so the new list is handed to it further down.
				if (audioService != null){
					isPlaylistPlaying =
							audioService.getPlaylist() == null ||
							audioService.getPlaylist().isSamePlaylist(oldPlaylist);
				}
				// Modes are read before the swap so the new playlist takes the current shuffle and
				// repeat modes rather than whatever it was built or saved with.
				Playlist.RepeatMode oldRepeatMode = getRepeatMode();
				Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
				Playlist expandedPlaylist = Audioplayer_1604262893_e2ae5190cc_PlaylistManager.getLastPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = oldRepeatMode;
					playlist.shuffleMode = oldShuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// Only the loaded case writes the list back here; expandPlaylist instead
					// passes SAVE_AFTER_EXPANDING to the manager.
					savePlaylistToDisk();
					if (isPlaylistPlaying){
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
					refreshPlaybackUi();
					if (audioService != null) {
						if (isPlayingThisPlaylist()){
							if (audioService.getState() == AudioService.PlaybackState.Paused){
								startBlinking();
							}
						}
					}
				}
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
				// No saved playlist came back, so a fresh expansion is started, which also shows
				// the spinner.
				expandPlaylist();
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
				Playlist oldPlaylist = playlist;
				boolean isPlaylistPlaying = false;
				if (audioService != null){
					isPlaylistPlaying =
							audioService.getPlaylist() == null ||
							audioService.getPlaylist().isSamePlaylist(oldPlaylist);
				}
				Playlist.RepeatMode oldRepeatMode = getRepeatMode();
				Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
				Playlist expandedPlaylist = Audioplayer_1604262893_e2ae5190cc_PlaylistManager.getLastPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = oldRepeatMode;
					playlist.shuffleMode = oldShuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (isPlaylistPlaying){
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
				}
				// The spinner stops after an expansion broadcast even when the manager's slot held
				// no playlist.
				stopRefreshSpinner();
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
			} else if ("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.ERROR".equals(action)){
				String busk = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
				if (busk != null){
					// Enum valueOf throws on a status name that is not a PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(busk);
					switch(status){
					case ERROR_EXPANDING:
						stopRefreshSpinner();
						break;
						
						default: break;
					}
				}
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the track and state it is on.
	private void syncServicePlaylist(Playlist newPlaylist){
		if (audioService != null && newPlaylist != null){
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null){
				Playlist.initialize();
				// When the service already holds a playlist equal to the activity's, the index
				// search is skipped and only the playback state is copied. Otherwise the service
				// must be on the same playlist as the new one, or the method returns without
				// handing it over.
				if (!currentPlaylist.isEqualTo(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int copyPosition = currentPlaylist.getCurrentIndex();
					// Keep the service's current index only when the new list holds the item the
					// service is playing there. If it does not, look the playing item up in the new
					// playlist, first by item and then by uri. An index of -1 means the playing
					// item is in neither place.
					if (copyPosition == -1 || !AudioItem.areSame(newPlaylist.getItem(copyPosition), audioService.getCurrentItem())){
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							copyPosition = newPlaylist.indexOf(playingItem);
							if (copyPosition == -1 ) {
								copyPosition = newPlaylist.indexOfUri(playingItem.uri);
							}
						} else {
							copyPosition = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the new playlist's own
					// current index in place.
					if (newPlaylist.isValidIndex(copyPosition)){
						newPlaylist.setCurrentIndex(copyPosition);
					}
				}
				// The new list takes the service's playback state so its rows show the right
				// marker straight away.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.errorCount = 0;
		}
	}

	private PlaylistManagerReceiver playlistReceiver;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * The stored preference wins. loadRepeatMode returns null only when no preferences object is
	 * returned, and then the playlist, the service and finally OFF supply the mode; a missing key
	 * already reads as OFF.
	 */
	private Playlist.RepeatMode getRepeatMode(){
		Playlist.RepeatMode repeatMode = loadRepeatMode();
		if (repeatMode == null){
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null){
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode: the stored PLAYLIST_MODE, then the playlist, then the service,
	 * then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode(){
		Playlist.ShuffleMode playlistMode = loadShuffleMode();
		if (playlistMode == null){
			if (playlist != null) {
				playlistMode = playlist.shuffleMode;
			} else if (audioService != null){
				playlistMode = audioService.getShuffleMode();
			} else {
				playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Modes live in this one named private file, while the list position uses getPreferences, the
	 * activity's own separate file.
	 */
	private SharedPreferences getActivityPrefs(){
		return getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", Context.MODE_PRIVATE);
	}

	private Playlist.RepeatMode loadRepeatMode(){
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getActivityPrefs();
		if (prefs != null){
			String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			// Enum valueOf throws if the stored name is not a RepeatMode constant.
			repeatMode = Playlist.RepeatMode.valueOf(modeName);
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode loadShuffleMode(){
		Playlist.ShuffleMode mode = null;
		SharedPreferences prefs = getActivityPrefs();
		if (prefs != null){
			String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			mode = Playlist.ShuffleMode.valueOf(modeName);
		}
		return mode;
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the saved scroll position. Once both playlist and service exist, any pending auto-play runs,
	 * and autoPlayIndex and autoStartTrack are cleared after that one attempt whether or not a
	 * track starts.
	 */
	private void refreshPlaylistView(){
		if (recyclerView == null) return;
		if (recyclerView.getAdapter() == null){
			recyclerView.setAdapter(
					new PlaylistAdapter(this,
										this, 
										this, 
										playlist, 
										R.layout.audio_list_row_audioplayer_1604262893_e2ae5190cc));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null){
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (this.playlist != null && audioService != null){
			if (autoPlayIndex >= 0){
				// Play requested
				boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback only starts when the service is stopped, or paused on a different
				// playlist, so a track already playing or paused here is not restarted.
				if (audioService.isStopped() || (audioService.isPaused() && !same)){
					playTrackAt(autoPlayIndex);
				}
				autoPlayIndex = -1;
				autoStartTrack = false;
			} else if (autoStartTrack){
				// Auto-play requested
				boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !same)){
					playTrackAt(0);
				}
				autoStartTrack = false;
			}
		}
	}

	/**
	 * Scrolls to the first fully visible row stored by saveListPosition, or row 0 when nothing was
	 * stored.
	 */
	private void restoreListPosition(){
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null){
			int x = prefs.getInt("listIndex", 0);
			if (layoutManager != null){
				layoutManager.scrollToPosition(x);
			}
		}
	}

	/**
	 * A result of -1, meaning no row is fully visible, is stored as 0. The playlist's playback
	 * state and current index are saved alongside the position.
	 */
	private void saveListPosition(){
		if (layoutManager != null){
			int x = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (x == -1){
				x = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null){
				SharedPreferences.Editor edit = prefs.edit();
				if (edit != null){
					edit.putInt("listIndex", x);
					if (playlist != null){
						edit.putString("playerState", playlist.playbackState.name());
						edit.putInt("currentTrack", playlist.getCurrentIndex());
					}
					edit.commit();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Routes taps on the control bar buttons and the shuffle and repeat indicators; views without
	 * a matching id are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null){
			switch (v.getId()){
			case R.id.play:	{
				if (audioService != null) {
					// Play always hands this playlist to the service first, so tapping play
					// switches the service away from any other playlist, and then starts at this
					// playlist's current index.
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					if (playlist != null){
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
					startService(intent);
					analyticsEventName();
					getActivityTitleForAnalytics();
				}
			}
			break;
			case R.id.pause: {
				if (audioService != null) {
					Context ctx = this;
					Intent intent = new Intent(audioService.getPauseAction(), null, ctx, audioService.getClass());
					startService(intent);
				}
			}
			break;
			case R.id.stop:{
				if (audioService != null) {
					Context ctx = this;
					Intent intent = new Intent(audioService.getStopAction(), null, ctx, audioService.getClass());
					startService(intent);
				}
			}
			break;
			case R.id.prev: {
				// While this playlist is playing, prev and next go to the service; otherwise they
				// only move the local current index and redraw, so the next play starts from
				// there.
				if (this.isPlayingThisPlaylist()){
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
			case R.id.next:{
				if (this.isPlayingThisPlaylist()){
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
			case R.id.indicator_shuffle: {
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			break;
			case R.id.indicator_repeat: {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming each new mode.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,  getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
			break;
			}
		}
	}

	//Runnable for the progress update task
	private Runnable progressUpdater = new Runnable(){
		@Override
		public void run() {
			if (audioService != null){
				if (seekBar != null){
					// Reposts itself every 1000 ms while the service plays and stops by itself
					// once playback stops or onStop clears the seek bar.
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
					return;
				}
			}
		}
	};

	/**
	 * Negative positions are ignored; any other row is played at once through playTrackAt.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		analyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * The group id carries the action and the item id carries the row position, so
	 * onContextItemSelected can read both back. The ringtone entry needs telephony as well as its
	 * flag.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on the group id set by the context menus: 1 to 3 set sounds, 4 shares, 6 shows
	 * track info and 11 to 19 act on caching or playback. Handled groups return true; an item id
	 * of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		int groupId = item.getGroupId();
		if (position != -1) {
			switch (groupId) {
			case 1:	{
				// Where system settings access is missing, it is asked for first; the storage
				// permission step then follows from onActivityResult.
				if (this.ringtoneEnabled){
					if (canWriteSettings()){
						setIfPermitted(1, position);
					} else {
						setIfPermittedWriteSettings(1, position);
					}
				}
			}
			break;
			case 2:	{
				if (this.notificationEnabled){
					if (canWriteSettings()){
						setIfPermitted(2, position);
					} else {
						setIfPermittedWriteSettings(2, position);
					}
				}
			}
			break;
			case 3:	{
				if (this.alarmEnabled){
					if (canWriteSettings()){
						setIfPermitted(3, position);
					} else {
						setIfPermittedWriteSettings(3, position);
					}
				}
			}
			break;
			case 4:	{
				if (this.shareEnabled){
					Intent intent = null;
					if (this.playlist != null){
						AudioItem item1 = this.playlist.getItem(position);
						if (item1 != null) {
							String note = describeItem(item1);
							// describeItem is empty only for an item with neither title nor uri;
							// then the app name fills the share text.
							if (note.length() == 0){
								String appTitle = AppIdentifiers.getAppName(this, themeId);
								note = getString(R.string.listening_to, appTitle);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, note);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null){
						startActivity(intent);
					}
				}
			}
			break;
			case 6:	{
				if (this.playlist != null){
					AudioItem item1 = this.playlist.getItem(position);
					if (item1 != null){
						// Dialog 3 is the progress dialog; onPrepareDialog starts the info task
						// for pendingItem when it is shown.
						pendingItem = item1;
						showDialog(3);
					}
				}
			}
			break;
			case 11: { // Request download and play
				if (playlist != null){
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
						// Download then play: a pending PLAY intent with this track index,
						// playlist id, manager prefix and a pending intent to reload the saved
						// playlist becomes the cache's autoplay intent. Separate request codes
						// from IdGenerator keep these pending intents from matching earlier ones.
						final int notifyId = IdGenerator.next();
						final Playlist currentPlaylist = playlist;
						final String title = item1.title;
						Context ctx = this;
						Intent intent = new Intent("com.mivorio.dev849382.app975363.audio.action.PLAY", null, ctx, AudioService.class);
						intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", position);
						intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null){
							intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1604262893_e2ae5190cc_PlaylistManager.getPrefix());
						if (title != null && !title.isEmpty()){
							intent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", title);
						}
						Intent loadIntent = Audioplayer_1604262893_e2ae5190cc_PlaylistManager.loadIntent(this, "Audioplayer_1604262893_e2ae5190cc_playlist.json");
						intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
						PendingIntent playIntent = PendingIntent.getService(this, notifyId, intent, 0);
						if (playIntent != null){
							// With the cache service bound the call is direct; otherwise the same
							// request goes out as a DOWNLOAD intent that starts the service.
							if (cacheService != null){
								cacheService.startDownload(item1.uri, false, true, playIntent);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", item1.uri);
								cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
								cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT", playIntent);
								startService(cacheIntent);
							}
							analyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			break;
			case 12: { // Request download
				if (playlist != null){
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
						if (cacheService != null){
							cacheService.download(item1.uri);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", item1.uri);
							cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
			}
			break;
			case 13: { // Cancel download
				if (playlist != null && cacheService != null){
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null){
						cacheService.cancelDownload(item1.uri);
					}
				}
			}
			break;
			case 14:
			case 15:
				playTrackAt(position);
				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
			case 16: { // Pause
				if (audioService != null && playlist != null){
					// Pause and stop act only on the row the service is currently on in this same
					// playlist; the error count is reset and auto-resume switched off first.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)){
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
			break;
			case 17: { // Stop
				if (audioService != null && playlist != null){
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)){
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
			break;
			case 18: { // Set playback position
				if (audioService != null && playlist != null){
					// Rewinding the playing row seeks the service to 0 and clears its stored cache
					// progress; for any other row only the cache progress is reset, which needs
					// the cache service bound.
					boolean refresh = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)){
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null){
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						refresh = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						refresh = true;
					}
					if (refresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
			case 19: { // Uncache
				if (playlist != null){
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null){
						if (cacheService == null){
							Intent cacheIntent = new Intent("com.mivorio.dev849382.app975363.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", item1.uri);
							startService(cacheIntent);
						} else {
							cacheService.deleteCachedFile(item1.uri);
						}
					}
				}
			}
			break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Returns the fixed event name audio_event.
	 */
	private static String analyticsEventName(){
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so callers must pass one of the three types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		switch(ringtoneType)	{
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: "	+ String.valueOf(ringtoneType));
		}
		return name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The broadcast manager must exist before onStart registers the receivers.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1604262893_e2ae5190cc_activity_title);
		// The control bar is inflated from a stub; NO_ID leaves the inflated layout's own root id
		// in place, and a failed inflate hides the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null){
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null){
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null){
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null){
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null){
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null){
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null){
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null){
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// recyclerView is set unconditionally and later code reads it without a null check, so
		// audio_main must contain the recycler id.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (themeId == -1){
			themeId = AppIdentifiers.getAppId(this);
		}
		boolean savedShowingTrackInfo = false;
		boolean getTrackInfo = false;
		// Restores the track-info dialog fields, the pending lookup, the shown title and the
		// refresh flags, so a recreated activity keeps an open dialog, restarts an unfinished
		// lookup and keeps its status.
		if (savedInstanceState != null){
			savedShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = savedShowingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null){
				getTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null){
				setTrackTitle(statusText);
			}
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null) {
			// Auto-play only applies on a fresh start: with saved state the activity is being
			// recreated, so the AutoPlayTrack extra is ignored and auto-start is off. Opening from
			// the notification also turns auto-start off.
			autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		autoStartTrack = savedInstanceState == null && !fromNotification;
		// When the manager is not busy, an expandable playlist is loaded from the saved file and
		// any other is built at once from the resource arrays. When it is busy, the playlist
		// arrives later through PlaylistManagerReceiver.
		boolean manageAutomatically = !Audioplayer_1604262893_e2ae5190cc_PlaylistManager.isLoadingOrExpanding(this);
		if (manageAutomatically){
			playlistExpandable = Playlist.isExpandable(	this,
							R.array.Audioplayer_1604262893_e2ae5190cc_track_types,
							R.array.Audioplayer_1604262893_e2ae5190cc_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist up to a day old is used unless track info is being shown.
				loadSavedPlaylist(!(showingTrackInfo || getTrackInfo) ? 86400000L : 0L);
			} else {
				// A plain playlist is built synchronously from the four resource arrays with the
				// stored modes and shown straight away.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1604262893_e2ae5190cc/playlist_1";
				Playlist.PlaylistExpander resourceExpander = expander.fromResources(	this,
										R.array.Audioplayer_1604262893_e2ae5190cc_track_files,
										R.array.Audioplayer_1604262893_e2ae5190cc_track_titles,
										R.array.Audioplayer_1604262893_e2ae5190cc_track_descriptions,
										R.array.Audioplayer_1604262893_e2ae5190cc_track_types);
				resourceExpander.buildMode = Playlist.BuildMode.AUTOMATIC;

				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.ownerClassName = this.getClass().getName();
				playlist = resourceExpander.build();
				refreshPlaylistView();
			}
		} else {
			// The refresh flag is only recomputed on a fresh start; after recreation the saved
			// value stays.
			if (savedInstanceState == null){
				playlistExpandable = Playlist.isExpandable(	this,
								R.array.Audioplayer_1604262893_e2ae5190cc_track_types,
								R.array.Audioplayer_1604262893_e2ae5190cc_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1604262893_e2ae5190cc_PlaylistManager.isExpanding(this)){
				startRefreshSpinner();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, mainLayout);
		final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		// -1 takes colors from the toolbar theme until onToolbarSwatchReady supplies a text color.
		applyThemeColors(-1);
	}

	private TextView totalTimeView;
	private PlayerType playerType = PlayerType.STREAM;

	private void setTotalTime(String text){
		if (totalTimeView == null){
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Moves the playlist to the position, then plays only when the adapter has an item there and
	 * the service is bound. trackTitleView is dropped so setTrackTitle looks it up again; without
	 * a bound connection the play intent is also used to bind, otherwise the controls refresh at
	 * once.
	 */
	private void playTrackAt(int position){
		if (playlist != null){
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		boolean allowPlay = false;
		if (adapter != null){
			AudioItem item = (AudioItem)adapter.getItem(position);
			if (item != null){
				allowPlay = true;
			}
		}
		if (allowPlay && audioService != null ){
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound){
				bindingPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Dialog 2 shows track info from an inflated layout that onPrepareDialog fills; dialog 3 is an
	 * indeterminate progress dialog. OK and cancel on dialog 2 both clear showingTrackInfo, so it
	 * is not shown again after recreation.
	 */
	@Override
	protected Dialog onCreateDialog(final int id){
		Dialog dialog;
		switch(id){
		case 2:{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog =
				new AlertDialog.Builder(this).
					setCancelable(true).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							showingTrackInfo = false;
						}}).
					setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog){
							showingTrackInfo = false;
						}}).
					create();
			}
			break;
		case 3:{
				dialog = new ProgressDialog(this);
				ProgressDialog progressDialog = (ProgressDialog) dialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels the running info task and removes the
				// dialog, so the next showDialog(3) builds a fresh one and runs onPrepareDialog
				// again.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog){
						if (infoTask != null){
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share item is pinned to the toolbar when sharing is on and removed otherwise. The
	 * refresh item is kept only when needed, and refreshItem is set here so a spinner deferred by
	 * startRefreshSpinner starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);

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
		//Hide the Refresh button unless a refresh action is needed
		if (needRefreshAction){
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				startRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, mainLayout);
	}

	/**
	 * Stops any running info task and drops the service reference; unbinding already took place in
	 * onStop.
	 */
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.share:{
				String note = "";
				// With no track loaded in the service, the share text describes the playlist's
				// current item; otherwise it uses the service's now-playing text, skipping the
				// no_track placeholder, plus the uri for remote items. An empty result falls back
				// to the app name.
				if (audioService == null || !audioService.hasTrack()) {
					if (playlist != null && playlist.getCurrentIndex() != -1) {
						AudioItem ai = playlist.getCurrentItem();
						note = describeItem(ai);
					}
				} else {
					String t = audioService.getNowPlayingText();
					if (t != null && t.length() > 0 && !t.equals(getString(R.string.no_track))) {
						note = getString(R.string.listening_to, t);
					}
					AudioItem item1 = audioService.getCurrentItem();
					if (item1 != null && item1.isRemote()) {
						if (note.length() > 0) {
							note += " ";
						}
						note += item1.uri;
					}
				}
				if (note.length() == 0){
					String appTitle = AppIdentifiers.getAppName(this, themeId);
					note = getString(R.string.listening_to, appTitle);
				}
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, note);
				startActivity(sharingIntent);
				handled = true;
			}
			break;
			case R.id.refresh:{
				{
					// The scroll position is saved first so restoreListPosition returns to it once
					// the expanded list arrives.
					saveListPosition();
					expandPlaylist();
					analyticsEventName();
					getActivityTitleForAnalytics();
					handled = true;
				}
			}
			break;
			case R.id.goto_current_track:{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
			}
			break;
			case R.id.stop:
				if (audioService != null) {
					Context ctx = this;
					Intent intent = new Intent(audioService.getStopAction(), null, ctx, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;	case R.id.shuffle_mode_off: {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
					handled = false;
				}
				break;
			case R.id.shuffle_mode_on: {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
			}
			break;
			case R.id.repeat_mode_off:{
				// Repeat menu items are only handled with a playlist; without one the item falls
				// through to the superclass.
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
			}
			break;
			case R.id.repeat_mode_single:	{
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			}
			break;
			case R.id.repeat_mode_all:	{
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
			}
			break;
			default:
				handled = false;
				break;	}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the scroll position, playback state and current track each time the activity leaves
	 * the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Text for the track-info dialog, set by the info handlers and saved in onSaveInstanceState so
	 * an open dialog survives recreation; an empty or null field hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the info dialog, read from its scroll view when state is saved and
	 * reapplied after layout.
	 */
	int trackInfoScrollY;

	/**
	 * Dialog 2 copies the track-info fields into its views each time it is shown. Dialog 3 starts
	 * the matching lookup for pendingItem: StreamInfoTask for live streams not known to fail,
	 * AssetInfoTask for asset files and RemoteInfoTask for other uris.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog){
		super.onPrepareDialog(id, dialog);
		switch(id){
		case 2:{
				if (!showingTrackInfo || trackInfoView == null){
					return;
				}
				TextView textView = null;	String text = null;	View headerView;
				int visibility = View.VISIBLE;
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null){
					text = trackInfoTitle;
					// A track without a title shows the track_has_no_title text instead of an
					// empty heading.
					if (text == null || text.length() == 0){
						text = getString(R.string.track_has_no_title);
					}
					textView.setText(text);
				}
				headerView = trackInfoView.findViewById(R.id.artist_heading);
				View spacerView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section has a heading, a divider and a text view, all shown or hidden
				// together depending on whether its text is non-empty.
				if (trackInfoArtist != null	&& trackInfoArtist.length() > 0)	{
					visibility = View.VISIBLE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setText(trackInfoArtist);
						textView.setVisibility(visibility);
					}
				}	else	{
					visibility = View.GONE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setVisibility(visibility);
					}
				}
				headerView = trackInfoView.findViewById(R.id.album_heading);
				spacerView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)	{
					visibility = View.VISIBLE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(visibility);
					}
				}	else	{
					visibility = View.GONE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setVisibility(visibility);
					}
				}
				headerView = trackInfoView.findViewById(R.id.year_heading);
				spacerView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)	{
					visibility = View.VISIBLE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setText(trackInfoYear);
						textView.setVisibility(visibility);
					}
				}	else	{
					visibility = View.GONE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setVisibility(visibility);
					}
				}
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				spacerView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null	&& trackInfoShoutcast.length() > 0)	{
					visibility = View.VISIBLE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(visibility);
					}
				}	else	{
					visibility = View.GONE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setVisibility(visibility);
					}
				}
				headerView = trackInfoView.findViewById(R.id.description_heading);
				spacerView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)	{
					visibility = View.VISIBLE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setText(trackInfoDescription);
						textView.setVisibility(visibility);
						// The scroll is posted so it runs after the new description has been laid
						// out; scrolling at once would be limited by the old content height.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null){
							scrollView.post(new Runnable(){
								@Override
								public void run(){
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}	else	{
					visibility = View.GONE;
					if (headerView != null){
						headerView.setVisibility(visibility);
					}
					if (spacerView != null){
						spacerView.setVisibility(visibility);
					}
					if (textView != null)	{
						textView.setVisibility(visibility);
					}
					return;
				}
			}
			break;
		case 3:{
				if (pendingItem != null){
					if (pendingItem.type.isLiveStream()) {
						// A live stream whose last lookup failed is shown from the item alone
						// without fetching again.
						if (isNewBadHtml(pendingItem.uri)) {
							AudioItem item = pendingItem;
							pendingItem = item;
							TrackLoadListener listener = new TrackLoadListener(Audioplayer_1604262893_e2ae5190cc.this, item);
							StreamInfoTask task = new StreamInfoTask(listener);
							infoTask = task;
							task.execute(new String[]{item.uri});
						} else {
							showTrackInfo(pendingItem, DownloadResult.none());
						}
					} else {
						final AudioItem item = pendingItem;
						pendingItem = item;
						TrackInfoReadyHandler listener = new TrackInfoReadyHandler(this, item);
						if (item.isAsset()){
							AssetInfoTask task = new AssetInfoTask(listener);
							infoTask = task;
							try {
								// Asset paths are relative to the playlist folder when one is set;
								// for example folder audio and uri a.mp3 give audio/a.mp3.
								String fileName = item.uri;
								String folderName = playlist != null ? playlist.folder : null;
								if (folderName != null && !"".equals(folderName)){
									fileName = folderName + "/" + fileName;
								}
								task.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
							} catch (IOException e){
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null){
									handler.post(new Runnable(){
										@Override
										public void run(){
											showTrackInfo(item, DownloadResult.none());
										}
									});
								}
							}
						} else {
							RemoteInfoTask task = new RemoteInfoTask(listener);
							infoTask = task;
							task.execute(new String[]{item.uri});
						}
					}
				}	else if (handler != null){
					handler.post(new Runnable(){
						@Override
						public void run(){
							removeDialog(3);
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Settings.System.canWrite exists only from Android 6.0, API 23; earlier versions count as
	 * granted.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = false;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		} else {
			canWrite = true;
		}
		return canWrite;
	}

	/**
	 * Checks the submenu entries that match the current shuffle and repeat modes each time the
	 * menu is about to open.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				Playlist.ShuffleMode playbackMode = getShuffleMode();
				int itemToSelect = playbackMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem menuItem1 = subMenu.findItem(itemToSelect);
				if (menuItem1 != null) {
					menuItem1.setChecked(true);
				}
			}
		}
		MenuItem menuItem2 = menu.findItem(R.id.repeat_mode);
		if (menuItem2 != null) {
			SubMenu subMenu = menuItem2.getSubMenu();
			if (subMenu != null) {
				int repeatMode = R.id.repeat_mode_off;
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					repeatMode = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatMode = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatMode = R.id.repeat_mode_all;
					break;
				}
				MenuItem menuItem3 = subMenu.findItem(repeatMode);
				if (menuItem3 != null) {
					menuItem3.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * The item whose info lookup is in progress or about to start; saved across recreation so
	 * dialog 3 restarts the lookup.
	 */
	AudioItem pendingItem;
	/**
	 * Uri of the last live stream whose lookup returned no result; isNewBadHtml uses it to skip
	 * refetching, and it is saved across recreation.
	 */
	volatile String lastBadHtml;
	/**
	 * The running lookup, kept so the cancel of dialog 3 and onDestroy can stop it.
	 */
	InfoTask infoTask;
	private boolean retainingConfig;

	/**
	 * When coming back to an expandable playlist, the manager's last status picks the reload:
	 * after an expansion the list is expanded again, after a save the saved file is loaded with
	 * the same 86400000 ms age limit onCreate uses.
	 */
	@Override
	protected void onRestart(){
		super.onRestart();
		if (playlistExpandable){
			AdManager.refresh();
			PlaylistStatus action = Audioplayer_1604262893_e2ae5190cc_PlaylistManager.getStatus(this);
			if (action == PlaylistStatus.EXPANDED){
				expandPlaylist();
			} else if (action == PlaylistStatus.SAVED){
				loadSavedPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance(){
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the track-info fields, the pending lookup, the refresh flags and the title under the
	 * keys onCreate reads back. The info dialog's scroll offset is read from its view at this
	 * moment.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null){
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null){
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null){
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
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent unless already bound or binding, binds the cache
	 * service, registers each of the three local receivers once, then refreshes the controls,
	 * which show the reset state until the audio connection completes.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindingPending){
			Context ctx = this;
			bindingPending = true;
			Intent intent = new Intent("com.mivorio.dev849382.app975363.audio.action.START", null, ctx, AudioService.class);
			intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// cacheBound takes bindService's return value, so a failed bind is tried again on the
			// next start.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null){
			IntentFilter filter = new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null){
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null){
			IntentFilter filter = new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null){
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null){
			IntentFilter filter = new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null){
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		refreshPlaybackUi();
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache sync, unbinds both services, unregisters the receivers and
	 * drops cached views so the next start looks them up again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		boolean save = playlistExpandable && !Audioplayer_1604262893_e2ae5190cc_PlaylistManager.isSavingOrExpanding(this);
		if (save){
			savePlaylistToDisk();
		}
		if (cacheSyncTask != null){
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding also runs while a bind is only pending, since bindService has already
		// registered the connection.
		if (serviceBound || bindingPending){
			unbindService(audioConnection);
			serviceBound = false;
			bindingPending = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}
		if (audioReceiver != null){
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null){
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null){
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpinner();
		stopBlinking();
	}

	/**
	 * A swatch color of -1 keeps the control bar's background; the text color always goes to
	 * applyThemeColors, where -1 again means the theme default.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int textColor){
		if (swatchColor != -1){
			this.swatchColor = swatchColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null){
				layout.setBackgroundColor(this.swatchColor);
			}
		}
		applyThemeColors(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The playlist reaches the manager through its static last-playlist slot, set before the SAVE
	 * service starts, rather than inside the intent.
	 */
	private void savePlaylistToDisk(){
		Context ctx = this;
		Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.action.SAVE", null, ctx, Audioplayer_1604262893_e2ae5190cc_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604262893_e2ae5190cc_playlist.json");
		Audioplayer_1604262893_e2ae5190cc_PlaylistManager.setLastPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Track to play once playlist and service are both ready, taken from the AutoPlayTrack extra;
	 * -1 means none.
	 */
	private int autoPlayIndex = -1;
	private int displayRotation = -1;
	boolean showingTrackInfo = false;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private SeekBar seekBar;
	private boolean blinkView = false;
	private boolean serviceBound;
	/**
	 * Each tick toggles the current-time label between visible and invisible for the paused blink;
	 * stopBlinking leaves it visible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable(){
		@Override
		public void run() {
			if (currentTimeView != null){
				if (blinkView){
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkView = !blinkView;
			}
		}
	});

	private void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	private void stopBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void setCurrentTime(String text){
		if (currentTimeView == null){
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText mirrors the shown title so it can be saved and compared with no_track even while
	 * the view is not found.
	 */
	private void setTrackTitle(String text){
		statusText = text;
		if (trackTitleView == null){
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null){
			trackTitleView.setText(text);
		}
	}

	/**
	 * Asks the manager service to load the json file, passing the maximum age in milliseconds; the
	 * answer arrives as one of the broadcasts handled by PlaylistManagerReceiver.
	 */
	private void loadSavedPlaylist(long maxAgeMillis){
		Context ctx = this;
		Intent intent = new Intent("com.mivorio.dev849382.app975363.Audioplayer_1604262893_e2ae5190cc.PlaylistManager.action.LOAD", null, ctx, Audioplayer_1604262893_e2ae5190cc_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME", "Audioplayer_1604262893_e2ae5190cc_playlist.json");
		intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private Playlist playlist;
	private AudioServiceReceiver audioReceiver;
	/**
	 * Main-thread handler used to post dialog changes from the info callbacks.
	 */
	private final Handler handler = new Handler();
	private AudioService audioService;
	private LocalBroadcastManager broadcastManager;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private CacheBinding cacheBinding;

	/**
	 * True only when the service is bound and its playlist is the same playlist as this
	 * activity's; most controls check it before talking to the service.
	 */
	private boolean isPlayingThisPlaylist(){
		boolean isPlayingThis = false;
		if (audioService != null && playlist != null){
			isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return isPlayingThis;
	}

	/**
	 * Builds dialog 2 for a stream lookup on the main thread. With a result, the title gets the
	 * stream's song after a blank line and the stream section lists online state, listeners, peak,
	 * maximum and bitrate; without one only title and description show, and a live stream is
	 * remembered in lastBadHtml.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult downloadResult){
		infoTask = null;
		pendingItem = null;
		if (handler != null){
			handler.post(new Runnable() {
				@Override
				public void run(){
					removeDialog(3);
					String status = "";
					if (downloadResult != null && downloadResult != DownloadResult.none()){
						String newline = System.getProperty("line.separator");
						String trackInfo = downloadResult.getSongTitle();
						status = item.title;
						if (trackInfo.length() > 0) {
							status += newline + newline + trackInfo;
						}
						trackInfoTitle = status;
						// A non-zero streamStatus counts as online.
						if (downloadResult.streamStatus != 0){
							status = getString(R.string.metadata_status_online) + newline;
						} else {
							status = getString(R.string.metadata_status_offline) + newline;
						}
						status = status	+ getString(R.string.metadata_current_listeners,
								downloadResult.currentListeners, downloadResult.uniqueListeners) + newline;
						status = status	+ getString(R.string.metadata_peak_listeners,
								downloadResult.peakListeners) + newline;
						status = status	+ getString(R.string.metadata_max_listeners,
								downloadResult.maxListeners) + newline;
						status = status	+ getString(R.string.metadata_bitrate,
								downloadResult.bitrate);
					} else {
						status = item.title;
						trackInfoTitle = status;
						status = "";
					}
					trackInfoShoutcast = status;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					if ((downloadResult == null || downloadResult == DownloadResult.none()) && item.type.isLiveStream()){
						lastBadHtml = item.uri;
					}
				}
			});
		}
	}

	/**
	 * On connect the controls refresh and a paused track blinks again. If the service already
	 * holds this same non-empty playlist, that instance replaces the local one so both share
	 * state; if it holds none, it receives this one. Pending auto-play then runs as in
	 * refreshPlaylistView.
	 */
	private ServiceConnection audioConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			refreshPlaybackUi();
			if (audioService != null) {
				if (isPlayingThisPlaylist()){
					if (audioService.getState() == AudioService.PlaybackState.Paused){
						startBlinking();
					}
				}
			}
			if (playlist != null && audioService != null){
					Playlist storedPlaylist = audioService.getPlaylist();
					if (storedPlaylist != null && storedPlaylist.size() != 0){
						if (playlist.isSamePlaylist(storedPlaylist)){
							playlist = storedPlaylist;
							audioService.errorCount = 0;
							audioService.setAutoResume(false);
							PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
							if (adapter != null){
								adapter.setPlaylist(storedPlaylist);
							}
						}
					} else {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
					}
					// same compares against the playlist the service held before this connection,
					// not the one just handed over.
					boolean same = playlist.isSamePlaylist(storedPlaylist);
					if (autoPlayIndex >= 0){
						if (audioService.isStopped() || (audioService.isPaused() && !same)){
							playTrackAt(autoPlayIndex);
						}
						autoPlayIndex = -1;
						autoStartTrack = false;
					} else if (autoStartTrack){
						if (audioService.isStopped() || (audioService.isPaused() && !same)){
							playTrackAt(0);
						}
						autoStartTrack = false;
					}
			}
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}	};

	/**
	 * On connect the cache service is pointed at audio_cache.dat, and mergeAndDeleteFile is called
	 * with this activity's own cache file name.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.mergeAndDeleteFile("Audioplayer_1604262893_e2ae5190cc_cache.dat");
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheService = null;
			cacheBinding = null;
		}	};

	private boolean cacheBound;

	/**
	 * Supplies audio_main as the layout; onCreate expects it to hold the recycler, the controls
	 * stub and the content ad layout.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

}
