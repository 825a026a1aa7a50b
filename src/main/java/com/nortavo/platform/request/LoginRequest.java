/*
 * Logs a user in: on a success reply, the fields of "data" fill a WMUser that is stored in
 * response.object.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.model.WMUser;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
	@Override
	protected final void parseResponse(JSONObject json) {
		super.parseResponse(json);
		if (response.success) {
			JSONObject data;
			try {
				data = json.getJSONObject("data");
				WMUser user = new WMUser();
				user.userId = data.getString("uid");
				user.userName = data.getString("username");
				user.tokenTime = data.getString("tokenTime");
				user.client = data.getString("client");
				user.token = data.getString("token");

				response.object = user;
			} catch (JSONException e) {
				// A missing key here does not call parseFailed, so the listener still gets a
				// success response with response.object unassigned.
				e.printStackTrace();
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
