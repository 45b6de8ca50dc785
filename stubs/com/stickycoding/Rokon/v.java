// Stand-in for the 2D game engine com.stickycoding.Rokon (can't be had); plain, no GL drawing.
package com.stickycoding.Rokon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** A texture region: an image's size, its tile grid and its offset in an atlas. */
public class v {
	private final int width, height;
	private int cols = 1, rows = 1;
	u atlas;
	int x, y;

	/** Reads the PNG's size from the assets. */
	public v(String asset) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try (InputStream in = f.i().p().getAssets().open(asset)) {
			BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			throw new IllegalStateException("Missing asset " + asset, e);
		}
		if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new IllegalStateException("Unreadable image " + asset);
		width = opts.outWidth;
		height = opts.outHeight;
	}

	public v(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public void a(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
	}

	int cols() { return cols; }
	public float a() { return (float) width / cols; }
	public float b() { return (float) height / rows; }
	public int d() { return width; }
	public int e() { return height; }
	public int i() { return x; }
	public int j() { return y; }
}
