package com.nortavo.platform;

import com.nortavo.platform.common.ServerConfig;

import example.ExampleGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformStandIn;

/** Jobs run from the example game against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTest {
    protected PlatformStandIn platform;
    protected ExampleGameActivity game;

    @Before
    public void startPlatform() throws Exception {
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

    /** A player the platform knows, logged in to the game. */
    protected PlatformStandIn.Account playerLoggedIn() {
        PlatformStandIn.Account account = platform.addAccount("player7", "secret77", null);
        platform.login(account);
        TestState.loggedIn(account.uid, account.username, account.tokenTime, account.token);
        return account;
    }

    /** The game starts: init loads the config from the stand-in. */
    protected ExampleGameActivity startGame() {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Await.until(() -> platform.url("/user/login").equals(ServerConfig.loginUrl));
        return game;
    }
}
