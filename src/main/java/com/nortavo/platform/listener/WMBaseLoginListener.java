/*
 * Wraps the game's login listener. On success it may show the notice popup and may schedule the
 * delayed ID-card check, then shows the float panel and forwards to the listener held in
 * GlobalState. Failures are forwarded unchanged.
 */
package com.nortavo.platform.listener;

import android.app.Activity;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.AlarmScheduler;
import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMNoticeDialog;
import com.nortavo.platform.model.WMUser;

/**
 * 登录监听的基类，用于替换传入的监听器，并在此处理弹公告
 */
public class WMBaseLoginListener {
	protected WMNoticeDialog notice = null; // 公告窗口

	public WMBaseLoginListener() {
		super();
		notice = new WMNoticeDialog();
	}

	// * 登录完成回调
	public void onLoginCompleted(WMUser user) {
		if (ServerConfig.sdkNewsPos == 0) {
			// The context stored in GlobalState must be an Activity for this cast. The listener is
			// null, so dismissing the notice forwards nothing; the forward happens at the end of
			// this method instead.
			notice.show((Activity) GlobalState.getInstance().mContext, null);
		}
		// 证后登录弹窗广播
		if (ServerConfig.certLoginCheck == 1) {
			LogUtil.error("CERT_LOGIN_CHECK:setAlarm,"+ ServerConfig.certLoginDelayTime);
			AlarmScheduler.scheduleAlarm(ServerConfig.certLoginDelayTime,
					WMIDCardReceiver.class);
		}
		WMPlatform.getInstance().showFloatPanel();
		GlobalState.getInstance().loginListener.onLoginCompleted(user);
	}

	// * 登录失败回调
	public void onLoginFailed(WMError error) {
		GlobalState.getInstance().loginListener.onLoginFailed(error);
	}
}
