package com.mivorio.dev849382.app975363;

import android.app.Activity;
import android.content.Intent;

/** Opens screens by the class names that the dashboard lists. */
public final class Navigator {
	private Navigator() {
	}

	public static void openActivity(Activity activity, String className) {
		activity.startActivity(new Intent().setClassName(activity, className));
	}
}
