/*
 * Runs SetRingtoneService through handleIntent and records which of its two local broadcasts,
 * RINGTONE_SET or ERROR, it sends. A minimal content provider, registered under the "media"
 * authority, takes the service's insert and file writes: insert always gives id 7 and opens a temp
 * file for writing. A remote track served by a local HTTP server must end up byte for byte in that
 * file and become the default alarm sound. An asset that does not exist must give ERROR.
 */
package com.mivorio.dev849382.app975363;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Prefix for the service's extras and for its broadcast actions.
	 */
	static final String P = "com.mivorio.dev849382.app975363.SetRingtoneService.";

	/** MediaStore as far as the service uses it: one new audio entry, written to a file. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test sets the file before
		 * the service runs and reads it back afterwards.
		 */
		static File file;

		@Override public boolean onCreate() { return true; }
		/**
		 * Every insert returns id 7 appended to the given uri, which is the id the test expects in
		 * the ringtone setting.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
		@Override public String getType(Uri uri) { return "audio/mpeg"; }
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opens the same temp file in whatever mode the service asks for, so the bytes the
			// service writes can be compared afterwards.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
	}

	private List<String> setSound(AudioItem item, String folder, int type) {
		Context context = RuntimeEnvironment.getApplication();
		List<String> answers = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// Keeps only the action name after P, such as "RINGTONE_SET".
				answers.add(i.getAction().substring(P.length()));
			}
		};
		IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
		filter.addAction(P + "ERROR");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		Intent intent = new Intent(context, SetRingtoneService.class).putExtra(P + "AUDIO_ITEM", item).putExtra(P + "AUDIO_FOLDER", folder)
				.putExtra(P + "RINGTONE_TYPE", type);
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		// Local broadcasts are delivered on the main looper, so it is idled before the list is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		// Unregistering keeps receivers from earlier calls from adding to a later call's list.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		return answers;
	}

	@Test
	public void makesARemoteTrackTheAlarmSound() throws Exception {
		byte[] sound = {1, 2, 3, 4};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bell.mp3", x -> {
			x.sendResponseHeaders(200, sound.length);
			x.getResponseBody().write(sound);
			x.close();
		});
		server.start();
		Media.file = File.createTempFile("bell", ".mp3");
		// Registering under "media" routes the service's media content uris to Media.
		Robolectric.setupContentProvider(Media.class, "media");
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bell.mp3";
			// A FILE track at a remote URL is downloaded; exactly one broadcast, RINGTONE_SET, is
			// expected.
			assertEquals(Arrays.asList("RINGTONE_SET"), setSound(new AudioItem(url, "Bell", null, AudioItem.TrackType.FILE), "x", RingtoneManager.TYPE_ALARM));
		} finally {
			server.stop(0);
		}
		assertArrayEquals(sound, Files.readAllBytes(Media.file.toPath()));
		Uri set = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_ALARM);
		// The default alarm uri ends in 7, the id that Media.insert handed out.
		assertEquals(7, ContentUris.parseId(set));
	}

	@Test
	public void aMissingAssetGivesError() {
		assertEquals(Arrays.asList("ERROR"), setSound(new AudioItem("none.mp3", "None", null, AudioItem.TrackType.ASSET), "Audioplayer_0/playlist_1", RingtoneManager.TYPE_RINGTONE));
	}
}
