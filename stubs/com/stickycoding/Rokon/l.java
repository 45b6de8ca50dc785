// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import android.graphics.RectF;

/** A hotspot: the bounds of its sprite as it stands, or a point. */
public class l {
	public final y sprite;
	private final int id, px, py;

	public l(y sprite, int id) {
		this.sprite = sprite;
		this.id = id;
		px = py = 0;
	}

	/** A point hotspot (zero size, id -1): it has no area, so no touch hits it. */
	public l(int x, int y) {
		sprite = null;
		id = -1;
		px = x;
		py = y;
	}

	public int a() { return id; }

	/** Bounds in game coordinates. */
	public RectF bounds() {
		if (sprite == null) return new RectF(px, py, px, py);
		return new RectF(sprite.i(), sprite.k(), sprite.i() + sprite.l(), sprite.k() + sprite.m());
	}

	boolean contains(int x, int y) {
		if (sprite != null && !sprite.visible) return false;
		RectF r = bounds();
		return x >= r.left && x < r.right && y >= r.top && y < r.bottom;
	}
}
