package com.sellevia.pokerswap;

import com.app.anim.AlphaPulse;
import com.app.anim.SlideTween;
import com.app.core.Binding;
import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.g;
import com.stickycoding.Rokon.l;
import com.stickycoding.Rokon.y;

public final class MainMenu
{
	/**
	 * SpriteHider and SpriteRemover run when the sprite's check returns true. SpriteHider hides
	 * the sprite and SpriteRemover takes it off the scene; each then calls a() on itself.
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
	 * Removes the sprite it holds when flushed, or removes whatever is passed to apply. It is used
	 * as the completion callback of a fade-out.
	 */
	public final class SpriteRemoveCallback extends Binding
	{
		public SpriteRemoveCallback(y sprite) {
			value = sprite;
		}
		
		@Override
		public final void flush() {
			if (value != null) {
				com.stickycoding.Rokon.f.c((y) value);
			}
		}
		
		@Override
		public final void apply(Object param) {
			com.stickycoding.Rokon.f.c((y) param);
		}
	}
	
	private static int queuedAction;
	private static int pendingAction;
	private static y slideSprite;
	private static y headerSprite;
	private static y footerSprite;
	private static int rowSpacing;
	private static int selectedIndex;
	private static int hoverIndex = -1;
	private static int[][] currentLayout;
	private static int[] activeItems;
	private static int currentScreen = -1;
	public static MainMenu instance;
	private f scene;
	public TextOverlay textPanel;
	
	private boolean panelOpen = false;
	private boolean itemsVisible = false;
	private int currentPage = -1;
	
	private l[] buttons = new l[27];
	private y[] sprites = new y[27];
	private static y[] iconSprites = new y[7];
	private static y[] rowSprites = new y[12];
	private static y[] itemSprites = new y[10];
	private y backgroundSprite;
	private l creditsLabel;
	
	private int pendingSlot;
	private static int itemCount;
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
	
	private static boolean sidebarShown = false;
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
		homeItems = new int []{5};
		modeItems = new int []{17};
		menuItems = new int[]{18, 11, 20, 21, 12};
		licensedMenuItems = new int[]{18, 11, 20, 21};
		fullMenuItems = new int[]{18, 19, 11, 20, 21, 12};
		licensedFullMenuItems = new int[]{18, 19, 11, 20, 21};
		optionItems = new int[]{10,24, 23, 22};
		proItems = new int []{12};
		rateItems = new int []{25};
		twoModeItems = new int []{6,9};
		threeModeItems = new int []{6,7,9};
		fourModeItems = new int []{6,7,8,9};
		inGameItems = new int[]{13, 14, 10, 16, 15};
	}
	
	public MainMenu() {
		instance = this;
		scene = f.i();
		textPanel = new TextOverlay();
		backgroundSprite = textPanel.getSprite();
		initSprites();
		iconSprites[0] = new y(Textures.splashTitleRegion);
		iconSprites[1] = new y(Textures.proVersionRegion);
		iconSprites[2] = new y(Textures.splashLogoRegion);
		iconSprites[3] = new y(Textures.mainMenuTitleRegion);
		iconSprites[4] = new y(Textures.scoreGoalRegion);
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
		creditsLabel = new l(new y(GameUtils.alignX(textPanelSprite, 0, 3), GameUtils.alignY(textPanelSprite, -0x16, 3) + 122, new com.stickycoding.Rokon.v(android.graphics.Bitmap.createBitmap(256, 122, android.graphics.Bitmap.Config.ALPHA_8))), 0x1a);
		currentScreen = -1;
		activeItems = null;
		currentLayout = null;
		sidebarShown = false;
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
		new int[]{1, 0xa, 2, 0xa},
		new int[]{1, 0xb, 2, 0xb},
		new int[]{1, 0xc, 2, 0xc},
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
	 * direction -1 removes the sprite at once, 0 fades it out and then removes it, and 1 and 2
	 * slide it right or left before removing it. Any other value only clears its current effects.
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
			// Horizontal speed is twice b_3 and acceleration four times b_3, so the sprite speeds
			// up as it leaves the screen.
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
	 * With useTransitionSprite, slideSprite is drawn with frame index's tiles and no button is
	 * registered, so it cannot be tapped.
	 */
	private void placeButton(int index, int x, int y, int align, int mode, boolean useTransitionSprite) {
		y sprite;
		if (useTransitionSprite) {
			sprite = slideSprite;
		}
		else {
			sprite = sprites[index];
		}
		// Always starts from the normal (unpressed) frame in buttonCoords. index must be below 26,
		// the number of rows there.
		sprite.a(buttonCoords[index][0], buttonCoords[index][1]);
		scene.a(sprite);
		sprite.b(false);
		sprite.B();
		sprite.c(GameUtils.alignX(sprite, x, align), GameUtils.alignY(sprite, y, align));
		switch (mode) {
		case 0:
			// Mode 0 fades in from alpha 0. Modes 1 and 2 slide in from the left or right edge.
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
			scene.a(button);
		}
	}
	
	private void assignSprite(int index, y sprite) {
		sprites[index] = sprite;
		buttons[index] = new l(sprite, index);
	}
	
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
		scene.a(sprite);
	}
	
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
		int itemX;
		int i;
		
		// The dot count is clamped to 1..10 and the selection to 0..itemCount-1. For example, 12
		// requested dots become 10, and selection 15 becomes 9.
		if (desiredCount <= 0) {
			itemCount = 1;
		}
		else if (desiredCount > 10) {
			itemCount = 10;
		}
		else {
			itemCount = desiredCount;
		}
		if (selected < 0) {
			selectedIndex = 0;
		}
		else if (selected >= itemCount) {
			selectedIndex = itemCount -1;
		}
		else {
			selectedIndex = selected;
		}
		// Centres the row of dots. With 5 dots and spacing 18, the first dot starts at
		// halfSurfaceWidth - dotWidth/2 - 36.
		itemX = AndroidPokerSwap.halfSurfaceWidth - (int) itemSprites[0].l()/2 - rowSpacing * (itemCount - 1)/2;
		// A single dot is never shown. Dot sprites are only added or removed when there are at
		// least two.
		if (itemCount > 1)
		{
			for (i = 0; i < 10; i++) {
				if (i < itemCount) {
					// Dots are added to the scene only on the first layout. Later calls just move
					// them, change their frames, and remove the dots beyond the new count.
					if (!itemsVisible) {
						scene.a(itemSprites[i]);
					}
					if (i == selectedIndex) {
						itemSprites[i].a(1, 1);
					}
					else {
						itemSprites[i].a(2, 1);
					}
					itemSprites[i].a((float) (rowSpacing * i + itemX));
				}
				else if (itemsVisible) {
					f.c(itemSprites[i]);
				}
			}
			itemsVisible = true;
		}
		// The panel sprites are added once per opening. Calling again while the panel is open only
		// updates the dots.
		if (!panelOpen) {
			backgroundSprite.b(false);
			backgroundSprite.B();
			textPanel.reposition();
			headerSprite.b(false);
			headerSprite.B();
			scene.a(headerSprite);
			for (i = 0; i < 12; i++) {
				rowSprites[i].b(false);
				rowSprites[i].B();
				scene.a(rowSprites[i]);
			}
			footerSprite.b(false);
			footerSprite.B();
			scene.a(footerSprite);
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
	
	private void setGroupVisibility(
			boolean showIcon,
			boolean showButton0,
			boolean showButton1,
			boolean showButton2,
			boolean showButton3,
			boolean showButton4)
	{
		// Shows or hides each element only when its state changes. A button that was already shown
		// is just registered with the scene again and given back its normal frame.
		if (!sidebarShown && showIcon) {
			positionSprite(iconSprites[3], 0, -0xb6, 3, true);
		}
		else if (sidebarShown && !showIcon) {
			fadeSprite(iconSprites[3], true);
		}
		sidebarShown = showIcon;
		if (showButton0) {
			if (!button0Shown) {
				placeButton(0, -148, -6, 2, 0, false);
			}
			else {
				scene.a(buttons[0]);
			}
			// Button 0's frame shows whether sound is enabled. It is set from Sounds.isEnabled
			// instead of buttonCoords.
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
				scene.a(buttons[1]);
				restoreButton(1);
			}
		}
		else if (button1Shown) {
			animateSprite(1, 0);
		}
		button1Shown = showButton1;
		if (showButton2) {
			if (!button2Shown) {
				placeButton(2, -118, 0xaa, 3, 0, false);
			}
			else {
				scene.a(buttons[2]);
				restoreButton(2);
			}
		}
		else if (button2Shown) {
			animateSprite(2, 0);
		}
		button2Shown = showButton2;
		if (showButton3) {
			if (!button3Shown) {
				placeButton(3, 0, 0xaa, 3, 0, false);
			}
			else {
				scene.a(buttons[3]);
				restoreButton(3);
			}
		}
		else if (button3Shown) {
			animateSprite(3, 0);
		}
		button3Shown = showButton3;
		if (showButton4) {
			if (!button4Shown) {
				placeButton(4, 118, 0xaa, 3, 0, false);
			}
			else {
				scene.a(buttons[4]);
				restoreButton(4);
			}
		}
		else if (button4Shown) {
			animateSprite(4, 0);
		}
		button4Shown = showButton4;
	}
	
	/**
	 * Stacks items vertically 50 pixels apart starting at startY. For example, 4 items from -90
	 * land at -90, -40, 10 and 60.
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
			startY += 0x32;
		}
		// Records which slots resetMenu must animate out when the screen next changes.
		activeItems = layout;
	}
	
	private void showLayout(int[][] layout, boolean reverse) {
		for (int i = 0; i < layout.length; i++) {
			positionSprite(iconSprites[layout[i][0]], layout[i][1], layout[i][2], layout[i][3], reverse);
		}
		currentLayout = layout;
	}
	
	/**
	 * Leaves the currently highlighted button in its pressed frame.
	 */
	private void restoreButton(int index) {
		if (index != hoverIndex) {
			sprites[index].a(buttonCoords[index][0], buttonCoords[index][1]);
		}
	}
	
	private void resetMenu(int newScreen, boolean fromLeft) {
		int removeDirection;
		int entrySlide;
		int i;
		
		// screen 15 removes the previous screen at once instead of sliding it out
		if (newScreen != 0x0f) {
			removeDirection = 1;
		}
		else {
			removeDirection = 0;
		}
		if (currentScreen != -1) {
			// Icons are removed at once when leaving screen 15 and faded out when leaving any
			// other screen.
			if (currentScreen == 0x0f) {
				hideLayout(currentLayout, false);
			}
			else {
				hideLayout(currentLayout, true);
			}
			// activeItems is only read when currentScreen is not -1. A screen that shows no items
			// of its own leaves the previous array in place, so those slots are animated out
			// again.
			int[] items = activeItems;
			for (i = 0; i < items.length; i++) {
				if (removeDirection != 0) {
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
		// The transition sprite is placed only through showButton, which records its slot in
		// pendingSlot. -1 means it is not currently on the scene.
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
		if (panelOpen) {
			if (removeDirection != 0) {
				if (fromLeft) {
					entrySlide = -f.b_3 * 2;
				}
				else {
					entrySlide = f.b_3 * 2;
				}
				// The background sprite gets SpriteHider instead of SpriteRemover. It is only
				// hidden, because it belongs to textPanel and is reused by later screens.
				backgroundSprite.B();
				backgroundSprite.f(entrySlide);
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
		if (itemsVisible) {
			for (i = 0; i < 10; i++) {
				f.c(itemSprites[i]);
			}
			itemsVisible = false;
		}
		// These resets run after all removal animations are queued. Each new screen starts with no
		// selected page, no back or menu action, and both keys unblocked.
		currentPage = -1;
		scene.v();
		pendingAction = -1;
		// Unblocks back handling here, and setPendingAction blocks it again. A screen that sets no
		// pending action therefore leaves back unblocked.
		AndroidPokerSwap.setBackBlocked(false);
		queuedAction = -1;
		AndroidPokerSwap.setMenuKeyEnabled(false);
	}
	
	private void hideLayout(int[][] layout, boolean fadeOut) {
		for (int i = 0; i < layout.length; i++) {
			fadeSprite(iconSprites[layout[i][0]], fadeOut);
		}
	}
	
	private static void setPendingAction(int action) {
		pendingAction = action;
		AndroidPokerSwap.setBackBlocked(true);
	}
	
	private void showButton(int index, boolean fromLeft) {
		pendingSlot = index;
		if (fromLeft) {
			placeButton(index, 0, -0xbc, 3, 1, true);
		}
		else {
			placeButton(index, 0, -0xbc, 3, 2, true);
		}
	}
	
	/**
	 * Builds the panel sprites and adds the text panel's sprite to the scene; initGame calls it
	 * again after clearing the engine.
	 */
	public final void initSprites() {
		// the panel is centred horizontally and sits slightly above the vertical centre
		int startY = AndroidPokerSwap.halfSurfaceHeight - 22 - (Textures.popupTopRegion.e() + Textures.popupBodyRegion.e() * 12 + Textures.popupBottomRegion.e())/2;
		
		headerSprite = new y(AndroidPokerSwap.halfSurfaceWidth - Textures.popupTopRegion.d()/2, startY, Textures.popupTopRegion);
		startY += Textures.popupTopRegion.e();
		for (int i = 0; i < 12; i++)
		{
			rowSprites[i] = new y(AndroidPokerSwap.halfSurfaceWidth - Textures.popupBodyRegion.d()/2, startY, Textures.popupBodyRegion);
			startY += Textures.popupBodyRegion.e();
		}
		footerSprite = new y(AndroidPokerSwap.halfSurfaceWidth - Textures.popupBottomRegion.d()/2, startY, Textures.popupBottomRegion);
		// The dot row sits a quarter of the bottom piece's height below the panel.
		startY += Textures.popupBottomRegion.e()/4;
		for (int i = 0; i < 10; i++)
		{
			itemSprites[i] = new y(0, startY, Textures.popupPageCountRegion);
			itemSprites[i].a(2, 1);
		}
		rowSpacing = 0x12;
		textPanel.show();
	}
	
	private static void activateDefault() {
		setPendingAction(1);
		queuedAction = 1;
		AndroidPokerSwap.setMenuKeyEnabled(true);
	}
	
	public final void hidePanel() {
		textPanel.hide();
		panelOpen = false;
	}
	
	public final void selectPage(int index) {
		// Only one page is highlighted at a time. The previous one is restored before the new one
		// is set.
		if (currentPage != -1 && currentPage != index) {
			restorePage();
		}
		// Index 26 has no frame row in buttonCoords, so it is recorded as the current page without
		// any frame change.
		if (index != 0x1a) {
			if (index == 0) {
				setButtonHighlight(Sounds.isEnabled(), true);
			}
			else {
				sprites[index].a(buttonCoords[index][2], buttonCoords[index][3]);
			}
		}
		currentPage = index;
	}
	
	public final void showScreen(int newScreen, boolean fromLeft) {
		resetMenu(newScreen, fromLeft);
		currentScreen = newScreen;
		switch (newScreen) {
		case 0:
			setGroupVisibility(false, true, false, false, false, false);
			showItems(homeItems, 0xaa, fromLeft);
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
			setPendingAction(5);
			break;
		case 1:
			setGroupVisibility(false, true, false, false, false, false);
			if (AndroidPokerSwap.licensingEnabled) {
				showLayout(licensedIconLayout, false);
			}
			else {
				showLayout(iconLayout, false);
			}
			showItems(modeItems, 0x82, fromLeft);
			break;
		case 2:
			setGroupVisibility(true, true, false, false, false, false);
			if (AndroidPokerSwap.licensingEnabled) {
				showItems(licensedFullMenuItems, -0x5a, fromLeft);
			}
			else {
				showItems(fullMenuItems, -0x5a, fromLeft);
			}
			break;
		case 3:
			setGroupVisibility(true, true, false, false, false, false);
			if (AndroidPokerSwap.licensingEnabled) {
				showItems(licensedMenuItems, -0x5a, fromLeft);
			}
			else {
				showItems(menuItems, -0x5a, fromLeft);
			}
			break;
		case 4:
			setGroupVisibility(false, true, false, false, true, true);
			showButton(10, fromLeft);
			setPendingAction(3);
			break;
		case 5:
			setGroupVisibility(false, true, false, false, true, true);
			showButton(11, fromLeft);
			setPendingAction(3);
			break;
		case 6:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(optionItems, -0x5a, fromLeft);
			setPendingAction(3);
			break;
		case 7:
			setGroupVisibility(true, true, false, false, true, false);
			showLayout(creditsIconLayout, true);
			if (AndroidPokerSwap.licensingEnabled) {
				// Entry 0 of the credits is rewritten each time the credits screen is shown. This
				// array is the only one of the text arrays that is not final.
				creditsText[0] = "(c)2009-2010 - Pro-v" + AndroidPokerSwap.instance.getVersionName();
			}
			else {
				creditsText[0] = "(c)2009-2010 - v" + AndroidPokerSwap.instance.getVersionName();
			}
			showMessage(null, creditsText, 0, fromLeft, 2, true, 0, 1);
			scene.a(creditsLabel);
			setPendingAction(3);
			break;
		case 8:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(proItems, 0x50, fromLeft);
			showMessage("Upgrade to Pro!", proUpgradeText, 0, fromLeft, 2, true, 0, 1);
			Sounds.awesome.a();
			setPendingAction(3);
			break;
		case 9:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(rateItems, 0x50, fromLeft);
			showMessage("Enjoying Poker Swap?", rateText, 0, fromLeft, 2, true, 0, 1);
			Sounds.excellent.a();
			setPendingAction(3);
			break;
		case 0xa:
			setGroupVisibility(true, true, false, false, true, false);
			// Start offsets -46, -68 and -90 for 2, 3 and 4 items keep each stack centred on the
			// same point, since each extra item shifts the start up by 22.
			showItems(twoModeItems, -0x2e, fromLeft);
			setPendingAction(3);
			break;
		case 0xb:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(threeModeItems, -0x44, fromLeft);
			setPendingAction(3);
			break;
		case 0xc:
			setGroupVisibility(true, true, false, false, true, false);
			showItems(fourModeItems, -0x5a, fromLeft);
			setPendingAction(3);
			break;
		case 0xd:
			setGroupVisibility(false, true, false, false, false, false);
			showItems(homeItems, 0xaa, fromLeft);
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
			setPendingAction(5);
			break;
		case 0xe:
			setGroupVisibility(false, true, false, false, false, false);
			showItems(homeItems, 0xaa, fromLeft);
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
			setPendingAction(5);
			break;
		case 0xf:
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
			// Screens 15 and 16 map both the back key and the menu key to action 1.
			activateDefault();
			break;
		case 0x10:
			setGroupVisibility(false, true, true, false, false, false);
			showItems(inGameItems, -0x70, fromLeft);
			activateDefault();
			break;
		case 0x11:
			setGroupVisibility(false, true, false, false, true, false);
			setPendingAction(3);
			break;
		case 0x12:
			setGroupVisibility(true, true, false, false, false, false);
			showMessage("Thanks for playing!", thanksText, 0, fromLeft, 2, true, 0, 1);
			Sounds.excellent.a();
			setPendingAction(5);
			GameController.setAudio(true);
			break;
		default:
			break;
		}
	}
	
	public final void showHeaderList(String title, int[] items, int style) {
		textPanel.clearBitmap();
		textPanel.drawText(title, 0);
		textPanel.drawValues(items);
		// Every header list shows 5 dots, with style used as the selected dot.
		layoutItemRow(true, true, style, 5);
	}
	
	public final void showMessage(String title, String[] lines, int style, boolean fromLeft, int itemYOffset, boolean animate, int itemIndex, int itemCount) {
		textPanel.clearBitmap();
		if (title != null) {
			textPanel.drawText(title, style + 0);
			// A title pushes the body lines down by 12 when itemYOffset is 1, and by 50 when it is
			// 2. Without a title the lines keep style as given.
			switch (itemYOffset) {
			case 1:
				style += 0xc;
				break;
			case 2:
				style += 0x32;
				break;
			default:
				break;
			}
			textPanel.drawLines(lines, style, itemYOffset);
		}
		else {
			textPanel.drawLines(lines, style, itemYOffset);
		}
		layoutItemRow(fromLeft, animate, itemIndex, itemCount);
	}
	
	/**
	 * Frame column 2 marks the pressed state, and row 2 versus row 3 marks whether the first flag
	 * is set.
	 */
	public final void setButtonHighlight(boolean useLeftButton0, boolean useRightButton0) {
		if (useLeftButton0) {
			if (useRightButton0) {
				sprites[0].a(2, 2);
			}
			else {
				sprites[0].a(1, 2);
			}
		}
		else if (useRightButton0) {
			sprites[0].a(2, 3);
		}
		else {
			sprites[0].a(1, 3);
		}
	}
	
	/**
	 * Only marks the overlay dirty. panelOpen stays true, and it is cleared by hidePanel or
	 * resetMenu.
	 */
	public final void closePanel() {
		if (panelOpen) {
			TextOverlay.markDirty();
		}
	}
	
	public final void refreshMenu(boolean showButton3, boolean showButton0) {
		scene.v();
		// Keeps the sidebar and buttons 0 and 1 as they are and always shows button 3. The second
		// argument controls button 4.
		setGroupVisibility(sidebarShown, button0Shown, button1Shown, showButton3, true, showButton0);
	}
	
	public final void showMainItems() {
		showItems(homeItems, 0xaa, true);
	}
	
	public final void showGameMenu() {
		restoreButton(5);
	}
	
	public final void restorePage() {
		// Gives the highlighted page back its normal frame, or the sound frame for button 0.
		// currentPage itself is not cleared here.
		if (currentPage != -1 && currentPage != 0x1a) {
			if (currentPage == 0) {
				setButtonHighlight(Sounds.isEnabled(), false);
			}
			else {
				sprites[currentPage].a(buttonCoords[currentPage][0], buttonCoords[currentPage][1]);
			}
		}
	}
	
	public final int pollMenuAction() {
		int action;
		
		int hoveredIndex;
		// A highlight from a key-triggered selection lasts one poll. It is cleared and its button
		// restored before the next action is read.
		if (hoverIndex != -1) {
			hoveredIndex = hoverIndex;
			hoverIndex = -1;
			restoreButton(hoveredIndex);
		}
		// A touched button takes priority over the back and menu keys. The key paths only run when
		// no button press is waiting.
		action = GameController.instance.getPressedButton();
		if (action != -1) {
			GameController.instance.clearPressedButton();
			String message = "getMenuAction - hotspot=" + action;
		}
		else if (pendingAction != -1 && AndroidPokerSwap.isMenuRequested()) {
			AndroidPokerSwap.resetMenuFlags();
			selectPage(pendingAction);
			hoverIndex = pendingAction;
			action = pendingAction;
		}
		else if (queuedAction != -1 && AndroidPokerSwap.isMenuPressed()) {
			AndroidPokerSwap.resetMenuFlags();
			selectPage(queuedAction);
			// Sets hoverIndex from pendingAction, not queuedAction, so the button restored on the
			// next poll is the pending one.
			hoverIndex = pendingAction;
			action = queuedAction;
		}
		return action;
	}
}
