/*
 * Checks the input for phone binding and ID-card verification, then posts it through
 * PassthroughRequest and reports the server's reply in toasts. One isSending flag covers all three
 * requests. While any of them is in flight, a new call to any of the three returns without a word,
 * and each callback clears the flag. init stores src, which decides which close-button setting
 * applies. type is only stored and read back.
 */
package com.nortavo.platform.presenter;

import com.nortavo.platform.common.IdCardValidator;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.PassthroughRequest;
import com.nortavo.platform.viewinterface.LoginView;

import java.util.HashMap;
import java.util.Map;

public final class VerifyPresenter extends BasePresenter<LoginView> {

	private int src = 0; // 0:登陆 1:支付
	private int type = 0;
	/**
	 * Set only after a call's checks pass, just before its request is sent. Cleared as the first
	 * step of onError and onSuccess, so it is reset even when getView throws inside the callback.
	 */
	private boolean isSending = false;

	public VerifyPresenter() {
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * src 0 checks certLoginClosable and src 1 checks certPayClosable. A value of 1 shows the
	 * close button; anything else, or any other src, hides it.
	 */
	public final void init(int src) {
		this.src = src;
		if ((src == 0 && ServerConfig.certLoginClosable == 1)
				|| (src == 1 && ServerConfig.certPayClosable == 1)) {
			try {
				getView().showCloseButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				getView().hideCloseButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks that the phone is not empty, then that its format is valid, before anything is sent.
	 * Unlike the other two requests, it builds a fresh map holding only mobile and bindtype
	 * "bind", without the common params.
	 */
	public final void sendVerifyCode(String phone) throws Exception {
		if (isSending) {
			return;
		}
		if (MessageUtil.isEmpty(phone)) {
			getView().showToast("手机号不能为空");
			return;
		}
		if (!MessageUtil.isMobileNO(phone)) {
			getView().showToast("手机号格式错误");
			return;
		}
		// Rejected input returns before this line, so a bad phone number never blocks later calls.
		isSending = true;
		getView().showLoading("获取验证码中···");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("bindtype", "bind");
		String url = ServerConfig.mobileCodeUrl;
		new PassthroughRequest().send(url, params, new WMHttpCallback() {
			@Override
			public void onError(WMError error) {
				isSending = false;
				try {
					getView().hideLoading();
					getView().showToast(error.message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(WMHttpEntity entity) {
				isSending = false;
				try {
					getView().hideLoading();
					// The countdown starts only when the server reports success. A refusal shows
					// the server's message and starts no countdown.
					if (entity.success) {
						getView().startCountdown();
						getView().showToast("获取验证码成功");
					} else {
						getView().showToast(entity.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * The phone is only checked for emptiness here, not format. The request sends the common
	 * params from MessageUtil.getCommonParams.
	 */
	public final void verifySmsCode(String phone, String verifyCode)
			throws Exception {
		if (isSending)
			return;
		if (MessageUtil.isEmpty(phone)) {
			getView().showToast("手机号不能为空");
			return;
		}

		if (MessageUtil.isEmpty(verifyCode)) {
			getView().showToast("手机验证码不能为空");
			return;
		}

		isSending = true;
		getView().showLoading("手机验证中···");
		// The common params come first, then mobile and code are added. A key with the same name
		// would be overwritten by these values.
		Map<String, String> params = MessageUtil.getCommonParams();
		params.put("mobile", phone);
		params.put("code", verifyCode);
		String url = ServerConfig.bindMobileUrl;
		new PassthroughRequest().send(url, params, new WMHttpCallback() {
			@Override
			public void onError(WMError error) {
				isSending = false;
				try {
					getView().hideLoading();
					getView().showToast(error.message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(WMHttpEntity entity) {
				isSending = false;
				try {
					getView().hideLoading();
					if (entity.success) {
						getView().showToast("验证手机号成功");
						// The screen closes only after a successful bind. On failure it stays
						// open, so the user can retry with another code.
						getView().goBack();
					} else {
						getView().showToast(entity.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Name, then ID number, are each checked for emptiness and then validity, in that order,
	 * before anything is sent. Every message is shown as a toast.
	 */
	public final void verifyIdCard(String name, String idcard) throws Exception {
		if (isSending)
			return;
		if (MessageUtil.isEmpty(name)) {
			getView().showToast("姓名不能为空");
			return;
		}
		if (!MessageUtil.isValidName(name)) {
			getView().showToast("请输入有效姓名");
			return;
		}

		if (MessageUtil.isEmpty(idcard)) {
			getView().showToast("身份证号不能为空");
			return;
		}

		// The ID number is checked locally by IdCardValidator, so a malformed number never reaches
		// the server.
		if (!IdCardValidator.isValidIdCard(idcard)) {
			getView().showToast("请输入有效的身份证号");
			return;
		}
		isSending = true;
		getView().showLoading("身份证验证中···");
		// The name and idcard keys are added to the common params, as the SMS check does with
		// mobile and code.
		Map<String, String> params = MessageUtil.getCommonParams();
		params.put("name", name);
		params.put("idcard", idcard);
		String url = ServerConfig.bindIdcardUrl;
		new PassthroughRequest().send(url, params, new WMHttpCallback() {
			@Override
			public void onError(WMError error) {
				isSending = false;
				try {
					getView().hideLoading();
					getView().showToast(error.message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(WMHttpEntity entity) {
				isSending = false;
				try {
					getView().hideLoading();
					if (entity.success) {
						getView().showToast("身份证验证成功");
						// On success the screen closes, as in verifySmsCode. A refusal leaves it
						// open and shows the server's message.
						getView().goBack();
					} else {
						getView().showToast(entity.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
}
