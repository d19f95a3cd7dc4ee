/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the action. Load and
 * expand store their result in the static loadedPlaylist, which expand and save then read, so a
 * successful load or a setLoadedPlaylist call must come first. Each step goes through setStatus,
 * which writes the PlaylistStatus to the volatile field and to shared preferences, so the static
 * readStatus helpers can check progress from other components. A CANCEL intent is caught in
 * onStartCommand on the main thread, marks the running loader or expander cancelled, and stops the
 * service.
 */
package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1604262846_8b02b24390_PlaylistManager extends IntentService {
   /**
    * PACKAGE is both the prefix of every action and the shared-preferences file name, while extras
    * use the shorter EXTRA_PACKAGE prefix, so senders must use these constants rather than derive
    * extra keys from the action prefix.
    */
   private static final String PACKAGE = "com.mivorio.dev849382.app975363.Audioplayer_1604262846_8b02b24390.PlaylistManager";
   private static final String EXTRA_PACKAGE = "com.mivorio.dev849382.app975363.PlaylistManager";
   private static final String ACTION_BASE = PACKAGE + ".";
   private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
   private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
   private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
   private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
   private static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + "broadcast.PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED";
   private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + "broadcast.PLAYLIST_EXPANDED";
   private static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + "broadcast.PLAYLIST_SAVED";
   private static final String BROADCAST_ERROR = ACTION_BASE + "broadcast.ERROR";
   private static final String EXTRA_FILENAME = EXTRA_PACKAGE + ".extra.FILENAME";
   private static final String EXTRA_PLAYLIST_ID = EXTRA_PACKAGE + ".extra.PLAYLIST_ID";
   private static final String EXTRA_FILES_RES_ID = EXTRA_PACKAGE + ".extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = EXTRA_PACKAGE + ".extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE + ".extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE + ".extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PACKAGE + ".extra.SAVE_AFTER_EXPANDING";
   private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PACKAGE + ".extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_STATUS = EXTRA_PACKAGE + ".extra.STATUS";
   private static final String KEY_STATUS = "STATUS";
   /**
    * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000. This is the maximum playlist age
    * when a load intent carries no EXTRA_MAX_AGE_MILLISECS.
    */
   private static final long STALE_RESULT_MILLISECS = 1000 * 60 * 60 * 24;
   /**
    * Static, so it is shared by every instance of the service and kept between intents. It is
    * written by onLoadSuccess, onExpandSuccess and setLoadedPlaylist, and read by expand and save.
    */
   private static Playlist loadedPlaylist;
   /**
    * These fields are volatile because the worker thread writes them and onStartCommand and
    * onDestroy read or change them on the main thread.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Set only by a CANCEL intent and not reset in this class, so it stays true for the rest of
    * this instance's life.
    */
   private volatile boolean cancelled;
   private LocalBroadcastManager broadcaster;

   public Audioplayer_1604262846_8b02b24390_PlaylistManager() {
      super("Audioplayer_1604262846_8b02b24390_PlaylistManager");
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // All result methods send through broadcaster, and onCreate runs before any intent reaches
      // onHandleIntent.
      this.broadcaster = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A loader is left alone while the status is SAVING, so destroying the service does not
      // cancel a save in progress. A load in progress is cancelled by setting its state directly.
      if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
         loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null && (expander.isPending() || expander.isRunning())) {
         expander.cancel();
      }
      super.onDestroy();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // onStartCommand runs on the main thread even while onHandleIntent is busy with an earlier
      // intent. Handling CANCEL here lets it reach the running loader or expander at once instead
      // of waiting in the queue.
      if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
         cancelled = true;
         if (loader != null) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
         if (expander != null) {
            expander.cancel();
         }

         //Stop the service
         stopSelf();
      }
      // Every intent is passed on, CANCEL included, so CANCEL is also queued for onHandleIntent,
      // where its branch does nothing.
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      Playlist p;
      String filename, playlistId;
      if (intent != null) {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra falls back to one day. createLoadIntent sends 0, which turns off the
            // age check in loadPlaylist.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, STALE_RESULT_MILLISECS);
            // A null or empty filename reports ERROR_LOADING without trying a load. The error
            // broadcast carries a filename extra only when it is non-null.
            if (filename == null || "".equals(filename)) {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            } else {
               p = loadPlaylist(filename, maxAgeMillis);

               // Checked after loadPlaylist returns, because a cancel can arrive while the load
               // runs. A playlist that was loaded is then dropped and never stored. An expander
               // that was cancelled earlier also makes this load report CANCELLED_LOADING.
               if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               } else if (p != null) {
                  onLoadSuccess(filename, p);
               } else {
                  onLoadFailed(filename);
               }
            }
         } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from the playlist held in the static field, so it needs an earlier
            // successful load or a setLoadedPlaylist call.
            p = loadedPlaylist;
            if (p == null) {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            } else {
               playlistId = p.id;
               // A resource id missing from the intent defaults to 0.
               int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               filename = intent.getStringExtra(EXTRA_FILENAME);
               // Saving after expansion needs the flag and a filename that is not empty. A null
               // filename still passes this test, and savePlaylist then reports ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               Playlist newPlaylist;
               // If a cancel came before expansion started, this reports CANCELLED_EXPANDING and
               // returns without creating an expander.
               if (cancelled) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, p.id);
                  newPlaylist = null;
                  return;
               } else if (p != null) {
                  Resources res = getResources();
                  // If no Resources are available the result is null, which is reported below as
                  // ERROR_EXPANDING.
                  newPlaylist = res != null ? expandPlaylist(p, res, filesResourceId, titlesResourceId, descriptionsResourceId, trackTypesResourceId) : null;
               } else {
                  newPlaylist = null;
               }

               // A null expander counts as not cancelled. A cancel during expansion reports
               // CANCELLED_EXPANDING even if build returned a playlist.
               if (expander == null || !expander.isCancelled()) {
                  if (newPlaylist != null) {
                     // Status is set before the broadcast, so a receiver that calls readStatus
                     // sees EXPANDED. AudioService is given the source playlist p, while
                     // onExpandSuccess stores newPlaylist.
                     setStatus(PlaylistStatus.EXPANDED);
                     AudioService.onPlaylistExpanded(p);
                     onExpandSuccess(newPlaylist);
                     if (saveAfterExpanding) {
                        // The save runs on the same worker thread after the expanded broadcast,
                        // and its own statuses replace EXPANDED.
                        savePlaylist(newPlaylist, filename);
                     }
                  } else {
                     setStatus(PlaylistStatus.ERROR_EXPANDING);
                     // playlistId was captured from the source playlist before expansion, so the
                     // error names that playlist.
                     broadcastError(null, playlistId);
                  }
               } else {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               }
            }
         } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
            p = loadedPlaylist;
            // This saves whatever playlist is held at the moment. If none is held, savePlaylist
            // reports ERROR_SAVING.
            savePlaylist(p, filenameToSave);
         } else if (ACTION_CANCEL.equals(action)) {
            //Do nothing
         }
      }
   }

   private void persistStatus(final String key, final PlaylistStatus val) {
      final SharedPreferences prefs = getSharedPreferences(PACKAGE, MODE_PRIVATE);
      if (prefs != null) {
         final SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            // commit writes synchronously, so the new status can be read through readStatus as
            // soon as setStatus returns.
            edit.putString(key, val.name()).commit();
         }
      }
   }

   private void setStatus(final PlaylistStatus s) {
      // The field serves onDestroy and the broadcasts. The persisted copy serves the static
      // readers, which have no service instance.
      status = s;
      persistStatus(KEY_STATUS, s);
   }

   private void onLoadSuccess(final String filename, final Playlist p) {
      if (p != null) {
         Intent broadcastIntent = new Intent();
         broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
         broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
         // The playlist is stored before the broadcast, so receivers can fetch it with
         // getLoadedPlaylist.
         loadedPlaylist = p;
         broadcastIntent.putExtra(EXTRA_FILENAME, filename);
         broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
         broadcaster.sendBroadcast(broadcastIntent);
      }
   }

   private void broadcastPlaylistSaved(final String filename) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      broadcaster.sendBroadcast(broadcastIntent);
   }

   private void onLoadFailed(final String filename) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries whatever status loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING.
      broadcastIntent.putExtra(EXTRA_STATUS, status.name());
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      broadcaster.sendBroadcast(broadcastIntent);
   }

   private void onExpandSuccess(final Playlist p) {
      if (p != null) {
         Intent broadcastIntent = new Intent();
         broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
         broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
         loadedPlaylist = p;
         broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
         broadcaster.sendBroadcast(broadcastIntent);
      }
   }

   private void broadcastError(final String filename, final String playlistId) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_ERROR);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status sent is the one set just before the call, for example CANCELLED_LOADING.
      // Filename and id extras are added only when non-null, so receivers must handle their
      // absence.
      broadcastIntent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null) {
         broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      }
      if (playlistId != null) {
         broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcaster.sendBroadcast(broadcastIntent);
   }

   static Intent createLoadIntent(final Context c, final String filename) {
      // The intent targets this service explicitly, with the LOAD action and the filename extra.
      Intent intent = new Intent(ACTION_LOAD, null, c, Audioplayer_1604262846_8b02b24390_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      //Ignore any age checking by default
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }

   private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
      // This local shadows the static field of the same name, so loadPlaylist itself never changes
      // what getLoadedPlaylist returns. Only onLoadSuccess does, after the cancel check.
      Playlist loadedPlaylist = null;
      loader = new Playlist.PlaylistLoader();
      if (loader != null) {
         try {
            // "Now" is read before loading, and age is now minus loader.timestamp. Example: with
            // maxAge 86,400,000 and a timestamp 90,000,000 ms old, age exceeds maxAge, so the
            // result is STALE and null is returned. A negative age, meaning a timestamp in the
            // future, is also stale. A maxAge of 0 or less skips the check.
            long fileLastModified = System.currentTimeMillis();
            loader.load(this, filename);
            // A loader that was cancelled but did not fail sets no status and returns null. The
            // caller then sees the cancellation and reports CANCELLED_LOADING.
            if (!loader.isCancelled() && !loader.isFailed()) {
               long ageInMillis = fileLastModified - loader.timestamp;
               if (maxAgeMillis > 0 && ((ageInMillis < 0) || (ageInMillis > maxAgeMillis))) {
                  setStatus(PlaylistStatus.STALE);
               } else {
                  loadedPlaylist = loader.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
                  AudioService.onPlaylistLoaded(loadedPlaylist);
               }
            } else if (loader.isFailed()) {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         }
         catch(FileNotFoundException nfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return loadedPlaylist;
   }

   /**
    * Lets other components install a playlist without a load, so expand and save have something to
    * work on.
    */
   static void setLoadedPlaylist(final Playlist playlist) {
      loadedPlaylist = playlist;
   }

   static Playlist getLoadedPlaylist() {
      return loadedPlaylist;
   }

   private Playlist expandPlaylist(final Playlist playlist, final Resources res, final int filesResourceId,
                                       final int titlesResourceId, final int descriptionsResourceId, final int trackTypesResourceId) {
      // Assigned to the field before any work starts, so a CANCEL or onDestroy can reach it during
      // expansion.
      this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
      Playlist expandedPlaylist = null;
      if (this.expander != null) {
         String [] entryFiles = res.getStringArray(filesResourceId);
         String [] entryTitles = res.getStringArray(titlesResourceId);
         String [] entryDescriptions = res.getStringArray(descriptionsResourceId);
         String [] entryTrackTypes = res.getStringArray(trackTypesResourceId);
         // Metadata, attributes, link and extras are carried over from the source playlist. The
         // tracks come only from the four string arrays.
         this.expander.metadata = playlist.metadata;
         expander.attributes = playlist.attributes;
         expander.link = playlist.link;
         expander.extras = playlist.extras;
         expandedPlaylist = this.expander.addTracks(entryFiles, entryTitles, entryDescriptions, entryTrackTypes)
            .build();
      }
      return expandedPlaylist;
   }

   private void savePlaylist(final Playlist playlist, final String filename) {
      // A null playlist or a null or empty filename reports ERROR_SAVING without writing anything.
      if (playlist == null || filename == null || "".equals(filename)) {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      } else {
         setStatus(PlaylistStatus.SAVING);
         // This replaces the loader field with one that wraps the playlist. While the status is
         // SAVING, onDestroy leaves it alone, but a CANCEL through onStartCommand still marks it
         // cancelled.
         loader = new Playlist.PlaylistLoader(playlist);
         if (loader != null) {
            try {
               loader.save(this, filename);
               // SAVED is set and broadcast only when save returns without an IOException.
               setStatus(PlaylistStatus.SAVED);
               broadcastPlaylistSaved(filename);
            } catch (IOException ioe) {
               ioe.printStackTrace();
               setStatus(PlaylistStatus.ERROR_SAVING);
               broadcastError(filename, null);
            }
         }
      }
   }

   /**
    * Reads the persisted status, which can be left over from a service instance that has already
    * stopped.
    */
   static boolean isExpanding(final ContextWrapper c) {
      return readStatus(c) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(final ContextWrapper c) {
      final PlaylistStatus lastStatus = readStatus(c);
      return lastStatus == PlaylistStatus.LOADING || lastStatus == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(final ContextWrapper c) {
      final PlaylistStatus lastStatus = readStatus(c);
      return lastStatus == PlaylistStatus.SAVING || lastStatus == PlaylistStatus.EXPANDING;
   }

   static PlaylistStatus readStatus(final ContextWrapper c) {
      PlaylistStatus s = PlaylistStatus.UNKNOWN;
      final SharedPreferences prefs = c.getSharedPreferences(PACKAGE, MODE_PRIVATE);
      if (prefs != null && prefs.contains(KEY_STATUS)) {
         // The stored text must be the name of a PlaylistStatus constant, because valueOf throws
         // on any other value.
         s = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
      return s;
   }

   /**
    * Every action and broadcast name starts with this prefix, and broadcasts add "broadcast.", so
    * receivers can build matching filters from it.
    */
   public static String getActionPrefix() {
      return ACTION_BASE;
   }
}
