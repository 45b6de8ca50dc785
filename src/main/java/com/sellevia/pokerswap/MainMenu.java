/*
 * Builds and switches the menu screens of the game. The constructor creates a sprite and a button
 * wrapper for slots 0 to 25, the icon sprites and the panel sprites. showScreen is the entry
 * point: resetMenu first sends every part the previous screen put up through animateSprite,
 * fadeSprite or f.c and resets the back and menu actions, then the screen's case builds the new
 * screen with setGroupVisibility, showItems, showLayout, showButton and showMessage. Static flags
 * and fields such as titleShown, the buttonNShown flags, currentLayout, activeItems and
 * currentScreen record what is on screen, so the next reset knows what to take down.
 * pollMenuAction merges button presses and key requests into one action index per call.
 */
package com.sellevia.pokerswap;

import com.app.anim.AlphaPulse;
import com.app.anim.SlideTween;
import com.app.core.Binding;
import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.g;
import com.stickycoding.Rokon.l;
import com.stickycoding.Rokon.y;

/**
 * The constructor stores itself in the static instance field, and most screen state is static, so
 * that state is shared by every instance and the constructor has to reset it.
 */
public final class MainMenu
{
	/**
	 * Passed to a sprite through sprite.a in resetMenu. Once sprite.w() returns true it calls
	 * sprite.t() and then its own inherited a(). It is used only for backgroundSprite, which is
	 * textPanel's own sprite and is reused.
	 */
	public final class SpriteHider extends g
	{
		@Override
		public final void a(y sprite) {
			if (sprite.w()) {
				sprite.t();
				a();
			}
		}
	}
	
	/**
	 * Runs the same w() test as SpriteHider but hands the sprite to f.c instead of calling t(). It
	 * is attached to outgoing item sprites, to slideSprite, and to the panel header, rows and
	 * footer.
	 */
	public final class SpriteRemover extends g
	{
		@Override
		public final void a(y sprite) {
			if (sprite.w()) {
				com.stickycoding.Rokon.f.c(sprite);
				a();
			}
		}
	}
	
	/**
	 * Holds one sprite in value and hands it to f.c. animateSprite and fadeSprite pass it to
	 * AlphaPulse together with true.
	 */
	public final class SpriteRemoveCallback extends Binding
	{
		public SpriteRemoveCallback(y sprite) {
			value = sprite;
		}
		
		@Override
		public final void flush() {
			// flush skips a null value, while apply casts whatever argument it is given to y.
			if (value != null) {
				com.stickycoding.Rokon.f.c((y) value);
			}
		}
		
		@Override
		public final void apply(Object param) {
			com.stickycoding.Rokon.f.c((y) param);
		}
	}
	
	/**
	 * Action index returned by pollMenuAction when the menu key is pressed, or -1 for none. Only
	 * activateDefault sets it to something other than -1 (the value 1).
	 */
	private static int menuAction;
	/**
	 * Action index returned when a menu request is seen, or -1 for none. showScreen sets it to 5
	 * on screens 0, 13, 14 and 18, to 3 on screens 4 to 12 and 17, and to 1 on screens 15 and 16.
	 * Screens 1 to 3 leave it at -1.
	 */
	private static int backAction;
	/**
	 * Shared sprite that showButton uses in place of a slot's own sprite. It takes that slot's
	 * normal frame, and pendingSlot records which slot it is showing.
	 */
	private static y slideSprite;
	private static y headerSprite;
	private static y footerSprite;
	/**
	 * Horizontal gap between page dots, set to 18 by initSprites.
	 */
	private static int dotSpacing;
	private static int selectedDot;
	/**
	 * Button whose frame pollMenuAction restores on its next call, or -1 for none.
	 */
	private static int hoverIndex = -1;
	/**
	 * currentLayout and activeItems hold the last icon layout and item list shown. resetMenu reads
	 * both to take them down.
	 */
	private static int[][] currentLayout;
	private static int[] activeItems;
	/**
	 * Stays -1 until the first showScreen call. While it is -1, resetMenu skips the layout and
	 * item teardown, as in the constructor's call.
	 */
	private static int currentScreen = -1;
	public static MainMenu instance;
	private f engine;
	public TextOverlay textPanel;
	
	/**
	 * True while the panel sprites are up. layoutItemRow adds them only when this is false, and
	 * resetMenu sends them off only when it is true.
	 */
	private boolean panelOpen = false;
	private boolean dotsShown = false;
	/**
	 * Slot shown in its pressed frame, or -1 for none. 26 is recorded here without any frame
	 * change.
	 */
	private int highlightedButton = -1;
	
	/**
	 * The constructor fills slots 0 to 25. Slot 26 is the index given to creditsLabel.
	 */
	private l[] buttons = new l[27];
	private y[] sprites = new y[27];
	private static y[] iconSprites = new y[7];
	private static y[] rowSprites = new y[12];
	private static y[] dotSprites = new y[10];
	private y backgroundSprite;
	private l creditsLabel;
	
	/**
	 * pendingSlot starts at 0 because it is not initialised, so the constructor's resetMenu(-1,
	 * false) also runs the slideSprite branch once. After that, -1 means slideSprite is not in
	 * use.
	 */
	private int pendingSlot;
	private static int dotCount;
	private static final int[][] iconLayout;
	private static final int[][] licensedIconLayout;
	private static final int[][] creditsIconLayout;
	private static final int[][] timedModeIcons;
	private static final int[][] survivalIcons;
	private static final int[][] zenIcons;
	private static final int[] homeItems;
	private static final int[] modeItems;
	private static final int[] menuItems;
	private static final int[] licensedMenuItems;
	private static final int[] fullMenuItems;
	private static final int[] licensedFullMenuItems;
	private static final int[] optionItems;
	private static final int[] proItems;
	private static final int[] rateItems;
	private static final int[] twoModeItems;
	private static final int[] threeModeItems;
	private static final int[] fourModeItems;
	private static final int[] inGameItems;
	
	private static boolean titleShown = false;
	private static boolean button1Shown = false;
	private static boolean button0Shown = false;
	private static boolean button2Shown = false;
	private static boolean button3Shown = false;
	private static boolean button4Shown = false;
	
	private final static String[] quickGameHelp = {
		"Swap cards to make",
		"the best poker hands",
		"vertically AND horizontally!",
		"",
		"You have 1'30\"!",
		"",
		"Get ready!"
	};
	private final static String[] threeRoundHelp = {
		"Score as many points",
		"as possible",
		"in 3 rounds",
		"of 1'30\" each!"
	};
	private final static String[] survivalHelp = {
		"Survive as many",
		"increasingly difficult",
		"rounds as possible!"
	};
	private final static String[] zenHelp = {
		"No time limit,",
		"no set goal,",
		"no pressure...",
		"",
		"Swap cards to make",
		"the best poker hands",
		"vertically AND horizontally!",
		"",
		"Score as many points",
		"as possible!"
	};
	// the first line is replaced by the version line when the credits are shown
	private static String[] creditsText = {
		"",
		"",
		"Created by",
		"Sample Studio",
		"",
		"Powered by Rokon",
		"Sound FX by Soundrangers",
		"",
		"TAP HERE to visit us at",
		"www.samplestudio.example"
	};
	private final static String[] proUpgradeText = {
		"No more ads!",
		"",
		"Even more",
		"OpenFeint achievements!",
		"",
		"Get it now!"
	};
	private final static String[] rateText = {
		"If so, help us",
		"spread the word!",
		"Please rate it 5 stars",
		"in the Android Market",
		"so we can keep",
		"the free updates coming!"
	};
	private final static String[] thanksText = {
		"We are able to provide you",
		"with a full free version",
		"of this game",
		"thanks to our sponsors:",
		"",
		"",
		"",
		"PLEASE SUPPORT US",
		"by clicking on the banner!"
	};
	
	static {
		// Each row holds an icon index, an x offset, a y offset and an alignment, passed in that
		// order to positionSprite by showLayout. For example, {2, 80, 200, 3} places
		// iconSprites[2] at offset 80, 200 with alignment 3.
		iconLayout = new int[][] {
				new int[]{ 0, 0, -40, 3 },
				new int[]{ 2, 80, 200, 3 }
			};
		licensedIconLayout = new int[][] {
				new int[]{ 0, 0, -40, 3 },
				new int[]{ 1, 100, 40, 3 },
				new int[]{ 2, 80, 200, 3 }
			};
		creditsIconLayout = new int[][] {
				new int[]{ 2, 0, 90, 3 }
			};
		timedModeIcons = new int[][]{
				new int[]{4, -78, -215, 1},
				new int[]{6, -1, -215, 1}
			};
		survivalIcons = new int[][]{
				new int[]{4, -78, -215, 1},
				new int[]{6, -1, -215, 1},
				new int[]{5, 78, -215, 1}
			};
		zenIcons = new int[][]{
				new int[]{4, -78, -215, 1}
			};
		// Item lists are slot indices into sprites and buttons. showItems stacks them 50 apart, so
		// the five inGameItems starting at -112 land at -112, -62, -12, 38 and 88.
		homeItems = new int []{5};
		modeItems = new int []{17};
		menuItems = new int[]{18, 11, 20, 21, 12};
		// Each licensed list equals its partner without slot 12, which is also the only entry of
		// proItems.
		licensedMenuItems = new int[]{18, 11, 20, 21};
		fullMenuItems = new int[]{18, 19, 11, 20, 21, 12};
		licensedFullMenuItems = new int[]{18, 19, 11, 20, 21};
		optionItems = new int[]{10,24, 23, 22};
		proItems = new int []{12};
		rateItems = new int []{25};
		// Every mode list contains slots 6 and 9, and the three- and four-entry lists add 7 and
		// then 8 between them.
		twoModeItems = new int []{6,9};
		threeModeItems = new int []{6,7,9};
		fourModeItems = new int []{6,7,8,9};
		inGameItems = new int[]{13, 14, 10, 16, 15};
	}
	
	/**
	 * textPanel must exist before initSprites, which calls textPanel.show(). All slot sprites must
	 * be assigned before resetMenu runs, because resetMenu works on slideSprite and the panel.
	 */
	public MainMenu() {
		instance = this;
		engine = f.i();
		textPanel = new TextOverlay();
		backgroundSprite = textPanel.getSprite();
		initSprites();
		iconSprites[0] = new y(Textures.splashTitleRegion);
		iconSprites[1] = new y(Textures.proVersionRegion);
		iconSprites[2] = new y(Textures.splashLogoRegion);
		iconSprites[3] = new y(Textures.mainMenuTitleRegion);
		iconSprites[4] = new y(Textures.scoreGoalRegion);
		// Icons 4 and 5 share one region and differ only in the arguments passed to a.
		iconSprites[4].a(1,1);
		iconSprites[5] = new y(Textures.scoreGoalRegion);
		iconSprites[5].a(2,1);
		iconSprites[6] = new y(Textures.timeRegion);
		slideSprite = new y(Textures.menuButtons1Region);
		assignSprite(0, new y(Textures.pauseAudioRegion));
		assignSprite(1, new y(Textures.pauseAudioRegion));
		assignSprite(2, new y(Textures.prevBackNextRegion));
		assignSprite(3, new y(Textures.prevBackNextRegion));
		assignSprite(4, new y(Textures.prevBackNextRegion));
		assignSprite(10, new y(Textures.menuButtons1Region));
		assignSprite(11, new y(Textures.menuButtons1Region));
		assignSprite(6, new y(Textures.menuButtons1Region));
		assignSprite(7, new y(Textures.menuButtons1Region));
		assignSprite(8, new y(Textures.menuButtons1Region));
		assignSprite(9, new y(Textures.menuButtons1Region));
		assignSprite(13, new y(Textures.menuButtons1Region));
		assignSprite(14, new y(Textures.menuButtons1Region));
		assignSprite(16, new y(Textures.menuButtons1Region));
		assignSprite(15, new y(Textures.menuButtons1Region));
		assignSprite(5, new y(Textures.menuButtons1Region));
		assignSprite(12, new y(Textures.menuButtons1Region));
		assignSprite(17, new y(Textures.menuButtons2Region));
		assignSprite(18, new y(Textures.menuButtons2Region));
		assignSprite(19, new y(Textures.menuButtons2Region));
		assignSprite(20, new y(Textures.menuButtons2Region));
		assignSprite(22, new y(Textures.menuButtons2Region));
		assignSprite(21, new y(Textures.menuButtons2Region));
		assignSprite(23, new y(Textures.menuButtons2Region));
		assignSprite(24, new y(Textures.menuButtons2Region));
		assignSprite(25, new y(Textures.menuButtons2Region));
		y textPanelSprite = textPanel.getSprite();
		// The label wraps a blank 256 by 122 ALPHA_8 bitmap. It is placed 122 below a point
		// aligned on the text panel sprite, and it carries index 26. Screen 7 passes it to
		// engine.a.
		creditsLabel = new l(new y(GameUtils.alignX(textPanelSprite, 0, 3), GameUtils.alignY(textPanelSprite, -22, 3) + 122, new com.stickycoding.Rokon.v(android.graphics.Bitmap.createBitmap(256, 122, android.graphics.Bitmap.Config.ALPHA_8))), 26);
		currentScreen = -1;
		activeItems = null;
		currentLayout = null;
		titleShown = false;
		button1Shown = false;
		button0Shown = false;
		button2Shown = false;
		button3Shown = false;
		button4Shown = false;
		resetMenu(-1, false);
	}
	
	// tile frames per button: normal column/row, then pressed column/row
	private int[][] buttonCoords = {
		new int[]{1, 2, 2, 2},
		new int[]{1, 1, 2, 1},
		new int[]{1, 1, 1, 2},
		new int[]{2, 1, 2, 2},
		new int[]{3, 1, 3, 2},
		new int[]{1, 1, 2, 1},
		new int[]{1, 2, 2, 2},
		new int[]{1, 3, 2, 3},
		new int[]{1, 4, 2, 4},
		new int[]{1, 5, 2, 5},
		new int[]{1, 6, 2, 6},
		new int[]{1, 7, 2, 7},
		new int[]{1, 8, 2, 8},
		new int[]{1, 9, 2, 9},
		new int[]{1, 10, 2, 10},
		new int[]{1, 11, 2, 11},
		new int[]{1, 12, 2, 12},
		new int[]{1, 1, 2, 1},
		new int[]{1, 2, 2, 2},
		new int[]{1, 3, 2, 3},
		new int[]{1, 4, 2, 4},
		new int[]{1, 5, 2, 5},
		new int[]{1, 6, 2, 6},
		new int[]{1, 7, 2, 7},
		new int[]{1, 8, 2, 8},
		new int[]{1, 9, 2, 9}
	};
	
	/**
	 * direction -1 hands the sprite straight to f.c. Direction 0 attaches an AlphaPulse that
	 * reaches f.c through SpriteRemoveCallback. Directions 1 and 2 set f and e to twice and four
	 * times f.b_3, with opposite signs, and attach SpriteRemover. Any other value does nothing
	 * after B().
	 */
	private void animateSprite(int slot, int direction) {
		sprites[slot].B();
		switch (direction) {
		case -1:
			f.c(sprites[slot]);
			break;
		case 0:
			sprites[slot].a(new AlphaPulse(true, new SpriteRemoveCallback(sprites[slot])));
			break;
		case 1:
			sprites[slot].f(f.b_3 * 2);
			sprites[slot].e(f.b_3 * 4);
			sprites[slot].a(new SpriteRemover());
			break;
		case 2:
			sprites[slot].f(-f.b_3 * 2);
			sprites[slot].e(-f.b_3 * 4);
			sprites[slot].a(new SpriteRemover());
			break;
		default:
			break;
		}
	}
	
	/**
	 * With useTransitionSprite, the shared slideSprite takes slot index's normal frame and no
	 * button wrapper is passed to engine.a. Otherwise the slot's own sprite and its wrapper are
	 * both passed. Mode 0 calls j(0) and attaches AlphaPulse, modes 1 and 2 attach a SlideTween
	 * from the left or right edge, and any other mode only positions the sprite.
	 */
	private void placeButton(int index, int x, int y, int align, int mode, boolean useTransitionSprite) {
		y sprite;
		if (useTransitionSprite) {
			sprite = slideSprite;
		}
		else {
			sprite = sprites[index];
		}
		sprite.a(buttonCoords[index][0], buttonCoords[index][1]);
		engine.a(sprite);
		sprite.b(false);
		sprite.B();
		sprite.c(GameUtils.alignX(sprite, x, align), GameUtils.alignY(sprite, y, align));
		switch (mode) {
		case 0:
			sprite.j(0);
			sprite.a(new AlphaPulse());
			break;
		case 1:
			sprite.a(new SlideTween(sprite, SlideTween.EDGE_LEFT, (byte) 0));
			break;
		case 2:
			sprite.a(new SlideTween(sprite, SlideTween.EDGE_RIGHT, (byte) 0));
			break;
		default:
			break;
		}
		if (!useTransitionSprite) {
			l button = buttons[index];
			engine.a(button);
		}
	}
	
	/**
	 * Keeps sprites[index] and buttons[index] paired, with the wrapper holding the same sprite and
	 * the slot index.
	 */
	private void assignSprite(int index, y sprite) {
		sprites[index] = sprite;
		buttons[index] = new l(sprite, index);
	}
	
	/**
	 * With fadeIn the sprite gets j(0) and an AlphaPulse, otherwise j(1). Its position is set
	 * before it is passed to engine.a.
	 */
	private void positionSprite(y sprite, int x, int y, int align, boolean fadeIn) {
		sprite.B();
		if (fadeIn) {
			sprite.j(0);
			sprite.a(new AlphaPulse());
		}
		else {
			sprite.j(1);
		}
		sprite.c(GameUtils.alignX(sprite, x, align), GameUtils.alignY(sprite, y, align));
		engine.a(sprite);
	}
	
	/**
	 * With fadeOut, f.c is reached only through the AlphaPulse's SpriteRemoveCallback. Without it,
	 * f.c is called at once.
	 */
	private void fadeSprite(y sprite, boolean fadeOut) {
		sprite.B();
		if (fadeOut) {
			sprite.a(new AlphaPulse(true, new SpriteRemoveCallback(sprite)));
		}
		else {
			f.c(sprite);
		}
	}
	
	private void layoutItemRow(boolean fromLeft, boolean animate, int selected, int desiredCount) {
		int dotX;
		int i;
		
		// The dot count is clamped to 1..10 and the selection to 0..dotCount-1. For example, 12
		// requested dots become 10, and selection 15 becomes 9.
		if (desiredCount <= 0) {
			dotCount = 1;
		}
		else if (desiredCount > 10) {
			dotCount = 10;
		}
		else {
			dotCount = desiredCount;
		}
		if (selected < 0) {
			selectedDot = 0;
		}
		else if (selected >= dotCount) {
			selectedDot = dotCount -1;
		}
		else {
			selectedDot = selected;
		}
		// Centres the row of dots. For example, if l() returned 16 with 5 dots and
		// halfSurfaceWidth 240, dotX = 240 - 8 - 18*4/2 = 196, so the dots sit at 196, 214, 232,
		// 250 and 268.
		dotX = AndroidPokerSwap.halfSurfaceWidth - (int) dotSprites[0].l()/2 - dotSpacing * (dotCount - 1)/2;
		// A single page draws no dots and leaves dotsShown unchanged.
		if (dotCount > 1)
		{
			// Dots below dotCount are passed to engine.a only while the row is not yet shown, and
			// get frame (1,1) when selected and (2,1) otherwise. Dots past dotCount go to f.c if
			// the row was shown, so going from 5 pages to 3 drops dots 3 and 4.
			for (i = 0; i < 10; i++) {
				if (i < dotCount) {
					if (!dotsShown) {
						engine.a(dotSprites[i]);
					}
					if (i == selectedDot) {
						dotSprites[i].a(1, 1);
					}
					else {
						dotSprites[i].a(2, 1);
					}
					dotSprites[i].a((float) (dotSpacing * i + dotX));
				}
				else if (dotsShown) {
					f.c(dotSprites[i]);
				}
			}
			dotsShown = true;
		}
		// The panel sprites are added once per opening. Later calls while the panel is open only
		// update the dots, so changing page does not slide the panel in again.
		if (!panelOpen) {
			backgroundSprite.b(false);
			backgroundSprite.B();
			textPanel.reposition();
			headerSprite.b(false);
			headerSprite.B();
			engine.a(headerSprite);
			for (i = 0; i < 12; i++) {
				rowSprites[i].b(false);
				rowSprites[i].B();
				engine.a(rowSprites[i]);
			}
			footerSprite.b(false);
			footerSprite.B();
			engine.a(footerSprite);
			if (animate) {
				int edge;
				if (fromLeft) {
					edge = SlideTween.EDGE_LEFT;
				}
				else {
					edge = SlideTween.EDGE_RIGHT;
				}
				backgroundSprite.a(new SlideTween(backgroundSprite, edge, (byte) 0));
				headerSprite.a(new SlideTween(headerSprite, edge, (byte) 0));
				for (i = 0; i < 12; i++) {
					rowSprites[i].a(new SlideTween(rowSprites[i], edge, (byte) 0));
				}
				footerSprite.a(new SlideTween(footerSprite, edge, (byte) 0));
			}
			panelOpen = true;
		}
	}
	
	/**
	 * Each part is compared with its static shown flag. A newly shown part is placed with mode 0.
	 * A part that stays shown has its button passed to engine.a again and its frame restored. A
	 * part that goes away goes through animateSprite direction 0. The flag then takes the
	 * requested value.
	 */
	private void setGroupVisibility(
			boolean showTitle,
			boolean showButton0,
			boolean showButton1,
			boolean showButton2,
			boolean showButton3,
			boolean showButton4)
	{
		if (!titleShown && showTitle) {
			positionSprite(iconSprites[3], 0, -182, 3, true);
		}
		else if (titleShown && !showTitle) {
			fadeSprite(iconSprites[3], true);
		}
		titleShown = showTitle;
		if (showButton0) {
			if (!button0Shown) {
				// Buttons 0 and 1 use alignment 2 at x -148 and 147. Buttons 2 to 4 use alignment
				// 3 at y 170 and x -118, 0 and 118.
				placeButton(0, -148, -6, 2, 0, false);
			}
			else {
				engine.a(buttons[0]);
			}
			// Whenever button 0 is shown, its frame is set again from Sounds.isEnabled(),
			// including when it was already up.
			setButtonHighlight(Sounds.isEnabled(), false);
		}
		else if (button0Shown) {
			animateSprite(0, 0);
		}
		button0Shown = showButton0;
		if (showButton1) {
			if (!button1Shown) {
				placeButton(1, 147, -6, 2, 0, false);
			}
			else {
				engine.a(buttons[1]);
				restoreButton(1);
			}
		}
		else if (button1Shown) {
			animateSprite(1, 0);
		}
		button1Shown = showButton1;
		if (showButton2) {
			if (!button2Shown) {
				placeButton(2, -118, 170, 3, 0, false);
			}
			else {
				engine.a(buttons[2]);
				restoreButton(2);
			}
		}
		else if (button2Shown) {
			animateSprite(2, 0);
		}
		button2Shown = showButton2;
		if (showButton3) {
			if (!button3Shown) {
				placeButton(3, 0, 170, 3, 0, false);
			}
			else {
				engine.a(buttons[3]);
				restoreButton(3);
			}
		}
		else if (button3Shown) {
			animateSprite(3, 0);
		}
		button3Shown = showButton3;
		if (showButton4) {
			if (!button4Shown) {
				placeButton(4, 118, 170, 3, 0, false);
			}
			else {
				engine.a(buttons[4]);
				restoreButton(4);
			}
		}
		else if (button4Shown) {
			animateSprite(4, 0);
		}
		button4Shown = showButton4;
	}
	
	/**
	 * Each item goes 50 below the previous one. fromLeft picks mode 1 and otherwise mode 2. The
	 * list is kept in activeItems so the next resetMenu can send those same slots off.
	 */
	private void showItems(int[] layout, int startY, boolean fromLeft) {
		int item;
		
		for (int i = 0; i < layout.length; i++) {
			item = layout[i];
			if (fromLeft) {
				placeButton(item, 0, startY, 3, 1, false);
			}
			else {
				placeButton(item, 0, startY, 3, 2, false);
			}
			startY += 50;
		}
		activeItems = layout;
	}
	
	/**
	 * reverse is passed to positionSprite as fadeIn, so true fades the icons in and false shows
	 * them at once.
	 */
	private void showLayout(int[][] layout, boolean reverse) {
		for (int i = 0; i < layout.length; i++) {
			positionSprite(iconSprites[layout[i][0]], layout[i][1], layout[i][2], layout[i][3], reverse);
		}
		currentLayout = layout;
	}
	
	/**
	 * Skips the slot held in hoverIndex, so a button pollMenuAction is going to restore keeps its
	 * pressed frame until that poll.
	 */
	private void restoreButton(int index) {
		if (index != hoverIndex) {
			sprites[index].a(buttonCoords[index][0], buttonCoords[index][1]);
		}
	}
	
	/**
	 * Steps run in a fixed order: icon layout, item column, slideSprite, panel, dots, then the
	 * per-screen key state. removeDirection 1 sends parts off with the sliding values, and 0 (new
	 * screen 15 only) sends them straight to f.c.
	 */
	private void resetMenu(int newScreen, boolean fromLeft) {
		int removeDirection;
		int entrySlide;
		int i;
		
		// screen 15 removes the previous screen at once instead of sliding it out
		if (newScreen != 15) {
			removeDirection = 1;
		}
		else {
			removeDirection = 0;
		}
		if (currentScreen != -1) {
			// Leaving screen 15 sends its icons to f.c at once, while any other screen fades them.
			if (currentScreen == 15) {
				hideLayout(currentLayout, false);
			}
			else {
				hideLayout(currentLayout, true);
			}
			int[] items = activeItems;
			for (i = 0; i < items.length; i++) {
				if (removeDirection != 0) {
					// fromLeft gives direction 2, the negative multiples of f.b_3, matching the
					// signs used for slideSprite and the panel below.
					if (fromLeft) {
						animateSprite(items[i], 2);
					}
					else {
						animateSprite(items[i], 1);
					}
				}
				else {
					animateSprite(items[i], -1);
				}
			}
		}
		if (pendingSlot != -1) {
			slideSprite.B();
			if (removeDirection != 0) {
				if (fromLeft) {
					slideSprite.f(-f.b_3 * 2);
					slideSprite.e(-f.b_3 * 4 );
					slideSprite.a(new SpriteRemover());
				}
				else {
					slideSprite.f(f.b_3 * 2);
					slideSprite.e(f.b_3 * 4 );
					slideSprite.a(new SpriteRemover());
				}
			}
			else {
				f.c(slideSprite);
			}
			pendingSlot = -1;
		}
		// backgroundSprite gets SpriteHider, or textPanel.hide() in the immediate branch, instead
		// of f.c, because it is textPanel's own sprite. The header, rows and footer go to f.c.
		if (panelOpen) {
			if (removeDirection != 0) {
				if (fromLeft) {
					entrySlide = -f.b_3 * 2;
				}
				else {
					entrySlide = f.b_3 * 2;
				}
				backgroundSprite.B();
				backgroundSprite.f(entrySlide);
				// e receives four times the value given to f, the same ratio animateSprite uses.
				backgroundSprite.e(entrySlide * 4);
				backgroundSprite.a(new SpriteHider());
				headerSprite.B();
				headerSprite.f(entrySlide);
				headerSprite.e(entrySlide * 4);
				headerSprite.a(new SpriteRemover());
				for (i = 0; i < 12; i++) {
					rowSprites[i].B();
					rowSprites[i].f(entrySlide);
					rowSprites[i].e(entrySlide * 4);
					rowSprites[i].a(new SpriteRemover());
				}
				footerSprite.B();
				footerSprite.f(entrySlide);
				footerSprite.e(entrySlide * 4);
				footerSprite.a(new SpriteRemover());
			}
			else {
				backgroundSprite.B();
				textPanel.hide();
				headerSprite.B();
				f.c(headerSprite);
				for (i = 0; i < 12; i++) {
					rowSprites[i].B();
					f.c(rowSprites[i]);
				}
				footerSprite.B();
				f.c(footerSprite);
			}
			panelOpen = false;
		}
		if (dotsShown) {
			// All 10 dots are handed to f.c, whatever the last dotCount was.
			for (i = 0; i < 10; i++) {
				f.c(dotSprites[i]);
			}
			dotsShown = false;
		}
		// These resets run after all removal animations are queued. Each new screen starts with no
		// highlighted button, no back or menu action, and both keys unblocked.
		highlightedButton = -1;
		engine.v();
		backAction = -1;
		// Unblocks back handling here, and setBackAction blocks it again. A screen that sets no
		// pending action therefore leaves back unblocked.
		AndroidPokerSwap.setBackBlocked(false);
		menuAction = -1;
		AndroidPokerSwap.setMenuKeyEnabled(false);
	}
	
	private void hideLayout(int[][] layout, boolean fadeOut) {
		for (int i = 0; i < layout.length; i++) {
			fadeSprite(iconSprites[layout[i][0]], fadeOut);
		}
	}
	
	/**
	 * Every screen that sets a back action also blocks back handling in AndroidPokerSwap.
	 * resetMenu lifts the block again.
	 */
	private static void setBackAction(int action) {
		backAction = action;
		AndroidPokerSwap.setBackBlocked(true);
	}
	
	/**
	 * Shows slot index's frame on slideSprite at y -188. The slot's own button wrapper is not
	 * passed to engine.a. The slot number goes into pendingSlot so resetMenu sends slideSprite off
	 * on the next screen change.
	 */
	private void showButton(int index, boolean fromLeft) {
		pendingSlot = index;
		if (fromLeft) {
			placeButton(index, 0, -188, 3, 1, true);
		}
		else {
			placeButton(index, 0, -188, 3, 2, true);
		}
	}
	
	/**
	 * Builds the panel sprites and adds the text panel's sprite to the scene; initGame calls it
	 * again after clearing the engine.
	 */
	public final void initSprites() {
		// the panel is centred horizontally and sits slightly above the vertical centre
		int startY = AndroidPokerSwap.halfSurfaceHeight - 22 - (Textures.popupTopRegion.e() + Textures.popupBodyRegion.e() * 12 + Textures.popupBottomRegion.e())/2;
		
		// Stacks the header, 12 body rows and the footer downward, each centred by subtracting
		// half of its region's d(), with startY advancing by e(). For example, if the top and
		// bottom e() were 20, the body e() were 10 and halfSurfaceHeight were 400, startY would
		// start at 400 - 22 - 80 = 298.
		headerSprite = new y(AndroidPokerSwap.halfSurfaceWidth - Textures.popupTopRegion.d()/2, startY, Textures.popupTopRegion);
		startY += Textures.popupTopRegion.e();
		for (int i = 0; i < 12; i++)
		{
			rowSprites[i] = new y(AndroidPokerSwap.halfSurfaceWidth - Textures.popupBodyRegion.d()/2, startY, Textures.popupBodyRegion);
			startY += Textures.popupBodyRegion.e();
		}
		footerSprite = new y(AndroidPokerSwap.halfSurfaceWidth - Textures.popupBottomRegion.d()/2, startY, Textures.popupBottomRegion);
		// Dots sit a quarter of the footer region's e() below the footer's y. Their x is set later
		// by layoutItemRow.
		startY += Textures.popupBottomRegion.e()/4;
		for (int i = 0; i < 10; i++)
		{
			dotSprites[i] = new y(0, startY, Textures.popupPageCountRegion);
			dotSprites[i].a(2, 1);
		}
		dotSpacing = 18;
		textPanel.show();
	}
	
	/**
	 * Gives both keys action 1: back through setBackAction, and menu through menuAction with the
	 * menu key enabled. Only screens 15 and 16 call it.
	 */
	private static void activateDefault() {
		setBackAction(1);
		menuAction = 1;
		AndroidPokerSwap.setMenuKeyEnabled(true);
	}
	
	/**
	 * Only textPanel and panelOpen change here, so the next layoutItemRow passes the header, rows
	 * and footer to engine.a again.
	 */
	public final void hidePanel() {
		textPanel.hide();
		panelOpen = false;
	}
	
	public final void highlightButton(int index) {
		// Only one button is highlighted at a time. The previous one is restored before the new one
		// is set.
		if (highlightedButton != -1 && highlightedButton != index) {
			clearHighlight();
		}
		// Index 26 has no frame row in buttonCoords, so it is recorded as the highlighted button
		// without any frame change.
		if (index != 26) {
			if (index == 0) {
				setButtonHighlight(Sounds.isEnabled(), true);
			}
			else {
				sprites[index].a(buttonCoords[index][2], buttonCoords[index][3]);
			}
		}
		highlightedButton = index;
	}
	
	/**
	 * resetMenu runs first with the new screen number, which decides whether the old parts slide
	 * out or go at once. currentScreen is then updated before the case builds the new screen.
	 * Screens 0 and 13 build the same thing, and 14 adds the mode's help text. An unknown number
	 * leaves only the reset done.
	 */
	public final void showScreen(int newScreen, boolean fromLeft) {
		resetMenu(newScreen, fromLeft);
		currentScreen = newScreen;
		switch (newScreen) {
		case 0:
			setGroupVisibility(false, true, false, false, false, false);
			showItems(homeItems, 170, fromLeft);
			// Game mode 0 to 3 picks which of slots 6 to 9 goes on slideSprite. Any other mode
			// shows none, and pendingSlot stays -1 from the reset.
			switch (GameController.instance.getMode()) {
			case 0:
				showButton(6, fromLeft);
				break;
			case 1:
				showButton(7, fromLeft);
				break;
			case 2:
				showButton(8, fromLeft);
				break;
			case 3:
				showButton(9, fromLeft);
				break;
			default:
				break;
			}
			setBackAction(5);
			break;
		case 1:
			setGroupVisibility(false, true, false, false, false, false);
			if (AndroidPokerSwap.licensingEnabled) {
				showLayout(licensedIconLayout, false);
			}
			else {
				showLayout(iconLayout, false);
			}
			showItems(modeItems, 130, fromLeft);
			break;
		case 2:
			setGroupVisibility(true, true, false, false, false, false);
			if (AndroidPokerSwap.licensingEnabled) {
				showItems(licensedFullMenuItems, -90, fromLeft);
			}
			else {
				showItems(fullMenuItems, -90, fromLeft);
			}
			break;
		case 3:
			setGroupVisibility(true, true, false, false, false, false);
			if (AndroidPokerSwap.licensingEnabled) {
				showItems(licensedMenuItems, -90, fromLeft);
			}
			else {
				showItems(menuItems, -90, fromLeft);
			}
			break;
		case 4:
			setGroupVisibility(false, true, false, false, true, true);
			showButton(10, fromLeft);
			setBackAction(3);
			break;
		case 5:
			setGroupVisibility(false, true, false, false, true, true);
			showButton(11, fromLeft);
			setBackAction(3);
			break;
		case 6:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(optionItems, -90, fromLeft);
			setBackAction(3);
			break;
		case 7:
			setGroupVisibility(true, true, false, false, true, false);
			showLayout(creditsIconLayout, true);
			if (AndroidPokerSwap.licensingEnabled) {
				creditsText[0] = "(c)2009-2010 - Pro-v" + AndroidPokerSwap.instance.getVersionName();
			}
			else {
				creditsText[0] = "(c)2009-2010 - v" + AndroidPokerSwap.instance.getVersionName();
			}
			// No title, alignment 2, page 0 of 1, so the panel opens with no dots.
			showMessage(null, creditsText, 0, fromLeft, 2, true, 0, 1);
			engine.a(creditsLabel);
			setBackAction(3);
			break;
		case 8:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(proItems, 80, fromLeft);
			showMessage("Upgrade to Pro!", proUpgradeText, 0, fromLeft, 2, true, 0, 1);
			Sounds.awesome.a();
			setBackAction(3);
			break;
		case 9:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(rateItems, 80, fromLeft);
			showMessage("Enjoying Poker Swap?", rateText, 0, fromLeft, 2, true, 0, 1);
			Sounds.excellent.a();
			setBackAction(3);
			break;
		case 10:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(twoModeItems, -46, fromLeft);
			setBackAction(3);
			break;
		case 11:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(threeModeItems, -68, fromLeft);
			setBackAction(3);
			break;
		case 12:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(fourModeItems, -90, fromLeft);
			setBackAction(3);
			break;
		case 13:
			setGroupVisibility(false, true, false, false, false, false);
			showItems(homeItems, 170, fromLeft);
			switch (GameController.instance.getMode()) {
			case 0:
				showButton(6, fromLeft);
				break;
			case 1:
				showButton(7, fromLeft);
				break;
			case 2:
				showButton(8, fromLeft);
				break;
			case 3:
				showButton(9, fromLeft);
				break;
			default:
				break;
			}
			setBackAction(5);
			break;
		case 14:
			setGroupVisibility(false, true, false, false, false, false);
			showItems(homeItems, 170, fromLeft);
			switch (GameController.instance.getMode()) {
			case 0:
				showButton(6, fromLeft);
				showMessage("Quick Game", quickGameHelp, 0, fromLeft, 1, true, 0, 1);
				break;
			case 1:
				showButton(7, fromLeft);
				showMessage("3-Round Game", threeRoundHelp, 0, fromLeft, 1, true, 0, 1);
				break;
			case 2:
				showButton(8, fromLeft);
				showMessage("Survival", survivalHelp, 0, fromLeft, 1, true, 0, 1);
				break;
			case 3:
				showButton(9, fromLeft);
				showMessage("Zen Mode", zenHelp, 0, fromLeft, 1, true, 0, 1);
				break;
			default:
				break;
			}
			setBackAction(5);
			break;
		// The only screen whose arrival sends the old parts off at once. Modes 0 and 1 share the
		// timed icon layout. No item column is shown here.
		case 15:
			setGroupVisibility(false, true, true, false, false, false);
			switch (GameController.instance.getMode()) {
			case 0:
			case 1:
				showLayout(timedModeIcons, false);
				break;
			case 2:
				showLayout(survivalIcons, false);
				break;
			case 3:
				showLayout(zenIcons, false);
				break;
			default:
				break;
			}
			activateDefault();
			break;
		case 16:
			setGroupVisibility(false, true, true, false, false, false);
			showItems(inGameItems, -112, fromLeft);
			activateDefault();
			break;
		case 17:
			setGroupVisibility(false, true, false, false, true, false);
			setBackAction(3);
			break;
		case 18:
			setGroupVisibility(true, true, false, false, false, false);
			showMessage("Thanks for playing!", thanksText, 0, fromLeft, 2, true, 0, 1);
			Sounds.excellent.a();
			setBackAction(5);
			GameController.setAudio(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Always animates in from the left when the panel is not already open.
	 */
	public final void showHeaderList(String title, int[] scores, int page) {
		textPanel.clearBitmap();
		textPanel.drawText(title, 0);
		textPanel.drawValues(scores);
		// Every header list shows 5 dots, with page used as the selected dot.
		layoutItemRow(true, true, page, 5);
	}
	
	/**
	 * The text bitmap is cleared and redrawn on every call. fromLeft and animate only matter when
	 * layoutItemRow finds the panel closed.
	 */
	public final void showMessage(String title, String[] lines, int posY, boolean fromLeft, int alignment, boolean animate, int page, int pageCount) {
		textPanel.clearBitmap();
		if (title != null) {
			textPanel.drawText(title, posY);
			// A title pushes the body lines down by 12 when alignment is 1, and by 50 when it is
			// 2. Without a title the lines keep posY as given.
			switch (alignment) {
			case 1:
				posY += 12;
				break;
			case 2:
				posY += 50;
				break;
			default:
				break;
			}
			textPanel.drawLines(lines, posY, alignment);
		}
		else {
			textPanel.drawLines(lines, posY, alignment);
		}
		layoutItemRow(fromLeft, animate, page, pageCount);
	}
	
	/**
	 * Frame column 2 marks the pressed state, and row 2 versus row 3 marks whether sound is on.
	 */
	public final void setButtonHighlight(boolean soundOn, boolean pressed) {
		if (soundOn) {
			if (pressed) {
				sprites[0].a(2, 2);
			}
			else {
				sprites[0].a(1, 2);
			}
		}
		else if (pressed) {
			sprites[0].a(2, 3);
		}
		else {
			sprites[0].a(1, 3);
		}
	}
	
	/**
	 * Only calls TextOverlay.markDirty while the panel is open, and changes no flag.
	 */
	public final void closePanel() {
		if (panelOpen) {
			TextOverlay.markDirty();
		}
	}
	
	public final void refreshMenu(boolean showPrev, boolean showNext) {
		// Called before setGroupVisibility, as resetMenu does, so the buttons that stay shown are
		// passed to engine.a again afterwards.
		engine.v();
		// Keeps the title and buttons 0 and 1 as they are and always shows button 3 (back);
		// button 2 is prev and button 4 next.
		setGroupVisibility(titleShown, button0Shown, button1Shown, showPrev, true, showNext);
	}
	
	/**
	 * Does not run resetMenu, so activeItems is replaced by homeItems without the previous list
	 * being sent off.
	 */
	public final void showMainItems() {
		showItems(homeItems, 170, true);
	}
	
	/**
	 * Gives slot 5, the only homeItems entry, its normal frame back unless it is the slot pending
	 * in hoverIndex.
	 */
	public final void showGameMenu() {
		restoreButton(5);
	}
	
	public final void clearHighlight() {
		// Gives the highlighted button back its normal frame, or the sound frame for button 0.
		// highlightedButton itself is not cleared here.
		if (highlightedButton != -1 && highlightedButton != 26) {
			if (highlightedButton == 0) {
				setButtonHighlight(Sounds.isEnabled(), false);
			}
			else {
				sprites[highlightedButton].a(buttonCoords[highlightedButton][0], buttonCoords[highlightedButton][1]);
			}
		}
	}
	
	/**
	 * Called once per poll. It first restores the button highlighted by the previous key-driven
	 * poll, then returns the first of: a pressed button from GameController, which is cleared;
	 * backAction when isMenuRequested is true; menuAction when isMenuPressed is true; otherwise
	 * -1. For example, on screen 6 a menu request highlights slot 3, sets hoverIndex to 3 and
	 * returns 3, and the next poll restores slot 3.
	 */
	public final int pollMenuAction() {
		int action;
		
		int hoveredIndex;
		if (hoverIndex != -1) {
			hoveredIndex = hoverIndex;
			// hoverIndex is cleared before restoreButton, which would otherwise skip this slot.
			hoverIndex = -1;
			restoreButton(hoveredIndex);
		}
		action = GameController.instance.getPressedButton();
		if (action != -1) {
			GameController.instance.clearPressedButton();
		}
		else if (backAction != -1 && AndroidPokerSwap.isMenuRequested()) {
			AndroidPokerSwap.resetMenuFlags();
			highlightButton(backAction);
			hoverIndex = backAction;
			action = backAction;
		}
		else if (menuAction != -1 && AndroidPokerSwap.isMenuPressed()) {
			AndroidPokerSwap.resetMenuFlags();
			highlightButton(menuAction);
			// Sets hoverIndex from backAction, not menuAction, so the button restored on the
			// next poll is the pending one.
			hoverIndex = backAction;
			action = menuAction;
		}
		return action;
	}
}
