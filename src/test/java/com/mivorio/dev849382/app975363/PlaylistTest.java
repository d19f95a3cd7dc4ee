/*
 * Tests Playlist and its builders directly. PlaylistExpander turns the screen-style parallel
 * arrays into tracks, including fetching an RSS feed from a local server and being cancelled in
 * mid-fetch. PlaylistLoader writes a playlist to an app file and reads it back with its timestamp,
 * modes and shuffled order. next and previous are checked under each repeat mode and over a
 * shuffled order. AudioItem is also checked for a round trip through a Parcel.
 */
package com.mivorio.dev849382.app975363;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import com.mivorio.dev849382.app975363.Playlist.AdvanceReason;
import com.mivorio.dev849382.app975363.Playlist.RepeatMode;
import com.mivorio.dev849382.app975363.Playlist.ShuffleMode;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	static final String KEY = "Audioplayer_1604263218_c5fb426079/playlist_9";

	/** As a PlaylistManager expands: the screen's four arrays, one track per entry. */
	static Playlist.PlaylistExpander expand(String[] files, String... types) {
		String[] titles = new String[files.length];
		for (int i = 0; i < files.length; i++) titles[i] = "T" + i;
		return new Playlist.PlaylistExpander(KEY, "Tour").addTracks(files, titles, titles, types);
	}

	@Test
	public void buildsAPlaylistFromTheArrays() {
		Playlist p = expand(new String[] {"a.mp3", "http://example.org/b.mp3", "http://example.org/live"}, "asset", "file", "stream").build();
		assertEquals(KEY, p.id);
		// A playlist built by the expander uses its id as its folder.
		assertEquals(KEY, p.folder);
		assertEquals(3, p.size());
		// -1 means no track has been chosen yet; the first next() moves to 0.
		assertEquals(-1, p.getCurrentIndex());
		assertTrue(p.getItem(0).isAsset());
		assertTrue(p.getItem(1).isDownloadable() && p.getItem(1).isRemote() && !p.getItem(1).type.isLiveStream());
		assertTrue(p.getItem(2).type.isLiveStream() && p.getItem(2).isRemote() && !p.getItem(2).isDownloadable());
		assertEquals(1, p.indexOfUri("http://example.org/b.mp3"));
		// An index past the end gives null rather than throwing.
		assertNull(p.getItem(3));

		Parcel parcel = Parcel.obtain();
		p.getItem(2).writeToParcel(parcel, 0);
		// The parcel must be rewound to its start before createFromParcel reads what was written.
		parcel.setDataPosition(0);
		AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
		// The description survives the parcel as "T2" because the titles were also given as
		// descriptions.
		assertTrue(copy.isSameAs(p.getItem(2)) && copy.type.isLiveStream() && "T2".equals(copy.description));
	}

	@Test
	public void writesAPlaylistAndReadsItBackButNotAMissingOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Playlist p = expand(new String[] {"a.mp3", "b.mp3", "c.mp3"}, "asset", "asset", "asset").build();
		p.shuffleMode = ShuffleMode.SHUFFLE;
		p.repeatMode = RepeatMode.ALL_TRACKS;
		p.shuffle();
		p.setCurrentIndex(1);
		long before = System.currentTimeMillis();
		new Playlist.PlaylistLoader(p).save(context, "Audioplayer_1604263218_c5fb426079_playlist.json");

		Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
		loader.load(context, "Audioplayer_1604263218_c5fb426079_playlist.json");
		assertFalse(loader.isFailed());
		// The loader reports the time of the save, which must fall between before and now.
		assertTrue(loader.timestamp >= before && loader.timestamp <= System.currentTimeMillis());
		Playlist read = loader.getPlaylist(context);
		assertTrue(read.isSamePlaylist(p));
		assertEquals("Tour", read.title);
		assertEquals(KEY, read.folder);
		assertEquals(RepeatMode.ALL_TRACKS, read.repeatMode);
		for (int i = 0; i < 3; i++) {
			assertEquals(p.getUri(i), read.getUri(i));
			assertEquals(p.getItem(i).title, read.getItem(i).title);
			assertTrue(read.getItem(i).isAsset());
		}
		// With ALL_TRACKS on three tracks, these steps pass the wrap from the last to the first
		// track, so matching indices show that the shuffled order itself was saved.
		for (int i = 0; i < 4; i++) {
			assertEquals(p.getCurrentIndex(), read.getCurrentIndex());
			p.next(AdvanceReason.MANUAL);
			read.next(AdvanceReason.MANUAL);
		}

		try {
			// A playlist file that was never written raises FileNotFoundException rather than
			// setting isFailed.
			new Playlist.PlaylistLoader().load(context, "Audioplayer_1604262893_e2ae5190cc_playlist.json");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void movesThroughTheTracksUnderEachRepeatMode() {
		Playlist p = expand(new String[] {"a.mp3", "b.mp3", "c.mp3"}, "asset", "asset", "asset").build();
		assertTrue(p.next(AdvanceReason.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		// Under the default OFF mode, previous() at the first track returns false.
		assertFalse(p.previous());
		p.setCurrentIndex(2);
		// An automatic advance from the last track returns false and stays on that track.
		assertFalse(p.next(AdvanceReason.AUTOMATIC));
		assertEquals(2, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(1, p.getCurrentIndex());

		p.repeatMode = RepeatMode.ONE_TRACK;
		// ONE_TRACK repeats the track only on an automatic advance; a manual next moves on, and
		// fails at the end as it does under OFF.
		assertTrue(p.next(AdvanceReason.AUTOMATIC));
		assertEquals(1, p.getCurrentIndex());
		assertTrue(p.next(AdvanceReason.MANUAL));
		assertEquals(2, p.getCurrentIndex());
		assertFalse(p.next(AdvanceReason.MANUAL));

		p.repeatMode = RepeatMode.ALL_TRACKS;
		// ALL_TRACKS wraps in both directions: from index 2 to 0 on next, and back to 2 on
		// previous.
		assertTrue(p.next(AdvanceReason.AUTOMATIC));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(2, p.getCurrentIndex());
	}

	@Test
	public void followsTheShuffledOrderToItsEnds() {
		Playlist p = expand(new String[] {"a", "b", "c", "d", "e", "f"}, "asset", "asset", "asset", "asset", "asset", "asset").build();
		p.shuffleMode = ShuffleMode.SHUFFLE;
		p.shuffle();
		Set<Integer> seen = new HashSet<>();
		int first = -1;
		// The walk stops when next() returns false; six distinct indices show that each track came
		// up once in the shuffled order.
		while (p.next(AdvanceReason.MANUAL)) {
			if (first == -1) first = p.getCurrentIndex();
			seen.add(p.getCurrentIndex());
		}
		assertEquals(6, seen.size());
		int last = p.getCurrentIndex();
		p.repeatMode = RepeatMode.ALL_TRACKS;
		assertTrue(p.next(AdvanceReason.MANUAL));
		// Wrapping follows the shuffled order, not the index order: next goes from the last
		// shuffled track to the first one, and previous comes back.
		assertEquals(first, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(last, p.getCurrentIndex());
		p.repeatMode = RepeatMode.OFF;
		p.setCurrentIndex(first);
		assertFalse(p.previous());
		assertEquals(first, p.getCurrentIndex());
	}

	@Test
	public void expandsAFeedAndStopsWhenCancelled() throws Exception {
		final CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		final byte[] rss = ("<rss><channel><title>Podcast</title><item><title>One</title><description>First</description>"
				+ "<enclosure url=\"http://example.org/1.mp3\" type=\"audio/mpeg\"/></item><item><title>No audio</title></item>"
				+ "<item><title>Two</title><enclosure url=\"http://example.org/2.mp3\"/></item></channel></rss>").getBytes("UTF-8");
		// Port 0 lets the system choose a free port, which is read back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed", exchange -> {
			// A path ending in "slow" signals asked and then holds the response until answer opens
			// (10 s at most), so the test can cancel while the fetch is under way.
			if (exchange.getRequestURI().getPath().endsWith("slow")) {
				asked.countDown();
				try {
					answer.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			exchange.sendResponseHeaders(200, rss.length);
			exchange.getResponseBody().write(rss);
			exchange.close();
		});
		server.start();
		try {
			String root = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort(), feed = root + "/feed";
			Playlist p = expand(new String[] {"intro.mp3", feed}, "asset", "feed").build();
			// The intro asset plus two feed items: the item without an enclosure is skipped.
			assertEquals(3, p.size());
			assertEquals("intro.mp3", p.getUri(0));
			assertEquals("http://example.org/1.mp3", p.getUri(1));
			assertEquals("First", p.getItem(1).description);
			assertTrue(p.getItem(2).isDownloadable() && "Two".equals(p.getItem(2).title));
			// The server has no context at /none, so the feed cannot be fetched and the expander
			// builds no playlist.
			assertNull(expand(new String[] {root + "/none"}, "feed").build());

			final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(KEY, "Tour");
			Thread worker = new Thread(() -> expander.addTracks(new String[] {feed + "/slow", "a.mp3"},
					new String[] {"", ""}, new String[] {"", ""}, new String[] {"feed", "asset"}));
			worker.start();
			// Once the request has arrived, the expander is inside the feed fetch, and the cancel
			// lands in mid-fetch.
			assertTrue(asked.await(10, TimeUnit.SECONDS));
			assertTrue(expander.isRunning());
			expander.cancel();
			// The slow response is released only after the cancel, so the worker cannot finish
			// before the expander is cancelled.
			answer.countDown();
			worker.join(10000);
			assertTrue(expander.isCancelled());
			// A cancelled expander builds nothing, even though the asset entry came after the
			// feed.
			assertNull(expander.build());
		} finally {
			server.stop(0);
		}
	}
}
