/*
 * Stand-in for the app's outside services, which can't be had: the app's own backend (the API
 * under /speed, the carrier token URLs it hands out, its web pages and APK downloads), the
 * billing service (payment types, orders, the payment page) and the SMS gateway (codes are printed
 * on this console instead of being sent). Plain JVM, JDK HTTP server, state in memory.
 * Run: java server.StandInServer [port]; tests: StandInServer.start(0).
 */
package server;

import android.secure.codec.DataCipher;
import android.secure.codec.TextCodec;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class StandInServer {
    /** Same values as data.pay.Result. */
    static final int ERR_LOGIN_OCCUPY = 10001, ERR_PHONE_LOGIN = 10002, ERR_LOGIN_PHONE_T = 10003;
    static final String[] TYPE_NAMES = {"", "4G专属加速", "Wi-Fi专属加速", "基础加速"};
    static final String[] PAY_TYPES = {"", "在线支付", "钱包支付"};
    static final int APPS = 25, WITHDRAWN_APP = 7, MISSING_APP = 9; // app 9's package is not found (404)
    static final Gson GSON = new Gson();

    /** Account and Service serialize to LoginResp and VipServiceInfo keys; transient fields stay here. */
    static class Service { int speedId, baseType, preferId, sort; long expTime, preferEndTime; String speedName; }

    static class Account {
        String phone = "", nickname = "", token, inviterCode;
        transient String password;
        int startFlag;
        transient long freeMs;
        transient Set<String> freeClaimed = new HashSet<>(); // goodsIds of the free packets taken
        List<Service> vipServiceList = new ArrayList<>();
    }

    /** Serialized as-is: its keys are those of data.pay.model.Packet. */
    static class Packet {
        String appId = "100101", goodsId, packetName, description;
        double price;
        int minutes, speedId, isFree, payAmt, status = 1;

        Packet(String id, String name, int speedId, int minutes, int payAmt, String description) {
            goodsId = id;
            packetName = name;
            this.speedId = speedId;
            this.minutes = minutes;
            this.payAmt = payAmt;
            price = payAmt;
            isFree = payAmt == 0 ? 1 : 0;
            this.description = description;
        }
    }

    static final Packet[] PACKETS = {
            new Packet("F30", "免费体验30分钟", 3, 30, 0, "新用户免费体验"),
            new Packet("T1", "基础加速体验1天", 3, 1440, 0, "免费试用基础加速"),
            new Packet("B7", "基础加速7天", 3, 7 * 1440, 6, "任何网络可用"),
            new Packet("B30", "基础加速30天", 3, 30 * 1440, 18, "任何网络可用"),
            new Packet("G30", "4G专属加速30天", 1, 30 * 1440, 30, "移动网络专属"),
            new Packet("W30", "Wi-Fi专属加速30天", 2, 30 * 1440, 25, "Wi-Fi专属")};

    static class Order { String id; Account owner; List<Packet> goods = new ArrayList<>(); int amount, payType; boolean paid; }

    static class Session { String cdrid, authCode; Account owner; int speedType; long start; }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final Map<String, Account> accounts = new HashMap<>(), guests = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, type}
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Integer> carrierSteps = new HashMap<>(); // nonce of a token chain -> step
    final Set<String> deviceClaims = new HashSet<>(), carrierTokens = new HashSet<>();
    final List<Session> sessions = new ArrayList<>();
    final List<String> launches = new ArrayList<>(), gameApplies = new ArrayList<>(), pingLog = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int versionNo = Integer.getInteger("speed.server.versionNo", 1), isUse = Integer.getInteger("speed.server.isUse", 1), seq;
    String versionName = System.getProperty("speed.server.versionName", "1.0"), base;
    boolean encrypt = !Boolean.getBoolean("speed.server.plain"); // plain answers for an app built with encryption off
    HttpServer http;

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("stand-in server on " + s.base + " (run the app with -Dspeed.server=" + s.base + ")");
    }

    /** Port 0 picks a free port. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.containsKey(phone) ? codes.get(phone)[0] : null;
    }

    /** Id of the newest paid-type order, or null. */
    public synchronized String lastOrderId() {
        String id = null;
        for (String k : orders.keySet()) id = k;
        return id;
    }

    /** Stands for the billing service's payment notice: marks the order paid and grants its goods. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return false;
        o.paid = true;
        for (Packet p : o.goods) addTime(o.owner, p.speedId, p.minutes * 60L, 0);
        return true;
    }

    public synchronized void setVersion(int versionNo, String versionName) {
        this.versionNo = versionNo;
        this.versionName = versionName;
    }

    /** 0 makes the app show its "app stopped" dialog and exit. */
    public synchronized void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    final Map<String, Integer> channelRequests = new HashMap<>();

    /** The channel statistics: API requests per channelId they carried ("" for none). */
    public synchronized Map<String, Integer> channelRequests() {
        return new HashMap<>(channelRequests);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            JsonObject out = null;
            if (path.startsWith("/speed/")) out = api(path.substring(6), body(ex));
            else if (path.startsWith("/carrier/")) out = carrier(path.substring(8), q);
            String html = out != null ? null : Pages.render(this, path, q);
            int n = path.matches("/apk/app\\d+\\.apk") ? Integer.parseInt(path.replaceAll("\\D", "")) : 0;
            if (out != null) {
                String text = out.toString();
                try {
                    if (encrypt) text = TextCodec.encode(DataCipher.encrypt(text));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (n == WITHDRAWN_APP) { // a failing download: the answer breaks off after a few bytes
                ex.sendResponseHeaders(200, 4096);
                ex.getResponseBody().write("withdrawn".getBytes());
                ex.getResponseBody().flush(); // close() below drops the connection with bytes missing
            } else if ((n > 0 && n <= APPS && n != MISSING_APP) || path.equals("/apk/speed-" + versionNo + ".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", ("stand-in package " + path).getBytes()); // generated bytes
            } else if (path.startsWith("/icon/")) {
                send(ex, 200, "image/png", icon(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }

    /** Encrypted body first; a body that doesn't decrypt is taken as plain JSON. */
    static JsonObject body(HttpExchange ex) throws IOException {
        String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        for (int i = 0; i < 2; i++) {
            try {
                return JsonParser.parseString(i == 0 ? DataCipher.decrypt(TextCodec.decode(s)) : s).getAsJsonObject();
            } catch (Exception e) {
                // next: plain JSON, then an empty object
            }
        }
        return new JsonObject();
    }

    /** A solid square whose colour comes from the name. */
    static byte[] icon(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) img.setRGB(i % 48, i / 48, name.hashCode() | 0x808080);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    static String str(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject b, String k) {
        try {
            return b.get(k).getAsLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Adds key/value pairs; null values are left out. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject ok(Object... kv) {
        return put(obj("result", 0, "msg", "成功"), kv);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < bytes * 2) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /**
     * The caller: the phone's account, else the guest account of the uuid (made on first use).
     * Unknown phone: ERR_PHONE_LOGIN; empty token: ERR_LOGIN_PHONE_T; a token other than the latest
     * login's: ERR_LOGIN_OCCUPY. Without a token key (some calls send none) it passes.
     */
    Account who(JsonObject b) {
        String phone = str(b, "phone"), uuid = str(b, "uuid"), token = str(b, "token");
        if (phone.isEmpty()) {
            if (uuid.isEmpty()) throw new Fail(1, "缺少用户信息");
            return guests.computeIfAbsent(uuid, u -> new Account());
        }
        Account a = accounts.get(phone);
        if (a == null) throw new Fail(ERR_PHONE_LOGIN, "账号不存在，请重新登录");
        if (b.has("token") && token.isEmpty()) throw new Fail(ERR_LOGIN_PHONE_T, "登录已失效，请重新登录");
        if (b.has("token") && !token.equals(a.token)) throw new Fail(ERR_LOGIN_OCCUPY, "您的账号已在其他设备登录，请重新登录");
        return a;
    }

    static boolean has(Account a, int speedId) {
        for (Service s : a.vipServiceList) if (s.speedId == speedId && s.expTime > now()) return true;
        return false;
    }

    /** VIP expiry: the latest expTime of the account's services (0 without any). */
    static long vipEnd(Account a) {
        long end = 0;
        for (Service s : a.vipServiceList) end = Math.max(end, s.expTime);
        return end;
    }

    /** A free packet counts once per account and once per device (uuid/goodsId in deviceClaims). */
    boolean claimed(Account a, String uuid, String goodsId) {
        return a != null && a.freeClaimed.contains(goodsId) || deviceClaims.contains(uuid + "/" + goodsId);
    }

    static void addTime(Account a, int speedId, long seconds, int preferId) {
        Service s = null;
        for (Service x : a.vipServiceList) if (x.speedId == speedId) s = x;
        if (s == null) a.vipServiceList.add(s = new Service());
        s.speedId = speedId;
        s.speedName = TYPE_NAMES[speedId];
        s.baseType = speedId == 3 ? 1 : 0;
        s.sort = speedId == 3 ? 1 : 2;
        s.expTime = Math.max(s.expTime, now()) + seconds;
        if (preferId != 0) {
            s.preferId = preferId;
            s.preferEndTime = s.expTime;
        }
    }

    /** A LoginResp. */
    static JsonObject user(Account a) {
        return put(GSON.toJsonTree(a).getAsJsonObject(), "result", 0, "msg", "成功", "baseInfo", has(a, 3) ? obj("speedId", 3, "sort", 1) : null);
    }

    JsonObject api(String path, JsonObject b) {
        channelRequests.merge(str(b, "channelId"), 1, Integer::sum);
        try {
            switch (path) {
                case "/qeuiment":
                    launches.add(str(b, "uuid"));
                    return ok();
                case "/getVersion":
                    return ok("isUse", isUse, "versionNo", versionNo, "versionName", versionName, "content", "优化加速线路，修复已知问题",
                            "url", base + "/apk/speed-" + versionNo + ".apk", "size", "1KB");
                case "/login": {
                    Account a = accounts.get(str(b, "phone"));
                    if (a == null) throw new Fail(2, "该手机号未注册");
                    if (!str(b, "password").equals(a.password)) throw new Fail(1, "手机号或密码错误");
                    a.token = hex(16);
                    return user(a);
                }
                case "/getCheck/code":
                    return sendCode(str(b, "phone"), num(b, "type"));
                case "/register/user":
                    return register(b);
                case "/getUser":
                    return user(who(b));
                case "/app/management": {
                    JsonArray types = new JsonArray();
                    for (int i = 1; i <= 3; i++) types.add(obj("speedId", i, "typeName", TYPE_NAMES[i]));
                    return ok("speedTypeInfo", types, "rewardFlag", 1, "applePay", 0, "baseFlag", true);
                }
                case "/setting/user":
                    who(b).startFlag = "1".equals(str(b, "startFlag")) ? 1 : 0;
                    return ok();
                case "/exitLogin":
                    who(b).token = null;
                    return ok();
                case "/update/nickName": {
                    Account a = who(b);
                    if (str(b, "nickname").trim().isEmpty()) throw new Fail(2, "昵称不能为空");
                    a.nickname = str(b, "nickname").trim();
                    return ok("nickname", a.nickname);
                }
                case "/update/pwd": {
                    Account a = who(b);
                    if (!str(b, "oldPassword").equals(a.password)) throw new Fail(1, ""); // the app adds its own text
                    if (str(b, "updatePassword").equals(a.password)) throw new Fail(3, "新密码不能与原密码相同");
                    if (str(b, "updatePassword").isEmpty()) throw new Fail(2, "新密码不能为空");
                    a.password = str(b, "updatePassword");
                    return ok();
                }
                case "/uuidBindPhone":
                    return bindPhone(b);
                case "/getGame/list":
                    return ok("gameList", games());
                case "/apply/game": {
                    who(b);
                    String name = str(b, "gameName").trim();
                    if (name.isEmpty()) throw new Fail(1, "请输入游戏名称");
                    if (games().toString().contains("\"" + name + "\"")) throw new Fail(2, "该游戏已支持加速");
                    gameApplies.add(name);
                    return ok();
                }
                case "/getApp/list": {
                    int page = (int) num(b, "page"), size = b.has("pageSize") ? (int) num(b, "pageSize") : 10;
                    JsonArray list = new JsonArray();
                    for (int n = Math.max(0, page * size) + 1; n <= Math.min(APPS, (page + 1) * size); n++) {
                        list.add(obj("appName", String.format("精选应用%02d", n), "appIcon", base + "/icon/app" + n + ".png",
                                "appIntro", "第" + n + "款精选应用", "androidUrl", base + "/apk/app" + n + ".apk", "iosUrl", "",
                                "index", String.valueOf(n)));
                    }
                    return ok("gameList", list);
                }
                case "/speed/info": {
                    Account a = who(b);
                    JsonObject r = vipEnd(a) <= now() && !claimed(a, str(b, "uuid"), PACKETS[0].goodsId) ? obj("result", 30003, "msg", "可领取免费体验") : ok();
                    return put(r, "endTime", vipEnd(a), "leftDuration", a.freeMs);
                }
                case "/getPacketList": {
                    List<Packet> list = new ArrayList<>();
                    for (Packet p : PACKETS) if (num(b, "isFree") != 1 || p.isFree == 1) list.add(p);
                    return ok("packet", list);
                }
                case "/submit/order":
                    return submitOrder(b);
                case "/queryZflb": {
                    if (!str(b, "phone").isEmpty()) who(b); // a guest sends no uuid here; the list is the same for all
                    JsonArray list = new JsonArray();
                    for (int i = 1; i < PAY_TYPES.length; i++) list.add(obj("ZFTypeId", i, "ZFTypeName", PAY_TYPES[i]));
                    return ok("data", list);
                }
                case "/queryOrderStatus": {
                    Order o = orders.get(str(b, "transaction"));
                    return o == null ? obj("result", 1, "msg", "订单不存在", "OrderStatus", 2) : ok("OrderStatus", o.paid ? 1 : 0);
                }
                case "/orderQualification":
                    who(b);
                    if (num(b, "speedId") < 1 || num(b, "speedId") > 3) throw new Fail(1, "该业务暂不可订购");
                    return ok();
                case "/speed/network": { // the network can be sped up with that exclusive service; mobile needs a carrier token
                    int net = num(b, "networkType") == 2 ? 2 : 1;
                    return ok("type", has(who(b), net) ? 1 : 0, "needToken", net == 1 ? 1 : 0);
                }
                case "/query/appid":
                    return queryAppid(who(b));
                case "/speed/start":
                    return startSpeed(b);
                case "/speed/stop":
                    return stopSpeed(b);
                case "/speed/VPN": { // type 1: the VPN reaches the target faster than the direct route
                    who(b);
                    long direct = num(b, "targetPing"), viaVpn = num(b, "vpnTarget");
                    boolean better = num(b, "vpnPing") > 0 && viaVpn > 0 && (direct <= 0 || viaVpn < direct);
                    return ok("type", better ? 1 : 0);
                }
                case "/gameUp/network":
                    who(b);
                    pingLog.add(str(b, "phone") + "|" + str(b, "uuid") + "|" + str(b, "ping_url") + "|" + num(b, "ping"));
                    return ok();
                default:
                    return null;
            }
        } catch (Fail f) {
            return obj("result", f.code, "msg", f.getMessage());
        }
    }

    /** type 2: register, 1: reset. */
    JsonObject sendCode(String phone, long type) {
        if (!phone.matches("1[3-9]\\d{9}")) throw new Fail(3, "手机号格式错误");
        if (type != 1 && type != 2) throw new Fail(4, "验证码类型错误");
        if (accounts.containsKey(phone) != (type == 1)) throw new Fail(type == 2 ? 1 : 2, type == 2 ? "该手机号已注册" : "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(type)});
        System.out.println("[SMS gateway] to " + phone + ": 验证码 " + code + (type == 2 ? " (注册)" : " (重置密码)"));
        return obj("result", 0, "msg", "验证码已发送");
    }

    /** type "2" registers, "1" resets the password; both log in with a new token. */
    JsonObject register(JsonObject b) {
        String phone = str(b, "phone"), type = str(b, "type");
        String[] code = codes.get(phone);
        if (code == null || !code[0].equals(str(b, "key")) || !code[1].equals(type)) throw new Fail(5, "验证码错误");
        if (str(b, "password").isEmpty()) throw new Fail(6, "密码不能为空");
        Account a = accounts.get(phone);
        if (a == null && "2".equals(type)) {
            a = new Account();
            a.phone = phone;
            a.nickname = "用户" + phone.substring(7);
            a.inviterCode = hex(3).toUpperCase();
            addTime(a, 3, 86400, 1); // registration award: one day of basic speed-up
            accounts.put(phone, a);
        } else if (a == null || "2".equals(type)) {
            throw new Fail(a == null ? 2 : 1, a == null ? "该手机号未注册" : "该手机号已注册");
        }
        codes.remove(phone);
        a.password = str(b, "password");
        a.token = hex(16);
        return user(a);
    }

    /** Moves the device's guest services (and free time) onto the phone account. */
    JsonObject bindPhone(JsonObject b) {
        if (str(b, "phone").isEmpty()) throw new Fail(1, "请先登录");
        Account a = who(b), g = guests.getOrDefault(str(b, "uuid"), new Account());
        boolean moved = g.freeMs > 0;
        for (Service s : g.vipServiceList) {
            if (s.expTime > now()) addTime(a, s.speedId, s.expTime - now(), 0);
            moved |= s.expTime > now();
        }
        if (!moved) throw new Fail(2, "当前设备没有可转移的服务");
        g.vipServiceList.clear();
        a.freeMs += g.freeMs;
        g.freeMs = 0;
        return ok();
    }

    /**
     * Prices from PACKETS. Free orders: isFree packets only, each once per account/device; the first (F30) is free
     * time, the others trials of their speed type. Paid ones wait for markPaid;
     * an amount stated other than the price gives 241 (reload), exclusive goods for a guest 240 (read the notice).
     */
    JsonObject submitOrder(JsonObject b) {
        Account a = who(b);
        String zf = str(b, "ZFType"), uuid = str(b, "uuid");
        Order o = new Order();
        boolean anyFree = false, allFree = true, exclusive = false;
        for (JsonElement e : b.has("goods") ? b.getAsJsonArray("goods") : new JsonArray()) {
            Packet p = null;
            for (Packet x : PACKETS) if (x.goodsId.equals(str(e.getAsJsonObject(), "goodsId"))) p = x;
            if (p == null) throw new Fail(2, "套餐信息错误");
            o.goods.add(p);
            o.amount += p.payAmt;
            anyFree |= p.isFree == 1;
            allFree &= p.isFree == 1;
            exclusive |= p.speedId != 3;
        }
        if (o.goods.isEmpty()) throw new Fail(2, "套餐信息错误");
        if (zf.isEmpty()) {
            if (num(b, "orderAmt") != 0 || !allFree) throw new Fail(215, "该套餐需要付费购买");
            for (Packet p : o.goods) if (claimed(a, uuid, p.goodsId)) throw new Fail(215, "免费体验已领取过");
            for (Packet p : o.goods) {
                a.freeClaimed.add(p.goodsId);
                if (!uuid.isEmpty()) deviceClaims.add(uuid + "/" + p.goodsId);
                if (p == PACKETS[0]) a.freeMs += p.minutes * 60000L;
                else addTime(a, p.speedId, p.minutes * 60L, 0);
            }
            return ok();
        }
        o.payType = zf.matches("\\d") ? Integer.parseInt(zf) : 0;
        if (o.payType < 1 || o.payType >= PAY_TYPES.length) throw new Fail(3, "不支持的支付方式");
        if (anyFree) throw new Fail(215, "免费套餐无需付费");
        if (b.has("orderAmt") && num(b, "orderAmt") != o.amount) throw new Fail(241, "套餐价格已更新，请刷新页面后重试");
        if (exclusive && a.phone.isEmpty()) throw new Fail(240, "专属加速需使用手机号登录后购买，详情请查看购买须知");
        o.id = "SO" + now() + String.format("%04d", ++seq);
        o.owner = a;
        orders.put(o.id, o);
        String back = URLEncoder.encode(base + "/static/index.html?orderId=" + o.id, StandardCharsets.UTF_8);
        return ok("url", base + "/pay?orderId=" + o.id + "&returnUrl=" + back, "OrderId", o.id, "transaction", o.id, "orderAmt", o.amount);
    }

    /** The carrier (by the phone's number segment) picks one of three token chains on this server. */
    JsonObject queryAppid(Account a) {
        String n = hex(8), seg = a.phone.length() == 11 ? a.phone.substring(0, 3) : "-";
        carrierSteps.put(n, 0);
        if ("133 149 153 173 177 180 181 189 191 199".contains(seg)) {
            return ok("appid", "b100101", "url", base + "/carrier/b/token?n=" + n + "&appid=", "className", "OneCtOperator");
        }
        if ("130 131 132 145 155 156 166 175 176 185 186".contains(seg)) {
            return ok("appid", "", "url", base + "/carrier/a/token?n=" + n, "className", "");
        }
        return ok("appid", "c100101", "url", base + "/carrier/c/auth?n=" + n + "&appid=", "className", "ThreeStepOperator");
    }

    /** The carrier token chains: a one-step token (a: GET, b: POST) or auth, redirect, token (c). */
    JsonObject carrier(String path, Map<String, String> q) {
        String n = q.getOrDefault("n", "");
        int step = carrierSteps.getOrDefault(n, -1);
        boolean appOk = q.getOrDefault("appid", "").equals(path.substring(1, 2) + "100101");
        switch (path) {
            case "/a/token":
            case "/b/token":
            case "/c/token":
                if (step != (path.startsWith("/c") ? 1 : 0) || path.startsWith("/b") && !appOk) return obj("code", "1", "result", "");
                carrierSteps.remove(n);
                String t = "ct-" + hex(12);
                carrierTokens.add(t);
                return obj("code", "0", "result", t);
            case "/c/auth":
                if (step != 0 || !appOk) return obj("resultcode", "1", "desc", "无效的请求");
                return obj("resultcode", "0", "desc", "ok", "redirecturl", base + "/carrier/c/redirect?n=" + n,
                        "tokenurl", base + "/carrier/c/token?n=" + n);
            case "/c/redirect":
                if (step != 0) return obj("resultcode", "1", "desc", "无效的请求");
                carrierSteps.put(n, 1);
                return obj("resultcode", "0", "desc", "ok", "msgId", hex(4), "timestamp", String.valueOf(now()));
            default:
                return null;
        }
    }

    /** Type 3 (basic/VPN) needs a basic service or free time, 1 and 2 that service; 1 also a carrier token. */
    JsonObject startSpeed(JsonObject b) {
        Account a = who(b);
        int type = (int) num(b, "speedType");
        if (type < 1 || type > 3) throw new Fail(30005, "加速类型错误");
        if (type == 3 ? !has(a, 3) && a.freeMs <= 0 : !has(a, type)) throw new Fail(30002, "没有可用的加速服务");
        if (type == 1 && !carrierTokens.remove(str(b, "security_token"))) throw new Fail(30004, "取号失败，请重试");
        Session s = new Session();
        s.authCode = "AC" + hex(6);
        for (Session x : new ArrayList<>(sessions)) {
            if (x.owner == a && x.speedType == type) sessions.remove(x); // a new start replaces the old one of that type
            else if (x.owner == a && x.authCode.equals(str(b, "authCode"))) s.authCode = x.authCode; // joins the group
        }
        s.owner = a;
        s.speedType = type;
        s.start = System.currentTimeMillis();
        s.cdrid = "CDR" + now() + String.format("%04d", ++seq);
        sessions.add(s);
        JsonObject vpn = type != 3 ? null
                : obj("serverIp", "127.0.0.1", "serverPort", 4500, "account", "vpn" + s.cdrid, "password", hex(6), "targetIp", "127.0.0.1");
        return ok("speedType", type, "networkType", type == 3 ? num(b, "networkType") : type, "authCode", s.authCode,
                "resCDRID", s.cdrid, "vpnInfo", vpn);
    }

    /** Closes the caller's sessions of that authCode or cdrid (all when neither is sent); users without VIP spend free time. */
    JsonObject stopSpeed(JsonObject b) {
        Account a = who(b);
        String authCode = str(b, "authCode"), cdrid = str(b, "cdrid");
        long elapsed = -1;
        for (Session s : new ArrayList<>(sessions)) {
            if (s.owner == a && (authCode + cdrid).isEmpty() || s.owner == a && (s.authCode.equals(authCode) || s.cdrid.equals(cdrid))) {
                elapsed = Math.max(elapsed, (System.currentTimeMillis() - s.start) / 1000);
                sessions.remove(s);
            }
        }
        if (elapsed >= 0 && vipEnd(a) <= now()) a.freeMs = Math.max(0, a.freeMs - 1000 * (b.has("speedTime") ? num(b, "speedTime") : elapsed));
        return ok();
    }

    JsonArray games() {
        String[] names = {"通用加速", "星海征途", "王城战记", "疾风赛车", "幻境传说", "荒野求生", "机甲前线", "球场风云", "神域之门"};
        JsonArray list = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            list.add(obj("id", i, "gameName", names[i], "gameIcon", base + "/icon/game" + i + ".png", "rank", "" + i, "adPackage",
                    i == 0 ? "" : "com.example.game" + i, "pingUrl", "127.0.0.1", "pingSize", 32, "defaultFlag", i == 0 ? 1 : 0));
        }
        return list;
    }
}
