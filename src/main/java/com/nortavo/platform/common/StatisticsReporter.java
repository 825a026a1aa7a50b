/*
 * Sends statistic keys to ServerConfig.statisticsUrl, each tagged with the fixed platform "sdk"
 * and the channel given to the constructor. Before sending, each report adds the client name and
 * the Unix time in seconds and signs all the parameters. To sign, the keys are sorted and joined
 * as key=value& pairs, a salt is appended, and the MD5 of the result becomes appToken. The
 * server's reply is only logged.
 */
package com.nortavo.platform.common;

import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.PassthroughRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class StatisticsReporter {

    private String platform = "sdk", channel;

    public StatisticsReporter(String content) {
        this.channel = content;
        // A null channel throws NullPointerException here through toString().
        LogUtil.error("WMStatistics:" + content.toString());
    }

    public final void report(String content) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("channel1", platform);
        map.put("channel2", channel);
        map.put("stat_key", content);
        LogUtil.error("doStatistics_map:" + map.toString());
        PassthroughRequest passthroughRequest = new PassthroughRequest();
        passthroughRequest.send(ServerConfig.statisticsUrl, signParams(map), new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                if (httpEntity.success) {
                    LogUtil.error("doStatistics isCompleted:" + httpEntity.message);
                } else {
                    LogUtil.error("doStatistics no isCompleted:" + httpEntity.message);
                }
            }

            @Override
            public void onError(WMError error) {
                LogUtil.error("doStatistics:" + error.toString());
            }
        });
    }

    // 按键名排序拼接参数后加盐取MD5，作为appToken签名
    private static Map<String, String> signParams(Map<String, String> map) {
        // Changes and returns the same map. appTime is whole seconds cast to int.
        map.put("appClient", "Android");
        map.put("appTime", "" + (int)(System.currentTimeMillis() / 1000));

        String sign = "";
        // The sorted string reads appClient=Android&appTime=…&channel1=sdk&channel2=…&stat_key=…&
        // followed by the salt. appToken is added after signing, so it is not part of the signed
        // string.
        Object[] Keys = map.keySet().toArray();
        Arrays.sort(Keys);
        for (Object key : Keys) {
            sign += key + "=" + map.get(key) + "&";
        }
        sign += "<APP_TOKEN_SALT>";
        map.put("appToken", MessageUtil.getMD5(sign));
        LogUtil.error("doStatistics+map:" + map.toString());
        return map;
    }

}
