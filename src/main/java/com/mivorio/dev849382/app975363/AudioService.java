package com.mivorio.dev849382.app975363;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;

/**
 * Plays a screen's playlist with one MediaPlayer: asset tracks from the playlist's asset folder, local files and
 * remote files or live streams by their URL. Screens start it with the action intents (the getters give their
 * strings) and bind to it for the getters; every change goes out as a local broadcast after the getters hold it.
 * It keeps its playlist after Stopped, and runs in the foreground with a notification while it plays.
 * A PLAY for another playlist id (download then play, from a PendingIntent) fires the intent that reloads that
 * playlist's file and plays once the screen's PlaylistManager hands the loaded playlist to onPlaylistLoaded.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	public enum PlaybackState { Playing, Paused, Stopped, Preparing }

	private static final String P = "com.mivorio.dev849382.app975363.";
	private static final String ACTION_PLAY = P + "audio.action.PLAY";
	private static final String ACTION_PAUSE = P + "audio.action.PAUSE";
	private static final String ACTION_STOP = P + "audio.action.STOP";
	private static final String ACTION_PREVIOUS = P + "audio.action.PREVIOUS";
	private static final String ACTION_NEXT = P + "audio.action.NEXT";
	private static final String EXTRA_TRACK_INDEX = P + "extra.TRACK_INDEX";
	private static final String EXTRA_PLAYLIST_ID = P + "extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_LOAD_INTENT = P + "extra.PLAYLIST_LOAD_INTENT";
	private static final String CHANNEL_ID = "audio_cache";
	private static final int NOTIFICATION_ID = 1;

	/** The running service, touched on the main thread only. */
	private static AudioService instance;

	/** Errors since a screen last set it to 0. */
	public int errorCount;

	private final ServiceBinder<AudioService> binder = new ServiceBinder<>(this);
	private MediaPlayer player;
	private volatile Playlist playlist;
	private volatile AudioItem currentItem;
	private volatile PlaybackState state = PlaybackState.Stopped;
	private volatile boolean streaming;
	private volatile String nowPlayingText;
	/** A PLAY whose playlist is being loaded. */
	private Intent pendingPlay;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		Playlist p = playlist;
		if (ACTION_PLAY.equals(action)) {
			int index = intent.getIntExtra(EXTRA_TRACK_INDEX, 0);
			String id = intent.getStringExtra(EXTRA_PLAYLIST_ID);
			if (id != null && (p == null || !id.equals(p.id))) {
				load(intent);
			} else if (state == PlaybackState.Paused && p != null && index == p.getCurrentIndex()) {
				resume();
			} else {
				play(index);
			}
		} else if (ACTION_PAUSE.equals(action) && state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
			stopForeground(false);
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action) && p != null && p.previous()) {
			play(p.getCurrentIndex());
		} else if (ACTION_NEXT.equals(action) && p != null && p.next(Playlist.AdvanceReason.MANUAL)) {
			play(p.getCurrentIndex());
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		instance = null;
		player.release();
		super.onDestroy();
	}

	/** Called by a PlaylistManager's worker thread with a playlist read fresh from its file. */
	public static void onPlaylistLoaded(final Playlist loaded) {
		new Handler(Looper.getMainLooper()).post(() -> {
			AudioService service = instance;
			if (service != null && service.pendingPlay != null && loaded != null
					&& service.pendingPlay.getStringExtra(EXTRA_PLAYLIST_ID).equals(loaded.id)) {
				int index = service.pendingPlay.getIntExtra(EXTRA_TRACK_INDEX, 0);
				service.pendingPlay = null;
				service.setPlaylist(loaded);
				service.play(index);
			}
		});
	}

	/** Called by a PlaylistManager's worker thread with a playlist it has replaced by its expansion. The screen
	 * that asked for the expansion hands the expanded one over through setPlaylist, so nothing is done here. */
	public static void onPlaylistExpanded(Playlist playlist) {
	}

	/** Fires the PLAY's load intent and keeps the PLAY until its playlist is loaded. */
	private void load(Intent play) {
		PendingIntent loadIntent = play.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
		try {
			if (loadIntent != null) {
				loadIntent.send();
				pendingPlay = play;
			}
		} catch (PendingIntent.CanceledException e) {
			pendingPlay = null;
		}
	}

	private void play(int index) {
		Playlist p = playlist;
		AudioItem item = p != null ? p.getItem(Math.max(index, 0)) : null;
		if (item == null) return;
		p.setCurrentIndex(Math.max(index, 0));
		currentItem = item;
		String cached = item.isAsset() ? null : cachedPath(item.uri);
		streaming = cached == null && URLUtil.isNetworkUrl(item.uri);
		nowPlayingText = item.title != null && !item.title.isEmpty() ? item.title : item.uri;
		player.reset();
		send(new Intent(P + "broadcast.TRACK_CHANGED"));
		send(new Intent(P + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(P + "extra.NOW_PLAYING_TEXT", nowPlayingText));
		setState(PlaybackState.Preparing);
		try {
			if (item.isAsset()) {
				AssetFileDescriptor fd = getAssets().openFd(p.folder + "/" + item.uri);
				try {
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				} finally {
					fd.close();
				}
			} else {
				player.setDataSource(cached != null ? cached : item.uri);
			}
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | SecurityException e) {
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	/** The downloaded copy of a track in the screens' shared cache ("audio_cache.dat"), or null. */
	private static String cachedPath(String uri) {
		AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
		String path = cache != null && cache.isCached(uri) ? cache.getPath(uri) : "";
		return path.length() > 0 && new File(path).exists() ? path : null;
	}

		private void resume() {
		player.start();
		setState(PlaybackState.Playing);
		startForeground(NOTIFICATION_ID, notification());
	}

	private void stop() {
		player.reset();
		setState(PlaybackState.Stopped);
		stopForeground(true);
		stopSelf();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		resume();
	}

	/** The next track under the playlist's repeat and shuffle modes, or Stopped at the end. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Playlist p = playlist;
		if (p != null && p.next(Playlist.AdvanceReason.AUTOMATIC)) {
			play(p.getCurrentIndex());
		} else {
			stop();
		}
	}

	/** Stopped, then the ERROR broadcast, so the screen's title shows the message. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		errorCount++;
		stop();
		send(new Intent(P + "broadcast.ERROR").putExtra(P + "extra.ERROR_MESSAGE", getString(R.string.error_could_not_open_asset_file)));
		return true;
	}

	private void setState(PlaybackState next) {
		state = next;
		Playlist p = playlist;
		if (p != null) p.playbackState = next;
		send(new Intent(P + "broadcast.STATE_CHANGED").putExtra(P + "extra.STATE", next.name()).putExtra(P + "extra.PLAYER_TYPE", 0));
	}

	private void send(Intent broadcast) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	/** Its tap opens the screen that owns the playlist, which then leaves playback as it is. */
	private Notification notification() {
		Playlist p = playlist;
		String owner = p.ownerClassName != null ? p.ownerClassName : P + p.id.split("/")[0];
		Intent open = new Intent().setClassName(this, owner).putExtra("fromNotification", true);
		PendingIntent tap = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT
				| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		return new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_play).setContentTitle(nowPlayingText)
				.setContentText(p.title).setContentIntent(tap).setOngoing(true).build();
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/** Takes this very object (the screen shares it); playback goes on as it is. */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Whether a PLAY that waits for its playlist to load still plays when it is loaded; false drops it. */
	public void setAutoResume(boolean autoResume) {
		if (!autoResume) pendingPlay = null;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public PlaybackState getState() {
		return state;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** A track is prepared, so its position and duration mean something. */
	public boolean hasTrack() {
		return state == PlaybackState.Playing || state == PlaybackState.Paused;
	}

	/** In ms; -1 without a track. */
	public int getCurrentPosition() {
		return hasTrack() ? player.getCurrentPosition() : -1;
	}

	/** In ms; -1 without a track or when the player can't tell (a live stream). */
	public int getDuration() {
		return hasTrack() ? player.getDuration() : -1;
	}

	public void seekTo(int ms) {
		if (!hasTrack()) return;
		player.seekTo(ms);
		send(new Intent(P + "broadcast.POSITION_CHANGED").putExtra(P + "extra.SEEK_POSITION", ms));
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** Playing from the network rather than from the app or a local file. */
	public boolean isStreaming() {
		return streaming;
	}

	public Playlist.RepeatMode getRepeatMode() {
		Playlist p = playlist;
		return p != null ? p.repeatMode : Playlist.RepeatMode.OFF;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		Playlist p = playlist;
		if (p != null) p.repeatMode = repeatMode;
	}

	public Playlist.ShuffleMode getShuffleMode() {
		Playlist p = playlist;
		return p != null ? p.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}
}
