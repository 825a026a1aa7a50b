/*
 * Keeps one Socket.IO connection to ServerConfig.socketUrl and reports the app's status over it as
 * "status" events. connect registers the connection listeners and starts connecting; when the
 * connect event arrives, the last recorded status is sent at once. Each report carries the user id
 * ("0" with no logged-in user), the status, the app key, the mid and an MD5 token over uid, app
 * key, salt and mid. Reports made while not connected are dropped and not recorded.
 */
package com.nortavo.platform.common;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SocketClient instance = null;
    private Socket socket;
    private volatile Boolean connected = false;

    private static String tokenSalt = "<TOKEN_SALT>"; // token 加密的附加字段
    private static int STATUS_IDLE = 0;
    private static int STATUS_ACTIVE = 1;
    public static int STATUS_LOGGED_OUT = 2;
    private static int STATUS_LOGGED_IN = 3;

    private static int STATUS_BACKGROUND = 4;
    /**
     * The last status sent while connected; onConnectListener sends it again on each new
     * connection.
     */
    public static int status = STATUS_IDLE;

    public SocketClient() {
        try {
            socket = IO.socket(ServerConfig.socketUrl);
        } catch (URISyntaxException e) {
        }
        LogUtil.error("new WMSocket");
    }

    public static SocketClient getInstance() {
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    public final Socket getSocket() {
        return socket;
    }

    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.error("socket onConnect");
            // Only the first connect event after a disconnect sends the status, so repeated
            // connect events do not send it twice.
            if (!connected) {
                LogUtil.error("socket onConnect2");
                connected = true;
                emitStatus(status);
            }
        }
    };
    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.error("socket onConnect false");
            // Clearing the flag lets the next connect event send the status again.
            connected = false;
        }
    };
    private Emitter.Listener onErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogUtil.error("socket onConnect failed");
        }
    };

    public final void connect() {
        LogUtil.error("OnSocket");
        // Returns early once connected; before that, each call registers the listeners and starts
        // connecting.
        if (connected) {
            return;
        }
        socket.on(Socket.EVENT_CONNECT, onConnectListener);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnectListener);
        socket.on(Socket.EVENT_CONNECT_ERROR, onErrorListener);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, onErrorListener);
        socket.connect();
    }

    public final void reportIdle() {
        this.emitStatus(STATUS_IDLE);
    }

    public final void reportActive() {
        this.emitStatus(STATUS_ACTIVE);
    }

    public final void reportLoggedIn() {
        this.emitStatus(STATUS_LOGGED_IN);
    }

    public final void reportBackground() {
        this.emitStatus(STATUS_BACKGROUND);
    }

    /**
     * Records s as the status only when connected. The token input is uid, app key, salt and mid
     * joined with no separators, so with no user it starts with "0".
     */
    private void emitStatus(int s) {
        if (this.connected) {
            String uid = "0";
            SocketClient.status = s;

            if (GlobalState.getInstance().currentUser != null && GlobalState.getInstance().currentUser.getUserId() != null) {
                uid = GlobalState.getInstance().currentUser.getUserId();
            }

            String mid = MessageUtil.getMid();
            String appkey = GlobalState.getInstance().appKey;
            String token = MessageUtil.getMD5(uid + appkey + tokenSalt + mid);

            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", uid);
                obj.put("status", status);
                obj.put("appkey", appkey);
                obj.put("mid", mid);
                obj.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.socket.emit("status", obj);
        }
    }
}
