/*
 * Sends statistics as string key-value pairs to a server and only logs the outcome; callers get
 * nothing back. Each method joins a base URL from ServerConfig with the given api path, logs that
 * URL, and hands the map to a new PassthroughRequest whose callback logs a success, a server-side
 * rejection, or a request error.
 */
package com.nortavo.platform.statistics;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.PassthroughRequest;

import java.util.Map;

public final class StatisticsReporter {
    public static void statistics(String api, Map<String, String> data) {
        // Plain concatenation with no separator added, so api must match how apiUrl ends.
        String url = ServerConfig.apiUrl + api;
        LogUtil.error(url);

        PassthroughRequest request = new PassthroughRequest();
        request.send(url, data, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity entity) {
                // onSuccess only means a response came back; entity.success tells an accepted
                // submission from a server-reported failure.
                if (entity.success) {
                    LogUtil.info("提交统计数据成功");
                } else {
                    LogUtil.error("提交统计数据失败，error=" + entity.message);
                }
            }

            @Override
            public void onError(WMError error) {
                LogUtil.error("提交统计数据失败，error=" + error.message);
            }
        });
    }
    
    public static void reportStatistics(String api, Map<String, String> data) {
        // Same flow as statistics; only the base URL differs, statApiUrl instead of apiUrl.
        String url = ServerConfig.statApiUrl + api;
        LogUtil.error(url);

        PassthroughRequest request = new PassthroughRequest();
        request.send(url, data, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity entity) {
                if (entity.success) {
                    LogUtil.info("提交统计数据成功");
                } else {
                    LogUtil.error("提交统计数据失败，error=" + entity.message);
                }
            }

            @Override
            public void onError(WMError error) {
                LogUtil.error("提交统计数据失败，error=" + error.message);
            }
        });
    }
}
