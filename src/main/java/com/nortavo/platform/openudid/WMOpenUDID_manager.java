/*
 * Keeps one device id. sync reads it from SharedPreferences or, on first run, makes a random UUID
 * without dashes (32 hex characters), stores it and caches it in a static field; getOpenUDID
 * returns null until then.
 */
package com.nortavo.platform.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识：第一次生成后保存在 SharedPreferences，之后一直使用同一个
 */
public final class WMOpenUDID_manager {

	private static final String PREFS_NAME = "wm_openudid";
	private static final String PREFS_KEY = "openudid";

	private static String openUDID = null;

	public static void sync(Context context) {
		// A null context leaves any cached id as it was.
		if (context == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String stored = prefs.getString(PREFS_KEY, null);
		if (stored == null) {
			stored = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is on disk before it is used.
			prefs.edit().putString(PREFS_KEY, stored).commit();
		}
		openUDID = stored;
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
