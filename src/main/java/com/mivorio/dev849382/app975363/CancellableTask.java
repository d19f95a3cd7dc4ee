package com.mivorio.dev849382.app975363;

/**
 * A task that another thread may ask to stop; the task polls isCancelled().
 */
public interface CancellableTask {
	void cancel();
	boolean isCancelled();
}
