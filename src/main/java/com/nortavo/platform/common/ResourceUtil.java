/*
 * Looks resources up by name and type at run time in the context's own package, so the SDK's
 * screens find layouts, views, strings and the rest merged into the game's package. Every getter
 * is the same getIdentifier lookup with a different type, and each returns 0 when no resource has
 * that name, which callers must check before using the id.
 */
package com.nortavo.platform.common;

import android.content.Context;

/**
 * 按名称查找资源，资源随游戏打包在游戏自己的包名下
 */
public final class ResourceUtil {

	private static int find(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return find(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return find(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return find(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return find(context, name, "color");
	}

	public static int getDimenId(Context context, String name) {
		return find(context, name, "dimen");
	}

	public static int getStyleId(Context context, String name) {
		return find(context, name, "style");
	}
}
