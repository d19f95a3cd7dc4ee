/*
 * Keeps a map of cached audio items keyed by source URI and runs downloads, saves and loads of
 * that map through helper services that report back by local broadcast. Clients call in through
 * the CacheBinding methods or through start intents handled in onStartCommand. Downloads go to
 * FileDownloader, saves to AudioCacheSaver, loads to AudioCacheLoader, and results for other cache
 * files to AudioCacheUpdater; the four inner receivers registered in onCreate take their result
 * broadcasts, update item states, the pending set and the foreground count, and re-broadcast
 * outward. currentCache and currentFileName name the active map, the saving, loading and pending
 * file names guard against duplicate requests, and lastChangeTime against lastSaveTime marks
 * unsaved changes. onCreate must run before any broadcast, since it sets localBroadcastManager.
 */
package com.mivorio.dev849382.app975363;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheBinding {
    /**
     * Name of the SharedPreferences file, which holds only the boolean not-found markers written
     * by markFileNotFound.
     */
    private static final String SHARED_PREFERENCES = "AudioCacheService";
    /**
     * Prefix for not-found marker keys; markFileNotFound writes them and mergeAndDeleteFile reads
     * them, so both build the key the same way.
     */
    private static final String NOT_FOUND_MARKER = "notfound_";
    /**
     * Capacity given to every AudioCacheMap made here; getDefaultCacheSize exposes the same value
     * to other classes.
     */
    private static final int DEFAULT_MAX_CACHE_SIZE = 1024;
    /**
     * Used both for the channel created in onCreate on API 26+ and for the builder in
     * getNotificationBuilder, so the two must stay equal.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "audio_cache";

    /**
     * Intent extra keys used in both directions: EXTRA_FROM_URI and EXTRA_TO_PATH, for example, go
     * out in the download request and are read back from FileDownloader's result broadcasts.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev849382.app975363.extra.STATUS";
    private static final String EXTRA_FILE = "com.mivorio.dev849382.app975363.extra.FILE";
    private static final String EXTRA_FILENAME = "com.mivorio.dev849382.app975363.extra.FILENAME";
    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev849382.app975363.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.mivorio.dev849382.app975363.extra.KEY";
    private static final String EXTRA_PATH = "com.mivorio.dev849382.app975363.extra.PATH";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev849382.app975363.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.mivorio.dev849382.app975363.extra.TO_PATH";
    private static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev849382.app975363.extra.ACCEPT_HEADER";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev849382.app975363.extra.AUTOPLAY";
    private static final String EXTRA_TIMESTAMP = "com.mivorio.dev849382.app975363.extra.TIMESTAMP";
    private static final String EXTRA_AUTOPLAY_INTENT = "com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT";
    private static final String EXTRA_OVERWRITE = "com.mivorio.dev849382.app975363.extra.OVERWRITE";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev849382.app975363.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE";
    private static final String EXTRA_MERGE_AND_DELETE = "com.mivorio.dev849382.app975363.extra.MERGE_AND_DELETE";
    private static final String EXTRA_ONLY_IF_CHANGED = "com.mivorio.dev849382.app975363.extra.ONLY_IF_CHANGED";
    private static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev849382.app975363.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev849382.app975363.extra.TOTAL_BYTES";

    /**
     * Actions handled by onStartCommand; ACTION_START and ACTION_SET_ITEM do nothing there.
     */
    private static final String ACTION_START = "com.mivorio.dev849382.app975363.AudioCache.action.START";
    private static final String ACTION_SAVE_CACHE = "com.mivorio.dev849382.app975363.AudioCache.action.SAVE_CACHE";
    private static final String ACTION_LOAD_CACHE = "com.mivorio.dev849382.app975363.AudioCache.action.LOAD_CACHE";
    private static final String ACTION_SET_ITEM = "com.mivorio.dev849382.app975363.AudioCache.action.SET_ITEM";
    private static final String ACTION_DOWNLOAD = "com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE = "com.mivorio.dev849382.app975363.AudioCache.action.DELETE";

    /**
     * Outward broadcasts sent through localBroadcastManager; each intent built here carries
     * CATEGORY_DEFAULT, so a listener's filter must include that category to match.
     */
    private static final String BROADCAST_STATUS_CHANGE = "com.mivorio.dev849382.app975363.AudioCache.broadcast.STATUS_CHANGE";
    private static final String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev849382.app975363.AudioCache.broadcast.ALREADY_IN_CACHE";
    private static final String BROADCAST_DOWNLOADING = "com.mivorio.dev849382.app975363.AudioCache.broadcast.DOWNLOADING";
    private static final String BROADCAST_DOWNLOADED = "com.mivorio.dev849382.app975363.AudioCache.broadcast.DOWNLOADED";
    private static final String BROADCAST_DELETED = "com.mivorio.dev849382.app975363.AudioCache.broadcast.DELETED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev849382.app975363.AudioCache.broadcast.ERROR";
    private static final String BROADCAST_LOADED = "com.mivorio.dev849382.app975363.AudioCache.broadcast.LOADED";
    private static final String BROADCAST_CANCELLED = "com.mivorio.dev849382.app975363.AudioCache.broadcast.CANCELLED";
    private static final String BROADCAST_SAVED = "com.mivorio.dev849382.app975363.AudioCache.broadcast.SAVED";

    /**
     * The action starts AudioCacheUpdater for downloads tagged with a non-current cache file; the
     * three broadcasts are what AudioCacheUpdaterReceiver listens for.
     */
    private static final String UPDATER_ACTION_SET_DOWNLOADED = "com.mivorio.dev849382.app975363.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String UPDATER_BROADCAST_SAVED = "com.mivorio.dev849382.app975363.AudioCacheUpdater.broadcast.SAVED";
    private static final String UPDATER_BROADCAST_CANCELLED = "com.mivorio.dev849382.app975363.AudioCacheUpdater.broadcast.CANCELLED";
    private static final String UPDATER_BROADCAST_ERROR = "com.mivorio.dev849382.app975363.AudioCacheUpdater.broadcast.ERROR";

    /**
     * The cancel action is sent by cancelDownload; the five broadcasts form the filter of
     * FileDownloaderReceiver.
     */
    private static final String DOWNLOADER_ACTION_CANCEL = "com.mivorio.dev849382.app975363.FileDownloader.action.CANCEL";
    private static final String DOWNLOADER_BROADCAST_DOWNLOADED = "com.mivorio.dev849382.app975363.FileDownloader.broadcast.DOWNLOADED";
    private static final String DOWNLOADER_BROADCAST_DOWNLOADING = "com.mivorio.dev849382.app975363.FileDownloader.broadcast.DOWNLOADING";
    private static final String DOWNLOADER_BROADCAST_PROGRESS = "com.mivorio.dev849382.app975363.FileDownloader.broadcast.PROGRESS";
    private static final String DOWNLOADER_BROADCAST_CANCELLED = "com.mivorio.dev849382.app975363.FileDownloader.broadcast.CANCELLED";
    private static final String DOWNLOADER_BROADCAST_ERROR = "com.mivorio.dev849382.app975363.FileDownloader.broadcast.ERROR";

    /**
     * Results of a save started by startSaving, handled by AudioCacheSaverReceiver.
     */
    private static final String SAVER_BROADCAST_SAVED = "com.mivorio.dev849382.app975363.AudioCacheSaver.broadcast.SAVED";
    private static final String SAVER_BROADCAST_CANCELLED = "com.mivorio.dev849382.app975363.AudioCacheSaver.broadcast.CANCELLED";
    private static final String SAVER_BROADCAST_ERROR = "com.mivorio.dev849382.app975363.AudioCacheSaver.broadcast.ERROR";

    /**
     * Results of a load started by loadCache or mergeAndDeleteFile, handled by
     * AudioCacheLoaderReceiver.
     */
    private static final String LOADER_BROADCAST_LOADED = "com.mivorio.dev849382.app975363.AudioCacheLoader.broadcast.LOADED";
    private static final String LOADER_BROADCAST_FILE_NOT_FOUND = "com.mivorio.dev849382.app975363.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private static final String LOADER_BROADCAST_CANCELLED = "com.mivorio.dev849382.app975363.AudioCacheLoader.broadcast.CANCELLED";
    private static final String LOADER_BROADCAST_ERROR = "com.mivorio.dev849382.app975363.AudioCacheLoader.broadcast.ERROR";

    /**
     * Assigned in onCreate; every sendBroadcast and receiver registration in this class goes
     * through it.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Optional second target for status changes; cacheListener calls it after its own broadcast,
     * and when null only the broadcast is sent.
     */
    private CacheBinding.StatusListener listener;

    private NotificationManager notificationManager;
    /**
     * Created once by getNotificationBuilder and reused, so content text set for one download
     * stays until the next call overwrites it; startDownload resets it to "".
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Set only when the saver reports SAVED for the file being saved; hasUnsavedChanges compares
     * it with lastChangeTime.
     */
    private long lastSaveTime;
    /**
     * Stamped by cacheListener on every status change and by the loader receiver after a load or
     * merge. Example: a change at 5000 ms after a save at 4000 ms makes hasUnsavedChanges true.
     */
    private long lastChangeTime;

    /**
     * Name of the cache file that currentCache belongs to; "" means none was chosen, which makes
     * setCurrentFile merge the current map into the first file instead of saving it.
     */
    private String currentFileName = "";
    /**
     * A load to start once the running save finishes; each saver outcome starts and clears it, and
     * loadCache clears it when it loads that same file itself.
     */
    private String pendingFileName = "";
    /**
     * File with an outstanding save request; startSaving skips a second request for it, and the
     * saver receiver ignores results whose file name differs.
     */
    private String savingFileName;
    /**
     * File with an outstanding load; loadCache skips a repeat request for it, and loader results
     * for plain loads are accepted only for this name.
     */
    private String loadingFileName;
    private int activeDownloadCount;

    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Keys of downloads started or reported as DOWNLOADING and not yet settled; kept null rather
     * than empty, so callers test membership through isDownloadPending.
     */
    private Set<String> pendingDownloads;

    /**
     * Static registry from cache file name to map, created lazily by registerCache; being static
     * it outlives onDestroy within the process, and it is how the saver request and switchCache
     * find a map by name.
     */
    private static Map<String, AudioCacheMap> caches;

    /**
     * Given to each AudioCacheMap; turns its delete results into a DELETED broadcast or an ERROR
     * broadcast whose message includes the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = (key, path, success) -> {
        if (success) {
            broadcastDeleted(key, path);
        } else {
            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
        }
    };

    /**
     * Attached as statusListener to whichever map becomes current, so any state change in it marks
     * the cache unsaved and is broadcast as STATUS_CHANGE with the enum name of the status.
     */
    private final CacheBinding.StatusListener cacheListener = (key, status) -> {

        lastChangeTime = System.currentTimeMillis();

        Intent intent = new Intent(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, key);
        localBroadcastManager.sendBroadcast(intent);

        // Publish to the listener as well
        if (listener != null) {
            listener.onStatusChange(key, status);
        }
    };

    /**
     * Exists from construction so binding calls made before setCurrentFile have a map; onCreate
     * replaces it only when null or AudioCacheMap.EMPTY.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(DEFAULT_MAX_CACHE_SIZE, deleteListener);

    /**
     * Persists a flag that makes later mergeAndDeleteFile calls for this file skip the loader;
     * null or empty names are ignored and apply() writes in the background.
     */
    private void markFileNotFound(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    // Example: filename "a.cache" gives the key "notfound_a.cache".
                    String markerKey = NOT_FOUND_MARKER + filename;
                    editor.putBoolean(markerKey, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Starts AudioCacheLoader for the file unless a load of the same name is still outstanding;
     * null or empty names do nothing. The result arrives at AudioCacheLoaderReceiver.
     */
    void loadCache(String filename) {
        if ((filename != null) && (filename.length() > 0)) {

            if (!filename.equals(loadingFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                // Set before the service starts, so a repeat call during the load is dropped by
                // the check above.
                loadingFileName = filename;
                startService(intent);

                // The pending load is now running, so clearing it stops the saver receiver from
                // starting the same file a second time.
                if (filename.equals(pendingFileName)) {
                    pendingFileName = "";
                }
            }
        }
    }

    /**
     * Returns true when the key is already pending, when it is cached and its file exists (state
     * set to READY and ALREADY_IN_CACHE broadcast), or when a new request was queued; returns
     * false for a null or empty URI, a null map, or unavailable storage. overwrite skips the
     * cached check.
     */
    @Override
    public boolean startDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A second request for a key still in flight is reported as accepted without starting
        // another download.
        if (isDownloadPending(fromUri))
            return true;

        if ((currentCache != null) && (fromUri != null) && (fromUri.length() > 0)) {
            if (!overwrite && currentCache.isCached(fromUri)) {
                String path = currentCache.getPath(fromUri);
                File f = new File(path);
                // When the map says cached but the file is gone, control falls through and the
                // item is downloaded again to a newly generated path.
                if (f.exists()) {
                    currentCache.setState(fromUri, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(fromUri, path);
                    return true;
                }
            }

            if (CacheSettings.isStorageAvailable()) {
                // showForegroundNotification raises activeDownloadCount. It runs only once the
                // argument and storage checks pass, so every queued download raises the count.
                // Each DOWNLOADED, CANCELLED or ERROR event for a pending key lowers it again.
                // When it reaches 0, the cache is saved and the service leaves the foreground.
                showForegroundNotification(getNotificationBuilder().setContentText("").build());

                currentCache.setState(fromUri, CacheItem.CacheState.QUEUED);
                // Makes sure the cache directory exists before the downloader writes into it; the
                // result of mkdirs is not checked.
                File dir = new File(currentCache.getDirectory());
                dir.mkdirs();

                // Generate the new path
                String toPath = currentCache.generatePath(fromUri);
                // Stored in the map first, so the path in the request is the one the map now holds
                // for this key.
                currentCache.setPath(fromUri, toPath);

                Intent intentDownloader = new Intent(this, FileDownloader.class);
                intentDownloader.putExtra(EXTRA_FROM_URI, fromUri);
                intentDownloader.putExtra(EXTRA_TO_PATH, currentCache.getPath(fromUri));
                intentDownloader.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                intentDownloader.putExtra(EXTRA_AUTOPLAY, autoplay);
                // Tags the request with the current cache file; FileDownloaderReceiver compares
                // this tag with currentFileName to decide whether the result goes into the current
                // map or through AudioCacheUpdater.
                intentDownloader.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
                intentDownloader.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                if (autoplayIntent != null)
                    intentDownloader.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
                intentDownloader.putExtra(EXTRA_OVERWRITE, false);
                ArrayList<String> badMimes = new ArrayList<>();
                badMimes.add("text/html");
                intentDownloader.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, badMimes );
                startService(intentDownloader);

                // Recorded as pending only after the request is sent, so the count raised above
                // and the pending entry are settled together by the key's result event.
                addPendingDownload(fromUri);

                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe membership test, needed because pendingDownloads is null whenever nothing is
     * pending.
     */
    final boolean isDownloadPending(String key) {
        return (pendingDownloads != null) && (key != null) && pendingDownloads.contains(key);
    }

    /**
     * Creates the set on first use; adding a key that is already present leaves a single entry.
     */
    private void addPendingDownload(String key) {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<>();

        pendingDownloads.add(key);
    }

    /**
     * Removes the key and lowers the download count; when the count reaches zero the cache is
     * saved if changed and the foreground notification is removed. Example: two downloads give a
     * count of 2, the first cancel leaves 1 with no save, the next error reaches 0 and saves.
     */
    private void settlePendingDownload(String key) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(key);
            if (pendingDownloads.isEmpty())
                pendingDownloads = null;
        }
        activeDownloadCount--;
        if (activeDownloadCount <= 0) {
            activeDownloadCount = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }


    /**
     * Falls back to CacheItem.empty() once onDestroy has cleared currentCache.
     */
    @Override
    public CacheItem getCacheItem(String key) {
        CacheItem item;
        if (currentCache != null)
            item = currentCache.getItem(key);
        else
            item = CacheItem.empty();
        return item;
    }

    /**
     * Reports whether the map holds an entry for the key, using contains rather than the isCached
     * test used by isAvailable; false when there is no map.
     */
    @Override
    public boolean hasItem(String key) {
        boolean val = false;
        if (currentCache != null)
            val = currentCache.contains(key);
        return val;
    }

    /**
     * Plain download with no overwrite and no autoplay, so an existing cached file short-circuits
     * it.
     */
    @Override
    public boolean download(String key) {
        return startDownload(key, false, false, null);
    }

    /**
     * Uses the map's isCached test, the same one startDownload checks before downloading; false
     * when there is no map.
     */
    @Override
    public boolean isAvailable(String key) {
        boolean val = false;
        if (currentCache != null)
            val = currentCache.isCached(key);
        return val;
    }

    /**
     * Acts only on keys in QUEUED or DOWNLOADING state; it leaves the state alone, and the
     * downloader's CANCELLED broadcast later sets CANCELLED and settles the pending count.
     */
    public void cancelDownload(String key) {
        if ((currentCache != null) && (key != null) && (key.length() > 0)) {
            CacheItem.CacheState state = currentCache.getState(key);
            if ((state == CacheItem.CacheState.QUEUED) || (state == CacheItem.CacheState.DOWNLOADING)) {
                Intent intentCancel = new Intent(DOWNLOADER_ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class);
                intentCancel.putExtra(EXTRA_FROM_URI, key);
                intentCancel.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                intentCancel.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
                startService(intentCancel);
            }
        }
    }

    /**
     * Returns true as soon as the key is cached and storage is available, before the asynchronous
     * delete finishes; the outcome arrives as a DELETED or ERROR broadcast. When the file is
     * already gone the entry is reset to not downloaded and READY with no broadcast.
     */
    @Override
    public boolean deleteCachedFile(final String key) {
        if ((currentCache != null) && (key != null) && (key.length() > 0)) {
            if (CacheSettings.isStorageAvailable()) {
                if (currentCache.isCached(key)) {
                    final String path = currentCache.getPath(key);
                    if ((path != null) && (path.length() > 0)) {
                        if (new File(path).exists()) {
                            // Captures the map now, so the callback updates the map that owned the
                            // file even if currentCache is switched before the delete finishes.
                            final AudioCacheMap cache = currentCache;
                            new FileDeleteTask(success -> {
                                if (success) {
                                    cache.setDownloaded(key, false);
                                    cache.setState(key, CacheItem.CacheState.READY);

                                    broadcastDeleted(key, path);
                                } else {
                                    broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                                }
                            }).execute(path);
                        } else {
                            currentCache.setDownloaded(key, false);
                            currentCache.setState(key, CacheItem.CacheState.READY);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getFilePath(String key) {
        String path = "";
        if (currentCache != null)
            path = currentCache.getPath(key);
        return path;
    }

    @Override
    public String getFileName(String key) {
        String name = "";
        if (currentCache != null)
            name = currentCache.getFileName(key);
        return name;
    }

    @Override
    public String getCacheDirectory() {
        String dir = "";
        if (currentCache != null)
            dir = currentCache.getDirectory();
        return dir;
    }

    /**
     * filename must not be null. The same name does nothing; with no current name the existing map
     * is merged into the new file; otherwise the old map is registered and saved under its own
     * name, then the switch is made without merging.
     */
    @Override
    public void setCurrentFile(String filename) {
        if (filename.length() > 0) {
            if (currentCache != null) {
                if (filename.equals(currentFileName))
                    return;
                if ((currentFileName == null) || (currentFileName.length() <= 0)) {
                    switchCache(filename, true);
                    return;
                }
                // Keeping the old map in the registry lets a later switch back to this name reuse
                // it instead of loading it again.
                registerCache(currentFileName, currentCache);
                saveCache(currentFileName);
            }
            switchCache(filename, false);
        }
    }

    /**
     * If no map is registered for filename, a map is registered and a load is started: with merge
     * the previous current map is kept as that map, otherwise an empty one is made. If a registered map
     * exists, it is reused and the listeners are reattached. When merge is true, the previous
     * current map's entries are merged into it.
     */
    private void switchCache(String filename, boolean merge) {
        AudioCacheMap cache = getCache(filename);
        if (cache == null) {
            if (!merge || (currentCache == null))
                currentCache = new AudioCacheMap(DEFAULT_MAX_CACHE_SIZE, deleteListener);
            // Attaching cacheListener makes changes in the new map mark the cache unsaved and
            // reach listeners.
            currentCache.statusListener = cacheListener;
            registerCache(filename, currentCache);
            // The new map is registered before the load starts, so the loader receiver's call to
            // switchCache for this name finds it again.
            loadCache(filename);
        } else {
            cache.deleteListener = deleteListener;
            cache.statusListener = cacheListener;
            // The identity check keeps a map from being merged into itself.
            if (merge && (currentCache != null) && (cache != currentCache))
                cache.merge(currentCache);
            currentCache = cache;
        }
        currentFileName = filename;
    }

    /**
     * This and the next three setters forward to the current map and do nothing after onDestroy
     * has cleared it.
     */
    @Override
    public void setStatus(String key, CacheItem.CacheState status) {
        if (currentCache != null)
            currentCache.setState(key, status);
    }

    @Override
    public void setProgressWithStatus(String key, int progress, CacheItem.CacheState status) {
        if (currentCache != null)
            currentCache.setProgressAndState(key, progress, status);
    }

    @Override
    public void setProgress(String key, int progress) {
        if (currentCache != null)
            currentCache.setProgress(key, progress);
    }

    @Override
    public void setComplete(String key, boolean complete) {
        if (currentCache != null)
            currentCache.setDownloaded(key, complete);
    }

    /**
     * Asks AudioCacheLoader to load another cache file with the merge-and-delete flag; the merge
     * itself happens in AudioCacheLoaderReceiver. Files with a not-found marker and the current
     * file are skipped; key must not be null.
     */
    @Override
    public void mergeAndDeleteFile(String key) {
        if (key.length() > 0) {
            boolean loading = false;

            // Skip the file if it was already marked as not found

            if (key.length() > 0) {
                SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
                if (prefs != null) {
                    String markerKey = NOT_FOUND_MARKER + key;
                    // A stored marker means a previous attempt found no such file, and the flag
                    // makes the load below be skipped.
                    loading = prefs.getBoolean(markerKey, false);
                }
            }

            if (!loading) {
                if (!key.equals(currentFileName)) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra(EXTRA_FILENAME, key);
                    intent.putExtra(EXTRA_MERGE_AND_DELETE, true);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Handles results of AudioCacheUpdater, which takes downloads tagged with a non-current cache
     * file. SAVED fires any autoplay intent and broadcasts DOWNLOADED; every result for a pending
     * key lowers the download count.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UPDATER_BROADCAST_SAVED.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_KEY);
                if ((fromUri == null) || (fromUri.length() == 0))
                    return;

                String toPath = intent.getStringExtra(EXTRA_PATH);

                boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                if (autoplay) {
                    // Autoplay functionality
                    PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                    if (pendingIntent != null) {
                        try {
                            // A cancelled PendingIntent is swallowed so the bookkeeping below
                            // still runs.
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            // Ignore
                        }
                    }
                }

                // Does the same work as settlePendingDownload, but sends DOWNLOADED between
                // removing the key and lowering the count.
                if (isDownloadPending(fromUri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }

                    AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                    activeDownloadCount--;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else {
                    AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                }

            } else if (UPDATER_BROADCAST_CANCELLED.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_KEY);
                if ((fromUri == null) || (fromUri.length() == 0))
                    return;

                // Only pending keys lower the count, so results for downloads that did not raise
                // the count leave it unchanged.
                if (isDownloadPending(fromUri))
                    settlePendingDownload(fromUri);

            } else if (UPDATER_BROADCAST_ERROR.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_KEY);
                if ((fromUri == null) || (fromUri.length() == 0))
                    return;

                if (isDownloadPending(fromUri))
                    settlePendingDownload(fromUri);
            }
        }
    }

    /**
     * Handles FileDownloader events. isCurrentFilename says the request was tagged with the
     * current cache file; otherwise an event is still applied when the current map holds the key.
     * Each branch returns early when the URI extra is missing or empty.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String audioFilename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            boolean isCurrentFilename = (audioFilename != null) && audioFilename.equals(currentFileName);

            if (DOWNLOADER_BROADCAST_DOWNLOADING.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if ((fromUri == null) || (fromUri.length() == 0))
                    return;

                if (isCurrentFilename || currentCache.contains(fromUri)) {

                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                    currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);

                    // Marks the key pending again; since this is a set, a key already added by
                    // startDownload stays one entry, and the download count is not raised here.
                    addPendingDownload(fromUri);

                    AudioCacheService.this.broadcastDownloading(fromUri, toPath);
                }
            }

            // A separate if rather than else-if, but the action strings differ, so at most one
            // branch runs per event.
            if (DOWNLOADER_BROADCAST_DOWNLOADED.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if ((fromUri == null) || (fromUri.length() == 0))
                    return;

                if (isCurrentFilename || currentCache.contains(fromUri)) {

                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                    currentCache.setDownloaded(fromUri, true);
                    currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);

                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    if (autoplay) {
                        // Autoplay functionality
                        PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // Ignore
                            }
                        }
                    }

                    // Read before the key leaves the pending set below, because afterwards
                    // isDownloadPending would always be false.
                    boolean updateActiveCount = isCurrentFilename || isDownloadPending(fromUri);

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }

                    AudioCacheService.this.broadcastDownloaded(fromUri, toPath);

                    if (updateActiveCount) {
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }

                // Downloads tagged with another cache file are forwarded to AudioCacheUpdater,
                // even when the current map also took the result above. All of the downloader's
                // extras are copied, then the file name, key and path are set explicitly.
                if (!isCurrentFilename) {
                    // Schedule the non-current cache file for an update, if there are enough parameters to do it
                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                    if ((audioFilename != null) && !audioFilename.isEmpty() &&
                            (fromUri != null) && !fromUri.isEmpty() &&
                            (toPath != null) && !toPath.isEmpty()) {

                        Intent intentUpdate = new Intent(UPDATER_ACTION_SET_DOWNLOADED, null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                        if (intent != null)
                            intentUpdate.putExtras(intent.getExtras());
                        intentUpdate.putExtra(EXTRA_AUDIO_CACHE_FILENAME, audioFilename);
                        intentUpdate.putExtra(EXTRA_KEY, fromUri);
                        intentUpdate.putExtra(EXTRA_PATH, toPath);

                        ContextCompat.startForegroundService(AudioCacheService.this, intentUpdate);
                    }
                }

            } else if (DOWNLOADER_BROADCAST_PROGRESS.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if ((fromUri == null) || (fromUri.length() == 0))
                    return;

                if (isCurrentFilename || currentCache.contains(fromUri)) {

                    // Byte counts arrive as longs and are cast to int for the notification's
                    // progress bar, with total as its maximum.
                    long progress = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                    long total = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);

                    String fileName = "";

                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                    if (toPath != null) {
                        // Keeps the part after the last separator, trying '/' before '\\'.
                        // Example: "/cache/x/song.mp3" gives "song.mp3"; a path with no separator
                        // is used whole.
                        int pos = toPath.lastIndexOf('/');
                        if (pos < 0)
                            pos = toPath.lastIndexOf('\\');
                        if (pos >= 0)
                            fileName = toPath.substring(pos + 1);
                        else
                            fileName = toPath;
                    }

                    Notification notification = getNotificationBuilder()
                            .setContentText(fileName)
                            .setProgress((int) total, (int) progress, false)
                            .build();
                    // Posting with the foreground notification's id updates that notification in
                    // place rather than adding another.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }

            } else if (DOWNLOADER_BROADCAST_CANCELLED.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if ((fromUri == null) || (fromUri.length() == 0))
                    return;

                // A key in the current map is marked CANCELLED and settled when tagged current or
                // pending; a key outside the map is still settled if it was pending, so the count
                // cannot stay raised.
                if (isCurrentFilename || currentCache.contains(fromUri)) {

                    currentCache.setState(fromUri, CacheItem.CacheState.CANCELLED);

                    boolean updateActiveCount = isCurrentFilename || isDownloadPending(fromUri);

                    if (updateActiveCount)
                        settlePendingDownload(fromUri);
                } else if (isDownloadPending(fromUri)) {
                    settlePendingDownload(fromUri);
                }

            } else if (DOWNLOADER_BROADCAST_ERROR.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if ((fromUri == null) || (fromUri.length() == 0))
                    return;

                if (isCurrentFilename || currentCache.contains(fromUri)) {

                    currentCache.setState(fromUri, CacheItem.CacheState.ERROR);

                    // A non-empty message is passed on with the key; otherwise the generic error
                    // broadcast goes out with an empty file extra.
                    String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if ((message != null) && (message.length() > 0)) {
                        Intent intentError = new Intent(BROADCAST_ERROR);
                        intentError.addCategory(Intent.CATEGORY_DEFAULT);
                        intentError.putExtra(EXTRA_ERROR_MESSAGE, message);
                        intentError.putExtra(EXTRA_FILE, fromUri);
                        localBroadcastManager.sendBroadcast(intentError);
                    } else {
                        AudioCacheService.this.broadcastError();
                    }

                    // Same settling rule as the cancelled branch: only keys that raised the count
                    // lower it.
                    boolean updateActiveCount = isCurrentFilename || isDownloadPending(fromUri);

                    if (updateActiveCount)
                        settlePendingDownload(fromUri);
                } else if (isDownloadPending(fromUri)) {
                    settlePendingDownload(fromUri);
                }
            }
        }
    }

    /**
     * Tells listeners a download has started; carries the source URI and target path.
     */
    void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent from both the downloader and updater receivers, with the same URI and path extras.
     */
    void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent by startDownload when a cached file already exists, carrying its existing path.
     */
    void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent for successful deletes, both from the map's delete listener and from deleteCachedFile.
     */
    void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for both cancelled saves and cancelled loads; the file extra tells them apart only by
     * name.
     */
    void broadcastCancelled(String filename) {
        Intent intent = new Intent(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastLoaded(String filename) {
        Intent intent = new Intent(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The empty file extra marks an error not tied to any cache item.
     */
    void broadcastError() {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastErrorMessage(String filename, String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Accepts save results only for the file in savingFileName. Every outcome clears that guard
     * and starts any pending load, but only SAVED updates lastSaveTime, so a cancelled or failed
     * save leaves the cache marked unsaved for the next attempt.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (SAVER_BROADCAST_SAVED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if ((filename != null) && filename.equals(savingFileName)) {
                    // Example: lastChangeTime 5000 ms and a save finishing at 6000 ms make
                    // hasUnsavedChanges false until the next change.
                    lastSaveTime = System.currentTimeMillis();

                    Intent intentSaved = new Intent();
                    intentSaved.setAction(BROADCAST_SAVED);
                    intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    intentSaved.putExtra(EXTRA_FILENAME, filename);

                    localBroadcastManager.sendBroadcast(intentSaved);

                    savingFileName = "";

                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        loadCache(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if (SAVER_BROADCAST_CANCELLED.equals(action)) {
               String filename = intent.getStringExtra(EXTRA_FILENAME);
                if ((filename != null) && filename.equals(savingFileName)) {
                    AudioCacheService.this.broadcastCancelled(filename);

                    savingFileName = "";

                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        loadCache(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if (SAVER_BROADCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if ((filename != null) && filename.equals(savingFileName)) {
                    AudioCacheService.this.broadcastError();

                    savingFileName = "";

                    if ((pendingFileName != null) && (pendingFileName.length() > 0)) {
                        loadCache(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles loader results. LOADED with the merge-and-delete flag folds another file's map into
     * the current one; a plain LOADED is used only if the file is still current. Failures of
     * merge-and-delete loads are not reported outward.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (LOADER_BROADCAST_LOADED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if ((filename != null) && (filename.length() > 0)) {
                    boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    if (mergeAndDelete) {
                        boolean mergedAndDeleted = false;
                        if ((filename != null) && (filename.length() > 0)) {
                            // The current file is never merged into itself
                            if (!filename.equals(currentFileName)) {
                                // Looks up the map registered under the loaded name; if none is
                                // registered nothing is merged and no LOADED broadcast is sent.
                                AudioCacheMap cache = getCache(filename);
                                if (cache != null) {
                                    cache.deleteListener = deleteListener;
                                    cache.statusListener = cacheListener;

                                    // The current items are merged into the loaded map, which then
                                    // becomes current and is registered under the current file
                                    // name, so the other file's items now belong to the current
                                    // file.
                                    if (cache != currentCache) {
                                        if (currentCache != null) {
                                            cache.merge(currentCache);
                                        }
                                    }
                                    currentCache = cache;

                                    registerCache(currentFileName, currentCache);

                                    // getFileStreamPath resolves the name inside the app's private
                                    // files directory, where the merged file is deleted from.
                                    File file = getFileStreamPath(filename);
                                    String path = file.getAbsolutePath();
                                    if (file.exists())
                                        new FileDeleteTask(success -> {
                                            // Ignore
                                        }).execute(path);

                                    // The marker stops mergeAndDeleteFile from loading the deleted
                                    // file again.
                                    markFileNotFound(filename);

                                    // Clear the cache for the next time
                                    if ((filename != null) && (filename.length() > 0)) {
                                        if (caches != null) {
                                            caches.remove(filename);
                                        }
                                    }

                                    mergedAndDeleted = true;
                                }
                            }
                        }

                        if (mergedAndDeleted) {
                            // Stamped so the merged result counts as unsaved and is written by the
                            // next save.
                            lastChangeTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(filename);
                        }
                    } else {
                        // A load that finishes after the current file changed is not applied and
                        // sends no LOADED broadcast.
                        if (filename.equals(currentFileName)) {
                            // Finds the map registered for this name and merges the previous
                            // current map into it unless both are the same object.
                            switchCache(filename, true);

                            if (filename.equals(pendingFileName)) {
                                pendingFileName = "";
                            }

                            lastChangeTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(filename);
                            loadingFileName = "";
                        }
                    }
                }
            } else if (LOADER_BROADCAST_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if ((filename != null) && filename.equals(loadingFileName)) {
                    AudioCacheService.this.broadcastCancelled(filename);
                    loadingFileName = "";
                }
            } else if (LOADER_BROADCAST_FILE_NOT_FOUND.equals(action)) {
                // For merge-and-delete, a missing file is marked so it is skipped in future; for a
                // plain load, an error goes out only if it matches the outstanding load.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                if (mergeAndDelete) {
                    markFileNotFound(filename);
                } else {
                    if ((filename != null) && filename.equals(loadingFileName)) {
                        AudioCacheService.this.broadcastError();
                        loadingFileName = "";
                    }
                }
            } else if (LOADER_BROADCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // Errors of merge-and-delete loads are dropped; plain load errors are reported
                // only for the outstanding load.
                if (!mergeAndDelete) {
                    if ((filename != null) && filename.equals(loadingFileName)) {
                        AudioCacheService.this.broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Creates the notification channel on API 26+ with low importance, hidden on the lock screen
     * and with no badge, lights or vibration. Then attaches the status listener and registers each
     * of the four receivers once, each filter requiring CATEGORY_DEFAULT.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Prepare the cache object if this is the first time or if we are starting from the
        // empty cache
        if ((currentCache == null) || (currentCache == AudioCacheMap.EMPTY))
            currentCache = new AudioCacheMap(DEFAULT_MAX_CACHE_SIZE, deleteListener);
        // Reattached even when the map already existed, so its changes reach this instance's
        // listener.
        currentCache.statusListener = cacheListener;

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(DOWNLOADER_BROADCAST_DOWNLOADED);
            filter.addAction(DOWNLOADER_BROADCAST_DOWNLOADING);
            filter.addAction(DOWNLOADER_BROADCAST_PROGRESS);
            filter.addAction(DOWNLOADER_BROADCAST_CANCELLED);
            filter.addAction(DOWNLOADER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(SAVER_BROADCAST_SAVED);
            filter.addAction(SAVER_BROADCAST_CANCELLED);
            filter.addAction(SAVER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Reset when the receiver is registered so a stale name cannot block the first
                // save.
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(LOADER_BROADCAST_LOADED);
            filter.addAction(LOADER_BROADCAST_FILE_NOT_FOUND);
            filter.addAction(LOADER_BROADCAST_CANCELLED);
            filter.addAction(LOADER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UPDATER_BROADCAST_SAVED);
            filter.addAction(UPDATER_BROADCAST_CANCELLED);
            filter.addAction(UPDATER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
        }
    }

    /**
     * Each bind gets a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }


    /**
     * Receivers are unregistered first so late results cannot touch state, then a changed cache is
     * saved and the map's listeners are cleared. With currentCache null, the binding methods fall
     * back to empty results; maps stay in the static registry.
     */
    @Override
    public void onDestroy() {
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Save the cache if it has changed
        saveIfChanged();

        if (currentCache != null) {
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Save and load use currentFileName when no file name is given. START_NOT_STICKY means the
     * system does not recreate the service after a kill unless a new start request arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // Ignore
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            // Save the current cache map
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null) || (filename.length() == 0)) {
                if ((currentFileName != null) && (currentFileName.length() > 0))
                    filename = currentFileName;
            }
            // With ONLY_IF_CHANGED set, the save runs only when hasUnsavedChanges is true.
            boolean onlyIfNecessary = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
            if (onlyIfNecessary) {
                if (hasUnsavedChanges())
                    saveCache(filename);
            } else {
                saveCache(filename);
            }
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            // Load the current cache map
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null) || (filename.length() == 0)) {
                if ((currentFileName != null) && (currentFileName.length() > 0))
                    filename = currentFileName;
            }
            loadCache(filename);
        } else if (action.equals(ACTION_SET_ITEM)) {
            // Not supported
        } else if (action.equals(ACTION_DOWNLOAD)) {
            String key = intent.getStringExtra(EXTRA_FROM_URI);

            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);

            startDownload(key, overwrite, autoplay, autoplayIntent);
        } else if (action.equals(ACTION_DELETE)) {
            String key = intent.getStringExtra(EXTRA_FROM_URI);

            deleteCachedFile(key);
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Raises the count on every call; startForeground with the same id replaces the visible
     * notification rather than adding one.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloadCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * The builder is ongoing, alerts only once and shows no time, so repeated progress updates
     * replace the notification quietly.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Saves the current map under currentFileName only when it changed since the last save; an
     * empty current name makes startSaving do nothing.
     */
    private void saveIfChanged() {
        String filename = currentFileName;

        if (hasUnsavedChanges()) {
            long startTime = System.currentTimeMillis();

            startSaving(filename, currentCache);
        }
    }

    /**
     * True when the latest change stamp is newer than the latest completed save.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    private void saveCache(String filename) {
        startSaving(filename, currentCache);
    }

    /**
     * Requires a non-empty name and a map, and skips a file already being saved. The request
     * carries only the file name, so the map is handed over through the static registry before
     * AudioCacheSaver starts as a foreground service.
     */
    private void startSaving(String filename, AudioCacheMap map) {

        if ((filename != null) && (filename.length() > 0)) {
            if ((map != null)) {

                // Skip if this file is already being saved
                if (!filename.equals(savingFileName)) {

                    Intent intentCacheSaver = new Intent(this, AudioCacheSaver.class);
                    registerCache(filename, map);
                    intentCacheSaver.putExtra(EXTRA_FILENAME, filename);
                    savingFileName = filename;
                    ContextCompat.startForegroundService(this, intentCacheSaver);

                }
            }
        }
    }

    /**
     * An empty or null name is ignored; a null map removes the name from the registry instead of
     * storing it.
     */
    public static void registerCache(String filename, AudioCacheMap map) {
        if ((filename == null) || (filename.length() <= 0))
            return;

        if (caches == null)
            caches = new ConcurrentHashMap<>();

        if (caches == null)
            return;

        if (map != null)
            caches.put(filename, map);
        else
            caches.remove(filename);
    }

    /**
     * Returns null for a null or empty name, before any map is registered, or when the name is not
     * in the registry.
     */
    public static AudioCacheMap getCache(String filename) {
        if (filename != null && filename.length() > 0 && caches != null)
            return caches.get(filename);

        return null;
    }

    /**
     * Lets other classes create maps with the same capacity this service uses.
     */
    static int getDefaultCacheSize() {
        return DEFAULT_MAX_CACHE_SIZE;
    }

}
