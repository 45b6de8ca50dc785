// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Texture coordinates of a region's quad (4 vertices x 2 floats) in its atlas. */
public class w {
	private final v region;

	public w(v region) { this.region = region; }

	public FloatBuffer a() {
		float aw = region.atlas.width, ah = region.atlas.height;
		float l = region.i() / aw, t = region.j() / ah, r = (region.i() + region.d()) / aw, b = (region.j() + region.e()) / ah;
		FloatBuffer buf = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buf.put(new float[] {l, t, r, t, l, b, r, b}).position(0);
		return buf;
	}

	/** The atlas holding the region (a(GL10) binds it). */
	public u b() { return region.atlas; }
}
