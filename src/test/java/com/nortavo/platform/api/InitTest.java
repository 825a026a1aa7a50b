/*
 * Checks SDK start-up: the config comes from the primary URL, or from the backup when the primary
 * is unreachable or answers an error; an alert shows when both fail; and the short init skips the
 * config. Each path is judged by what reaches the PlatformStandIn: the active report with the app
 * key, and a socket status event with uid "0".
 */
package com.nortavo.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortavo.platform.Await;
import com.nortavo.platform.PlatformTest;
import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.ServerConfig;

import android.app.Activity;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class InitTest extends PlatformTest {

    private static String deadUrl() throws Exception {
        // Port 0 asks the system for a free port. The socket is closed again on return, so nothing
        // listens at the URL and connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/cfg/index/";
        }
    }

    private void awaitActiveAndSocket() {
        // Both the active report and a socket event are awaited before their fields are checked.
        Await.until(() -> !platform.reports("/api/stat/active").isEmpty());
        Await.until(() -> !platform.statusEvents().isEmpty());
        assertEquals("example-app", platform.reports("/api/stat/active").get(0).params.get("appkey"));
        assertEquals("0", platform.statusEvents().get(0).get("uid"));
    }

    @Test
    public void configFromThePrimaryThenSocketAndActive() {
        platform.sdkNewsPos = 1;
        startGame();
        assertEquals(1, ServerConfig.sdkNewsPos);
        assertEquals(platform.socketUrl(), ServerConfig.socketUrl);
        // The config is fetched exactly once, from the primary.
        assertEquals(1, platform.reports("/api/cfg/index/example-app/16").size());
        awaitActiveAndSocket();
    }

    @Test
    public void backupServesTheConfigWhenThePrimaryFails() throws Exception {
        ServerConfig.cfgUrlPrimary = deadUrl();
        startGame();
        awaitActiveAndSocket();
    }

    @Test
    public void backupServesTheConfigWhenThePrimaryAnswersAnError() {
        ServerConfig.cfgUrlPrimary = platform.url("/nowhere/");
        startGame();
        awaitActiveAndSocket();
    }

    @Test
    public void bothFailingShowsTheInitFailedAlert() throws Exception {
        ServerConfig.cfgUrlPrimary = deadUrl();
        ServerConfig.cfgUrlBackup = deadUrl();
        // The game is built directly, without startGame, and the alert is the only outcome
        // checked.
        game = Robolectric.buildActivity(example.ExampleGameActivity.class).setup().get();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog alert = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(game.getString(game.getResources().getIdentifier("sdkInitFailed", "string", game.getPackageName())),
                alert.getMessage().toString());
        // Without a config, no API request is sent.
        assertTrue(platform.reports("/api/").isEmpty());
    }

    @Test
    public void shortFormStartsSocketAndActiveWithoutConfig() {
        // The short init fetches no config, so the API and socket URLs are set by hand first.
        ServerConfig.apiUrl = platform.url("/api/");
        ServerConfig.socketUrl = platform.socketUrl();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WMPlatform.getInstance().init(host, WMPlatform.WMPlatformDirection.Landscape, "example-app", "secret", "channel-7");
        // The plain host activity becomes GlobalState's context.
        assertEquals(host, GlobalState.getInstance().mContext);
        awaitActiveAndSocket();
        assertEquals("channel-7", platform.reports("/api/stat/active").get(0).params.get("channel"));
        assertTrue(platform.reports("/api/cfg/").isEmpty());
    }
}
