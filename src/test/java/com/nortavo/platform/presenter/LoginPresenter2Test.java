/*
 * Runs LoginPresenter2.login against a view that records toasts and loading messages. It checks
 * that each bad input stops at its own check with exactly one message. firstMessage builds a fresh
 * presenter and view on every call, so no message carries over between cases. ServerConfig's
 * password limits are set first because the length checks read them.
 */
package com.nortavo.platform.presenter;

import static org.junit.Assert.assertEquals;

import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.model.WMUserToken;
import com.nortavo.platform.viewinterface.RecordView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** login's checks, in their order: each value fails one check and passes those before it. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenter2Test {

    /**
     * Every method except showToast and showLoading does nothing. A loading message is recorded
     * with a "loading:" prefix, so a call that got past every check shows up as that instead of a
     * toast.
     */
    private static final class ToastView implements RecordView {
        final List<String> toasts = new ArrayList<>();

        public void showToast(String message) { toasts.add(message); }
        public void showStartPage(boolean isFirst, WMUserToken savedUser) {}
        public void showAccountPopup(List<HashMap<String, Object>> accounts, boolean toggle) {}
        public void fillAccount(String userName, String password, boolean closePopup) {}
        public void showRegisteredDialog(String message) {}
        public void startCountdown(String type) {}
        public void showPage(String layoutKey) {}
        public void showLoading(String message) { toasts.add("loading:" + message); }
        public void dismissLoading() {}
        public void close() {}
        public void hideLoading() {}
    }

    private String firstMessage(String userName, String password) throws Exception {
        ToastView view = new ToastView();
        LoginPresenter2 presenter = new LoginPresenter2();
        presenter.attachView(view);
        presenter.login(userName, password, false);
        // Exactly one message is allowed, so a failing check must report once and stop there.
        assertEquals(1, view.toasts.size());
        return view.toasts.get(0);
    }

    @Test
    public void checksStopAtTheFirstFailure() throws Exception {
        ServerConfig.pwdMinLength = 6;
        ServerConfig.pwdMaxLength = 20;
        assertEquals("用户名不能为空", firstMessage("", ""));
        assertEquals("用户名格式错误，请重新输入", firstMessage("ab c", ""));
        assertEquals("密码不能为空", firstMessage("player7", ""));
        assertEquals("密码格式错误，请重新输入", firstMessage("player7", "pass word"));
        // Five characters is one below the minimum of 6, and the next case has 21, one over the
        // maximum of 20.
        assertEquals("密码长度过短", firstMessage("player7", "abc12"));
        assertEquals("密码长度超限制", firstMessage("player7", "abcdefghij0123456789x"));
    }
}
