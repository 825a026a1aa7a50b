/*
 * Fetches gift entries and, on a success reply, puts the parsed list in response.object. Base
 * parsing sets the status fields first. A success reply without "data" or its "rows" array goes to
 * parseFailed, which answers a parse error and clears the listener, so the later listener check
 * sends nothing more.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.model.WMGift;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
				ArrayList<WMGift> gifts = parseGifts(rows);
				response.object = gifts;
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
	 * A null or empty array gives an empty list. If any row throws, the catch ends the loop and
	 * returns the gifts built so far. A row throws when it is not an object or lacks a key, or
	 * when its id is not a decimal string ("12" gives 12).
	 */
	private static ArrayList<WMGift> parseGifts(JSONArray jsonGifts) {
		ArrayList<WMGift> gifts = new ArrayList<WMGift>();
		if (jsonGifts != null && jsonGifts.length() > 0) {
			try {
				for (int i = 0; i < jsonGifts.length(); i++) {
					WMGift gift = new WMGift();
					JSONObject jsonObject;
					jsonObject = (JSONObject) jsonGifts.get(i);
					gift
							.setId(Integer.valueOf(jsonObject.getString("id")));
					gift.setTitle(String.valueOf(jsonObject
							.getString("title")));
					gift.setContent(String.valueOf(jsonObject
							.getString("content")));
					gift.setUseMethod(String.valueOf(jsonObject
							.getString("descr")));
					LogUtil.error(gift.toString());
					gifts.add(gift);
				}
			} catch (Exception e) {
			}
		}
		return gifts;
	}
}
