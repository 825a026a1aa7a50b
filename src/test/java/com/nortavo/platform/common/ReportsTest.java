/*
 * Drives the SDK against PlatformTest's platform server and reads back what reached it: the status
 * events sent over its socket, and the statistics and page-view requests it recorded. The reports
 * arrive asynchronously, so every check first waits with Await.until. statusArrived scans all
 * recorded events for a uid and status pair.
 */
package com.nortavo.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nortavo.platform.Await;
import com.nortavo.platform.PlatformTest;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.activity.Float.WMFloatMainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.PlatformStandIn;

/** What the SDK tells the platform: socket status and statistics. */
public class ReportsTest extends PlatformTest {

    /**
     * The wanted status is compared through Integer.valueOf, so an event matches only when it
     * holds that value as a boxed Integer; the uid is compared as a string.
     */
    private boolean statusArrived(String uid, int status) {
        for (Map<String, Object> event : platform.statusEvents()) {
            if (uid.equals(event.get("uid")) && Integer.valueOf(status).equals(event.get("status"))) return true;
        }
        return false;
    }

    @Test
    public void socketStatusOnInitLoginAndRoleReport() {
        PlatformStandIn.Account player = platform.addAccount("player7", "secret77", null);
        startGame();
        // Before anyone logs in, the SDK reports uid "0" with status 0.
        Await.until(() -> statusArrived("0", 0));
        logIn("player7", "secret77", false);
        Await.until(() -> statusArrived(player.uid, 3));
        // The newest event must carry the app key and a 32-character token.
        Map<String, Object> away = platform.statusEvents().get(platform.statusEvents().size() - 1);
        assertEquals("example-app", away.get("appkey"));
        assertEquals(32, ((String) away.get("token")).length());

        WMPlatform.statistics("stat/role", Map.of("role", "warrior"));
        // One role statistic both moves the socket status to 4 and sends a request under
        // /api/stat/role.
        Await.until(() -> statusArrived(player.uid, 4));
        Await.until(() -> !platform.reports("/api/stat/role").isEmpty());
        assertEquals("warrior", platform.reports("/api/stat/role").get(0).params.get("role"));
    }

    @Test
    public void statisticsAndPageViewsReachThePlatform() {
        startGame();
        WMPlatform.statistics("stat/level", Map.of("level", "12"));
        Await.until(() -> !platform.reports("/api/stat/level").isEmpty());
        assertEquals("12", platform.reports("/api/stat/level").get(0).params.get("level"));

        playerLoggedIn();
        // With a player logged in, opening the float panel is expected to post an activity_view
        // statistic that names the panel and carries an app token.
        Robolectric.buildActivity(WMFloatMainActivity.class).setup();
        Await.until(() -> !platform.reports("/statistics").isEmpty());
        PlatformStandIn.Report view = platform.reports("/statistics").get(0);
        assertEquals("activity_view", view.params.get("stat_key"));
        assertEquals("wm_activity_floatpanel", view.params.get("channel2"));
        assertEquals("sdk", view.params.get("channel1"));
        assertFalse(view.params.get("appToken").isEmpty());
    }
}
