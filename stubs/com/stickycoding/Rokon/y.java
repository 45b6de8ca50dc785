// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import java.util.ArrayList;
import java.util.List;

/** A sprite: one tile of a region at a position (game px, top-left), moved per frame by velocity and acceleration (px/s, px/s2). */
public class y {
	public final v region;
	/** Shown unless hidden (a(false), b(true) or t()). */
	public boolean visible = true;
	/** Current tile, 1-based. */
	public int col = 1, row = 1;
	private float x, y, offX, offY, scaleX = 1, scaleY = 1, velX, velY, accX, accY;
	private float red = 1, green = 1, blue = 1, alpha = 1;
	final List<g> mods = new ArrayList<g>();

	public y(v region) { this.region = region; }

	public y(int x, int y, v region) {
		this(region);
		c(x, y);
	}

	public void a(int col, int row) {
		this.col = col;
		this.row = row;
	}

	/** Frame, 1-based, row by row through the tile grid. */
	public void a(int frame) { a((frame - 1) % region.cols() + 1, (frame - 1) / region.cols() + 1); }

	public void a(boolean visible) { this.visible = visible; }
	public void b(boolean hidden) { visible = !hidden; }
	public void t() { visible = false; }
	public void a(float x) { this.x = x; }
	public void b(float y) { this.y = y; }
	public void c(float x, float y) { this.x = x; this.y = y; }
	/** Draw offset, added to the position. */
	public void a(float x, float y) { offX = x; offY = y; }
	public void b(float sx, float sy) { scaleX = sx; scaleY = sy; }
	public void d(float vx, float vy) { velX = vx; velY = vy; }
	public void f(float vx) { velX = vx; }
	public void e(float ax) { accX = ax; }
	public void g(float r) { red = r; }
	public void h(float gr) { green = gr; }
	public void i(float b) { blue = b; }
	public void j(float a) { alpha = a; }

	public void a(g modifier) {
		modifier.owner = this;
		mods.add(modifier);
	}

	/** Drops every modifier and stops all motion. */
	public void B() {
		for (g m : mods) m.owner = null;
		mods.clear();
		velX = velY = accX = accY = 0;
	}

	public float A() { return alpha; }
	public float h() { return x; }
	public float i() { return x + offX; }
	public float j() { return y; }
	public float k() { return y + offY; }
	public float l() { return region.a() * scaleX; }
	public float m() { return region.b() * scaleY; }
	public int n() { return (int) l(); }
	public int o() { return (int) m(); }

	/** Entirely outside the game area. */
	public boolean w() {
		f e = f.i();
		return i() + l() <= 0 || i() >= e.m() || k() + m() <= 0 || k() >= e.n();
	}

	void step(float dt) {
		velX += accX * dt;
		velY += accY * dt;
		x += velX * dt;
		y += velY * dt;
		for (g m : new ArrayList<g>(mods)) if (m.owner == this) m.a(this);
	}
}
