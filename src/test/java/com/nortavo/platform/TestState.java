package com.nortavo.platform;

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
        clear(GlobalState.class, "instance");
        clear(UserDatabase.class, "instance");
        clear(SocketClient.class, "instance");
        PayCenter.init();
        // Nothing listens there: screens that only create the socket get a valid address.
        ServerConfig.socketUrl = "http://127.0.0.1:9";
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static WMUser loggedIn(String uid, String name) {
        WMUser user = new WMUser();
        user.setUserId(uid);
        user.setUserName(name);
        user.setClient("android");
        user.setTokenTime("1");
        user.setToken("token" + uid);
        GlobalState.getInstance().currentUser = user;
        return user;
    }
}
