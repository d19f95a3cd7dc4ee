package com.mivorio.dev849382.app975363;

/** The dashboard's pending navigation, cleared once an item has opened its screen. */
public final class DashboardState {
	public static boolean navigationPending;
	public static int navigationRequest;

	private DashboardState() {
	}
}
