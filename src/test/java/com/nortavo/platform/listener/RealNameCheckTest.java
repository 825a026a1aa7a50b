/*
 * Covers the real-name check that follows login when the platform's config turns it on.
 * certAfterLogin enables it with a 30-second delay, logs a player in and fires the alarm that
 * login scheduled. It then waits for the /cert/check request and opens the WMCertActivity that the
 * check started. One test completes the check with a name and ID card, which the screen validates
 * before sending. The other completes it with a mobile number bound by an SMS code.
 */
package com.nortavo.platform.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.nortavo.platform.Await;
import com.nortavo.platform.PlatformTest;
import com.nortavo.platform.Screens;
import com.nortavo.platform.activity.WMCertActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformStandIn;

/** With CERT_LOGIN_CHECK 1, the alarm set at login opens the real-name check for a player without one. */
public class RealNameCheckTest extends PlatformTest {
    private PlatformStandIn.Account player;

    private WMCertActivity certAfterLogin() throws Exception {
        platform.certLoginCheck = 1;
        platform.certLoginDelayTime = 30;
        player = platform.addAccount("player7", "secret77", null);
        logIn("player7", "secret77", false);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The configured delay is 30 seconds; checking for at least 25 leaves slack for the time
        // between scheduling and this line.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 25000);
        // Sending the alarm's PendingIntent runs the check now instead of waiting for the trigger
        // time.
        alarm.operation.send();
        Await.until(() -> !platform.reports("/cert/check").isEmpty());
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        WMCertActivity cert = Screens.open(WMCertActivity.class);
        // src 0 marks a check opened after login; the pay path opens the same screen with src 1.
        assertEquals(0, cert.getIntent().getIntExtra("src", -1));
        return cert;
    }

    @Test
    public void nameAndIdCardAreCheckedBeforeTheyAreSent() throws Exception {
        WMCertActivity cert = certAfterLogin();
        Screens.tap(cert, "wm_changeto_idcard");
        Screens.type(cert, "wm_realname", "张三");
        Screens.type(cert, "wm_idcard", "110101199003070035");
        Screens.tap(cert, "wm_commit");
        // A number with a wrong check character is refused on the device with a toast, and nothing
        // is sent to /cert/bind.
        assertEquals("请输入有效的身份证号", ShadowToast.getTextOfLatestToast());
        assertTrue(platform.reports("/cert/bind").isEmpty());

        Screens.type(cert, "wm_idcard", "110101199003070038");
        Screens.tap(cert, "wm_commit");
        Await.until(cert::isFinishing);
        assertEquals("张三", player.realName);
    }

    @Test
    public void mobileBoundByCodeCountsAsTheRealNameRecord() throws Exception {
        WMCertActivity cert = certAfterLogin();
        Screens.type(cert, "wm_mobile", "13800138000");
        Screens.tap(cert, "wm_get_mobilecode");
        Await.until(() -> "倒计时120s".equals(Screens.text(cert, "wm_get_mobilecode_time")));
        Screens.type(cert, "wm_mobile_code", platform.codeFor("13800138000"));
        Screens.tap(cert, "wm_commit");
        Await.until(cert::isFinishing);
        assertEquals("13800138000", player.mobile);
        // The mobile is bound and the real name stays unset, yet the screen still finishes.
        assertNull(player.realName);
    }
}
