/*
 * STAND-IN of the third-party payment SDK (com.switfpass.pay): opens the stand-in cashier for a
 * result, as the real plug-in opens its H5 cashier.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public final class PayPlugin {
    public static final int REQUEST_CODE = 0x3e8;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Intent intent = new Intent(activity, CashierActivity.class);
        intent.putExtra("token_id", msg.getTokenId());
        intent.putExtra("trade_type", msg.getTradeType());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
