/*
 * Carries an SDK error code and a message for the player to the game's callbacks. Each static
 * factory builds a new error with a fixed code and text, and toString gives the form the example
 * prints in its logs.
 */
package com.nortavo.platform.model;

/**
 * 错误信息：code 为负数的 SDK 错误码，message 为可展示给用户的文字
 */
public final class WMError {
	public int code;
	public String message;

	public WMError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static WMError getNotLoginError() {
		return new WMError(-10001, "请先登录");
	}

	public static WMError getPayInfoError() {
		return new WMError(-30001, "支付信息为空");
	}

	public static WMError getPayCancelError() {
		return new WMError(-30003, "取消支付");
	}

	public static WMError getRequestParseError() {
		return new WMError(-40001, "数据解析失败");
	}

	@Override
	public String toString() {
		return "WMError{code=" + code + ", message=" + message + "}";
	}
}
