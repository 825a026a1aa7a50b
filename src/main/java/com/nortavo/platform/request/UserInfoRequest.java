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
				// Unlike the list requests, "rows" here is a single object.
				JSONObject rows = data.getJSONObject("rows");
				LogUtil.error(rows.toString());
				// Every key below is required. One missing key makes the reply a parse error.
				final WMUserInfo activityBlocks = new WMUserInfo();
				activityBlocks.setUid(String.valueOf(rows.getString("uid")));
				activityBlocks.setFace(String.valueOf(rows.getString("face")));
				activityBlocks.setUsername(String.valueOf(rows
						.getString("username")));
				activityBlocks.setMoney(String
						.valueOf(rows.getString("money")));
				activityBlocks.setKefuMobile(String.valueOf(rows
						.getString("kefuMobile")));
				activityBlocks.setKefuQQ(String.valueOf(rows
						.getString("kefuQQ")));
				activityBlocks.setKefuWechat(String.valueOf(rows
						.getString("kefuWechat")));
				activityBlocks
						.setTips1(String.valueOf(rows.getString("tips1")));
				activityBlocks
						.setTips2(String.valueOf(rows.getString("tips2")));
				activityBlocks.setVipLevel(String.valueOf(rows
						.getString("vipLevel")));
				activityBlocks.setVipNextLevel(String.valueOf(rows
						.getString("nextVipLevel")));
				activityBlocks.setVipProgress(String.valueOf(rows
						.getString("nextProcess")));
				// Only the exact text "1" enables payment. Any other value, including "true",
				// disables it.
				if ("1".equals(String.valueOf(rows.getString("showPay")))) {
					activityBlocks.setShowPay(true);
				} else {
					activityBlocks.setShowPay(false);
				}
				// sign is read as an int, while the other fields are kept as strings.
				activityBlocks.setSign(rows.getInt("sign"));
				response.object = activityBlocks;
			} catch (JSONException e) {
				e.printStackTrace();
				parseFailed();
			}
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
