package com.a.a.a;

/**
 * Stand-in for the social SDK's leaderboard (its server can't be had): plain, just the id.
 */
public final class c {
	public final String id;

	public c(String id) {
		this.id = id;
	}
}
