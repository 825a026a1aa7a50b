/*
 * Hands the listener the base-parsed status, message and data without further parsing.
 */
package com.nortavo.platform.request;

import org.json.JSONObject;

public final class PassthroughRequest extends BaseRequest {

	@Override
	protected final void parseResponse(JSONObject json) {
		super.parseResponse(json);
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
