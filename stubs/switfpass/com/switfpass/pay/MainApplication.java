/*
 * STAND-IN of the third-party payment SDK (com.switfpass.pay), which no registry serves.
 * Only the members the SDK calls, written from those calls; it pays nothing.
 */
package com.switfpass.pay;

public final class MainApplication {
    /** Trade type of the WeChat H5 (wap) payment. */
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
