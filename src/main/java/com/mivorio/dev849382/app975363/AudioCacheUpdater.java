/*
 * Runs as a queued background service that marks one audio cache entry as downloaded. For each
 * SET_DOWNLOADED request it loads the cache map from the named file, records the entry's path,
 * downloaded flag and DOWNLOADED state, and writes the map back. Results go out as local
 * broadcasts (SAVED, CANCELLED or ERROR) that carry the request's extras. cacheTask holds the
 * cancel signal of whichever load or save is running, so a CANCEL arriving through onStartCommand
 * on the main thread can stop work on the worker thread. On Android O and later every start makes
 * the service foreground, and the foreground flag records whether that must be undone.
 */
package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    /**
     * Volatile because it is assigned on the IntentService worker thread in onHandleIntent but
     * read and cancelled on the main thread in onStartCommand and onDestroy.
     */
    private volatile CancellableTask cacheTask;
    /**
     * Set in onStartCommand when startForeground is called, and cleared at every stopForeground
     * call so the notification is removed at most once per start.
     */
    private boolean foreground;
    private static String channelId ="audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;
    private LocalBroadcastManager broadcastManager;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }


    /**
     * The request's extras are copied onto the broadcast so receivers can tell which key and file
     * the outcome belongs to.
     */
    private void sendCancelledBroadcast(Intent priorIntent) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev849382.app975363.AudioCacheUpdater.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if(priorIntent != null)
            i.putExtras(priorIntent.getExtras());
        broadcastManager.sendBroadcast(i);
    }

    private void sendErrorBroadcast(Intent priorIntent) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev849382.app975363.AudioCacheUpdater.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if(priorIntent != null)
            i.putExtras(priorIntent.getExtras());
        broadcastManager.sendBroadcast(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On O and later a notification posted to this channel id needs the channel to exist,
            // so it is created before any onStartCommand can call startForeground.
            NotificationChannel mChannel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW); // The user-visible name of the channel.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here lets a load or save still running on the worker thread stop when the
        // service is torn down.
        if(cacheTask != null) {
            cacheTask.cancel();
            cacheTask = null;
        }
        if(foreground) {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The label lets each finished outcome jump straight to the foreground cleanup at the end,
        // skipping the trailing ERROR broadcast.
        handleIntent:
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev849382.app975363.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.AUDIO_CACHE_FILENAME");
                // A missing or empty filename, key or path falls through to the ERROR broadcast
                // below.
                if(filename != null && filename.length() > 0) {
                    String key = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.KEY");
                    if(key != null && key.length() > 0) {
                        String path = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.PATH");
                        if (path != null && path.length() > 0) {
                            AudioCacheMap cache = new AudioCacheMap();
                            final CancellableTask loadTask = new CancelSignal();
                            cacheTask = loadTask;
                            try {
                                cache.load(this, filename, loadTask);
                                // A cancelled load is checked after load returns, so the partly
                                // loaded map is never changed or saved.
                                if(loadTask.isCancelled()) {
                                    sendCancelledBroadcast(intent);
                                    cacheTask = null;
                                    break handleIntent;
                                }
                                cacheTask = null;
                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                                e.printStackTrace();
                                sendErrorBroadcast(intent);
                                cacheTask = null;
                                break handleIntent;
                            }
                            // Reached after a successful load or when the cache file does not
                            // exist yet, since FileNotFoundException is ignored; the map then
                            // starts empty and the save below creates the file.
                            cache.setPath(key, path);
                            cache.setDownloaded(key, true);
                            cache.setState(key, CacheItem.CacheState.DOWNLOADED);
                            if(filename != null && filename.length() > 0) {
                                final CancellableTask saveTask = new CancelSignal();
                                cacheTask = saveTask;
                                try {
                                    cache.save(this, filename, saveTask);
                                    // As with the load, cancellation is only noticed after save
                                    // returns.
                                    if(saveTask.isCancelled()) {
                                        sendCancelledBroadcast(intent);
                                        break handleIntent;
                                    }
                                    cacheTask = null;
                                    Intent i = new Intent();
                                    i.setAction("com.mivorio.dev849382.app975363.AudioCacheUpdater.broadcast.SAVED");
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    if(intent != null)
                                        i.putExtras(intent.getExtras());
                                    broadcastManager.sendBroadcast(i);
                                    break handleIntent;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Reached when any of the three extras is missing or empty, or when the save threw
                // an IOException.
                sendErrorBroadcast(intent);
            } else if ("com.mivorio.dev849382.app975363.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
        // every path leaves the foreground state here
        if(foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if(intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                // The flag is set for every start, including CANCEL requests, which leave the
                // foreground state again just below.
                foreground = true;
                startForeground(notificationId, notification);
            }

            String action = intent.getAction();
            // CANCEL must be handled here on the main thread, because onHandleIntent only sees it
            // after the current request has finished; cancelling the signal lets the running load
            // or save end early, and stopSelf then ends the service.
            if (action != null && action.equals("com.mivorio.dev849382.app975363.AudioCacheUpdater.action.CANCEL")) {
                if(cacheTask != null)
                    cacheTask.cancel();
                stopForeground(true);
                foreground = false;
                stopSelf();
            }
        }
        // IntentService queues the intent for onHandleIntent, so CANCEL intents are also queued
        // and reach the empty CANCEL branch there.
        return super.onStartCommand(intent, flags, startId);
    }
}
