/*
 * Renders white text in a bundled font into a 256-by-244 ARGB bitmap through a Canvas, and
 * uploadTexture copies that bitmap into the overlay atlas region. Each draw method sets the paint,
 * draws over whatever the bitmap already holds and raises the dirty flag, which uploadTexture
 * clears; clearBitmap erases the bitmap to transparent between contents. The flag is static, so
 * every instance shares it.
 */
package com.sellevia.pokerswap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.stickycoding.Rokon.y;

import javax.microedition.khronos.opengles.GL10;

public final class TextOverlay {
	private Typeface typeface = Typeface.createFromAsset(com.stickycoding.Rokon.f.i().p().getAssets(), "fonts/comfortaa_bold.ttf");
	private Paint paint;
	private Bitmap bitmap;
	private Canvas canvas;
	private y sprite;
	/**
	 * Declared volatile so a write made on one thread is visible to another thread that reads it.
	 */
	private static volatile boolean dirty = false;
	private Rect bounds;
	
	public TextOverlay() {		
		this.bitmap = Bitmap.createBitmap(256, 244, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.bitmap);
		if (AndroidPokerSwap.isSmallScreen()) {
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		} else {
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		}
		this.bounds = new Rect();
		this.sprite = new y(Textures.overlayRegion);
	}
	
	public static void markDirty() {
		dirty = true;
	}
	
	public static boolean isDirty() {
		return dirty;
	}
	
	public final y getSprite() {
		return this.sprite;
	}
	
	/**
	 * Clears dirty before copying, so a draw landing during the copy sets it again and causes
	 * another upload.
	 */
	public final void uploadTexture(GL10 gl) {
		dirty = false;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Textures.overlayAtlas.d());
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, Textures.overlayRegion.i(), Textures.overlayRegion.j(), this.bitmap);
	}
	
	/**
	 * Centers the text in the 256-pixel width; posY is the top and the baseline sits 25 pixels
	 * below it, matching the text size.
	 */
	public final void drawText(String text, int posY) {
		this.paint.setTypeface(this.typeface);
		this.paint.setTextSize(25);
		this.paint.setARGB(255, 255, 255, 255);
		this.paint.getTextBounds(text, 0, text.length(), this.bounds);
		int posX = 256 / 2 - this.bounds.width() / 2;
		this.canvas.drawText(text, posX, posY + 25 , this.paint);
		dirty = true;
	}

	/**
	 * Draws one row per value, with "#n" at x0 and the value right-aligned at x1, 21 pixels apart.
	 * The span is twice the last label's width plus the width of values[0], so values needs at
	 * least one entry. Three values start at y = 122 - 31 + 37 = 128.
	 */
	public final void drawValues(int[] values) {
		this.paint.setTypeface(this.typeface);
		this.paint.setTextSize(21);
		this.paint.setARGB(255, 255, 255, 255);
		int y = 244 / 2 - 21 * values.length / 2 + 37;
		
		String label = "#" + values.length;
		this.paint.getTextBounds(label, 0, label.length(), this.bounds);
		int length = this.bounds.width();
		
		String value = String.valueOf(values[0]);
		this.paint.getTextBounds(value, 0, value.length(), this.bounds);
		length = length * 2 + this.bounds.width();
		
		int x0 = 256 / 2 - length / 2;
		int x1 = 256 / 2 + length / 2;
		for (int i = 0; i < values.length; i++) {
			label = "#" + (i + 1);
			value = String.valueOf(values[i]);
			this.canvas.drawText(label, x0, y, this.paint);
			// The alignment goes back to LEFT after each value so that the next label starts at
			// x0.
			this.paint.setTextAlign(Paint.Align.RIGHT);
			this.canvas.drawText(value, x1, y, this.paint);
			this.paint.setTextAlign(Paint.Align.LEFT);
			y += 21;
		}
		dirty = true;
	}
	
	/**
	 * Alignment 1 centers the block vertically and each line horizontally, alignment 2 centers
	 * lines only, and any other value draws at x 0. posY is raised by 21 first, so it marks the
	 * top of the first line.
	 */
	public final void drawLines(String[] lines, int posY, int alignment) {
		posY += 21;
		this.paint.setTypeface(this.typeface);
		this.paint.setTextSize(21);
		this.paint.setARGB(255, 255, 255, 255);
		switch (alignment) {
			case 1:
				posY += 244 / 2 - 21 * lines.length / 2;
				break;
		}
		int x = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			this.paint.getTextBounds(line, 0, line.length(), this.bounds);
			switch (alignment) {
				case 1:
				case 2:
					x = 256 / 2 - this.bounds.width() / 2;
					break;
			}
			this.canvas.drawText(line, x, posY, this.paint);
			posY += 21;
		}
		dirty = true;
	}
	
	/**
	 * Passes the sprite with 11 after hide has set it to (-256, 0), the negated bitmap width.
	 */
	public final void show() {
		hide();
		com.stickycoding.Rokon.f.i().a(this.sprite, 11);
	}
	
	public final void hide() {
		this.sprite.c(-256, 0);
	}
	
	/**
	 * Uses type 3 centering on half the surface size, with a vertical offset of 160 - 182 = -22.
	 */
	public final void reposition() {
		this.sprite.c(GameUtils.alignX(this.sprite, 0, 3), GameUtils.alignY(this.sprite, 160 - 182, 3));
	}
	
	public final void clearBitmap() {
		this.bitmap.eraseColor(0);
	}
}
