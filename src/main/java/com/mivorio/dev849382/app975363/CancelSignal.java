package com.mivorio.dev849382.app975363;

/**
 * A cancel flag set on one thread and read on another.
 */
public class CancelSignal implements CancellableTask {
	private volatile boolean cancelled;

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}
}
