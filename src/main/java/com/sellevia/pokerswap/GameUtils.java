/*
 * Provides static helpers: one lazily seeded Random, centering of a y object on half the screen or
 * surface size, and minute-second formatting.
 */
package com.sellevia.pokerswap;

import com.stickycoding.Rokon.y;

import java.util.Random;

public final class GameUtils {
	private static Random random;
	
	/**
	 * The first call seeds from the current time; later calls reuse the same generator.
	 */
	public static int nextRandom() {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
		return random.nextInt();
	}
	
	/**
	 * Types 1 and 2 center on half the screen width and type 3 on half the surface width; any
	 * other type returns offset unchanged.
	 */
	public static int alignX(y sprite, int offset, int type) {
		switch(type) {
			default:
				break;
			case 1:
			case 2:
				offset = AndroidPokerSwap.halfScreenWidth - sprite.n() / 2 + offset;
				break;
			case 3:
				offset = AndroidPokerSwap.halfSurfaceWidth - sprite.n() / 2 + offset;
				break;
		}
		return offset;
	}
	
	/**
	 * 125 gives 2'05", since seconds below 10 get a leading zero.
	 */
	public static String formatTime(int value) {
		final StringBuffer sb = new StringBuffer();
		int minutes = value / 60;
		int seconds = value - minutes * 60;
		sb.append(minutes);
		sb.append('\'');
		if (seconds < 10) {
			sb.append('0');
		}
		sb.append(seconds);
		sb.append('"');
		return sb.toString();
	}
	
	/**
	 * Unlike alignX, type 2 leaves offset unchanged here.
	 */
	public static int alignY(y sprite, int offset, int type) {
		switch(type) {
			default:
			case 2:
				break;
			case 1:
				offset = AndroidPokerSwap.halfScreenHeight - sprite.o() / 2 + offset;
				break;
			case 3:
				offset = AndroidPokerSwap.halfSurfaceHeight - sprite.o() / 2 + offset;
				break;
		}
		return offset;
	}
}
