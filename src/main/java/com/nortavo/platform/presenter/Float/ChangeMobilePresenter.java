/*
 * Runs the two-step change of a bound phone number on the float web view, with bindType choosing
 * the step. In the default "check" step, sendCode requests an SMS code for the current number and
 * changeMobile verifies it; on success the view moves to "rebind" mode. In the "rebind" step,
 * sendCode tags its request with bindtype "rebind", and changeMobile submits the new number, its
 * code and oldMobile, then closes the view on success. oldMobile and bindType are public fields
 * that this class never assigns after their defaults.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.LogUtil;
import com.nortavo.platform.common.MessageUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.PassthroughRequest;
import com.nortavo.platform.viewinterface.Float.FloatWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改绑定手机业务
 */
public final class ChangeMobilePresenter extends BasePresenter<FloatWebView> {

    /*类型*/
    public String bindType = "check";
    /*原绑定手机*/
    public String oldMobile = "";

    /**
     * 获取绑定手机验证码
     *
     * @param mobile 手机号码
     */
    public final void sendCode(String mobile) throws Exception {
        // Checks run in order. The first one that fails shows a toast and returns before any
        // loading state is shown.
        if (MessageUtil.isEmpty(mobile)) {
            getView().showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (!MessageUtil.isMobileNO(mobile)) {
            getView().showToast("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return;
        }
        getView().showLoading("\u83b7\u53d6\u9a8c\u8bc1\u7801\u4e2d\u00b7\u00b7\u00b7");
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        // In the check step no bindtype key is sent at all. Only the exact string "rebind" adds
        // it.
        if ("rebind".equals(bindType)) {
            params.put("bindtype", "rebind");
        }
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
     * 验证原绑定手机或修改绑定手机
     *
     * @param mobile     手机号码
     * @param mobilecode 短信验证码
     */
    public final void changeMobile(String mobile, String mobilecode) throws Exception {
        // All three input checks apply to both steps, so a valid number and a non-empty code are
        // required before either request is built.
        if (MessageUtil.isEmpty(mobile)) {
            getView().showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (!MessageUtil.isMobileNO(mobile)) {
            getView().showToast("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return;
        }

        if (MessageUtil.isEmpty(mobilecode)) {
            getView().showToast("\u624b\u673a\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // bindType is compared exactly. Any other value, including null, falls through to the
        // verification step.
        if ("rebind".equals(bindType)) {// 修改绑定手机
            // oldMobile defaults to an empty string. Until it is set, the rebind step is refused
            // with the same toast as an empty new number.
            if (MessageUtil.isEmpty(oldMobile)) {
                getView().showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            getView().showLoading("\u4fee\u6539\u7ed1\u5b9a\u624b\u673a\u4e2d\u00b7\u00b7\u00b7");
            // The rebind request carries the common parameters plus the new number, the old number
            // and the code, and is sent to rebindMobileUrl.
            Map<String, String> params = MessageUtil.getCommonParams();
            LogUtil.error(params.toString());
            params.put("mobile", mobile);
            params.put("oldmobile", oldMobile);
            params.put("code", mobilecode);
            String url = ServerConfig.rebindMobileUrl;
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
                        // Success ends the flow by closing the view. A failure keeps the view open
                        // and shows the server's message.
                        if (httpEntity.success) {
                            getView().showToast("\u4fee\u6539\u7ed1\u5b9a\u624b\u673a\u6210\u529f");
                            getView().close();
                        } else {
                            getView().showToast(httpEntity.message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {// 验证手机
            // The busy text is set before the request, and both callbacks call hideLoading
            // afterwards.
            getView().showLoading("\u786e\u8ba4\u7ed1\u5b9a\u624b\u673a\u4e2d\u00b7\u00b7\u00b7");
            // The verification request sends only the common parameters plus the number and the
            // code, to checkMobileCodeUrl.
            Map<String, String> params = MessageUtil.getCommonParams();
            LogUtil.error(params.toString());
            params.put("mobile", mobile);
            params.put("code", mobilecode);
            String url = ServerConfig.checkMobileCodeUrl;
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
                            getView().showToast("\u786e\u8ba4\u7ed1\u5b9a\u624b\u673a\u6210\u529f");
                            // A successful check moves the view to the "rebind" mode, which also
                            // sets bindType for the next submit.
                            getView().showMode("rebind");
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
}
