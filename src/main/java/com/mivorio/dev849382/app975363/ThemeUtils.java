package com.mivorio.dev849382.app975363;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

/** Theme and screen look-ups shared by the screens. */
public final class ThemeUtils {
	private ThemeUtils() {
	}

	/** The resource that a theme attribute refers to, or 0 when the theme does not set it. */
	public static int getAttrResourceId(Context context, int attr) {
		TypedArray values = context.obtainStyledAttributes(new int[] {attr});
		try {
			return values.getResourceId(0, 0);
		} finally {
			values.recycle();
		}
	}

	/** The colour that a theme attribute gives. */
	public static int resolveColor(Context context, int attr) {
		TypedArray values = context.obtainStyledAttributes(new int[] {attr});
		try {
			return values.getColor(0, 0);
		} finally {
			values.recycle();
		}
	}

	/** A context that wraps the given one in a style, e.g. the toolbar's theme overlay. */
	public static Context getThemedContext(Context context, int styleId) {
		return new ContextThemeWrapper(context, styleId);
	}

	/** The primary text colour of a (themed) context. */
	public static int getPrimaryColor(Context context) {
		return resolveColor(context, android.R.attr.textColorPrimary);
	}

	/** The secondary text colour of a (themed) context, or the primary colour where it sets none. */
	public static int getSecondaryColor(Context context, int primaryColor) {
		TypedArray values = context.obtainStyledAttributes(new int[] {android.R.attr.textColorSecondary});
		try {
			return values.getColor(0, primaryColor);
		} finally {
			values.recycle();
		}
	}

	/** A context themed as the named activity of this app is in its manifest. */
	public static Context getActivityTheme(Context context, String className) {
		int theme;
		try {
			theme = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			theme = context.getApplicationInfo().theme;
		}
		return getThemedContext(context, theme);
	}

	public static boolean isLargeScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The screen's width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
