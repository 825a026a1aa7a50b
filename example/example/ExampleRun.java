/*
 * Plays one new player through the real SDK screens under Robolectric. It starts the local
 * platform, points both config URLs at it, creates the game and waits for the config. It then runs
 * login, one-tap registration, the storage permission, the result dialog and logout. Each step
 * after a tap or a request runs the main looper, because SDK replies and screen launches are only
 * delivered there. The finally block stops the platform even when a step times out.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.nortavo.platform.Await;
import com.nortavo.platform.Screens;
import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMLoginActivity;
import com.nortavo.platform.common.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformStandIn;

/**
 * Runs the example game on Android under Robolectric against the platform stand-in, and plays
 * a new player: one-tap registration, login, logout. Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        PlatformStandIn platform = PlatformStandIn.start();
        try {
            // Both the primary and the backup URL point at the platform, so whichever one init
            // tries, the config comes from there.
            ServerConfig.cfgUrlPrimary = platform.configUrl();
            ServerConfig.cfgUrlBackup = platform.configUrl();
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // The config arrives asynchronously; a loginUrl starting with http is the sign it has
            // been applied.
            Await.until(() -> ServerConfig.loginUrl.startsWith("http"));
            System.out.println("[example] config loaded from " + platform.configUrl());

            game.login();
            // doLogin starts the auto-login screen; idling the looper lets that launch happen
            // before the screen is opened.
            Await.idle();
            Screens.open(WMAutoLoginActivity.class);
            WMLoginActivity login = Screens.open(WMLoginActivity.class);
            System.out.println("[example] no saved account: the SDK offers registration");
            Screens.tap(login, "reg_type_choose_account");
            System.out.println("[example] one-tap registration as " + Screens.text(login, "reg_account_et"));
            Screens.tap(login, "reg_account_commit");
            System.out.println("[example] the SDK asks for storage; the player allows it");
            // The first commit stops at the storage permission request; granting it on the shadow
            // application and tapping commit again lets registration go on.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Screens.tap(login, "reg_account_commit");
            System.out.println("[example] the SDK shows: " + Screens.awaitDialog().replace('\n', ' '));
            Screens.confirmDialog();
            // Confirming the result dialog is what lets the login callback reach the game, which
            // sets player.
            Await.until(() -> game.player != null);

            game.logout();
        } finally {
            platform.stop();
        }
    }
}
