package com.mivorio.dev849382.app975363;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's manager that the audio screens call: it shows no ad and leaves
 * the ad container empty.
 */
public final class AdManager {
	private AdManager() {
	}

	/** Would load an ad into the container. */
	public static void loadContentAd(Activity activity, LinearLayout container) {
	}

	/** Would refresh the ads when a screen returns. */
	public static void refresh() {
	}
}
