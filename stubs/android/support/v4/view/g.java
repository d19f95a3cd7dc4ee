package android.support.v4.view;

import android.view.MenuItem;

/** Stand-in for the obfuscated name of MenuItemCompat that the code calls; hands on to MenuItemCompat. */
public final class g {
	private g() {
	}

	/** MenuItemCompat.expandActionView. */
	public static boolean b(MenuItem item) {
		return MenuItemCompat.expandActionView(item);
	}

	/** MenuItemCompat.collapseActionView. */
	public static boolean a(MenuItem item) {
		return MenuItemCompat.collapseActionView(item);
	}
}
