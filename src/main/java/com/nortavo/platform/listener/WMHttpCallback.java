/*
 * Result sink for an HTTP request: onSuccess receives the parsed entity and onError the failure.
 */
package com.nortavo.platform.listener;

import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;

/**
 * HTTP请求完成回调
 */
public abstract class WMHttpCallback {
	public abstract void onSuccess(WMHttpEntity entity);
	public abstract void onError(WMError error);
}
