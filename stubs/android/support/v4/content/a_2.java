package android.support.v4.content;

import android.content.Context;

/** Stand-in for the obfuscated name of ContextCompat that the code calls; hands on to ContextCompat. */
public final class a_2 {
	private a_2() {
	}

	/** ContextCompat.checkSelfPermission. */
	public static int checkSelfPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}
}
