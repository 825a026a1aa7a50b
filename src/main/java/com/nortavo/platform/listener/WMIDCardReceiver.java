/*
 * Handles the alarm that WMBaseLoginListener schedules after login. It posts the common parameters
 * to the ID-card check URL. When the reply status is "2" it opens WMCertActivity with src set to
 * 0, any other status does nothing, and errors are only logged.
 */
package com.nortavo.platform.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.PassthroughRequest;

import java.util.Map;

public class WMIDCardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive (Context context, Intent intent) {
		LogUtil.error("WMIDCardReceiver,onReceiver" + intent.getAction());
		// With no stored context or no logged-in user there is no one to check, so the broadcast
		// is dropped before any request is sent.
		if (null == GlobalState.getInstance().mContext ||
				null == GlobalState.getInstance().currentUser) return;
		Map<String, String> options = MessageUtil.getCommonParams();
		PassthroughRequest request = new PassthroughRequest();
		request.send(ServerConfig.checkIdcardUrl, options, new WMHttpCallback()
		{
			@Override
			public void onSuccess(WMHttpEntity entity) {
				if ("2".equals(entity.status)) {
					Intent intent = new Intent(GlobalState.getInstance().mContext, WMCertActivity.class);
					intent.putExtra("src", 0);
					GlobalState.getInstance().mContext.startActivity(intent);
				}
			}
			@Override
			public void onError(WMError error) {
				LogUtil.info("index error," + error.toString());
			}
		});
	}

}
