// Stand-in for the SDK's game server (account, config, order, token, server-list, report and
// analytics endpoints named in com.galvafen.sdk.common.Constant). A plain in-memory HTTP server on
// 127.0.0.1 answering in the envelope the SDK reads: {"status":200,"message":"...","data":{...}},
// another status with a message on a refusal. SMS codes are printed to System.out (the stand-in
// for the SMS gateway).
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GameServer {

    /** config/init: 支付实名验证 0 不需要, 1 必须实名, 2 可跳过 (system property gameserver.rechargeRealName) */
    private static volatile int rechargeRealName = Integer.getInteger("gameserver.rechargeRealName", 0);
    /** config/init: 防沉迷开关 0 关, 1 开 (system property gameserver.antiAddiction) */
    private static volatile int antiAddiction = Integer.getInteger("gameserver.antiAddiction", 1);

    public static void setRechargeRealName(int value) {
        rechargeRealName = value;
    }

    public static void setAntiAddiction(int value) {
        antiAddiction = value;
    }

    /** A post recorded by the analytics (mo.json) and report (report/extraData) endpoints. */
    public static class Post {
        public final String path;
        public final Map<String, String> params;

        Post(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static class Account {
        String uid;
        String username;
        String password; // MD5 hex as sent by the client; null for a guest
        boolean guest;
        String mobile = "";
        String realName = "";
        String idcard = "";
        boolean resetVerified;
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // uid -> account
    private final Map<String, String> guestByDevice = new HashMap<>(); // ssid -> uid
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> last code
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "game-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                GameServer.this.handle(exchange);
            }
        });
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The offered upgrade (system properties, read per request so a running server can offer one). */
    private static int upgradeVersion() {
        return Integer.getInteger("gameserver.upgrade.version", 0);
    }

    private static File upgradeApk() {
        String apk = System.getProperty("gameserver.upgrade.apk");
        return apk == null ? null : new File(apk);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static GameServer start(int port) throws IOException {
        GameServer gameServer = new GameServer(port);
        gameServer.server.start();
        log("listening on " + gameServer.base);
        return gameServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Points the SDK at this server. Call before Constant.SDK.URL (and its nested classes) is
     * first used: those URLs are built once from the domains.
     */
    public void pointSdk() {
        Constant.DomainGalvaFen = base;
        Constant.DomainUniSDK = base;
        Constant.DomainCDN = base;
        Constant.DATA.URL.REPORT_TIMELY = base + "report/extraData";
        Constant.DATA.URL.REPORT_GENEROUS = base + "mo.json";
        Constant.DATA.URL.GET_SEVER_TIME = base + "tools/timestamp";
    }

    /** The posts recorded by mo.json and report/extraData, oldest first. */
    public synchronized List<Post> posts() {
        return new ArrayList<>(posts);
    }

    /** The last SMS code sent to a phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        GameServer gameServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(gameServer.port());
    }

    private static void log(String message) {
        System.out.println("[GameServer] " + message);
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
            log(exchange.getRequestMethod() + " /" + path + " " + params);

            if (path.equals("tools/timestamp")) {
                send(exchange, 200, "text/plain", String.valueOf(System.currentTimeMillis() / 1000));
            } else if (path.equals("pay/page")) {
                payPage(exchange, params);
            } else if (path.startsWith("h5pay")) {
                send(exchange, 200, "text/html", h5PayPage());
            } else if (path.equals("im")) {
                send(exchange, 200, "text/html", page("在线客服", "<p>客服在线时间：9:00-22:00</p>"));
            } else if (path.equals("upgrade/game.apk") && upgradeApk() != null && upgradeApk().isFile()) {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                byte[] bytes = Files.readAllBytes(upgradeApk().toPath());
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            } else {
                JSONObject envelope = new JSONObject();
                try {
                    Object data;
                    synchronized (this) {
                        data = api(path, params);
                    }
                    envelope.put("status", 200);
                    envelope.put("message", "success");
                    envelope.put("data", data);
                } catch (Refusal refusal) {
                    envelope.put("status", refusal.status);
                    envelope.put("message", refusal.getMessage());
                }
                send(exchange, envelope.getIntValue("status") == 404 ? 404 : 200,
                        "application/json", envelope.toJSONString());
            }
        } catch (Exception e) {
            log("error: " + e);
            send(exchange, 500, "text/plain", "server error");
        }
    }

    private Object api(String path, Map<String, String> p) throws Refusal {
        switch (path) {
            case "config/init":
                return configInit();
            case "login":
                return login(p);
            case "auto_register":
                return guestLogin(p);
            case "register":
                return register(p);
            case "mobile_register":
                return mobileRegister(p);
            case "send_register_code":
                return sendRegisterCode(p);
            case "bind":
                return bind(p);
            case "send":
                return sendBindCode(p);
            case "save":
                return bindPhone(p);
            case "update_addiction":
                return updateAddiction(p);
            case "is_open_fcm":
                return isOpenFcm(p);
            case "get_bind_info":
                return bindInfo(p);
            case "get_bind_mobile":
                return bindMobile(p);
            case "send_password_reset_code":
                return sendResetCode(p);
            case "verify_reset_code":
                return verifyResetCode(p);
            case "mobile_password_reset":
                return resetPassword(p);
            case "send_old_mobile_rebind_code":
                return sendRebindCode(p);
            case "verify_old_mobile_rebind_code":
                return verifyRebindCode(p);
            case "create_order":
                return createOrder(p);
            case "oauth/token":
                return token(p);
            case "server/all":
                return serverList();
            case "report/extraData":
            case "mo.json":
                posts.add(new Post(path, new LinkedHashMap<>(p)));
                return new JSONObject();
            default:
                throw new Refusal(404, "接口不存在");
        }
    }

    // ------------------------------------------------------------------ config

    private JSONObject configInit() {
        JSONObject support = new JSONObject();
        support.put("installed", 0);
        support.put("customerChatUrl", base + "im");
        JSONArray payType = new JSONArray();
        payType.add(payType("alipay_app", "支付宝支付", "xy_alipay_icon"));
        payType.add(payType("wechat_app", "微信支付", "xy_weixin_icon"));
        payType.add(payType("ebank_h5", "网银支付", "xy_wangyin_icon"));
        JSONObject data = new JSONObject();
        data.put("support", support.toJSONString());
        data.put("payType", payType.toJSONString());
        data.put("rechargeRealName", rechargeRealName);
        data.put("guest", 1);
        data.put("antiAddiction", antiAddiction);
        int upgradeVersion = upgradeVersion();
        if (upgradeVersion > 0 && upgradeApk() != null) {
            JSONObject upgrade = new JSONObject();
            upgrade.put("versionCode", upgradeVersion);
            upgrade.put("versionName", System.getProperty("gameserver.upgrade.name", String.valueOf(upgradeVersion)));
            upgrade.put("download", base + "upgrade/game.apk");
            upgrade.put("isForce", Integer.getInteger("gameserver.upgrade.force", 0));
            upgrade.put("desc", "发现新版本，请更新后继续游戏");
            data.put("upgrade", upgrade);
        }
        return data;
    }

    /** icon is the name of the drawable the SDK shows */
    private JSONObject payType(String value, String name, String icon) {
        JSONObject type = new JSONObject();
        type.put("value", value);
        type.put("name", name);
        type.put("icon", icon);
        return type;
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject login(Map<String, String> p) throws Refusal {
        String username = p.get("username");
        Account account = null;
        for (Account a : accounts.values()) {
            if (!a.guest && username != null && (username.equals(a.username) || username.equals(a.mobile))) {
                account = a;
                break;
            }
        }
        if (account == null || account.password == null || !account.password.equals(p.get("password"))) {
            throw new Refusal(1001, "用户名或密码错误");
        }
        return loginData(account);
    }

    private JSONObject guestLogin(Map<String, String> p) throws Refusal {
        String ssid = required(p, "ssid", "设备标识为空");
        Account account = accounts.get(guestByDevice.get(ssid));
        if (account == null || !account.guest) {
            account = newAccount();
            account.guest = true;
            account.username = "guest" + account.uid;
            guestByDevice.put(ssid, account.uid);
        }
        return loginData(account);
    }

    private JSONObject register(Map<String, String> p) throws Refusal {
        String username = required(p, "username", "请输入用户名");
        String password = required(p, "password", "请输入密码");
        checkUsernameFree(username);
        Account account = newAccount();
        account.username = username;
        account.password = password;
        return loginData(account);
    }

    private JSONObject mobileRegister(Map<String, String> p) throws Refusal {
        String mobile = phone(p.get("mobile"));
        String password = required(p, "password", "请输入密码");
        checkPhoneFree(mobile, "该手机号已注册");
        checkCode(mobile, p.get("code"));
        Account account = newAccount();
        account.username = mobile;
        account.password = password;
        account.mobile = mobile;
        return loginData(account);
    }

    private JSONObject sendRegisterCode(Map<String, String> p) throws Refusal {
        String mobile = phone(p.get("mobile"));
        checkPhoneFree(mobile, "该手机号已注册");
        sendCode(mobile);
        return new JSONObject();
    }

    private JSONObject bind(Map<String, String> p) throws Refusal {
        Account account = account(p.get("uid"));
        if (!account.guest) {
            throw new Refusal(1008, "该账号不是游客账号");
        }
        String username = required(p, "username", "请输入用户名");
        String password = required(p, "password", "请输入密码");
        checkUsernameFree(username);
        account.username = username;
        account.password = password;
        account.guest = false;
        return loginData(account);
    }

    private JSONObject sendBindCode(Map<String, String> p) throws Refusal {
        account(p.get("uid"));
        String phone = phone(p.get("phone"));
        checkPhoneFree(phone, "该手机号已被绑定");
        sendCode(phone);
        return new JSONObject();
    }

    private JSONObject bindPhone(Map<String, String> p) throws Refusal {
        Account account = account(p.get("uid"));
        String phone = phone(p.get("phone"));
        checkPhoneFree(phone, "该手机号已被绑定");
        checkCode(phone, p.get("code"));
        account.mobile = phone;
        JSONObject data = new JSONObject();
        data.put("mobile", maskPhone(phone));
        return data;
    }

    private JSONObject updateAddiction(Map<String, String> p) throws Refusal {
        Account account = account(p.get("uid"));
        String realName = required(p, "real_name", "请输入真实姓名");
        String idcard = required(p, "idcard", "请输入身份证号码").toUpperCase();
        if (!idcard.matches("^\\d{17}[\\dX]$") || birthday(idcard) == null) {
            throw new Refusal(1014, "身份证号码格式错误");
        }
        account.realName = realName;
        account.idcard = idcard;
        JSONObject data = new JSONObject();
        data.put("fcm", fcm(account));
        data.put("id_card", maskIdcard(idcard));
        return data;
    }

    private JSONObject isOpenFcm(Map<String, String> p) throws Refusal {
        JSONObject data = new JSONObject();
        data.put("fcm", fcm(account(p.get("uid"))));
        return data;
    }

    private JSONObject bindInfo(Map<String, String> p) throws Refusal {
        Account account = account(p.get("uid"));
        JSONObject data = new JSONObject();
        data.put("mobile", maskPhone(account.mobile));
        data.put("idcard", maskIdcard(account.idcard));
        return data;
    }

    private JSONObject bindMobile(Map<String, String> p) throws Refusal {
        JSONObject data = new JSONObject();
        data.put("mobile", accountByName(p.get("username")).mobile);
        return data;
    }

    private JSONObject sendResetCode(Map<String, String> p) throws Refusal {
        sendCode(boundMobile(accountByName(p.get("username"))));
        return new JSONObject();
    }

    private JSONObject verifyResetCode(Map<String, String> p) throws Refusal {
        Account account = accountByName(p.get("username"));
        checkCode(boundMobile(account), p.get("code"));
        account.resetVerified = true;
        return new JSONObject();
    }

    private JSONObject resetPassword(Map<String, String> p) throws Refusal {
        Account account = accountByName(p.get("username"));
        String password = required(p, "password", "请输入密码");
        if (!password.equals(p.get("rePassword"))) {
            throw new Refusal(1010, "两次输入的密码不一致");
        }
        if (!account.resetVerified) {
            throw new Refusal(1011, "请先验证手机验证码");
        }
        account.password = password;
        account.resetVerified = false;
        return new JSONObject();
    }

    private JSONObject sendRebindCode(Map<String, String> p) throws Refusal {
        sendCode(boundMobile(account(p.get("uid"))));
        return new JSONObject();
    }

    /** 验证原手机号验证码并解除绑定 */
    private JSONObject verifyRebindCode(Map<String, String> p) throws Refusal {
        Account account = account(p.get("uid"));
        checkCode(boundMobile(account), p.get("code"));
        account.mobile = "";
        return new JSONObject();
    }

    /** sid is Base64 of the login data JSON; answers the openid/token of that user. */
    private JSONObject token(Map<String, String> p) throws Refusal {
        Account account = null;
        try {
            String json = new String(Base64.getMimeDecoder().decode(p.get("sid")), "UTF-8");
            JSONObject login = JSON.parseObject(json);
            account = accounts.get(login.getString("uid"));
            if (account == null && login.containsKey("username")) {
                account = accountByName(login.getString("username"));
            }
        } catch (Exception e) {
            log("bad sid: " + e);
        }
        if (account == null) {
            throw new Refusal(1015, "登录信息无效，请重新登录");
        }
        JSONObject data = new JSONObject();
        data.put("openid", md5("openid:" + account.uid));
        data.put("token", UUID.randomUUID().toString().replace("-", ""));
        data.put("sdkUserID", account.uid);
        data.put("userExt", account.username);
        data.put("whiteIP", false);
        return data;
    }

    // ------------------------------------------------------------------ servers and orders

    private JSONObject serverList() {
        JSONArray categories = new JSONArray();
        JSONObject recommend = new JSONObject();
        recommend.put("categoryname", "推荐服");
        recommend.put("pagesize", 10);
        JSONArray recommendList = new JSONArray();
        recommendList.add(server(12, "12服 新服", 1));
        recommend.put("list", recommendList);
        categories.add(recommend);
        JSONObject all = new JSONObject();
        all.put("categoryname", "全部服");
        all.put("pagesize", 10);
        JSONArray allList = new JSONArray();
        for (int i = 1; i <= 12; i++) {
            allList.add(server(i, i + "服", 1));
        }
        allList.add(server(999, "测试服", 0));
        all.put("list", allList);
        categories.add(all);
        JSONObject data = new JSONObject();
        data.put("categories", categories);
        return data;
    }

    private JSONObject server(int id, String name, int type) {
        JSONObject server = new JSONObject();
        server.put("serverid", id);
        server.put("servername", name);
        server.put("type", type);
        return server;
    }

    private JSONObject createOrder(Map<String, String> p) throws Refusal {
        String paymentType = required(p, "payment_type", "支付方式错误");
        int money;
        try {
            money = Integer.parseInt(p.get("money"));
        } catch (Exception e) {
            money = 0;
        }
        if (money <= 0) {
            throw new Refusal(1012, "订单金额错误");
        }
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", nextOrder++);
        JSONObject order = new JSONObject(new LinkedHashMap<String, Object>(p));
        order.put("order_id", orderId);
        orders.put(orderId, order);

        String amount = String.format("%d.%02d", money / 100, money % 100);
        JSONObject param = new JSONObject(new LinkedHashMap<String, Object>());
        String url = "";
        String method = "";
        if ("alipay_app".equals(paymentType)) {
            JSONObject biz = new JSONObject(new LinkedHashMap<String, Object>());
            biz.put("out_trade_no", orderId);
            biz.put("total_amount", amount);
            biz.put("subject", p.get("product_name"));
            param.put("app_id", "2021000000000000");
            param.put("method", "alipay.trade.app.pay");
            param.put("charset", "utf-8");
            param.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            param.put("version", "1.0");
            param.put("biz_content", biz.toJSONString());
            param.put("sign", sign(param));
        } else if ("wechat_app".equals(paymentType)) {
            param.put("appid", System.getProperty("gameserver.wechat.appid", "wx0000000000000000"));
            param.put("partnerid", "1900000109");
            param.put("prepayid", "wx" + orderId);
            param.put("package", "Sign=WXPay");
            param.put("noncestr", randomHex(16));
            param.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            param.put("sign", sign(param));
        } else {
            url = base + "pay/page?order=" + orderId;
            method = "GET";
        }
        JSONObject data = new JSONObject();
        data.put("order_id", orderId);
        data.put("param", param);
        data.put("url", url);
        data.put("method", method);
        return data;
    }

    private void payPage(HttpExchange exchange, Map<String, String> p) throws IOException {
        JSONObject order;
        synchronized (this) {
            order = orders.get(p.get("order"));
        }
        if (order == null) {
            send(exchange, 404, "text/html", page("支付", "<p>订单不存在</p>"));
            return;
        }
        int money = order.getIntValue("money");
        String body = "<p>订单号：" + html(order.getString("order_id")) + "</p>"
                + "<p>商品：" + html(order.getString("product_name")) + "</p>"
                + "<p>金额：" + String.format("%d.%02d", money / 100, money % 100) + " 元</p>"
                + "<button id='pay_success' onclick=\"xiyousdk.payCallback('{&quot;status&quot;:&quot;success&quot;}')\">确认支付</button> "
                + "<button id='pay_wait' onclick=\"xiyousdk.payCallback('{&quot;status&quot;:&quot;wait&quot;}')\">稍后支付</button> "
                + "<button id='pay_fail' onclick=\"xiyousdk.payCallback('{&quot;status&quot;:&quot;fail&quot;}')\">取消支付</button> "
                + "<button id='pay_back' onclick='xiyousdk.back()'>返回</button>";
        send(exchange, 200, "text/html", page("支付", body));
    }

    /** The HTML5 pay page opened by the web-pay switch; it answers through galvafen://pay links. */
    private String h5PayPage() {
        String link = "galvafen://pay?where=WHERE_PAY&what=";
        return page("支付", "<p>请选择支付结果</p>"
                + "<a id='h5_success' href='" + link + "WHAT_PAY_SUCCESS'>支付成功</a><br>"
                + "<a id='h5_wait' href='" + link + "WHAT_PAY_WAIT'>支付结果等待中</a><br>"
                + "<a id='h5_fail' href='" + link + "WHAT_PAY_FAIL'>支付失败</a><br>"
                + "<a id='h5_cancel' href='" + link + "WHAT_PAY_CANCEL'>取消支付</a>");
    }

    // ------------------------------------------------------------------ helpers

    private Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        accounts.put(account.uid, account);
        return account;
    }

    private Account account(String uid) throws Refusal {
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null) {
            throw new Refusal(1002, "用户不存在");
        }
        return account;
    }

    private Account accountByName(String username) throws Refusal {
        for (Account a : accounts.values()) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        throw new Refusal(1002, "账号不存在");
    }

    private JSONObject loginData(Account account) {
        JSONObject data = new JSONObject(new LinkedHashMap<String, Object>());
        data.put("uid", account.uid);
        data.put("username", account.username);
        data.put("type", account.guest ? "1" : "0");
        data.put("type_name", account.guest ? "游客" : "正式账号");
        data.put("auth_phone", maskPhone(account.mobile));
        data.put("auth_idcard", maskIdcard(account.idcard));
        data.put("fcm", fcm(account));
        return data;
    }

    /** 0 未实名, 1 未成年, 2 成年 */
    private int fcm(Account account) {
        Date birthday = birthday(account.idcard);
        if (birthday == null) {
            return 0;
        }
        Calendar adult = Calendar.getInstance();
        adult.setTime(birthday);
        adult.add(Calendar.YEAR, 18);
        return adult.getTime().after(new Date()) ? 1 : 2;
    }

    private Date birthday(String idcard) {
        if (idcard == null || idcard.length() != 18) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            Date date = format.parse(idcard.substring(6, 14));
            return date.after(new Date()) ? null : date;
        } catch (Exception e) {
            return null;
        }
    }

    private void checkUsernameFree(String username) throws Refusal {
        for (Account a : accounts.values()) {
            if (username.equals(a.username) || username.equals(a.mobile)) {
                throw new Refusal(1004, "用户名已存在");
            }
        }
    }

    private void checkPhoneFree(String phone, String message) throws Refusal {
        for (Account a : accounts.values()) {
            if (phone.equals(a.mobile) || phone.equals(a.username)) {
                throw new Refusal(1006, message);
            }
        }
    }

    private String phone(String phone) throws Refusal {
        if (phone == null || !phone.matches("^1\\d{10}$")) {
            throw new Refusal(1007, "手机号格式错误");
        }
        return phone;
    }

    private String boundMobile(Account account) throws Refusal {
        if (account.mobile.isEmpty()) {
            throw new Refusal(1009, "该账号未绑定手机号");
        }
        return account.mobile;
    }

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS to " + phone + ": " + code);
    }

    /** A code is used up once it has matched. */
    private void checkCode(String phone, String code) throws Refusal {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new Refusal(1005, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    private String required(Map<String, String> p, String key, String message) throws Refusal {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(1003, message);
        }
        return value;
    }

    private static String maskPhone(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static String maskIdcard(String idcard) {
        return idcard.length() == 18 ? idcard.substring(0, 4) + "**********" + idcard.substring(14) : idcard;
    }

    /** MD5 of the sorted k=v pairs and this server's key, as pay signatures are made. */
    private static String sign(JSONObject param) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(param).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return md5(sb.append("key=gameserver").toString()).toUpperCase();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
