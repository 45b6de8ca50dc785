// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import java.util.ArrayList;
import java.util.List;

public class a {
	/** Atlases loaded, in order. */
	public static final List<u> loaded = new ArrayList<u>();

	public static void a(u atlas) { loaded.add(atlas); }
}
