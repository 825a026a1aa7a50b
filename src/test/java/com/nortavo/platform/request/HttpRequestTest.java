/*
 * Sends real HTTP requests through BaseRequest subclasses to a JDK HttpServer on a free loopback
 * port, where each path gives a fixed reply. It then checks what reaches the WMHttpCallback. The
 * server is built before every test and stopped after it, and reply stores the last request body
 * so the form encoding can be checked. Result counts its callbacks, and send waits for at least
 * one, because requests finish off the test thread.
 */
package com.nortavo.platform.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortavo.platform.Await;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMUser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replies read by BaseRequest and its subclasses, through HttpRequest.send, from a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;
    private String lastForm;

    /**
     * Keeps the last entity or error and the number of callbacks, so a test can tell one callback
     * from two.
     */
    private final class Result extends WMHttpCallback {
        WMHttpEntity entity;
        WMError error;
        int calls;

        @Override
        public void onSuccess(WMHttpEntity entity) {
            this.entity = entity;
            calls++;
        }

        @Override
        public void onError(WMError error) {
            this.error = error;
            calls++;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is read from the bound address once
        // the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/login", "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"uid\":\"7\",\"username\":\"player7\","
                + "\"tokenTime\":\"100\",\"client\":\"c\",\"token\":\"t7\"}}");
        reply("/refused", "{\"errno\":3,\"errmsg\":\"密码错误\",\"data\":[]}");
        reply("/html", "<html>busy</html>");
        reply("/nomessage", "{\"errno\":0,\"data\":[]}");
        reply("/userinfo", "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"rows\":{\"uid\":\"7\"}}}");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void reply(String path, String body) {
        server.createContext(path, exchange -> {
            // Each request overwrites this, so tests read it right after the request they sent.
            lastForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Result send(HttpRequest request, String url, Map<String, String> params) {
        Result result = new Result();
        request.send(url, params, result);
        Await.until(() -> result.calls > 0);
        return result;
    }

    @Test
    public void successReplyBecomesTheUserAndTheFormIsUtf8() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("username", "玩家 7");
        Result result = send(new LoginRequest(), base + "/login", params);
        assertTrue(result.entity.success);
        assertEquals("player7", ((WMUser) result.entity.object).getUserName());
        assertEquals("t7", ((WMUser) result.entity.object).token);
        // The form body is URL-encoded UTF-8; decoding it gives back the original value, including
        // the space and the Chinese characters.
        assertEquals("username=玩家 7", URLDecoder.decode(lastForm, "UTF-8"));
    }

    @Test
    public void nonZeroErrnoIsAnUnsuccessfulReplyWithTheServersMessage() {
        // An errno of 3 still arrives through onSuccess. The entity has success false, the errno
        // as a string status, the server's message and no object.
        Result result = send(new RegisterRequest(), base + "/refused", new HashMap<>());
        assertFalse(result.entity.success);
        assertEquals("3", result.entity.status);
        assertEquals("密码错误", result.entity.message);
        assertEquals(null, result.entity.object);
    }

    @Test
    public void replyThatIsNotJsonIsAParseError() {
        Result result = send(new PassthroughRequest(), base + "/html", null);
        assertEquals(WMError.getRequestParseError().code, result.error.code);
    }

    @Test
    public void unreadableReplyIsOneParseErrorAndNeverASuccess() {
        Result result = send(new LoginRequest(), base + "/nomessage", new HashMap<>());
        // Lets pending work run, so that a second callback, had one come, is counted before calls
        // is checked.
        Await.idle();
        assertEquals(1, result.calls);
        assertEquals(WMError.getRequestParseError().code, result.error.code);

        // This reply is valid JSON with errno 0, yet UserInfoRequest still ends in a parse error
        // and no entity.
        result = send(new UserInfoRequest(), base + "/userinfo", new HashMap<>());
        assertEquals(null, result.entity);
        assertEquals(WMError.getRequestParseError().code, result.error.code);
    }

    @Test
    public void unreachableServerReachesOnError() throws Exception {
        int closedPort;
        // Opening and then closing a socket on port 0 gives a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Result result = send(new PassthroughRequest(), "http://127.0.0.1:" + closedPort + "/x", new HashMap<>());
        assertEquals(null, result.entity);
        // A refused connection is reported with error code -40002.
        assertEquals(-40002, result.error.code);
    }
}
