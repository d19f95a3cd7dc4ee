package com.mivorio.dev849382.app975363;

import android.net.Uri;

/** Re-encodes links before the web view screen hands them to other apps. */
public final class UriEncoder {
	/** What a link keeps as it is: the URI delimiters and existing escapes. */
	private static final String KEPT = ":/?#[]@!$&'()*+,;=%";

	private UriEncoder() {
	}

	/**
	 * Percent-encodes what may not stand in a link (spaces, non-ASCII letters) and keeps the rest.
	 * flags is the kind of link as the screen numbers it; every kind is encoded alike.
	 */
	public static Uri encode(Uri uri, int flags) {
		return Uri.parse(Uri.encode(uri.toString(), KEPT));
	}

	/** The link as an outside app gets it: its scheme in lower case. */
	public static Uri toExternalUri(Uri uri) {
		return uri.normalizeScheme();
	}
}
