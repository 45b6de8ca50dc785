/*
 * Models one cell of a five-by-five grid, where each Card owns four y objects (outline, face, pip,
 * badge) kept at fixed offsets from the cell position given by getScreenX/getScreenY. The static
 * part holds the shared layout, which initLayout must set up first, along with the 52-entry deck
 * of free cards, one highlight object and the single selected card whose badge bounce
 * advanceHighlight steps through. A card's content comes from deal (random), loadFromCode (a
 * decoded integer) or copyFrom. toCode writes it back in the bit layout that loadFromCode reads.
 */
package com.sellevia.pokerswap;

import com.stickycoding.Rokon.y;

public final class Card {
	private static int cardHeight;
	private static int cardWidth;
	/**
	 * One flag per card index suit*13+rank, where true means the card is still free. resetDeck
	 * sets all 52 to true, and deal (when unique) and loadFromCode set an index to false.
	 */
	private static boolean[] deck = new boolean[52];
	private static y highlight;
	private static boolean highlightAdded = false;
	private static boolean highlightEnabled = false;
	private static int originX;
	private static int originY;
	/**
	 * select applies entry 0 and each advanceHighlight call moves one entry on, so the eleventh
	 * call shows the last entry and the twelfth ends the bounce through stopHighlight.
	 */
	private static final float[] bounceScales = {1.2f,1.4f,1.6f,1.8f,1.9f,2f,2f,1.9f,1.8f,1.6f,1.4f,1.2f};
	/**
	 * The one card whose badge bounce is running, or null; only select and stopHighlight write it.
	 */
	private static Card selected;
	private static int animFrame;
	private static int stepX;
	private static int stepY;
	/**
	 * kind is -1 for an empty cell. Kind 3 carries no rank or suit, which are stored as rank -100
	 * and suit -1.
	 */
	private int kind;
	private int rank;
	private int suit;
	private int col;
	private int row;
	private boolean rowMarked;
	private boolean columnMarked;
	private boolean faceUp;
	private int frameIndex;
	private boolean active;
	private boolean hovered;
	private boolean pressed;
	private boolean zoomed;
	private y outline;
	private y face;
	private y pip;
	private y badge;
	/**
	 * slot picks three consecutive numbers passed with face, pip and badge: slot*3 plus 1, 2, 3,
	 * or plus 5, 6, 7 while zoomed. For example, slot 2 uses 7, 8, 9 normally and 11, 12, 13
	 * zoomed.
	 */
	private int slot;
	/**
	 * onStage is true between attach's adding and removing branches, so neither branch runs twice
	 * in a row.
	 */
	private boolean onStage;
	// Set by triggerRow/triggerColumn for the lines the last move changed; the pulse flips them.
	private boolean flipRow;
	private boolean flipColumn;
	private float flipScale;
	
	public Card(int slot) {
		this.outline = new y(Textures.frameRegion);
		this.face = new y(Textures.faceRegion);
		this.face.a(1, 1);
		this.pip = new y(Textures.pipRegion);
		this.pip.a(1, 1);
		this.badge = new y(Textures.badgeRegion);
		this.badge.a(1, 1);
		this.slot = slot;
		this.onStage = false;
		reset();
	}
	
	/**
	 * frameIndex -1 always hides the badge; any other frame shows it only while the card is
	 * active.
	 */
	private void updateBadge() {
		if (this.frameIndex != -1) {
			this.badge.a(this.frameIndex);
			this.badge.a(this.active);
		} else {
			this.badge.a(false);
		}
	}
	
	/**
	 * Offsets from the cell's top-left are outline (-21, -23), pip (+6, +4) and badge (+8, 0);
	 * moveTo, setX and setY repeat them and must change with them.
	 */
	private void placeSprites() {
		int x = getScreenX();
		int y = getScreenY();
		this.outline.c(x - 21, y - 23);
		this.face.c(x, y);
		this.pip.c(x + 6, y + 4);
		this.badge.c(x + 8, y);
	}
	
	/**
	 * Must run before any positioning or highlight call. The gap between cards is a tenth of the
	 * card width unless the screen is too narrow: cardWidth 60 on a 320-wide screen gives min(6,
	 * 4) = 4, so stepX is 64 and originX is (320 - 316) / 2 = 2, centering five cards without a
	 * trailing gap. The top 32 pixels are left out of the vertical fit.
	 */
	public static void initLayout() {
		cardWidth = (int)Textures.faceRegion.a();
		cardHeight = (int)Textures.faceRegion.b();
		int screenWidth = AndroidPokerSwap.screenWidth;
		int screenHeight = AndroidPokerSwap.screenHeight;
		stepX = cardWidth + Math.min(cardWidth / 10, (screenWidth - 5 * cardWidth) / 5);
		stepY = cardHeight + Math.min(cardWidth / 10, (screenHeight - 32 - 5 * cardHeight) / 5);
		originX = (screenWidth - (5 * stepX - (stepX - cardWidth))) / 2;
		originY = 32 + (screenHeight - 32 - 5 * stepY) / 2;
		// SwapBoard gets the same step and origin, so its coordinates agree with the cards'.
		SwapBoard.setLayout(stepX, stepY, originX, originY);
		highlight = new y(Textures.badgeRegion);
		highlight.a(1, 4);
		highlight.b(1.3f, 1.3f);
	}
	
	private void moveBy(float x, float y) {
		this.outline.d(x, y);
		this.face.d(x, y);
		this.pip.d(x, y);
		this.badge.d(x, y);
	}
	
	/**
	 * Places the highlight at the start point and passes the offset toward the centered target,
	 * scaled so its vertical part measures 4*stepX. With stepX 64 and dy -100, the factor is 2.56
	 * and the vertical part becomes -256.
	 */
	public static void updateHighlight(int startX, int startY, int targetX, int targetY) {
		targetX = targetX - cardWidth / 2;
		targetY = targetY - cardHeight / 2;
		highlight.c(startX, startY);
		final int dx = targetX - startX;
		final float dy = targetY - startY;
		final float factor = Math.abs(4 * stepX / dy);
		highlight.d(dx * factor, dy * factor);
	}
	
	public static int getCardHeight() {
		return cardHeight;
	}
	
	/**
	 * Subtracts half of stepX*(scale-1) from the cell's x: with stepX 64 at scale 2 this gives
	 * originX + col*64 - 32, and at scale 1 it equals getScreenX.
	 */
	private int xForScale(float scale) {
		return originX + col * stepX - (int)(stepX * (scale - 1f))/ 2;
	}
	
	/**
	 * Column center, whereas getScreenX gives the column's left edge.
	 */
	public static int columnX(int column) {
		return originX + column * stepX + stepX / 2;
	}
	
	private int yForScale(float scale) {
		return originY + row * stepY - (int)(stepY * (scale - 1f))/ 2;
	}
	
	public static int rowY(int row) {
		return originY + row * stepY + stepY / 2;
	}
	
	/**
	 * highlightAdded keeps the add and remove calls paired, so repeating the same value skips both
	 * branches; highlight.a(on) runs only after setHighlightEnabled(true).
	 */
	public static void toggleHighlight(boolean on) {
		if (on && !highlightAdded) {
			com.stickycoding.Rokon.f.i().a(highlight, 10);
			highlightAdded = true;
		} else if (!on && highlightAdded) {
			com.stickycoding.Rokon.f.b(highlight);
			highlightAdded = false;
		}
		if (highlightEnabled) {
			highlight.a(on);
		}
	}
	
	public static void setHighlightEnabled(boolean enabled) {
		highlight.a(enabled);
		highlightEnabled = enabled;
	}
	
	public static void resetDeck() {
		for (int i = 0; i < 52; i++) {
			deck[i] = true;
		}
	}
	
	/**
	 * Does nothing when the card is already in the requested state. Zooming passes the outline
	 * with 4 and re-passes face, pip and badge with numbers four above attach's; unzooming removes
	 * the outline and restores attach's numbers.
	 */
	private void setZoomed(boolean zoomed) {
		if (this.zoomed != zoomed) {
			this.zoomed = zoomed;
			this.outline.a(zoomed);
			com.stickycoding.Rokon.f engine = com.stickycoding.Rokon.f.i();
			if (zoomed) {
				engine.a(this.outline, 4);
				engine.a(this.face, 5 + this.slot * 3);
				engine.a(this.pip, 6 + this.slot * 3);
				engine.a(this.badge, 7 + this.slot * 3);
			} else {
				com.stickycoding.Rokon.f.b(this.outline);
				engine.a(this.face, 1 + this.slot * 3);
				engine.a(this.pip, 2 + this.slot * 3);
				engine.a(this.badge, 3 + this.slot * 3);
			}
		}
	}
	
	public static boolean isHighlightIdle() {
		return !highlight.w();
	}
	
	/**
	 * Does nothing unless a card is selected. Each call applies the next bounceScales entry to the
	 * badge and re-centers it with xForScale/yForScale.
	 */
	public static void advanceHighlight() {
		if (selected != null) {
			animFrame++;
			if (animFrame >= bounceScales.length) {
				stopHighlight();
			} else {
				final float scale = bounceScales[animFrame];
				selected.badge.b(scale, scale);
				selected.badge.c(selected.xForScale(scale), selected.yForScale(scale));
			}
		}
	}
	
	/**
	 * Undoes what select set by putting badge and face back to 1 and re-running placeSprites, then
	 * clears selected.
	 */
	public static void stopHighlight() {
		if (selected != null) {
			selected.badge.b(1f, 1f);
			selected.face.h(1f);
			selected.face.i(1f);
			selected.placeSprites();
			selected = null;
		}
	}
	
	/**
	 * Each suit uses a pair of adjacent first arguments, one for ranks 0 to 6 and one for ranks 7
	 * to 12: rank 2 of suit 1 gives (3, 3), and rank 9 of suit 1 gives (4, 3).
	 */
	private void updatePipFrame() {
		if (this.rank < 7) {
			this.pip.a(1 + 2 * this.suit, 1 + this.rank);
		} else {
			this.pip.a(1 + 2 * this.suit + 1, 1 + this.rank - 7);
		}
	}
	
	public final void setScale(float scale) {
		this.outline.j(scale);
	}
	
	/**
	 * Only kinds 5 and 0 are handled, and any other value leaves kind and badge unchanged. Rank,
	 * suit and pip are never touched here.
	 */
	public final void setKind(int kind) {
		switch (kind) {
			case 5:
				this.frameIndex = 4;
				updateBadge();
				this.kind = kind;
				break;
			case 0:
				this.frameIndex = -1;
				updateBadge();
				this.kind = kind;
				break;
		}
	}
	
	public final void setOffset(int offsetX, int offsetY) {
		this.outline.a((float)offsetX, (float)offsetY);
		this.face.a((float)offsetX, (float)offsetY);
		this.pip.a((float)offsetX, (float)offsetY);
		this.badge.a((float)offsetX, (float)offsetY);
	}
	
	public final void setCell(int col, int row, boolean place) {
		this.col = col;
		this.row = row;
		if (place) {
			placeSprites();
		}
	}
	
	/**
	 * Kind 0 is face up with no badge, 1 is face up with badge 2, 2 is face down with badge 1, 4
	 * is face up with badge 3, and 3 has no face. Any other value empties the cell.
	 */
	public final void deal(int kind, boolean uniqueCard, int col, int row) {
		this.kind = kind;
		this.col = col;
		this.row = row;
		placeSprites();
		boolean hasFace = true;
		switch (kind) {
			case 0:
				this.faceUp = true;
				this.frameIndex = -1;
				break;
			case 2:
				this.faceUp = false;
				this.frameIndex = 1;
				break;
			case 1:
				this.faceUp = true;
				this.frameIndex = 2;
				break;
			case 4:
				this.faceUp = true;
				this.frameIndex = 3;
				break;
			case 3:
				this.faceUp = false;
				this.frameIndex = -1;
				hasFace = false;
				break;
			default:
				this.kind = -1;
				this.faceUp = false;
				this.frameIndex = -1;
				hasFace = false;
				break;
		}
		updateBadge();
		if (hasFace) {
			int card;
			do {
				// Masking with 255 keeps the value in 0..255, so the index is never negative; 40
				// gives rank 1, suit 3. When uniqueCard is set, the draw repeats until it hits a
				// free index.
				card = (GameUtils.nextRandom() & 255) % 52;
			} while (!deck[card] && uniqueCard);
			if (uniqueCard) {
				deck[card] = false;
			}
			this.rank = card % 13;
			this.suit = card / 13;
			updatePipFrame();
		} else {
			this.rank = -100;
			this.suit = -1;
		}
		// Runs after the content is set, so the card ends unmarked and hidden until
		// setActive(true).
		clearMarks();
		setActive(false);
	}
	
	/**
	 * Copies content, cell and marks but not slot, zoom, hover or onStage, then rebuilds the
	 * badge, pip and face frame from the copied fields.
	 */
	public final void copyFrom(Card other) {
		this.kind = other.kind;
		this.rank = other.rank;
		this.suit = other.suit;
		this.col = other.col;
		this.row = other.row;
		this.rowMarked = other.rowMarked;
		this.columnMarked = other.columnMarked;
		this.faceUp = other.faceUp;
		this.frameIndex = other.frameIndex;
		this.active = other.active;
		placeSprites();
		updatePipFrame();
		updateBadge();
		refreshFrame(true, true);
	}
	
	/**
	 * The outline shows only while zoomed and the pip only while face up, and the face always
	 * follows visible.
	 */
	public final void setVisible(boolean visible) {
		if (this.zoomed) {
			this.outline.a(visible);
		} else {
			this.outline.a(false);
		}
		this.face.a(visible);
		if (this.faceUp) {
			this.pip.a(visible);
		} else {
			this.pip.a(false);
		}
		if (this.frameIndex != -1) {
			this.badge.a(visible);
		} else {
			this.badge.a(false);
		}
	}
	
	/**
	 * The frame starts at 1, adds 2 for a shown row mark and 1 for a shown column mark, so both
	 * together give 4; kind 3 always uses 5.
	 */
	public final void refreshFrame(boolean showRow, boolean showColumn) {
		if (this.kind != 3) {
			int frame = 1;
			if (this.rowMarked && showRow) {
				frame += 2;
			}
			if (this.columnMarked && showColumn) {
				frame++;
			}
			this.face.a(frame);
		} else {
			this.face.a(5);
		}
	}
	
	/**
	 * Returns false for unparsable text, a kind above 5, a rank of 13 to 15, or a card already
	 * taken; unlike deal, it accepts kind 5. Integer.decode also reads 0x or # hex and treats a
	 * leading zero as octal. For example, 297 decodes to kind 1, rank 5, suit 2, which is card
	 * index 31.
	 */
	public final boolean loadFromCode(String code, int col, int row) {
		code = code.trim();
		int data;
		try {
			data = Integer.decode(code);
		} catch (Exception e) {
			return false;
		}
		// bits 0-2: kind, bits 3-6: rank, bits 7-8: suit
		this.kind = data & 7;
		this.col = col;
		this.row = row;
		placeSprites();
		boolean hasFace = true;
		switch (this.kind) {
			case 0:
				this.faceUp = true;
				this.frameIndex = -1;
				break;
			case 2:
				this.faceUp = false;
				this.frameIndex = 1;
				break;
			case 1:
				this.faceUp = true;
				this.frameIndex = 2;
				break;
			case 4:
				this.faceUp = true;
				this.frameIndex = 3;
				break;
			case 5:
				this.faceUp = true;
				this.frameIndex = 4;
				break;
			case 3:
				this.faceUp = false;
				this.frameIndex = -1;
				hasFace = false;
				break;
			default:
				return false;
		}
		updateBadge();
		if (hasFace) {
			this.rank = (data & 120) >> 3;
			if (this.rank < 0 || this.rank >= 13) {
				return false;
			}
			this.suit = (data & 384) >> 7;
			updatePipFrame();
			int card = this.suit * 13 + this.rank;
			if (!deck[card]) {
				return false;
			}
			deck[card] = false;
		} else {
			this.rank = -100;
			this.suit = -1;
		}
		clearMarks();
		setActive(false);
		return true;
	}
	
	/**
	 * With center true, (x, y) is the card's center and is shifted to its top-left before the
	 * placeSprites offsets are applied.
	 */
	public final void moveTo(int x, int y, boolean center) {
		if (center) {
			x = x - cardWidth / 2;
			y = y - cardHeight / 2;
		}
		this.outline.c(x - 21, y - 23);
		this.face.c(x, y);
		this.pip.c(x + 6, y + 4);
		this.badge.c(x + 8, y);
	}
	
	/**
	 * Adds or removes the y objects only when onStage changes. Visibility is reapplied only for an
	 * active card, so an inactive one stays hidden.
	 */
	public final void attach(boolean visible) {
		if (visible && !this.onStage) {
			com.stickycoding.Rokon.f engine = com.stickycoding.Rokon.f.i();
			if (this.zoomed) {
				engine.a(this.outline, 4);
			}
			engine.a(this.face, 1 + this.slot * 3);
			engine.a(this.pip, 2 + this.slot * 3);
			engine.a(this.badge, 3 + this.slot * 3);
			this.onStage = true;
		}
		if (!visible && this.onStage) {
			if (this.zoomed) {
				com.stickycoding.Rokon.f.b(this.outline);
			}
			com.stickycoding.Rokon.f.b(this.face);
			com.stickycoding.Rokon.f.b(this.pip);
			com.stickycoding.Rokon.f.b(this.badge);
			this.onStage = false;
		}
		if (this.active) {
			setVisible(visible);
		}
	}
	
	/**
	 * Called from the constructor, this leaves the cell empty, hidden, unmarked, unhovered, full
	 * size and undimmed.
	 */
	public final void reset() {
		this.kind = -1;
		this.rank = -100;
		this.suit = -1;
		this.col = 0;
		this.row = 0;
		this.faceUp = false;
		setActive(false);
		clearMarks();
		this.frameIndex = -1;
		updateBadge();
		clearHover();
		setDimmed(false);
		setSmall(false);
		this.zoomed = false;
	}
	
	/**
	 * Adds rank << 3 and suit << 7 only when they are not the -100 and -1 placeholders, then pads
	 * to three characters. Kind 1, rank 5, suit 2 gives "297" and kind 3 gives "  3". An empty
	 * card gives " -1", which loadFromCode rejects because -1 & 7 is 7.
	 */
	public final String toCode() {
		int data = this.kind;
		if (this.rank != -100) {
			data = data + (this.rank << 3);
		}
		if (this.suit != -1) {
			data = data + (this.suit << 7);
		}
		String code = String.valueOf(data);
		switch (code.length()) {
			case 1:
				code = "  " + code;
				break;
			case 2:
				code = " " + code;
				break;
		}
		return code;
	}
	
	/**
	 * posX is the card's center; the offsets match placeSprites.
	 */
	public final void setX(int posX) {
		posX = posX - cardWidth / 2;
		this.outline.a((float)(posX - 21));
		this.face.a((float)posX);
		this.pip.a((float)(posX + 6));
		this.badge.a((float)(posX + 8));
	}
	
	public final void setActive(boolean active) {
		setVisible(active);
		this.active = active;
	}
	
	public final void setY(int posY) {
		posY = posY - cardHeight / 2;
		this.outline.b((float)(posY - 23));
		this.face.b((float)posY);
		this.pip.b((float)(posY + 4));
		this.badge.b((float)posY);
	}
	
	public final boolean isEmpty() {
		return this.kind == -1;
	}
	
	/**
	 * Undimming also resets every part's offset to (0, 0).
	 */
	public final void setDimmed(boolean dim) {
		if (dim) {
			this.face.j(0.8f);
		} else {
			setOffset(0, 0);
			this.face.j(1f);
		}
	}
	
	public final int getKind() {
		return this.kind;
	}
	
	public final void setSmall(boolean small) {
		if (small) {
			this.face.g(0.6f);
			this.face.i(0.6f);
		} else {
			this.face.g(1f);
			this.face.i(1f);
		}
	}
	
	public final int getRank() {
		return this.rank;
	}
	
	public final int getSuit() {
		return this.suit;
	}
	
	public final boolean isRowMarked() {
		return this.rowMarked;
	}
	
	public final boolean isColumnMarked() {
		return this.columnMarked;
	}
	
	public final void markRow() {
		this.rowMarked = true;
		refreshFrame(true, true);
	}
	
	public final void markColumn() {
		this.columnMarked = true;
		refreshFrame(true, true);
	}
	
	public final void clearMarks() {
		this.rowMarked = false;
		this.columnMarked = false;
		refreshFrame(true, true);
	}
	
	public final void setHovered() {
		this.hovered = true;
		setZoomed(true);
	}
	
	public final void setPressed() {
		this.pressed = true;
		setZoomed(true);
	}
	
	public final void clearHover() {
		if (this.hovered || this.pressed) {
			refreshFrame(true, true);
			this.hovered = false;
			this.pressed = false;
			setZoomed(false);
		}
	}
	
	public final boolean isHovered() {
		return this.hovered || this.pressed;
	}
	
	/**
	 * Call each step until it returns true. It passes six times the gap between the cell position
	 * and face.h()/face.j(), and once both scaled gaps fall below stepX it snaps with
	 * placeSprites. With stepX 64, a gap of 20 gives 120 and keeps moving, while a gap of 10 gives
	 * 60 and snaps.
	 */
	public final boolean moveTowardTarget() {
		float x = 6 * (getScreenX() - this.face.h());
		float y = 6 * (getScreenY() - this.face.j());
		boolean done = false;
		if (Math.abs(x) >= stepX|| Math.abs(y) >= stepX){
			moveBy(x, y);
		} else {
			moveBy(0, 0);
			placeSprites();
			done = true;
		}
		return done;
	}
	
	public final int getScreenX() {
		return originX + col * stepX;
	}
	
	public final int getScreenY() {
		return originY + row * stepY;
	}
	
	/**
	 * Only kind 1 starts a bounce. Reselecting the current card does nothing, but selecting
	 * another card stops the running bounce even when the new card is not kind 1.
	 */
	public final void select() {
		if (selected != this) {
			if (selected != null) {
				stopHighlight();
			}
			if (this.kind == 1) {
				selected = this;
				animFrame = 0;
				final float scale = bounceScales[0];
				this.badge.b(scale, scale);
				this.badge.c(xForScale(scale), yForScale(scale));
				this.face.h(0.8f);
				this.face.i(0.8f);
			}
		}
	}
	
	public final void triggerRow() {
		this.flipRow = true;
	}
	
	public final void triggerColumn() {
		this.flipColumn = true;
	}
	
	public final void setFlipScale(float scale) {
		this.flipScale = scale;
	}
	
	/**
	 * A triggered card turns edge-on by the flip scale (0 none, 1 edge-on): along x for a triggered
	 * row and along y for a triggered column, each only while that axis is set.
	 */
	public final void setFlipAxes(boolean flipX, boolean flipY) {
		final float sx = this.flipRow && flipX ? 1f - this.flipScale : 1f;
		final float sy = this.flipColumn && flipY ? 1f - this.flipScale : 1f;
		this.face.b(sx, sy);
		this.pip.b(sx, sy);
		this.badge.b(sx, sy);
	}
	
	/**
	 * Clears both triggers and the scale, then passes 1 for both values to face, pip and badge.
	 */
	public final void resetFlip() {
		this.flipRow = false;
		this.flipColumn = false;
		this.flipScale = 0f;
		setFlipAxes(false, false);
	}
}
