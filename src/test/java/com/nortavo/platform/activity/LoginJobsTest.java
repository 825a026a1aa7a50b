/*
 * Checks login, registration, saved accounts and logout from the game's side. loginScreen, logIn
 * and startGame come from PlatformTest, each test drives WMLoginActivity or WMAutoLoginActivity
 * through Screens, and the result is read from game.player, GlobalState, UserDatabase and the
 * PlatformStandIn records. Tests that restart the game call TestState.reset, so only what the SDK
 * stored, such as saved accounts, carries over.
 */
package com.nortavo.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.nortavo.platform.Await;
import com.nortavo.platform.PlatformTest;
import com.nortavo.platform.Screens;
import com.nortavo.platform.TestState;
import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.UserDatabase;
import com.nortavo.platform.model.WMUserToken;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformStandIn;

/** Login, registration and logout, from the game's doLogin through the SDK's screens. */
public class LoginJobsTest extends PlatformTest {

    @Test
    public void oneTapRegistrationAsksForStorageThenCompletesLogin() {
        WMLoginActivity login = loginScreen();
        // The screen first offers the choice between registering and logging in.
        assertEquals(View.VISIBLE, login.findViewById(ResourceUtil.getId(login, "reg_type_choose_layout")).getVisibility());
        Screens.tap(login, "reg_type_choose_account");
        String name = Screens.text(login, "reg_account_et");
        String password = Screens.text(login, "reg_account_pwd_et");

        Screens.tap(login, "reg_account_commit");
        // Without storage permission, the commit only asks for the permission and registers
        // nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(platform.account(name));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.tap(login, "reg_account_commit");
        // The dialog must show both the new name and the new password before login finishes.
        String shown = Screens.awaitDialog();
        assertTrue(shown, shown.contains(name) && shown.contains(password));
        Screens.confirmDialog();

        Await.until(() -> game.player != null);
        PlatformStandIn.Account account = platform.account(name);
        assertEquals(account.uid, game.player.getUserId());
        assertEquals(password, account.password);
        assertEquals(account.token, UserDatabase.getInstance().findUserByName(name).token);
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountLoginChecksTheNameShowsTheServersRefusalAndSavesAutoLogin() {
        PlatformStandIn.Account account = platform.addAccount("player7", "secret77", null);
        WMLoginActivity login = loginScreen();
        Screens.tap(login, "reg_type_choose_login");

        Screens.tap(login, "login_commit");
        // An empty name is refused on the screen.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        Screens.type(login, "login_account_et", "player7");
        Screens.type(login, "login_pwd_et", "wrong77");
        Screens.tap(login, "login_commit");
        Await.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        Screens.type(login, "login_pwd_et", "secret77");
        Screens.tap(login, "auto_login_text");
        Screens.tap(login, "login_commit");
        Await.until(() -> game.player != null);
        assertEquals(account.uid, game.player.getUserId());
        assertTrue(GlobalState.getInstance().autoLoginEnabled);
        assertEquals("1", game.getSharedPreferences("autologin", 0).getString("autologin", null));
        // SDK_NEWS_POS 0: the notice comes after login, over the game.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void noticeComesBeforeLoginWhenTheConfigSaysSo() {
        platform.sdkNewsPos = 1;
        startGame().login();
        Await.idle();
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView page = notice.getContentView().findViewById(ResourceUtil.getId(game, "wm_notice_webview"));
        assertEquals(platform.url("/news/example-app"), shadowOf(page).getLastLoadedUrl());
        // While the notice is showing, no login screen has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Closing the notice lets login go on to the auto-login screen.
        notice.getContentView().findViewById(ResourceUtil.getId(game, "btn_close")).performClick();
        Await.idle();
        Screens.open(WMAutoLoginActivity.class);
    }

    @Test
    public void savedAccountLogsInByTokenAfterThreeSecondsOrByTheLoginScreen() {
        PlatformStandIn.Account account = platform.addAccount("player7", "secret77", null);
        logIn("player7", "secret77", true);
        game.logout();

        // The game starts again: the saved account logs in by itself after 3 s.
        TestState.reset();
        startGame().login();
        Await.idle();
        WMAutoLoginActivity auto = Screens.open(WMAutoLoginActivity.class);
        assertEquals("player7", Screens.text(auto, "accountShow"));
        // The auto-login screen waits three seconds of main-looper time before it sends the token
        // login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.until(() -> game.player != null);
        assertEquals("1", platform.reports("/user/authlogin").get(0).params.get("autologin"));

        // Once more, the player changes account: the login screen holds the saved token.
        TestState.reset();
        startGame().login();
        Await.idle();
        auto = Screens.open(WMAutoLoginActivity.class);
        // Changing account within the three seconds leaves the auto-login screen for the login
        // screen.
        Screens.tap(auto, "changeAccount");
        WMLoginActivity login = Screens.open(WMLoginActivity.class);
        // The password field holds "save" followed by the uid rather than the real password.
        assertEquals("save" + account.uid, Screens.text(login, "login_pwd_et"));
        Screens.tap(login, "login_commit");
        Await.until(() -> game.player != null);
        // The second authlogin, sent from the login screen, is a token login.
        assertEquals("1", platform.reports("/user/authlogin").get(1).params.get("tokenlogin"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds change nothing: there are still only two authlogins, so the abandoned
        // auto-login never fired.
        assertEquals(2, platform.reports("/user/authlogin").size());
    }

    @Test
    public void savedAccountListOpensPicksAndDeletes() {
        for (String name : new String[] {"first1", "second2"}) {
            WMUserToken saved = new WMUserToken();
            // The user id is the name's last character, so first1 gets "1" and second2 gets "2".
            saved.userId = name.substring(name.length() - 1);
            saved.userName = name;
            saved.client = "android";
            saved.tokenTime = "1";
            saved.token = "t";
            GlobalState.getInstance().mContext = RuntimeEnvironment.getApplication();
            UserDatabase.getInstance().saveUser(saved);
        }
        GlobalState.getInstance().autoLoginEnabled = false;
        startGame().login();
        Await.idle();
        // The auto-login screen still opens first, and the login screen follows it without a tap.
        Screens.open(WMAutoLoginActivity.class);
        WMLoginActivity login = Screens.open(WMLoginActivity.class);
        // The account saved last, second2, is filled in.
        assertEquals("second2", Screens.text(login, "login_account_et"));

        Screens.tap(login, "login_arrow_btn");
        // The saved-account list is the content view of the newest popup window.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(ResourceUtil.getId(login, "textview")).performClick();
        assertEquals("first1", Screens.text(login, "login_account_et"));
        // Picking a row fills in its name and "save" followed by its uid, which here is "save1".
        assertEquals("save1", Screens.text(login, "login_pwd_et"));

        Screens.tap(login, "login_arrow_btn");
        list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Deletes the second row, second2, which is not the account currently shown.
        list.getAdapter().getView(1, null, list).findViewById(ResourceUtil.getId(login, "delete")).performClick();
        assertEquals("账号删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(UserDatabase.getInstance().findUserByName("second2"));
        assertEquals("first1", Screens.text(login, "login_account_et"));
    }

    @Test
    public void mobileRegistrationByCode() {
        WMLoginActivity login = loginScreen();
        Screens.tap(login, "reg_type_choose_mobile");
        Screens.type(login, "reg_mobile_et", "13800138000");
        Screens.type(login, "reg_mobile_pwd_et", "mobile77");
        Screens.tap(login, "reg_mobile_get_code");
        Await.until(() -> platform.codeFor("13800138000") != null);
        Await.until(() -> "倒计时120s".equals(Screens.text(login, "reg_mobile_get_code_time")));
        assertEquals(View.GONE, login.findViewById(ResourceUtil.getId(login, "reg_mobile_get_code")).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2.5 seconds after the 120 the counter reads 118, so it drops by one per whole second.
        assertEquals("倒计时118s", Screens.text(login, "reg_mobile_get_code_time"));

        // Picks a code sure to differ from the real one: 111111 when the real one is 000000, and
        // 000000 otherwise.
        Screens.type(login, "reg_mobile_code_et", "000000".equals(platform.codeFor("13800138000")) ? "111111" : "000000");
        Screens.tap(login, "reg_mobile_commit");
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        Screens.type(login, "reg_mobile_code_et", platform.codeFor("13800138000"));
        Screens.tap(login, "reg_mobile_commit");
        Await.until(() -> game.player != null);
        // A mobile registration uses the number as the user name.
        assertEquals("13800138000", game.player.getUserName());
        assertNotNull(UserDatabase.getInstance().findUserByName("13800138000"));
    }

    @Test
    public void findPasswordByCodeThenLoginWithTheNewOne() {
        // The third argument binds the mobile, so the reset code can be sent to it.
        platform.addAccount("13900139000", "oldpass1", "13900139000");
        WMLoginActivity login = loginScreen();
        Screens.tap(login, "reg_type_choose_login");
        Screens.tap(login, "login_forgetpwd");
        Screens.type(login, "findpwd_mobile_et", "13900139000");
        Screens.tap(login, "findpwd_get_code");
        Await.until(() -> "倒计时120s".equals(Screens.text(login, "findpwd_get_code_time")));
        Screens.type(login, "findpwd_code_et", platform.codeFor("13900139000"));
        Screens.type(login, "findpwd_pwd_et", "newpass2");
        Screens.tap(login, "findpwd_commit");
        Await.until(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the reset succeeds, the screen returns to the login form.
        assertEquals(View.VISIBLE, login.findViewById(ResourceUtil.getId(login, "login_layout")).getVisibility());

        Screens.type(login, "login_account_et", "13900139000");
        Screens.type(login, "login_pwd_et", "newpass2");
        Screens.tap(login, "login_commit");
        Await.until(() -> game.player != null);
    }

    @Test
    public void logoutForgetsTheUserAndReportsToTheSocketAgain() {
        platform.addAccount("player7", "secret77", null);
        logIn("player7", "secret77", false);
        // Only events after this index count, so earlier socket reports are not taken for the
        // logout one.
        int before = platform.statusEvents().size();

        game.logout();
        assertNull(GlobalState.getInstance().currentUser);
        assertNull(GlobalState.getInstance().session);
        Await.until(() -> loggedOutEvent(before) != null);
        // After logout the socket reports status 2 with uid "0".
        assertEquals("0", loggedOutEvent(before).get("uid"));
    }

    /**
     * Gives the first event at or after index from whose status equals the Integer 2, or null. A
     * status held as a Long or a String would not match.
     */
    private Map<String, Object> loggedOutEvent(int from) {
        return platform.statusEvents().stream().skip(from)
                .filter(e -> Integer.valueOf(2).equals(e.get("status"))).findFirst().orElse(null);
    }
}
