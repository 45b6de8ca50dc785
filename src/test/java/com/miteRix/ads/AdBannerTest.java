/*
 * Robolectric tests of the MiteRixAdView ad banner inside the running game, served by the local
 * AdServer on AdServer.PORT. setUp starts the server and turns licensing off. startGame launches
 * the game through GameDriver and waits for the view's first refresh. awaitRefresh polls the
 * view's refreshing flag while running the main looper, so the UI step posted by the refresh
 * thread can finish. Tests stop the server or change AdServer.adCount to steer later refreshes,
 * then check the banner image, the click intent, the session cookie, AdButton touch handling,
 * AdConfig loading and the lift during the interstitial.
 */
package com.miteRix.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.miteRix.ads.server.AdServer;
import com.sellevia.pokerswap.AndroidPokerSwap;
import com.sellevia.pokerswap.GameDriver;
import com.sellevia.pokerswap.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ad banner from the ad server stand-in, its click, its refresh and the interstitial lift. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AdBannerTest {
	private GameDriver game;
	private MiteRixAdView view;

	@Before
	public void setUp() throws Exception {
		// Started before every test; tests that stop it restart it in finally, so the next test
		// still finds it.
		AdServer.start(AdServer.PORT);
		// Licensing off so the game starts straight into its splash screen.
		AndroidPokerSwap.licensingEnabled = false;
	}

	private void startGame() throws Exception {
		game = new GameDriver();
		view = (MiteRixAdView) game.activity.findViewById(R.id.ad1);
		awaitRefresh();
	}

	/** Idles the main looper until the ad view's refresh thread and its UI step are done. */
	private void awaitRefresh() throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds: the sleep gives the background refresh
		// time, and idle(0) runs what it has posted to the main thread.
		for (int i = 0; i < 1000 && view.refreshing; i++) {
			Thread.sleep(10);
			game.idle(0);
		}
		assertTrue("refresh timed out", !view.refreshing);
	}

	/**
	 * Fails unless the view holds an image view showing a 320x50 bitmap.
	 */
	private ImageView banner() {
		ImageView banner = GameDriver.banner(view);
		assertNotNull("no banner", banner);
		Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
		assertEquals(320, image.getWidth());
		assertEquals(50, image.getHeight());
		return banner;
	}

	@Test
	public void bannerShowsTheServedImage() throws Exception {
		startGame();
		assertSame(view.adContainer, banner().getParent());
	}

	@Test
	public void tapOnBannerOpensTheClickAddress() throws Exception {
		startGame();
		banner();
		// GameDriver scales from a 320x480 space, so this taps the horizontal centre 26 px above
		// the bottom edge, inside a 50 px banner at the bottom.
		game.tap(160, 480 - 26);
		game.idle(600);
		Intent started = null;
		// The click may start its activity after the tap returns, so this polls for up to about
		// five seconds.
		for (int i = 0; i < 500 && started == null; i++) {
			Thread.sleep(10);
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("no activity started", started);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		String address = started.getDataString();
		// The click address must point at the local server's click path for this category.
		assertTrue(address, address.startsWith("http://127.0.0.1:" + AdServer.PORT + "/ads/Click/cn=cardgame/"));
		assertTrue(address, address.contains("/ei=0/") && address.endsWith("/ed=1-8-1"));
	}

	@Test
	public void refreshAfterAFailedOneShowsAnAdAgain() throws Exception {
		startGame();
		ImageView first = banner();
		// With the server down the refresh fails, and the same image view must stay on screen.
		AdServer.stop();
		try {
			view.refreshAd();
			awaitRefresh();
			assertSame(first, GameDriver.banner(view));
		} finally {
			AdServer.start(AdServer.PORT);
		}
		// Once the server is back, a refresh must put in a new image view.
		view.refreshAd();
		awaitRefresh();
		assertNotSame(first, banner());
	}

	@Test
	public void laterReplyWithMoreAdsShowsANewAd() throws Exception {
		startGame();
		ImageView first = banner();
		// Two ads in the next reply; reset to one in finally so later tests see the usual reply.
		AdServer.adCount = 2;
		try {
			view.refreshAd();
			awaitRefresh();
		} finally {
			AdServer.adCount = 1;
		}
		assertNotSame(first, banner());
	}

	@Test
	public void sessionCookieGoesBackWithTheAdsRequest() throws Exception {
		// Cleared so the list holds only this game's requests; the first cookie sent back must be
		// the session cookie.
		AdServer.cookies.clear();
		startGame();
		assertTrue(AdServer.cookies.toString(), !AdServer.cookies.isEmpty() && AdServer.cookies.get(0).startsWith("session="));
	}

	@Test
	public void nextCategoryModeLoadsWhenNoCategoryWasServedYet() throws Exception {
		startGame();
		AdServer.stop();
		MiteRixAdView fresh;
		try {
			// Built while the server is down, so its first refresh fails and it has no category
			// yet; only the flag is polled, because this view's failure needs no UI step.
			fresh = new MiteRixAdView(game.activity, null);
			for (int i = 0; i < 1000 && fresh.refreshing; i++) {
				Thread.sleep(10);
			}
		} finally {
			AdServer.start(AdServer.PORT);
		}
		// In mode 7, loadAd on a view with no category must return 0.
		AdConfig.mode = 7;
		assertEquals(0, fresh.loadAd());
	}

	@Test
	public void adButtonStaysPressedWhileTheFingerMovesInsideIt() {
		Context context = RuntimeEnvironment.getApplication();
		// Without an item, the button is not clickable.
		assertFalse(new AdButton(null, context).isClickable());
		AdButton button = new AdButton(AdItem.create(context), context);
		// A 320x53 button; the move from (160, 26) to (170, 30) stays inside it, so it must stay
		// pressed.
		button.layout(0, 100, 320, 153);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 26, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 170, 30, 0));
		assertTrue(button.isPressed());
	}

	@Test
	public void languageSettingsNeverSavedLoadAsTwoNulls() {
		assertArrayEquals(new String[2], AdConfig.loadLanguageSettings(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void cachedSettingsLoadBackAll46Slots() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Index 40 is slot 41, the settings path.
		String[] lines = AdConfig.readAssetLines(context, "strings.txt");
		// The settings path (slot 41): a cached file that loads short falls back to the asset.
		lines[40] = "CachedSettings";
		AdConfig.saveStrings(context, lines);
		AdConfig.initialize(context);
		// The cached value wins only when the saved file loads back in full.
		assertEquals("CachedSettings", AdConfig.settingsPath);
	}

	@Test
	public void interstitialLiftsTheBannerUntilGo() throws Exception {
		startGame();
		// Actions start, play, quick game, go; state 18, the end of the round, must come within 95
		// s of game time.
		go(17, 18, 6, 5);
		assertTrue(game.waitFor(18, 95000));
		go(5);
		// adHeight is a private static field of the activity, read by reflection.
		Field adHeight = AndroidPokerSwap.class.getDeclaredField("adHeight");
		adHeight.setAccessible(true);
		// Go at the end of the round leads to state 21, the interstitial, with the ad view's
		// bottom margin lifted by adHeight.
		assertEquals(21, game.state());
		assertTrue(adHeight.getInt(null) > 0);
		assertEquals(adHeight.getInt(null), game.lift());
		// State 22 follows, and go returns to the main menu with the margin back at 0.
		assertTrue(game.waitFor(22, 6000));
		go(5);
		assertEquals(1, game.state());
		assertEquals(0, game.lift());
	}

	/**
	 * Waits 1.5 s before each press so animations settle and the button's hotspot is visible.
	 */
	private void go(int... actions) {
		for (int action : actions) {
			game.idle(1500);
			assertTrue("no button " + action, game.press(action));
		}
	}
}
