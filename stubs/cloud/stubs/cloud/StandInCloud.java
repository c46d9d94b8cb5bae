/*
 * Stand-in for the product's cloud service and its appliances (heat pumps, thermostats, air conditioners,
 * dehumidifiers, fresh-air units, warm-air heaters), used by the tests and the app's start on this machine.
 * It serves the library's wire protocol on the loopback only, and keeps everything in memory:
 * - HTTP: POST /api/{api} with the parameters as a JSON object and the headers X-App-Key, X-App-Secret, X-Token.
 *   A success is HTTP 200 with the payload the app parses (no envelope; {"code":0} where there is none); a failure
 *   is 4xx/5xx with {"code":N,"msg":"..."}: 10001 wrong account or password, 10002 account exists, 10003 bad
 *   ticket or code, 10004 no such account, 10401 token not accepted (401), 20001 no such device, 20002 already
 *   bound, 20003 not the owner, 20004 device offline. Apis: 2101 login, 2102 register by email, 2103 register by
 *   phone, 2104 change password, 2105 basic info, 2106 user info, 2107 avatar (raw image body), 2112/2113 reset by
 *   phone/email, 2201 device list, 2202 add, 2203 edit, 2204 remove, 2206 status, 2207 share, 2209 unshare,
 *   2210 shares, 2301 command, 2403 history, 2601 app update, 2602 suggestion, 2701 verification code; GET
 *   /product (the product page), /avatar/{user}.png?v={upload} (each upload its own address) and /download/app.apk.
 * - Push: a TCP line channel; the client sends "AUTH <token>", gets "OK" (or "DENIED"), then one HardwareCmd JSON
 *   {"device_id","option_code","data"} a line for the devices its user owns or shares; "PING" lines are ignored.
 * - Device setup: a device waiting to be set up listens on its port; the phone sends
 *   "CONFIG <ssid>\t<password>\t<companyId>" and gets "<deviceId>,<deviceType>", or "FAIL" for a wrong password.
 */
package stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInCloud {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PAGE_SIZE = 10;
    private static final String[] TYPES = {"4", "5", "6", "13", "14", "15"};

    /** An error answer: HTTP status, result code and message. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private static class User {
        String id, account, areaCode, password, nickname, name, mobile, email;
        byte[] avatar;
        String avatarType;
        int avatarVersion;
    }

    private static class Dev {
        String id, type, title, productId, ownerId;
        boolean online = true;
        String[] fields;
        long updated;
        final Set<String> shares = new LinkedHashSet<>();
    }

    private static class Ticket {
        String id, mobile, countryCode, code;
        long expires;
    }

    private static class PushClient {
        final Socket socket;
        final Writer out;
        final String userId;

        PushClient(Socket socket, String userId) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            this.userId = userId;
        }

        synchronized boolean send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private int httpPort, pushPort, devicePort;
    private HttpServer http;
    private ExecutorService executor;
    private ServerSocket pushServer, deviceServer;
    private volatile boolean running;
    private final List<PushClient> clients = new CopyOnWriteArrayList<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private final Map<String, Dev> devices = new LinkedHashMap<>();
    private final List<JSONObject> history = new ArrayList<>();
    private final List<String> suggestions = new ArrayList<>();
    private final ArrayDeque<String> waitingTypes = new ArrayDeque<>();
    private String homeSsid, homePassword;
    private int latestVersionCode = 5;
    private String latestVersionName = "1.1.2";

    public StandInCloud(int httpPort, int pushPort, int devicePort) {
        this.httpPort = httpPort;
        this.pushPort = pushPort;
        this.devicePort = devicePort;
    }

    // ------------------------------------------------------------------ life cycle

    public StandInCloud start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        http.createContext("/", this::handleHttp);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        httpPort = http.getAddress().getPort();

        pushServer = new ServerSocket();
        pushServer.setReuseAddress(true);
        pushServer.bind(new InetSocketAddress(loopback, pushPort), 50);
        pushPort = pushServer.getLocalPort();
        startThread("cloud-push-accept", this::acceptPush);

        // the setup port is only open while a device waits; reserve its number now
        ServerSocket probe = new ServerSocket();
        probe.setReuseAddress(true);
        probe.bind(new InetSocketAddress(loopback, devicePort));
        devicePort = probe.getLocalPort();
        probe.close();
        running = true;
        synchronized (this) {
            if (!waitingTypes.isEmpty()) {
                openDeviceServer();
            }
        }
        return this;
    }

    public void stop() {
        running = false;
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
        closeQuietly(pushServer);
        for (PushClient c : clients) {
            closeQuietly(c.socket);
        }
        clients.clear();
        synchronized (this) {
            closeQuietly(deviceServer);
            deviceServer = null;
        }
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getPushPort() {
        return pushPort;
    }

    public int getDevicePort() {
        return devicePort;
    }

    // ------------------------------------------------------------------ control by tests and main

    public synchronized String addUser(String account, String areaCode, String password, String nickname) {
        if (findUser(account, areaCode) != null) {
            throw new IllegalStateException("account exists: " + account);
        }
        return createUser(account, isEmail(account) ? null : stripPlus(areaCode), password, nickname).id;
    }

    public synchronized String addDevice(String ownerAccount, String type, String title) {
        User owner = findUser(ownerAccount, null);
        if (owner == null) {
            throw new IllegalArgumentException("no such account: " + ownerAccount);
        }
        Dev d = createDevice(type);
        d.ownerId = owner.id;
        d.title = title;
        return d.id;
    }

    public synchronized String lastVerifyCode(String mobile) {
        return verifyCodes.get(mobile);
    }

    public synchronized String lastMail(String email) {
        return mails.get(email == null ? null : email.toLowerCase());
    }

    public void setOnline(String deviceId, boolean online) {
        Dev d;
        synchronized (this) {
            d = device(deviceId);
            d.online = online;
        }
        push(d, -1, online ? "1" : "0");
    }

    public void raiseFault(String deviceId, String code) {
        Dev d;
        synchronized (this) {
            d = device(deviceId);
            JSONObject item = new JSONObject(true);
            item.put("create_time", System.currentTimeMillis());
            item.put("content", code);
            item.put("device_id", d.id);
            item.put("device_type", d.type);
            item.put("device_title", d.title == null ? "" : d.title);
            item.put("device_model", d.productId == null ? "" : d.productId);
            item.put("sensor_id", "");
            history.add(item);
        }
        push(d, -100, code);
    }

    public void findDevice(String deviceId) {
        Dev d;
        synchronized (this) {
            d = device(deviceId);
        }
        push(d, 17, "");
    }

    public synchronized String status(String deviceId) {
        return csv(device(deviceId));
    }

    public void setStatus(String deviceId, String csv) {
        Dev d;
        String now;
        synchronized (this) {
            d = device(deviceId);
            d.fields = csv.split(",", -1);
            d.updated = System.currentTimeMillis();
            now = csv(d);
        }
        push(d, 0, now);
    }

    public synchronized void setHomeWifi(String ssid, String password) {
        homeSsid = ssid;
        homePassword = password;
    }

    public synchronized void prepareDevice(String type) {
        waitingTypes.add(type);
        if (running) {
            openDeviceServer();
        }
    }

    public synchronized void expireTokens(String account) {
        User u = findUser(account, null);
        if (u != null) {
            tokens.values().removeAll(Collections.singleton(u.id));
        }
    }

    public synchronized void setLatestApp(int versionCode, String versionName) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
    }

    public synchronized List<String> suggestions() {
        return new ArrayList<>(suggestions);
    }

    // ------------------------------------------------------------------ HTTP

    private String baseUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    private void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                byte[] body = readAll(ex.getRequestBody());
                int status = 200;
                String reply;
                try {
                    reply = api(path.substring(5), ex, body);
                } catch (ApiError e) {
                    status = e.status;
                    JSONObject err = new JSONObject(true);
                    err.put("code", e.code);
                    err.put("msg", e.getMessage());
                    reply = err.toJSONString();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    reply = "{\"code\":10500,\"msg\":\"server error\"}";
                }
                send(ex, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/avatar/") && path.endsWith(".png")) {
                User u;
                synchronized (this) {
                    u = users.get(path.substring(8, path.length() - 4));
                }
                if (u == null || u.avatar == null) {
                    send(ex, 404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, u.avatarType, u.avatar);
                }
            } else if (path.equals("/product")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Products</title></head><body>"
                        + "<h1>Products</h1><p>Company: <span id=\"company\">" + html(q.get("company"))
                        + "</span></p><p>Language: <span id=\"lang\">" + html(q.get("lang")) + "</span></p>"
                        + "<ul><li>Heat pump</li><li>Thermostat</li><li>Air conditioner</li><li>Dehumidifier</li>"
                        + "<li>Fresh-air unit</li><li>Warm-air heater</li></ul></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apkBytes());
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private String api(String id, HttpExchange ex, byte[] body) {
        if ("2107".equals(id)) {
            return uploadAvatar(needUser(ex), ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        JSONObject p;
        try {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            p = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        } catch (RuntimeException e) {
            throw new ApiError(400, 10000, "bad request body");
        }
        if (p == null) {
            p = new JSONObject();
        }
        switch (id) {
            case "2101": return login(p);
            case "2102": return registerEmail(p);
            case "2103": return registerMobile(p);
            case "2104": return changePasswd(needUser(ex), p);
            case "2105": return changeBasicInfo(needUser(ex), p);
            case "2106": return userInfo(needUser(ex));
            case "2112": return resetPwdByMobile(p);
            case "2113": return resetPwdByEmail(p);
            case "2201": return deviceList(needUser(ex));
            case "2202": return bindDevice(needUser(ex), p);
            case "2203": return editDevice(needUser(ex), p);
            case "2204": return removeDevice(needUser(ex), p);
            case "2206": return deviceStatus(needUser(ex), p);
            case "2207": return shareDevice(needUser(ex), p);
            case "2209": return removeShare(needUser(ex), p);
            case "2210": return shareAll(needUser(ex));
            case "2301": return control(needUser(ex), p);
            case "2403": return allHistory(needUser(ex), p);
            case "2601": return appUpdate();
            case "2602": return suggestion(p);
            case "2701": return verifyCode(p);
            default: throw new ApiError(404, 10000, "unknown api " + id);
        }
    }

    private static final String OK = "{\"code\":0}";

    private synchronized String needUser(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("X-Token");
        String uid = token == null ? null : tokens.get(token);
        if (uid == null || !users.containsKey(uid)) {
            throw new ApiError(401, 10401, "login expired, please log in again");
        }
        return uid;
    }

    // --- account

    private synchronized String login(JSONObject p) {
        String account = p.getString("account");
        User u = findUser(account, p.getString("area_code"));
        if (u == null || !u.password.equals(p.getString("password"))) {
            throw new ApiError(400, 10001, "wrong account or password");
        }
        String token = randomHex(16);
        tokens.put(token, u.id);
        JSONObject r = new JSONObject(true);
        r.put("open_id", "open_" + u.id);
        r.put("digest", sha1(u.id + ":" + token));
        r.put("token", token);
        return r.toJSONString();
    }

    private synchronized String registerEmail(JSONObject p) {
        String email = p.getString("email");
        String pw = p.getString("password");
        if (!isEmail(email) || empty(pw)) {
            throw new ApiError(400, 10000, "email and password needed");
        }
        if (findUser(email, null) != null) {
            throw new ApiError(400, 10002, "account exists");
        }
        createUser(email, null, pw, email.substring(0, email.indexOf('@')));
        mail(email, "Welcome. Your account " + email + " is activated.");
        return OK;
    }

    private synchronized String registerMobile(JSONObject p) {
        Ticket t = useTicket(p);
        if (findUser(t.mobile, t.countryCode) != null) {
            throw new ApiError(400, 10002, "account exists");
        }
        String pw = p.getString("password");
        if (empty(pw)) {
            throw new ApiError(400, 10000, "password needed");
        }
        createUser(t.mobile, t.countryCode, pw, t.mobile);
        return OK;
    }

    private synchronized String resetPwdByMobile(JSONObject p) {
        Ticket t = useTicket(p);
        User u = findUser(t.mobile, t.countryCode);
        if (u == null) {
            throw new ApiError(400, 10004, "no such account");
        }
        String pw = p.getString("password");
        if (empty(pw)) {
            throw new ApiError(400, 10000, "password needed");
        }
        u.password = pw;
        return OK;
    }

    private synchronized String resetPwdByEmail(JSONObject p) {
        String email = p.getString("email");
        User u = email == null ? null : findUser(email, null);
        if (u == null || u.email == null) {
            throw new ApiError(400, 10004, "no such account");
        }
        u.password = String.format("%08d", RANDOM.nextInt(100000000));
        mail(u.email, "Your password has been reset. Your new password is: " + u.password);
        return OK;
    }

    private synchronized String changePasswd(String uid, JSONObject p) {
        User u = users.get(uid);
        if (!u.password.equals(p.getString("old_password"))) {
            throw new ApiError(400, 10001, "wrong account or password");
        }
        String pw = p.getString("new_password");
        if (empty(pw)) {
            throw new ApiError(400, 10000, "password needed");
        }
        u.password = pw;
        return OK;
    }

    private synchronized String changeBasicInfo(String uid, JSONObject p) {
        User u = users.get(uid);
        if (!empty(p.getString("user_name"))) {
            u.name = p.getString("user_name");
        }
        if (!empty(p.getString("user_mobile"))) {
            u.mobile = p.getString("user_mobile");
        }
        if (!empty(p.getString("user_nickname"))) {
            u.nickname = p.getString("user_nickname");
        }
        return OK;
    }

    private synchronized String userInfo(String uid) {
        User u = users.get(uid);
        JSONObject r = new JSONObject(true);
        r.put("user_id", u.id);
        r.put("user_name", u.name);
        r.put("user_nickname", u.nickname);
        r.put("user_mobile", u.mobile == null ? "" : u.mobile);
        r.put("user_email", u.email == null ? "" : u.email);
        r.put("avatar", u.avatar == null ? "" : avatarUrl(u));
        return r.toJSONString();
    }

    private synchronized String uploadAvatar(String uid, String contentType, byte[] body) {
        if (body.length == 0) {
            throw new ApiError(400, 10000, "no image");
        }
        User u = users.get(uid);
        u.avatar = body;
        u.avatarVersion++;
        u.avatarType = contentType != null && contentType.startsWith("image/") ? contentType : "image/png";
        JSONObject r = new JSONObject();
        r.put("avatar", avatarUrl(u));
        return r.toJSONString();
    }

    private String avatarUrl(User u) {
        return baseUrl() + "/avatar/" + u.id + ".png?v=" + u.avatarVersion;
    }

    private synchronized String verifyCode(JSONObject p) {
        String mobile = p.getString("mobile");
        String cc = stripPlus(p.getString("country_code"));
        String type = p.getString("type");
        if (empty(mobile)) {
            throw new ApiError(400, 10000, "mobile number needed");
        }
        boolean exists = findUser(mobile, cc) != null;
        if ("1".equals(type) && exists) {
            throw new ApiError(400, 10002, "account exists");
        }
        if ("2".equals(type) && !exists) {
            throw new ApiError(400, 10004, "no such account");
        }
        Ticket t = new Ticket();
        t.id = randomHex(8);
        t.mobile = mobile;
        t.countryCode = cc;
        t.code = String.format("%06d", RANDOM.nextInt(1000000));
        t.expires = System.currentTimeMillis() + 10 * 60 * 1000L;
        tickets.put(t.id, t);
        verifyCodes.put(mobile, t.code);
        System.out.println("[cloud] SMS to +" + cc + " " + mobile + ": your verification code is " + t.code);
        JSONObject r = new JSONObject();
        r.put("ticket", t.id);
        return r.toJSONString();
    }

    private Ticket useTicket(JSONObject p) {
        Ticket t = tickets.get(String.valueOf(p.getString("ticket")));
        if (t == null || t.expires < System.currentTimeMillis() || !t.code.equals(p.getString("code"))) {
            throw new ApiError(400, 10003, "verification code is wrong or expired");
        }
        tickets.remove(t.id);
        return t;
    }

    // --- devices

    private synchronized String deviceList(String uid) {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (String type : TYPES) {
            for (Dev d : devices.values()) {
                if (d.type.equals(type) && canSee(uid, d)) {
                    groups.computeIfAbsent(type, k -> new JSONArray()).add(deviceJson(d));
                }
            }
        }
        for (Dev d : devices.values()) {
            if (!Arrays.asList(TYPES).contains(d.type) && canSee(uid, d)) {
                groups.computeIfAbsent(d.type, k -> new JSONArray()).add(deviceJson(d));
            }
        }
        JSONArray r = new JSONArray();
        for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
            JSONObject g = new JSONObject(true);
            g.put("type", e.getKey());
            g.put("devices", e.getValue());
            r.add(g);
        }
        return JSON.toJSONString(r, SerializerFeature.WriteMapNullValue);
    }

    private JSONObject deviceJson(Dev d) {
        JSONObject o = new JSONObject(true);
        o.put("id", d.id);
        o.put("type", d.type);
        o.put("title", d.title);
        o.put("online", d.online ? "1" : "0");
        o.put("s00", d.updated + "," + csv(d));
        o.put("product_id", d.productId);
        o.put("mstype", d.type);
        return o;
    }

    private synchronized String bindDevice(String uid, JSONObject p) {
        Dev d = devices.get(p.getString("id"));
        if (d == null) {
            throw new ApiError(404, 20001, "no such device");
        }
        if (uid.equals(d.ownerId)) {
            throw new ApiError(400, 20002, "device already bound");
        }
        if (d.ownerId != null) {
            throw new ApiError(403, 20003, "the device belongs to another user");
        }
        d.ownerId = uid;
        d.shares.remove(uid);
        if (p.getString("title") != null) {
            d.title = p.getString("title");
        }
        if (p.getString("product_id") != null) {
            d.productId = p.getString("product_id");
        }
        return OK;
    }

    private synchronized String editDevice(String uid, JSONObject p) {
        Dev d = owned(uid, p.getString("id"));
        d.title = p.getString("title");
        return OK;
    }

    private synchronized String removeDevice(String uid, JSONObject p) {
        Dev d = visible(uid, p.getString("device_id"));
        if (uid.equals(d.ownerId)) {
            d.ownerId = null;
            d.shares.clear();
        } else {
            d.shares.remove(uid);
        }
        return OK;
    }

    private synchronized String deviceStatus(String uid, JSONObject p) {
        Dev d = visible(uid, p.getString("device_id"));
        JSONObject r = new JSONObject(true);
        r.put("online", d.online ? "1" : "0");
        r.put("ip", "127.0.0.1");
        r.put("s00", d.updated + "," + csv(d));
        r.put("datas", null);
        return JSON.toJSONString(r, SerializerFeature.WriteMapNullValue);
    }

    private synchronized String shareDevice(String uid, JSONObject p) {
        Dev d = owned(uid, p.getString("device_id"));
        String account = p.getString("account");
        String email = p.getString("email");
        User target = empty(account) ? null : findUser(account, p.getString("area_code"));
        if (target == null && !empty(email)) {
            target = findUser(email, null);
        }
        if (target == null) {
            throw new ApiError(400, 10004, "no such account");
        }
        if (target.id.equals(uid)) {
            throw new ApiError(400, 20002, "device already bound to this account");
        }
        d.shares.add(target.id);
        return OK;
    }

    private synchronized String removeShare(String uid, JSONObject p) {
        Dev d = visible(uid, p.getString("device_id"));
        String target = p.getString("user_id");
        if (!uid.equals(d.ownerId) && !uid.equals(target)) {
            throw new ApiError(403, 20003, "not the device's owner");
        }
        d.shares.remove(target);
        return OK;
    }

    private synchronized String shareAll(String uid) {
        JSONArray r = new JSONArray();
        for (Dev d : devices.values()) {
            if (!uid.equals(d.ownerId) || d.shares.isEmpty()) {
                continue;
            }
            JSONArray list = new JSONArray();
            for (String sid : d.shares) {
                User s = users.get(sid);
                JSONObject o = new JSONObject(true);
                o.put("user_id", s.id);
                o.put("user_nickname", s.nickname);
                list.add(o);
            }
            JSONObject g = new JSONObject(true);
            g.put("device_id", d.id);
            g.put("device_title", d.title == null ? "" : d.title);
            g.put("user_list", list);
            r.add(g);
        }
        return r.toJSONString();
    }

    private String control(String uid, JSONObject p) {
        Dev d;
        String now;
        synchronized (this) {
            d = visible(uid, p.getString("device_id"));
            if (!d.online) {
                throw new ApiError(409, 20004, "device offline");
            }
            apply(d, p.getIntValue("option_code"), p.getString("value") == null ? "" : p.getString("value"));
            now = csv(d);
        }
        push(d, 0, now);
        return pushJson(d.id, 0, now);
    }

    private synchronized String allHistory(String uid, JSONObject p) {
        String ids = p.getString("device_ids");
        Set<String> wanted = new LinkedHashSet<>();
        if (empty(ids)) {
            for (Dev d : devices.values()) {
                if (canSee(uid, d)) {
                    wanted.add(d.id);
                }
            }
        } else {
            for (String id : ids.split(",")) {
                Dev d = devices.get(id.trim());
                if (d != null && canSee(uid, d)) {
                    wanted.add(d.id);
                }
            }
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject h : history) {
            if (wanted.contains(h.getString("device_id"))) {
                items.add(h);
            }
        }
        Collections.reverse(items);
        int page = Math.max(1, p.getIntValue("page"));
        JSONArray r = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            r.add(items.get(i));
        }
        return r.toJSONString();
    }

    private synchronized String appUpdate() {
        JSONObject r = new JSONObject(true);
        r.put("version_code", latestVersionCode);
        r.put("version_name", latestVersionName);
        r.put("url", baseUrl() + "/download/app.apk");
        r.put("note", "Version " + latestVersionName + ": improvements and fixes.");
        return r.toJSONString();
    }

    private synchronized String suggestion(JSONObject p) {
        String content = p.getString("content");
        if (empty(content)) {
            throw new ApiError(400, 10000, "content needed");
        }
        suggestions.add(content);
        System.out.println("[cloud] suggestion (type " + p.getString("type") + ", phone " + p.getString("phone")
                + ", email " + p.getString("email") + "): " + content);
        return OK;
    }

    // ------------------------------------------------------------------ device status and commands

    /** The default status of a freshly made device of the type. */
    private static String defaultStatus(String type) {
        switch (type) {
            case "4":
                return "01,1,01,+25,+30,45,50,1,07:00,1,22:00,0,00,01,000,000,0,05,05,0,0,0,-05,20,045,05,090,0,0,"
                        + "+18,+60,-08," + new SimpleDateFormat("HH:mm").format(new Date());
            case "5":
                return "4.5,1,0,1,3.0,2.0,3,2,5.0,2,0.0,1,10,5,30.0,-10.0,0,1,6,2,0,0,10.0,1,0.0,0,60,0,5.0,10.0,3.0,"
                        + "0,20,0,0,0";
            case "6":
                return "025,1,2,0,,,,,,,0,0,0,0,0,0,0,0,26,0";
            case "13":
                return "1,24,0,2,0,00,55,22,0";
            case "14":
                return "1,12,0,0,0,22,0,30,22,0,0,3,0,0,0,0,0,0,1,08:00-12:00,0,13:00-18:00,0,19:00-22:00,0";
            case "15":
                return "1,25,1,2,0,00,40,20,0";
            default:
                return "0,0";
        }
    }

    private static final int[][] AIR = {{1, 1}, {2, 3}, {3, 18}, {60, 2}, {61, 14}, {62, 15}, {63, 10}, {64, 11},
            {65, 12}, {66, 13}, {67, 16}, {69, 17}};
    private static final int[][] TST = {{1, 1}, {2, 31}, {3, 4}, {24, 5}, {25, 6}, {26, 9}, {27, 8}, {28, 7},
            {29, 10}, {30, 11}, {31, 12}, {32, 13}, {33, 14}, {34, 15}, {35, 16}, {36, 17}, {37, 32}, {38, 18},
            {39, 33}, {40, 19}, {41, 20}, {42, 21}, {43, 22}, {44, 23}, {45, 24}, {46, 25}, {47, 26}, {48, 27},
            {49, 28}, {50, 29}, {51, 30}};
    private static final int[][] HEAT = {{1, 1}, {3, 5}, {4, 6}, {5, 7}, {7, 9}, {215, 32}, {0xCD, 16}, {0xCE, 17},
            {0xCF, 18}, {0xD0, 19}, {0xD1, 22}, {0xD2, 23}, {0xD3, 24}, {0xD4, 25}, {0xD5, 26}, {0x1D, 14},
            {0x2D, 15}};
    private static final int[][] CHUSHI = {{1, 0}, {2, 1}, {4, 4}, {60, 3}, {71, 5}};
    private static final int[][] FRESH = {{60, 1}, {2, 2}, {70, 2}, {4, 4}, {61, 4}, {13, 3}, {76, 3}, {5, 18},
            {6, 19}, {7, 20}, {8, 21}, {9, 22}, {10, 23}};

    /** Applies one command to the fields that the device's screen reads back for that setting. */
    private static void apply(Dev d, int option, String value) {
        if (option == 0) {
            return; // "-1": status request, changes nothing
        }
        switch (d.type) {
            case "6":
                if (option == 68) {
                    String[] slots = value.split(",", -1);
                    for (int i = 0; i < 6; i++) {
                        set(d, 4 + i, i < slots.length ? slots[i] : "");
                    }
                    return;
                }
                setMapped(d, AIR, option, value);
                return;
            case "5":
                setMapped(d, TST, option, value);
                return;
            case "4":
                applyHeatPump(d, option, value);
                return;
            case "13":
            case "15":
                setMapped(d, CHUSHI, option, value);
                if (option == 2) {
                    set(d, 2, "25".equals(value) ? "1" : "0");
                }
                return;
            case "14":
                if (option == 1) {
                    // "0"/"1" switch the unit; a fan level ("11".."17") sent as 1 sets the fan
                    set(d, value.length() > 1 ? 1 : 0, value);
                    return;
                }
                setMapped(d, FRESH, option, value);
                return;
            default:
        }
    }

    private static void applyHeatPump(Dev d, int option, String value) {
        switch (option) {
            case 2:
            case 0xCA:
            case 0xCB:
            case 0xCC:
                int field = option == 2 ? 2 : option == 0xCA ? 0 : option == 0xCB ? 12 : 13;
                set(d, field, twoDigits(value));
                return;
            case 6:
            case 8:
                set(d, option == 6 ? 7 : 9, "1");
                set(d, option == 6 ? 8 : 10, value.contains(":") ? value : twoDigits(value) + ":00");
                return;
            case 214:
                // 214 is both forced defrost (field 21, only while running; the defrost then runs: field 20) and
                // heat-setting row 15 (field 27, only allowed while switched off)
                set(d, "0".equals(field(d, 1)) ? 27 : 21, value);
                set(d, "0".equals(field(d, 1)) ? 27 : 20, value);
                return;
            default:
                setMapped(d, HEAT, option, value);
        }
    }

    private static String twoDigits(String v) {
        try {
            return String.format("%02d", Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return v;
        }
    }

    private static void setMapped(Dev d, int[][] map, int option, String value) {
        for (int[] m : map) {
            if (m[0] == option) {
                set(d, m[1], value);
            }
        }
    }

    private static void set(Dev d, int index, String value) {
        if (index >= d.fields.length) {
            String[] f = Arrays.copyOf(d.fields, index + 1);
            for (int i = d.fields.length; i < f.length; i++) {
                f[i] = "";
            }
            d.fields = f;
        }
        d.fields[index] = value;
        d.updated = System.currentTimeMillis();
    }

    private static String field(Dev d, int index) {
        return index < d.fields.length ? d.fields[index] : "";
    }

    private static String csv(Dev d) {
        return String.join(",", d.fields);
    }

    // ------------------------------------------------------------------ push channel

    private void acceptPush() {
        ServerSocket server = pushServer;
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                startThread("cloud-push-client", () -> servePush(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void servePush(Socket s) {
        PushClient client = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            String uid = null;
            if (line != null && line.startsWith("AUTH ")) {
                synchronized (this) {
                    uid = tokens.get(line.substring(5).trim());
                }
            }
            client = new PushClient(s, uid);
            if (uid == null) {
                client.send("DENIED");
                return;
            }
            synchronized (client) { // no push may pass the OK
                clients.add(client);
                client.send("OK");
            }
            while (in.readLine() != null) {
                // PING lines are ignored
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (client != null) {
                clients.remove(client);
            }
            closeQuietly(s);
        }
    }

    private static String pushJson(String deviceId, int option, String data) {
        JSONObject o = new JSONObject(true);
        o.put("device_id", deviceId);
        o.put("option_code", option);
        o.put("data", data);
        return o.toJSONString();
    }

    /** Sends a message to every connected client whose user owns the device or has it shared. */
    private void push(Dev d, int option, String data) {
        Set<String> to = new LinkedHashSet<>();
        synchronized (this) {
            if (d.ownerId != null) {
                to.add(d.ownerId);
            }
            to.addAll(d.shares);
        }
        String msg = pushJson(d.id, option, data);
        for (PushClient c : clients) {
            if (to.contains(c.userId) && !c.send(msg)) {
                clients.remove(c);
                closeQuietly(c.socket);
            }
        }
    }

    // ------------------------------------------------------------------ device setup endpoint

    private void openDeviceServer() {
        if (deviceServer != null) {
            return;
        }
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(loopback, devicePort), 10);
            deviceServer = ss;
            startThread("cloud-device-setup", () -> acceptSetup(ss));
        } catch (IOException e) {
            throw new IllegalStateException("cannot open the device setup port " + devicePort, e);
        }
    }

    private void acceptSetup(ServerSocket ss) {
        while (!ss.isClosed()) {
            try (Socket s = ss.accept()) {
                s.setSoTimeout(15000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
                        StandardCharsets.UTF_8));
                String answer = configure(in.readLine());
                OutputStream out = s.getOutputStream();
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // a failed exchange leaves the device waiting
            }
        }
    }

    /** One CONFIG line from the phone: joins the home Wi-Fi or answers FAIL. */
    private synchronized String configure(String line) {
        if (line == null || !line.startsWith("CONFIG ") || waitingTypes.isEmpty()) {
            return "FAIL";
        }
        String[] parts = line.substring(7).split("\t", -1);
        if (parts.length < 2 || homeSsid == null || !homeSsid.equals(parts[0]) || !homePassword.equals(parts[1])) {
            System.out.println("[cloud] device setup failed: wrong Wi-Fi name or password");
            return "FAIL";
        }
        Dev d = createDevice(waitingTypes.poll());
        System.out.println("[cloud] device " + d.id + " (type " + d.type + ") joined Wi-Fi " + homeSsid
                + (parts.length > 2 ? " for company " + parts[2] : ""));
        if (waitingTypes.isEmpty()) {
            closeQuietly(deviceServer);
            deviceServer = null;
        }
        return d.id + "," + d.type;
    }

    // ------------------------------------------------------------------ helpers

    private User createUser(String account, String areaCode, String password, String nickname) {
        User u = new User();
        do {
            u.id = "1" + String.format("%07d", RANDOM.nextInt(10000000));
        } while (users.containsKey(u.id));
        u.account = account;
        u.areaCode = areaCode;
        u.password = password;
        u.nickname = nickname == null ? account : nickname;
        u.name = account;
        if (isEmail(account)) {
            u.email = account.toLowerCase();
        } else {
            u.mobile = account;
        }
        users.put(u.id, u);
        return u;
    }

    private Dev createDevice(String type) {
        Dev d = new Dev();
        do {
            d.id = randomHex(6);
        } while (devices.containsKey(d.id));
        d.type = type;
        d.fields = defaultStatus(type).split(",", -1);
        d.updated = System.currentTimeMillis();
        devices.put(d.id, d);
        return d;
    }

    /** Finds a user by phone (with the area code when given) or by email. */
    private User findUser(String account, String areaCode) {
        if (account == null) {
            return null;
        }
        String cc = stripPlus(areaCode);
        for (User u : users.values()) {
            boolean phoneMatch = account.equals(u.mobile != null ? u.account : null)
                    && (empty(cc) || u.areaCode == null || cc.equals(u.areaCode));
            if (phoneMatch || account.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    private Dev device(String id) {
        Dev d = devices.get(id);
        if (d == null) {
            throw new IllegalArgumentException("no such device: " + id);
        }
        return d;
    }

    private boolean canSee(String uid, Dev d) {
        return uid.equals(d.ownerId) || d.shares.contains(uid);
    }

    private Dev visible(String uid, String id) {
        Dev d = id == null ? null : devices.get(id);
        if (d == null) {
            throw new ApiError(404, 20001, "no such device");
        }
        if (!canSee(uid, d)) {
            throw new ApiError(403, 20003, "not the device's owner");
        }
        return d;
    }

    private Dev owned(String uid, String id) {
        Dev d = visible(uid, id);
        if (!uid.equals(d.ownerId)) {
            throw new ApiError(403, 20003, "not the device's owner");
        }
        return d;
    }

    private void mail(String to, String text) {
        mails.put(to.toLowerCase(), text);
        System.out.println("[cloud] mail to " + to + ": " + text);
    }

    private static boolean isEmail(String s) {
        return s != null && s.indexOf('@') > 0;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String stripPlus(String s) {
        return s == null ? null : s.startsWith("+") ? s.substring(1) : s;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String sha1(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                try {
                    q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return q;
    }

    private synchronized byte[] apkBytes() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] head = ("stand-in update package, version " + latestVersionName + " (" + latestVersionCode + ")\n")
                .getBytes(StandardCharsets.UTF_8);
        b.write(head, 0, head.length);
        for (int i = 0; i < 8192; i++) {
            b.write(i * 31 + 7);
        }
        return b.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static void startThread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    // ------------------------------------------------------------------ running it alone

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8990;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 8991;
        int devicePort = args.length > 2 ? Integer.parseInt(args[2]) : 8992;
        StandInCloud cloud = new StandInCloud(httpPort, pushPort, devicePort).start();
        String account = "13800000000";
        String password = "123456";
        cloud.addUser(account, "+86", password, "Demo");
        String[][] demo = {{"4", "Heat pump"}, {"5", "Thermostat"}, {"6", "Air conditioner"}, {"13", "Dehumidifier"},
                {"14", "Fresh air"}, {"15", "Warm-air heater"}};
        for (String[] t : demo) {
            String id = cloud.addDevice(account, t[0], t[1]);
            System.out.println("[cloud] device " + id + " type " + t[0] + " \"" + t[1] + "\": " + cloud.status(id));
        }
        System.out.println("[cloud] stand-in cloud on 127.0.0.1: http " + cloud.getHttpPort() + ", push "
                + cloud.getPushPort() + ", device setup " + cloud.getDevicePort());
        System.out.println("[cloud] demo user: account " + account + " (area code +86), password " + password);
        Thread.currentThread().join();
    }
}
