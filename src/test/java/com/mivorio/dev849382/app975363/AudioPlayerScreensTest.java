package com.mivorio.dev849382.app975363;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The audio player screens' jobs, each screen opened from its dashboard item with the services it
 * binds and starts run as Android would run them. An expandable screen loads its saved playlist,
 * which points at a server on 127.0.0.1; the others build theirs from their resource arrays.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioPlayerScreensTest {
	private static final String P = "com.mivorio.dev849382.app975363.";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{"Audioplayer_1604262846_8b02b24390"},
				{"Audioplayer_1604262930_620da3192a"},
				{"Audioplayer_1604262961_7127e715d2"},
				{"Audioplayer_1604262995_5988000d8a"},
				{"Audioplayer_1604263218_c5fb426079"},
				{"Audioplayer_1604263291_71f21fba1d"},
				{"Audioplayer_1604265542_08617e9748"},
				{"Audioplayer_1604265600_f91cfdd14a"},
				{"Audioplayer_1604263067_fcfb8b5768"},
				{"Audioplayer_1604263151_9ad303f9ca"},
				{"Audioplayer_1604265347_86b73399dd"},
				{"Audioplayer_1604265413_62582ba3c0"},
				{"Audioplayer_1604265510_6829d2152a"},
				{"Audioplayer_1604263107_14096a3fe4"},
				{"Audioplayer_1604265266_8f927b4c84"},
				{"Audioplayer_1604265304_09b84e2cf6"},
				{"Audioplayer_1604263327_903637e035"},
				{"Audioplayer_1604263384_5192abb92c"},
				{"Audioplayer_1604262893_e2ae5190cc"},
				{"Audioplayer_1604263029_f6da5b1961"},
		});
	}

	private final String screenName;
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private AudioService audio;
	private AudioCacheService cache;
	private ActivityController<? extends Activity> controller;
	private Activity screen;
	private int serviceStarts;
	private final List<String> handled = new ArrayList<>();
	private final Intent audioBind = new Intent(P + "audio.action.START", null, app, AudioService.class);
	private final Intent cacheBind = new Intent(app, AudioCacheService.class);

	public AudioPlayerScreensTest(String screenName) {
		this.screenName = screenName;
	}

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().endsWith("7.html")
					? "<html><body>12,1,30,100,9,128,Song title</body></html>".getBytes()
					: new byte[2048];
			exchange.getResponseHeaders().add("Content-Type", body.length == 2048 ? "audio/mpeg" : "text/html");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		// The screen's receivers go with it; the broadcast manager outlives the test.
		controller.pause().stop().destroy();
		audio.onDestroy();
		cache.onDestroy();
		server.stop(0);
		// The next test is a new process, where the service holds no cache map yet.
		AudioCacheService.registerCache("audio_cache.dat", null);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private int array(String suffix) {
		return app.getResources().getIdentifier(screenName + suffix, "array", app.getPackageName());
	}

	private boolean expandable() {
		return Playlist.isExpandable(app, array("_track_types"), array("_track_files"));
	}

	/** The playlist the screen shows: its arrays, or for an expandable screen the saved playlist written here. */
	private Playlist expectedPlaylist() throws Exception {
		// Robolectric lists a folder holding one file as "playlist_<n>/<file>".
		String key = screenName + "/" + app.getAssets().list(screenName)[0].split("/")[0];
		Resources res = app.getResources();
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(key, screenName);
		if (!expandable()) {
			return expander.fromResources(app, array("_track_files"), array("_track_titles"), array("_track_descriptions"), array("_track_types")).build();
		}
		String asset = app.getAssets().list(key)[0];
		return expander.addTracks(new String[] {asset, url("/track.mp3"), url("/stream")},
				new String[] {"Intro", "Remote track", "Live"}, new String[] {"An asset", "A file", "A stream"},
				new String[] {"asset", "file", "stream"}).build();
	}

	/** Starts the dashboard, clicks this screen's item and starts the activity it asked for. */
	private Activity open(Bundle savedState) throws Exception {
		if (expandable()) {
			new Playlist.PlaylistLoader(expectedPlaylist()).save(app, screenName + "_playlist.json");
		}
		if (audio == null) {
			audio = Robolectric.buildService(AudioService.class).create().get();
			cache = Robolectric.buildService(AudioCacheService.class).create().get();
			ShadowApplication shadowApp = shadowOf(app);
			shadowApp.setComponentNameAndServiceForBindServiceForIntent(audioBind, new ComponentName(app, AudioService.class), audio.onBind(null));
			shadowApp.setComponentNameAndServiceForBindServiceForIntent(cacheBind, new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		}
		Activity dashboard = DashboardTest.launch();
		int position = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf(P + screenName);
		RecyclerView items = (RecyclerView) dashboard.findViewById(R.id.recycler);
		items.scrollToPosition(position);
		idle();
		items.findViewHolderForAdapterPosition(position).itemView.performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		controller = savedState == null ? controller.setup() : controller.setup(savedState);
		screen = controller.get();
		runServices();
		return screen;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, within a bound, for work on other threads to report on the main thread. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Hands each intent the program started to its service, as Android would, until none is left. */
	private void runServices() throws Exception {
		ShadowApplication shadowApp = shadowOf(app);
		idle();
		for (Intent intent = shadowApp.getNextStartedService(); intent != null; intent = shadowApp.getNextStartedService()) {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			handled.add(intent.getAction());
			if (intent.filterEquals(audioBind) || intent.filterEquals(cacheBind)) {
				continue; // Robolectric lists the intents of bindService among the started ones
			} else if (type == AudioService.class) {
				audio.onStartCommand(intent, 0, ++serviceStarts);
			} else if (type == AudioCacheService.class) {
				cache.onStartCommand(intent, 0, ++serviceStarts);
			} else {
				Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
			}
			idle();
		}
	}

	private View row(int position) {
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		list.scrollToPosition(position);
		idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		runServices();
	}

	private void menu(int id) throws Exception {
		shadowOf(screen).clickMenuItem(id);
		runServices();
	}

	/** Opens a row's context menu and selects its entry of the given group, then runs the services it started. */
	private void contextMenu(int position, int group) throws Exception {
		selectContextMenuEntry(position, group);
		runServices();
	}

	private void selectContextMenuEntry(int position, int group) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		row(position).createContextMenu(menu);
		MenuItem chosen = null;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				chosen = menu.getItem(i);
			}
		}
		assertNotNull("no menu entry of group " + group, chosen);
		screen.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, chosen);
		idle();
	}

	private int indexOf(AudioItem.TrackType type) throws Exception {
		Playlist playlist = expectedPlaylist();
		for (int i = 0; i < playlist.size(); i++) {
			if (playlist.getItem(i).type == type) {
				return i;
			}
		}
		return -1;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void opensFromItsDashboardItemWithItsTitleAndTracks() throws Exception {
		open(null);
		assertEquals(screen.getString(screen.getResources().getIdentifier(screenName + "_activity_title", "string", app.getPackageName())),
				screen.getTitle().toString());
		Playlist expected = expectedPlaylist();
		assertEquals(expected.size(), ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.getItem(i).title, ((TextView) row(i).findViewById(R.id.row_title)).getText().toString());
		}
	}

	@Test
	public void aTappedTrackPlaysAndTheControlsFollowTheService() throws Exception {
		open(null);
		row(0).performClick();
		runServices();
		assertTrue(audio.isPlaying());
		assertEquals(0, audio.getPlaylist().getCurrentIndex());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertTrue(text(R.id.track_title).contains(expectedPlaylist().getItem(0).title));
		assertEquals(TimeFormat.format(65000), text(R.id.time_total));

		// Opened again from the dashboard while a track plays, the screen leaves it playing.
		click(R.id.next);
		reopen();
		assertTrue(audio.isPlaying());
		assertEquals(1, audio.getPlaylist().getCurrentIndex());
	}

	@Test
	public void pauseResumeStopPreviousAndNext() throws Exception {
		open(null);
		row(0).performClick();
		runServices();
		click(R.id.pause);
		assertTrue(audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertTrue(audio.isPlaying());
		click(R.id.next);
		assertEquals(1, audio.getPlaylist().getCurrentIndex());
		click(R.id.prev);
		assertEquals(0, audio.getPlaylist().getCurrentIndex());
		menu(R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossRestarts() throws Exception {
		open(null);
		click(R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat);
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
		open(null);
		click(R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat);
		assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goToTheCurrentTrackAndShare() throws Exception {
		open(null);
		menu(R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		row(0).performClick();
		runServices();
		menu(R.id.share);
		Intent shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(expectedPlaylist().getItem(0).title));
	}

	/** The last shown dialog of the screen whose view holds the given id, or null. */
	private Dialog showingDialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog.isShowing() && dialog.getOwnerActivity() == screen && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** Opens a row's track info and waits for its dialog. */
	private Dialog trackInfo(int position) throws Exception {
		return trackInfo(position, expectedPlaylist().getItem(position).title);
	}

	/** Opens a row's track info and waits for a dialog whose title begins with the given one. */
	private Dialog trackInfo(int position, String title) throws Exception {
		contextMenu(position, 6);
		await(() -> showingDialogWith(R.id.title_text) != null
				&& ((TextView) showingDialogWith(R.id.title_text).findViewById(R.id.title_text)).getText().toString().startsWith(title));
		return showingDialogWith(R.id.title_text);
	}

	@Test
	public void trackInfoOfAnAssetTrackAndOfALiveStream() throws Exception {
		open(null);
		Dialog info = trackInfo(0);
		AudioItem asset = expectedPlaylist().getItem(0);
		TextView description = (TextView) info.findViewById(R.id.description_text);
		// Some screens show a file's address in place of its description.
		if (description.getVisibility() == View.VISIBLE) {
			assertEquals(asset.description, description.getText().toString());
		} else {
			assertEquals(asset.uri, ((TextView) info.findViewById(R.id.url_text)).getText().toString());
		}
		// Robolectric prepares a managed dialog only when it creates it, so the stream's info is
		// asked for on a new screen.
		controller.pause().stop().destroy();
		open(null);
		int stream = indexOf(AudioItem.TrackType.STREAM);
		TextView streamInfo = (TextView) trackInfo(stream).findViewById(R.id.shoutcast_text);
		if (expectedPlaylist().getItem(stream).uri.startsWith(url(""))) {
			assertTrue(streamInfo.getText().toString().contains(screen.getString(R.string.metadata_peak_listeners, 30)));
		} else {
			assertEquals(View.GONE, streamInfo.getVisibility());
		}
		ownTrackInfoRules();
	}

	/** What a screen's own track-info code does beyond the others, each on a new screen. */
	private void ownTrackInfoRules() throws Exception {
		List<Runnable> reads = new ArrayList<>();
		switch (screenName) {
			case "Audioplayer_1604262893_e2ae5190cc":
				// A file's title tag is shown in place of its playlist title.
				reopen();
				int remote = indexOf(AudioItem.TrackType.FILE);
				ShadowMediaMetadataRetriever.addMetadata(expectedPlaylist().getItem(remote).uri, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tag title");
				trackInfo(remote, "Tag title");
				break;
			case "Audioplayer_1604263291_71f21fba1d":
				// A second stream's info asked for while the playlist stream's lookup waits: only the
				// second is shown, and the first stream's info is then shown at once, with no new lookup.
				reopen();
				Audioplayer_1604263291_71f21fba1d player = (Audioplayer_1604263291_71f21fba1d) screen;
				int stream = indexOf(AudioItem.TrackType.STREAM);
				ProxySelector direct = ProxySelector.getDefault();
				// The streams' status pages are served by this test's server.
				ProxySelector.setDefault(ProxySelector.of(server.getAddress()));
				try {
					ShadowPausedAsyncTask.overrideExecutor(reads::add);
					contextMenu(stream, 6);
					player.pendingItem = new AudioItem(url("/other"), "Other stream", "", AudioItem.TrackType.STREAM);
					// Android prepares a shown managed dialog again; Robolectric does so only when it creates one.
					player.onPrepareDialog(3, shadowOf(screen).getDialogById(3));
					reads.forEach(Runnable::run);
					idle();
					Dialog info = showingDialogWith(R.id.title_text);
					assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().startsWith("Other stream"));
					assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.getOwnerActivity() == screen && d.findViewById(R.id.title_text) != null).count());
					reads.clear();
					contextMenu(stream, 6);
					assertEquals(0, reads.size());
					player.onPrepareDialog(2, info);
					assertEquals(expectedPlaylist().getItem(stream).title, ((TextView) info.findViewById(R.id.title_text)).getText().toString());
				} finally {
					ProxySelector.setDefault(direct);
				}
				break;
			case "Audioplayer_1604263218_c5fb426079":
				// A cancelled lookup closes its progress dialog.
				reopen();
				ShadowPausedAsyncTask.overrideExecutor(reads::add);
				contextMenu(0, 6);
				assertNotNull(shadowOf(screen).getDialogById(3));
				((Audioplayer_1604263218_c5fb426079) screen).infoTask.cancel(true);
				reads.forEach(Runnable::run);
				idle();
				assertNull(shadowOf(screen).getDialogById(3));
				break;
			default:
		}
	}

	private void reopen() throws Exception {
		controller.pause().stop().destroy();
		open(null);
	}

	private void writeSettings(int mode) {
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
	}

	@Test
	public void setAsAlarmSoundThroughThePermissionRequests() throws Exception {
		writeSettings(AppOpsManager.MODE_IGNORED);
		SetRingtoneServiceTest.Media.file = File.createTempFile("alarm", ".wav");
		Robolectric.setupContentProvider(SetRingtoneServiceTest.Media.class, "media");
		open(null);
		contextMenu(0, 3);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

		writeSettings(AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		runServices();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void downloadCancelDeleteAndDownloadAndPlayACachedTrack() throws Exception {
		open(null);
		int remote = indexOf(AudioItem.TrackType.FILE);
		String uri = expectedPlaylist().getItem(remote).uri;
		selectContextMenuEntry(remote, 12);
		assertEquals(CacheItem.CacheState.QUEUED, cache.getCacheItem(uri).state);
		selectContextMenuEntry(remote, 13);
		// The cancel goes to the downloader, which stops the download it is running (AudioCacheTest);
		// here the download has not begun, so it runs to its end.
		Intent download = shadowOf(app).getNextStartedService();
		Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
		assertEquals(uri, cancel.getStringExtra(P + "extra.FROM_URI"));
		Robolectric.buildIntentService(FileDownloader.class, download).create().handleIntent();
		runServices();
		boolean served = uri.startsWith(url(""));
		assertEquals(served ? CacheItem.CacheState.DOWNLOADED : CacheItem.CacheState.ERROR, cache.getCacheItem(uri).state);
		if (served) {
			File file = new File(cache.getFilePath(uri));
			assertTrue(file.exists());
			contextMenu(remote, 19);
			await(() -> !file.exists());
			contextMenu(remote, 11);
			assertTrue(audio.isPlaying() && !audio.isStreaming());
			assertEquals(remote, audio.getPlaylist().getCurrentIndex());
		}
	}

	@Test
	public void refreshWhereThePlaylistIsExpandable() throws Exception {
		open(null);
		MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
		assertEquals(expandable(), refresh != null);
		if (refresh != null) {
			handled.clear();
			menu(R.id.refresh);
			// The screen's own arrays name a feed that can't be reached here: the expansion ends in an
			// error, the spinner stops and the loaded tracks stay.
			assertTrue(handled.get(0).endsWith("PlaylistManager.action.EXPAND"));
			assertFalse(refresh.isActionViewExpanded());
			assertEquals(expectedPlaylist().size(), ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
		}
	}

	@Test
	public void theStateIsKeptAcrossRotation() throws Exception {
		open(null);
		row(0).performClick();
		runServices();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		controller.pause().stop().destroy();
		open(saved);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertTrue(text(R.id.track_title).contains(expectedPlaylist().getItem(0).title));

		// The asset track's info is still being read when the screen turns. Android prepares the
		// restored progress dialog again before an expandable screen's playlist has loaded; Robolectric
		// restores no managed dialog, so the test prepares it as Android would.
		List<Runnable> reads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(reads::add);
		contextMenu(0, 6);
		saved = new Bundle();
		controller.saveInstanceState(saved);
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(saved);
		screen = controller.get();
		Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
		prepare.setAccessible(true);
		prepare.invoke(screen, 3, new Dialog(screen));
		runServices();
		reads.forEach(Runnable::run);
		idle();
		assertFalse(screen.isFinishing());

		// Turned again before the audio service has connected, the screen leaves no binding behind.
		controller.pause().stop().destroy();
		int bindings = shadowOf(app).getBoundServiceConnections().size();
		controller = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).create().start().stop();
		assertEquals(bindings, shadowOf(app).getBoundServiceConnections().size());
		controller.destroy();
		controller = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup();
	}
}
