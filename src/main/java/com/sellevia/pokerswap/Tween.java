package com.sellevia.pokerswap;

import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.y;

/**
 * A number of the board's HUD (score, round goal, the timer as m'ss") or a score burst that flies
 * off, one sprite per glyph: numericRegion tiles 1-10 are the digits 0-9, 11 '+' and 12 '-'; the
 * timer adds secMinRegion's ' and ". The style tints it: 0 white, 1 green, 2 red, 3 yellow.
 */
public final class Tween {
	/**
	 * One row per style; a style outside 0-3 throws in layout().
	 */
	private static final float[][] tints = {{1f, 1f, 1f}, {0.5f, 1f, 0.5f}, {1f, 0.4f, 0.4f}, {1f, 1f, 0.5f}};
	private final y[] glyphs;
	private final int digits;
	private final boolean burst;
	private final boolean time;
	private int value;
	private int style;
	private int posX;
	private int posY;
	private int align;
	private boolean hidden = true;
	private long slideEnd;
	
	public Tween(int digits, boolean burst, boolean time) {
		this.digits = digits;
		this.burst = burst;
		this.time = time;
		// The timer's two marks follow the digit sprites.
		this.glyphs = new y[time ? digits + 2 : digits];
		for (int i = 0; i < this.glyphs.length; i++) {
			this.glyphs[i] = new y(i < digits ? Textures.numericRegion : Textures.secMinRegion);
			// Mark sprites take 1 and 2 here; layout() uses glyphs[digits] for ' and glyphs[digits
			// + 1] for ".
			this.glyphs[i].a(i < digits ? 1 : i - digits + 1, 1);
		}
	}
	
	/**
	 * Places the number at x, y aligned as GameUtils.alignX/alignY do; the centring types centre
	 * the whole number, type 0 puts its top-left corner there.
	 */
	public void setPosition(int x, int y, int align) {
		this.posX = x;
		this.posY = y;
		this.align = align;
		layout();
	}
	
	/**
	 * Shows the value in the given style; a burst puts '+' before a gain.
	 */
	public void setValue(int value, int style) {
		this.value = value;
		this.style = style;
		this.hidden = false;
		// A new value stops any slide in progress.
		this.slideEnd = 0;
		layout();
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		layout();
	}
	
	/**
	 * Sends the number off by dx, dy pixels over one second while it fades; update() hides it then.
	 */
	public void slide(int dx, int dy) {
		for (y glyph : this.glyphs) {
			glyph.d(dx, dy);
		}
		// slideEnd 0 means no slide, and update() then does nothing.
		this.slideEnd = f.u() + 1000;
	}
	
	public void update() {
		if (this.slideEnd != 0) {
			// left runs from 1000 down to 1, so j() gets 1.0 down to 0.001; 250 left gives 0.25.
			final long left = this.slideEnd - f.u();
			if (left <= 0) {
				// Back to 0 so later updates stop before the hide.
				this.slideEnd = 0;
				setHidden(true);
			} else {
				for (y glyph : this.glyphs) {
					glyph.j(left / 1000f);
				}
			}
		}
	}
	
	public int getValue() {
		return this.value;
	}
	
	public int getStyle() {
		return this.style;
	}
	
	/** Puts the sprites on the screen (the board is shown). */
	public void onPause() {
		for (y glyph : this.glyphs) {
			f.i().a(glyph, 13);
		}
	}
	
	/** Takes the sprites off the screen (the board is left). */
	public void onResume() {
		for (y glyph : this.glyphs) {
			f.b(glyph);
		}
	}
	
	private void layout() {
		// A burst of 40 reads "+40", of -15 "-15"; 0 gets no sign.
		final String text = this.time ? GameUtils.formatTime(this.value) : (this.burst && this.value > 0 ? "+" : "") + this.value;
		final y[] order = new y[this.glyphs.length];
		int count = 0;
		int used = 0;
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			// Marks use their own sprites and don't count against digits.
			if (c == '\'' || c == '"') {
				order[count] = this.glyphs[this.digits + (c == '"' ? 1 : 0)];
			} else if (used < this.digits) {
				order[count] = this.glyphs[used++];
				// '+' is 11, '-' 12, a digit its value plus 1; '7' gives 8.
				order[count].a(c == '+' ? 11 : c == '-' ? 12 : c - '0' + 1, 1);
			} else {
				continue;
			}
			width += order[count++].n();
		}
		// Aligned by the first glyph alone; centring then shifts by (its n() minus the sum) / 2,
		// so n() 10 and sum 40 move x by -15.
		int x = GameUtils.alignX(this.glyphs[0], this.posX, this.align);
		if (this.align >= 1 && this.align <= 3) {
			x += (this.glyphs[0].n() - width) / 2;
		}
		final int top = GameUtils.alignY(this.glyphs[0], this.posY, this.align);
		for (int i = 0; i < count; i++) {
			order[i].c(x, top);
			x += order[i].n();
		}
		// Applied to every glyph, shown or not, so a sprite shown later carries the current style.
		final float[] tint = tints[this.style];
		for (int i = 0; i < this.glyphs.length; i++) {
			final y glyph = this.glyphs[i];
			glyph.d(0, 0);
			glyph.j(1f);
			glyph.g(tint[0]);
			glyph.h(tint[1]);
			glyph.i(tint[2]);
			// Shown: the digit sprites used this time, and the timer's two marks whenever the
			// number is shown.
			glyph.a(!this.hidden && (i < used || i >= this.digits));
		}
	}
}
