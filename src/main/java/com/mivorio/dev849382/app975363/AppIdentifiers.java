package com.mivorio.dev849382.app975363;

import android.content.Context;

/** The app's identity as the screens use it. */
public final class AppIdentifiers {
	private AppIdentifiers() {
	}

	/** The string resource of the app's name (its label). */
	public static int getAppId(Context context) {
		return context.getApplicationInfo().labelRes;
	}

	/** The app's name from the id that getAppId gave. */
	public static String getAppName(Context context, int appId) {
		return context.getString(appId);
	}
}
