package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the ProGuard-obfuscated support-library name of LocalBroadcastManager: a(Context)
 * is getInstance and a(Intent) is sendBroadcast. It sends through the real LocalBroadcastManager
 * instance, the one receivers register on.
 */
public final class c {
	private final LocalBroadcastManager manager;

	private c(LocalBroadcastManager manager) {
		this.manager = manager;
	}

	public static c a(Context context) {
		return new c(LocalBroadcastManager.getInstance(context));
	}

	public boolean a(Intent intent) {
		return manager.sendBroadcast(intent);
	}
}
