/*
 * Loads the sound effects and plays at most one per playQueued call: play queues a sound when its
 * priority ties or beats the one already queued, and playQueued plays it and clears the queue.
 * load must run before any effect field is used, because it creates each effect from its asset
 * path and resets the queue. The enabled flag is changed together with the static k.a() and k.b()
 * calls in setEnabled, toggleEnabled and load.
 */
package com.sellevia.pokerswap;

public final class Sounds {
	
	private static com.stickycoding.Rokon.k audioManager;
	private static boolean enabled = true;
	/**
	 * hasPending and pendingPriority are reset together by clearQueue, playQueued and load.
	 */
	private static boolean hasPending;
	private static com.stickycoding.Rokon.h queued;
	private static int pendingPriority;

	public static com.stickycoding.Rokon.h chip;
	public static com.stickycoding.Rokon.h selectCard;
	public static com.stickycoding.Rokon.h dropCard;
	public static com.stickycoding.Rokon.h cardSlide;
	public static com.stickycoding.Rokon.h shuffle;
	public static com.stickycoding.Rokon.h multiplier;
	public static com.stickycoding.Rokon.h stone;
	public static com.stickycoding.Rokon.h mystery;
	public static com.stickycoding.Rokon.h lock;
	public static com.stickycoding.Rokon.h extraTime;
	public static com.stickycoding.Rokon.h good;
	public static com.stickycoding.Rokon.h excellent;
	public static com.stickycoding.Rokon.h awesome;
	public static com.stickycoding.Rokon.h scoreInc;
	public static com.stickycoding.Rokon.h scoreDec;
	public static com.stickycoding.Rokon.h goalReached;
	public static com.stickycoding.Rokon.h tick;
	public static com.stickycoding.Rokon.h timeIsUp;
	public static com.stickycoding.Rokon.h roundComplete;
	public static com.stickycoding.Rokon.h roundFailed;
	public static com.stickycoding.Rokon.h gameOver;
	public static com.stickycoding.Rokon.h bestScore;

	public static void clearQueue() {
		hasPending = false;
		pendingPriority = 0;
	}
	
	/**
	 * Enabling calls k.b() and disabling calls k.a(); unlike toggleEnabled, no sound is played.
	 */
	public static void setEnabled(boolean enable) {
		enabled = enable;
		if (enable) {
			com.stickycoding.Rokon.k.b();
		} else {
			com.stickycoding.Rokon.k.a();
		}
	}
	
	/**
	 * Ties replace the queued sound: play(a, 2), then play(b, 1), then play(c, 2) leaves c queued.
	 * A null target is ignored.
	 */
	public static void play(com.stickycoding.Rokon.h target, int priority) {
		if (target != null && (!hasPending || priority >= pendingPriority)) {
			queued = target;
			hasPending = true;
			pendingPriority = priority;
		}
	}
	
	public static void playQueued() {
		// Runs once per frame: plays the sound queued this frame and clears the queue so any priority
		// can be queued next.
		if (hasPending && queued != null) {
			queued.a();
			hasPending = false;
			pendingPriority = 0;
		}
	}
	
	/**
	 * Sets enabled to true and calls k.b() before creating the effects, so the flag and the k
	 * state agree after loading.
	 */
	public static void load() {
		enabled = true;
		audioManager = new com.stickycoding.Rokon.k();
		com.stickycoding.Rokon.k.b();
		hasPending = false;
		pendingPriority = 0;
		queued = null;
		
		chip = audioManager.a("audio/chip.ogg");
		selectCard = audioManager.a("audio/selectcard.ogg");
		dropCard = audioManager.a("audio/dropcard.ogg");
		cardSlide = audioManager.a("audio/cardslide.ogg");
		shuffle = audioManager.a("audio/shuffle.ogg");
		multiplier = audioManager.a("audio/multiplier.ogg");
		stone = audioManager.a("audio/stone.ogg");
		mystery = audioManager.a("audio/mystery.ogg");
		lock = audioManager.a("audio/lock.ogg");
		extraTime = audioManager.a("audio/extratime.ogg");
		good = audioManager.a("audio/good.ogg");
		excellent = audioManager.a("audio/excellent.ogg");
		awesome = audioManager.a("audio/awesome.ogg");
		scoreInc = audioManager.a("audio/scoreinc.ogg");
		scoreDec = audioManager.a("audio/scoredec.ogg");
		goalReached = audioManager.a("audio/goalreached.ogg");
		tick = audioManager.a("audio/tick.ogg");
		timeIsUp = audioManager.a("audio/timeisup.ogg");
		roundComplete = audioManager.a("audio/roundcomplete.ogg");
		roundFailed = audioManager.a("audio/roundfailed.ogg");
		gameOver = audioManager.a("audio/gameover.ogg");
		bestScore = audioManager.a("audio/bestscore.ogg");
	}

	
	
	/**
	 * Turning sound on plays chip at once, outside the queue; the method returns the new state.
	 */
	public static boolean toggleEnabled() {
		enabled = !enabled;
		if (enabled){
			com.stickycoding.Rokon.k.b();
			chip.a();
		}else{
			com.stickycoding.Rokon.k.a();
		}
		return enabled;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
}
