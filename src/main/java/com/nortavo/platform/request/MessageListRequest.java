/*
 * Fetches messages: on a success reply, the "list" array under "data" becomes WMMessage objects in
 * response.object. Base parsing sets the status fields first, and a failure reply reaches the
 * listener with only those.
 */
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
				// Messages come under "list", not under "rows" as in the other list requests.
				JSONArray rows = data.getJSONArray("list");
				LogUtil.error(rows.toString());
				// On a JSONException the catch below answers a parse error.
				ArrayList<WMMessage> messages = parseMessages(rows);
				response.object = messages;
			} catch (JSONException e) {
				e.printStackTrace();
				parseFailed();
			}
			// This is skipped after parseFailed, because it clears the listener once it has
			// answered the parse error.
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
	 * A null or empty array gives an empty list. If any row throws, the catch ends parsing and
	 * returns the messages built so far. Both id and has_read must be decimal strings ("0" gives
	 * 0); anything else throws NumberFormatException, which is caught the same way.
	 */
	private static ArrayList<WMMessage> parseMessages(JSONArray jsonMessages) {
		ArrayList<WMMessage> messages = new ArrayList<WMMessage>();
		if (jsonMessages != null && jsonMessages.length() > 0) {
			try {
				for (int i = 0; i < jsonMessages.length(); i++) {
					WMMessage message = new WMMessage();
					JSONObject jsonObject;
					jsonObject = (JSONObject) jsonMessages.get(i);
					message.setId(Integer.valueOf(jsonObject
							.getString("id")));
					message.setTitle(String.valueOf(jsonObject
							.getString("title")));
					message.setContent(String.valueOf(jsonObject
							.getString("content")));
					message.setHasRead(Integer.valueOf(jsonObject
							.getString("has_read")));
					message.setAddTime(String.valueOf(jsonObject
							.getString("add_time")));
					LogUtil.error(message.toString());
					messages.add(message);
				}
			} catch (Exception e) {
			}
		}
		return messages;
	}
}
