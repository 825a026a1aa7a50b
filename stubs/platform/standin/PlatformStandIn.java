/*
 * STAND-IN of the platform's server, for the tests and the example runner: not the real
 * platform. An HTTP server on 127.0.0.1 (a free port) answering the SDK's API in its
 * {"errno","errmsg","data"} form, computed from what it is sent, and a socket.io endpoint that
 * records the "status" events it receives. Accounts, SMS codes, mails, gift codes, bindings and
 * orders live in memory; billing answers unpaid unless a test's own call sets it paid.
 */
package standin;

import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class PlatformStandIn {

    /** One account, as the server keeps it. */
    public static final class Account {
        public final String uid;
        public final String username;
        public String password;
        public String mobile;
        public String token;
        public String tokenTime;
        public final String client = "android";
        /** Platform coins, red packet (yuan) and what was paid in all; billing starts at nothing. */
        public int coins;
        public int redPacket;
        public int paidTotal;
        public String realName;
        public boolean signed;
        public final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());
        final Map<String, String> giftCodes = Collections.synchronizedMap(new HashMap<>());

        Account(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }
    }

    /** A mail in an account's box. */
    public static final class Mail {
        public final String id;
        public final String title;
        public final String content;
        public volatile boolean read;

        Mail(String id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
        }
    }

    /** One order, as the server keeps it. */
    public static final class Order {
        public final String id;
        public final Account account;
        public final Map<String, String> params;
        public volatile boolean paid;

        Order(String id, Account account, Map<String, String> params) {
            this.id = id;
            this.account = account;
            this.params = params;
        }
    }

    /** A request the server recorded: its path and form. */
    public static final class Report {
        public final String path;
        public final Map<String, String> params;

        Report(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    /** Values the config reply hands to the SDK; set them before it loads the config. */
    public int sdkNewsPos = 0;
    public int certLoginCheck = 0;
    public int certLoginDelayTime = 0;
    public int certLoginClosable = 1;
    public int certPayCheck = 0;
    public int certPayLimitMoney = 0;
    public int certPayClosable = 1;
    /** The pay channels (config ids) the pay control offers, and those that take a red packet. */
    public String payChannels = "1,2,3,4,5";
    public String redPacketChannels = "1,2,3,4,5";

    private final HttpServer http;
    private final SocketIOServer socket;
    private final int socketPort;
    private final Map<String, BiFunction<String, Map<String, String>, String>> routes = new LinkedHashMap<>();
    private final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<>());
    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> statusEvents = Collections.synchronizedList(new ArrayList<>());
    private static final ObjectMapper JSON = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> acceptedCards = Collections.synchronizedList(new ArrayList<>());
    private int nextUid = 1001;
    private int nextMail = 1;
    private static final String[][] GIFTS = {
            {"1", "新手礼包", "金币x1000", "在游戏设置中输入礼包码兑换"},
            {"2", "VIP礼包", "钻石x100", "VIP1及以上可兑换"}};
    private static final byte[] IMAGE = solidPng();

    public static PlatformStandIn start() throws IOException {
        return new PlatformStandIn();
    }

    private PlatformStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        addRoutes();
        addPayRoutes();
        addPanelRoutes();
        http.start();

        try (ServerSocket probe = new ServerSocket(0)) {
            socketPort = probe.getLocalPort();
        }
        com.corundumstudio.socketio.Configuration config = new com.corundumstudio.socketio.Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        socket = new SocketIOServer(config);
        socket.addEventListener("status", Map.class, (client, data, ack) -> statusEvents.add(data));
        socket.start();
    }

    public void stop() {
        socket.stop();
        http.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** What ServerConfig.cfgUrlPrimary / cfgUrlBackup point at. */
    public String configUrl() {
        return url("/api/cfg/index/");
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    /** The SMS code last sent to this number, as the player would read it. */
    public String codeFor(String mobile) {
        return codes.get(mobile);
    }

    public Account account(String username) {
        return accounts.get(username);
    }

    /** An account that already exists on the platform. */
    public synchronized Account addAccount(String username, String password, String mobile) {
        Account account = new Account(String.valueOf(nextUid++), username, password);
        account.mobile = mobile;
        accounts.put(username, account);
        return account;
    }

    /** A session for this account, as a login gives one; the SDK sends it back with uid and token. */
    public void login(Account account) {
        loggedIn(account);
    }

    public List<Order> orders() {
        synchronized (orders) {
            return new ArrayList<>(orders.values());
        }
    }

    /** The platform sends this account a mail. */
    public synchronized Mail mail(Account account, String title, String content) {
        Mail mail = new Mail(String.valueOf(nextMail++), title, content);
        account.mails.add(mail);
        return mail;
    }

    /** The test's own call: the player paid this order. */
    public void setPaid(Order order) {
        order.paid = true;
        order.account.paidTotal += Integer.parseInt(order.params.get("amount"));
    }

    /** The test's own call: this prepaid card is good. */
    public void acceptCard(String cardNo) {
        acceptedCards.add(cardNo);
    }

    /** The recorded requests under this path prefix (statistics and reports). */
    public List<Report> reports(String prefix) {
        List<Report> found = new ArrayList<>();
        synchronized (reports) {
            for (Report report : reports) {
                if (report.path.startsWith(prefix)) found.add(report);
            }
        }
        return found;
    }

    public List<Map<String, Object>> statusEvents() {
        synchronized (statusEvents) {
            return new ArrayList<>(statusEvents);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parseForm(form);
        if (exchange.getRequestURI().getRawQuery() != null) {
            params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        }
        reports.add(new Report(path, params));
        if (path.startsWith("/face/") || path.startsWith("/icon/")) {
            send(exchange, "image/png", IMAGE);
            return;
        }
        String body = null;
        String type = "application/json; charset=utf-8";
        for (Map.Entry<String, BiFunction<String, Map<String, String>, String>> route : routes.entrySet()) {
            if (path.startsWith(route.getKey())) {
                body = route.getValue().apply(path.substring(route.getKey().length()), params);
                break;
            }
        }
        if (body == null) {
            body = fail(404, "未知接口");
        } else if (body.startsWith("<")) {
            type = "text/html; charset=utf-8";
        }
        send(exchange, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The faces and block icons it serves: one plain square. */
    private static byte[] solidPng() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, 0x5C6BC0);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Keys and values in the order given. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String reply(int errno, String message, Object data) {
        try {
            return JSON.writeValueAsString(map("errno", errno, "errmsg", message, "data", data));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ok(String message, Object data) {
        return reply(0, message, data);
    }

    private static String fail(int errno, String message) {
        return reply(errno, message, null);
    }

    private static Map<String, Object> userData(Account account) {
        return map("uid", account.uid, "username", account.username, "tokenTime", account.tokenTime,
                "client", account.client, "token", account.token);
    }

    private String loggedIn(Account account) {
        account.tokenTime = String.valueOf(System.currentTimeMillis() / 1000);
        account.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return ok("登录成功", userData(account));
    }

    private Account byUid(String uid) {
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                if (account.uid.equals(uid)) return account;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                if (mobile != null && mobile.equals(account.mobile)) return account;
            }
        }
        return null;
    }

    /** The account a logged-in request names by uid and token. */
    private Account session(Map<String, String> params) {
        Account account = byUid(params.get("uid"));
        return account != null && account.token != null && account.token.equals(params.get("token")) ? account : null;
    }

    /** A route for a logged-in player; an unknown uid or another token is refused. */
    private interface SessionRoute {
        String apply(Account account, String rest, Map<String, String> params);
    }

    private BiFunction<String, Map<String, String>, String> signedIn(SessionRoute route) {
        return (rest, p) -> {
            Account account = session(p);
            return account == null ? fail(4, "登录已过期，请重新登录") : route.apply(account, rest, p);
        };
    }

    /** Checks the code sent to this number; a used code is gone. */
    private boolean takeCode(String mobile, String code) {
        return code != null && mobile != null && codes.remove(mobile, code);
    }

    private void addRoutes() {
        routes.put("/api/cfg/index/", (rest, p) -> ok("ok", config()));
        routes.put("/api/", (rest, p) -> ok("ok", null));
        routes.put("/stat/", (rest, p) -> ok("ok", null));
        routes.put("/statistics", (rest, p) -> ok("ok", null));
        routes.put("/news/", (rest, p) -> "<html><body><h1>公告</h1><p>" + rest + "</p></body></html>");

        routes.put("/user/reg", (rest, p) -> {
            synchronized (this) {
                if (accounts.containsKey(p.get("username"))) return fail(1, "用户名已存在");
                return loggedIn(addAccount(p.get("username"), p.get("password"), null));
            }
        });
        routes.put("/user/login", (rest, p) -> {
            Account account = accounts.get(p.get("username"));
            if (account == null) return fail(2, "用户不存在");
            if (!account.password.equals(p.get("password"))) return fail(3, "密码错误");
            return loggedIn(account);
        });
        routes.put("/user/authlogin", (rest, p) -> {
            Account account = session(p);
            if (account == null || !account.tokenTime.equals(p.get("tokenTime"))) return fail(4, "登录已过期，请重新登录");
            return ok("登录成功", userData(account));
        });
        routes.put("/user/mobilecode", (rest, p) -> {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(p.get("mobile"), code);
            return ok("验证码已发送", null);
        });
        routes.put("/user/mobileauth", (rest, p) -> {
            String mobile = p.get("mobile");
            if (!takeCode(mobile, p.get("code"))) return fail(5, "验证码错误");
            synchronized (this) {
                Account account = byMobile(mobile);
                if (account == null) account = addAccount(mobile, p.get("password"), mobile);
                return loggedIn(account);
            }
        });
        routes.put("/user/findpass", (rest, p) -> {
            Account account = byMobile(p.get("mobile"));
            if (account == null) return fail(6, "该手机号未绑定账号");
            if (!takeCode(p.get("mobile"), p.get("code"))) return fail(5, "验证码错误");
            account.password = p.get("password");
            return ok("密码已重置", null);
        });
        routes.put("/user/changepass", (rest, p) -> {
            Account account = accounts.get(p.get("username"));
            if (account == null) return fail(2, "用户不存在");
            if (!account.password.equals(p.get("oldpassword"))) return fail(3, "旧密码错误");
            account.password = p.get("password");
            return ok("密码已修改", null);
        });
    }

    private void addPayRoutes() {
        routes.put("/pay/control", signedIn((account, rest, p) -> {
            int amount = Integer.parseInt(p.get("amount"));
            boolean redPacket = account.redPacket > 0 && account.redPacket < amount;
            return ok("ok", map("pay_ch_config", payChannels, "pay_ch_red_packet_config", redPacketChannels,
                    "priority_use_aliay", 0, "is_real_user", verified(account) ? 1 : 0,
                    "can_use_redpacket", redPacket ? 1 : 0, "redpacket", redPacket ? account.redPacket : 0,
                    "real_money", redPacket ? amount - account.redPacket : amount));
        }));
        routes.put("/pay/order", signedIn((account, rest, p) -> {
            if (p.containsKey("query")) {
                Order order = orders.get(p.get("order_id"));
                if (order == null || order.account != account) return fail(10, "订单不存在");
                return order.paid ? ok("支付成功", null) : fail(7, "订单未支付");
            }
            if (p.containsKey("card_no")) {
                return acceptedCards.contains(p.get("card_no")) ? ok("充值卡已提交", null) : fail(8, "充值卡无效");
            }
            Order order = new Order("SO" + (orders.size() + 1), account, p);
            orders.put(order.id, order);
            if ("3".equals(p.get("pay_ch"))) return ok("ok", map("order_id", order.id, "token_id", "TK" + order.id));
            return ok("ok", map("order_id", order.id, "pay_url", url("/pay/page/" + order.id)));
        }));
        routes.put("/pay/page/", (rest, p) -> "<html><body><h1>订单 " + rest + "</h1></body></html>");
        routes.put("/pay/coin", (rest, p) -> {
            Account account = byUid(p.get("uid"));
            if (account == null) return fail(2, "用户不存在");
            if ("1".equals(p.get("type"))) return ok("ok", map("params", String.valueOf(account.coins)));
            if (session(p) == null) return fail(4, "登录已过期，请重新登录");
            int amount = Integer.parseInt(p.get("amount"));
            synchronized (account) {
                if (account.coins < amount) return fail(9, "余额不足");
                account.coins -= amount;
                account.paidTotal += amount;
            }
            return ok("支付成功", null);
        });
        routes.put("/float/userinfo", signedIn((account, rest, p) -> {
            return ok("ok", map("rows", map("uid", account.uid, "face", url("/face/" + account.uid + ".png"),
                    "username", account.username, "money", String.valueOf(account.coins),
                    "kefuMobile", "400-800-8000", "kefuQQ", "800008000", "kefuWechat", "platform-kefu",
                    "tips1", "礼包码请在游戏内兑换", "tips2", "客服时间 9:00-21:00",
                    "vipLevel", String.valueOf(account.paidTotal / 100), "nextVipLevel", String.valueOf(account.paidTotal / 100 + 1),
                    "nextProcess", String.valueOf(account.paidTotal % 100), "showPay", "1", "sign", account.signed ? 1 : 0)));
        }));
    }

    /** A real-name record: a name and ID card, or a bound mobile number. */
    private static boolean verified(Account account) {
        return account.realName != null || account.mobile != null;
    }

    private static Mail mailOf(Account account, String id) {
        synchronized (account.mails) {
            for (Mail mail : account.mails) {
                if (mail.id.equals(id)) return mail;
            }
        }
        return null;
    }

    private static Map<String, Object> block(int id, String title, String activity, String webUrl, int hasNew, String icon) {
        return map("id", String.valueOf(id), "title", title, "icon", icon, "webUrl", webUrl,
                "activity", activity, "width", 1, "height", 1, "hasNew", hasNew);
    }

    private void addPanelRoutes() {
        routes.put("/float/menu/", (rest, p) -> {
            Account account = session(p);
            boolean unread = account != null && account.mails.stream().anyMatch(m -> !m.read);
            String[][] blocks = {{"1", "公告", "Float.WMFloatNewsActivity", ""}, {"2", "礼包", "Float.WMFloatGiftActivity", ""},
                    {"3", "消息", "Float.WMFloatEmailActivity", ""}, {"4", "客服", "Float.WMFloatKeFuActivity", ""},
                    {"5", "密码", "Float.WMFloatPassportActivity", ""}, {"6", "密保手机", "Float.WMFloatMobileBindActivity", ""},
                    {"7", "活动", "Float.WMFloatWebViewActivity", url("/page/event")}};
            List<Object> rows = new ArrayList<>();
            for (String[] b : blocks) {
                rows.add(block(Integer.parseInt(b[0]), b[1], b[2], b[3], "3".equals(b[0]) && unread ? 1 : 0, url("/icon/" + b[0] + ".png")));
            }
            return ok("ok", map("rows", rows));
        });
        routes.put("/mail/check/", signedIn((account, rest, p) -> {
            return account.mails.stream().anyMatch(m -> !m.read) ? ok("有新消息", null) : fail(1, "没有新消息");
        }));
        routes.put("/mail/list/", signedIn((account, rest, p) -> {
            List<Object> list = new ArrayList<>();
            synchronized (account.mails) {
                for (Mail mail : account.mails) {
                    list.add(map("id", mail.id, "title", mail.title, "content", mail.content,
                            "has_read", mail.read ? "1" : "0", "add_time", "2026-12-16"));
                }
            }
            return ok("ok", map("list", list));
        }));
        routes.put("/mail/read/", (rest, p) -> {
            Account account = session(p);
            Mail mail = account == null ? null : mailOf(account, rest);
            if (mail == null) return fail(11, "消息不存在");
            mail.read = true;
            return ok("ok", null);
        });
        routes.put("/mail/remove/", (rest, p) -> {
            Account account = session(p);
            Mail mail = account == null ? null : mailOf(account, rest);
            if (mail == null) return fail(11, "消息不存在");
            account.mails.remove(mail);
            return ok("ok", null);
        });
        routes.put("/gift/list/", (rest, p) -> {
            List<Object> rows = new ArrayList<>();
            for (String[] gift : GIFTS) {
                rows.add(map("id", gift[0], "title", gift[1], "content", gift[2], "descr", gift[3]));
            }
            return ok("ok", map("rows", rows));
        });
        routes.put("/gift/get/", signedIn((account, rest, p) -> {
            // The code goes back in errmsg, where the SDK reads it.
            return ok(account.giftCodes.computeIfAbsent(rest, gift -> "G" + gift + Long.toHexString(random.nextLong()).toUpperCase()), null);
        }));
        routes.put("/user/getbindmobile", signedIn((account, rest, p) -> {
            // The bound number goes back in errmsg, where the SDK reads it.
            return account.mobile != null ? ok(account.mobile, null) : fail(1, "未绑定手机");
        }));
        routes.put("/user/bindmobile", signedIn((account, rest, p) -> {
            if (account.mobile != null) return fail(12, "已绑定手机");
            if (!takeCode(p.get("mobile"), p.get("code"))) return fail(5, "验证码错误");
            account.mobile = p.get("mobile");
            return ok("绑定成功", null);
        }));
        routes.put("/user/checkmobilecode", (rest, p) -> {
            Account account = session(p);
            if (account == null || !p.get("mobile").equals(account.mobile)) return fail(13, "不是绑定的手机号");
            return takeCode(p.get("mobile"), p.get("code")) ? ok("验证成功", null) : fail(5, "验证码错误");
        });
        routes.put("/user/rebindmobile", (rest, p) -> {
            Account account = session(p);
            if (account == null || !p.get("oldmobile").equals(account.mobile)) return fail(13, "不是绑定的手机号");
            if (!takeCode(p.get("mobile"), p.get("code"))) return fail(5, "验证码错误");
            account.mobile = p.get("mobile");
            return ok("修改成功", null);
        });
        routes.put("/cert/check", signedIn((account, rest, p) -> {
            return verified(account) ? ok("已实名", null) : fail(2, "未实名认证");
        }));
        routes.put("/cert/bind", signedIn((account, rest, p) -> {
            account.realName = p.get("name");
            return ok("认证成功", null);
        }));
        routes.put("/news-read/", (rest, p) -> ok("ok", null));
        routes.put("/page/", (rest, p) -> {
            Account account = session(p);
            if ("sign".equals(rest) && account != null) account.signed = true;
            return "<html><body><h1>" + rest + "</h1></body></html>";
        });
    }

    private Map<String, Object> config() {
        Map<String, Object> c = new LinkedHashMap<>();
        String[][] urls = {
                {"API_URL", "/api/"}, {"STAT_API_URL", "/stat/"}, {"REG_URL", "/user/reg"},
                {"LOGIN_URL", "/user/login"}, {"AUTH_LOGIN_URL", "/user/authlogin"},
                {"MOBILE_AUTH_URL", "/user/mobileauth"}, {"MOBILE_CODE_URL", "/user/mobilecode"},
                {"FINDPASS_URL", "/user/findpass"}, {"CHANGEPASS_URL", "/user/changepass"},
                {"GETBINDMOBIKLE_URL", "/user/getbindmobile"}, {"BINDMOBIKLE_URL", "/user/bindmobile"},
                {"REBINDMOBIKLE_URL", "/user/rebindmobile"}, {"CHECK_MOBILECODE_URL", "/user/checkmobilecode"},
                {"GIFTLIST_URL", "/gift/list/"}, {"GETGIFT_URL", "/gift/get/"},
                {"FLOATPANEL_MENU_URL", "/float/menu"}, {"FLOATPANEL_USERINFO_URL", "/float/userinfo"},
                {"STATISTICS_URL", "/statistics"}, {"NEWS_URL", "/news/"},
                {"USER_EMAIL_URL", "/mail/list/"}, {"USER_EMAIL_READ_URL", "/mail/read/"},
                {"USER_EMAIL_REMOVE_URL", "/mail/remove/"}, {"USER_NEW_EMAIL_CHECK_URL", "/mail/check/"},
                {"USER_NEWS_READ_URL", "/news-read/"}, {"PAY_CONTROL_URL", "/pay/control"},
                {"PAY_ORDER_URL", "/pay/order"}, {"PAY_WUMINGB_URL", "/pay/coin"},
                {"CHECK_IDCARD_URL", "/cert/check"}, {"BIND_IDCARD_URL", "/cert/bind"},
                {"USER_REDPACKET_URL", "/page/redpacket"}, {"USER_REDPACKET_INFO_URL", "/page/redpacket-rules"},
                {"USER_SIGN_URL", "/page/sign"}, {"USER_VIP_URL", "/page/vip"}};
        for (String[] entry : urls) {
            c.put(entry[0], url(entry[1]));
        }
        c.put("SOCKET_URL", socketUrl());
        c.put("PAY_MB_KEY", "standin");
        c.putAll(map("PWDMINLENGTH", 6, "PWDMAXLENGTH", 20, "SDK_NEWS_POS", sdkNewsPos,
                "CERT_LOGIN_CHECK", certLoginCheck, "CERT_LOGIN_DELAY_TIME", certLoginDelayTime,
                "CERT_LOGIN_CLOSABLE", certLoginClosable, "CERT_PAY_CHECK", certPayCheck,
                "CERT_PAY_LIMIT_MONEY", certPayLimitMoney, "CERT_PAY_CLOSABLE", certPayClosable));
        return c;
    }
}
