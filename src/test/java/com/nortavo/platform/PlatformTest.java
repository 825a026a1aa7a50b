/*
 * Base for tests that drive the example game through the SDK against PlatformStandIn. Before each
 * test the shared state is reset and both config URLs point at a fresh platform; after it, the
 * state is reset and the platform stopped. startGame waits for the config, loginScreen opens the
 * SDK login screen, and logIn fills it and waits for the game's callback. playerLoggedIn skips the
 * screens by seeding the platform and TestState directly.
 */
package com.nortavo.platform;

import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMLoginActivity;
import com.nortavo.platform.common.ServerConfig;

import example.ExampleGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformStandIn;

/** Base of the tests that play the example game against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTest {
    protected PlatformStandIn platform;
    protected ExampleGameActivity game;

    @Before
    public void startPlatform() throws Exception {
        // Reset before and after each test, so state left by one test cannot leak into the next.
        TestState.reset();
        platform = PlatformStandIn.start();
        ServerConfig.cfgUrlPrimary = platform.configUrl();
        ServerConfig.cfgUrlBackup = platform.configUrl();
    }

    @After
    public void stopPlatform() {
        TestState.reset();
        platform.stop();
    }

    /** doLogin with nothing saved: the auto-login screen hands over to the login screen. */
    protected WMLoginActivity loginScreen() {
        (game == null ? startGame() : game).login();
        // doLogin starts the auto-login screen; idling lets that launch happen before it is
        // opened.
        Await.idle();
        Screens.open(WMAutoLoginActivity.class);
        return Screens.open(WMLoginActivity.class);
    }

    /** The player logs in on the SDK's login screen with name and password. */
    protected WMLoginActivity logIn(String name, String password, boolean autoLogin) {
        WMLoginActivity login = loginScreen();
        Screens.tap(login, "reg_type_choose_login");
        Screens.type(login, "login_account_et", name);
        Screens.type(login, "login_pwd_et", password);
        // auto_login_text is tapped only when autoLogin is asked for.
        if (autoLogin) Screens.tap(login, "auto_login_text");
        Screens.tap(login, "login_commit");
        // Returns only once the game's login callback has stored the player.
        Await.until(() -> game.player != null);
        return login;
    }

    /** A player the platform knows, logged in to the game. */
    protected PlatformStandIn.Account playerLoggedIn() {
        PlatformStandIn.Account account = platform.addAccount("player7", "secret77", null);
        // Marks the account as logged in on the platform and in TestState, without going through
        // the login screens.
        platform.login(account);
        TestState.loggedIn(account.uid, account.username, account.tokenTime, account.token);
        return account;
    }

    /** The game starts: init loads the config from the stand-in. */
    protected ExampleGameActivity startGame() {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Waits for loginUrl to equal this platform's own /user/login, which proves the config
        // came from this platform and not only that some URL was loaded.
        Await.until(() -> platform.url("/user/login").equals(ServerConfig.loginUrl));
        return game;
    }
}
