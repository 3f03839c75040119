/*
 * A stand-in of the app's backend, for tests and local runs only. It serves the 40 `port/*`
 * endpoints of the app's Retrofit services (com.evbevio.qqhapp.service) from in-memory state
 * seeded by backend/seed.json, plus the images, web pages, QR codes and APK its answers link to.
 * Every answer is HTTP 200 with {"code", "message", "data"}; 200 means success.
 *
 * Start in-process with Backend.start(port) (0 = any free port), or on its own with
 * `main [port]` (default 8080). The app's base URL is baseUrl(), ending with "index.php/".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Backend {

    // ---- seed and state ------------------------------------------------------------------

    static class Merchant { String id, showName, country, category, letter, per, oneKey, jump, intro; boolean recommend; }
    static class Coupon { String id, commodityname, shop, platform, category; double price, coupon, ratio; int sales; }
    static class Deal { String id, merchantId, name, per, profile; double hoursAgo; int hot; }
    static class Order { String phone, order_sn, merchantId, status; double amount, rebate, hoursAgo; int order_num; }
    static class User {
        String uid, phone, password, nickname, ic, vip, alipay, wechat, owner;
        double promoteCash, shareCash;
        Map<String, String> bank;
        Set<String> collected = new LinkedHashSet<>();
    }
    static class Seed {
        String character, shareText, latestVersion;
        double taxRate;
        Map<String, String> homeImg, platforms;
        List<Merchant> merchants; List<Coupon> coupons; List<Deal> deals, activities; List<User> users; List<Order> orders;
    }
    static class Withdrawal { String uid, status; long time; double cash, tax, actual; }
    static class Invitation { String inviterUid, inviteeUid; long regTime; }
    static class RebateLink { String id, uid, merchantId, pname, note; }

    private Seed seed;
    private final long startMillis = System.currentTimeMillis();
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> uid
    private final Map<String, String> smsCodes = new HashMap<>();        // phone -> last code
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<RebateLink> rebateLinks = new ArrayList<>();
    private final Map<String, byte[]> qrImages = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Object[]> nextAnswers = new HashMap<>();  // endpoint -> its next answer
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private int nextUid = 10001, nextId = 1;

    private Backend(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Forgets all that happened since the start: state is the seed's again. */
    public synchronized void reset() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                Backend.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        for (Map<?, ?> m : list(usersByPhone, tokens, smsCodes, qrImages, nextAnswers)) m.clear();
        for (List<?> l : list(invitations, withdrawals, rebateLinks)) l.clear();
        nextUid = 10001;
        nextId = 1;
        for (User u : seed.users) {
            if (u.collected == null) u.collected = new LinkedHashSet<>();
            usersByPhone.put(u.phone, u);
            nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
        }
    }

    public static Backend start(int port) throws IOException { return new Backend(port); }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php/"; }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + b.baseUrl());
    }

    // State for tests: what the SMS gateway delivered and what a user's account now holds.
    public synchronized String smsCode(String phone) { return smsCodes.get(phone); }
    public synchronized String nickname(String phone) { User u = usersByPhone.get(phone); return u == null ? null : u.nickname; }
    public synchronized String password(String phone) { User u = usersByPhone.get(phone); return u == null ? null : u.password; }
    /** The endpoint's next call answers this code, message and data, as a faulty server might. */
    public synchronized void answerNext(String endpoint, int code, String message, Object data) { nextAnswers.put(endpoint, new Object[]{code, message, data}); }
    /** Adds older copies of the first activity until there are this many, for paging. */
    public synchronized void activities(int count) {
        for (int i = seed.activities.size(); i < count; i++) {
            Deal d = gson.fromJson(gson.toJson(seed.activities.get(0)), Deal.class);
            d.id = String.valueOf(3001 + i);
            d.hoursAgo = 100 + i;
            seed.activities.add(d);
        }
    }

    // ---- HTTP ----------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/index.php/port/")) {
                Object[] r;
                synchronized (this) { r = api(path.substring("/index.php/port/".length()), q); }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("code", r[0]);
                body.put("message", r[1]);
                body.put("data", r[2]);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/index.php/img/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("/index.php/qr/") && qrImage(path) != null) {
                send(ex, 200, "image/png", qrImage(path));
            } else if (path.startsWith("/index.php/page/")) {
                String html;
                synchronized (this) { html = webPage(path.substring("/index.php/page/".length()).split("/"), q); }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>页面不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index.php/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    // ---- the 40 endpoints ----------------------------------------------------------------

    private static Object[] ok(String message, Object data) { return new Object[]{200, message, data}; }
    private static Object[] fail(int code, String message) { return new Object[]{code, message, null}; }
    private static final Object[] NO_USER = fail(401, "token失效, 请重新登录!");

    private Object[] api(String name, Map<String, String> q) {
        if (nextAnswers.containsKey(name)) return nextAnswers.remove(name);
        User me = userOf(q.get("token"));
        switch (name) {
            // ---- UserService
            case "login": {
                User u = usersByPhone.get(q.get("username"));
                if (u == null) return fail(404, "用户不存在");
                if (!u.password.equals(q.get("password"))) return fail(403, "密码错误");
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                tokens.put(token, u.uid);
                return ok("登录成功", map("token", token));
            }
            case "users":
                if (me == null) return NO_USER;
                return ok("获取成功", map("uid", me.uid, "phone", me.phone, "username", me.phone,
                        "nickname", me.nickname, "vip", me.vip, "ic", me.ic));
            case "couponCharacter":
                return ok("获取成功", map("character", seed.character));
            case "gvip":
                if (me == null) return NO_USER;
                return ok("获取成功", map("url", baseUrl() + "page/vip/" + me.uid));
            case "smv": {
                String phone = q.get("id");
                if (phone == null || !phone.matches("1\\d{10}")) return fail(400, "请输入正确的手机号码");
                if (usersByPhone.containsKey(phone)) return fail(409, "该手机号已注册");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
                return ok("验证码已发送", null);
            }
            case "register": {
                String phone = q.get("phone"), pwd = q.get("password"), shareId = q.get("shareId");
                if (phone == null || empty(pwd)) return fail(400, "请填写手机号和密码");
                if (usersByPhone.containsKey(phone)) return fail(409, "该手机号已注册");
                if (q.get("code") == null || !q.get("code").equals(smsCodes.get(phone))) return fail(400, "短信验证码错误");
                if (!pwd.equals(q.get("password2"))) return fail(400, "两次输入的密码不一致");
                User inviter = shareId == null ? null : userByIc(shareId);
                if (shareId != null && inviter == null) return fail(404, "邀请码不存在");
                User u = new User();
                u.uid = String.valueOf(nextUid++);
                u.phone = phone; u.password = pwd; u.nickname = phone; u.vip = "0";
                do { u.ic = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase(Locale.ROOT); } while (userByIc(u.ic) != null);
                usersByPhone.put(phone, u);
                smsCodes.remove(phone);
                if (inviter != null) {
                    Invitation inv = new Invitation();
                    inv.inviterUid = inviter.uid; inv.inviteeUid = u.uid; inv.regTime = System.currentTimeMillis() / 1000;
                    invitations.add(inv);
                }
                return ok("注册成功", null);
            }
            case "modifyPassword":
                if (me == null) return NO_USER;
                if (!me.password.equals(q.get("oldpassword"))) return fail(403, "原密码错误");
                if (empty(q.get("newpassword")) || !q.get("newpassword").equals(q.get("newpassword_confirm"))) return fail(400, "两次输入的新密码不一致");
                me.password = q.get("newpassword");
                return ok("密码修改成功", null);
            case "modify":
                if (me == null) return NO_USER;
                if (empty(q.get("modifyUsername"))) return fail(400, "昵称不能为空");
                me.nickname = q.get("modifyUsername");
                return ok("昵称修改成功", null);
            case "collect": {
                if (me == null) return NO_USER;
                String id = q.get("id");
                if (id == null) return ok("获取成功", collectList(me));
                if (coupon(id) == null) return fail(404, "商品不存在");
                if (me.collected.remove(id)) return new Object[]{900002, "取消收藏成功", collectList(me)};
                me.collected.add(id);
                return new Object[]{900001, "收藏成功", collectList(me)};
            }
            case "checkCash": {
                if (me == null) return NO_USER;
                List<Object> rows = new ArrayList<>();
                for (int i = withdrawals.size() - 1; i >= 0; i--) {
                    Withdrawal w = withdrawals.get(i);
                    if (w.uid.equals(me.uid)) rows.add(map("paymentTime", w.time, "cashAmount", w.cash,
                            "actualPaymentAmount", w.actual, "taxAmount", w.tax, "paymentStatus", w.status));
                }
                return ok("获取成功", page(rows, q, "limit"));
            }
            case "myOrder": {
                if (me == null) return NO_USER;
                List<Object> rows = myOrders(me).stream().map(o -> map("merchantname", merchant(o.merchantId).showName,
                        "order_time", time(o.hoursAgo, "yyyy-MM-dd HH:mm:ss"), "order_sn", o.order_sn, "amount", money(o.amount),
                        "status", o.status, "order_num", o.order_num)).collect(Collectors.toList());
                return ok("获取成功", page(rows, q, "limit"));
            }
            case "orderIncome": {
                if (me == null) return NO_USER;
                List<Order> orders = myOrders(me);
                return ok("获取成功", map("today", income(orders, 0, 0), "yesterday", income(orders, 1, 1),
                        "week", income(orders, 0, 6), "month", income(orders, 0, 29)));
            }
            case "vip": {
                if (me == null) return NO_USER;
                List<Object> rows = new ArrayList<>();
                for (Invitation inv : invitations)
                    if (inv.inviterUid.equals(me.uid))
                        rows.add(map("username", userByUid(inv.inviteeUid).nickname, "reg_time", String.valueOf(inv.regTime)));
                return ok("获取成功", rows);
            }
            case "msfx":
                return ok("获取成功", map("test", seed.shareText,
                        "registerUrl", baseUrl() + "page/register" + (me == null ? "" : "?ic=" + me.ic),
                        "img", new String[]{img("share", "1"), img("share", "2")}));
            case "bankEditor": {
                if (me == null) return NO_USER;
                Map<String, String> bank = new LinkedHashMap<>();
                for (String k : new String[]{"account", "bankCard", "bankName", "siteName", "province", "city"}) {
                    if (empty(q.get(k))) return fail(400, "银行卡信息填写不完整");
                    bank.put(k, q.get(k));
                }
                me.bank = bank;
                return ok("银行卡信息已保存", null);
            }
            case "alipayWechatEditor":
                if (me == null) return NO_USER;
                if (empty(q.get("alipay")) || empty(q.get("wechat")) || empty(q.get("username"))) return fail(400, "支付宝/微信信息填写不完整");
                me.alipay = q.get("alipay"); me.wechat = q.get("wechat"); me.owner = q.get("username");
                return ok("支付宝/微信信息已保存", null);
            case "withdrawCash": {
                if (me == null) return NO_USER;
                Map<String, String> bank = me.bank == null ? new HashMap<>() : me.bank;
                return ok("获取成功", map("promoteCash", money(me.promoteCash), "shareCash", money(me.shareCash),
                        "sumCash", money(me.promoteCash + me.shareCash), "account", bank.get("account"), "bankCard", bank.get("bankCard"),
                        "bankName", bank.get("bankName"), "username", me.owner, "weChat", me.wechat, "wechat", me.wechat, "alipay", me.alipay));
            }
            case "applyCash": {
                if (me == null) return NO_USER;
                if (!me.uid.equals(q.get("uid"))) return fail(403, "用户信息不符");
                String ways = String.valueOf(q.get("ways"));
                if (!ways.matches("[123]")) return fail(400, "请选择提现方式");
                String account = "1".equals(ways) ? (me.bank == null ? null : me.bank.get("bankCard")) : "2".equals(ways) ? me.alipay : me.wechat;
                if (empty(account)) return fail(400, "请先绑定" + ("1".equals(ways) ? "银行卡" : "2".equals(ways) ? "支付宝" : "微信"));
                double amount;
                try { amount = Double.parseDouble(q.get("applyCash")); } catch (RuntimeException e) { return fail(400, "提现金额无效"); }
                amount = Math.round(amount * 100) / 100.0;
                if (!(amount > 0)) return fail(400, "提现金额必须大于0");
                if (amount > me.promoteCash + me.shareCash + 1e-9) return fail(400, "余额不足");
                double fromPromote = Math.min(amount, me.promoteCash);
                me.promoteCash = Math.round((me.promoteCash - fromPromote) * 100) / 100.0;
                me.shareCash = Math.round((me.shareCash - (amount - fromPromote)) * 100) / 100.0;
                Withdrawal w = new Withdrawal();
                w.uid = me.uid; w.time = System.currentTimeMillis() / 1000; w.cash = amount; w.status = "审核中";
                w.tax = Math.round(amount * seed.taxRate * 100) / 100.0;
                w.actual = Math.round((amount - w.tax) * 100) / 100.0;
                withdrawals.add(w);
                return ok("提现申请已提交", null);
            }
            case "homeImg":
                return ok("获取成功", map("mpicLeft", img("home", seed.homeImg.get("mpicLeft")),
                        "mpicRight", img("home", seed.homeImg.get("mpicRight")), "mpicBottom", img("home", seed.homeImg.get("mpicBottom"))));
            case "appUpdate":
                if (compareVersions(q.get("version"), seed.latestVersion) >= 0) return ok("已是最新版本", new ArrayList<>());
                return ok("有新版本", list(map("version", seed.latestVersion, "url", baseUrl() + "download/app.apk")));

            // ---- MerchantService
            case "indexMerchant":
                return ok("获取成功", seed.merchants.stream().filter(m -> m.recommend)
                        .map(m -> map("id", m.id, "showName", m.showName, "path", img("merchant", m.id))).collect(Collectors.toList()));
            case "merchant": {
                Predicate<Merchant> p = m -> (q.get("wd") == null || m.showName.toLowerCase(Locale.ROOT).contains(q.get("wd").toLowerCase(Locale.ROOT)))
                        && (q.get("country") == null || m.country.equals(q.get("country")))
                        && (q.get("sort") == null || m.category.equals(q.get("sort")))
                        && (q.get("letter") == null || m.letter.equalsIgnoreCase(q.get("letter")));
                return ok("获取成功", page(seed.merchants.stream().filter(p).map(m -> map("id", m.id, "showName", m.showName,
                        "country", m.country, "per", m.per, "path", img("merchant", m.id))).collect(Collectors.toList()), q, "limit"));
            }
            case "merchantDeals":
                if (merchant(q.get("id")) == null) return fail(404, "商家不存在");
                return ok("获取成功", page(newest(seed.deals).stream().filter(d -> d.merchantId.equals(q.get("id")))
                        .map(this::dealRow).collect(Collectors.toList()), q, "limit"));
            case "detail": {
                Merchant m = merchant(q.get("id"));
                if (m == null) return fail(404, "商家不存在");
                return ok("获取成功", map("path", img("merchant", m.id), "showName", m.showName, "country", m.country,
                        "per", m.per, "siteIntroDetail", baseUrl() + "page/merchant/" + m.id, "oneKey", m.oneKey));
            }
            case "detailUrl": {
                Merchant m = merchant(q.get("id"));
                if (m == null) return fail(404, "商家不存在");
                return ok("获取成功", map("click_url", goUrl("merchant", m.id, me), "jump", m.jump));
            }
            case "getprefix":
                return ok("获取成功", new ArrayList<>());

            // ---- OverseaGoodService
            case "countToday": {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                return ok("获取成功", map("count", seed.deals.stream().filter(d -> time(d.hoursAgo, "yyyy-MM-dd").equals(today)).count()));
            }
            case "topEight":
                return ok("获取成功", page(seed.deals.stream().filter(d -> d.hoursAgo <= 12)
                        .sorted(Comparator.comparingInt((Deal d) -> d.hot).reversed())
                        .map(d -> map("id", d.id, "name", d.name, "path", img("deal", d.id), "merchantname", merchant(d.merchantId).showName, "per", d.per))
                        .collect(Collectors.toList()), q, "pageLimit"));
            case "deals":
                return ok("获取成功", page(newest(seed.deals).stream().map(this::dealRow).collect(Collectors.toList()), q, "limit"));
            case "dealsDetail": {
                Deal d = deal(q.get("id"));
                if (d == null) return fail(404, "优惠不存在");
                Map<String, Object> r = map("path", img("deal", d.id), "title", d.name, "per", d.per,
                        "time", time(d.hoursAgo, "yyyy-MM-dd HH:mm"), "merchantname", merchant(d.merchantId).showName,
                        "profile", d.profile, "click_url", goUrl("deal", d.id, me));
                if (seed.activities.contains(d)) r.put("pageLink", baseUrl() + "page/deal/" + d.id);
                return ok("获取成功", r);
            }
            case "dealsDetailUrl": {
                Deal d = deal(q.get("id"));
                if (d == null) return fail(404, "优惠不存在");
                return ok("获取成功", map("click_url", goUrl("deal", d.id, me), "jump", merchant(d.merchantId).jump));
            }
            case "activity":
                return ok("获取成功", page(newest(seed.activities).stream().map(a -> map("id", a.id, "title", a.name,
                        "path", img("deal", a.id), "per", a.per, "time", time(a.hoursAgo, "yyyy-MM-dd HH:mm"),
                        "merchantname", merchant(a.merchantId).showName)).collect(Collectors.toList()), q, "limit"));
            case "rebateList":
                if (me == null) return NO_USER;
                return ok("获取成功", page(rebateLinks.stream().filter(l -> l.uid.equals(me.uid) && l.merchantId.equals(q.get("merchantId")))
                        .map(l -> map("id", l.id, "pname", l.pname, "note", l.note)).collect(Collectors.toList()), q, "limit"));
            case "rebate": {
                if (me == null) return NO_USER;
                Merchant m = merchant(q.get("merchantId"));
                if (m == null) return fail(404, "商家不存在");
                String text = q.get("text") == null ? "" : q.get("text").trim();
                if (text.isEmpty()) return fail(400, "请输入商品名称或链接");
                RebateLink link = rebateLinks.stream().filter(l -> l.uid.equals(me.uid) && l.merchantId.equals(m.id)
                        && l.pname.equals(text)).findFirst().orElse(null);
                if (link == null) {
                    link = new RebateLink();
                    link.id = String.valueOf(nextId++); link.uid = me.uid; link.merchantId = m.id; link.pname = text; link.note = "";
                    rebateLinks.add(link);
                }
                return ok("返利链接已生成", map("url", baseUrl() + "page/go/link/" + link.id, "jump", m.jump));
            }
            case "rebateEdit": {
                if (me == null) return NO_USER;
                RebateLink link = rebateLinks.stream().filter(l -> l.uid.equals(me.uid) && l.id.equals(q.get("id"))).findFirst().orElse(null);
                if (link == null) return fail(404, "返利链接不存在");
                link.note = q.get("text") == null ? "" : q.get("text");
                return ok("备注已保存", new ArrayList<>());
            }

            // ---- CouponService
            case "couponHome":
                return ok("获取成功", seed.coupons.stream().sorted(Comparator.comparingInt((Coupon c) -> c.sales).reversed())
                        .limit(6).map(c -> couponRow(c, null)).collect(Collectors.toList()));
            case "couponSearch": {
                Predicate<Coupon> p = c -> (q.get("wd") == null || c.commodityname.toLowerCase(Locale.ROOT).contains(q.get("wd").toLowerCase(Locale.ROOT)))
                        && (q.get("platform") == null || c.platform.equals(q.get("platform")))
                        && (q.get("category") == null || c.category.equals(q.get("category")));
                List<Coupon> found = seed.coupons.stream().filter(p).collect(Collectors.toList());
                String order = q.get("order");
                if (order != null) {
                    Map<String, Comparator<Coupon>> keys = new HashMap<>();
                    keys.put("sales", Comparator.comparingInt((Coupon c) -> c.sales));
                    keys.put("discount", Comparator.comparingDouble((Coupon c) -> c.coupon));
                    keys.put("price", Comparator.comparingDouble((Coupon c) -> c.price - c.coupon));
                    String[] parts = order.split("_");
                    Comparator<Coupon> cmp = keys.get(parts[0]);
                    if (cmp == null || parts.length != 2 || !parts[1].matches("asc|desc")) return fail(400, "不支持的排序方式");
                    found.sort(parts[1].equals("desc") ? cmp.reversed() : cmp);
                }
                return ok("获取成功", page(found.stream().map(c -> couponRow(c, null)).collect(Collectors.toList()), q, "limit"));
            }
            case "couponDetail":
            case "convert": {
                Coupon c = coupon(q.get("id"));
                if (c == null) return fail(404, "商品不存在");
                return ok("获取成功", couponRow(c, me));
            }
            case "QRcode": {
                if (empty(q.get("url"))) return fail(400, "链接为空");
                try {
                    BitMatrix bits = new QRCodeWriter().encode(q.get("url"), BarcodeFormat.QR_CODE, 300, 300);
                    BufferedImage png = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
                    for (int x = 0; x < bits.getWidth(); x++)
                        for (int y = 0; y < bits.getHeight(); y++) png.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
                    String path = "/index.php/qr/" + (nextId++) + ".png";
                    qrImages.put(path, pngBytes(png));
                    return ok("获取成功", baseUrl() + path.substring("/index.php/".length()));
                } catch (Exception e) {
                    return fail(500, "二维码生成失败");
                }
            }
            default:
                return fail(404, "接口不存在: " + name);
        }
    }

    // ---- helpers for the endpoints -------------------------------------------------------

    private User userOf(String token) { return token == null || !tokens.containsKey(token) ? null : userByUid(tokens.get(token)); }
    private User userByUid(String uid) { return usersByPhone.values().stream().filter(u -> u.uid.equals(uid)).findFirst().orElse(null); }
    private User userByIc(String ic) { return usersByPhone.values().stream().filter(u -> ic.equalsIgnoreCase(u.ic)).findFirst().orElse(null); }
    private Merchant merchant(String id) { return seed.merchants.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null); }
    private Coupon coupon(String id) { return seed.coupons.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null); }
    private Deal deal(String id) {
        for (List<Deal> l : list(seed.deals, seed.activities)) for (Deal d : l) if (d.id.equals(id)) return d;
        return null;
    }
    private static List<Deal> newest(List<Deal> deals) {
        return deals.stream().sorted(Comparator.comparingDouble(d -> d.hoursAgo)).collect(Collectors.toList());
    }
    private List<Order> myOrders(User me) {
        return seed.orders.stream().filter(o -> o.phone.equals(me.phone)).sorted(Comparator.comparingDouble(o -> o.hoursAgo)).collect(Collectors.toList());
    }

    /** Count and rebate sum of the orders placed from daysFrom to daysTo calendar days ago (0 = today). */
    private Map<String, Object> income(List<Order> orders, int daysFrom, int daysTo) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0); today.set(Calendar.MINUTE, 0); today.set(Calendar.SECOND, 0); today.set(Calendar.MILLISECOND, 0);
        long dayMs = 24L * 3600 * 1000, start = today.getTimeInMillis() - daysTo * dayMs, end = today.getTimeInMillis() - (daysFrom - 1) * dayMs;
        int num = 0;
        double sum = 0;
        for (Order o : orders) {
            long t = at(o.hoursAgo);
            if (t >= start && t < end) { num++; sum += o.rebate; }
        }
        return map("num", String.valueOf(num), "income", money(sum));
    }

    private Map<String, Object> dealRow(Deal d) {
        return map("id", d.id, "name", d.name, "path", img("deal", d.id), "per", d.per,
                "merchantname", merchant(d.merchantId).showName, "time", time(d.hoursAgo, "yyyy-MM-dd HH:mm"));
    }

    private List<Object> collectList(User me) {
        List<Object> rows = new ArrayList<>();
        for (String id : me.collected) {
            Coupon c = coupon(id);
            rows.add(map("id", c.id, "picture", img("coupon", c.id), "commodityname", c.commodityname, "shop", c.shop,
                    "sales", String.valueOf(c.sales), "price", money(c.price - c.coupon), "couponvalue", couponValue(c), "isCollect", "1"));
        }
        return rows;
    }

    /** A coupon as the list, detail and convert answers show it; with a user, also their collect state. */
    private Map<String, Object> couponRow(Coupon c, User me) {
        double use = c.price - c.coupon;
        return map("id", c.id, "picture", img("coupon", c.id), "merchantImg", img("shop", c.platform),
                "commodityname", c.commodityname, "shop", c.shop, "sales", String.valueOf(c.sales), "price", money(c.price),
                "coupon_use", money(use), "couponvalue", couponValue(c), "category", c.category, "platform", seed.platforms.get(c.platform),
                "ratio", money(c.ratio), "commission", money(use * c.ratio / 100),
                // The product link of a Taobao or Tmall coupon names its mall, which is how the app tells them.
                "item", baseUrl() + "page/coupon/" + c.id + ("zy".equals(c.platform) ? "" : "?from=" + ("tb".equals(c.platform) ? "taobao" : "tmall")),
                "small_images", new String[]{img("coupon", c.id + "-1"), img("coupon", c.id + "-2"), img("coupon", c.id + "-3")},
                "commissionUrl", goUrl("coupon", c.id, me), "jump", "0",
                "tkl", "￥" + Long.toString(Math.abs((long) (c.id + "/" + (me == null ? "" : me.uid)).hashCode()) + 1000000000L, 36) + "￥",
                "status_sc", me != null && me.collected.contains(c.id) ? "800001" : "800002");
    }

    private static String couponValue(Coupon c) { return money(c.coupon).replaceAll("\\.00$", "") + "元券"; }

    private String goUrl(String kind, String id, User me) {
        return baseUrl() + "page/go/" + kind + "/" + id + (me == null ? "" : "?u=" + me.uid);
    }

    private String img(String kind, String name) { return baseUrl() + "img/" + kind + "/" + name + ".png"; }

    private long at(double hoursAgo) { return startMillis - (long) (hoursAgo * 3600 * 1000); }
    private String time(double hoursAgo, String pattern) { return new SimpleDateFormat(pattern).format(new Date(at(hoursAgo))); }
    private static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private static List<Object> page(List<?> rows, Map<String, String> q, String limitKey) {
        int page = Math.max(1, number(q.get("page"), 1)), limit = Math.max(1, number(q.get(limitKey), 30));
        int from = Math.min(rows.size(), (page - 1) * limit);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + limit)));
    }

    private static int number(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i].replaceAll("\\D", "") : "0", 0) - number(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) { List<T> l = new ArrayList<>(); for (T t : items) l.add(t); return l; }

    // ---- images, pages and the APK -------------------------------------------------------

    /** A placeholder PNG in one solid colour, chosen from the path so different items look different. */
    private synchronized byte[] image(String path) throws IOException {
        byte[] png = images.get(path);
        if (png == null) {
            BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
            for (int x = 0; x < 300; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, rgb);
            images.put(path, png = pngBytes(img));
        }
        return png;
    }

    private synchronized byte[] qrImage(String path) { return qrImages.get(path); }

    private static byte[] pngBytes(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Update package of the backend stand-in.".getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** The web pages the answers link to, built from the state; null when nothing matches. */
    private String webPage(String[] p, Map<String, String> q) {
        switch (p[0]) {
            case "merchant": {
                Merchant m = p.length > 1 ? merchant(p[1]) : null;
                if (m == null) return null;
                return html(m.showName, "<img src='" + img("merchant", m.id) + "'><p>" + esc(m.country + " · " + m.category + " · " + m.per)
                        + "</p><p>" + esc(m.intro) + "</p>");
            }
            case "deal": {
                Deal d = p.length > 1 ? deal(p[1]) : null;
                if (d == null) return null;
                return html(d.name, "<img src='" + img("deal", d.id) + "'><p>" + esc(merchant(d.merchantId).showName + " · " + d.per)
                        + "</p><p>" + esc(d.profile) + "</p><a href='" + goUrl("deal", d.id, userOf(q.get("token"))) + "'>去购买</a>");
            }
            case "coupon": {
                Coupon c = p.length > 1 ? coupon(p[1]) : null;
                if (c == null) return null;
                return html(c.commodityname, "<img src='" + img("coupon", c.id) + "'><p>" + esc(c.shop + " · ￥" + money(c.price))
                        + "</p><p>" + esc(couponValue(c)) + "</p>");
            }
            case "vip": {
                User u = p.length > 1 ? userByUid(p[1]) : null;
                if (u == null) return null;
                long invited = invitations.stream().filter(i -> i.inviterUid.equals(u.uid)).count();
                return html("高级VIP", "<p>" + esc(u.nickname) + (("1".equals(u.vip)) ? " · 超级VIP" : " · 普通会员") + "</p><p>邀请码 "
                        + esc(u.ic) + " · 已邀请 " + invited + " 人</p><button onclick='client.test()'>切换账号</button>");
            }
            case "register": {
                User inviter = q.get("ic") == null ? null : userByIc(q.get("ic"));
                return html("注册", "<p>下载应用, 用手机号注册" + (inviter == null ? "" : ", 邀请码 " + esc(inviter.ic)) + "</p>"
                        + "<a href='" + baseUrl() + "download/app.apk'>下载</a>");
            }
            case "go": {
                // The landing page of a rebate link: what is bought and whom the rebate goes to.
                if (p.length < 3) return null;
                String title, what, uid = q.get("u");
                Merchant m = p[1].equals("merchant") ? merchant(p[2]) : null;
                Deal d = p[1].equals("deal") ? deal(p[2]) : null;
                Coupon c = p[1].equals("coupon") ? coupon(p[2]) : null;
                RebateLink l = p[1].equals("link") ? rebateLinks.stream().filter(x -> x.id.equals(p[2])).findFirst().orElse(null) : null;
                if (m != null) { title = m.showName; what = m.per; }
                else if (d != null) { title = d.name; what = merchant(d.merchantId).showName + " · " + d.per; }
                else if (c != null) { title = c.commodityname; what = c.shop + " · " + couponValue(c); }
                else if (l != null) { m = merchant(l.merchantId); title = l.pname; what = m.showName + " · " + m.per; uid = l.uid; }
                else return null;
                User u = uid == null ? null : userByUid(uid);
                return html(title, "<p>" + esc(what) + "</p><p>" + (u == null ? "登录后下单可得返利" : "返利将记入 " + esc(u.nickname)) + "</p>");
            }
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
