/*
 * Tests the track-info tasks (StreamInfoTask, AssetInfoTask and RemoteInfoTask) against local HTTP
 * servers and Robolectric's metadata shadow. Each callback records what it hears, or "!" when it
 * is called off the main thread. finish() waits for a task's background work, checks that nothing
 * was reported yet, and then idles the main looper so the result is delivered. Stream tasks read a
 * status page and report either the parsed values or error codes followed by the shared
 * DownloadResult.none(). File tasks report tags, with empty strings for missing ones. Cancelled
 * tasks, and listeners that report themselves cancelled, must not get the normal result.
 */
package com.mivorio.dev849382.app975363;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private final List<HttpServer> servers = new ArrayList<>();
	/** What the callbacks heard, in order; "!" marks a call off the main thread. */
	private final List<Object> heard = new ArrayList<>();

	private final DownloadCallback callback = new DownloadCallback() {
		@Override
		public void onResult(DownloadResult result) {
			hear(result);
		}

		@Override
		public void onError(String url, int code) {
			hear(url + " " + code);
		}
	};

	/**
	 * Receives the TrackInfo results of the file tasks.
	 */
	private final TrackInfoCallback tags = info -> hear(info);

	@After
	public void stopServers() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	/** Serves body at path (only) on a server on 127.0.0.1 and gives the server's address. */
	private String serve(String path, final String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		servers.add(server);
		// Returns only the scheme, host and port; each caller appends the path it wants the task
		// to use.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void hear(Object what) {
		heard.add(Looper.myLooper() == Looper.getMainLooper() ? what : "!");
	}

	/** Waits for the background part, checks it told nothing yet, then lets the main thread run. */
	private void finish(InfoTask<?, ?> task) throws Exception {
		int before = heard.size();
		// get() returns once the background work is done; results should then still be waiting on
		// the main looper.
		task.get(10, TimeUnit.SECONDS);
		// Nothing may have been heard yet, because results are posted to the main thread.
		assertEquals(before, heard.size());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void streamStatusPageGivesTheServersValues() throws Exception {
		// The task is given a stream address, but the server answers only at /7.html on that host.
		// The seven fields map in order to 12 current listeners, status 1, peak 30, max 100, 9
		// unique listeners and bitrate 128, and the remaining text, "Artist - Song, Live", keeps
		// its own comma as the song title.
		String stream = serve("/7.html", "<html><body>12,1,30,100,9,128,Artist - Song, Live</body></html>") + "/;stream.mp3";
		StreamInfoTask task = new StreamInfoTask(callback);
		task.execute(stream);
		finish(task);

		assertEquals(1, heard.size());
		DownloadResult result = (DownloadResult) heard.get(0);
		assertEquals("Artist - Song, Live", result.getSongTitle());
		assertEquals(12, result.currentListeners);
		assertEquals(1, result.streamStatus);
		assertEquals(30, result.peakListeners);
		assertEquals(100, result.maxListeners);
		assertEquals(9, result.uniqueListeners);
		assertEquals(128, result.bitrate);
	}

	@Test
	public void badStreamAddressesGiveTheirCodesAndNoStreamData() throws Exception {
		String notStatus = serve("/7.html", "<html><body>A web site</body></html>") + "/stream";
		StreamInfoTask task = new StreamInfoTask(callback);
		task.execute(notStatus);
		finish(task);
		// A page without the values gives onError with -3 for the stream address, followed by the
		// shared none() result.
		assertEquals(notStatus + " -3", heard.get(0));
		assertSame(DownloadResult.none(), heard.get(1));

		// Nothing listens there any more; a screen's plain listener hears only the result.
		String closed = serve("/7.html", "");
		// Stopping the servers leaves closed pointing at a port where nothing listens.
		stopServers();
		heard.clear();
		// A lambda listener implements only onResult, so it is told none() and nothing about the
		// error code.
		StreamInfoTask plain = new StreamInfoTask(result -> hear(result));
		plain.execute(closed);
		finish(plain);
		assertEquals(1, heard.size());
		assertSame(DownloadResult.none(), heard.get(0));

		heard.clear();
		task = new StreamInfoTask(callback);
		task.execute(closed);
		finish(task);
		// An address that cannot be connected to gives -1.
		assertEquals(closed + " -1", heard.get(0));
	}

	@Test
	public void fileTasksGiveTheTagsOrEmptyFields() throws Exception {
		AssetFileDescriptor tagged = openAsset("tagged");
		// The shadow keys metadata by the descriptor, offset and length, so the task must read the
		// same range of the same descriptor.
		DataSource source = DataSource.toDataSource(tagged.getFileDescriptor(), tagged.getStartOffset(), tagged.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "An Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		String remote = serve("/track.mp3", "ID3") + "/track.mp3";
		// Metadata for the remote file is keyed by its URL.
		ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_GENRE, "Jazz");

		AssetInfoTask asset = new AssetInfoTask(tags);
		asset.execute(tagged);
		finish(asset);
		AssetInfoTask untagged = new AssetInfoTask(tags);
		untagged.execute(openAsset("plain"));
		finish(untagged);
		RemoteInfoTask served = new RemoteInfoTask(tags);
		served.execute(remote);
		finish(served);

		TrackInfo info = (TrackInfo) heard.get(0);
		// A tag that is missing comes back as an empty string (genre here) rather than as null.
		assertEquals("An Artist|An Album|1999|", info.artist + "|" + info.album + "|" + info.year + "|" + info.genre);
		info = (TrackInfo) heard.get(1);
		assertEquals("|||", info.artist + "|" + info.album + "|" + info.year + "|" + info.genre);
		info = (TrackInfo) heard.get(2);
		assertEquals("|||Jazz", info.artist + "|" + info.album + "|" + info.year + "|" + info.genre);

		// A screen's plain listener learns that a file has no stream data.
		heard.clear();
		// The cast selects the constructor overload that takes InfoTask.Listener.
		RemoteInfoTask plain = new RemoteInfoTask((InfoTask.Listener) result -> hear(result));
		plain.execute(remote);
		finish(plain);
		assertSame(DownloadResult.none(), heard.get(0));
	}

	private static AssetFileDescriptor openAsset(String name) throws Exception {
		File file = File.createTempFile(name, ".mp3");
		file.deleteOnExit();
		// Each call opens a new empty file, so the "plain" asset has a different source and no
		// metadata.
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
	}

	@Test
	public void cancelledTaskReportsNothing() throws Exception {
		StreamInfoTask task = new StreamInfoTask(new InfoTask.Listener() {
			@Override
			public void onResult(DownloadResult result) {
				hear(result);
			}

			@Override
			public void onCancelled() {
				hear("cancelled");
			}
		});
		task.execute(serve("/7.html", "1,1,1,1,1,64,Song"));
		task.get(10, TimeUnit.SECONDS);
		// The cancel comes after the background work has ended but before the main looper delivers
		// the result, so the listener hears onCancelled and never onResult.
		task.cancel(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancelled]", heard.toString());

		// A listener that no longer wants the result hears the read, off the main thread, and then no status.
		heard.clear();
		task = new StreamInfoTask(new InfoTask.Listener() {
			@Override
			public void onResult(DownloadResult result) {
				hear(result);
			}

			@Override
			public boolean isCancelled() {
				// This listener says it is cancelled as soon as anything has been heard, which
				// here is the progress call.
				return !heard.isEmpty();
			}

			@Override
			public void onDownloadProgress(Object cancelSender, long downloaded, long total) {
				hear(downloaded + "/" + total);
			}
		});
		task.execute(serve("/7.html", "1,1,1,1,1,64,Song"));
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// The progress report is made off the main thread, so it is recorded as "!", and after it
		// only none() arrives, with no status values.
		assertEquals("!", heard.get(0));
		assertSame(DownloadResult.none(), heard.get(1));
		assertEquals(2, heard.size());
	}
}
