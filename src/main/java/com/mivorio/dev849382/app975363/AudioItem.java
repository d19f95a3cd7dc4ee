package com.mivorio.dev849382.app975363;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its uri is a file name relative to the playlist's asset folder for an ASSET track, and
 * an http(s) URL for a remote FILE or a live STREAM. Parcelable, as it travels in Bundles and Intents.
 */
public class AudioItem implements Parcelable {

	/** The kind of track, named by the words "asset", "file" and "stream" of a screen's track types array. */
	public enum TrackType {
		ASSET, FILE, STREAM;

		public boolean isLiveStream() {
			return this == STREAM;
		}
	}

	public String title;
	public String description;
	public String artist;
	public String album;
	public String year;
	public final String uri;
	public final TrackType type;

	public AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/** Stands for "no track": it is the same as no item of a playlist. */
	public static AudioItem empty() {
		return new AudioItem(null, null, null, TrackType.ASSET);
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** A remote file or live stream, whose URL the share text shows. */
	public boolean isRemote() {
		return type != TrackType.ASSET;
	}

	/** A remote file, which the cache can download. */
	public boolean isDownloadable() {
		return type == TrackType.FILE;
	}

	/** The same track: the same uri. */
	public boolean isSameAs(AudioItem other) {
		return other != null && uri != null && uri.equals(other.uri);
	}

	/** isSameAs for two items that may be null; two nulls are the same. */
	public static boolean areSame(AudioItem a, AudioItem b) {
		return a == b || (a != null && a.isSameAs(b));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(type.name());
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), null, null, TrackType.valueOf(in.readString()));
			item.title = in.readString();
			item.description = in.readString();
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
