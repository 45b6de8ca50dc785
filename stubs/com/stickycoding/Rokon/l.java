// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import android.graphics.RectF;

/** A hotspot: the bounds of its sprite as it stands. */
public class l {
	public final y sprite;
	private final int id;

	public l(y sprite, int id) {
		this.sprite = sprite;
		this.id = id;
	}

	public int a() { return id; }

	/** Bounds in game coordinates. */
	public RectF bounds() {
		return new RectF(sprite.i(), sprite.k(), sprite.i() + sprite.l(), sprite.k() + sprite.m());
	}

	boolean contains(int x, int y) {
		if (!sprite.visible) return false;
		RectF r = bounds();
		return x >= r.left && x < r.right && y >= r.top && y < r.bottom;
	}
}
