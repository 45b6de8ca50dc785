package com.a.a.a;

import com.app.core.util.FailureCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the social SDK's achievement (its server can't be had): plain, kept in memory.
 */
public final class a {
	/** The ids the server lists, in its order; empty unless a test or run adds them. */
	private static final List<String> defined = new ArrayList<String>();
	/** Unlocked ids with their unlock time. */
	private static final Map<String, Date> unlocks = new LinkedHashMap<String, Date>();

	public static abstract class a_2 extends FailureCallback {
	}

	public static abstract class b extends FailureCallback {
		public abstract void a(List list);
	}

	/** Id. */
	public String a_4;
	/** Unlocked. */
	public boolean f;
	/** Unlock time, null while locked. */
	public Date g;

	public a(String id) {
		a_4 = id;
		g = unlocks.get(id);
		f = g != null;
	}

	/** Unlocks this achievement. */
	public void a(a_2 cb) {
		if (!e.signedIn(cb)) return;
		if (!f) {
			g = new Date();
			f = true;
			unlocks.put(a_4, g);
		}
	}

	/** Lists the defined achievements, in order. */
	public static void a(b cb) {
		if (!e.signedIn(cb)) return;
		List list = new ArrayList();
		for (String id : defined) list.add(new a(id));
		cb.a(list);
	}

	/** The ids the server lists (live; add to define, in the game's order). */
	public static List<String> defined() {
		return defined;
	}

	/** The unlocked ids, in unlock order (live). */
	public static Set<String> unlocked() {
		return unlocks.keySet();
	}
}
