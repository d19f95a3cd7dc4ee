package com.mivorio.dev849382.app975363;

import java.util.Locale;

/** The player's time text: milliseconds as minutes and seconds, 65000 giving "1:05". */
public final class TimeFormat {
	private TimeFormat() {
	}

	public static String format(int ms) {
		int seconds = ms / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
