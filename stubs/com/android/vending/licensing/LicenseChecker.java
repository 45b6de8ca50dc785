package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licensing library's checker (the licence server can't be had): plain, always
 * refuses. The answer comes later, on the main thread.
 */
public class LicenseChecker {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Ignored; the library checks replies with the key.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String key) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow();
			}
		});
	}

	/** Drops an answer not yet given. */
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
