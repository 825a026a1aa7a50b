/*
 * Acts as a game's main activity. onCreate turns on SDK logging and initialises the WMPlatform
 * singleton in portrait with the app key, secret, display name and package name. The login and
 * logout buttons then drive the SDK from there, and the player field is the only state the game
 * keeps.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMUser;

/** A game's main screen, doing with the SDK what a game does. */
public class ExampleGameActivity extends Activity {
    public static final String APP_KEY = "example-app";

    /** The player the SDK last logged in; null before login and after logout. */
    public WMUser player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WMPlatform.setLogEnable(true);
        // init starts the config load; the runs wait for ServerConfig.loginUrl to be set before
        // they call login, so that login sees the loaded URLs.
        WMPlatform.getInstance().init(this, WMPlatform.WMPlatformDirection.Portrait, APP_KEY,
                "example-secret", "Example Game", getPackageName());
    }

    /** The game's "start" button. */
    public void login() {
        WMPlatform.getInstance().doLogin(new WMLoginListener() {
            @Override
            public void onLoginCompleted(WMUser user) {
                // The runs poll this field to learn that login has finished, so it must be set
                // here, in the completed callback.
                player = user;
                System.out.println("[example] login completed: uid=" + user.getUserId() + ", name=" + user.getUserName());
            }

            @Override
            public void onLoginFailed(WMError error) {
                System.out.println("[example] login failed: " + error);
            }
        });
    }

    /** The game's "switch account" button. */
    public void logout() {
        WMPlatform.getInstance().doLogout();
        // Cleared after doLogout, so a null player is the sign for the game that nobody is logged
        // in.
        player = null;
        System.out.println("[example] logged out");
    }
}
