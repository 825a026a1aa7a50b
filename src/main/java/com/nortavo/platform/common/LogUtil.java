/*
 * Logs under the tag "WMPlatformSDK": error and info print only when the static debug flag is set,
 * while debug follows ServerConfig.debugEnabled instead.
 */
package com.nortavo.platform.common;

import android.util.Log;

public final class LogUtil {

    public static boolean debug = false;

    public static void error(String content) {
        if (debug) Log.e("WMPlatformSDK", content);
    }

    public static void info(String content) {
        if (debug) Log.i("WMPlatformSDK", content);
    }

    public static void debug(String msg) {
        if (ServerConfig.debugEnabled) Log.d("WMPlatformSDK", msg);
    }

}
