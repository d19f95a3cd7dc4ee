package com.mivorio.dev849382.app975363;

/**
 * How the screens play their tracks; STREAM (ordinal 0, the PLAYER_TYPE extra the screens send) is the only one.
 */
public enum PlayerType {
	STREAM
}
