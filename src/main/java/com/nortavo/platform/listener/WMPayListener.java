/*
 * Callbacks a pay call reports to: completion carries no data, and failure carries a WMError.
 */
package com.nortavo.platform.listener;

import com.nortavo.platform.model.WMError;

/**
 * 游戏实现的支付回调
 */
public interface WMPayListener {
	void onPayCompleted();

	void onPayFailed(WMError error);
}
