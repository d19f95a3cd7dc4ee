package android.support.v4.view;

import android.view.View;

/** Stand-in for the obfuscated name of ViewCompat that the code calls; hands on to ViewCompat. */
public final class r {
	private r() {
	}

	/** ViewCompat.setTransitionName. */
	public static void a(View view, String transitionName) {
		ViewCompat.setTransitionName(view, transitionName);
	}
}
