/*
 * Starts a WeChat WAP payment from a server-issued token and turns the Intent handed back after
 * payment into WMPayListener callbacks. startWxWapPay and handlePayResult are static, so they need
 * no getInstance call, and they share no state with each other or with the singleton.
 */
package com.nortavo.platform.pay.sweixin;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public final class WeixinPayHelper {

    private static WeixinPayHelper instance = null;
    
    // 微信sdk的prepayId
    public String prepayId = null;

    public static WeixinPayHelper getInstance() {
        if (null == instance) {
            instance = new WeixinPayHelper();
        }
        return instance;
    }

    public static void startWxWapPay(Activity activity, final JSONObject pars) {

        String prepay_url = new String();
        try {

            // The request carries only the token_id read from pars and the WAP trade type. If pars
            // has no token_id, getString throws, the stack trace is printed and no payment screen
            // opens, but the debug log line below still runs.
            RequestMsg msg = new RequestMsg();
            msg.setTokenId(pars.getString("token_id"));
            // 微信wap支付
            msg.setTradeType(MainApplication.PAY_WX_WAP);
            PayPlugin.unifiedH5Pay(activity, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.debug("prepay_url="+prepay_url);
    }

    public static void handlePayResult(Intent data, WMPayListener listener) {
        // A null result intent means the player backed out: the pay is cancelled.
        if (data == null) {
            listener.onPayFailed(WMError.getPayCancelError());
            return;
        }
        // A resultCode of "success" in any letter case, such as "SUCCESS", completes the payment.
        // An empty, missing or different code reports error -30002 instead.
        String respCode = data.getExtras().getString("resultCode");
        if (!MessageUtil.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
            // 支付成功
            listener.onPayCompleted();
        } else {
            listener.onPayFailed(new WMError(-30002, "未支付"));
        }
    }
}
