package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's callback (can't be had): plain interface.
 */
public interface LicenseCheckerCallback {
	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	/** The game names no value and the stand-in reports none. */
	enum ApplicationErrorCode {
	}
}
