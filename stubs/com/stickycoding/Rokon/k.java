// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

/** Sound manager: loads sounds by asset name; a() mutes and b() unmutes all sounds. */
public class k {
	static boolean muted;

	public h a(String asset) { return new h(asset); }

	public static void a() { muted = true; }
	public static void b() { muted = false; }
}
