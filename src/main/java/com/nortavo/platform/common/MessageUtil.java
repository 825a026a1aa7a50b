/*
 * Static helpers the SDK shares. They build the common request fields from GlobalState and the
 * device id, encode and decode the query form used for posts, and check player input. They also
 * make random account names and passwords and give UI feedback through toasts and dialogs. The
 * loading dialog lives in a single static slot, so showLoading and hideLoading pair up across
 * screens and a second showLoading closes the first.
 */
package com.nortavo.platform.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.openudid.WMOpenUDID_manager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共方法：请求参数、校验、提示框
 */
public final class MessageUtil {

	/**
	 * One generator shared by account names and passwords.
	 */
	private static final SecureRandom random = new SecureRandom();

	/** The one busy dialog; a new showLoading replaces it. */
	private static ProgressDialog loadingDialog;

	/**
	 * appkey, mid and channel, plus the login fields when a user is logged in.
	 */
	public static HashMap<String, String> getCommonParams() {
		GlobalState state = GlobalState.getInstance();
		// Built fresh on each call, so callers can add their own fields without touching anyone
		// else's map.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appkey", state.appKey);
		// mid is null until WMOpenUDID_manager.sync has run.
		params.put("mid", getMid());
		params.put("channel", state.channel);
		WMUser user = state.currentUser;
		// Without a logged-in user only appkey, mid and channel are sent.
		if (user != null) {
			params.put("uid", user.userId);
			params.put("username", user.userName);
			params.put("token", user.token);
			params.put("tokenTime", user.tokenTime);
			params.put("client", user.client);
		}
		return params;
	}

	public static String getMD5(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The digest becomes 32 lowercase hex characters, two per byte; b & 0xff turns a
				// negative byte such as -1 into 255, printed as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure, such as a missing MD5 provider, becomes an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	public static String getMid() {
		return WMOpenUDID_manager.getOpenUDID();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isMobileNO(String mobile) {
		// Eleven digits, starting with 1 and a second digit from 3 to 9: 13812345678 passes,
		// 12812345678 fails.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 真实姓名：2到15个汉字，少数民族姓名可含间隔号 */
	public static boolean isValidName(String name) {
		// The first and last characters must be CJK and up to 13 may sit between them, so a name
		// can never start or end with ·.
		return name != null && name.matches("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,13}[\\u4e00-\\u9fa5]$");
	}

	/** 用户名：4到20位字母、数字或下划线 */
	public static boolean isValidUserName(String userName) {
		return userName != null && userName.matches("^[A-Za-z0-9_]{4,20}$");
	}

	/** 密码：不含空白的可见ASCII字符，长度由 ServerConfig 另行检查 */
	public static boolean isValidPassword(String password) {
		// One or more characters from 0x21 to 0x7E, so a space or an empty string fails.
		return password != null && password.matches("^[\\x21-\\x7E]+$");
	}

	public static boolean needsPermissionRequest() {
		// Runtime permissions start at API 23 (M); below that the manifest grant is enough.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/** "a=1&b=2" as a map; null for a null query. */
	public static HashMap<String, String> parseQuery(String query, boolean decode) {
		if (query == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Empty pairs from "a=1&&b=2" or a trailing & are skipped. A pair without = gets an empty
		// value, a repeated key keeps its last value, and only the first = splits, so "a=b=c"
		// gives a -> b=c.
		for (String pair : query.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (decode) {
				try {
					key = URLDecoder.decode(key, "UTF-8");
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
					LogUtil.error("parseQuery:" + e);
				}
			}
			map.put(key, value);
		}
		return map;
	}

	/** The map as "k=v&k2=v2"; a null value is sent as empty. */
	public static String buildQuery(Map<String, String> map, boolean encode) {
		StringBuilder query = new StringBuilder();
		// Pairs come out in the map's iteration order, which for a HashMap is not insertion order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue() == null ? "" : entry.getValue();
			if (encode) {
				try {
					key = URLEncoder.encode(key, "UTF-8");
					value = URLEncoder.encode(value, "UTF-8");
				} catch (Exception e) {
					LogUtil.error("buildQuery:" + e);
				}
			}
			// The separator goes before every pair but the first, so an empty map gives an empty
			// string.
			if (query.length() > 0) query.append('&');
			query.append(key).append('=').append(value);
		}
		return query.toString();
	}

	public static void runOnUiThread(Context context, Runnable runnable) {
		// An activity runs the runnable at once when already on its UI thread; the Handler path
		// always posts it for later.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(runnable);
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Saves the given part of the activity's window as a PNG in the pictures folder.
	 */
	public static boolean saveScreenshot(Activity activity, String fileName, int width, int height, int x, int y) {
		// createBitmap throws on a zero or negative size, so such a request is refused up front.
		if (width <= 0 || height <= 0) {
			return false;
		}
		try {
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Shifting by -x, -y draws window point (x, y) at the bitmap origin: a 200x100 capture
			// at (50, 20) holds window pixels 50..249 by 20..119.
			canvas.translate(-x, -y);
			decor.draw(canvas);
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// If the pictures folder cannot be made, nothing is written and false is returned.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return false;
			}
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Any failure while drawing, opening or writing is logged and reported as false.
			LogUtil.error("saveScreenshot:" + e);
			return false;
		}
	}

	public static String generateAccountName() {
		// 10000000 plus a value in [0, 90000000) always has 8 digits, giving wm10000000 to
		// wm99999999.
		return "wm" + (10000000 + random.nextInt(90000000));
	}

	public static String generatePassword() {
		// 32 characters; l, o, 0 and 1 are not among them.
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		// At least 8 and at least the server minimum, then capped by the maximum: min 6 and max 16
		// give 8, min 10 gives 10, and max 6 gives 6 even though that is below 8.
		int length = Math.min(Math.max(8, ServerConfig.pwdMinLength), ServerConfig.pwdMaxLength);
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < length; i++) {
			password.append(chars.charAt(random.nextInt(chars.length())));
		}
		return password.toString();
	}

	public static void showToast(final String message) {
		final Context context = GlobalState.getInstance().mContext;
		// Nothing is shown before GlobalState has a context, or for an empty message.
		if (context == null || isEmpty(message)) {
			return;
		}
		runOnUiThread(context, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showLoading(Context context, String message) {
		// Any earlier dialog is closed first, so at most one is ever tracked.
		hideLoading(context);
		// A finishing activity can no longer show a window, so nothing is shown and loadingDialog
		// stays null.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(message);
		// Not cancelable: it stays until hideLoading, which the pay answers call before reporting.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public static void hideLoading(Context context) {
		if (loadingDialog != null) {
			try {
				// dismiss can throw once the dialog's window is gone; the slot is cleared either
				// way.
				loadingDialog.dismiss();
			} catch (Exception e) {
				LogUtil.error("hideLoading:" + e);
			}
			loadingDialog = null;
		}
	}

	/** One button; a null title shows none. */
	public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		// Not cancelable, so this button is the only way out; with a null listener it just
		// dismisses.
		builder.setPositiveButton("确定", listener);
		builder.show();
	}

	/** OK and cancel, both reported to the listener. */
	public static void showConfirmDialog(Context context, String title, String message, String okText, DialogInterface.OnClickListener listener) {
		// Both buttons share one listener, which tells them apart by the which argument; back
		// cancels this dialog without calling the listener.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, listener).setNegativeButton("取消", listener).show();
	}
}
