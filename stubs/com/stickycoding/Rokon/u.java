// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import javax.microedition.khronos.opengles.GL10;

/** A texture atlas: regions placed at offsets. */
public class u {
	private static int names;
	final int width, height;
	private final int name = ++names;

	public u(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void a(v region, int x, int y) {
		region.atlas = this;
		region.x = x;
		region.y = y;
	}

	public int d() { return name; }

	/** Binds the atlas texture. */
	public void a(GL10 gl) { gl.glBindTexture(GL10.GL_TEXTURE_2D, name); }
}
