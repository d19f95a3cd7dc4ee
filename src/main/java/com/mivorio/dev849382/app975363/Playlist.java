package com.mivorio.dev849382.app975363;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * A screen's tracks. Its id is the screen's key "Audioplayer_<id>/playlist_<n>", which is also the asset folder of
 * its bundled tracks. Playlists come from a PlaylistExpander (a screen's four track arrays) or a PlaylistLoader (the
 * saved "<screen>_playlist.json"). The display order (getItem) stays; shuffle() makes a new play order, which next
 * and previous follow while the shuffle mode is SHUFFLE.
 *
 * A screen's track types array holds one word per track: "asset" (a file in the asset folder), "file" (a remote
 * audio file URL), "stream" (a live stream URL) or "feed" (a podcast RSS feed URL). A feed makes the screen's playlist
 * expandable: its PlaylistManager fetches the feed and each item's enclosure becomes a "file" track.
 */
public class Playlist {

	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	/** AUTOMATIC, the only mode: the tracks are taken from the arrays as given. */
	public enum BuildMode { AUTOMATIC }

	/** MANUAL: the user asks for the next track. AUTOMATIC: a track has ended, so ONE_TRACK plays it again. */
	public enum AdvanceReason { MANUAL, AUTOMATIC }

	static final String FEED = "feed";

	public final String id;
	public final String folder;
	public final String title;
	public String ownerClassName;
	public volatile RepeatMode repeatMode = RepeatMode.OFF;
	public volatile ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	/** What AudioService does with this playlist; it keeps it up to date, and the list rows show it. */
	public volatile AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
	/** Playlist details that the PlaylistManagers carry over to an expanded playlist; tracks take author and album. */
	public String description, author, artwork, album, genre, copyright, link, metadata, attributes, options, extras;
	private final List<AudioItem> items;
	volatile int[] order;
	private volatile int currentIndex = -1;

	Playlist(String id, String title, List<AudioItem> items) {
		this.id = id;
		this.folder = id;
		this.title = title;
		this.items = items;
		order = new int[items.size()];
		for (int i = 0; i < order.length; i++) order[i] = i;
	}

	/** Whether a screen's playlist needs its PlaylistManager: one of its tracks is a feed. */
	public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		return Arrays.asList(context.getResources().getStringArray(trackTypesResId)).contains(FEED);
	}

	/** Called before a screen compares its playlist with the service's; nothing needs preparing. */
	public static void initialize() {
	}

	public int size() {
		return items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** -1 when no track is current. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public boolean isCurrentIndex(int index) {
		return isValidIndex(index) && index == currentIndex;
	}

	public String getUri(int index) {
		return isValidIndex(index) ? items.get(index).uri : null;
	}

	/** The index of this very item, or -1. */
	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	/** The first index whose item has this uri, or -1. */
	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).uri.equals(uri)) return i;
		}
		return -1;
	}

	/**
	 * Moves to the next track in play order; past the end only ALL_TRACKS wraps. A track that ended (not MANUAL)
	 * is played again under ONE_TRACK. Returns whether there is a track to play; false leaves the index as it was.
	 */
	public boolean next(AdvanceReason reason) {
		if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) return true;
		return step(1);
	}

	/** Moves to the previous track in play order; before the first only ALL_TRACKS wraps. */
	public boolean previous() {
		return step(-1);
	}

	/** Moves by one in play order; with no current track it goes to the first one. */
	private boolean step(int by) {
		int n = items.size();
		int[] playOrder = shuffleMode == ShuffleMode.SHUFFLE ? order : null;
		int pos = 0;
		if (isValidIndex(currentIndex)) {
			pos = currentIndex;
			if (playOrder != null) for (pos = 0; playOrder[pos] != currentIndex; pos++) ;
			pos += by;
		}
		if (pos < 0 || pos >= n) {
			if (repeatMode != RepeatMode.ALL_TRACKS || n == 0) return false;
			pos = (pos + n) % n;
		}
		currentIndex = playOrder != null ? playOrder[pos] : pos;
		return true;
	}

	/** Makes a new random play order. */
	public void shuffle() {
		int[] shuffled = order.clone();
		Random random = new Random();
		for (int i = shuffled.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = shuffled[i];
			shuffled[i] = shuffled[j];
			shuffled[j] = t;
		}
		order = shuffled;
	}

	/** Both are the same playlist of one screen (same id), perhaps another copy. */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}

	/** This very object. */
	public boolean isEqualTo(Object other) {
		return other == this;
	}

	/** The same tracks in the same play order. */
	public boolean hasSameOrder(Playlist other) {
		return other == this || (other != null && items.equals(other.items) && Arrays.equals(order, other.order));
	}

	private JSONObject toJson(long timestamp) throws JSONException {
		JSONArray tracks = new JSONArray();
		for (AudioItem item : items) {
			tracks.put(new JSONObject().put("uri", item.uri).put("type", item.type.name()).put("title", item.title)
					.put("description", item.description).put("artist", item.artist).put("album", item.album).put("year", item.year));
		}
		return new JSONObject().put("timestamp", timestamp).put("id", id).put("title", title).put("ownerClassName", ownerClassName)
				.put("repeatMode", repeatMode.name()).put("shuffleMode", shuffleMode.name()).put("currentIndex", currentIndex)
				.put("order", new JSONArray(order)).put("tracks", tracks)
				.put("description", description).put("author", author).put("artwork", artwork).put("album", album).put("genre", genre)
				.put("copyright", copyright).put("link", link).put("metadata", metadata).put("attributes", attributes)
				.put("options", options).put("extras", extras);
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		JSONArray tracks = json.getJSONArray("tracks");
		List<AudioItem> items = new ArrayList<>();
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject t = tracks.getJSONObject(i);
			AudioItem item = new AudioItem(t.getString("uri"), text(t, "title"), text(t, "description"), AudioItem.TrackType.valueOf(t.getString("type")));
			item.artist = text(t, "artist");
			item.album = text(t, "album");
			item.year = text(t, "year");
			items.add(item);
		}
		Playlist p = new Playlist(text(json, "id"), text(json, "title"), items);
		p.ownerClassName = text(json, "ownerClassName");
		p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
		p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
		p.currentIndex = json.getInt("currentIndex");
		JSONArray order = json.getJSONArray("order");
		for (int i = 0; i < p.order.length; i++) p.order[i] = order.getInt(i);
		p.description = text(json, "description");
		p.author = text(json, "author");
		p.artwork = text(json, "artwork");
		p.album = text(json, "album");
		p.genre = text(json, "genre");
		p.copyright = text(json, "copyright");
		p.link = text(json, "link");
		p.metadata = text(json, "metadata");
		p.attributes = text(json, "attributes");
		p.options = text(json, "options");
		p.extras = text(json, "extras");
		return p;
	}

	/** A string member, null when absent (a null put leaves no member). */
	private static String text(JSONObject json, String name) {
		return json.isNull(name) ? null : json.optString(name);
	}

	/**
	 * Reads or writes a playlist file in app-private storage: one JSON object with the time it was written
	 * ("timestamp", ms) and the playlist. state may be set to CANCELLED from another thread; finishing keeps it.
	 */
	public static class PlaylistLoader {

		public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

		public volatile LoaderState state = LoaderState.PENDING;
		/** When the file read was written. */
		public long timestamp;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/** Reads the file; a file that holds no playlist leaves the loader failed. */
		public void load(Context context, String filename) throws IOException {
			setState(LoaderState.RUNNING);
			InputStream in = context.openFileInput(filename);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
				JSONObject json = new JSONObject(bytes.toString("UTF-8"));
				timestamp = json.getLong("timestamp");
				playlist = fromJson(json);
				setState(LoaderState.DONE);
			} catch (JSONException e) {
				setState(LoaderState.FAILED);
			} finally {
				in.close();
			}
		}

		/** The playlist that load read. */
		public Playlist getPlaylist(Context context) {
			return playlist;
		}

		/** Writes the playlist with the time now; a cancelled save throws before it writes. */
		public void save(Context context, String filename) throws IOException {
			setState(LoaderState.RUNNING);
			byte[] text;
			try {
				text = playlist.toJson(System.currentTimeMillis()).toString().getBytes("UTF-8");
			} catch (JSONException e) {
				throw new IOException(e);
			}
			if (isCancelled()) throw new InterruptedIOException("cancelled");
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(text);
			} finally {
				out.close();
			}
			setState(LoaderState.DONE);
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean isFailed() {
			return state == LoaderState.FAILED;
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == LoaderState.RUNNING;
		}

		private void setState(LoaderState next) {
			if (state != LoaderState.CANCELLED) state = next;
		}
	}

	/**
	 * Builds a playlist from a screen's track arrays (files, titles, descriptions, track types). Each feed entry is
	 * fetched over HTTP and the items of the feed with an enclosure become remote file tracks: the expansion that a
	 * PlaylistManager runs on its worker thread. cancel() may come from another thread; it stops the work between
	 * entries and feed items, and build() then gives null, as it does when a feed could not be read. A feed server
	 * that stalls times out, and the feed then counts as not read.
	 */
	public static class PlaylistExpander {

		public String id;
		public String title;
		public String ownerClassName;
		public BuildMode buildMode = BuildMode.AUTOMATIC;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public String description, author, artwork, album, genre, copyright, link, metadata, attributes, options, extras;
		/** The old playlist's current track and play order; an order for another number of tracks is not taken. */
		public int currentIndex = -1;
		public int[] order;
		private final List<AudioItem> items = new ArrayList<>();
		private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

		public PlaylistExpander(Context context) {
		}

		public PlaylistExpander(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/** addTracks with the four string arrays of a screen's resources. */
		public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
			Resources res = context.getResources();
			return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
					res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
		}

		public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			setState(PlaylistLoader.LoaderState.RUNNING);
			try {
				for (int i = 0; i < files.length && !isCancelled(); i++) {
					if (FEED.equals(trackTypes[i])) {
						addFeed(files[i]);
					} else {
						items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.valueOf(trackTypes[i].toUpperCase(Locale.ROOT))));
					}
				}
				setState(PlaylistLoader.LoaderState.DONE);
			} catch (IOException | XmlPullParserException e) {
				setState(PlaylistLoader.LoaderState.FAILED);
			}
			return this;
		}

		/** Adds a track for each RSS item with an enclosure: its url, title and description. */
		private void addFeed(String url) throws IOException, XmlPullParserException {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(connection.getInputStream(), null);
				String title = null, description = null, enclosure = null;
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
					String name = parser.getName();
					if (event == XmlPullParser.START_TAG) {
						if ("item".equals(name)) title = description = enclosure = null;
						else if ("title".equals(name)) title = parser.nextText();
						else if ("description".equals(name)) description = parser.nextText();
						else if ("enclosure".equals(name)) enclosure = parser.getAttributeValue(null, "url");
					} else if (event == XmlPullParser.END_TAG && "item".equals(name) && enclosure != null) {
						items.add(new AudioItem(enclosure, title, description, AudioItem.TrackType.FILE));
					}
				}
			} finally {
				connection.disconnect();
			}
		}

		/** The playlist, or null when a feed failed or the expansion was cancelled. */
		public Playlist build() {
			if (state == PlaylistLoader.LoaderState.FAILED || isCancelled()) return null;
			Playlist p = new Playlist(id, title, new ArrayList<>(items));
			p.ownerClassName = ownerClassName;
			p.repeatMode = repeatMode;
			p.shuffleMode = shuffleMode;
			p.description = description;
			p.author = author;
			p.artwork = artwork;
			p.album = album;
			p.genre = genre;
			p.copyright = copyright;
			p.link = link;
			p.metadata = metadata;
			p.attributes = attributes;
			p.options = options;
			p.extras = extras;
			for (AudioItem item : items) {
				if (item.artist == null) item.artist = author;
				if (item.album == null) item.album = album;
			}
			p.currentIndex = currentIndex;
			if (order != null && order.length == items.size()) p.order = order.clone();
			else if (shuffleMode == ShuffleMode.SHUFFLE) p.shuffle();
			return p;
		}

		public void cancel() {
			state = PlaylistLoader.LoaderState.CANCELLED;
		}

		public boolean isCancelled() {
			return state == PlaylistLoader.LoaderState.CANCELLED;
		}

		public boolean isPending() {
			return state == PlaylistLoader.LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == PlaylistLoader.LoaderState.RUNNING;
		}

		private void setState(PlaylistLoader.LoaderState next) {
			if (state != PlaylistLoader.LoaderState.CANCELLED) state = next;
		}
	}
}
