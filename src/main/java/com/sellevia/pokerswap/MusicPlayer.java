package com.sellevia.pokerswap;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Background music: one looping MediaPlayer on assets/audio/music.ogg. Volumes are percentages.
 * It only starts while the game's sound is on; wanted remembers whether the game asked for music,
 * so AppLifecycle brings it back only then.
 */
public final class MusicPlayer {
	private static Context context;
	private static Handler handler;
	private static MediaPlayer player;
	private static boolean wanted;

	/**
	 * Must run before prepare(), play() and the banner calls, which all use context or handler.
	 */
	public static void init(Context ctx, Activity activity, Handler uiHandler) {
		context = ctx;
		handler = uiHandler;
	}

	public static void prepare() {
		try {
			AssetFileDescriptor fd = context.getAssets().openFd("audio/music.ogg");
			player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// setDataSource has taken the file by this point, so the descriptor can close before
			// prepare().
			fd.close();
			player.setLooping(true);
			player.prepare();
		} catch (Exception e) {
			// Without a playable file the game runs without music.
			player = null;
		}
	}

	/**
	 * Starts the music at full volume on the handler's (UI) thread.
	 */
	public static void play() {
		// Message 0 carries the left and right volumes, 100 each, as arg1 and arg2.
		handler.obtainMessage(0, 100, 100).sendToTarget();
	}

	public static void play(int leftVolume, int rightVolume) {
		if (player != null) {
			// Percent to MediaPlayer's 0-1 scale: 100 gives 1.0, 50 gives 0.5.
			player.setVolume(leftVolume / 100f, rightVolume / 100f);
		}
		// Sets wanted even without a player or with the sound off.
		resume();
	}

	public static void pause() {
		// Cleared first, so AppLifecycle.onRestart leaves music off that the game paused.
		wanted = false;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public static void resume() {
		wanted = true;
		// With the sound off only wanted is recorded; the isPlaying check avoids a second start.
		if (player != null && Sounds.isEnabled() && !player.isPlaying()) {
			player.start();
		}
	}

	public static boolean isWanted() {
		return wanted;
	}

	/**
	 * Lifts the ad banner by adHeight (UiHandler message 1).
	 */
	public static void liftAdBanner() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * Drops the ad banner back (UiHandler message 2).
	 */
	public static void dropAdBanner() {
		handler.sendEmptyMessage(2);
	}
}
