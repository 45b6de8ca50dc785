// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

/** A modifier: a(y) runs once per frame for the sprite it was added to. */
public abstract class g {
	y owner;

	public abstract void a(y sprite);

	/** Detaches this modifier from its sprite. */
	public void a() {
		if (owner != null) owner.mods.remove(this);
		owner = null;
	}
}
