package com.nortavo.platform.request;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.model.ActivityBlock;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches activity blocks. On success, response.object holds the parsed list; a success reply
 * without its rows is a parse error. Otherwise only the base status fields are set.
 */
public final class ActivityListRequest extends BaseRequest {
	@Override
	protected final void parseResponse(JSONObject json) {
		super.parseResponse(json);
		if (response.success) {
			LogUtil.error("fucking");
			JSONObject data;
			try {
				data = json.getJSONObject("data");
				LogUtil.error(data.toString());
				JSONArray rows = data.getJSONArray("rows");
				LogUtil.error(rows.toString());
				// If "data" or its "rows" array is missing, the catch below answers a parse error.
				ArrayList<ActivityBlock> activityBlocks = parseActivities(rows);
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
 * Any bad entry ends the loop: earlier entries are kept, and that entry and later ones are
 * dropped. Null or empty input gives an empty list.
 */
private static ArrayList<ActivityBlock> parseActivities(
		JSONArray jsonActivities) {
	String packageName = "com.nortavo.platform.activity.";
	ArrayList<ActivityBlock> activityBlocks = new ArrayList<ActivityBlock>();
	if (jsonActivities != null && jsonActivities.length() > 0) {
		try {
			for (int i = 0; i < jsonActivities.length(); i++) {
				ActivityBlock activityBlock = new ActivityBlock();
				JSONObject jsonObject;
				jsonObject = (JSONObject) jsonActivities.get(i);
				activityBlock.setId(Integer.valueOf(jsonObject.getString("id")));
				activityBlock.setName(String.valueOf(jsonObject
						.getString("title")));
				activityBlock.setIcon(String.valueOf(jsonObject
						.getString("icon")));
				activityBlock.setPath(String.valueOf(jsonObject
						.getString("webUrl")));
				// The server sends a simple class name, e.g. "Foo" becomes
				// "com.nortavo.platform.activity.Foo".
				activityBlock.setClassName(packageName
						+ String.valueOf(jsonObject.getString("activity")));
				activityBlock.setWidth(Integer.valueOf(jsonObject
						.getInt("width")));
				activityBlock.setHeight(Integer.valueOf(jsonObject
						.getInt("height")));
				activityBlock.setHasNew(Integer.valueOf(jsonObject
						.getInt("hasNew")));
				activityBlocks.add(activityBlock);
			}
		} catch (Exception e) {
		}
	}
	return activityBlocks;
}
}
