package com.sellevia.pokerswap;

import android.view.KeyEvent;

import com.miteRix.ads.server.AdServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the game under Robolectric with the ad server stand-in
 * running, plays the session file named by -Dsession (one command a line: tap X Y, drag X1 Y1 X2 Y2,
 * wait MS, key back, key menu) and prints what a player would see after each line. Without a file
 * it prints the splash screen and stops. Not a test: the README's test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GameSession {
	@Test
	public void play() throws Exception {
		AdServer.start(AdServer.PORT);
		GameDriver game = new GameDriver();
		System.out.println("> start");
		System.out.print(game.describe());
		String session = System.getProperty("session", "");
		List<String> lines = session.isEmpty() ? List.of() : Files.readAllLines(Paths.get(session));
		for (String line : lines) {
			String[] word = line.trim().split("\\s+");
			if (word[0].isEmpty() || word[0].startsWith("#")) continue;
			switch (word[0]) {
				case "tap": game.tap(num(word[1]), num(word[2])); break;
				case "drag": game.drag(num(word[1]), num(word[2]), num(word[3]), num(word[4])); break;
				case "wait": game.idle(Long.parseLong(word[1])); break;
				case "key": game.key(word[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU); break;
				default: throw new IllegalArgumentException("unknown command: " + line);
			}
			System.out.println("> " + line.trim());
			System.out.print(game.describe());
		}
		System.out.println("> end");
		System.out.println("leaderboard scores posted: " + com.a.a.a.e.posted);
		System.out.println("achievements unlocked: " + com.a.a.a.a.unlocked());
	}

	private static float num(String word) {
		return Float.parseFloat(word);
	}
}
