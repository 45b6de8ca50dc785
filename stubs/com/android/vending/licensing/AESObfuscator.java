package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's obfuscator (can't be had): plain, holds nothing.
 */
public class AESObfuscator {
	/**
	 * Arguments ignored; the library derives its AES key from them.
	 */
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
