package com.a.a.a;

import com.app.core.util.FailureCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the social SDK's score (its server can't be had): plain, kept in memory.
 */
public final class e {
	/** The scores posted, by leaderboard id, each in order (live). */
	public static final Map<String, List<Long>> posted = new TreeMap<String, List<Long>>();

	public static abstract class a extends FailureCallback {
	}

	private final long value;

	public e(long value) {
		this.value = value;
	}

	/** Submits this score to the leaderboard. */
	public void a(c leaderboard, a cb) {
		if (!signedIn(cb)) return;
		scores(leaderboard.id).add(value);
	}

	/** The scores posted to a leaderboard id, in order (live). */
	public static List<Long> scores(String leaderboardId) {
		List<Long> list = posted.get(leaderboardId);
		if (list == null) posted.put(leaderboardId, list = new ArrayList<Long>());
		return list;
	}

	/** The server refuses requests without a signed-in session. */
	static boolean signedIn(FailureCallback cb) {
		com.a.a.i.a session = com.a.a.i.a.a();
		if (session != null && session.f()) return true;
		cb.onFailure("Not signed in");
		return false;
	}
}
