/*
 * Handles password changes on the float tip view in two ways. queryBindStatus looks up the
 * account's bound phone and keeps it in boundMobile. It shows "set" mode when a phone is bound and
 * "change" mode when none is, and closes the view on error. changePassword sends the current
 * user's name with the old and new passwords. resetPassword sends boundMobile with an SMS code and
 * the new password, so it depends on an earlier successful status query. sendCode requests the SMS
 * code. Each request shows a loading state that its callbacks hide before a toast reports the
 * result.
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
import com.nortavo.platform.viewinterface.Float.FloatTipView;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码业务
 */
public final class PasswordPresenter extends BasePresenter<FloatTipView> {

    /*绑定手机号*/
    private String boundMobile;

    /**
     * Returns the number from the last status query. It is null before any query and after a query
     * that found no bound phone.
     */
    public final String getMobile() {
        return boundMobile;
    }

    /**
     * 查询账号绑定手机状态
     */
    public final void queryBindStatus() {
        // The query sends only the common parameters. The bound number arrives in the response's
        // message field.
        Map<String, String> params = MessageUtil.getCommonParams();
        String url = ServerConfig.getBindMobileUrl;
        new PassthroughRequest().send(url, params, new WMHttpCallback() {
            @Override
            public void onError(WMError error) {
                // A failed lookup closes the view instead of choosing a mode.
                try {
                    getView().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                if (httpEntity.success) {// 已绑定
                    // The number is stored before the switch to "set" mode, so getMobile and
                    // resetPassword can use it from then on.
                    boundMobile = httpEntity.message;
                    try {
                        getView().showMode("set");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.error("bind," + boundMobile);
                } else {// 未绑定
                    // Resetting to null makes resetPassword refuse to run until a later query
                    // finds a bound number.
                    boundMobile = null;
                    try {
                        getView().showMode("change");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 修改账号密码
     *
     * @param oldPwd      旧密码
     * @param newPwd      新密码
     * @param confirmPwd 确认新密码
     */
    public final void changePassword(final String oldPwd, final String newPwd, final String confirmPwd) throws Exception {
        // Empty checks run on the old, the new, then the confirmation password. The first one that
        // fails shows a toast and returns without a request.
        if (MessageUtil.isEmpty(oldPwd)) {
            getView().showToast("\u65e7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (MessageUtil.isEmpty(newPwd)) {
            getView().showToast("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (MessageUtil.isEmpty(confirmPwd)) {
            getView().showToast("\u786e\u8ba4\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // The two new entries must match exactly, character for character. For example, "abc1" and
        // "abc1 " differ and stop here.
        if (!newPwd.equals(confirmPwd)) {
            getView().showToast("\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u4e0d\u4e00\u81f4");
            return;
        }

        getView().showLoading("\u4fee\u6539\u5e10\u53f7\u5bc6\u7801\u4e2d\u00b7\u00b7\u00b7");
        // The user name comes from the global current user, not from input, so currentUser must be
        // set before this runs.
        String username = GlobalState.getInstance().currentUser.getUserName();

        // A fresh map is built, so this request carries only the user name and both passwords,
        // without the common parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("oldpassword", oldPwd);
        params.put("password", newPwd);
        String url = ServerConfig.changePassUrl;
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
                    // Success and failure both only show a toast. The view is neither closed nor
                    // switched to another mode here.
                    if (httpEntity.success) {
                        getView().showToast("\u4fee\u6539\u5bc6\u7801\u6210\u529f\uff0c\u8fd4\u56de\u767b\u5f55");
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
     * 设置新密码
     *
     * @param newPwd     新密码
     * @param mobileCode 手机验证码
     */
    public final void resetPassword(String newPwd, String mobileCode) throws Exception {
        if (MessageUtil.isEmpty(newPwd)) {
            getView().showToast("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (MessageUtil.isEmpty(mobileCode)) {
            getView().showToast("\u624b\u673a\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // boundMobile is set only by a status query that found a bound phone. A call made before
        // such a query completes is refused with a toast.
        if (boundMobile == null) {
            getView().showToast("\u83b7\u53d6\u7ed1\u5b9a\u624b\u673a\u5931\u8d25");
            return;
        }

        getView().showLoading("\u8bbe\u7f6e\u5e10\u53f7\u5bc6\u7801\u4e2d\u00b7\u00b7\u00b7");
        GlobalState.getInstance().currentUser.getUserId();
        // The number sent is the stored boundMobile, not user input. It goes to findPassUrl with
        // the code and the new password.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", boundMobile);
        params.put("code", mobileCode);
        params.put("password", newPwd);
        String url = ServerConfig.findPassUrl;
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
                        getView().showToast("\u4fee\u6539\u5bc6\u7801\u6210\u529f\uff0c\u8fd4\u56de\u767b\u5f55");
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
     * Requests an SMS code for the given number, using the same checks and order as the other code
     * requests. Unlike those requests, it sends no bindtype key.
     */
    public final void sendCode(String mobile) throws Exception {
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
}
