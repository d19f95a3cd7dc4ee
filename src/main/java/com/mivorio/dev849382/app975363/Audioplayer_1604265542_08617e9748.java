/*
 * Drives a music-player screen: a RecyclerView of playlist tracks with play, pause, previous,
 * next, shuffle, repeat and a seek bar, all acting through a bound AudioService, while a bound
 * AudioCacheService handles downloads, cached files and stored positions. The playlist is either
 * built on the spot from resource arrays or, when it is expandable, loaded, expanded and saved by
 * a playlist manager service that answers through local broadcasts to PlaylistManagerReceiver.
 * Playback state reaches the controls through AudioServiceReceiver broadcasts and a one-second
 * progress runnable, and only while the service's playlist is the same as this screen's. Binding
 * and receiver registration happen in onStart and are undone in onStop. Context-menu actions set
 * ringtones after storage and system-settings permission round trips, share track text, show track
 * info dialogs fed by background info tasks, and manage cached downloads.
 */
package com.mivorio.dev849382.app975363;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Listens to its own control clicks and to row clicks and row context-menu creation from
 * PlaylistAdapter; refreshList passes this activity to the adapter for all three roles.
 */
public class Audioplayer_1604265542_08617e9748 extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean initialized = true;
    /**
     * Static, so a single checker is shared by every instance of this activity; isParentReachable
     * asks it about the theme key "material".
     */
    private static MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker();
    /**
     * Used both to register and to unregister the three receivers, so every broadcast they get
     * comes from inside this app's process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing behind it.
     */
    private Toast toast = null;

    protected RecyclerView trackList;
    protected LinearLayoutManager listLayoutManager;

    /**
     * primaryColor tints play, pause, prev, next, the title and both time labels, and the
     * indicators when a mode is on; applyThemeColors recomputes it.
     */
    private int primaryColor = 0xDFFFFFFF;
    /**
     * secondaryColor tints the shuffle and repeat indicators in their off state; applyThemeColors
     * derives it from primaryColor, so the two are equal when no toolbar theme is set.
     */
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * Last real swatch from onToolbarSwatchReady; it becomes the background of the controls
     * layout.
     */
    private int toolbarColor;

    /**
     * Set only in playerConnection.onServiceConnected and cleared in onDestroy; nearly every
     * control path returns early while it is null.
     */
    private AudioService audioService;
    /**
     * serviceBound turns true when the connection arrives and false on disconnect or in onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set just before bindService is called, so onStart does not bind a second time while a bind
     * is in flight, and onStop unbinds even before the connection arrives.
     */
    private boolean serviceBinding = false;

    /**
     * Bound in onStart and dropped on disconnect and in onStop; the cache actions fall back to
     * intents sent to AudioCacheService while it is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * Taken from bindService's return value in onStart, so it turns true as soon as a bind has
     * started, before the connection arrives.
     */
    private boolean cacheServiceBound;

    /**
     * Option switches read by onCreateItemContextMenu, onContextItemSelected and
     * onCreateOptionsMenu; each starts true and no code in this class changes it.
     */
    private boolean ringtoneOptionEnabled = true;
    private boolean notificationOptionEnabled = true;
    private boolean alarmOptionEnabled = true;
    private boolean shareOptionEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Flipped on every blink tick; it decides whether the next tick shows or hides the current
     * time label.
     */
    private boolean timeLabelVisible = false;

    /**
     * True only for a fresh start that did not come from the notification; the first track then
     * plays once the service and playlist are both ready, and the flag is cleared.
     */
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging;

    /**
     * Created with the activity on the main thread, so whatever it posts runs on the main thread's
     * queue; it defers dialog changes after background info fetches and inside onPrepareDialog.
     */
    private final Handler handler = new Handler();

    /**
     * The screen's own playlist. When the service already holds the same list, onServiceConnected
     * swaps in the service's instance, so index changes made by either side are seen by both.
     */
    private Playlist playlist;

    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Carries a set-sound request across permission dialogs and the settings screen: 1, 2 or 3 for
     * ringtone, notification or alarm, -1 when nothing is pending.
     */
    private int pendingRequestCode = -1;
    /**
     * Holds the track index that setSoundFromTrack receives as its first argument, or -1; it is
     * always set and cleared together with pendingRequestCode.
     */
    private int pendingSoundType = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra on a fresh start; -1 means none,
     * and it is set back to -1 once used.
     */
    private int autoPlayTrack = -1;

    /**
     * Replaced in onStart from PodcastPreferences.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * -1 until onCreate resolves it with AppIdentifiers.getAppId; the share actions use it to name
     * the app in their fallback text.
     */
    int appLabelId = -1;

    /**
     * Looked up lazily; updatePlayPauseButtons keeps exactly one of play and pause visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Views looked up on first use and then kept; onStop clears trackTitleView and seekBar, and
     * playTrack clears trackTitleView, so they are looked up again.
     */
    private TextView totalTimeView;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * Last text put in the title view; saved in the bundle and compared with the no_track string
     * to decide whether the service's now-playing text may replace it.
     */
    private String statusText;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when the track resource arrays describe a playlist the manager must expand; it gates
     * saving in onStop and reloading in onRestart, and is saved in the bundle.
     */
    private boolean playlistExpandable;

    /**
     * Exists only after onCreateOptionsMenu has kept the refresh item; null otherwise.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed, so onCreateOptionsMenu can start it;
     * saved in the bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item at all; true for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    // toggles the current time label while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Before the view has been looked up a tick changes nothing, not even the visibility
            // flag.
            if (currentTimeView != null) {
                if (timeLabelVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    /**
     * Copies the service position into the seek bar and time label, then re-posts itself one
     * second later while the service reports playing, so the loop ends by itself on pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService == null)
                return;

            if (seekBar == null)
                return;

            int progress;
            // getCurrentPosition returns -1 when there is no position; the label then shows 0:00.
            progress = audioService.getCurrentPosition();
            if (progress != -1) {
                seekBar.setProgress(progress);
                setCurrentTimeText(TimeFormat.format(progress));
            } else {
                seekBar.setProgress(progress);
                setCurrentTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressRunnable, 1000);
            }
        }
    };

    /**
     * Builds the share text for a track. With a title the text is "title (artist, album, year)"
     * using only the non-empty parts: title "Song", artist "A" and year "1999" give "Song (A,
     * 1999)". A web URL adds a space and the URI. Without a title the URI is used alone. A
     * non-empty result is wrapped in the listening_to string; an empty one is returned as is.
     */
    private String buildNowPlayingText(AudioItem item) {

        String trackDetails = "";
        if (item != null) {
            String source = item.title;
            if (source != null && source.length() > 0) {
                trackDetails = source;
                String trackArtist = item.artist;
                String trackAlbum = item.album;
                String trackYear = item.year;

                boolean haveArtist = (trackArtist != null) && (trackArtist.length() > 0);
                boolean haveAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
                boolean haveYear = (trackYear != null) && (trackYear.length() > 0);

                // Without an artist the album leads: album "B" and year "2001" give "Song (B,
                // 2001)"; a year alone gives "Song (2001)".
                if (haveArtist || haveAlbum || haveYear) {
                    trackDetails += " (";
                    if (haveArtist) {
                        trackDetails += trackArtist;
                        if (haveAlbum )
                            trackDetails += ", " + trackAlbum;
                        if (haveYear )
                            trackDetails += ", " + trackYear;
                    } else if (haveAlbum) {
                        trackDetails += trackAlbum;
                        if (haveYear )
                            trackDetails += ", " + trackYear;
                    } else if (haveYear) {
                        trackDetails += trackYear;
                    }
                    trackDetails += ")";
                }
                if (item.isRemote()) {
                    if (trackDetails.length() > 0)
                        trackDetails += " ";
                    trackDetails += item.uri;
                }
            } else {
                // With an empty title the metadata is never read, and an empty URI too leaves the
                // text empty.
                String trackUri = item.uri;
                if (trackUri != null && trackUri.length() > 0)
                    trackDetails = item.uri;
            }
        }
        return trackDetails.length() > 0 ? getString(R.string.listening_to, trackDetails) : trackDetails;
    }

    /**
     * Stores the request first so the permission callbacks can finish it. With
     * WRITE_EXTERNAL_STORAGE already granted it calls setSoundFromTrack at once; otherwise it
     * asks, through a rationale dialog when the platform says one should be shown, and
     * onRequestPermissionsResult completes the request. Callers pass the track index as soundType,
     * as onContextItemSelected and onActivityResult do.
     */
    private void requestStorageAndSetSound(final int requestCode, final int soundType) {
        // Must be stored before the granted branch below, which reads pendingSoundType rather than
        // the parameter.
        pendingRequestCode = requestCode;
        pendingSoundType = soundType;

        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // True after an earlier denial that did not ask never to be asked again; the message
            // then explains the need before the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(
                        message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // Uses the stored code, so the result reaches
                                        // onRequestPermissionsResult under 1, 2 or 3.
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1604265542_08617e9748.this,
                                                new String[]{
                                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                },
                                                pendingRequestCode
                                        );
                                        break;
                                    }
                                    // Cancel, any other button, or dismissing the dialog all drop
                                    // the pending request.
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingRequestCode = -1;
                                        pendingSoundType = -1;
                                        break;
                                    }
                                    default: {
                                        pendingRequestCode = -1;
                                        pendingSoundType = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingSoundType = -1;
                            }
                        });
            } else {
                // No rationale needed: the system prompt appears directly with the same request
                // code.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Request codes map to RingtoneManager types: 1 ringtone, 2 notification, 3 alarm. Any
            // other code sets nothing but still clears the pending pair.
            switch (requestCode) {
                case 1: {
                    setSoundFromTrack(pendingSoundType, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setSoundFromTrack(pendingSoundType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setSoundFromTrack(pendingSoundType, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingRequestCode = -1;
            pendingSoundType = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxAge in
     * milliseconds: 0 from onCreate while track info is showing or being fetched, 86,400,000 (one
     * day) otherwise. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.action.LOAD",
                null, this,
                Audioplayer_1604265542_08617e9748_PlaylistManager.class);
        // The same file name is used by savePlaylist, expandPlaylist and the load intent built in
        // group 11 of onContextItemSelected.
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME",
                "Audioplayer_1604265542_08617e9748_playlist.json");
        intent.putExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Saved scroll offset of the info dialog's description; restored after recreation by
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Inflated in onCreateDialog and read by onPrepareDialog and onSaveInstanceState to reach the
     * dialog's views.
     */
    private View trackInfoView;
    /**
     * Text for the info dialog, kept in fields and in the saved bundle so a recreated activity can
     * fill the dialog again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True from showTrackInfo until the dialog's OK button or cancel; onPrepareDialog fills the
     * dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched; saved in the bundle and restored in onCreate, where a
     * non-null value also forces a fresh playlist load.
     */
    AudioItem pendingInfoItem;
    /**
     * The running background fetch; cancelled by the wait dialog's cancel listener and in
     * onDestroy, and cleared when its result arrives.
     */
    InfoTask infoTask;
    /**
     * URI of the last live stream whose info fetch gave no result; volatile so a write from the
     * task callback is seen by every thread.
     */
    volatile String lastBadHtml;

    /**
     * True only for a non-null value that differs from lastBadHtml. Example: after a failed fetch
     * for a stream URI, asking again for that same URI returns false and onPrepareDialog skips the
     * network.
     */
    private boolean isDifferentFromLastBad(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * Fills the dialog fields from a fetch result and swaps the wait dialog for the info dialog.
     * The task fields are cleared at once, the dialog work is posted to the main-thread handler,
     * and artist, album and year are always emptied, so those sections stay hidden for items shown
     * this way.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingInfoItem = null;

        if (handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(DIALOG_WAIT_FOR_TRACK_INFO_ID);
                // DownloadResult.none() is a sentinel compared by identity. Both it and null mean
                // no stream info, and the dialog falls back to the title alone.
                if ((result != null)
                        && (result != DownloadResult.none())) {

                    // Example: item title "Radio" and song title "Tune" give "Radio", a blank
                    // line, then "Tune", using the platform line separator.
                    String newLine = System.getProperty("line.separator");
                    if (result.getSongTitle().length() > 0) {
                        trackInfoTitle = item.title + newLine + newLine + result.getSongTitle();
                    } else {
                        trackInfoTitle = item.title;
                    }

                    // This local shadows the statusText field, which stays unchanged. A non-zero
                    // streamStatus reads as online; four more lines follow for current and unique
                    // listeners, peak, maximum and bitrate.
                    String statusText = getString(result.streamStatus != 0x00 ?
                            R.string.metadata_status_online : R.string.metadata_status_offline);
                    statusText += newLine + getString(R.string.metadata_current_listeners,
                            result.currentListeners, result.uniqueListeners);
                    statusText += newLine + getString(R.string.metadata_peak_listeners,
                            result.peakListeners);
                    statusText += newLine + getString(R.string.metadata_max_listeners,
                            result.maxListeners);
                    statusText += newLine + getString(R.string.metadata_bitrate,
                            result.bitrate);
                    trackInfoShoutcast = statusText;
                } else {
                    // unable to download stream info; use track title as text
                    trackInfoTitle = item.title;
                    trackInfoShoutcast = "";
                }
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;

                // Each new info dialog starts at the top; only a recreation restores a saved
                // offset.
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DIALOG_ITEM_TRACK_INFO_ID);
                isDifferentFromLastBad(item.uri);
            }
        });
    }

    /**
     * SEQUENTIAL resets the drawable and takes the secondary tint; SHUFFLE keeps whatever drawable
     * is shown and takes the primary tint, so the two states differ by colour only.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton indicatorView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorView == null)
            return;

        int tintColor;

        switch (shuffleMode) {
            case SEQUENTIAL: {
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                tintColor = secondaryColor;
                break;
            }
            case SHUFFLE: {
                tintColor = primaryColor;
                break;
            }
            // Any other mode gets the plain drawable and the secondary tint and returns before the
            // shared tint step.
            default: {
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                indicatorView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                return;
            }
        }

        indicatorView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Applies the mode to the screen's list and the service's list, updates the icon, stores the
     * mode name under PLAYLIST_MODE with a synchronous commit, and shows the toast when one is
     * given; onOptionsItemSelected passes null to skip it.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            // Switching to SHUFFLE reshuffles at once; switching to SEQUENTIAL only changes the
            // field.
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service's list is reshuffled only when there is no local list or hasSameOrder
            // reports false. When both fields point at the same object, the shuffle above has
            // already changed it.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist))
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name; loadShufflePreference reads it back with valueOf, so
                // renaming a ShuffleMode constant breaks stored values.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0))
            showToast(toastMessage);
    }

    /**
     * OFF and ALL_TRACKS use the plain repeat drawable and ONE_TRACK the repeat-one drawable; OFF
     * takes the secondary tint and both repeat modes the primary tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorView == null)
            return;

        int tintColor;

        switch (repeatMode) {
            case OFF: {
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                tintColor = secondaryColor;
                break;
            }
            case ALL_TRACKS: {
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                // This theme colour filter is replaced by the primaryColor filter applied after
                // the switch.
                indicatorView.setColorFilter(
                        ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                tintColor = primaryColor;
                break;
            }
            case ONE_TRACK: {
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                tintColor = primaryColor;
                break;
            }
            // Any other mode gets the plain drawable and secondary tint and returns early.
            default: {
                indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicatorView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                return;
            }
        }

        indicatorView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Same order as setShuffleMode: service, local list, icon, the REPEAT_MODE preference as an
     * enum name, then an optional toast. The service is told through setRepeatMode rather than by
     * writing its list.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        updateRepeatIcon(mode);
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0))
            showToast(toastMessage);
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument; the cancel
     * listener covers back presses and outside touches, which call neither button.
     */
    private void showPermissionDialog(
            String message,
            DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener
    ) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Pause shows only when the service is playing and its playlist is this screen's; otherwise
     * play shows. Example: the service playing another list gives isPlaying true here but still
     * shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingThisList = isPlaying && isPlayingThisPlaylist();
        // Looked up once and kept; with no such view in the layout nothing changes.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisList)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisList)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the app cannot yet write system settings. It stores the sound kind (1 to 3) and
     * the track index, then offers the system's Modify system settings screen; onActivityResult
     * with request code 50 checks again and resumes at requestStorageAndSetSound.
     */
    private void requestWriteSettingsAndSetSound(int soundType, final int itemIndex) {
        pendingRequestCode = soundType;
        pendingSoundType = itemIndex;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // show "Modify system settings" screen
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the settings page for this app directly
                                // instead of the list of all apps.
                                intent.setData(Uri.parse("package:com.mivorio.dev849382.app975363"));
                                // Request code 50 is matched in onActivityResult.
                                startActivityForResult(intent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingSoundType = -1;
                                break;
                            }
                            default: {
                                pendingRequestCode = -1;
                                pendingSoundType = -1;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingSoundType = -1;
                    }
                }
        );
    }

    /**
     * Null or empty messages are ignored; otherwise the shared Toast, created on first use with
     * empty text, gets the new text and is shown.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null)
                toast = Toast.makeText(Audioplayer_1604265542_08617e9748.this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Looked up once and kept; with no such view the call does nothing.
     */
    private void setTotalTimeText(String totalText) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(totalText);
    }

    /**
     * A swatchColor of -1 means no swatch: primary then comes from the toolbar theme attribute
     * when one is set, or keeps its previous value. Secondary always starts as primary and is
     * refined from the toolbar theme, so primary must be settled first. The colours then go to
     * every control that exists; missing views are skipped.
     */
    private void applyThemeColors(int swatchColor) {
        if (swatchColor != -1) {
            primaryColor = swatchColor;
        } else {
            // A resource id of 0 means the theme does not set toolbar_theme, and primaryColor is
            // left as it was.
            int toolbarThemeIndex = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeIndex != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(
                        ThemeUtils.getThemedContext(this, toolbarThemeIndex));
            }
        }
        // Without a toolbar theme secondary equals primary, so the indicators look the same in
        // every mode.
        secondaryColor = primaryColor;
        int toolbarThemeIndex = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeIndex != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.getThemedContext(this, toolbarThemeIndex), primaryColor);
        }

        ImageView playButtonView = (ImageView) findViewById(R.id.play);
        if (playButtonView != null) {
            playButtonView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButtonView = (ImageView) findViewById(R.id.pause);
        if (pauseButtonView != null) {
            pauseButtonView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(primaryColor);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Indicators start with the off colour here; updateShuffleIcon and updateRepeatIcon switch
        // them to primary for active modes.
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalView = (TextView) findViewById(R.id.time_total);
        if (totalView != null) {
            totalView.setTextColor(primaryColor);
        }
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid item, not a live stream, and
     * for ringtones a device whose telephony reports a phone type; the first failure shows a long
     * toast and stops. Otherwise it starts SetRingtoneService with the item, the playlist folder
     * and the RingtoneManager type.
     */
    private void setSoundFromTrack(int itemIndex, int soundType) {

        // determine if the external storage is mounted
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist != null) {
            // An invalid index leaves item null, which the next check reports.
            if (playlist.isValidIndex(itemIndex)) {
                item = playlist.getItem(itemIndex);
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // Live streams have no file to set as a sound.
        if (item.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // isNotPhoneDevice is false only when a telephony service exists and reports
        // PHONE_TYPE_NONE; that case rejects ringtones only, while notification and alarm sounds
        // still go through.
        if (!isNotPhoneDevice() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(Audioplayer_1604265542_08617e9748.this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_ITEM", item);
        // playlist is non-null here, since a null playlist returned above.
        intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_TYPE", soundType);

        startService(intent);
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException. Every caller in this class passes one of the three.
     */
    private String getSoundTypeName(int soundType) {
        final int textResourceId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: {
                textResourceId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                textResourceId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                textResourceId = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
            }
        }

        return getString(textResourceId);
    }

    /**
     * Looked up once and kept; shared with the blink timer, which toggles the same view.
     */
    private void setCurrentTimeText(String currentText) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(currentText);
    }

    /**
     * Starts a track through the service. It returns with no action when the adapter has no item
     * at that index or the service is not bound yet; pending autoplay values then stay set for
     * onServiceConnected. errorCount 0 and setAutoResume(false) clear what is left of the
     * last track first.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        // The item comes from the adapter, so an index the adapter cannot resolve returns here,
        // after the playlist index has already moved.
        PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
        AudioItem trackItem = (adapter != null) ?
                (AudioItem) adapter.getItem(trackIndex) : null;

        if (trackItem == null)
            return;

        // Without the service nothing is started, but the playlist index set above stays changed.
        if (audioService == null) {
            return;
        }

        // The service always gets this screen's list before the play intent, so the index in the
        // intent refers to it.
        audioService.setPlaylist(playlist);
        audioService.errorCount = 0;
        audioService.setAutoResume(false);

        // Play action and service class both come from the bound service instance.
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", trackIndex);

        startService(intent);
        // Clearing the cached title view makes updateSeekBar treat the title as unset and fetch
        // the new now-playing text.
        trackTitleView = null;

        // A service reference without a live binding, which happens after onServiceDisconnected,
        // triggers a new bind; otherwise the controls are refreshed directly.
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Ids of the two managed dialogs, used with showDialog, removeDialog, onCreateDialog and
     * onPrepareDialog.
     */
    static final int DIALOG_ITEM_TRACK_INFO_ID = 2;
    static final int DIALOG_WAIT_FOR_TRACK_INFO_ID = 3;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1604265542_08617e9748_activity_title);
    }

    /**
     * Evaluates to "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Plays the tapped row.
     */
    @Override
    public void onItemClick(int index) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (index < 0)
            return;

        playTrack(index);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Every entry uses the row position as its item id and a group id naming the action: 6 info, 1
     * ringtone, 2 notification, 3 alarm, 4 share, matching the cases in onContextItemSelected.
     * Info is offered only when the playlist has an item at that position.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist == null)
            return;

        if (!playlist.isValidIndex(position))
            return;

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry needs isNotPhoneDevice to return true, the same condition
        // setSoundFromTrack checks.
        if (ringtoneOptionEnabled && isNotPhoneDevice())
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        if (notificationOptionEnabled)
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        if (alarmOptionEnabled)
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        if (shareOptionEnabled)
            menu.add(4, position, 0, R.string.audio_context_menu_share);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Asks the shared static checker with the theme key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the return from the Modify system settings screen. With the permission
     * granted and a request stored, the set-sound flow resumes at the storage check; without it
     * the pending pair is dropped. Every code is also passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 50) {
            if (canWriteSystemSettings()) {
                if ((pendingRequestCode != -1) && (pendingSoundType != -1)) {
                    requestStorageAndSetSound(pendingRequestCode, pendingSoundType);
                }
            } else {
                pendingRequestCode = -1;
                pendingSoundType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Handles the control row. Play, pause and stop need the bound service and do nothing before
     * it connects; prev and next either drive the service or only move this screen's current
     * index; the two indicators step through their modes.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        switch (v.getId()) {
            case R.id.play: {
                if (audioService == null)
                    return;

                // Play hands this list to the service and resumes at its current index, or 0
                // without a playlist.
                audioService.setPlaylist(playlist);
                audioService.errorCount = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case R.id.pause: {
                if (audioService == null)
                    return;

                // Pause and stop send their actions without checking which list the service is
                // playing.
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
                break;
            }
            case R.id.stop: {
                if (audioService == null)
                    return;

                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
                break;
            }
            case R.id.prev: {
                // When the service is on this list, prev goes to the service; otherwise only the
                // local index moves and the rows are redrawn, without touching playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // Without a playlist an error toast appears.
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.next: {
                // Same split as prev: the service steps when it plays this list, else the local
                // index advances with reason MANUAL.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Shuffle toggles; any mode other than SEQUENTIAL turns it off.
            case R.id.indicator_shuffle: {
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, with a toast naming the
            // new mode.
            case R.id.indicator_repeat: {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are track positions, because onCreateItemContextMenu passes the row position
        // as the item id, and group ids pick the action. -1 means no track is attached, so the
        // base class handles it.
        int itemIndex = item.getItemId();

        if (itemIndex == -1)
            return super.onContextItemSelected(item);

        // Groups 1 to 3 set a sound: with system settings writable the storage check runs next,
        // otherwise the settings screen is offered first. The group number is also the request
        // code.
        switch (item.getGroupId()) {
            case 1: {
                if (ringtoneOptionEnabled) {
                    if (canWriteSystemSettings())
                        requestStorageAndSetSound(1, itemIndex);
                    else
                        requestWriteSettingsAndSetSound(1, itemIndex);
                }
                break;
            }
            case 2: {
                if (notificationOptionEnabled) {
                    if (canWriteSystemSettings())
                        requestStorageAndSetSound(2, itemIndex);
                    else
                        requestWriteSettingsAndSetSound(2, itemIndex);
                }
                break;
            }
            case 3: {
                if (alarmOptionEnabled) {
                    if (canWriteSystemSettings())
                        requestStorageAndSetSound(3, itemIndex);
                    else
                        requestWriteSettingsAndSetSound(3, itemIndex);
                }
                break;
            }
            case 4: {
                // Share sends plain text built from the row's item through the system chooser flow
                // of ACTION_SEND.
                if (shareOptionEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(itemIndex);
                        if (shareItem != null) {
                            String shareText = buildNowPlayingText(shareItem);
                            // An empty text, as for an item with neither title nor URI, falls back
                            // to "listening to" with the app name.
                            if (shareText.length() == 0)
                                shareText = getString(R.string.listening_to,
                                        AppIdentifiers.getAppName(this, appLabelId));

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(
                                    this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    // No activity starts when the playlist or item was missing; the toast has
                    // already explained why.
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            }
            // Info stores the item and shows the wait dialog; onPrepareDialog then starts the
            // fetch.
            case 6: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null) {
                        pendingInfoItem = selectedItem;
                        showDialog(DIALOG_WAIT_FOR_TRACK_INFO_ID);
                    }
                }
                break;
            }
            // Resets a track's saved position to 0. For the service's current track in this same
            // list playback also seeks to the start; for any other track only the cache record
            // changes, which needs the bound cache service.
            case 18: {
                if ((audioService != null) && (playlist != null)) {
                    boolean updateView = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                        // clear the position of the current track
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                        updateView = true;
                    } else if (audioCacheService != null) {
                        // clear the stored position of a track that is not playing
                        audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                        updateView = true;
                    }

                    if (updateView) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Groups 14 and 15 both play the row; groups 11 to 19 are not added by
            // onCreateItemContextMenu in this class.
            case 14:
            case 15: {
                playTrack(itemIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Downloads the track and plays it when done. Only downloadable, non-live items
            // qualify; others end without a message.
            case 11: {
                if (playlist == null)
                    break;

                final AudioItem trackItem = playlist.getItem(itemIndex);
                if (trackItem == null)
                    break;

                if (trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                    // Separate ids from IdGenerator keep the play and load PendingIntents apart
                    // from each other and from earlier ones, since intents differing only in
                    // extras would otherwise resolve to the same PendingIntent.
                    int pendingIntentId = IdGenerator.next();

                    Playlist selectedPlaylist = playlist;
                    final String trackTitle = trackItem.title;

                    // Built against AudioService directly, so it works without the bound instance.
                    Intent playServiceIntent = new Intent(
                            "com.mivorio.dev849382.app975363.audio.action.PLAY",
                            null, this, AudioService.class);

                    playServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.TRACK_INDEX", itemIndex);
                    playServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                    if (selectedPlaylist != null)
                        playServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYLIST_ID",
                                selectedPlaylist.id);
                    playServiceIntent.putExtra(
                            "com.mivorio.dev849382.app975363.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1604265542_08617e9748_PlaylistManager.getPackagePrefix());
                    // The title extra is added only when non-empty.
                    if ((trackTitle != null) && !trackTitle.isEmpty()) {
                        playServiceIntent.putExtra("com.mivorio.dev849382.app975363.extra.TITLE", trackTitle);
                    }

                    // A PendingIntent that reloads this screen's playlist file travels inside the
                    // play intent, together with the playlist id and the manager prefix.
                    Intent loadServiceIntent = Audioplayer_1604265542_08617e9748_PlaylistManager.createLoadIntent(
                            this, "Audioplayer_1604265542_08617e9748_playlist.json");
                    int loadServiceIntentId = IdGenerator.next();
                    PendingIntent loadServicePendingIntent = PendingIntent.getService(
                            this, loadServiceIntentId, loadServiceIntent, 0);
                    playServiceIntent.putExtra(
                            "com.mivorio.dev849382.app975363.extra.PLAYLIST_LOAD_INTENT", loadServicePendingIntent);

                    PendingIntent playServicePendingIntent = PendingIntent.getService(
                            this, pendingIntentId, playServiceIntent, 0);

                    if (playServicePendingIntent != null) {
                        // With the cache service bound it is called directly; otherwise a DOWNLOAD
                        // intent with AUTOPLAY true carries the same PendingIntent.
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(
                                    trackItem.uri, false,
                                    true, playServicePendingIntent);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI", trackItem.uri);
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY_INTENT",
                                    playServicePendingIntent);
                            startService(intent);
                        }
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    } else {
                        // Shown only when PendingIntent.getService returns null.
                        Toast.makeText(Audioplayer_1604265542_08617e9748.this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Download without playback; same eligibility as group 11.
            case 12: {
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(itemIndex);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(trackItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev849382.app975363.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI",
                                    trackItem.uri);
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: {
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem trackItem = playlist.getItem(itemIndex);
                    if (trackItem != null) {
                        audioCacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            }
            // Pause (16) and stop (17) act only when the row is the service's current track in
            // this same list.
            case 16: {
                boolean controlCurrent =
                        (audioService != null) && (playlist != null) &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                if (controlCurrent) {
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                    Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
                break;
            }
            case 17: {
                boolean controlCurrent =
                        (audioService != null) && (playlist != null) &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                if (controlCurrent) {
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            }
            // Deletes the cached file, directly through the bound service or through a DELETE
            // intent.
            case 19: {
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(itemIndex);
                    if (trackItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(trackItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev849382.app975363.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev849382.app975363.extra.FROM_URI",
                                    trackItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default: {
                // Unknown groups go to the base class, which decides the return value.
                return super.onContextItemSelected(item);
            }
        }

        // Every handled group reports the item as consumed, even when its action did nothing.
        return true;
    }

    /**
     * Builds the controls, restores dialog and refresh state, reads autoplay hints from the intent
     * and obtains the playlist, either at once from resource arrays or through the playlist
     * manager; binding to the services waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1604265542_08617e9748_activity_title);

        // The control row is a ViewStub, replaced here by the music_controls layout.
        ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id written in the inflated layout instead of giving it the stub's
            // id.
            controlsView.setInflatedId(View.NO_ID);
            if (controlsView.inflate() == null) {
                controlsView.setVisibility(View.GONE);
            }
        }

        // Each control is wired to onClick only if the layout has it.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        trackList = (RecyclerView) findViewById(R.id.recycler);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // relaying itself out.
        trackList.setHasFixedSize(true);
        listLayoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(listLayoutManager);

        if (appLabelId == -1) {
            appLabelId = AppIdentifiers.getAppId(this);
        }

        // Keys must match those written in onSaveInstanceState, including the "LastBad7Html"
        // spelling.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown at once; updateSeekBar may replace it when the service
            // connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // Read only on a fresh start, so a rotation does not replay a track.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Opening from the notification never autoplays, and neither does a recreation.
        autoPlayPending = (savedInstanceState == null) && !fromNotification;

        // While the manager is already loading, its broadcast delivers the playlist; otherwise
        // this branch chooses between a load and a local build.
        if (!Audioplayer_1604265542_08617e9748_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1604265542_08617e9748_track_types,
                    R.array.Audioplayer_1604265542_08617e9748_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A track info dialog showing or pending passes maxAge 0; otherwise one day,
                // 1000*60*60*24 = 86,400,000 ms.
                boolean changedParameters = showingTrackInfo || (pendingInfoItem != null);
                loadPlaylist(changedParameters ? 0L : ((long) 1000 * 60 * 60 * 24));
            } else {
                // A non-expandable list is built here from the four resource arrays with the
                // stored shuffle and repeat modes and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The same id is used in expandPlaylist.
                expander.id = "Audioplayer_1604265542_08617e9748/playlist_18";
                expander = expander.fromResources(this,
                        R.array.Audioplayer_1604265542_08617e9748_track_files,
                        R.array.Audioplayer_1604265542_08617e9748_track_titles,
                        R.array.Audioplayer_1604265542_08617e9748_track_descriptions,
                        R.array.Audioplayer_1604265542_08617e9748_track_types);
                expander.buildMode = Playlist.BuildMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            // After recreation the flags restored from the bundle are kept.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1604265542_08617e9748_track_types,
                        R.array.Audioplayer_1604265542_08617e9748_track_files);
                playlistExpandable = needRefreshAction;
            }
            // An expansion already running shows the refresh spinner, or queues it until the menu
            // exists.
            if (Audioplayer_1604265542_08617e9748_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // Runs after the stub is inflated so the control views exist to be tinted.
        applyThemeColors(-1);
    }

    /**
     * Creates each managed dialog once; onPrepareDialog runs on every show and fills it in or
     * starts its work.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_WAIT_FOR_TRACK_INFO_ID: {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Cancelling the wait stops a running fetch and clears its state; removeDialog makes
            // the next show create the dialog again.
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (infoTask != null) {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingInfoItem = null;
                        removeDialog(DIALOG_WAIT_FOR_TRACK_INFO_ID);
                    }
                }
            });
            break;
        }
        case DIALOG_ITEM_TRACK_INFO_ID: {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
            // views.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both OK and cancel end the showing state, so a later recreation does
                            // not bring the dialog back.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
            break;
        }
        default: {
            dialog = super.onCreateDialog(id);
            break;
        }
        }

        return dialog;
    }

    /**
     * Share is pinned as an always-shown action with its icon, or removed. The refresh item is
     * kept only when needRefreshAction is set, and a spinner requested before the menu existed
     * starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        boolean displayShare = shareMenuEnabled;
        if (displayShare) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            // Kept so showRefreshAction and hideRefreshAction can expand and collapse its action
            // view.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running info fetch and drops the service reference; unbinding is done in onStop.
     */
    @Override
    public void onDestroy() {
        // cancel any pending info task
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;

        this.audioService = null;

        super.onDestroy();
    }

    /**
     * Returns true for items handled here. Repeat choices are handled only with a playlist,
     * otherwise the base class gets them; shuffle choices are applied and then also passed to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean runSuper = true;

        switch (item.getItemId()) {
            case R.id.repeat_mode_all: {
                runSuper = true;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    runSuper = false;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                runSuper = true;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    runSuper = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                runSuper = true;
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    runSuper = false;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                runSuper = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                runSuper = true;
                break;
            }
            // Always shows the no_current_track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                runSuper = false;
                break;
            }
            // Share prefers the service's now-playing text, skipped when it equals no_track, plus
            // the URI of a remote current item. Without a track in the service it builds text from
            // this list's current item; an empty result falls back to the app name.
            case R.id.share: {
            String shareText = "";
            if ((audioService != null) && audioService.hasTrack()) {
                String trackText = audioService.getNowPlayingText();
                if ((trackText != null) && (trackText.length() > 0)) {
                    if (!trackText.equals(getString(R.string.no_track)))
                        shareText = getString(R.string.listening_to, trackText);
                }
                AudioItem currentAudioItem = audioService.getCurrentItem();
                if (currentAudioItem != null) {
                    if (currentAudioItem.isRemote()) {
                        if (shareText.length() > 0)
                            shareText += " ";
                        shareText += currentAudioItem.uri;
                    }
                }
            } else if (playlist != null) {
                // -1 means the list has no current track.
                if (playlist.getCurrentIndex() != -1) {
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
            if (shareText.length() == 0)
                shareText = getString(R.string.listening_to, AppIdentifiers.getAppName(this, appLabelId));

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(shareIntent);

            runSuper = false;
            break;
            }
            // Stop from the menu acts on the service whatever list it is playing.
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                runSuper = false;
                break;
            }
            // Refresh saves the scroll position and asks the manager to expand the playlist again.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                runSuper = false;
                break;
            }
            default:
                break;
        }
        return runSuper ? super.onOptionsItemSelected(item) : true;
    }

    /**
     * Saves the scroll position, playback state and current index each time the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
        configChanging = false;
    }

    /**
     * For the info dialog it shows each section only when its text is non-empty; for the wait
     * dialog it starts the background fetch that ends in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case DIALOG_ITEM_TRACK_INFO_ID: {
            // Nothing is filled unless showTrackInfo has run since the last dismissal.
            if (!showingTrackInfo)
                break;

            if (trackInfoView == null)
                break;

            TextView viewText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (viewText != null) {
                // An empty or missing title shows the track_has_no_title string.
                viewText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ?
                        trackInfoTitle : getString(R.string.track_has_no_title));
            }

            final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            // Each section has a heading, a line view and a text, shown or hidden together.
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                if (artistHeading != null)
                    artistHeading.setVisibility(View.VISIBLE);
                if (artistLine != null)
                    artistLine.setVisibility(View.VISIBLE);
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (artistHeading != null)
                    artistHeading.setVisibility(View.GONE);
                if (artistLine != null)
                    artistLine.setVisibility(View.GONE);
                if (artistText != null)
                    artistText.setVisibility(View.GONE);
            }

            final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                if (albumHeading != null)
                    albumHeading.setVisibility(View.VISIBLE);
                if (albumLine != null)
                    albumLine.setVisibility(View.VISIBLE);
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (albumHeading != null)
                    albumHeading.setVisibility(View.GONE);
                if (albumLine != null)
                    albumLine.setVisibility(View.GONE);
                if (albumText != null)
                    albumText.setVisibility(View.GONE);
            }

            final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                if (yearHeading != null)
                    yearHeading.setVisibility(View.VISIBLE);
                if (yearLine != null)
                    yearLine.setVisibility(View.VISIBLE);
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (yearHeading != null)
                    yearHeading.setVisibility(View.GONE);
                if (yearLine != null)
                    yearLine.setVisibility(View.GONE);
                if (yearText != null)
                    yearText.setVisibility(View.GONE);
            }

            final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                if (shoutcastHeading != null)
                    shoutcastHeading.setVisibility(View.VISIBLE);
                if (shoutcastLine != null)
                    shoutcastLine.setVisibility(View.VISIBLE);
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (shoutcastHeading != null)
                    shoutcastHeading.setVisibility(View.GONE);
                if (shoutcastLine != null)
                    shoutcastLine.setVisibility(View.GONE);
                if (shoutcastText != null)
                    shoutcastText.setVisibility(View.GONE);
            }

            final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            // Only the description restores the saved scroll offset, posted so it runs after the
            // view is laid out.
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                if (descriptionHeading != null)
                    descriptionHeading.setVisibility(View.VISIBLE);
                if (descriptionLine != null)
                    descriptionLine.setVisibility(View.VISIBLE);
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // restore the saved scroll position once the view is laid out
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (descriptionHeading != null)
                    descriptionHeading.setVisibility(View.GONE);
                if (descriptionLine != null)
                    descriptionLine.setVisibility(View.GONE);
                if (descriptionText != null)
                    descriptionText.setVisibility(View.GONE);
            }
            break;
        }
        case DIALOG_WAIT_FOR_TRACK_INFO_ID: {
            final AudioItem selectedItem = pendingInfoItem;
            // With nothing to fetch the wait dialog is removed in a posted task, after the show in
            // progress completes.
            if (selectedItem == null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_WAIT_FOR_TRACK_INFO_ID);
                        }
                    });
                }
                break;
            }

            // Live streams use StreamInfoTask unless their URI already failed; a failed URI goes
            // straight to showTrackInfo with the none sentinel, which shows only the title.
            if (selectedItem.type.isLiveStream()) {
                if (isDifferentFromLastBad(selectedItem.uri)) {
                    pendingInfoItem = selectedItem;

                    InfoTask.Listener callback = new InfoTask.Listener() {
                        @Override
                        public void onResult(DownloadResult result) {
                            // A failure records this URI, so the next request for it skips the
                            // network.
                            if ((result == null) || (result == DownloadResult.none()))
                                lastBadHtml = selectedItem.uri;
                            showTrackInfo(selectedItem, result);
                        }
                    };
                    StreamInfoTask streamTask = new StreamInfoTask(callback);
                    infoTask = streamTask;
                    // The fetch runs in the background; its callback calls showTrackInfo, which
                    // clears infoTask and pendingInfoItem.
                    streamTask.execute(selectedItem.uri);
                    break;
                } else {
                    showTrackInfo(selectedItem, DownloadResult.none());
                    break;
                }
            }

            pendingInfoItem = selectedItem;
            InfoTask.Listener callback = new InfoTask.Listener() {
                @Override
                public void onResult(DownloadResult result) {
                    showTrackInfo(selectedItem, result);
                }
            };
            // Asset items open a descriptor inside the app's assets; with playlist folder "music"
            // and URI "a.mp3" the name becomes "music/a.mp3".
            if (selectedItem.isAsset()) {
                AssetInfoTask assetTask = new AssetInfoTask(callback);
                infoTask = assetTask;
                try {
                    String resourceName = selectedItem.uri;
                    String playlistFolder = playlist != null ? playlist.folder : null;
                    if ((playlistFolder != null) && !"".equals(playlistFolder))
                        resourceName = playlistFolder + "/" + resourceName;
                    AssetFileDescriptor afd = getAssets().openFd(resourceName);
                    assetTask.execute(afd);
                } catch (IOException e) {
                    e.printStackTrace();
                    infoTask = null;
                    pendingInfoItem = null;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_WAIT_FOR_TRACK_INFO_ID);
                            }
                        });
                    }
                }
            } else {
                // Any other item is fetched by URI with RemoteInfoTask.
                RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                infoTask = remoteTask;
                remoteTask.execute(selectedItem.uri);
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens; a repeat mode other than ONE_TRACK or ALL_TRACKS checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleMenuList = shuffleMenu.getSubMenu();
            if (shuffleMenuList != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                MenuItem selectedShuffleMode = shuffleMenuList.findItem(
                        (mode == Playlist.ShuffleMode.SEQUENTIAL) ?
                                R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selectedShuffleMode != null)
                    selectedShuffleMode.setChecked(true);
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatMenuList = repeatMenu.getSubMenu();
            if (repeatMenuList != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK: {
                        id = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        id = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                MenuItem selectedRepeatMode = repeatMenuList.findItem(id);
                if (selectedRepeatMode != null)
                    selectedRepeatMode.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Completes a storage request from requestStorageAndSetSound only when the first result is
     * granted. The pending pair is cleared in every case, including codes passed to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setSoundFromTrack(pendingSoundType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromTrack(pendingSoundType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromTrack(pendingSoundType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingSoundType = -1;
    }

    /**
     * For expandable lists it refreshes ads and follows the manager's stored status: EXPANDED
     * expands again, SAVED loads the file with a one-day maxAge, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1604265542_08617e9748_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED){
                loadPlaylist(((long)1000 * 60 * 60 * 24));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs when the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the dialog and refresh state that onCreate reads back. The scroll offset is captured
     * only while the info dialog shows; otherwise the key is absent and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // A null item is not written, so onCreate restores null.
        if (pendingInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // save refresh state for restore on activity restart
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        // Refresh flags survive recreation so a running expansion keeps its spinner.
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent unless bound or binding, binds the cache
     * service, registers the three local receivers if not yet registered, and refreshes the
     * controls. onStop reverses each step.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Read before binding, on every start.
        playerMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev849382.app975363.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // bindService returns whether binding started, so the flag is set before the
            // connection arrives and onStop unbinds in either case.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is null-checked, so a repeated onStart does not register it twice; onStop
        // unregisters and nulls it.
        if (audioServiceReceiver == null) {
            IntentFilter receiverFilter =
                    new IntentFilter("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED");
            receiverFilter.addAction("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED");
            receiverFilter.addAction("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED");
            receiverFilter.addAction("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED");
            receiverFilter.addAction("com.mivorio.dev849382.app975363.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, receiverFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter receiverFilter =
                    new IntentFilter("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET");
            receiverFilter.addAction("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, receiverFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter receiverFilter =
                    new IntentFilter("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.PLAYLIST_LOADED");
            receiverFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            receiverFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.PLAYLIST_SAVED");
            receiverFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            receiverFilter.addAction("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, receiverFilter);
            }
        }

        // Before the service connects this shows the reset, disabled state; onServiceConnected
        // refreshes it again.
        updateSeekBar();
    }

    /**
     * The modes live in a file with a fixed name, separate from getPreferences(MODE_PRIVATE),
     * which holds this activity's list position.
     */
    private SharedPreferences getAppPreferences() {
        // Both shuffle and repeat modes live here, read by loadShufflePreference and
        // loadRepeatPreference.
        return getSharedPreferences("com.mivorio.dev849382.app975363.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Scrolls back to the row saved by saveListPosition, or row 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (listLayoutManager != null)
                listLayoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * A missing key gives OFF; a stored name that is not a RepeatMode constant makes valueOf throw
     * IllegalArgumentException. Null is returned only when no preferences object is available.
     */
    private Playlist.RepeatMode loadRepeatPreference() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeName);
        }
        return mode;
    }

    /**
     * A missing key gives SEQUENTIAL; an unknown stored name makes valueOf throw
     * IllegalArgumentException; null only without a preferences object.
     */
    private Playlist.ShuffleMode loadShufflePreference() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(modeName);
        }
        return mode;
    }

    /**
     * The stored preference wins; the playlist, then the service, then OFF are consulted only when
     * it returned null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatPreference();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode, ending in SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShufflePreference();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Settings.System.canWrite exists from API 23 (M); earlier versions return true here.
     */
    private boolean canWriteSystemSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * True when there is no telephony service or it reports any phone type other than
     * PHONE_TYPE_NONE; a device reporting NONE gives false.
     */
    private boolean isNotPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only media is rejected.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Stores in this activity's own preferences the first fully visible row, plus the list's
     * playback state name and current index when a list exists.
     */
    private void saveListPosition() {

        if (listLayoutManager == null)
            return;

        int firstVisiblePosition = listLayoutManager.findFirstCompletelyVisibleItemPosition();
        // -1 when no row is fully visible, such as a row taller than the list or an empty list; 0
        // is stored then.
        if (firstVisiblePosition == -1)
            firstVisiblePosition = 0;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playbackState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound and its playlist matches this one by isSamePlaylist, whether
     * it is playing, paused or stopped.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) &&
                (playlist != null) &&
                (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Reconciles the cache service's record of each track in the activity's playlist with the
     * files on disk and, when the audio service is bound, with what it is playing. Its activity
     * field must be set before execute, since doInBackground reads it unguarded. onPostExecute
     * redraws the rows only when a record changed and the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {

        Audioplayer_1604265542_08617e9748 activity;

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            boolean updated = false;
            // Without a playlist or a bound cache service nothing is checked and false is
            // returned.
            if ((activity.playlist != null) && (activity.audioCacheService != null)) {
                boolean cacheSongs = CacheSettings.isCachingEnabled();
                boolean downloadSongs = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean serviceHasThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentTrack = null;
                    // When the service plays another list each track is compared with
                    // AudioItem.empty(); the current-track updates further down also need
                    // serviceHasThisPlaylist.
                    if (serviceHasThisPlaylist)
                        currentTrack = activity.audioService.getCurrentItem();
                    else
                        currentTrack = AudioItem.empty();
                    int numTracks = activity.playlist.size();
                    for (int i = 0; i < numTracks; i++) {
                        // Cancellation is checked per track, so onStop's cancel ends the loop at
                        // the next item.
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean thisIsCurrentTrack = item.isSameAs(currentTrack);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem ci = activity.audioCacheService.getCacheItem(uri);
                                // A complete record is unmarked when caching is off, the file name
                                // is empty, or the file no longer exists.
                                if (ci.complete) {
                                    if (cacheSongs && (activity.audioCacheService != null)
                                            && (ci.fileName != null) && (ci.fileName.length() > 0)) {
                                        File file = new File(
                                                activity.audioCacheService.getFilePath(ci.fileName));
                                        if (!file.exists()) {
                                            // the cached file is gone; unmark it
                                            activity.audioCacheService.setComplete(uri, false);
                                            updated = true;
                                        }
                                    } else {
                                        activity.audioCacheService.setComplete(uri, false);
                                        updated = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheSongs && (activity.audioCacheService != null)
                                            && (ci.fileName != null) && (ci.fileName.length() > 0)) {
                                        File file = new File(
                                                activity.audioCacheService.getFilePath(ci.fileName));
                                        if (file.exists()) {
                                            activity.audioCacheService.setComplete(uri, true);
                                        } else {
                                            // the downloaded file is gone; clear downloaded flag
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState state = ci.state;
                                // With auto download on, a QUEUED track that is downloadable and
                                // not live starts downloading.
                                if (downloadSongs && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    if (!serviceHasThisPlaylist || !thisIsCurrentTrack) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The current track is marked STREAMING or PLAYING while the service
                            // plays and PAUSED while paused; a stopped service leaves its record
                            // as it is.
                            if (serviceHasThisPlaylist && thisIsCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming())
                                        activity.audioCacheService.setStatus(uri,
                                                CacheItem.CacheState.STREAMING);
                                    else activity.audioCacheService.setStatus(uri,
                                            CacheItem.CacheState.PLAYING);
                                    updated = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri,
                                            CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file checks run; playback marks are left
                    // alone.
                    int numTracks = activity.playlist.size();
                    for (int i = 0; i < numTracks; i++) {
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem ci = activity.audioCacheService.getCacheItem(uri);
                                if (ci.complete) {
                                    if (cacheSongs && (activity.audioCacheService != null)
                                            && (ci.fileName != null) && (ci.fileName.length() > 0)) {
                                        File file = new File(
                                                activity.audioCacheService.getFilePath(ci.fileName));
                                        if (!file.exists()) {
                                            // the cached file is gone; unmark it
                                            activity.audioCacheService.setComplete(uri, false);
                                            updated = true;
                                        }
                                    } else {
                                        activity.audioCacheService.setComplete(uri, false);
                                        updated = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheSongs && (activity.audioCacheService != null)
                                            && (ci.fileName != null) && (ci.fileName.length() > 0)) {
                                        File file = new File(
                                                activity.audioCacheService.getFilePath(ci.fileName));
                                        if (file.exists()) {
                                            activity.audioCacheService.setComplete(uri, true);
                                        } else {
                                            // the downloaded file is gone; clear downloaded flag
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return updated;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled() && result) {
                if (activity.trackList != null) {
                    RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Cleared when the cache service disconnects.
     */
    private CacheBinding pendingLoader;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Connection for the playback service; on connect it shares playlists with the service and
     * runs any pending autoplay.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder sb = (ServiceBinder) binder;

            audioService = (AudioService) sb.serviceRef.get();
            serviceBound = true;

            updateSeekBar();

            // A service already paused on this list starts the blinking time label.
            if ((audioService != null) &&
                    ((Audioplayer_1604265542_08617e9748.this.isPlayingThisPlaylist()) &&
                            (audioService.getState() == AudioService.PlaybackState.Paused))) {
                if (blinkTimer != null)
                    blinkTimer.start();
            }

            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no tracks takes this screen's list.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }

                boolean playingThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
                // Autoplay runs when the service is stopped, or paused on a different list; a
                // service paused on this list keeps its paused track. Example: autoPlayTrack 4
                // with a stopped service plays track 4. The request is consumed either way.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !playingThisPlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !playingThisPlaylist)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
            // Icons show the stored modes once the service is known.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // audioService keeps its last value; with serviceBound false, playTrack binds again.
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service; on connect it selects audio_cache.dat with setCurrentFile
     * and then passes this screen's own cache file name to mergeAndDeleteFile.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder sb = (ServiceBinder)binder;

            audioCacheService = (AudioCacheService)sb.serviceRef.get();
            cacheServiceBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteFile("Audioplayer_1604265542_08617e9748_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnection drops the service and the pending loader, so cache actions fall back
            // to intents.
            cacheServiceBound = false;
            audioCacheService = null;
            pendingLoader = null;
        }
    };

    /**
     * Stops the timer and leaves the time label visible, since a tick may have hidden it. Does
     * nothing until the time view has been looked up.
     */
    private void stopBlinking() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a playlist with only id, modes and owner class, gives it to the manager as current,
     * and sends an EXPAND intent with the four resource array ids, the file name and
     * SAVE_AFTER_EXPANDING true. The spinner starts here; a PLAYLIST_EXPANDED broadcast, an
     * ERROR_EXPANDING status or onStop stops it.
     */
    private void expandPlaylist() {
        // Uses the application context, unlike loadPlaylist and savePlaylist.
        Intent intent = new Intent(
                "com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1604265542_08617e9748_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1604265542_08617e9748/playlist_18";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();

        Audioplayer_1604265542_08617e9748_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1604265542_08617e9748_track_files);
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1604265542_08617e9748_track_titles);
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1604265542_08617e9748_track_descriptions);
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1604265542_08617e9748_track_types);

        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME",
                "Audioplayer_1604265542_08617e9748_playlist.json");
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshAction();
    }

    /**
     * Creates the adapter on first call, with this activity as all three listeners, or hands it
     * the current list. Then restores the scroll position and, with the service bound, runs a
     * pending autoplay under the same rules as onServiceConnected.
     */
    private void refreshList() {
        if (trackList == null)
            return;

        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1604265542_08617e9748));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        if (playlist != null) {
            // Without the service bound nothing is cleared, so onServiceConnected can still run
            // the autoplay.
            if (audioService != null) {
                // True when the service plays this same list; play happens only when the service
                // is stopped or paused on another list.
                boolean playlistChanged = playlist.isSamePlaylist(audioService.getPlaylist());
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !playlistChanged)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !playlistChanged)) {
                        playTrack(0);
                    }
                } else {
                    // No autoplay request: return without touching autoPlayPending.
                    return;
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Records the text in statusText as well as showing it, so it survives recreation and can be
     * compared with no_track.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Hands the current list to the manager and asks it to write the playlist file; used after a
     * load and from onStop.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.action.SAVE",
                null, this,
                Audioplayer_1604265542_08617e9748_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev849382.app975363.PlaylistManager.extra.FILENAME",
                "Audioplayer_1604265542_08617e9748_playlist.json");
        Audioplayer_1604265542_08617e9748_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Syncs the whole control row with the service. When the service is unbound or plays another
     * list, everything resets to a disabled 0:00 state with the no_track title. Otherwise it sets
     * range, position, times and buttons, refreshes the title only when none is shown, starts the
     * one-second progress loop while playing, and installs the drag listener.
     */
    private void updateSeekBar() {
        // Looked up on every call, because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null)
            return;

        if ((audioService == null) || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            // Rows are redrawn so none of them shows a playing state.
            RecyclerView.Adapter adapter = trackList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        seekBar.setEnabled(true);
        // A bound service with no track leaves the bar enabled at 0.
        if (audioService.hasTrack()) {
            int max = audioService.getDuration();
            seekBar.setMax(max);
            String trackText;
            // The service text replaces the title only when no title view is cached, nothing was
            // shown, or the shown text is no_track; an error message set by the receiver stays.
            if ((trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                trackText = audioService.getNowPlayingText();
                setTrackTitle(trackText);
            }
            int progress = audioService.getCurrentPosition();
            String currentText;
            // -1 means no position; the bar and label show the start.
            if (progress != -1) {
                seekBar.setProgress(progress);
                currentText = TimeFormat.format(progress);
            } else {
                seekBar.setProgress(0);
                currentText = "0:00";
            }
            setCurrentTimeText(currentText);
            max = audioService.getDuration();
            String totalText;
            // A -1 duration shows 0:00.
            if (max != -1) {
                totalText = TimeFormat.format(max);
            } else {
                totalText = "0:00";
            }
            setTotalTimeText(totalText);

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressRunnable, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, and only when the service plays this list; the label
                // follows the thumb in any case.
                if (fromUser) {
                    if (audioService != null) {

                        if (Audioplayer_1604265542_08617e9748.this.isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        }

                        String timeText = TimeFormat.format(progress);
                        setCurrentTimeText(timeText);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // audioService is non-null here because the reset branch returned above.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Undoes onStart: saves an expandable list unless the manager is already saving, cancels the
     * cache sync, unbinds both services, unregisters the receivers and clears view references, the
     * spinner and blinking.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1604265542_08617e9748_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind still in flight.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
        stopBlinking();
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise remembers the request
     * in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Always clears the remembered request, even without a menu.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    // hands the new playlist to the audio service, keeping the service's current track
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService == null) || (newPlaylist == null))
            return;

        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.initialize();
            // Both callers assign playlist = newPlaylist first, so this compares the service's
            // list with the new one. An equal list skips index matching; a list that is not the
            // same playlist returns, and the service keeps its own list.
            if (!servicePlaylist.isEqualTo(playlist)) {
                if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    return;
                int servicePlaylistTrack = servicePlaylist.getCurrentIndex();
                // The service's index is kept if the new list has the played item there. If not,
                // that item is looked up in the new list, first by item and then by URI. An index
                // that is not valid in the new list leaves newPlaylist's own index unchanged.
                if ((servicePlaylistTrack != -1) &&
                        AudioItem.areSame(newPlaylist.getItem(servicePlaylistTrack),
                        audioService.getCurrentItem())) {
                    // target we want is servicePlaylistTrack as set below
                } else {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        servicePlaylistTrack = newPlaylist.indexOf(currentItem);
                        if (servicePlaylistTrack == -1) {
                            servicePlaylistTrack = newPlaylist.indexOfUri(currentItem.uri);
                        }
                    } else {
                        servicePlaylistTrack = -1;
                    }
                }
                // Example: service at index 3 playing X, new list holding X at 5: areSame fails at
                // 3, indexOf gives 5, and newPlaylist moves to 5.
                if (newPlaylist.isValidIndex(servicePlaylistTrack)) {
                    newPlaylist.setCurrentIndex(servicePlaylistTrack);
                }
            }
            // The service's playback state is copied onto the new list before it is handed over.
            newPlaylist.playbackState = audioService.getState();
        }
        // Runs also when the service had no list at all.
        audioService.setPlaylist(newPlaylist);
        audioService.errorCount = 0;
    }

    /**
     * Applies the manager's results. LOADED and EXPANDED install the manager's current playlist
     * with the stored modes and sync it with the service; NOT_LOADED falls back to expanding from
     * resources; ERROR may stop the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service's list with the
                // old one; a service without a list counts as playing this one.
                boolean playingThisPlaylist =
                        (audioService != null) &&
                                ((audioService.getPlaylist() == null) ||
                                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1604265542_08617e9748_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    // The stored modes override whatever the file held.
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded list is written back to the file; the EXPANDED branch skips this
                    // because its request already set SAVE_AFTER_EXPANDING.
                    savePlaylist();

                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }

                    updateSeekBar();
                    // A service paused on this list starts the blinking time label.
                    if ((audioService != null) &&
                            (Audioplayer_1604265542_08617e9748.this.isPlayingThisPlaylist()) &&
                            (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (blinkTimer != null)
                            blinkTimer.start();
                    }
                }
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list to load: the playlist is expanded from the resource arrays
                // instead.
                expandPlaylist();
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean playingThisPlaylist =
                        (audioService != null) &&
                                ((audioService.getPlaylist() == null) ||
                                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1604265542_08617e9748_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }
                // The spinner stops whether or not the manager had a playlist.
                hideRefreshAction();
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev849382.app975363.Audioplayer_1604265542_08617e9748.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev849382.app975363.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws for a name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING changes anything, by stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Updates the controls from the audio service's broadcasts, only while the service's playlist
     * is this screen's, so playback of another list never changes this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String keyName;

            if (!isPlayingThisPlaylist())
                return;

            if ("com.mivorio.dev849382.app975363.broadcast.STATE_CHANGED".equals(action)) {
                keyName = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.STATE");
                intent.getIntExtra("com.mivorio.dev849382.app975363.extra.PLAYER_TYPE", 0);
                // The state arrives as an enum name; a null name makes valueOf throw
                // NullPointerException and an unknown one IllegalArgumentException.
                AudioService.PlaybackState newState =
                        AudioService.PlaybackState.valueOf(keyName);
                switch (newState) {
                    // Preparing already shows the pause button and resets the time to 0:00 before
                    // playback starts.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        // Playing runs the full update, which also restarts the one-second
                        // progress loop.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    case Paused: {
                        // Paused shows play and starts blinking the time label.
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null)
                            blinkTimer.start();
                        break;
                    }
                    case Stopped: {
                        if (seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // A stopped player blanks the title unless it already reads no_track.
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Rows are redrawn after every state change so their per-track state follows.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev849382.app975363.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when missing.
                if (seekBar != null) {
                    int seekPosition =
                            intent.getIntExtra(
                                    "com.mivorio.dev849382.app975363.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    String positionText = TimeFormat.format(seekPosition);
                    setCurrentTimeText(positionText);
                }
            } else if ("com.mivorio.dev849382.app975363.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackText =
                        intent.getStringExtra("com.mivorio.dev849382.app975363.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; while the service is stopped, new text is blanked
                // unless the title is null or reads no_track.
                if ((trackText != null) && (trackText.length() != 0)) {
                    if ((audioService != null) &&
                            audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            trackText = "";
                        }
                    }
                } else {
                    trackText = getString(R.string.no_track);
                }
                setTrackTitle(trackText);
            } else if ("com.mivorio.dev849382.app975363.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev849382.app975363.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; updateSeekBar leaves it until the title
                // becomes no_track.
                String text = intent.getStringExtra("com.mivorio.dev849382.app975363.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev849382.app975363.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev849382.app975363.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * A real swatch, not -1, colours the controls background. The body text colour then becomes
     * the primary tint through applyThemeColors, where -1 falls back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int bodyTextColor) {

        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(bodyTextColor);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
}
