/*
 * Drives the playlist manager services one intent at a time by calling handleIntent on a freshly
 * created service, which is how the worker thread would run them. Each reply is read back as a
 * compact string from a local broadcast receiver. A new service instance is built for every
 * intent, so anything carried from one call to the next lives in the manager's static current
 * playlist, in its saved file or in its preferences. The tests cover saving and loading (fresh,
 * stale, missing and unreadable), expanding with and without a current playlist, and a CANCEL that
 * reaches onStartCommand before the queued LOAD or EXPAND is handled. The last test loops over
 * every player screen's manager.
 */
package com.mivorio.dev849382.app975363;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

/**
 * The playlist managers as the screens use them: intents handled one at a time as the IntentService's worker does,
 * answered by local broadcasts under the manager's prefix and by the status in its preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Prefix shared by every extra key that these tests put on or read from a manager intent.
	 */
	static final String X = "com.mivorio.dev849382.app975363.PlaylistManager.extra.";
	static final String FILE = "Audioplayer_1604263218_c5fb426079_playlist.json";
	/**
	 * Playlist id of the form screen/playlist_N; the broadcasts echo it after "@".
	 */
	static final String KEY = "Audioplayer_1604263218_c5fb426079/playlist_1";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared by every receiver that listen registers, and emptied by each heard() call.
	 */
	final List<String> heard = new ArrayList<>();

	/** Listens to a manager's broadcasts, as a screen's receiver does; each is noted as NAME[:STATUS][@PLAYLIST_ID]. */
	void listen(String prefix) {
		IntentFilter filter = new IntentFilter();
		for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(prefix + "broadcast." + name);
		}
		// An intent filter matches only when it lists every category the intent carries, so
		// broadcasts sent with the default category still get through.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String status = intent.getStringExtra(X + "STATUS"), id = intent.getStringExtra(X + "PLAYLIST_ID");
				// prefix.length() + 10 removes the prefix and "broadcast." (10 characters); for
				// example, prefix + "broadcast.PLAYLIST_NOT_LOADED" with STATUS "STALE" is noted
				// as "PLAYLIST_NOT_LOADED:STALE".
				heard.add(intent.getAction().substring(prefix.length() + 10) + (status != null ? ":" + status : "") + (id != null ? "@" + id : ""));
			}
		}, filter);
	}

	/** What was heard since the last call. */
	String heard() {
		// LocalBroadcastManager delivers on the main looper, which Robolectric keeps paused, so
		// broadcasts sent while an intent was handled arrive only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		String all = String.join(",", heard);
		heard.clear();
		return all;
	}

	String handle(Class<? extends IntentService> manager, Intent intent) {
		// create() then handleIntent() runs onHandleIntent on the test thread with this intent, so
		// every broadcast has been sent by the time heard() idles the looper.
		Robolectric.buildIntentService(manager, intent).create().handleIntent();
		return heard();
	}

	Intent action(String name) {
		// Intent aimed at the 1604263218 manager, with action prefix + "action." + name and the
		// test's playlist file as FILENAME.
		return new Intent(Audioplayer_1604263218_c5fb426079_PlaylistManager.getPrefix() + "action." + name, null, app,
				Audioplayer_1604263218_c5fb426079_PlaylistManager.class).putExtra(X + "FILENAME", FILE);
	}

	static Playlist tour() {
		String[] names = {"a.mp3", "b.mp3"};
		// Each file name is used as the track's uri, title and description; both tracks are
		// assets.
		return new Playlist.PlaylistExpander(KEY, "Tour").addTracks(names, names, names, new String[] {"asset", "asset"}).build();
	}

	@Test
	public void savesThePlaylistThenLoadsItFreshOrStale() throws Exception {
		listen(Audioplayer_1604263218_c5fb426079_PlaylistManager.getPrefix());
		Playlist tour = tour();
		Audioplayer_1604263218_c5fb426079_PlaylistManager.setCurrentPlaylist(tour);
		// SAVE writes the static current playlist to FILE; the following LOAD depends on that file
		// existing.
		assertEquals("PLAYLIST_SAVED", handle(Audioplayer_1604263218_c5fb426079_PlaylistManager.class, action("SAVE")));
		assertEquals(PlaylistStatus.SAVED, Audioplayer_1604263218_c5fb426079_PlaylistManager.getStatus(app));

		Intent load = Audioplayer_1604263218_c5fb426079_PlaylistManager.createLoadIntent(app, FILE);
		assertEquals("PLAYLIST_LOADED@" + KEY, handle(Audioplayer_1604263218_c5fb426079_PlaylistManager.class, load));
		assertEquals(PlaylistStatus.FRESH, Audioplayer_1604263218_c5fb426079_PlaylistManager.getStatus(app));
		Playlist loaded = Audioplayer_1604263218_c5fb426079_PlaylistManager.getCurrentPlaylist();
		// A load replaces the current playlist with a new object read from the file, not with the
		// one that was saved.
		assertNotSame(tour, loaded);
		assertEquals("b.mp3", loaded.getUri(1));

		// Waiting 5 ms makes the saved file older than the 1 ms MAX_AGE_MILLISECS set next, so the
		// same load intent now answers STALE.
		Thread.sleep(5);
		load.putExtra(X + "MAX_AGE_MILLISECS", 1L);
		assertEquals("PLAYLIST_NOT_LOADED:STALE", handle(Audioplayer_1604263218_c5fb426079_PlaylistManager.class, load));
		// A stale load leaves the current playlist as it was.
		assertSame(loaded, Audioplayer_1604263218_c5fb426079_PlaylistManager.getCurrentPlaylist());
	}

	/**
	 * The screen's arrays are not in the app's resources, and no entry there could name the test's server: an empty
	 * framework array stands for them. PlaylistTest fetches a feed through the expander itself.
	 */
	@Test
	public void expandsTheCurrentPlaylistAndSavesItButNotWithoutOne() {
		listen(Audioplayer_1604263218_c5fb426079_PlaylistManager.getPrefix());
		Playlist template = new Playlist.PlaylistExpander(KEY, "Tour").build();
		Audioplayer_1604263218_c5fb426079_PlaylistManager.setCurrentPlaylist(template);
		int none = Resources.getSystem().getIdentifier("config_defaultPinnerServiceFiles", "array", "android");
		// SAVE_AFTER_EXPANDING makes one intent yield two broadcasts, EXPANDED carrying the id and
		// then SAVED without one, in that order.
		Intent expand = action("EXPAND").putExtra(X + "FILES_RES_ID", none).putExtra(X + "TITLES_RES_ID", none)
				.putExtra(X + "DESCRIPTIONS_RES_ID", none).putExtra(X + "TRACK_TYPES_RES_ID", none).putExtra(X + "SAVE_AFTER_EXPANDING", true);
		assertEquals("PLAYLIST_EXPANDED@" + KEY + ",PLAYLIST_SAVED", handle(Audioplayer_1604263218_c5fb426079_PlaylistManager.class, expand));
		assertEquals(PlaylistStatus.SAVED, Audioplayer_1604263218_c5fb426079_PlaylistManager.getStatus(app));
		Playlist expanded = Audioplayer_1604263218_c5fb426079_PlaylistManager.getCurrentPlaylist();
		// Expanding builds a new Playlist object that is still the same playlist by
		// isSamePlaylist.
		assertTrue(expanded != template && expanded.isSamePlaylist(template));
		assertTrue(app.getFileStreamPath(FILE).exists());

		Audioplayer_1604263218_c5fb426079_PlaylistManager.setCurrentPlaylist(null);
		// With no current playlist, the same intent reports only an ERROR with ERROR_EXPANDING:
		// nothing is expanded or saved.
		assertEquals("ERROR:ERROR_EXPANDING", handle(Audioplayer_1604263218_c5fb426079_PlaylistManager.class, expand));

		// 263029's expansion resumes at the old track, with its repeat, shuffle and play order.
		String screen = "Audioplayer_1604263029_f6da5b1961";
		int[] arrays = {R.array.Audioplayer_1604263029_f6da5b1961_track_files, R.array.Audioplayer_1604263029_f6da5b1961_track_titles,
				R.array.Audioplayer_1604263029_f6da5b1961_track_descriptions, R.array.Audioplayer_1604263029_f6da5b1961_track_types};
		Playlist playing = new Playlist.PlaylistExpander(screen + "/playlist_5", "Tour").fromResources(app, arrays[0], arrays[1], arrays[2], arrays[3]).build();
		playing.setCurrentIndex(2);
		playing.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		playing.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		// Index 2, both modes and a shuffled order are set so the test can check that expansion
		// carries each of them over.
		playing.shuffle();
		Audioplayer_1604263029_f6da5b1961_PlaylistManager.setCurrentPlaylist(playing);
		// This manager builds its actions from getActionPrefix(); its extras use the same X prefix
		// as the other manager.
		expand = new Intent(Audioplayer_1604263029_f6da5b1961_PlaylistManager.getActionPrefix() + "action.EXPAND", null, app, Audioplayer_1604263029_f6da5b1961_PlaylistManager.class)
				.putExtra(X + "FILES_RES_ID", arrays[0]).putExtra(X + "TITLES_RES_ID", arrays[1]).putExtra(X + "DESCRIPTIONS_RES_ID", arrays[2])
				.putExtra(X + "TRACK_TYPES_RES_ID", arrays[3]).putExtra(X + "FILENAME", screen + "_playlist.json").putExtra(X + "SAVE_AFTER_EXPANDING", true);
		// No receiver is registered for this manager, so the result is read from its static
		// current playlist.
		Robolectric.buildIntentService(Audioplayer_1604263029_f6da5b1961_PlaylistManager.class, expand).create().handleIntent();
		expanded = Audioplayer_1604263029_f6da5b1961_PlaylistManager.getCurrentPlaylist();
		assertTrue(expanded != playing && expanded.getCurrentIndex() == 2 && Arrays.equals(playing.order, expanded.order));
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, expanded.repeatMode);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, expanded.shuffleMode);
	}

	@Test
	public void aCancelWinsOverTheLoadItCaughtUpWith() {
		listen(Audioplayer_1604263218_c5fb426079_PlaylistManager.getPrefix());
		Playlist tour = tour();
		Audioplayer_1604263218_c5fb426079_PlaylistManager.setCurrentPlaylist(tour);
		// The save leaves a file on disk, so the load below has something to read.
		handle(Audioplayer_1604263218_c5fb426079_PlaylistManager.class, action("SAVE"));

		// CANCEL reaches onStartCommand on the main thread while the LOAD waits for the worker.
		IntentServiceController<Audioplayer_1604263218_c5fb426079_PlaylistManager> manager = Robolectric.buildIntentService(
				Audioplayer_1604263218_c5fb426079_PlaylistManager.class, Audioplayer_1604263218_c5fb426079_PlaylistManager.createLoadIntent(app, FILE)).create();
		// The CANCEL is passed straight to onStartCommand with start id 2 before the LOAD is
		// handled.
		manager.get().onStartCommand(action("CANCEL"), 0, 2);
		manager.handleIntent();
		assertEquals("ERROR:CANCELLED_LOADING", heard());
		assertEquals(PlaylistStatus.CANCELLED_LOADING, Audioplayer_1604263218_c5fb426079_PlaylistManager.getStatus(app));
		// A cancelled load leaves the current playlist untouched.
		assertSame(tour, Audioplayer_1604263218_c5fb426079_PlaylistManager.getCurrentPlaylist());

		// A CANCEL that comes before the EXPAND is handled reports the expansion cancelled, once.
		IntentServiceController<Audioplayer_1604263218_c5fb426079_PlaylistManager> expanding = Robolectric.buildIntentService(
				Audioplayer_1604263218_c5fb426079_PlaylistManager.class, action("EXPAND")).create();
		expanding.get().onStartCommand(action("CANCEL"), 0, 3);
		expanding.handleIntent();
		// The error carries the id of the current playlist, tour, and heard() returns exactly one
		// broadcast.
		assertEquals("ERROR:CANCELLED_EXPANDING@" + KEY, heard());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1604263218_c5fb426079_PlaylistManager.getStatus(app));
	}

	/**
	 * Each screen's manager, started with its own load intent, answers under its own prefix and keeps its own status,
	 * for a missing saved playlist and for one that can't be read.
	 */
	@Test
	public void everyManagerFindsNoSavedPlaylist() throws Exception {
		int managers = 0;
		// A single '{' gives a file that exists but cannot be parsed, so loading it answers
		// ERROR_LOADING rather than NOT_FOUND.
		try (OutputStream out = app.openFileOutput("Audioplayer_bad_playlist.json", 0)) {
			out.write('{');
		}
		for (String screen : app.getResources().getStringArray(R.array.activity_000_classes)) {
			// Only player screens have a manager; the one other dashboard entry is skipped, which
			// leaves 20 of the 21.
			if (!screen.contains(".Audioplayer_")) continue;
			// Each manager class is named by adding "_PlaylistManager" to its screen's class name.
			Class<? extends IntentService> manager = Class.forName(screen + "_PlaylistManager").asSubclass(IntentService.class);
			// Each pass adds another receiver to the same list; the receivers from earlier passes
			// match only their own prefixes, so they stay silent.
			listen(screen + ".PlaylistManager.");
			Intent load = null, loadBad = null;
			// Every declared method returning Intent is called as a static (Context, String)
			// factory, so the load-intent factory must be the only such method; with several, the
			// last one found would be used.
			for (Method m : manager.getDeclaredMethods()) {
				if (m.getReturnType() == Intent.class) {
					load = (Intent) m.invoke(null, app, "Audioplayer_none_playlist.json");
					loadBad = (Intent) m.invoke(null, app, "Audioplayer_bad_playlist.json");
				}
			}
			assertEquals(screen, "PLAYLIST_NOT_LOADED:NOT_FOUND", handle(manager, load));
			// The status is kept in preferences named after the manager's prefix without its
			// trailing dot, under "STATUS".
			assertEquals(screen, "NOT_FOUND", app.getSharedPreferences(screen + ".PlaylistManager", 0).getString("STATUS", null));
			assertEquals(screen, "PLAYLIST_NOT_LOADED:ERROR_LOADING", handle(manager, loadBad));
			assertEquals(screen, "ERROR_LOADING", app.getSharedPreferences(screen + ".PlaylistManager", 0).getString("STATUS", null));
			managers++;
		}
		assertEquals(20, managers);
	}
}
