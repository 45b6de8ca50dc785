package com.sellevia.pokerswap;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.miteRix.ads.server.AdServer;
import com.openfeint.api.ui.Dashboard;
import com.stickycoding.Rokon.h;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the game under Robolectric with the ad server stand-in
 * running, plays the session file named by -Dsession (one command a line: tap X Y, drag X1 Y1 X2 Y2,
 * wait MS, key back, key menu, dialog positive, dialog negative) and prints what a player would see
 * after each line, then what is new since the last line (activities started, finishing, dialog,
 * toast, sounds, music, sound switch, dashboard). -Dlicensed=true starts the licensed build. Without
 * a file it prints the splash screen and stops. Not a test: the README's test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GameSession {
	@Test
	public void play() throws Exception {
		// The port is opened before the game exists.
		AdServer.start(AdServer.PORT);
		// True only when -Dlicensed is "true", ignoring case.
		AndroidPokerSwap.licensingEnabled = Boolean.getBoolean("licensed");
		GameDriver game = new GameDriver();
		System.out.println("> start");
		System.out.print(game.describe());
		System.out.print(news(game));
		String session = System.getProperty("session", "");
		// With no -Dsession, the loop never runs and only the splash screen and "> end" are
		// printed.
		List<String> lines = session.isEmpty() ? List.of() : Files.readAllLines(Paths.get(session));
		for (String line : lines) {
			String[] word = line.trim().split("\\s+");
			// Blank and # lines are neither run nor echoed.
			if (word[0].isEmpty() || word[0].startsWith("#")) continue;
			switch (word[0]) {
				case "tap": game.tap(num(word[1]), num(word[2])); break;
				case "drag": game.drag(num(word[1]), num(word[2]), num(word[3]), num(word[4])); break;
				case "wait": game.idle(Long.parseLong(word[1])); break;
				// Any word other than "back" sends the menu key.
				case "key": game.key(word[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU); break;
				case "dialog":
					// shown is as of the last news call, so a dialog must have been printed before
					// it can be answered.
					if (shown == null) throw new IllegalStateException("no dialog showing: " + line);
					((AlertDialog) shown).getButton(word[1].equals("positive")
						? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
					game.idle(60);
					break;
				default: throw new IllegalArgumentException("unknown command: " + line);
			}
			// Echoed after running, so each block shows the state the command left.
			System.out.println("> " + line.trim());
			System.out.print(game.describe());
			System.out.print(news(game));
		}
		System.out.println("> end");
		System.out.println("leaderboard scores posted: " + com.a.a.a.e.posted);
		System.out.println("achievements unlocked: " + com.a.a.a.a.unlocked());
	}

	private Dialog shown;
	private boolean finishing;
	/**
	 * Null at first, so the first call always prints music and sound.
	 */
	private Boolean music, sound;
	private int toasts, sounds, dashboards;

	/** What changed since the last call, read from Robolectric's shadows and the stand-ins. */
	private String news(GameDriver game) throws Exception {
		StringBuilder out = new StringBuilder();
		Intent started;
		// Draining the queue prints each started activity once.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// A chooser carries its target in EXTRA_INTENT. For that case the target's recipients
			// and subject are printed, otherwise the data URI.
			Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
			out.append("  started: ").append(started.getAction()).append(inner == null
				? " " + started.getDataString() : " of " + inner.getAction() + " to "
				+ Arrays.toString(inner.getStringArrayExtra(Intent.EXTRA_EMAIL)) + ", subject \""
				+ inner.getStringExtra(Intent.EXTRA_SUBJECT) + "\"").append('\n');
		}
		// Printed once, however long the activity stays finishing.
		if (game.activity.isFinishing() && !finishing) {
			finishing = true;
			out.append("  activity finishing\n");
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		Dialog now = latest != null && latest.isShowing() ? latest : null;
		// shown follows every change, including to none, but only AlertDialogs are printed.
		if (now != shown && (shown = now) instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) now;
			out.append("  dialog: ").append(shadowOf(alert).getTitle()).append(" | ")
				.append(shadowOf(alert).getMessage()).append(" | buttons: positive \"")
				.append(alert.getButton(DialogInterface.BUTTON_POSITIVE).getText()).append("\", negative \"")
				.append(alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText()).append("\"\n");
		}
		// Only the newest toast's text is printed, even if several were shown since the last call.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		if (h.played.size() > sounds) {
			// Only the sounds added since the last call.
			out.append("  sounds played: ").append(String.join(", ", h.played.subList(sounds, h.played.size()))).append('\n');
			sounds = h.played.size();
		}
		MediaPlayer player = GameDriver.music();
		boolean playing = player != null && player.isPlaying();
		if (!Boolean.valueOf(playing).equals(music)) out.append((music = playing) ? "  music playing\n" : "  music stopped\n");
		if (!Boolean.valueOf(Sounds.isEnabled()).equals(sound)) out.append((sound = Sounds.isEnabled()) ? "  sound on\n" : "  sound off\n");
		if (Dashboard.openCount() > dashboards) {
			dashboards = Dashboard.openCount();
			out.append("  dashboard opened\n");
		}
		return out.toString();
	}

	private static float num(String word) {
		return Float.parseFloat(word);
	}
}
