package com.mivorio.dev849382.app975363;

/**
 * What a PlaylistManager last did with its playlist. The name is kept in its preferences under "STATUS"
 * and sent as a broadcast extra, so the constant names must not change.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
