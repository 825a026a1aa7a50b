package com.nortavo.platform.request;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.model.WMGift;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Despite its name, fills response.object with a list of WMGift.
 */
public final class ArticleListRequest extends BaseRequest {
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
				ArrayList<WMGift> activityBlocks = parseArticles(rows);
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
	 * One malformed entry ends parsing, keeping the earlier ones. Null or empty input yields an
	 * empty list.
	 */
	private static ArrayList<WMGift> parseArticles(JSONArray jsonActivities) {
		ArrayList<WMGift> activityBlocks = new ArrayList<WMGift>();
		if (jsonActivities != null && jsonActivities.length() > 0) {
			try {
				for (int i = 0; i < jsonActivities.length(); i++) {
					WMGift activityBlock = new WMGift();
					JSONObject jsonObject;
					jsonObject = (JSONObject) jsonActivities.get(i);
					// id must be a numeric string, otherwise NumberFormatException ends the loop.
					activityBlock
							.setId(Integer.valueOf(jsonObject.getString("id")));
					activityBlock.setTitle(String.valueOf(jsonObject
							.getString("title")));
					activityBlock.setContent(String.valueOf(jsonObject
							.getString("content")));
					// The server's "descr" field becomes the gift's use method.
					activityBlock.setUseMethod(String.valueOf(jsonObject
							.getString("descr")));
					LogUtil.error(activityBlock.toString());
					activityBlocks.add(activityBlock);
				}
			} catch (Exception e) {
			}
		}
		return activityBlocks;
	}
}
