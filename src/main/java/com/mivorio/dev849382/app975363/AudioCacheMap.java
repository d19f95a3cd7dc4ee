package com.mivorio.dev849382.app975363;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One cache file's entries: source URI to CacheItem, least recently used first. Past maxSize the
 * oldest entry goes, with its file. Every change is told to statusListener; the methods are
 * synchronized, as a saver thread writes the map while the main thread changes it.
 */
public class AudioCacheMap {
	public interface DeleteListener {
		void onDelete(String key, String path, boolean success);
	}

	static final AudioCacheMap EMPTY = new AudioCacheMap();

	CacheBinding.StatusListener statusListener;
	DeleteListener deleteListener;

	private final Map<String, CacheItem> items;

	public AudioCacheMap() {
		this(AudioCacheService.getDefaultCacheSize(), null);
	}

	public AudioCacheMap(final int maxSize, DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
		items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
				if (size() <= maxSize)
					return false;
				CacheItem item = eldest.getValue();
				if (item.complete && (item.fileName.length() > 0)) {
					String path = new File(getDirectory(), item.fileName).getPath();
					boolean deleted = new File(path).delete();
					if (AudioCacheMap.this.deleteListener != null)
						AudioCacheMap.this.deleteListener.onDelete(eldest.getKey(), path, deleted);
				}
				return true;
			}
		};
	}

	private CacheItem obtain(String key) {
		CacheItem item = items.get(key);
		if (item == null)
			items.put(key, item = new CacheItem());
		return item;
	}

	private void changed(String key, CacheItem item) {
		if (statusListener != null)
			statusListener.onStatusChange(key, item.state);
	}

	public synchronized boolean isCached(String key) {
		CacheItem item = items.get(key);
		return (item != null) && item.complete;
	}

	public synchronized boolean contains(String key) {
		return items.containsKey(key);
	}

	public synchronized CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		return (item != null) ? item : CacheItem.empty();
	}

	public synchronized CacheItem.CacheState getState(String key) {
		return getItem(key).state;
	}

	public synchronized void setState(String key, CacheItem.CacheState state) {
		CacheItem item = obtain(key);
		item.state = state;
		changed(key, item);
	}

	public synchronized void setDownloaded(String key, boolean downloaded) {
		CacheItem item = obtain(key);
		item.complete = downloaded;
		changed(key, item);
	}

	public synchronized void setProgress(String key, int progress) {
		CacheItem item = obtain(key);
		item.progress = progress;
		changed(key, item);
	}

	public synchronized void setProgressAndState(String key, int progress, CacheItem.CacheState state) {
		CacheItem item = obtain(key);
		item.progress = progress;
		item.state = state;
		changed(key, item);
	}

	/** The file path of a key's entry, or of a bare file name in the cache directory; else "". */
	public synchronized String getPath(String keyOrName) {
		CacheItem item = items.get(keyOrName);
		String name = (item != null) ? item.fileName : keyOrName;
		if ((name == null) || (name.length() == 0) || name.contains("/"))
			return "";
		return new File(getDirectory(), name).getPath();
	}

	/** Keeps the file name of path; the file is in getDirectory(). */
	public synchronized void setPath(String key, String path) {
		CacheItem item = obtain(key);
		item.fileName = new File(path).getName();
		changed(key, item);
	}

	public String generatePath(String uri) {
		String name = Long.toHexString(System.nanoTime()) + "_" + URLUtil.guessFileName(uri, null, null);
		return new File(getDirectory(), name).getPath();
	}

	public String getDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev849382.app975363/files/audio").getPath();
	}

	public synchronized String getFileName(String key) {
		return getItem(key).fileName;
	}

	/** Copies the other map's entries into this one; the other map's entries win. */
	public synchronized void merge(AudioCacheMap other) {
		synchronized (other) {
			items.putAll(other.items);
		}
	}

	/** Reads the entries of an internal-storage file; FileNotFoundException when it is absent. */
	public synchronized void load(Context context, String filename, CancellableTask task) throws IOException {
		DataInputStream in = new DataInputStream(context.openFileInput(filename));
		try {
			for (int n = in.readInt(); (n > 0) && !task.isCancelled(); n--) {
				String key = in.readUTF();
				CacheItem item = new CacheItem();
				item.fileName = in.readUTF();
				item.complete = in.readBoolean();
				item.state = CacheItem.CacheState.valueOf(in.readUTF());
				item.progress = in.readInt();
				items.put(key, item);
			}
		} finally {
			in.close();
		}
	}

	/** Writes the entries to an internal-storage file; a cancelled save leaves the old file. */
	public synchronized void save(Context context, String filename, CancellableTask task) throws IOException {
		File part = context.getFileStreamPath(filename + ".part");
		DataOutputStream out = new DataOutputStream(context.openFileOutput(part.getName(), Context.MODE_PRIVATE));
		try {
			out.writeInt(items.size());
			for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
				if (task.isCancelled())
					return;
				CacheItem item = entry.getValue();
				out.writeUTF(entry.getKey());
				out.writeUTF((item.fileName != null) ? item.fileName : "");
				out.writeBoolean(item.complete);
				out.writeUTF(item.state.name());
				out.writeInt(item.progress);
			}
		} finally {
			out.close();
		}
		if (!part.renameTo(context.getFileStreamPath(filename)))
			throw new IOException("Unable to save " + filename);
	}
}
