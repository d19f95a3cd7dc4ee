package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the obfuscated name of LocalBroadcastManager that the code calls; hands on to the real
 * LocalBroadcastManager instance, the one that receivers register on.
 */
public final class c {
	private final LocalBroadcastManager manager;

	private c(LocalBroadcastManager manager) {
		this.manager = manager;
	}

	/** LocalBroadcastManager.getInstance. */
	public static c a(Context context) {
		return new c(LocalBroadcastManager.getInstance(context));
	}

	/** LocalBroadcastManager.sendBroadcast. */
	public void a(Intent intent) {
		manager.sendBroadcast(intent);
	}
}
