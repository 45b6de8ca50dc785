// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import javax.microedition.khronos.opengles.GL10;

/** A background, drawn by a(GL10) (never called here: there is no renderer). */
public abstract class o {
	public abstract void a(GL10 gl);
}
