package com.mivorio.dev849382.app975363;

/** Stand-in for the ad service's settings (the ad service can't be had): the placements the screens name. */
public final class AdSettings {
	private AdSettings() {
	}

	public enum Placement {
		CONTENT
	}
}
