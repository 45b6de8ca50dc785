package com.sellevia.pokerswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.RectF;

import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.l;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the game's jobs rest on, played inside the running game: positions are set up in the
 * board's own save format (the 25 three-character Card codes in the "board" preference, read back
 * by SwapBoard.restoreState, the game's Continue).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GameRulesTest {
	/**
	 * Indexes give the save code's rank (0 to 12, bits 3 to 6) and suit (0 to 3, bits 7 to 8).
	 */
	private static final String RANKS = "23456789TJQKA", SUITS = "SHCD";
	// Action ids (GameDriver.ACTIONS) and states (GameDriver.STATES) used here.
	private static final int PAUSE = 1, GO = 5, SURVIVAL = 8, END_ROUND = 14,
		SAVE_QUIT = 16, START = 17, PLAY = 18, CONTINUE = 19;
	private static final int MAIN_MENU = 1, PLAY_ROUND = 14, END_OF_ROUND = 18, END_OF_GAME = 20;
	private SharedPreferences prefs;
	private GameDriver d;

	@Before
	public void setUp() {
		AndroidPokerSwap.licensingEnabled = false;
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AndroidPokerSwap", 0);
		prefs.edit().clear().commit();
	}

	/** A card's save code (Card.toCode's format): kind | rank << 3 | suit << 7; "7S4" is kind 4, "##" a stone. */
	private static String code(String card) {
		// A stone's code equals that of a kind-3 2 of spades: rank and suit are both 0.
		if (card.equals("##")) return "  3";
		// The third character is a single digit, so kind is 0 to 9. Only 0 to 7 stays inside bits
		// 0 to 2. A two-character card is kind 0.
		int kind = card.length() > 2 ? card.charAt(2) - '0' : 0;
		// << binds tighter than |. "%3d" pads every cell to three characters, so a board is 75.
		// For example, "7S4" gives 4 | 5 << 3 | 0 << 7 = 44, written " 44".
		return String.format("%3d", kind | RANKS.indexOf(card.charAt(0)) << 3 | SUITS.indexOf(card.charAt(1)) << 7);
	}

	private static String board(String cards) {
		StringBuilder b = new StringBuilder();
		// Runs of spaces are one separator, so rows may be set apart by double spaces. Cards go
		// row by row, cell = row * 5 + column.
		for (String card : cards.trim().split("\\s+")) b.append(code(card));
		return b.toString();
	}

	/** The hand in row 0 (or column 0); stones elsewhere but one card in each other row and column, never of the hand's rank in its line. */
	private static String lineBoard(String hand, boolean column) {
		String[] line = hand.split(" ");
		String[] cells = new String[25];
		Arrays.fill(cells, "##");
		Set<String> used = new HashSet<String>();
		// The hand's rank and suit are recorded without the kind digit, so fillers never repeat a
		// hand card.
		for (int i = 0; i < 5; i++) {
			cells[column ? i * 5 : i] = line[i];
			used.add(line[i].substring(0, 2));
		}
		// Filler i goes on the diagonal cell (i, i). It shares a row or column only with hand card
		// i, and its rank differs from that card's rank, so fillers never pair with the hand or
		// with each other.
		for (int i = 1; i < 5; i++) {
			// The scan has no bound. At most nine cards are ever used, so it always finds one of
			// the 52.
			for (int c = 0; ; c++) {
				String card = RANKS.charAt(c % 13) + "" + SUITS.charAt(c / 13);
				if (used.contains(card) || card.charAt(0) == line[i].charAt(0)) continue;
				used.add(card);
				cells[i * 6] = card;
				break;
			}
		}
		return board(String.join(" ", cells));
	}

	/** Per cell, row by row: r in a scoring row, c in a scoring column, b both, . neither. */
	private String marks() {
		StringBuilder s = new StringBuilder();
		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 5; col++) {
				Card c = d.card(col, row);
				s.append(c.isRowMarked() ? c.isColumnMarked() ? 'b' : 'r' : c.isColumnMarked() ? 'c' : '.');
			}
		}
		return s.toString();
	}

	private String codes() {
		StringBuilder s = new StringBuilder();
		// Same order and format as the "board" preference, so two snapshots compare cell by cell.
		for (int row = 0; row < 5; row++) for (int col = 0; col < 5; col++) s.append(d.card(col, row).toCode());
		return s.toString();
	}

	/** Stores the preferences (key, value pairs), starts the game and leaves the splash screen. */
	private void start(Object... kv) {
		SharedPreferences.Editor ed = prefs.edit();
		// Pairs are key then value. The value's type picks the putter, and any other type must be
		// a String.
		for (int i = 0; i < kv.length; i += 2) {
			String key = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof Integer) ed.putInt(key, (Integer) v);
			else if (v instanceof Long) ed.putLong(key, (Long) v);
			else if (v instanceof Boolean) ed.putBoolean(key, (Boolean) v);
			else ed.putString(key, (String) v);
		}
		// Committed before the game starts, so it reads these values on launch.
		ed.commit();
		d = new GameDriver();
		act(START);
		assertEquals(MAIN_MENU, d.state());
	}

	/** Continues a saved round (mode, round, elapsed ms, board) with the special cards' help already seen. */
	private void resume(int mode, int round, long time, String board, Object... more) {
		Object[] kv = {"unlock", 2, "cont", true, "mode", mode, "score", 0, "round", round, "time", time,
			"board", board, "hlplock", false, "hlphid", false, "hlpblock", false, "hlpmul", false, "hlpxtra", false};
		// Extra pairs come after the defaults. A repeated key's later put wins, so callers can
		// override "unlock" or "score".
		Object[] all = Arrays.copyOf(kv, kv.length + more.length);
		System.arraycopy(more, 0, all, kv.length, more.length);
		start(all);
		act(CONTINUE);
		act(GO);
		d.idle(200);
	}

	/** Taps the button once it shows and has stopped sliding. */
	private void act(int action) {
		RectF last = null;
		for (int i = 0; i < 100; i++) {
			RectF r = null;
			for (l spot : f.i().hotspots) if (spot.a() == action && spot.sprite.visible) r = spot.bounds();
			if (r != null && r.equals(last)) {
				d.tap(r.centerX(), r.centerY());
				return;
			}
			last = r;
			d.idle(100);
		}
		throw new AssertionError("no button " + action + "\n" + d.describe());
	}

	/** The message panel once it has slid in. */
	private String panel() {
		// Waits up to 50 × 100 ms. An empty panel line shows as "||".
		for (int i = 0; i < 50 && d.panel().isEmpty(); i++) d.idle(100);
		return String.join("|", d.panel());
	}

	private void endRound() {
		act(PAUSE);
		act(END_ROUND);
		assertEquals(END_OF_ROUND, d.state());
	}

	private void drag(int col1, int row1, int col2, int row2) {
		d.drag(d.centreX(col1), d.centreY(row1), d.centreX(col2), d.centreY(row2));
		// Each drag must be back in play within 2 s, so the next step starts from a settled board.
		assertTrue(d.waitFor(PLAY_ROUND, 2000));
	}

	@Test
	public void handsScoreInRowsAndColumnsAndMarkTheirCards() {
		start();
		// The table shows several rules. A x2 card doubles only a hand it scores in (2C4 adds
		// nothing), and two of them double twice (800). Stones break a hand, while locked and
		// mystery cards still count. A-2-3-4-5 is a straight, but Q-K-A-2-3 is not.
		String[] hands = {
			// hand (x2 = kind 4, 1 locked, 2 mystery, ## stone), score, its scoring cards
			"2S 5H 9C JD KD", "0", ".....",
			"7S 7H 2C 9D KD", "200", "xx...",
			"KS KH 2C 9D 7D", "200", "xx...",
			"9S 9H KC 2D 7D", "200", "xx...",
			"7S 7H 9C 9D KD", "500", "xxxx.",
			"KS KH 9C 9D 2D", "500", "xxxx.",
			"KS KH 9C 2D 2C", "500", "xx.xx",
			"7S 7H 7C 9D KD", "700", "xxx..",
			"KS KH KC 9D 7D", "700", "xxx..",
			"AS KH KC KD 7D", "700", ".xxx.",
			"9S TH JC QD KD", "1000", "xxxxx",
			"TS JH QC KD AD", "1000", "xxxxx",
			"AS 2H 3C 4D 5D", "1000", "xxxxx",
			"QS KH AC 2D 3D", "0", ".....",
			"2S 5S 9S JS KS", "1200", "xxxxx",
			"KS KH KC 7D 7C", "1500", "xxxxx",
			"7S 7H KC KD 7C", "1500", "xxxxx",
			"KS 9H 9C 9D 9S", "3000", ".xxxx",
			"5H 6H 7H 8H 9H", "6000", "xxxxx",
			"AH 2H 3H 4H 5H", "6000", "xxxxx",
			"7S 7H ## 9D KD", "200", "xx...",
			"7S ## ## 9D KD", "0", ".....",
			"7S1 7H2 2C 9D KD", "200", "xx...",
			"7S4 7H 2C 9D KD", "400", "xx...",
			"7S 7H 2C4 9D KD", "200", "xx...",
			"7S4 7H4 2C 9D KD", "800", "xx...",
		};
		for (int i = 0; i < hands.length; i += 3) {
			for (boolean column : new boolean[] {false, true}) {
				prefs.edit().putString("board", lineBoard(hands[i], column)).commit();
				// Reloads the board in place without restarting the game.
				d.board().restoreState(prefs);
				StringBuilder want = new StringBuilder(".........................");
				for (int k = 0; k < 5; k++) {
					if (hands[i + 2].charAt(k) == 'x') want.setCharAt(column ? k * 5 : k, column ? 'c' : 'r');
				}
				String what = hands[i] + (column ? " in a column" : " in a row");
				// The score is for the whole board. Fillers never score, by lineBoard's rule.
				assertEquals(what, Integer.parseInt(hands[i + 1]), d.board().getScore());
				assertEquals(what, want.toString(), marks());
			}
		}
		// A pair in row 0 and one in column 0 share the x2 card: both hands double.
		prefs.edit().putString("board", board("7S4 7H 2C 9D KD  7C ## ## ## ##  ## ## 3D ## ##"
			+ "  ## ## ## 4D ##  ## ## ## ## 5D")).commit();
		d.board().restoreState(prefs);
		// Each 200 pair is doubled to 400.
		assertEquals(800, d.board().getScore());
		assertEquals("br...c...................", marks());
	}

	@Test
	public void zenScoreEqualToTheBestIsFiledAfterItAndIsNoNewBest() {
		// The ten best Zen scores are "1z" to "10z", highest first.
		int[] old = {1500, 1000, 900, 800, 700, 600, 500, 400, 300, 200};
		Object[] list = new Object[20];
		for (int i = 0; i < 10; i++) {
			list[2 * i] = (i + 1) + "z";
			list[2 * i + 1] = old[i];
		}
		resume(3, 0, 0L, lineBoard("KS KH KC 7D 7C", false), list);
		d.idle(5000);
		endRound();
		// Zen has no timer, so no time bonus.
		assertEquals(1500, d.board().getScore());
		String text = panel();
		assertTrue(text, text.startsWith("End of Round||||Final Score: 1500|"));
		assertFalse(text, text.contains("unlocked"));
		act(GO);
		int[] now = new int[10];
		for (int i = 0; i < 10; i++) now[i] = prefs.getInt((i + 1) + "z", -1);
		// The equal 1500 lands in second place, and the old 200 drops out of the list.
		assertEquals("[1500, 1500, 1000, 900, 800, 700, 600, 500, 400, 300]", Arrays.toString(now));
		assertEquals(2, prefs.getInt("unlock", 0));
	}

	@Test
	public void lastOfThreeRoundsAddsTheTimeBonusReportsANewBestAndUnlocksSurvival() {
		// Mode 1, third round (index 2), 80 s already used, 2000 carried over. Starting at
		// "unlock" 1 lets the test see it rise to 2.
		resume(1, 2, 80000L, lineBoard("9S TH JC QD KD", false), "unlock", 1, "score", 2000);
		d.idle(1500);
		endRound();
		// The bonus is 10 points a second. For example, 5 s left gives 1050 for the round and 3050
		// in all.
		int left = d.board().getSecondsLeft(), round = 1000 + left * 10;
		assertTrue("seconds left " + left, left > 0 && left < 10);
		assertEquals(round, d.board().getScore());
		String text = panel();
		assertTrue(text, text.startsWith("End of Round 3|Time Bonus|" + left + " x 10||Round Score: " + round + "|"));
		act(GO);
		assertEquals(END_OF_GAME, d.state());
		text = panel();
		assertTrue(text, text.contains("New Best Score!||" + (2000 + round) + "||New mode unlocked:|Survival"));
		act(GO);
		assertEquals(2, prefs.getInt("unlock", 0));
		assertEquals(2000 + round, prefs.getInt("1t", 0));
		// After the interstitial the mode menu offers Survival.
		d.idle(5500);
		act(GO);
		act(PLAY);
		act(SURVIVAL);
		assertEquals(9, d.state());
	}

	@Test
	public void survivalGoesOnWhileTheGoalIsReachedAndEndsWhenItIsMissed() {
		// Round 2 (index 1): goal 1500, 50 s, all used up, so no time bonus; the full house just reaches it.
		resume(2, 1, 50000L, lineBoard("KS KH KC 7D 7C", false));
		// The whole time limit is already used, so the round ends on resume without a pause.
		assertEquals(END_OF_ROUND, d.state());
		assertEquals(1500, d.board().getTargetScore());
		String text = panel();
		assertTrue(text, text.contains("Round Goal: 1500|Round Score: 1500||Round complete!"));
		act(GO);
		SwapBoard board = d.board();
		// The round index is 0-based: 2 is "Round 3".
		assertEquals(2, board.getRound());
		assertEquals(2000, board.getTargetScore());
		assertEquals(55, board.getTimeLimit());
		text = panel();
		assertTrue(text, text.startsWith("Round 3|Goal:||Make at least|2000 pts||Time: 0'55\""));
		// A fresh deal scores under 800, and with at most 550 of time bonus misses the goal.
		act(GO);
		assertTrue(d.waitFor(PLAY_ROUND, 3000));
		endRound();
		text = panel();
		assertTrue(text, text.contains("Round Goal: 2000|") && text.contains("Round Failed!"));
		act(GO);
		assertEquals(END_OF_GAME, d.state());
		text = panel();
		assertTrue(text, text.contains("New highest round!|3"));
	}

	@Test
	public void saveAndContinueKeepTheBoardScoreRoundAndTime() {
		// Survival round 3 (goal 2000, 55 s), 10 s gone; moving the 7H up turns three kings into a full house.
		resume(2, 2, 10000L, board("KS KH KC 7D 2C  ## 2S ## ## ##  ## ## 3S ## ##  ## ## ## 4S ##  ## ## ## ## 7H"));
		// Three kings score 700.
		assertEquals(700, d.board().getScore());
		drag(4, 4, 4, 0);
		assertEquals(1500, d.board().getScore());
		d.idle(2000);
		act(PAUSE);
		// Read while paused, so the clock does not move between the two reads.
		String cards = codes();
		int left = d.board().getSecondsLeft();
		act(SAVE_QUIT);
		assertEquals(MAIN_MENU, d.state());
		// A new launch of the game continues the saved round.
		d.controller.pause().stop().destroy();
		d = new GameDriver();
		act(START);
		act(CONTINUE);
		int restored = d.board().getSecondsLeft();
		// The stored time is in ms and is cut to whole seconds. For example, 12400 ms gives 55 -
		// 12 = 43.
		assertEquals(55 - (int) (prefs.getLong("time", 0) / 1000), restored);
		// Allows one second of rounding between the live clock and the saved one.
		assertTrue(left + " then " + restored, Math.abs(left - restored) <= 1);
		String text = panel();
		assertTrue(text, text.startsWith("Round 3|Goal:|2000 pts||Remaining time:|" + GameUtils.formatTime(restored)));
		assertEquals(cards, codes());
		assertEquals(1500, d.board().getScore());
		assertEquals(2000, d.board().getTargetScore());
		act(GO);
		d.idle(2000);
		assertEquals(restored - 2, d.board().getSecondsLeft(), 1);
	}

	@Test
	public void continueKeepsTheFifteenSecondsOfAnExtraTimeCardUsedBeforeTheSave() {
		resume(0, 0, 80000L, lineBoard("2S 5H 9C JD KD", false), "usedxt", 1);
		// The base limit of 90 plus 15 from the card gives 105. With 80 s used, 25 are left.
		assertEquals(105, d.board().getTimeLimit());
		assertEquals(25, d.board().getSecondsLeft(), 1);
	}

	@Test
	public void lockedCardsStayStonesMoveMysteryStaysDownExtraTimeAddsFifteenSeconds() {
		resume(0, 0, 0L, board("7S1 2H ## ## ##  ## ## 3C ## JD  8H5 ## ## 4C ##  ## 8D ## ## 5C  ## ## ## 9S KS2"));
		String start = codes();
		assertEquals(0, d.board().getScore());
		// A locked card can't be picked up, nor a card dropped on it.
		drag(0, 0, 1, 0);
		// The first drag picks up the locked card; the second drops onto it.
		drag(1, 0, 0, 0);
		assertEquals(start, codes());
		// A stone moves like any card.
		drag(2, 0, 2, 1);
		assertEquals(code("3C"), d.card(2, 0).toCode());
		assertEquals(code("##"), d.card(2, 1).toCode());
		// The mystery card stays face down where it goes.
		drag(4, 4, 3, 4);
		assertEquals(code("KS2"), d.card(3, 4).toCode());
		assertFalse((Boolean) GameDriver.get(d.card(3, 4), "faceUp"));
		// The extra-time card scoring in a pair of eights adds 15 s once and becomes a plain card.
		d.idle(1000);
		int left = d.board().getSecondsLeft();
		// Moves 8D next to 8H5 in row 2, making the pair.
		drag(1, 3, 1, 2);
		d.idle(200);
		assertEquals(200, d.board().getScore());
		assertEquals(105, d.board().getTimeLimit());
		// The 8H5 in column 0, row 2, is now kind 0.
		assertEquals(0, d.card(0, 2).getKind());
		assertEquals(left + 15, d.board().getSecondsLeft(), 1);
	}
}
