/*
 * Fetches the user's profile: on a success reply, the "rows" object under "data" fills a
 * WMUserInfo that is placed in response.object. Base parsing sets the status fields first, and
 * failure replies reach the listener with only those. Unlike in the list requests, "rows" here is
 * an object, not an array.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.model.WMUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoRequest extends BaseRequest {
	@Override
	protected final void parseResponse(JSONObject json) {
		super.parseResponse(json);
		if (response.success) {
			LogUtil.error("fucking");
			JSONObject data;
			try {
				data = json.getJSONObject("data");
				LogUtil.error(data.toString());
				JSONObject rows = data.getJSONObject("rows");
				LogUtil.error(rows.toString());
				// Every key below is required. One missing key makes the reply a parse error.
				final WMUserInfo userInfo = new WMUserInfo();
				userInfo.setUid(String.valueOf(rows.getString("uid")));
				userInfo.setFace(String.valueOf(rows.getString("face")));
				userInfo.setUsername(String.valueOf(rows
						.getString("username")));
				userInfo.setMoney(String
						.valueOf(rows.getString("money")));
				userInfo.setKefuMobile(String.valueOf(rows
						.getString("kefuMobile")));
				userInfo.setKefuQQ(String.valueOf(rows
						.getString("kefuQQ")));
				userInfo.setKefuWechat(String.valueOf(rows
						.getString("kefuWechat")));
				userInfo
						.setTips1(String.valueOf(rows.getString("tips1")));
				userInfo
						.setTips2(String.valueOf(rows.getString("tips2")));
				userInfo.setVipLevel(String.valueOf(rows
						.getString("vipLevel")));
				userInfo.setVipNextLevel(String.valueOf(rows
						.getString("nextVipLevel")));
				userInfo.setVipProgress(String.valueOf(rows
						.getString("nextProcess")));
				// showPay is true only for the exact string "1"; "0", "true" or any other value
				// gives false.
				if ("1".equals(String.valueOf(rows.getString("showPay")))) {
					userInfo.setShowPay(true);
				} else {
					userInfo.setShowPay(false);
				}
				// getInt also accepts a numeric string such as "3". A value that is not a number
				// throws and takes the parse-error path.
				userInfo.setSign(rows.getInt("sign"));
				response.object = userInfo;
			} catch (JSONException e) {
				e.printStackTrace();
				parseFailed();
			}
			// After parseFailed the listener is null, so a failed parse is answered once, with the
			// error and not with the response.
			if (listener != null) {
				listener.onResponse(response);
			}
		} else {
			if (listener != null) {
				listener.onResponse(response);
			}
		}
	}
}
