/*
 * Parsed HTTP reply with public fields; WMIDCardReceiver, for one, compares status as a string
 * code.
 */
package com.nortavo.platform.model;

import org.json.JSONObject;

/**
 * HTTP请求的返回
 */
public final class WMHttpEntity {
	public boolean success;
	public String status;
	public String message;
	public JSONObject jsonData;
	public JSONObject jsonExtra;
	public Object object;
 }
