/*
 * Runs AudioCacheService and FileDownloader under Robolectric against a local HTTP server, then
 * checks the broadcasts they send, the cache state they record and the files they leave.
 * Robolectric only records started services, so runUntil idles the main looper and passes each
 * recorded intent to start(), which keeps one controller per service class; a test therefore talks
 * to a single instance of each service, as on a device. A receiver collects every local broadcast
 * of the listed actions into heard, and the helpers filter it by action or URI. tearDown releases
 * any held /slow response before it stops the server and destroys the services still in the map.
 */
package com.mivorio.dev849382.app975363;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** The cache services driven through the intents the screens and the services send each other. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Actions, component prefixes and extras all start with P; extra keys add "extra." to it.
	 */
	private static final String P = "com.mivorio.dev849382.app975363.";
	private static final String EXTRA = P + "extra.";
	/**
	 * 3000 zero bytes, sent as the first 1000 and then the rest, so /slow can stall between the
	 * two parts.
	 */
	private static final byte[] AUDIO = new byte[3000];

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by class name; tests that destroy a service themselves remove it from here first, so
	 * tearDown does not destroy it a second time.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<Intent> heard = new ArrayList<>();
	/**
	 * Holds /slow responses after their first 1000 bytes; counted down in the cancel test and
	 * again in tearDown so no server thread stays blocked.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			heard.add(intent);
		}
	};
	private HttpServer server;
	/**
	 * The Accept header of the latest request, written on a server thread and read on the test
	 * thread.
	 */
	private volatile String accept;
	/**
	 * Each startCommand gets a new, increasing start id, as Android hands them out.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		// Storage counts as mounted unless a test switches it, as the error test does near its
		// end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// /broken answers 500, /page HTML, /slow waits after its first 1000 bytes until released.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system pick a free port, which url() reads back; the cached pool lets a
		// stalled /slow response run beside other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			accept = exchange.getRequestHeaders().getFirst("Accept");
			exchange.getResponseHeaders().set("Content-Type", path.startsWith("/page") ? "text/html; charset=utf-8" : "audio/mpeg");
			// /broken still declares 3000 bytes and writes the body, so only its 500 status marks
			// it as failed; /page gets 200 and fails only on its text/html type.
			exchange.sendResponseHeaders(path.startsWith("/broken") ? 500 : 200, AUDIO.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(AUDIO, 0, 1000);
				out.flush();
				if (path.startsWith("/slow"))
					release.await(10, TimeUnit.SECONDS);
				// The wait gives up after 10 seconds, so a response that is never released still
				// finishes.
				out.write(AUDIO, 1000, AUDIO.length - 1000);
			} catch (Exception e) {
				// the client went away
			}
		});
		server.start();
		IntentFilter filter = new IntentFilter();
		// Only these actions reach the receiver; a broadcast with any other action is never
		// recorded in heard.
		for (String action : new String[] {"FileDownloader.broadcast.DOWNLOADING", "FileDownloader.broadcast.PROGRESS",
				"FileDownloader.broadcast.DOWNLOADED", "FileDownloader.broadcast.CANCELLED", "FileDownloader.broadcast.ERROR",
				"AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ERROR", "AudioCache.broadcast.DELETED",
				"AudioCache.broadcast.LOADED", "AudioCache.broadcast.SAVED"})
			filter.addAction(P + action);
		// An intent matches a filter only if the filter lists every category the intent carries,
		// so broadcasts tagged with the default category still get through.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
	}

	@After
	public void tearDown() {
		// Released before the server stops, so a handler blocked on /slow can end.
		release.countDown();
		server.stop(0);
		for (ServiceController<? extends Service> service : services.values())
			service.destroy();
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Keeps the order the broadcasts arrived in.
	 */
	private List<Intent> heard(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : heard)
			if ((P + action).equals(intent.getAction()))
				found.add(intent);
		return found;
	}

	/** The downloader's error message for a URI. */
	private String error(String uri) {
		// Returns the message of the first downloader error for that URI, or null if there was
		// none.
		for (Intent intent : heard("FileDownloader.broadcast.ERROR"))
			if (uri.equals(intent.getStringExtra(EXTRA + "FROM_URI")))
				return intent.getStringExtra(EXTRA + "ERROR_MESSAGE");
		return null;
	}

	/** Hands a started service intent to its service, created on first use, as Android does. */
	private Service start(Intent intent) throws Exception {
		// Needs an explicit component; both the intents built here and the ones the services start
		// name their class.
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		// The first intent for a class builds and creates the service, so onCreate runs once;
		// every intent then goes through startCommand.
		if (service == null)
			services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
		return service.withIntent(intent).startCommand(0, ++startId).get();
	}

	/** Runs the main looper and the services started meanwhile until done holds. */
	private void runUntil(BooleanSupplier done) throws Exception {
		// Fails the test after 10 seconds instead of looping forever.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs work posted to the main thread, which delivers the pending local broadcasts to
			// the receiver.
			shadowOf(Looper.getMainLooper()).idle();
			// Starts at most one recorded service per loop and sleeps only when none was waiting,
			// giving the background transfers time to move.
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null)
				start(next);
			else
				Thread.sleep(5);
		}
	}

	private Intent cacheIntent(String action, String uri) {
		// START and SAVE_CACHE pass a null URI because they concern no single track.
		return new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class).putExtra(EXTRA + "FROM_URI", uri);
	}

	/** The service as a screen's cache ServiceConnection gets it. */
	private AudioCacheService bind() throws Exception {
		Service service = start(cacheIntent("START", null));
		// Reads the service out of the ServiceBinder's weak reference; the controller in services
		// keeps the instance alive.
		return (AudioCacheService) ((ServiceBinder<?>) service.onBind(new Intent(app, AudioCacheService.class))).serviceRef.get();
	}

	@Test
	public void downloadsATrackIntoTheCacheAndFiresItsAutoplayIntent() throws Exception {
		String uri = url("/a.mp3");
		// The service is expected to fire this once the track is cached; Robolectric records the
		// resulting broadcast on the application.
		PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent("test.PLAY"), PendingIntent.FLAG_IMMUTABLE);
		AudioCacheService cache = (AudioCacheService) start(cacheIntent("DOWNLOAD", uri)
				.putExtra(EXTRA + "AUTOPLAY", true).putExtra(EXTRA + "AUTOPLAY_INTENT", play));
		runUntil(() -> !heard("AudioCache.broadcast.DOWNLOADED").isEmpty());

		// The downloader asked the server for audio only.
		assertEquals("audio/*", accept);
		assertEquals(uri, heard("FileDownloader.broadcast.DOWNLOADING").get(0).getStringExtra(EXTRA + "FROM_URI"));
		// TOTAL_BYTES equals the 3000-byte length the server declared.
		assertEquals(AUDIO.length, heard("FileDownloader.broadcast.PROGRESS").get(0).getLongExtra(EXTRA + "TOTAL_BYTES", 0));
		assertEquals(uri, heard("FileDownloader.broadcast.DOWNLOADED").get(0).getStringExtra(EXTRA + "FROM_URI"));
		assertTrue(cache.isAvailable(uri));
		assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getCacheItem(uri).state);
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(cache.getFilePath(uri)).toPath()));
		// Local broadcasts do not go through the application, so the first broadcast it recorded
		// is the autoplay intent.
		assertEquals("test.PLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void failedDownloadsEndInErrorWithTheirMessage() throws Exception {
		String broken = url("/broken.mp3");
		String page = url("/page.mp3");
		AudioCacheService cache = (AudioCacheService) start(cacheIntent("DOWNLOAD", broken));
		start(cacheIntent("DOWNLOAD", page));
		// Both downloads run before the wait; it ends only when each has broadcast its error.
		runUntil(() -> heard("AudioCache.broadcast.ERROR").size() == 2);
		assertTrue(error(broken).contains("500"));
		assertTrue(error(page).contains("text/html"));
		// The cache's own error broadcast names the track under FILE and carries the downloader's
		// message.
		assertTrue(heard("AudioCache.broadcast.ERROR").stream().anyMatch(intent -> broken.equals(intent.getStringExtra(EXTRA + "FILE"))
				&& intent.getStringExtra(EXTRA + "ERROR_MESSAGE").contains("500")));

		// The cache directory can't be written: a plain file stands in its place.
		File directory = new File(cache.getCacheDirectory());
		directory.getParentFile().mkdirs();
		// A single bar, so createNewFile still runs after delete succeeds; the assertion holds
		// whether or not the directory existed.
		assertTrue(directory.delete() | directory.createNewFile());
		String blocked = url("/c.mp3");
		start(cacheIntent("DOWNLOAD", blocked));
		runUntil(() -> heard("AudioCache.broadcast.ERROR").size() == 3);
		// Removing the blocking file again lets the checks below look up paths in a normal state.
		assertTrue(directory.delete());
		assertTrue(error(blocked).contains("Not a directory"));

		for (String uri : new String[] {broken, page, blocked}) {
			assertEquals(CacheItem.CacheState.ERROR, cache.getCacheItem(uri).state);
			// A failed track is neither reported as available nor left behind as a partial file.
			assertFalse(cache.isAvailable(uri) || new File(cache.getFilePath(uri)).exists());
		}
		assertTrue(heard("FileDownloader.broadcast.DOWNLOADED").isEmpty());

		// No storage mounted: nothing is queued or fetched, and the service stays out of the foreground.
		assertTrue(shadowOf(cache).isForegroundStopped());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(cacheIntent("DOWNLOAD", url("/d.mp3")));
		// With storage removed the track is not even recorded, and the next assertion shows no
		// downloader was started.
		assertFalse(cache.hasItem(url("/d.mp3")));
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		AudioCacheService cache = bind();
		String uri = url("/slow.mp3");
		// Called directly on the bound service, the way a screen does after binding.
		cache.download(uri);
		// Waits for the first 1000 bytes to be reported, so the transfer is stalled mid-way on
		// release when the cancel arrives.
		runUntil(() -> !heard("FileDownloader.broadcast.PROGRESS").isEmpty());
		cache.cancelDownload(uri);
		runUntil(() -> !heard("FileDownloader.broadcast.CANCELLED").isEmpty());
		// The downloader stopped itself, so Android destroys it; the transfer still running then ends.
		Service downloader = services.remove(FileDownloader.class.getName()).destroy().get();
		// Destroying the downloader, as Android would once it stops itself, still leaves its held
		// transfer running.
		assertTrue(shadowOf(downloader).isStoppedBySelf());
		// Letting the held response finish makes that transfer end, which is expected to broadcast
		// CANCELLED a second time.
		release.countDown();
		runUntil(() -> heard("FileDownloader.broadcast.CANCELLED").size() == 2);

		assertEquals(CacheItem.CacheState.CANCELLED, cache.getCacheItem(uri).state);
		assertTrue(heard("FileDownloader.broadcast.DOWNLOADED").isEmpty());
		assertTrue(heard("FileDownloader.broadcast.ERROR").isEmpty());
		// The cancelled download leaves no partial file in the cache directory.
		assertEquals(0, new File(cache.getCacheDirectory()).list().length);
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception {
		String uri = url("/b.mp3");
		AudioCacheService cache = (AudioCacheService) start(cacheIntent("DOWNLOAD", uri));
		runUntil(() -> !heard("AudioCache.broadcast.DOWNLOADED").isEmpty());
		File file = new File(cache.getFilePath(uri));
		assertTrue(file.exists());

		// Goes to the same service instance that made the download.
		start(cacheIntent("DELETE", uri));
		runUntil(() -> !heard("AudioCache.broadcast.DELETED").isEmpty());
		assertFalse(file.exists());
		assertFalse(cache.isAvailable(uri));

		// A delete still running when the service is destroyed ends quietly.
		String other = url("/b2.mp3");
		start(cacheIntent("DOWNLOAD", other));
		runUntil(() -> heard("AudioCache.broadcast.DOWNLOADED").size() == 2);
		File otherFile = new File(cache.getFilePath(other));
		start(cacheIntent("DELETE", other));
		// Destroyed right after the start, before runUntil lets the deletion finish.
		services.remove(AudioCacheService.class.getName()).destroy();
		runUntil(() -> heard("AudioCache.broadcast.DELETED").size() == 2);
		assertFalse(otherFile.exists());
	}

	@Test
	public void updaterRecordsADownloadForAnotherCacheFile() throws Exception {
		AudioCacheService cache = bind();
		String uri = url("/e.mp3");
		// A file inside the service's cache directory that the download will write to.
		File file = new File(cache.getCacheDirectory(), "e.mp3");
		file.getParentFile().mkdirs();
		// The request as the service sends it while other.dat was its current file.
		start(new Intent(app, FileDownloader.class).putExtra(EXTRA + "FROM_URI", uri).putExtra(EXTRA + "TO_PATH", file.getPath())
				.putExtra(EXTRA + "AUDIO_CACHE_FILENAME", "other.dat"));
		runUntil(() -> !heard("AudioCache.broadcast.DOWNLOADED").isEmpty());

		// The service's own current map does not record the download.
		assertFalse(cache.hasItem(uri));
		AudioCacheMap other = new AudioCacheMap();
		// Loading other.dat from disk shows that the downloader saved the record into that file.
		other.load(app, "other.dat", new CancelSignal());
		assertTrue(other.isCached(uri));
		assertEquals(file.getPath(), other.getPath(uri));
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void mergesSavesAndLoadsTheCacheMapAsTheScreensAsk() throws Exception {
		// A screen's own cache file from an earlier run, holding one downloaded track.
		String uri = "http://example.invalid/f.mp3";
		AudioCacheMap old = new AudioCacheMap();
		old.setPath(uri, "f.mp3");
		old.setDownloaded(uri, true);
		// Saved under the screen's own file name; the later getFileStreamPath check shows it is an
		// app file.
		old.save(app, "Screen_cache.dat", new CancelSignal());

		AudioCacheService cache = bind();
		cache.setCurrentFile("audio_cache.dat");
		cache.mergeAndDeleteFile("Screen_cache.dat");
		// The merge is done once the service has broadcast LOADED and the screen's file is gone.
		runUntil(() -> (!heard("AudioCache.broadcast.LOADED").isEmpty()) && !app.getFileStreamPath("Screen_cache.dat").exists());
		assertTrue(cache.isAvailable(uri));
		// Writes the merged map into audio_cache.dat, the service's current file.
		start(cacheIntent("SAVE_CACHE", null));
		runUntil(() -> !heard("AudioCache.broadcast.SAVED").isEmpty());

		// A new process: the service loads the shared file again.
		services.remove(AudioCacheService.class.getName()).destroy();
		AudioCacheService.registerCache("audio_cache.dat", null);
		// A fresh instance that knows nothing of the earlier merge.
		AudioCacheService again = bind();
		again.setCurrentFile("audio_cache.dat");
		// Setting the current file loads it, which brings the second LOADED broadcast.
		runUntil(() -> heard("AudioCache.broadcast.LOADED").size() == 2);
		assertTrue(again.isAvailable(uri));
		// The stored relative name f.mp3 resolves against the cache directory.
		assertEquals(new File(again.getCacheDirectory(), "f.mp3").getPath(), again.getFilePath(uri));
	}
}
