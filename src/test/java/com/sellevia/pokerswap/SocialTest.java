package com.sellevia.pokerswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;

import com.a.a.a.a;
import com.a.a.a.e;
import com.miteRix.ads.server.AdServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leaderboards, the full house achievement and the licence check of the licensed build. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SocialTest {
	private static final String ROUND_BOARD = "504524", QUICK_BOARD = "504494", FULL_HOUSE = "614612";
	private GameDriver game;

	@Before
	public void setUp() throws Exception {
		AdServer.start(AdServer.PORT);
		AndroidPokerSwap.licensingEnabled = false;
		a.unlocked().clear();
		e.scores(ROUND_BOARD).clear();
		e.scores(QUICK_BOARD).clear();
	}

	@After
	public void tearDown() {
		AndroidPokerSwap.licensingEnabled = false;
	}

	/** Waits for a screen to settle, then taps the button with this action id. */
	private void go(int... actions) {
		// The 1500 ms wait lets sliding buttons settle; press returns false when no visible button
		// has the id.
		for (int action : actions) {
			game.idle(1500);
			assertTrue("no button " + action, game.press(action));
		}
	}

	@Test
	public void finishedRoundPostsRoundAndModeScores() {
		game = new GameDriver();
		go(17, 18, 6, 5);
		assertTrue(game.waitFor(14, 5000));
		// PAUSE then END_ROUND ends the round, reaching state 18, the end-of-round screen.
		go(1, 14);
		assertEquals(18, game.state());
		Long score = (long) game.board().getScore();
		assertTrue(score > 0);
		// The round's score is posted exactly once to each board.
		assertEquals(Collections.singletonList(score), e.scores(ROUND_BOARD));
		assertEquals(Collections.singletonList(score), e.scores(QUICK_BOARD));
	}

	@Test
	public void fullHouseUnlocksItsAchievement() {
		// A saved Quick Game, continued: each swap in column 4 makes a full house in a row.
		String[] cards = ("KS KH KC 5S 9D  2S 4H 6C 8D 5H  3S 3H 3C QS 7D  JS TH AC 4D QH  6H 8C 9S TD AD")
			.trim().split("\\s+");
		StringBuilder board = new StringBuilder();
		for (String card : cards) {
			int rank = GameDriver.RANKS.indexOf(card.charAt(0)), suit = GameDriver.SUITS.indexOf(card.charAt(1));
			// Kind 0, i.e. plain cards: for example "KS" gives 11 << 3 = 88, padded to "  88".
			board.append(String.format("%3d", (rank << 3) + (suit << 7)));
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("AndroidPokerSwap", Context.MODE_PRIVATE).edit()
			.putInt("unlock", 1).putBoolean("cont", true).putInt("mode", 0).putString("board", board.toString()).commit();
		game = new GameDriver();
		go(17, 19, 5);
		assertEquals(14, game.state());
		assertFalse(a.unlocked().contains(FULL_HOUSE));
		// Queens over threes (the pair ranks higher than the three).
		game.drag(288, 253, 288, 329);
		game.idle(1000);
		assertTrue(a.unlocked().contains(FULL_HOUSE));
		// Swap back, forget the unlock, then kings over fives.
		game.drag(288, 253, 288, 329);
		game.idle(1000);
		a.unlocked().clear();
		GameController.resetAchievements();
		// Rows 0 and 1: 9D and 5H swap, making KS KH KC 5S 5H.
		game.drag(288, 101, 288, 177);
		game.idle(1000);
		assertTrue(a.unlocked().contains(FULL_HOUSE));
	}

	@Test
	public void licensedBuildRefusesPlay() {
		AndroidPokerSwap.licensingEnabled = true;
		game = new GameDriver();
		game.idle(100);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refused.isShowing());
		assertEquals("Buy app", refused.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", refused.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		refused.cancel();
		// Even after the refusal is cancelled, PLAY brings up a new refusal and the game stays on
		// the main menu (state 1).
		go(17, 18);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(refused, again);
		assertTrue(again.isShowing());
		assertEquals(1, game.state());
	}
}
