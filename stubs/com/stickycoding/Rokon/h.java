// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import java.util.ArrayList;
import java.util.List;

/** A sound; playing only records its asset name (no audio). */
public class h {
	/** Asset names of the sounds played while not muted, in order. */
	public static final List<String> played = new ArrayList<String>();
	public final String asset;

	h(String asset) { this.asset = asset; }

	public void a() {
		if (!k.muted) played.add(asset);
	}

	public void play() { a(); }
}
