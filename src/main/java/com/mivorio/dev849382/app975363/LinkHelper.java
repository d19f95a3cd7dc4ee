package com.mivorio.dev849382.app975363;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the web view screen's links outside the web view. */
public final class LinkHelper {
	private LinkHelper() {
	}

	/** The intent for an sms: (view) or smsto: (send to) link. */
	public static Intent createIntent(Uri uri, String scheme) {
		return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
	}

	/** Opens an app link in this app; false when no screen of the app takes it. */
	public static boolean openAppLink(Activity activity, Uri uri) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(activity.getPackageName()));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/** Opens the url in a browser; throws ActivityNotFoundException when there is none. */
	public static void openInBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
	}
}
