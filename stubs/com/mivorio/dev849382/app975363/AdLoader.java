package com.mivorio.dev849382.app975363;

import android.app.Activity;
import android.widget.LinearLayout;

/** Stand-in for the ad service's loader (the ad service can't be had): shows no ad. */
public final class AdLoader {
	private AdLoader() {
	}

	public static void loadAd(Activity activity, LinearLayout container, AdSettings.Placement placement) {
	}
}
