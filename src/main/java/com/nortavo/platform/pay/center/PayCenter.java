/*
 * Runs payments. pay and payByCard build the order from the common params and the pay info, post
 * it, and show a busy dialog until the reply. Coin payments and cards finish on that reply.
 * Weixin, alipay and unionpay orders instead record the channel and order id in the singleton and
 * hand over to a pay screen; handleActivityResult later reads that state to finish. getPayCenter
 * returns null until init has run.
 */
package com.nortavo.platform.pay.center;

import android.app.Activity;
import android.content.Intent;

import com.nortavo.platform.activity.Float.WMFloatWebViewActivity;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.pay.sweixin.WeixinPayHelper;
import com.nortavo.platform.request.PassthroughRequest;

import java.util.HashMap;

/**
 * 支付中心：向服务器下单，再交给各渠道完成支付
 */
public final class PayCenter {

	/** Config ids: 1 wumingb, 2 alipay, 3 weixin, 4 unionpay, 5 to 7 sftcard. */
	public enum PayChannel {
		/**
		 * channelId maps each constant to its id explicitly rather than by ordinal, although the
		 * two agree here.
		 */
		none, wumingb, alipay, weixin, unionpay, sftcard
	}

	/** Request code of the pay pages opened for alipay and unionpay. */
	public static final int REQUEST_PAY_PAGE = 0x5701;

	/**
	 * init replaces any earlier instance, and with it any payment in flight.
	 */
	private static PayCenter instance = null;

	/** The channel whose result comes back through an activity result, and its order. */
	private PayChannel channelInFlight = PayChannel.none;
	/**
	 * Set from a successful order reply and sent by handleActivityResult in the status query.
	 */
	private String orderInFlight = null;

	public static void init() {
		instance = new PayCenter();
	}

	public static PayCenter getPayCenter() {
		return instance;
	}

	private static int channelId(PayChannel channel) {
		switch (channel) {
		case wumingb:
			return 1;
		case alipay:
			return 2;
		case weixin:
			return 3;
		case unionpay:
			return 4;
		case sftcard:
			return 5;
		default:
			// none, or any unlisted channel, sends 0; sftcard sends 5.
			return 0;
		}
	}

	private static HashMap<String, String> orderParams(WMPayInfo info, PayChannel channel) {
		// Starts from the common fields, so a logged-out player sends no uid or token.
		HashMap<String, String> params = MessageUtil.getCommonParams();
		params.put("amount", info.getAmount());
		params.put("psid", info.getServerId());
		params.put("order_id", info.getOrderId());
		params.put("extend", info.getExtendInfo());
		params.put("pay_ch", String.valueOf(channelId(channel)));
		return params;
	}

	/**
	 * Answers the listener from the reply: errno 0 is paid, anything else a failure. An order
	 * overrides paid to go on to its channel instead.
	 */
	private static class Answer extends WMHttpCallback {
		private final Activity activity;
		private final WMPayListener listener;

		Answer(Activity activity, WMPayListener listener) {
			this.activity = activity;
			this.listener = listener;
		}

		void paid(WMHttpEntity entity) {
			listener.onPayCompleted();
		}

		@Override
		public void onSuccess(WMHttpEntity entity) {
			// Closed before the listener runs, so the busy dialog never outlives the answer.
			MessageUtil.hideLoading(activity);
			if (entity.success) {
				// paid is the hook that the order flow overrides to go on to a channel instead of
				// reporting completion.
				paid(entity);
			} else {
				// The reply's status string is parsed into the code, and its message becomes the
				// text.
				listener.onPayFailed(new WMError(Integer.parseInt(entity.status), entity.message));
			}
		}

		@Override
		public void onError(WMError error) {
			MessageUtil.hideLoading(activity);
			listener.onPayFailed(error);
		}
	}

	public void pay(final Activity activity, final PayChannel channel, WMPayInfo info,
			final WMPayListener listener, boolean useRedPacket) {
		HashMap<String, String> params = orderParams(info, channel);
		params.put("use_redpacket", useRedPacket ? "1" : "0");
		MessageUtil.showLoading(activity, "订单提交中···");
		// Coin payments settle in one request to the coin URL with type 2, so the plain Answer
		// reports the reply directly.
		if (channel == PayChannel.wumingb) {
			params.put("type", "2");
			new PassthroughRequest().send(ServerConfig.payCoinUrl, params, new Answer(activity, listener));
			return;
		}
		// Other channels first create an order; a success reply carries what the channel needs in
		// jsonExtra.
		new PassthroughRequest().send(ServerConfig.payOrderUrl, params, new Answer(activity, listener) {
			@Override
			void paid(WMHttpEntity entity) {
				// Recorded before the pay screen opens, so handleActivityResult knows which
				// channel's result is returning.
				channelInFlight = channel;
				orderInFlight = entity.jsonExtra.optString("order_id");
				if (channel == PayChannel.weixin) {
					WeixinPayHelper.startWxWapPay(activity, entity.jsonExtra);
				} else {
					// 支付宝和银联没有SDK，打开订单的支付页面
					Intent intent = new Intent(activity, WMFloatWebViewActivity.class);
					intent.putExtra("url", entity.jsonExtra.optString("pay_url"));
					intent.putExtra("title", channel == PayChannel.alipay ? "支付宝" : "银联支付");
					intent.putExtra("blank", false);
					// The page's result comes back to this activity with REQUEST_PAY_PAGE and is
					// finished by handleActivityResult.
					activity.startActivityForResult(intent, REQUEST_PAY_PAGE);
				}
			}
		});
	}

	/** Submits a prepaid card; success means the card was taken for checking. */
	public void payByCard(Activity activity, String cardNo, String cardPwd, String cardValue,
			WMPayInfo info, WMPayListener listener) {
		HashMap<String, String> params = orderParams(info, PayChannel.sftcard);
		params.put("card_no", cardNo);
		params.put("card_pwd", cardPwd);
		params.put("card_value", cardValue);
		MessageUtil.showLoading(activity, "充值卡提交中···");
		// The card fields ride on the normal order post; the plain Answer reports the reply.
		new PassthroughRequest().send(ServerConfig.payOrderUrl, params, new Answer(activity, listener));
	}

	/** Finishes the channel in flight once its pay screen has closed. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data, WMPayListener listener) {
		PayChannel channel = channelInFlight;
		// Reset first, so a second result for the same payment finds none and does nothing.
		channelInFlight = PayChannel.none;
		LogUtil.debug("pay result, channel=" + channel + ", requestCode=" + requestCode + ", resultCode=" + resultCode);
		// requestCode and resultCode are only logged; the recorded channel alone picks the branch.
		if (channel == PayChannel.weixin) {
			WeixinPayHelper.handlePayResult(data, listener);
		} else if (channel == PayChannel.alipay || channel == PayChannel.unionpay) {
			// For the page channels the outcome comes from the server: the recorded order is
			// queried with query=1, and the plain Answer reports paid or failed.
			HashMap<String, String> params = MessageUtil.getCommonParams();
			params.put("order_id", orderInFlight);
			params.put("query", "1");
			// With no activity passed, hideLoading still closes whatever loading dialog is open,
			// since it only uses the static slot.
			new PassthroughRequest().send(ServerConfig.payOrderUrl, params, new Answer(null, listener));
		}
	}
}
