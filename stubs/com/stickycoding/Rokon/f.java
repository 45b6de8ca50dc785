// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class f {
	/** Device width and height in pixels. */
	public static int b, c;
	/** Time of the current frame, ms (SystemClock.uptimeMillis). */
	public static long a_3;
	/** Base slide speed, game px per second. */
	public static int b_3 = 400;
	static f instance;

	/** Sprites on screen, layers 0..13, each in the order added. */
	public final List<List<y>> layers = new ArrayList<List<y>>();
	/** Registered hotspots, in the order registered (the last one wins where they overlap). */
	public final List<l> hotspots = new ArrayList<l>();
	/** The background set by a(o), or null. */
	public o background;
	com.app.scene.Scene scene;
	boolean frozen;
	private final Context context;
	private long last;

	f(Context context) {
		this.context = context;
		for (int i = 0; i < 14; i++) layers.add(new ArrayList<y>());
		last = u();
	}

	public static f i() { return instance; }
	public static long u() { return SystemClock.uptimeMillis(); }

	public int m() { return 320; }
	public int n() { return 480; }
	/** Surface height in game units: the game is stretched over the whole surface. */
	public int o() { return n(); }
	public Context p() { return context; }

	public void a(y sprite, int layer) {
		b(sprite);
		layers.get(layer).add(sprite);
	}

	/** Adds a sprite on layer 12 (above the cards, highlight and text panel). */
	public void a(y sprite) { a(sprite, 12); }

	public static void b(y sprite) {
		for (List<y> layer : instance.layers) layer.remove(sprite);
	}

	public static void c(y sprite) { b(sprite); }

	public void a(l hotspot) {
		if (!hotspots.contains(hotspot)) hotspots.add(hotspot);
	}

	public void v() { hotspots.clear(); }
	public void a(o background) { this.background = background; }
	public void d() { frozen = true; }
	public void e() { frozen = false; }

	/** Rebuild step: takes every sprite off the screen. */
	public void x() {
		for (List<y> layer : layers) layer.clear();
	}

	/** Rebuild step: drops the hotspots and the background. */
	public void w() {
		v();
		background = null;
	}

	/** Rebuild step: restarts the frame clock, so the rebuild's time is not taken as motion. */
	public void y() { last = a_3 = u(); }

	public void a(com.app.scene.Scene s) {
		scene = s;
		s.build();
	}

	public void a() { scene = null; }

	l hotspotAt(int x, int y) {
		for (int i = hotspots.size() - 1; i >= 0; i--) {
			if (hotspots.get(i).contains(x, y)) return hotspots.get(i);
		}
		return null;
	}

	void step(long now) {
		float dt = (now - last) / 1000f;
		last = now;
		if (scene != null) scene.update();
		List<y> all = new ArrayList<y>();
		for (List<y> layer : layers) all.addAll(layer);
		for (y s : all) s.step(dt);
	}
}
