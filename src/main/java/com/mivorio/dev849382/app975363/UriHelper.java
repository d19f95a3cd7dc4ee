package com.mivorio.dev849382.app975363;

import android.net.Uri;

/** Tells the web view screen's links apart and gives them readable forms. */
public final class UriHelper {
	private UriHelper() {
	}

	/** A link into the app itself: the mivorio: scheme. */
	public static boolean isAppLink(Uri uri) {
		return "mivorio".equals(uri.getScheme());
	}

	/** The link as a person reads it: decoded. */
	public static String getDisplayUrl(Uri uri) {
		return Uri.decode(uri.toString());
	}

	/** A display url without its http:// or https:// prefix. */
	public static String formatDisplayUrl(String url) {
		return url.replaceFirst("^https?://", "");
	}

	/** A tel: link as the dialer takes it, tel:number, also when the page wrote tel://number. */
	public static Uri toDialUri(Uri uri) {
		return Uri.parse("tel:" + uri.getEncodedSchemeSpecificPart().replaceFirst("^//", ""));
	}

	/** Pages the web view shows itself: http, https and file links. */
	public static boolean shouldLoadInWebView(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme);
	}
}
