package com.app.core.util;

import com.app.core.net.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the social SDK's upload server (can't be had): plain, keeps the bytes in memory.
 */
public final class UploadClient {
	private static final UploadClient instance = new UploadClient();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public static UploadClient getInstance() {
		return instance;
	}

	/** Stores the bytes under the key, then answers 200 with the stored name. */
	public void upload(String key, String fileName, byte[] data, String mime, ResponseListener listener) {
		files.put(key, data);
		listener.onResponse(200, key + "/" + fileName);
	}

	/** The bytes last uploaded under the key, or null. */
	public byte[] get(String key) {
		return files.get(key);
	}
}
