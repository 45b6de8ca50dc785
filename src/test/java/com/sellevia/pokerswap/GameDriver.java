package com.sellevia.pokerswap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.l;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: starts AndroidPokerSwap as the system starts a launcher activity, feeds it
 * touches, keys and time, and reads back what a player would see from the game and the engine
 * stand-in. Used by the start command (GameSession) and by the tests.
 */
public final class GameDriver {
	/**
	 * Indexed by the game's state number; describe() prints "state n" past the end.
	 */
	static final String[] STATES = {"splash", "main menu", "high scores", "options", "how to play",
		"credits", "upsell", "rating reminder", "mode selection", "round start", "get ready",
		"start round", "pause menu", "board in", "play round", "drag card", "swap cards",
		"cancel drag", "end of round", "card info", "end of game", "interstitial", "after interstitial"};
	/**
	 * Indexed by hotspot action id; the tests use these numbers directly.
	 */
	static final String[] ACTIONS = {"sound", "pause/back", "prev", "back", "next", "go", "quick game",
		"3-round game", "survival", "zen mode", "how to play", "high scores", "get pro", "resume",
		"end round", "exit game", "save and quit", "start", "play", "continue", "leaderboards", "options",
		"credits", "feedback", "tell a friend", "rate it", "web site"};
	/**
	 * Rank 0-12 indexes RANKS, suit 0-3 SUITS; rank 12 with suit 0 prints "AS".
	 */
	static final String RANKS = "23456789TJQKA", SUITS = "SHCD";
	/**
	 * Indexed by card kind; a kind past 5 throws in describe().
	 */
	static final String[] KINDS = {"", " locked", " mystery", " stone", " x2", " +time"};

	public final ActivityController<AndroidPokerSwap> controller;
	public final AndroidPokerSwap activity;
	private List<String> panelLines = new ArrayList<String>();
	private int textSeen;

	public GameDriver() {
		// Robolectric restarts the clock for each test; the tap debounce keeps the last tap's time.
		try {
			Field last = AndroidPokerSwap.class.getDeclaredField("lastEventTime");
			last.setAccessible(true);
			last.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The system grants the manifest's install-time permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Robolectric's MediaPlayer plays only sources it knows: let it know the music asset.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		controller = Robolectric.buildActivity(AndroidPokerSwap.class, launch).setup();
		activity = controller.get();
		// Runs messages already due, without moving the clock.
		idle(0);
	}

	public void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Callers give 320x480 coordinates; x is scaled by f.b / 320 and y by f.c / 480.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * f.b / 320f, y * f.c / 480f, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The clock moves only on idle, so down and up get different times.
		idle(60);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(60);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		idle(100);
		// Five moves, each a fifth further: x from 0 to 100 goes 20, 40, 60, 80, 100.
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			idle(40);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(60);
	}

	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(60);
	}

	/** Taps the centre of the first hotspot on screen with this action id; false when none shows. */
	public boolean press(int action) {
		for (l spot : f.i().hotspots) {
			// Hidden hotspots are skipped; the first match in list order wins.
			if (spot.a() == action && spot.sprite.visible) {
				RectF r = spot.bounds();
				tap(r.centerX(), r.centerY());
				return true;
			}
		}
		return false;
	}

	/** Waits (in game time) until the game reaches the state, at most maxMs; true when it did. */
	public boolean waitFor(int state, long maxMs) {
		// Checks every 100 ms of game time: maxMs 5000 gives 51 checks plus a final one.
		for (long t = 0; t <= maxMs; t += 100) {
			if (state() == state) return true;
			idle(100);
		}
		return state() == state;
	}

	public GameController game() {
		return GameController.instance;
	}

	public int state() {
		// Private fields read by name; a renamed field fails at run time.
		return (Integer) get(game(), "state");
	}

	public SwapBoard board() {
		return (SwapBoard) get(game(), "scoreKeeper");
	}

	public Card card(int col, int row) {
		// The board is indexed [row][col].
		return ((Card[][]) get(board(), "board"))[row][col];
	}

	/** Lines of the message panel as last drawn, or none while the panel is off screen. */
	public List<String> panel() {
		TextOverlay overlay = game().menu.textPanel;
		ShadowCanvas canvas = shadowOf((Canvas) get(overlay, "canvas"));
		int count = canvas.getTextHistoryCount();
		if (count > textSeen) {
			// A redraw always clears and starts again from the top: keep the last batch only.
			int start = textSeen;
			// Only text drawn since the last call is scanned.
			for (int i = textSeen + 1; i < count; i++) {
				if (canvas.getDrawnTextEvent(i).y < canvas.getDrawnTextEvent(i - 1).y) start = i;
			}
			panelLines = new ArrayList<String>();
			for (int i = start; i < count; i++) panelLines.add(canvas.getDrawnTextEvent(i).text);
			textSeen = count;
		}
		// Lines are kept while hidden; a hidden panel returns a new empty list.
		boolean shown = overlay.getSprite().visible && !overlay.getSprite().w();
		return shown ? panelLines : new ArrayList<String>();
	}

	public String describe() {
		StringBuilder out = new StringBuilder();
		int state = state();
		out.append("screen: ").append(state < STATES.length ? STATES[state] : "state " + state).append('\n');
		for (l spot : f.i().hotspots) {
			if (!spot.sprite.visible) continue;
			RectF r = spot.bounds();
			// Hotspots wholly off the 320x480 screen are left out.
			if (r.right <= 0 || r.left >= 320 || r.bottom <= 0 || r.top >= 480) continue;
			int id = spot.a();
			// An unknown id prints with an empty name.
			out.append(String.format("  button %d %s at %d %d%n", id,
				id >= 0 && id < ACTIONS.length ? ACTIONS[id] : "", (int) r.centerX(), (int) r.centerY()));
		}
		for (String line : panel()) out.append("  | ").append(line).append('\n');
		// States 13-19, board in through card info, have the board on screen.
		if (state >= 13 && state <= 19) {
			SwapBoard board = board();
			out.append(String.format("  score %d  goal %d  time left %d s  round %d%n", board.getScore(),
				board.getTargetScore(), board.getSecondsLeft(), board.getRound()));
			out.append("  card centres: columns at x");
			for (int i = 0; i < 5; i++) out.append(' ').append(centreX(i));
			out.append(", rows at y");
			for (int i = 0; i < 5; i++) out.append(' ').append(centreY(i));
			out.append('\n');
			for (int row = 0; row < 5; row++) {
				out.append("  ");
				for (int col = 0; col < 5; col++) {
					Card card = card(col, row);
					String marks = (card.isRowMarked() ? "r" : "") + (card.isColumnMarked() ? "c" : "");
					int rank = card.getRank(), suit = card.getSuit();
					// A rank or suit out of range prints "--".
					String face = rank >= 0 && rank < 13 && suit >= 0 && suit < 4 ? RANKS.charAt(rank) + "" + SUITS.charAt(suit) : "--";
					// Padding to 14 keeps the columns lined up, e.g. "AS x2*rc".
					out.append(String.format("%-14s", face
						+ KINDS[card.getKind()] + (marks.isEmpty() ? "" : "*" + marks)));
				}
				out.append('\n');
			}
		}
		// Null when the game runs without ads.
		if (AndroidPokerSwap.adView != null) {
			ImageView banner = banner(AndroidPokerSwap.adView);
			out.append(String.format("  ad banner: %s, lifted %d px%n", banner == null ? "none"
				: "image " + ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() + "x"
				+ ((BitmapDrawable) banner.getDrawable()).getBitmap().getHeight(), lift()));
		}
		return out.toString();
	}

	/** The ad view's bottom margin: adHeight while the interstitial lifts it, else 0. */
	public int lift() {
		// Assumes the ad view sits in a RelativeLayout.
		return ((RelativeLayout.LayoutParams) AndroidPokerSwap.adView.getLayoutParams()).bottomMargin;
	}

	/** The newest image view showing a bitmap inside the view, or null. */
	public static ImageView banner(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			return (ImageView) view;
		}
		ImageView found = null;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView inner = banner(((ViewGroup) view).getChildAt(i));
				// Later matches replace earlier ones: the last found depth-first, in child order,
				// wins.
				if (inner != null) found = inner;
			}
		}
		return found;
	}

	public int centreX(int col) {
		// Columns are measured on row 0, rows on column 0.
		return card(col, 0).getScreenX() + (int) Textures.faceRegion.a() / 2;
	}

	public int centreY(int row) {
		return card(0, row).getScreenY() + Card.getCardHeight() / 2;
	}

	/** The music's MediaPlayer, or null when the build started none. */
	public static MediaPlayer music() throws ReflectiveOperationException {
		Field field = MusicPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		// Null when prepare() failed.
		return (MediaPlayer) field.get(null);
	}

	static Object get(Object target, String name) {
		try {
			// getDeclaredField looks only at the runtime class, not its superclasses.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
