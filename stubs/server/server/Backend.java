// Stand-in for the app's backend, which is not available: a small in-memory HTTP server on
// 127.0.0.1:8080 answering the same GET paths the app calls. It is started by the tests
// (Backend.start()) and by the start command in the README (Backend.main).
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class Backend {

    private static final String BASE = "http://127.0.0.1:8080";
    private static final int PORT = 8080;
    private static final String SALT = "YOUR_SIGN_SALT";
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String UPPER_ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Map<String, BigDecimal> AD_AMOUNTS = Map.of(
            "1", new BigDecimal("0.00100"),   // show
            "2", new BigDecimal("0.01000"),   // click
            "3", new BigDecimal("0.05000"));  // install
    private static final BigDecimal REWARD = new BigDecimal("0.05000");

    private static final String[] VIDEO_TITLES = {
        "海边的日落", "城市夜景延时", "山间小溪", "可爱的小猫", "家常红烧肉做法", "街头篮球集锦", "雪山徒步记"
    };
    private static final String[][] NEWS = {
        {"1", "欢迎使用", "2024-01-05", "<p>欢迎加入！看视频、玩游戏即可获得<b>收益</b>。</p>"},
        {"2", "邀请好友说明", "2024-02-10", "<p>分享你的<b>邀请码</b>，好友填写后加入你的团队，每位成员增加 10 算力。</p>"},
        {"3", "提现规则", "2024-03-15", "<p>绑定支付宝后即可申请提现，审核通过后到账。</p><ul><li>提现金额不能超过余额</li></ul>"},
    };

    private static final Object STATE = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> byCode = new HashMap<>();
    private static final Map<String, Account> byUser = new HashMap<>();
    private static final Map<String, Account> byYqm = new HashMap<>();
    private static final Map<Integer, Account> byId = new LinkedHashMap<>();
    private static final Set<String> reportedAds = new HashSet<>();
    private static int nextId = 10001;
    private static int videoCursor = 0;

    private static HttpServer server;
    /** Milliseconds each image reply waits, as on a slow network (tests set it). */
    public static volatile long imageDelay = 0;

    private static final class Account {
        int id;
        String user, token, yqm, nickname, headimgurl;
        Integer inviter;
        LocalDateTime joined;
        String alipayAccount, alipayName;
        final List<Earning> earnings = new ArrayList<>();
        final List<Withdrawal> withdrawals = new ArrayList<>();
    }

    private record Earning(String type, String act, BigDecimal money, String ip, LocalDateTime time) { }

    private record Withdrawal(BigDecimal money, LocalDateTime time, String status) { }

    private record Reply(int status, String contentType, byte[] body) { }

    private Backend() {
    }

    /** Starts the server once per JVM; returns quietly if port 8080 is already bound. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            // already running (e.g. started by another classloader of this JVM)
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the server, as if the network were down; start() brings it back. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (server == null) {
            System.err.println("Port " + PORT + " is already in use");
            System.exit(1);
        }
        System.out.println("Backend stand-in listening on " + BASE);
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            List<String> parts = new ArrayList<>();
            for (String p : ex.getRequestURI().getRawPath().split("/")) {
                if (!p.isEmpty()) {
                    parts.add(URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (!parts.isEmpty() && List.of("img", "appqrcode").contains(parts.get(0))) {
                Thread.sleep(imageDelay);
            }
            synchronized (STATE) {
                reply = route(parts, query(ex.getRequestURI().getRawQuery()), ip);
            }
        } catch (IllegalArgumentException e) {
            reply = fail("请求格式错误");
        } catch (Exception e) {
            reply = new Reply(500, JSON, fail("服务器错误").body());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static Reply route(List<String> p, Map<String, String> q, String ip) throws Exception {
        String cmd = p.isEmpty() ? "" : p.get(0);
        int n = p.size();
        if (cmd.equals("wxlogin") && n == 2) {
            return wxlogin(p.get(1));
        } else if (cmd.equals("shipinlist") && n == 1) {
            return shipinlist();
        } else if (cmd.equals("newsxx") && n <= 2) {
            return news(n == 1 ? null : p.get(1));
        } else if (cmd.equals("appqrcode") && n == 1 && q.containsKey("key")) {
            return qrcode(BASE + "/?yqm=" + URLEncoder.encode(q.get("key"), StandardCharsets.UTF_8));
        } else if (cmd.equals("img") && n == 2 && p.get(1).endsWith(".png")) {
            return solidPng(p.get(1));
        }
        if (n < 3 || !List.of("guanggao", "advertisement", "gamedl", "teams", "tixian", "addzfb", "yaoqingma").contains(cmd)) {
            return fail("未知接口");
        }
        Account a = byUser.get(p.get(2));
        if (a == null || !a.token.equals(p.get(1))) {
            return fail("登录已失效，请重新登录");
        }
        switch (cmd) {
            case "guanggao":
                return n == 8 ? guanggao(a, p.get(3), p.get(4), p.get(5), p.get(6), p.get(7), ip) : fail("未知接口");
            case "advertisement":
                return n == 5 ? advertisement(a, p.get(3), p.get(4), ip) : fail("未知接口");
            case "gamedl":
                return n == 3 ? gamePage() : fail("未知接口");
            case "teams":
                return n <= 4 ? teams(a, n == 4 ? p.get(3) : null) : fail("未知接口");
            case "tixian":
                return n == 4 ? tixian(a, p.get(3)) : fail("未知接口");
            case "addzfb":
                return n == 5 ? addzfb(a, p.get(3), p.get(4)) : fail("未知接口");
            default:
                return n == 5 ? yaoqingma(a, p.get(3), p.get(4)) : fail("未知接口");
        }
    }

    // ---- handlers (called with the STATE lock held) ----

    private static Reply wxlogin(String code) throws JSONException {
        Account a = byCode.get(code);
        if (a == null) {
            a = new Account();
            a.id = nextId++;
            a.user = "o" + random(ALNUM, 27);
            a.token = random(ALNUM, 32);
            do {
                a.yqm = random(UPPER_ALNUM, 6);
            } while (byYqm.containsKey(a.yqm));
            a.nickname = "微信用户" + a.id;
            a.headimgurl = BASE + "/img/head" + a.id + ".png";
            byCode.put(code, a);
            byUser.put(a.user, a);
            byYqm.put(a.yqm, a);
            byId.put(a.id, a);
        }
        return json(obj("token", a.token, "user", a.user, "yqm", a.yqm));
    }

    private static Reply shipinlist() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < 5; i++) {
            int k = (videoCursor + i) % VIDEO_TITLES.length + 1;
            list.put(new JSONArray(List.of(BASE + "/video/" + k + ".mp4", BASE + "/img/v" + k + ".png", VIDEO_TITLES[k - 1])));
        }
        videoCursor = (videoCursor + 5) % VIDEO_TITLES.length;
        return json(obj("list", list));
    }

    private static Reply news(String id) throws JSONException {
        String[] item = id == null ? NEWS[NEWS.length - 1] : null;
        for (String[] n : NEWS) {
            if (n[0].equals(id)) {
                item = n;
            }
        }
        if (item == null) {
            return fail("资讯不存在");
        }
        return json(obj("news", obj("id", item[0], "title", item[1], "date", item[2], "content", item[3])));
    }

    private static Reply guanggao(Account a, String type, String act, String requestId, String sjc, String sign,
                                  String ip) throws JSONException {
        if (!signed(a, "/" + type + "/" + act + "/" + requestId, sjc, sign)) {
            return fail("签名错误");
        }
        BigDecimal amount = AD_AMOUNTS.get(act);
        if (amount == null) {
            return fail("未知操作");
        }
        if (!reportedAds.add(requestId + "\n" + act)) {
            return fail("重复上报");
        }
        a.earnings.add(new Earning(type, act, amount, ip, LocalDateTime.now()));
        return json(obj("code", 0, "msg", "上报成功"));
    }

    private static Reply advertisement(Account a, String sjc, String sign, String ip) throws JSONException {
        if (!signed(a, "", sjc, sign)) {
            return fail("签名错误");
        }
        a.earnings.add(new Earning("5", "1", REWARD, ip, LocalDateTime.now()));
        return json(obj("moneys", money(balance(a))));
    }

    private static Reply gamePage() {
        String html = """
                <!DOCTYPE html>
                <html>
                <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1">
                <title>小游戏</title>
                </head>
                <body>
                <h3>看视频领奖励</h3>
                <button id="start" onclick="injectedObject.startFunction()">看视频</button>
                <p>余额：<span id="moneys"></span></p>
                <script>
                function funFromjs(m) {
                    document.getElementById('moneys').textContent = typeof m === 'number' ? m.toFixed(5) : m;
                }
                </script>
                </body>
                </html>
                """;
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply teams(Account caller, String id) throws JSONException {
        Account a = caller;
        if (id != null) {
            a = id.matches("\\d{1,9}") ? byId.get(Integer.parseInt(id)) : null;
            if (a == null || (a != caller && !Objects.equals(a.inviter, caller.id))) {
                return fail("不是你的团队成员");
            }
        }
        List<Account> members = members(a);
        JSONArray list = new JSONArray();
        for (Account m : members) {
            list.put(obj("id", String.valueOf(m.id), "teamnum", String.valueOf(members(m).size()),
                    "nickname", m.nickname, "headimgurl", m.headimgurl, "time", m.joined.format(TIME),
                    "zongshouyi", money(today(m)), "zdsryi", money(total(m))));
        }
        Map<List<String>, List<Earning>> groups = new LinkedHashMap<>();
        for (Earning e : a.earnings) {
            groups.computeIfAbsent(List.of(e.type(), e.act()), k -> new ArrayList<>()).add(e);
        }
        JSONArray shouyi = new JSONArray();
        for (List<Earning> g : groups.values()) {
            Earning last = g.get(g.size() - 1);
            BigDecimal sum = g.stream().map(Earning::money).reduce(BigDecimal.ZERO, BigDecimal::add);
            shouyi.put(obj("type", last.type(), "act", last.act(), "cishu", String.valueOf(g.size()),
                    "money", money(sum), "ip", last.ip(), "dtime", last.time().format(TIME)));
        }
        JSONArray tixian = new JSONArray();
        for (Withdrawal w : a.withdrawals) {
            tixian.put(obj("money", money(w.money()), "dtime", w.time().format(TIME), "stutas", w.status()));
        }
        return json(obj("id", String.valueOf(a.id), "count", String.valueOf(members.size()),
                "money", money(today(a)), "moneyzd", money(total(a)), "power", String.valueOf(10 * members.size()),
                "nickname", a.nickname, "headimgurl", a.headimgurl, "txcount", money(withdrawn(a)),
                "list", list, "shouyi", shouyi, "tixian", tixian));
    }

    private static Reply tixian(Account a, String moneyText) throws JSONException {
        if (a.alipayAccount == null) {
            return json(obj("code", 2, "msg", "请先绑定支付宝账号"));
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(moneyText).setScale(5, RoundingMode.HALF_UP);
        } catch (NumberFormatException | ArithmeticException e) {
            return fail("提现金额格式错误");
        }
        if (amount.signum() <= 0 || amount.compareTo(balance(a)) > 0) {
            return fail("提现金额超过余额");
        }
        a.withdrawals.add(new Withdrawal(amount, LocalDateTime.now(), "0"));
        return json(obj("code", 0, "msg", "提现申请已提交，等待审核"));
    }

    private static Reply addzfb(Account a, String account, String name) throws JSONException {
        a.alipayAccount = account;
        a.alipayName = name;
        return json(obj("code", 0, "msg", "支付宝账号已绑定"));
    }

    private static Reply yaoqingma(Account a, String id, String code) throws JSONException {
        if (!id.equals(String.valueOf(a.id))) {
            return fail("账号不匹配");
        }
        Account owner = byYqm.get(code);
        if (owner == null) {
            return fail("邀请码不存在");
        }
        if (owner == a) {
            return fail("不能填写自己的邀请码");
        }
        if (a.inviter != null) {
            return fail("你已经加入了团队");
        }
        a.inviter = owner.id;
        a.joined = LocalDateTime.now();
        return json(obj("code", 0, "msg", "已加入" + owner.nickname + "的团队"));
    }

    // ---- images ----

    private static Reply qrcode(String text) throws WriterException, IOException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Map.of(EncodeHintType.MARGIN, 1, EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(img);
    }

    private static Reply solidPng(String name) throws IOException {
        int colour = name.hashCode() & 0xFFFFFF;
        BufferedImage img = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 150; x++) {
                img.setRGB(x, y, colour);
            }
        }
        return png(img);
    }

    private static Reply png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- helpers ----

    private static boolean signed(Account a, String path, String sjc, String sign) {
        return sjc.startsWith(a.user) && md5(a.user + a.token + path + sjc + SALT).equals(sign);
    }

    private static List<Account> members(Account a) {
        return byId.values().stream().filter(m -> Objects.equals(m.inviter, a.id)).toList();
    }

    private static BigDecimal total(Account a) {
        return a.earnings.stream().map(Earning::money).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static BigDecimal today(Account a) {
        LocalDate now = LocalDate.now();
        return a.earnings.stream().filter(e -> e.time().toLocalDate().equals(now))
                .map(Earning::money).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static BigDecimal withdrawn(Account a) {
        return a.withdrawals.stream().map(Withdrawal::money).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static BigDecimal balance(Account a) {
        return total(a).subtract(withdrawn(a));
    }

    private static String money(BigDecimal value) {
        return value.setScale(5, RoundingMode.HALF_UP).toPlainString();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply fail(String msg) {
        try {
            return json(obj("code", 1, "msg", msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
