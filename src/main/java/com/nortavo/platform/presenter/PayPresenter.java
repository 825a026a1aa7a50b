/*
 * Runs the payment window: it reads the server's payment config, decides which channels and
 * red-packet options the view may offer, starts the payment and reports the result. loadPayConfig
 * must run before the other methods because it copies the caller's listener and payInfo from
 * GlobalState and parses the channel lists that selectChannel and isChannelSupported read.
 * selectChannel sets payChannel, which pay and the result listener depend on. Each payment path
 * reports to payResultListener, which updates payCompleted, forwards completion to the caller's
 * listener and updates the view. cancelPay reads payCompleted so a cancel is not reported after a
 * completed payment.
 */
package com.nortavo.platform.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.pay.center.PayCenter;
import com.nortavo.platform.pay.center.PayCenter.PayChannel;
import com.nortavo.platform.request.PassthroughRequest;
import com.nortavo.platform.viewinterface.WindowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PayPresenter extends BasePresenter<WindowView> {
	private WMPayListener payCallback;
	private WMPayInfo payInfo;
	private PayChannel payChannel;
	/**
	 * Ids parsed from pay_ch_config; when null or empty, isChannelSupported allows every button.
	 */
	private ArrayList<Integer> mSupportList = null;
	/**
	 * Ids parsed from pay_ch_red_packet_config; when null or empty, selectChannel offers the red
	 * packet on every channel.
	 */
	private ArrayList<Integer> mSupportRedPacketList = null;
	private boolean preferAlipay = false;
	private boolean canUseRedPacket = false;
	private int redPacket = 0;
	private int realMoney = 0;
	/**
	 * Reset to canUseRedPacket on each config load, and setUseRedPacket can change it afterwards;
	 * wumingb payments ignore it.
	 */
	private boolean useRedPacket = false;
	/**
	 * Set true by onPayCompleted and false by onPayFailed.
	 */
	private boolean payCompleted = false;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every message code takes this path, and msg.obj must be an Activity or the cast
			// throws.
			default:
				PayCenter.getPayCenter().pay((Activity) msg.obj, payChannel,
						payInfo, payResultListener, useRedPacket);
				break;
			}

		}

	};

	public void loadPayConfig(String param) {
		// The method does not return in this branch, so parsing and the checks below still run.
		if (GlobalState.getInstance().currentUser == null) {
			if (GlobalState.getInstance().payListener != null) {
				GlobalState.getInstance().payListener.onPayFailed(WMError.getNotLoginError());
			}
			
			try {
				getView().showMessage("请先登录", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Copied at config-load time, so later changes to GlobalState are not seen until
		// loadPayConfig runs again.
		payCallback = GlobalState.getInstance().payListener;
		payInfo = GlobalState.getInstance().payInfo;
		// Defaults to true, so if parsing fails before is_real_user is read, the real-name check
		// below is skipped.
		boolean realUser = true;
		
		// A single try covers all parsing, so a missing key or a non-numeric id stops it at that
		// point. Fields set before the failure keep their new values and the rest keep their old
		// ones. For example, if pay_ch_config is missing, mSupportList stays empty and every
		// channel is allowed.
		try {
			// clear() also empties the old list for any code still holding that reference.
			if (mSupportList != null) {
				mSupportList.clear();
				mSupportList = null;
			}
			mSupportList = new ArrayList<Integer>();
			
			JSONObject object = new JSONObject(param);
			String channels = object.getString("pay_ch_config");
			// Example: "1,3,5" gives [1, 3, 5]. An empty string splits to [""], which is skipped, so
			// an empty list gives [].
			String[] channelArray = channels.split(",");
			for (String channelId : channelArray) {
				if (channelId.isEmpty()) continue;
				int channel = Integer.parseInt(channelId);
				mSupportList.add(Integer.valueOf(channel));
			}
			LogUtil.debug("mSupportList="+mSupportList);
			
			if (mSupportRedPacketList != null) {
				mSupportRedPacketList.clear();
				mSupportRedPacketList = null;
			}
			mSupportRedPacketList = new ArrayList<Integer>();
			
			channels = object.getString("pay_ch_red_packet_config");
			channelArray = channels.split(",");
			for (String channelId : channelArray) {
				if (channelId.isEmpty()) continue;
				int channel = Integer.parseInt(channelId);
				mSupportRedPacketList.add(Integer.valueOf(channel));
			}
			LogUtil.debug("mSupportRedPacketList="+mSupportRedPacketList);
			
			// Each flag is true only for the value 1; any other integer counts as false.
			int per = object.getInt("priority_use_aliay");
			preferAlipay = per == 1;
			per = object.getInt("is_real_user");
			realUser = per == 1;
			per = object.getInt("can_use_redpacket");
			canUseRedPacket = per == 1;
			useRedPacket = false;
			if (canUseRedPacket) {
				useRedPacket = true;
			}
			// Kept only for the getters below; nothing in this class computes with them.
			redPacket = object.getInt("redpacket");
			realMoney = object.getInt("real_money");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 需要进行实名认证
		if (!realUser && ServerConfig.certPayCheck == 1
				&& Integer.parseInt(payInfo.getAmount()) >= ServerConfig.certPayLimitMoney) {
			// Reached only when the user is not real, certPayCheck is 1, and the amount parsed as
			// an integer is at least certPayLimitMoney. For example, an amount of "600" with a
			// limit of 500 opens the check. The parseInt call sits outside the try, so an amount
			// that is not an integer throws out of loadPayConfig.
			try {
				getView().openRealNameCheck();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}
	
	public boolean isCanUseRedPacket() {
		return canUseRedPacket;
	}
	
	public int getRedPacket() {
		return redPacket;
	}
	
	public int getRealMoney() {
		return realMoney;
	}

	/**
	 * Asks the server for the player's coin balance and shows it in view v; every failure path shows
	 * the failure text there instead. currentUser must be non-null.
	 */
	public void fetchCoinBalance(final View v) {
		String appKey = GlobalState.getInstance().appKey;
		String userId = GlobalState.getInstance().currentUser.getUserId();
		// The same timestamp text is used both in the token and in the "time" parameter.
		String timestamp = System.currentTimeMillis() + "";
		// The token is the MD5 of the concatenation timestamp, amount, userId, serverId, appKey,
		// mid, in that order. For example, "1000", "6", "u1", "s1", "k", "m" is hashed as
		// "10006u1s1km".
		String token = timestamp + payInfo.getAmount() + userId
				+ payInfo.getServerId() + appKey + MessageUtil.getMid();
		token = MessageUtil.getMD5(token);

		Map<String, String> params = new HashMap<String, String>();
		params.put("pub_key", appKey);
		params.put("uid", userId);
		params.put("psid", payInfo.getServerId());
		params.put("mid", MessageUtil.getMid());
		params.put("amount", payInfo.getAmount());
		params.put("chid", GlobalState.getInstance().channel);
		params.put("time", timestamp);
		params.put("token", token);
		params.put("type", "1");

		PassthroughRequest request = new PassthroughRequest();
		request.send(ServerConfig.payCoinUrl, params, new WMHttpCallback() {
					@Override
					public void onSuccess(WMHttpEntity result) {
						if (result.success) {
							try {
								// If "params" is not a String, the cast throws and the catch
								// prints it, so neither showBalance nor showBalanceFailed runs.
								Object params = result.jsonExtra
										.get("params");
								if (params != null) {
									LogUtil.debug("params=" + params);
									getView().showBalance(v, (String) params);
								} else {
									LogUtil.error("params is null"); 
									getView().showBalanceFailed(v);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								getView().showBalanceFailed(v);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(WMError error) {
						try {
							getView().showBalanceFailed(v);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void selectChannel(PayChannel channel) {
		payChannel = channel;
		
		try {
			boolean shouldEnable = false;
			// The do/while(false) block lets each break jump straight to the decision below.
			do {
				if (mSupportRedPacketList == null || mSupportRedPacketList.size() <= 0) {
					shouldEnable = true;
					break;
				}
				// Config ids map to channels as 1 wumingb, 2 alipay, 3 weixin, 4 unionpay, and 5
				// to 7 sftcard. For example, the list [2, 3] with unionpay matches nothing, so the
				// view gets showRedPacket(false, false).
				for (int configId : mSupportRedPacketList) {
					if (configId == 1 && channel == PayChannel.wumingb) {
						shouldEnable = true;
						break;
					} else if (configId == 2 && channel == PayChannel.alipay) {
						shouldEnable = true;
						break;
					} else if (configId == 3 && channel == PayChannel.weixin){
						shouldEnable = true;
						break;
					}else if (configId == 4 && channel == PayChannel.unionpay){
						shouldEnable = true;
						break;
					}else if ((configId == 5 || configId == 6 || configId == 7) && channel == PayChannel.sftcard){
						shouldEnable = true;
						break;
					}
				}
			} while (false);
			
			if (shouldEnable) {
				getView().showRedPacket(canUseRedPacket, useRedPacket);
			} else {
				getView().showRedPacket(false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same ids, mapped to buttonIndex: 1→4, 2→0, 3→1, 4→2, 5 to 7→3. An empty or absent
	 * list allows every type.
	 */
	public boolean isChannelSupported(int buttonIndex) {
		if (mSupportList == null || mSupportList.size() <= 0) {
			return true;
		}
		// For example, the list [1, 4] accepts button indexes 4 and 2 but rejects 0.
		for (int configId : mSupportList) {
			if (configId == 1 && buttonIndex == 4) {
				return true;
			} else if (configId == 2 && buttonIndex == 0) {
				return true;
			} else if (configId == 3 && buttonIndex == 1) {
				return true;
			} else if (configId == 4 && buttonIndex == 2) {
				return true;
			} else if ((configId == 5 || configId == 6 || configId == 7) && buttonIndex == 3) {
				return true;
			}
		}
		return false;
	}

	public void cancelPay() {
		// A cancel is reported only if no payment has completed since the last failure; the float
		// panel is shown either way.
		if (payCallback != null && !payCompleted) {
			payCallback.onPayFailed(WMError.getPayCancelError());
		}
		
		try {
			getView().showFloatPanel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public WMPayInfo getPayInfo() {
		return payInfo;
	}

	public PayChannel getPayChannel() {
		return payChannel;
	}
	
	public void setUseRedPacket(boolean flag) {
		useRedPacket = flag;
	}

	public void payByCard(Activity activity, String cardNo, String cardPWD,
			String cardValue) {
		// Card payments skip payChannel and the red-packet flag and send the card details straight
		// to PayCenter.
		PayCenter.getPayCenter().payByCard(activity, cardNo, cardPWD, cardValue,
				payInfo, payResultListener);
	}

	/**
	 * When showPopupFirst is set, sftcard opens the card popup and wumingb the coin popup instead of
	 * paying. wumingb always pays with the red-packet flag false.
	 */
	public void pay(Activity activity, boolean showPopupFirst) throws Exception {
		// PayChannel.none stops here with a prompt, so no payment or popup starts.
		if (payChannel == PayChannel.none) {
			getView().showMessage("请选择支付方式", false);
			return;
		}
		if (showPopupFirst && payChannel == PayChannel.sftcard) {
			getView().showCardPopup();
			return;
		}
		
		if (payChannel == PayChannel.wumingb) {
			if (showPopupFirst) {
				getView().showCoinPopup();
			} else {
				PayCenter.getPayCenter().pay(activity, payChannel, payInfo,
						payResultListener, false);
			}
		} else {
			PayCenter.getPayCenter().pay(activity, payChannel, payInfo,
					payResultListener, useRedPacket);
		}
	}

	/**
	 * Every payment path in this class, including card payments and activity results, reports to
	 * this one listener.
	 */
	private WMPayListener payResultListener = new WMPayListener() {
		@Override
		public void onPayFailed(WMError error) {
			payCompleted = false;
			try {
				getView().showMessage(error.message, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (payChannel == PayChannel.alipay) {
				LogUtil.error("支付宝支付失败，msg=" + error.message);
			} else if (payChannel == PayChannel.unionpay) {
				LogUtil.error("银联支付失败，msg=" + error.message);
			} else if (payChannel == PayChannel.sftcard) {
				LogUtil.error("易宝支付失败，msg=" + error.message);
			} else if (payChannel == PayChannel.weixin) {
				LogUtil.error("微信支付失败，msg=" + error.message);
			}
		}

		@Override
		public void onPayCompleted() {
			if (payChannel == PayChannel.alipay) {
				LogUtil.debug("支付宝支付成功");
			} else if (payChannel == PayChannel.unionpay) {
				LogUtil.debug("银联支付成功");
			} else if (payChannel == PayChannel.sftcard) {
				LogUtil.debug("易宝支付成功----信息提交成功");
				try {
					getView().showMessage("信息已提交，请等待确认后发货", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (payChannel == PayChannel.weixin) {
				LogUtil.debug("微信支付成功");
			}

			// Set before the caller is notified, so a cancelPay made from inside that notification
			// does not report a cancel.
			payCompleted = true;
			if (payCallback != null) {
				payCallback.onPayCompleted();
			}
			
			try {
				// Ends with an empty message and the true flag, the same flag loadPayConfig passes
				// with its not-logged-in message.
				getView().showMessage("", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Passes activity results to PayCenter so that channels finishing in another activity still
	 * report to payResultListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		PayCenter.getPayCenter().handleActivityResult(requestCode, resultCode,
				intent, payResultListener);
	}
}
