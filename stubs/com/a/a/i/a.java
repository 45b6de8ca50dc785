package com.a.a.i;

import android.content.Context;

import com.app.social.ResultHandler;
import com.app.social.SocialPayload;

/**
 * Stand-in for the social SDK's session (sign-in service; can't be had): plain, signs in at once,
 * no network.
 */
public final class a {
	private static a instance;
	private boolean signedIn;

	/** Initialises the session, signs in, then tells the delegate. */
	public static void a(Context context, SocialPayload settings, ResultHandler delegate) {
		instance = new a();
		instance.signedIn = true;
		delegate.onResult();
	}

	/** The session, or null before a(Context, ...). */
	public static a a() {
		return instance;
	}

	public boolean f() {
		return signedIn;
	}

	/** Called once init returns; the stand-in has nothing left to start. */
	public void o() {
	}
}
