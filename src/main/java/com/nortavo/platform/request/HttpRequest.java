/*
 * Sends a form POST on a new thread per call and brings every outcome back to the main looper. A
 * transport failure or non-2xx status becomes a network WMError, and text that is not JSON becomes
 * the parse error. Valid JSON goes to the subclass's parseResponse, which answers through
 * listener. listener is replaced at the start of each send, so an instance carries one request at
 * a time.
 */
package com.nortavo.platform.request;

import android.os.Handler;
import android.os.Looper;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form off the main thread and hands the reply, on the main thread, to parseResponse.
 * Subclasses read the JSON there and answer through listener.
 */
public abstract class HttpRequest {

	/** Hands each answer on to the caller's callback. */
	protected static final class ResponseListener {
		private final WMHttpCallback callback;

		ResponseListener(WMHttpCallback callback) {
			this.callback = callback;
		}

		public void onResponse(WMHttpEntity entity) {
			// A null callback turns every answer into a no-op.
			if (callback != null) callback.onSuccess(entity);
		}

		public void onResponse(WMError error) {
			if (callback != null) callback.onError(error);
		}
	}

	protected ResponseListener listener;

	protected abstract void parseResponse(JSONObject json);

	public void send(final String url, final Map<String, String> params, WMHttpCallback callback) {
		listener = new ResponseListener(callback);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = post(url, params);
				} catch (Exception e) {
					LogUtil.error("request failed, url=" + url + ", " + e);
					// Failures are posted to the main looper as well, so callbacks always run
					// there, never on the request thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Every failure in post, from a bad URL to a timeout or HTTP 500, ends
							// in this same error.
							listener.onResponse(new WMError(-40002, "网络异常，请检查网络后重试"));
						}
					});
					return;
				}
				final String reply = body;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						JSONObject json;
						try {
							// A reply that is not a JSON object, such as an HTML page served with
							// 200, is reported as the parse error, and parseResponse is not
							// called.
							json = new JSONObject(reply);
						} catch (JSONException e) {
							listener.onResponse(WMError.getRequestParseError());
							return;
						}
						parseResponse(json);
					}
				});
			}
		}).start();
	}

	private static String post(String url, Map<String, String> params) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Ten seconds to connect and fifteen between reads bound how long a dead server holds
			// the thread.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// A null params map posts an empty body; keys and values are URL-encoded by
			// buildQuery.
			byte[] form = MessageUtil.buildQuery(params == null ? new HashMap<String, String>() : params, true).getBytes("UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form);
			out.close();
			int code = connection.getResponseCode();
			// Only 2xx counts; 404 or 500 throws and becomes the network error.
			if (code < 200 || code >= 300) {
				throw new java.io.IOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1; ) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} finally {
			// Runs on every path, including the throws above.
			connection.disconnect();
		}
	}
}
