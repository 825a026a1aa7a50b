/*
 * Drives the float menu's phone-binding screen through three server calls that share the mobile
 * field. queryBindStatus asks whether the account is bound, stores the returned number or null,
 * and switches the view to "show" or "bind" mode; a network error closes the view. sendBindCode
 * checks a number and requests an SMS code with bindtype "bind". bindMobile submits the number and
 * code, and on success records the number and switches to "show" mode. Each request shows a
 * loading state that its callbacks hide before a toast reports the outcome.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.PassthroughRequest;
import com.nortavo.platform.viewinterface.Float.FloatMenuView;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机业务
 */
public final class BindMobilePresenter extends BasePresenter<FloatMenuView> {

    /*绑定手机号*/
    private String mobile;

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 查询账号绑定手机状态
     */
    public final void queryBindStatus() {
        // The status query sends only the common parameters. For a bound account the number comes
        // back in the response's message field, so the success branch stores httpEntity.message as
        // the number.
        Map<String, String> params = MessageUtil.getCommonParams();
        String url = ServerConfig.getBindMobileUrl;
        new PassthroughRequest().send(url, params, new WMHttpCallback() {
            @Override
            public void onError(WMError error) {
                // A request error closes the view instead of showing a toast. The callback methods
                // declare no exceptions, so view calls inside them are wrapped in try/catch. A
                // failure there is printed and the callback returns quietly.
                try {
                    getView().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                // Success here means the account is bound. The number is stored before the mode
                // switch, so getMobile already returns it when the view enters "show" mode.
                if (httpEntity.success) {// 已绑定
                    mobile = httpEntity.message;
                    try {
                        getView().showMode("show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.error("bind," + mobile);
                } else {// 未绑定
                    // Clearing mobile keeps getMobile from returning a number left over from an
                    // earlier query.
                    mobile = null;
                    try {
                        getView().showMode("bind");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取绑定手机验证码
     *
     * @param mobile 手机号码
     */
    public final void sendBindCode(String mobile) throws Exception {
        // Validation stops at the first failing check: it shows a toast and sends no request. An
        // empty number is checked before its format.
        if (MessageUtil.isEmpty(mobile)) {
            getView().showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (!MessageUtil.isMobileNO(mobile)) {
            getView().showToast("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return;
        }
        // The busy text is set before the request, and both callbacks call hideLoading afterwards.
        getView().showLoading("\u83b7\u53d6\u9a8c\u8bc1\u7801\u4e2d\u00b7\u00b7\u00b7");
        // A fresh map is used instead of the common parameters, so this request carries only the
        // number and the bind type.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("bindtype", "bind");
        String url = ServerConfig.mobileCodeUrl;
        new PassthroughRequest().send(url, params, new WMHttpCallback() {
            @Override
            public void onError(WMError error) {
                try {
                    getView().hideLoading();
                    getView().showToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                try {
                    getView().hideLoading();
                    if (httpEntity.success) {
                        // startCountdown runs after hideLoading, and only when the code was sent.
                        getView().startCountdown();
                        getView().showToast("\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f");
                    } else {
                        getView().showToast(httpEntity.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定手机
     *
     * @param mobile     手机号码
     * @param mobileCode 手机验证码
     */
    public final void bindMobile(final String mobile, String mobileCode) throws Exception {
        // Unlike sendBindCode, this method does not check the number's format. It only requires
        // the number and the code to be non-empty.
        if (MessageUtil.isEmpty(mobile)) {
            getView().showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (MessageUtil.isEmpty(mobileCode)) {
            getView().showToast("\u624b\u673a\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        getView().showLoading("\u7ed1\u5b9a\u624b\u673a\u4e2d\u00b7\u00b7\u00b7");
        GlobalState.getInstance().currentUser.getUserName();
        // The common parameters are extended with the number and the code. mobile is final so the
        // success callback can store the same number that was submitted.
        Map<String, String> params = MessageUtil.getCommonParams();
        LogUtil.error(params.toString());
        params.put("mobile", mobile);
        params.put("code", mobileCode);
        String url = ServerConfig.bindMobileUrl;
        new PassthroughRequest().send(url, params, new WMHttpCallback() {
            @Override
            public void onError(WMError error) {
                try {
                    getView().hideLoading();
                    getView().showToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                try {
                    getView().hideLoading();
                    // The field is updated and the mode switched to "show" only on success. A
                    // failure leaves the view in its current mode and shows the server's message
                    // as a toast.
                    if (httpEntity.success) {
                        getView().showToast("\u7ed1\u5b9a\u624b\u673a\u6210\u529f");
                        setMobile(mobile);
                        getView().showMode("show");
                    } else {
                        getView().showToast(httpEntity.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
