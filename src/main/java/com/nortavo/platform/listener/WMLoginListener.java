/*
 * Callbacks the game hands to doLogin: onLoginCompleted gets the logged-in user, and onLoginFailed
 * gets the error.
 */
package com.nortavo.platform.listener;

import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMUser;

/**
 * 游戏实现的登录回调
 */
public interface WMLoginListener {
	void onLoginCompleted(WMUser user);

	void onLoginFailed(WMError error);
}
