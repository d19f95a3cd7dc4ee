/*
 * Drives AudioService the way a screen does: the test binds to get the service object, gives it a
 * three-track playlist, sends start commands and idles the main looper so the simulated player's
 * callbacks run. A local broadcast receiver turns each broadcast into a short string such as
 * "STATE_CHANGED Playing", and the tests compare the drained list with the order they expect. Each
 * file is given 5000 ms of media, so the end of a track is reached by advancing the looper clock.
 */
package com.mivorio.dev849382.app975363;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev849382.app975363.Playlist.RepeatMode;
import com.mivorio.dev849382.app975363.Playlist.ShuffleMode;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	static final String P = "com.mivorio.dev849382.app975363.";
	static final String[] FILES = {"http://127.0.0.1/0.mp3", "http://127.0.0.1/1.mp3", "http://127.0.0.1/2.mp3"};

	final Context context = RuntimeEnvironment.getApplication();
	final List<String> heard = new ArrayList<>();
	ServiceController<AudioService> controller;
	AudioService service;
	Playlist playlist;

	/** What the screens' AudioServiceReceiver reads, in the order it arrives; Playing arrives with isPlaying() true. */
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			// Removes the prefix plus the 10 characters of "broadcast.", so P +
			// "broadcast.STATE_CHANGED" is heard as "STATE_CHANGED".
			String a = i.getAction().substring(P.length() + 10);
			String state = i.getStringExtra(P + "extra.STATE");
			if (state != null) {
				// Requires that by the time Playing is broadcast, the service's getters already
				// report playback of a track, so a receiver that reads them sees the new state.
				if (state.equals("Playing")) assertTrue(service.isPlaying() && service.hasTrack());
				a += " " + state;
			}
			if (i.hasExtra(P + "extra.NOW_PLAYING_TEXT")) {
				// The text extra must equal what the getter returns when the broadcast is
				// delivered.
				assertEquals(i.getStringExtra(P + "extra.NOW_PLAYING_TEXT"), service.getNowPlayingText());
				a += " " + service.getNowPlayingText();
			}
			if (i.hasExtra(P + "extra.SEEK_POSITION")) a += " " + i.getIntExtra(P + "extra.SEEK_POSITION", 0);
			if (i.hasExtra(P + "extra.ERROR_MESSAGE")) a += " " + i.getStringExtra(P + "extra.ERROR_MESSAGE");
			heard.add(a);
		}
	};

	@Before
	public void bindAsAScreenDoes() {
		// MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, so preparing
		// finishes on the next idle and a track ends after 5000 ms of looper time.
		for (String f : FILES) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f), new ShadowMediaPlayer.MediaInfo(5000, 0));
		playlist = PlaylistTest.expand(FILES, "file", "file", "file").build();
		controller = Robolectric.buildService(AudioService.class).create();
		// onBind returns a ServiceBinder, and its serviceRef yields the service that the tests
		// then call directly.
		service = (AudioService) ((ServiceBinder<?>) controller.get().onBind(new Intent(P + "audio.action.START"))).serviceRef.get();
		service.setPlaylist(playlist);
		IntentFilter filter = new IntentFilter();
		// Only these five broadcast actions are heard; anything else the service sends is not
		// recorded.
		for (String a : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) filter.addAction(P + "broadcast." + a);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	@After
	public void unregister() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	private void send(String action, int index) {
		// The track index travels as an extra; commands that take no track pass -1.
		controller.withIntent(new Intent(action, null, context, AudioService.class).putExtra(P + "extra.TRACK_INDEX", index)).startCommand(0, 1);
		// Idling runs the posted player callbacks and delivers the broadcasts before the caller
		// checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns a copy and clears the list, so each check sees only what arrived since the last
	 * drain.
	 */
	private List<String> heard() {
		List<String> all = new ArrayList<>(heard);
		heard.clear();
		return all;
	}

	@Test
	public void playsATrackInTheForegroundAndTellsTheScreens() {
		send(service.getPlayAction(), 1);
		assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED T1", "STATE_CHANGED Preparing", "STATE_CHANGED Playing"), heard());
		assertSame(playlist.getItem(1), service.getCurrentItem());
		assertEquals(1, playlist.getCurrentIndex());
		assertSame(AudioService.PlaybackState.Playing, playlist.playbackState);
		assertTrue(service.hasTrack() && service.isStreaming());
		assertEquals(5000, service.getDuration());

		// The foreground notification's tap opens that screen and marks the launch with
		// fromNotification.
		Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
		assertEquals(P + "Audioplayer_1604263218_c5fb426079", tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("fromNotification", false));
	}

	@Test
	public void pausesResumesSeeksAndStopsButKeepsItsPlaylist() {
		send(service.getPlayAction(), 0);
		heard();
		send(service.getPauseAction(), -1);
		assertTrue(service.isPaused());
		send(service.getPlayAction(), 0);
		// seekTo is a direct call; its POSITION_CHANGED broadcast arrives only after the idle that
		// follows.
		service.seekTo(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2000, service.getCurrentPosition());
		send(service.getStopAction(), -1);
		assertEquals(Arrays.asList("STATE_CHANGED Paused", "STATE_CHANGED Playing", "POSITION_CHANGED 2000", "STATE_CHANGED Stopped"), heard());
		// A stop drops the track and the foreground state and reports position -1, yet the service
		// keeps the same playlist object.
		assertTrue(service.isStopped() && !service.hasTrack() && shadowOf(service).isForegroundStopped());
		assertEquals(-1, service.getCurrentPosition());
		assertSame(playlist, service.getPlaylist());
	}

	@Test
	public void nextAndPreviousFollowTheRepeatAndShuffleModes() {
		send(service.getPlayAction(), 2);
		// At the last track, under the repeat mode the playlist starts with, next leaves the index
		// at 2.
		send(service.getNextAction(), -1);
		assertEquals(2, playlist.getCurrentIndex());
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		// With ALL_TRACKS, next wraps from 2 to 0, and previous wraps from 0 back to 2.
		send(service.getNextAction(), -1);
		assertEquals(0, playlist.getCurrentIndex());
		send(service.getPreviousAction(), -1);
		assertSame(playlist.getItem(2), service.getCurrentItem());
		assertTrue(service.isPlaying());

		// With shuffle on, three nexts over three tracks must visit all three indexes, so no track
		// repeats within a round.
		playlist.shuffleMode = ShuffleMode.SHUFFLE;
		playlist.shuffle();
		HashSet<Integer> played = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			send(service.getNextAction(), -1);
			played.add(playlist.getCurrentIndex());
		}
		assertEquals(3, played.size());
	}

	@Test
	public void theEndOfATrackPlaysTheNextOneUnderTheRepeatMode() {
		send(service.getPlayAction(), 1);
		heard();
		// Advancing the clock by the 5000 ms duration completes track 1, and playback moves on to
		// track 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertSame(playlist.getItem(2), service.getCurrentItem());
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		// Under ONE_TRACK, the end of track 2 starts track 2 again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertSame(playlist.getItem(2), service.getCurrentItem());
		assertTrue(service.isPlaying());
		service.setRepeatMode(RepeatMode.OFF);
		// Under OFF, the end of the last track stops playback, and the index stays at 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertTrue(service.isStopped());
		assertEquals(2, playlist.getCurrentIndex());
		// Each automatic start repeats TRACK_CHANGED and the now-playing text, even when the same
		// track restarts.
		assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED T2", "STATE_CHANGED Preparing", "STATE_CHANGED Playing",
				"TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED T2", "STATE_CHANGED Preparing", "STATE_CHANGED Playing", "STATE_CHANGED Stopped"), heard());
	}

	@Test
	public void aTrackThatCannotBeOpenedOrPlayedGivesError() {
		// Opening FILES[0] throws, so preparation fails: Stopped is followed by an ERROR carrying
		// the could-not-open message.
		ShadowMediaPlayer.addException(DataSource.toDataSource(FILES[0]), new IOException("gone"));
		send(service.getPlayAction(), 0);
		String error = "ERROR " + context.getString(R.string.error_could_not_open_asset_file);
		assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED T0", "STATE_CHANGED Preparing", "STATE_CHANGED Stopped", error), heard());

		ShadowMediaPlayer.MediaInfo breaks = new ShadowMediaPlayer.MediaInfo(5000, 0);
		// This track opens normally, but the player reports an error 1000 ms into playback.
		breaks.scheduleErrorAtOffset(1000, 1, -1004);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES[1]), breaks);
		send(service.getPlayAction(), 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The first four entries are the normal start of track 1, so entries 4 and 5 are the
		// Stopped and the error caused by the failure.
		assertEquals(Arrays.asList("STATE_CHANGED Stopped", error), heard().subList(4, 6));
		// Both failures count: one on opening and one during playback.
		assertEquals(2, service.errorCount);
		assertTrue(service.isStopped());
	}

	@Test
	public void aPlayForAnotherPlaylistLoadsItAndPlaysWhenItIsLoaded() throws Exception {
		Intent load = new Intent("LOAD").setClassName(context, P + "Audioplayer_1604262995_5988000d8a_PlaylistManager");
		Playlist other = new Playlist.PlaylistExpander("Audioplayer_1604262995_5988000d8a/playlist_1", "Other")
				.addTracks(FILES, FILES, FILES, new String[] {"file", "file", "file"}).build();
		// A first play command with no track index runs before the switch, and what it broadcasts
		// is discarded.
		send(service.getPlayAction(), -1);
		heard();
		// The PLAY names a playlist the service does not hold. The service fires the pending load
		// intent, which appears as the started "LOAD" service, and keeps its current playlist
		// until the new one arrives.
		controller.withIntent(new Intent(P + "audio.action.PLAY", null, context, AudioService.class).putExtra(P + "extra.TRACK_INDEX", 2)
				.putExtra(P + "extra.PLAYLIST_ID", other.id)
				.putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 1, load, PendingIntent.FLAG_IMMUTABLE))).startCommand(0, 2);
		assertEquals("LOAD", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		assertSame(playlist, service.getPlaylist());

		// The loaded playlist is reported from another thread, and the main looper is idled before
		// the checks, so any work the report posts there has run. After that the service plays
		// index 2 of the new playlist.
		Thread manager = new Thread(() -> AudioService.onPlaylistLoaded(other));
		manager.start();
		manager.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(other, service.getPlaylist());
		assertSame(other.getItem(2), service.getCurrentItem());
		assertTrue(service.isPlaying());
	}
}
