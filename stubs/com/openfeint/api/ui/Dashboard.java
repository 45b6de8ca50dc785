package com.openfeint.api.ui;

/**
 * Stand-in for the social SDK's dashboard screen (can't be had): plain, only counts openings.
 */
public final class Dashboard {
	private static int opened;

	/** Opens the dashboard. */
	public static void a() {
		opened++;
	}

	public static int openCount() {
		return opened;
	}
}
