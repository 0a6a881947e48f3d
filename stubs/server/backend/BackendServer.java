// Stand-in for the app's REST backend: a loopback HTTP server over a store loaded from stubs/server/data.json.
// Codes: 200 ok, 401 (HTTP 401 too) missing/unknown token, 600 failed check (code, password, account), 609 phone registered.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fills the ${...} placeholders in the data file with this server's own URLs once at startup, and
 * every later change to users, codes, sessions, messages and teams stays in memory only. Calls
 * under prod-api run one at a time under the server's lock. They try the routes that need no token
 * first, then look up the bearer token among the unexpired sessions before trying the rest. SMS
 * codes can be used once and expire after five minutes. A checked code marks the phone as verified
 * for ten minutes, and register or resetPwd uses up that mark. Uploads go to a temporary directory
 * and are served back from the files and upload paths.
 */
public final class BackendServer {

    private static final class Sms {
        public final String phone, code;
        public final long time;

        Sms(String phone, String code, long time) {
            this.phone = phone;
            this.code = code;
            this.time = time;
        }
    }

    private static final class Session {
        final String phone, tk;
        final long until;

        Session(String phone, String tk, long until) {
            this.phone = phone;
            this.tk = tk;
            this.until = until;
        }
    }

    static final long CODE_TTL = 5 * 60_000L, VERIFIED_TTL = 10 * 60_000L, TOKEN_TTL = 7 * 24 * 3600_000L;
    private static final List<String> HIDDEN = Arrays.asList("password", "idCard", "scList", "jyhList");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final String base;
    private final Path filesDir, uploadDir;
    private final JsonObject store;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Sms> codes = new HashMap<>();
    private final Map<String, Long> verified = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JsonArray> messages = new HashMap<>();
    private final List<Sms> outbox = new CopyOnWriteArrayList<>();

    private BackendServer(int port, Path dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)
                .replace("${files}", base + "files/").replace("${h5}", h5Base())
                .replace("${base}", base).replace("${host}", "127.0.0.1");
        store = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement u : store.getAsJsonArray("users")) users.put(str(u, "mobile"), u.getAsJsonObject());
        filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
        uploadDir = Files.createTempDirectory("backend-uploads");
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        System.out.println("[backend] serving " + apiBase());
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with stubs/server/data.json under the working dir. */
    public static BackendServer start(int port) throws IOException {
        return start(port, Paths.get("stubs/server/data.json"));
    }

    public static BackendServer start(int port, Path dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String apiBase() {
        return base + "prod-api/";
    }

    public String h5Base() {
        return base + "h5/";
    }

    public String uploadOldUrl() {
        return base + "upload/";
    }

    /** CommonConstant.Environment as JSON, the form the app saves under MMKV key "current_env". */
    public String envJson() {
        Map<String, String> env = new LinkedHashMap<>();
        env.put("NAME", "本机环境");
        env.put("URL_BASE", apiBase());
        env.put("URL_BASE_H5", h5Base());
        env.put("URL_UPLOAD_OLD", uploadOldUrl());
        return gson.toJson(env);
    }

    /** The last code sent to phone, or null. */
    public String lastCode(String phone) {
        String code = null;
        for (Sms s : outbox) if (s.phone.equals(phone)) code = s.code;
        return code;
    }

    /** Issues an access token for a stored user, as a login would. */
    public synchronized String tokenFor(String phone) {
        if (!users.containsKey(phone)) throw new IllegalArgumentException("no user " + phone);
        return str(tokenReply(phone), "access_token");
    }

    // --------------------- HTTP ---------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/prod-api/")) {
                JsonObject reply;
                synchronized (this) {
                    reply = api(method + " " + path.substring(10), ex, body);
                }
                int code = reply.get("code").getAsInt();
                send(ex, code == 401 || code == 404 ? code : 200, "application/json;charset=UTF-8",
                        gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/") && method.equals("POST")) {
                send(ex, 200, "text/plain;charset=UTF-8", oldUpload(ex, body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && method.equals("GET")) {
                serveFile(ex, path.substring(7), uploadDir.resolve("pic"), filesDir);
            } else if (path.startsWith("/upload/") && method.equals("GET")) {
                serveFile(ex, path.substring(8), uploadDir.resolve("old"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8",
                    gson.toJson(fail(500, "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String rel, Path... dirs) throws IOException {
        for (Path dir : dirs) {
            Path f = dir.resolve(rel).normalize();
            if (f.startsWith(dir) && Files.isRegularFile(f)) {
                String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject api(String route, HttpExchange ex, byte[] bytes) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject b = type != null && type.startsWith("application/json") && bytes.length > 0
                ? JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        switch (route) { // open without a token
            case "POST app/token/userLoginV1": return login(b);
            case "POST auth/phone/captcha": return sendCode(str(b, "mobile"));
            case "GET system/user/phone/exist":
                return users.containsKey(q.get("phone")) ? ok(null, "该手机号已注册") : fail(600, "该手机号未注册");
            case "POST system/user/register": return register(b);
            case "PUT system/user/resetPwd": return resetPwd(b);
            case "GET system/user/find/account": return findAccount(q.get("idCard"));
            case "GET system/user/checkCaptchaCode": return checkCode(q.get("userName"), q.get("smsCode"));
            case "GET system/file/app/version": return ok(store.get("version"), "查询成功");
            default:
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Session s = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
        if (s == null || s.until < System.currentTimeMillis()) return fail(401, "认证失败，无法访问系统资源");
        JsonObject u = users.get(s.phone);
        switch (route) {
            case "POST app/token/user/refreshToken": return ok(tokenReply(s.phone), "刷新成功");
            case "GET system/user/app/info": return ok(userInfo(u), "查询成功");
            case "PUT system/user/setPwd":
                if (!str(b, "password").equals(str(b, "confirmPassword"))) return fail(500, "两次输入的密码不一致");
                return setPassword(u, str(b, "password"), "密码设置成功");
            case "PUT system/user/profile/updatePwd":
                if (!str(u, "password").equals(str(b, "oldPassword"))) return fail(600, "原密码错误");
                return setPassword(u, str(b, "newPassword"), "密码修改成功");
            case "GET system/user/getScAndDpxx": return mallStalls(u, s);
            case "GET system/lbt/app": return list(u, q, "banners", q.containsKey("userType") ? new JsonPrimitive(Integer.parseInt(q.get("userType"))) : u.get("userType"), "picUrl", "href", "status");
            case "GET system/zht/menu/app/list":
                return list(u, q, "menus", u.get("userType"), "menuId", "menuName", "icon", "path", "msgCount");
            case "GET system/push/syxx/list": return list(u, q, "notices", u.get("userType"), "id", "msg", "msgUrl");
            case "GET system/txl/dh/list": return ok(byRole(store.getAsJsonArray("contacts"), u.get("userType"), "id", "img", "href"), "查询成功");
            case "GET system/msg/type/app/list": return ok(messages(u), "查询成功");
            case "DELETE system/push/jg/msg/all": return changeMessages(u, q.get("msgType"), true);
            case "PUT system/push/jg/msg/read/all": return changeMessages(u, q.get("msgType"), false);
            case "POST system/file/upload/app/pic": return uploadPic(ex, bytes);
            case "PUT system/user/app/avatar":
                if (str(b, "avatar").isEmpty()) return fail(500, "头像地址不能为空");
                u.addProperty("avatar", str(b, "avatar"));
                return ok(null, "头像修改成功");
            case "POST system/im/team/create": return createTeam(u, b);
            case "PUT system/user/sign": return sign(u, b);
            default: return fail(404, "接口不存在：" + route);
        }
    }

    // --------------------- accounts ---------------------

    private JsonObject login(JsonObject b) {
        String phone = str(b, "username"), grant = str(b, "grant_type");
        JsonObject u = users.get(phone);
        if (u == null) return fail(600, "该账号不存在，是否找回账号？");
        if (grant.equals("sms_code")) {
            if (!takeCode(phone, str(b, "code"))) return fail(600, "验证码错误或已过期");
        } else if (grant.equals("app_password")) {
            if (!str(u, "password").equals(str(b, "password"))) return fail(600, "密码错误，是否找回密码？");
        } else {
            return fail(500, "不支持的授权模式：" + grant);
        }
        return ok(tokenReply(phone), "登录成功");
    }

    private JsonObject tokenReply(String phone) {
        String token = hex();
        sessions.put(token, new Session(phone, hex(), System.currentTimeMillis() + TOKEN_TTL));
        JsonObject t = new JsonObject();
        t.addProperty("access_token", token);
        t.addProperty("refresh_token", hex());
        t.addProperty("init_password", str(users.get(phone), "initPassword"));
        return t;
    }

    private JsonObject sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) return fail(500, "手机号格式不正确");
        Sms sms = new Sms(phone, String.format("%06d", random.nextInt(1_000_000)), System.currentTimeMillis());
        codes.put(phone, sms);
        outbox.add(sms);
        System.out.println("[backend] SMS to " + phone + ": 验证码 " + sms.code + "，5分钟内有效");
        return ok(null, "验证码发送成功");
    }

    private boolean takeCode(String phone, String code) {
        Sms sms = codes.get(phone);
        if (sms == null || !sms.code.equals(code) || sms.time + CODE_TTL < System.currentTimeMillis()) return false;
        codes.remove(phone);
        return true;
    }

    private JsonObject checkCode(String phone, String code) {
        if (phone == null || !takeCode(phone, code)) return fail(600, "验证码错误或已过期");
        verified.put(phone, System.currentTimeMillis() + VERIFIED_TTL);
        return ok(null, "验证成功");
    }

    private boolean takeVerified(String phone) {
        Long until = verified.remove(phone);
        return until != null && until >= System.currentTimeMillis();
    }

    private JsonObject register(JsonObject b) {
        String phone = str(b, "phoneNumber"), name = str(b, "userName").trim(), id = str(b, "idCard").toUpperCase();
        if (users.containsKey(phone)) return fail(609, "该手机号已注册，是否去登录？");
        if (name.isEmpty()) return fail(500, "请输入姓名");
        if (!id.matches("\\d{17}[\\dX]")) return fail(500, "身份证号格式不正确");
        if (byIdCard(id) != null) return fail(500, "该身份证号已注册");
        if (!takeVerified(phone)) return fail(500, "请先验证手机号");
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(10001 + users.size()));
        u.addProperty("name", name);
        u.addProperty("mobile", phone);
        u.addProperty("idCard", id);
        u.addProperty("password", id);
        u.addProperty("userType", b.has("userType") ? b.get("userType").getAsInt() : 3);
        u.addProperty("initPassword", "0");
        u.addProperty("imId", "yf" + u.get("userId").getAsString());
        u.add("scList", new JsonArray());
        u.add("jyhList", new JsonArray());
        u.add("signs", new JsonArray());
        u.add("jsAllowList", store.get("jsAllowList").deepCopy());
        users.put(phone, u);
        return ok(null, "注册成功");
    }

    private JsonObject resetPwd(JsonObject b) {
        JsonObject u = users.get(str(b, "userName"));
        if (u == null) return fail(600, "该手机号未注册");
        if (!takeVerified(str(b, "userName"))) return fail(500, "请先验证手机号");
        return setPassword(u, str(b, "password"), "密码重置成功");
    }

    private JsonObject setPassword(JsonObject u, String password, String msg) {
        if (password.length() < 8) return fail(500, "密码长度不能少于8位");
        u.addProperty("password", password);
        u.addProperty("initPassword", "1");
        return ok(null, msg);
    }

    private JsonObject findAccount(String idCard) {
        JsonObject u = byIdCard(idCard == null ? "" : idCard.toUpperCase());
        return u == null ? fail(500, "未找到该身份证号对应的账号") : ok(u.get("mobile"), "查询成功");
    }

    private JsonObject byIdCard(String id) {
        for (JsonObject u : users.values()) if (str(u, "idCard").equals(id)) return u;
        return null;
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject info = u.deepCopy();
        for (String k : HIDDEN) info.remove(k);
        int unread = 0;
        for (JsonElement m : messages(u)) unread += m.getAsJsonObject().get("unreadMsgCount").getAsInt();
        info.addProperty("unReadMsgCount", unread);
        return info;
    }

    private JsonObject sign(JsonObject u, JsonObject b) {
        if (!str(u, "userId").equals(str(b, "userId"))) return fail(500, "用户信息不一致");
        List<String> ids = Arrays.asList(str(b, "signIds").split(","));
        JsonArray left = new JsonArray();
        for (JsonElement s : u.getAsJsonArray("signs")) if (!ids.contains(str(s, "signId"))) left.add(s);
        if (left.size() == u.getAsJsonArray("signs").size()) return fail(500, "签约不存在或已签署");
        u.add("signs", left);
        return ok(null, "签署成功");
    }

    private JsonObject createTeam(JsonObject u, JsonObject b) {
        if (str(b, "imId").isEmpty()) return fail(500, "缺少群成员");
        JsonArray teams = store.has("teams") ? store.getAsJsonArray("teams") : new JsonArray();
        store.add("teams", teams);
        JsonObject team = b.deepCopy();
        team.addProperty("tid", String.valueOf(3_000_000 + teams.size() + 1));
        team.addProperty("ownerImId", str(u, "imId"));
        teams.add(team);
        JsonObject reply = new JsonObject();
        reply.add("tid", team.get("tid"));
        return ok(reply, "创建成功");
    }

    // --------------------- malls and lists ---------------------

    private JsonObject mallStalls(JsonObject u, Session s) {
        JsonArray malls = new JsonArray();
        for (JsonElement m : store.getAsJsonArray("malls")) {
            if (!has(u, "scList", str(m, "sc_xh"))) continue;
            JsonObject mall = m.getAsJsonObject().deepCopy();
            JsonArray stalls = new JsonArray();
            for (JsonElement st : mall.getAsJsonArray("stalls")) if (has(u, "jyhList", str(st, "jyh_xh"))) stalls.add(st);
            mall.add("stalls", stalls);
            malls.add(mall);
        }
        JsonObject data = new JsonObject();
        data.add("sc_list", malls);
        data.addProperty("TK", s.tk);
        return ok(data, "查询成功");
    }

    /** Items of the mall (scXh) and stall (jyhXh, or mall-wide) the user may see, for the role. */
    private JsonObject list(JsonObject u, Map<String, String> q, String name, JsonElement role, String... keys) {
        String sc = q.get("scXh"), jyh = q.get("jyhXh"), status = q.get("status");
        if (sc == null || sc.isEmpty()) return fail(500, "缺少市场编号");
        if (!has(u, "scList", sc)) return fail(500, "无权访问该市场");
        if (jyh != null && !jyh.isEmpty() && !has(u, "jyhList", jyh)) return fail(500, "无权访问该档口");
        JsonArray items = new JsonArray();
        for (JsonElement e : store.getAsJsonArray(name)) {
            if (!str(e, "scXh").equals(sc) || !str(e, "jyhXh").isEmpty() && !str(e, "jyhXh").equals(jyh)) continue;
            if (status != null && !str(e, "status").equals(status)) continue;
            items.add(e);
        }
        return ok(byRole(items, role, keys), "查询成功");
    }

    /** Items whose userTypes list is absent or holds the role, cut down to keys. */
    private static JsonArray byRole(JsonArray items, JsonElement role, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("userTypes") && !o.getAsJsonArray("userTypes").contains(role)) continue;
            JsonObject item = new JsonObject();
            for (String k : keys) if (o.has(k)) item.add(k, o.get(k));
            out.add(item);
        }
        return out;
    }

    private JsonArray messages(JsonObject u) {
        return messages.computeIfAbsent(str(u, "userId"), k -> store.getAsJsonArray("messageTypes").deepCopy());
    }

    private JsonObject changeMessages(JsonObject u, String code, boolean clear) {
        boolean found = false;
        for (JsonElement e : messages(u)) {
            JsonObject m = e.getAsJsonObject();
            if (code != null && !code.equals(str(m, "code"))) continue;
            found = true;
            m.addProperty("unreadMsgCount", 0);
            if (clear) m.remove("lastMsgTime");
        }
        if (!found) return fail(500, "消息类型不存在：" + code);
        return ok(null, clear ? "清空成功" : "已全部标为已读");
    }

    // --------------------- uploads ---------------------

    private JsonObject uploadPic(HttpExchange ex, byte[] body) throws IOException {
        Map<String, Object> parts = multipart(ex, body);
        if (!(parts.get("file") instanceof Object[])) return fail(500, "请选择要上传的文件");
        Object[] file = (Object[]) parts.get("file");
        String name = (String) file[0];
        String stored = UUID.randomUUID() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        Files.createDirectories(uploadDir.resolve("pic"));
        Files.write(uploadDir.resolve("pic").resolve(stored), (byte[]) file[1]);
        return ok(gson.toJsonTree(base + "files/" + stored), "上传成功");
    }

    /** The old upload URL: form fields gxdw, userid, czmk (and flag), one file; stored as gxdw/userid/czmk/name. */
    private String oldUpload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, Object> parts = multipart(ex, body);
        Path dir = uploadDir.resolve("old");
        for (String k : Arrays.asList("gxdw", "userid", "czmk")) {
            if (!(parts.get(k) instanceof String) || ((String) parts.get(k)).isEmpty()) return "fail: " + k;
            dir = dir.resolve((String) parts.get(k));
        }
        for (Object v : parts.values()) {
            if (!(v instanceof Object[])) continue;
            Path f = dir.resolve(Paths.get((String) ((Object[]) v)[0]).getFileName().toString()).normalize();
            if (!f.startsWith(uploadDir.resolve("old"))) return "fail: name";
            Files.createDirectories(f.getParent());
            Files.write(f, (byte[]) ((Object[]) v)[1]);
            return "success";
        }
        return "fail: file";
    }

    /** multipart/form-data: field name to its text, or to {file name, bytes} for a file part. */
    private static Map<String, Object> multipart(HttpExchange ex, byte[] body) {
        Map<String, Object> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0];
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] data = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(head, "name"), file = headerValue(head, "filename");
            if (name == null) continue;
            parts.put(name, file == null ? new String(data, StandardCharsets.UTF_8) : new Object[]{file, data});
        }
        return parts;
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // --------------------- helpers ---------------------

    private static JsonObject ok(JsonElement data, String msg) {
        JsonObject r = fail(200, msg);
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean has(JsonObject u, String list, String value) {
        return u.has(list) && u.getAsJsonArray(list).contains(new JsonPrimitive(value));
    }

    private String hex() {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** Runs the server until killed: java backend.BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[backend] current_env = " + server.envJson());
        Thread.currentThread().join();
    }
}
