/*
 * Writes one string to private SharedPreferences. The auto-login name from ServerConfig serves as
 * both the file name and the key.
 */
package com.nortavo.platform.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.ServerConfig;

public final class WMPrefsHelper {

	/**
	 * sharedPreferences存储信息，可以是自动登陆存储
	 */
	public static void saveString(Context context,String value) {

		String fileName = ServerConfig.autoLoginPrefsName;
		String key = ServerConfig.autoLoginPrefsName;
		if (context == null) {
			LogUtil.error("context is null, can not getSharedPreferences");
			return;
		}

		if (fileName == null) {
			LogUtil.error("fileName is null, can not getSharedPreferences");
			return;
		}

		if (key == null) {
			LogUtil.error("key is null, can not putString to sharedPreferences");
			return;
		}

		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning. A missing context or name makes the method
		// return early after logging, with nothing stored.
		editor.commit();
	}


}
