/*
 * Returns the SDK to a fresh start between tests by emptying its static singleton fields through
 * reflection and closing what they held. loggedIn puts a player straight into GlobalState without
 * any login screen.
 */
package com.nortavo.platform;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.FloatWindow;
import com.nortavo.platform.common.GlobalState;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.SocketClient;
import com.nortavo.platform.common.UserDatabase;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.pay.center.PayCenter;

import java.lang.reflect.Field;

/** The SDK keeps its state in singletons, which outlive one test in Robolectric's class loader. */
public final class TestState {
    public static void reset() {
        // The client is taken out of its field first, and its socket is closed only when a client
        // was held.
        SocketClient socket = (SocketClient) take(SocketClient.class, "instance");
        if (socket != null) socket.getSocket().close();
        SocketClient.status = 0;
        // The float window is closed through the live instance before its field is emptied.
        FloatWindow.getInstance().close();
        take(FloatWindow.class, "instance");
        take(GlobalState.class, "instance");
        // The database is closed only when one was held; an empty field is skipped.
        UserDatabase database = (UserDatabase) take(UserDatabase.class, "instance");
        if (database != null) database.close();
        take(WMPlatform.class, "mInstance");
        PayCenter.init();
        // Nothing listens there: screens that only create the socket get a valid address.
        ServerConfig.socketUrl = "http://127.0.0.1:9";
    }

    /** Clears a singleton field and gives back what it held. */
    private static Object take(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            Object held = f.get(null);
            f.set(null, null);
            return held;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving earlier state
            // behind.
            throw new AssertionError(e);
        }
    }

    public static WMUser loggedIn(String uid, String name, String tokenTime, String token) {
        WMUser user = new WMUser();
        user.setUserId(uid);
        user.setUserName(name);
        user.setClient("android");
        user.setTokenTime(tokenTime);
        user.setToken(token);
        GlobalState.getInstance().currentUser = user;
        return user;
    }
}
