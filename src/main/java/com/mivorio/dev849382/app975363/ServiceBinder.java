package com.mivorio.dev849382.app975363;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder that this app's bound services return: a client in the same process reads the
 * service itself through serviceRef. The reference is weak so a bound client keeps no destroyed
 * service alive.
 */
public class ServiceBinder<T> extends Binder {
	public final WeakReference<T> serviceRef;

	public ServiceBinder(T service) {
		serviceRef = new WeakReference<>(service);
	}
}
