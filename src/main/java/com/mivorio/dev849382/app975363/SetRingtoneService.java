package com.mivorio.dev849382.app975363;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification or alarm sound (RINGTONE_TYPE, RingtoneManager's type): copies
 * the asset (AUDIO_FOLDER/uri) or the remote file into a new MediaStore audio entry in the shared Ringtones,
 * Notifications or Alarms folder and sets that entry as the default. Answers with the local broadcast RINGTONE_SET
 * or ERROR. The screens check storage, the WRITE_SETTINGS grant and that the track is no live stream beforehand.
 */
public class SetRingtoneService extends IntentService {

	private static final String P = "com.mivorio.dev849382.app975363.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(P + "AUDIO_ITEM");
		String folder = intent.getStringExtra(P + "AUDIO_FOLDER");
		int type = intent.getIntExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String dir = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
		String name = Uri.parse(item.uri).getLastPathSegment();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.title != null ? item.title : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(item.uri)));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
		} else {
			File publicDir = Environment.getExternalStoragePublicDirectory(dir);
			publicDir.mkdirs();
			values.put(MediaStore.MediaColumns.DATA, new File(publicDir, name).getPath());
		}
		String result = P + "ERROR";
		try {
			URLConnection remote = item.isAsset() ? null : new URL(item.uri).openConnection();
			if (remote != null) {
				remote.setConnectTimeout(10000);
				remote.setReadTimeout(10000);
			}
			InputStream in = remote == null ? getAssets().open(folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri)
					: remote.getInputStream();
			try {
				Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				try {
					OutputStream out = getContentResolver().openOutputStream(uri);
					try {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
					} finally {
						out.close();
					}
				} catch (IOException | RuntimeException e) {
					if (uri != null) getContentResolver().delete(uri, null, null);
					throw e;
				}
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				result = P + "RINGTONE_SET";
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			// ERROR: the track could not be read, or the entry not made or set.
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result));
	}
}
