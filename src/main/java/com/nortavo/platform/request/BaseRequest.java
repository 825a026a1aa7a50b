package com.nortavo.platform.request;

import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest extends HttpRequest {
	protected WMHttpEntity response = new WMHttpEntity();

	@Override
	protected void parseResponse(JSONObject json) {
		try {
			boolean success = false;
			// errno is required, and only 0 means success.
			int status = json.getInt("errno");// errno,errmsg
			response.status = status + "";

			// Falls back to "error". If neither key exists, parsing fails before success is set.
			if (json.has("errmsg")) {
				response.message = json.getString("errmsg");
			} else {
				response.message = json.getString("error");
			}
			success = status == 0;

			response.success = success;
			response.jsonData = json;
			// an empty "data" array leaves jsonExtra unset
			if (!json.isNull("data") && !"[]".equals(json.getString("data"))) {
				response.jsonExtra = json.getJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			parseFailed();
		}
	}

	/**
	 * Hands the listener a parse error and drops it, so the subclass's own steps afterwards
	 * answer no one a second time.
	 */
	protected final void parseFailed() {
		if (listener != null)
			listener.onResponse(WMError.getRequestParseError());
		listener = null;
	}
}
