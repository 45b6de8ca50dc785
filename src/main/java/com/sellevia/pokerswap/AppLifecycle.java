package com.sellevia.pokerswap;

/**
 * Activity lifecycle work that is not the engine's.
 */
public final class AppLifecycle {
	/**
	 * Back in the app: the music comes back if the game had it playing (and the sound is on).
	 */
	public static void onRestart() {
		// pause() clears wanted, so music the game paused stays off here.
		if (MusicPlayer.isWanted()) {
			MusicPlayer.resume();
		}
	}
}
