/*
 * Robolectric tests that play the game through GameDriver, using its action ids
 * (GameDriver.ACTIONS) and state numbers (GameDriver.STATES). setUp clears the recorded sounds,
 * turns licensing off and ads on, and launches a new game. The helpers press a button and let 1.5
 * s pass (go), leave the splash (toMenu), enter a mode (play), end a round from the pause menu
 * (endRound) and restart the app (relaunch). relaunch destroys the activity and builds a new
 * driver: saved preferences survive, but the game in memory does not, so unlock and the save tests
 * depend on it.
 */
package com.sellevia.pokerswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.h;
import com.stickycoding.Rokon.l;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** One test per job of the game, played through the running game (GameDriver). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GameFlowTest {
	private GameDriver g;

	@Before
	public void setUp() {
		// h.played is static and records every sound played; cleared so each test counts from
		// zero.
		h.played.clear();
		AndroidPokerSwap.licensingEnabled = false;
		// With ads on, games pass through the interstitial states 21 and 22, which the helpers
		// step through.
		AndroidPokerSwap.adsEnabled = true;
		g = new GameDriver();
	}

	@Test
	public void startShowsSplashThenMainMenu() {
		// State 0 is the splash; after 1.5 s its start button (17) shows, and the main menu offers
		// sound, play, high scores, leaderboards and options.
		assertEquals(0, g.state());
		g.idle(1500);
		assertTrue(shown(17));
		go(17);
		assertEquals(1, g.state());
		for (int id : new int[] {0, 18, 11, 20, 21}) assertTrue("button " + id, shown(id));
		assertFalse(shown(19)); // no saved game yet
	}

	@Test
	public void quickGameDragSwapsCardsAndScores() {
		toMenu();
		play(6);
		// A board with no hand; swapping (0,2) and (1,2) makes a pair in both columns.
		Card.resetDeck();
		for (int r = 0; r < 5; r++) {
			for (int c = 0; c < 5; c++) g.card(c, r).loadFromCode("" + (((3 * c + 5 * r) % 13 << 3) + ((c + r) % 4 << 7)), c, r);
		}
		String a = g.card(0, 2).toCode(), b = g.card(1, 2).toCode();
		// Dragging from the centre of (0,2) to the centre of (1,2) swaps the two cards.
		g.drag(g.centreX(0), g.centreY(2), g.centreX(1), g.centreY(2));
		g.idle(1000);
		assertEquals(14, g.state());
		assertEquals(b, g.card(0, 2).toCode());
		assertEquals(a, g.card(1, 2).toCode());
		// The swap must score 400 and mark the cells of both paired columns.
		assertEquals(400, g.board().getScore());
		assertTrue(g.card(0, 2).isColumnMarked() && g.card(0, 0).isColumnMarked() && g.card(1, 4).isColumnMarked());
	}

	@Test
	public void quickGameTimerEndsRoundShowingScore() {
		toMenu();
		play(6);
		// After 80 s the round is still playing; 11 s later it has ended, so the quick game's
		// timer ends between those two points.
		g.idle(80000);
		assertEquals(14, g.state());
		g.idle(11000);
		assertEquals(18, g.state());
		assertEquals(0, g.board().getSecondsLeft());
		assertTrue(g.panel().contains("End of Round"));
		// A panel line must end with the board's final score.
		assertTrue(shows(String.valueOf(g.board().getScore())));
	}

	@Test
	public void quickGameScoreListedAndNextModeUnlocked() {
		toMenu();
		// In mode selection the 3-round game button (7) stays hidden until a quick game has been
		// played; back (3) leaves.
		go(18);
		assertFalse(shown(7));
		go(3);
		play(6);
		int score = endRound();
		// The end of the first quick game names the 3-Round Game as unlocked.
		assertTrue(g.panel().contains("3-Round Game"));
		toMenuAfterGame();
		go(11);
		assertEquals(2, g.state());
		assertTrue(g.panel().contains("Quick Game"));
		assertTrue(g.panel().contains(String.valueOf(score)));
		go(3);
		go(18);
		assertTrue(shown(7));
	}

	@Test
	public void threeRoundGamePlaysThreeRoundsToGameOver() {
		// Level 1 unlocks the 3-round game (action 7); level 2 unlocks survival (action 8).
		unlock(1);
		play(7);
		for (int round = 1; round <= 3; round++) {
			// getRound counts from 0, so round n shows n - 1 while it is being played.
			assertEquals(round - 1, g.board().getRound());
			endRound();
			assertTrue(g.panel().contains("End of Round " + round));
			go(5);
			if (round < 3) {
				// Between rounds, go leads to state 11, then a second go starts play.
				assertEquals(11, g.state());
				go(5);
				assertTrue(g.waitFor(14, 5000));
			}
		}
		assertEquals(20, g.state());
		assertTrue(g.panel().contains("Game Over"));
		assertTrue(g.panel().contains("Survival")); // unlocked next
	}

	@Test
	public void survivalEndsOnMissedGoal() {
		unlock(2);
		play(8);
		// Survival's first goal is 1000; with no moves the round fails within 46 s.
		assertEquals(1000, g.board().getTargetScore());
		g.idle(46000); // the dealt board scores below 800
		assertEquals(18, g.state());
		assertTrue(g.panel().contains("Round Failed!"));
		go(5);
		assertEquals(20, g.state());
		assertTrue(g.panel().contains("Game Over"));
	}

	@Test
	public void zenModeHasNoTimerAndEndsFromPauseMenu() {
		toMenu();
		play(9);
		// Two minutes without input leave zen mode still playing, since it has no timer.
		g.idle(120000);
		assertEquals(14, g.state());
		endRound();
		assertTrue(g.panel().contains("End of Round"));
		go(5);
		assertTrue(g.waitFor(22, 7000));
		go(5);
		assertEquals(1, g.state());
	}

	@Test
	public void pauseMenuStopsTimeResumesAndExits() {
		unlock(1);
		play(7);
		go(1);
		assertEquals(12, g.state());
		for (int id : new int[] {13, 14, 15, 16}) assertTrue("button " + id, shown(id));
		// Time runs only in the 1.5 s after resume, so the timer may lose at most 2 s over the 20
		// s paused.
		int left = g.board().getSecondsLeft();
		g.idle(20000);
		go(13);
		assertEquals(14, g.state());
		assertTrue(g.board().getSecondsLeft() >= left - 2);
		go(1);
		go(15); // exit game: the 3-round game ends after this round
		assertEquals(18, g.state());
		go(5);
		assertEquals(20, g.state());
	}

	@Test
	public void saveAndQuitThenContinueRestoresBoard() {
		unlock(1);
		play(7);
		// The 25 card codes in row order, compared after the restore.
		String board = codes();
		go(1);
		go(16);
		// The interstitial may not come; go is pressed only when state 22 is reached.
		if (g.waitFor(22, 7000)) go(5);
		assertEquals(1, g.state());
		assertTrue(shown(19));
		// Restarting makes Continue restore from saved data rather than from memory.
		relaunch();
		toMenu();
		go(19);
		assertEquals(10, g.state());
		go(5);
		assertEquals(14, g.state());
		assertEquals(board, codes());
		// The restored game must keep the mode the 3-round game started with.
		assertEquals(1, g.game().getMode());
	}

	@Test
	public void howToPlayPagesNextAndPrev() {
		toMenu();
		go(21);
		// How to play (10) from options: next (4) and prev (2) step through three pages; back (3)
		// returns to options.
		go(10);
		assertEquals(4, g.state());
		assertTrue(g.panel().contains("How to Play"));
		go(4);
		assertTrue(g.panel().contains("How to swap cards:"));
		go(4);
		assertTrue(g.panel().contains("Hand Scores"));
		go(2);
		assertTrue(g.panel().contains("How to swap cards:"));
		go(2);
		assertTrue(g.panel().contains("How to Play"));
		assertFalse(shown(2)); // no page before the first
		go(3);
		assertEquals(3, g.state());
	}

	@Test
	public void optionsAndCreditsWebLink() {
		toMenu();
		go(21);
		assertEquals(3, g.state());
		go(22);
		assertEquals(5, g.state());
		// The web site button (26) in credits starts a VIEW intent for an http address.
		go(26);
		Intent web = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("http"));
		go(3);
		assertEquals(3, g.state());
		go(3);
		assertEquals(1, g.state());
	}

	@Test
	public void soundToggleMutesSoundsAndMusic() throws Exception {
		g.idle(1500);
		// Music plays after the splash because GameDriver gives ShadowMediaPlayer a source it can
		// play.
		assertTrue(GameDriver.music().isPlaying());
		go(0);
		assertFalse(Sounds.isEnabled());
		int played = h.played.size();
		go(17);
		go(21);
		// With sound off, pressing buttons adds no played sounds.
		assertEquals(played, h.played.size());
		relaunch(); // the setting is kept: the music stays off
		assertFalse(Sounds.isEnabled());
		assertFalse(GameDriver.music().isPlaying());
		// Turning sound back on plays a sound again.
		go(0);
		assertTrue(h.played.size() > played);
	}

	@Test
	public void backKeyClosesMenusAndPausesRound() {
		toMenu();
		// The menu key does nothing on the main menu.
		g.key(KeyEvent.KEYCODE_MENU);
		assertEquals(1, g.state());
		play(6);
		// Back pauses the round (12), back again resumes (14), and the menu key also pauses.
		g.key(KeyEvent.KEYCODE_BACK);
		g.idle(500);
		assertEquals(12, g.state());
		g.key(KeyEvent.KEYCODE_BACK);
		g.idle(500);
		assertEquals(14, g.state());
		g.key(KeyEvent.KEYCODE_MENU);
		g.idle(500);
		assertEquals(12, g.state());
		assertFalse(g.activity.isFinishing());
		go(15);
		go(5);
		if (g.waitFor(22, 7000)) go(5);
		assertEquals(1, g.state());
		// Back on the main menu finishes the activity.
		g.key(KeyEvent.KEYCODE_BACK);
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void specialCardHelpShowsOnlyTheFirstTime() {
		toMenu();
		play(6);
		// Kind 5 is the extra-time card; the first tap on one opens its help (state 19), and back
		// returns to play.
		g.card(0, 0).setKind(5);
		g.card(4, 4).setKind(5);
		g.tap(g.centreX(0), g.centreY(0));
		g.idle(500);
		assertEquals(19, g.state());
		assertTrue(g.panel().contains("Extra Time"));
		go(3);
		assertEquals(14, g.state());
		int rank = g.card(4, 4).getRank(), suit = g.card(4, 4).getSuit();
		// A second extra-time card shows no help, and the drag moves its rank and suit into the
		// next column.
		g.drag(g.centreX(4), g.centreY(4), g.centreX(3), g.centreY(4));
		g.idle(1000);
		assertEquals(14, g.state());
		assertTrue(g.panel().isEmpty());
		assertEquals(rank, g.card(3, 4).getRank());
		assertEquals(suit, g.card(3, 4).getSuit());
	}

	// helpers

	private boolean shown(int action) {
		// Checks for a visible hotspot with this id without pressing it.
		for (l spot : f.i().hotspots) if (spot.a() == action && spot.sprite.visible) return true;
		return false;
	}

	/** A panel line ends with the text. */
	private boolean shows(String text) {
		for (String line : g.panel()) if (line.endsWith(text)) return true;
		return false;
	}

	private void go(int action) {
		assertTrue("button " + action + " on " + GameDriver.STATES[g.state()], g.press(action));
		g.idle(1500);
	}

	private void toMenu() {
		g.idle(1500);
		go(17);
	}

	/** From the main menu: Play, the mode's button, through the start messages into the round. */
	private void play(int mode) {
		go(18);
		go(mode);
		// State 9 appears only in some modes and needs one extra go.
		if (g.state() == 9) go(5);
		go(5);
		assertTrue(g.waitFor(14, 5000));
	}

	/** Ends the round from the pause menu; returns the round's score. */
	private int endRound() {
		go(1);
		go(14);
		assertEquals(18, g.state());
		return g.board().getScore();
	}

	private void toMenuAfterGame() {
		go(5);
		if (g.waitFor(22, 7000)) go(5);
		assertEquals(1, g.state());
	}

	/** Saves the unlock level as GameController.saveProgress does, starts the app again, opens the main menu. */
	private void unlock(int level) {
		// Writes the "unlock" key straight into the activity's preferences.
		g.activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("unlock", level).commit();
		relaunch();
		toMenu();
	}

	private void relaunch() {
		// Ends the old activity through pause, stop and destroy before GameDriver launches a new
		// one.
		g.controller.pause().stop().destroy();
		g = new GameDriver();
		g.idle(100);
	}

	private String codes() {
		StringBuilder out = new StringBuilder();
		for (int r = 0; r < 5; r++) for (int c = 0; c < 5; c++) out.append(g.card(c, r).toCode());
		return out.toString();
	}
}
