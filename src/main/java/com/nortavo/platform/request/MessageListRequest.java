package com.nortavo.platform.request;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.model.WMMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageListRequest extends BaseRequest {
	@Override
	protected final void parseResponse(JSONObject json) {
		super.parseResponse(json);
		if (response.success) {
			LogUtil.error("fucking");
			JSONObject data;
			try {
				data = json.getJSONObject("data");
				LogUtil.error(data.toString());
				// Messages arrive under "list", not "rows" as in the other list requests.
				JSONArray rows = data.getJSONArray("list");
				LogUtil.error(rows.toString());
				// On a JSONException the catch below answers a parse error.
				ArrayList<WMMessage> activityBlocks = parseMessages(rows);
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

	/**
	 * Stops at the first entry that fails to parse and keeps those already added. Null or empty
	 * input returns an empty list.
	 */
	private static ArrayList<WMMessage> parseMessages(JSONArray jsonActivities) {
		ArrayList<WMMessage> activityBlocks = new ArrayList<WMMessage>();
		if (jsonActivities != null && jsonActivities.length() > 0) {
			try {
				for (int i = 0; i < jsonActivities.length(); i++) {
					WMMessage activityBlock = new WMMessage();
					JSONObject jsonObject;
					jsonObject = (JSONObject) jsonActivities.get(i);
					activityBlock.setId(Integer.valueOf(jsonObject
							.getString("id")));
					activityBlock.setTitle(String.valueOf(jsonObject
							.getString("title")));
					activityBlock.setContent(String.valueOf(jsonObject
							.getString("content")));
					// has_read is read as text and converted, so a non-numeric value ends parsing
					// here.
					activityBlock.setHasRead(Integer.valueOf(jsonObject
							.getString("has_read")));
					activityBlock.setAddTime(String.valueOf(jsonObject
							.getString("add_time")));
					LogUtil.error(activityBlock.toString());
					activityBlocks.add(activityBlock);
				}
			} catch (Exception e) {
			}
		}
		return activityBlocks;
	}
}
