package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's policy (can't be had): plain, holds nothing; the checker
 * stand-in refuses regardless.
 */
public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
