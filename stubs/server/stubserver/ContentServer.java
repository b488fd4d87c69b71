package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the internet-bar app's content server (https://server.example): home feed, games
 * with limit/offset paging, FAQ with category lists and keyword search, SMS codes (made, kept and
 * printed to the log, then checked by phone login and phone binding), third-party sign-up,
 * feedback (form or multipart, kept in memory) and the upgrade check with its download. Data comes
 * from stubs/data/content.json; every API call must carry the common parameters ParamSigner adds
 * (app_id, timestamp, sign over the other parameters, channel, package), and the signature is
 * checked. Answers use the envelope {code, message, data}; code 0 is success.
 */
public class ContentServer extends Dispatcher {
    public static final String HOST = "server.example";
    /** Code type of a login code and of a binding code, as the app sends them. */
    static final String TYPE_LOGIN = "2", TYPE_BIND = "1";

    private final JsonObject data;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private static final java.util.logging.Logger SERVER_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    public ContentServer(JsonObject data) {
        this.data = data;
    }

    /** Loads stubs/data/content.json and serves it on server.example:443. */
    public static ContentServer start() throws IOException {
        SERVER_LOG.setLevel(java.util.logging.Level.WARNING);
        ContentServer server;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(StubServers.dir(), "data", "content.json")),
                StandardCharsets.UTF_8)) {
            server = new ContentServer(new JsonParser().parse(in).getAsJsonObject());
        }
        StubServers.serve(HOST, server, 443);
        return server;
    }

    /** The served data; the upgrade entry may be changed or removed while running. */
    public JsonObject data() {
        return data;
    }

    /** The feedbacks received so far (description, contact, uid, files: name -> size). */
    public List<Map<String, Object>> feedbacks() {
        return feedbacks;
    }

    /** The accounts by key ("phone:<number>", "open<type>:<open id>"). */
    public Map<String, JsonObject> accounts() {
        return accounts;
    }

    /** The code last sent to a phone for a code type, or null. */
    public String codeFor(String phone, String type) {
        return codes.get(phone + "/" + type);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (path.startsWith("/img/")) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(file("content-placeholder.png"));
            }
            if (path.startsWith("/pages/") && data.getAsJsonObject("pages").has(path.substring(7))) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody(data.getAsJsonObject("pages").get(path.substring(7)).getAsString());
            }
            JsonObject upgrade = data.has("upgrade") && data.get("upgrade").isJsonObject() ? data.getAsJsonObject("upgrade") : null;
            if (upgrade != null && path.equals(upgrade.get("downloadPath").getAsString())) {
                return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                        .setBody(file(upgrade.get("apkFile").getAsString()));
            }
            Map<String, String> params = new HashMap<>();
            Map<String, Long> files = new TreeMap<>();
            for (String name : url.queryParameterNames()) {
                params.put(name, url.queryParameter(name));
            }
            String type = request.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(request.getBody().readUtf8()));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                multipart(type, request.getBody(), params, files);
            }
            if (!signed(params)) {
                return answer(1001, "invalid signature", null);
            }
            return route(request.getMethod(), path, params, files);
        } catch (IOException | RuntimeException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse route(String method, String path, Map<String, String> p, Map<String, Long> files) throws IOException {
        boolean get = "GET".equals(method);
        if (get && path.equals("/home")) {
            return answer(0, "ok", data.get("home"));
        }
        if (get && path.equals("/games")) {
            JsonArray all = data.getAsJsonArray("games");
            int limit = number(p.get("limit"), 10), offset = number(p.get("offset"), 0);
            if (offset >= all.size()) {
                return answer(0, "no more games", null);
            }
            JsonArray page = new JsonArray();
            for (int i = Math.max(0, offset); i < Math.min(all.size(), offset + Math.max(0, limit)); i++) {
                page.add(all.get(i));
            }
            return answer(0, "ok", page);
        }
        if (get && path.startsWith("/games/")) {
            JsonElement detail = data.getAsJsonObject("gameDetails").get(path.substring(7));
            return detail == null ? answer(404, "no such game", null) : answer(0, "ok", detail);
        }
        if (get && path.equals("/kf/categories")) {
            return answer(0, "ok", data.get("categories"));
        }
        if (get && path.equals("/kf/faqs")) {
            JsonArray found = new JsonArray();
            for (JsonElement faq : data.getAsJsonArray("faqs")) {
                if (faq.getAsJsonObject().get("catId").getAsString().equals(p.get("catId"))) {
                    found.add(faq);
                }
            }
            return answer(0, "ok", found);
        }
        if (get && path.equals("/kf/faqs/search")) {
            String word = p.get("word") == null ? "" : p.get("word").trim().toLowerCase(Locale.ROOT);
            if (word.isEmpty()) {
                return answer(400, "keyword missing", null);
            }
            JsonArray found = new JsonArray();
            for (JsonElement faq : data.getAsJsonArray("faqs")) {
                JsonObject f = faq.getAsJsonObject();
                if (f.get("name").getAsString().toLowerCase(Locale.ROOT).contains(word)
                        || f.get("content").getAsString().toLowerCase(Locale.ROOT).contains(word)) {
                    found.add(f);
                }
            }
            return answer(0, "ok", found);
        }
        if (get && path.equals("/client/upgrade")) {
            JsonObject upgrade = data.has("upgrade") && data.get("upgrade").isJsonObject() ? data.getAsJsonObject("upgrade") : null;
            if (upgrade == null || upgrade.get("versionCode").getAsInt() <= number(p.get("versionCode"), 0)) {
                return answer(0, "no update", null);
            }
            byte[] apk = Files.readAllBytes(Paths.get(StubServers.dir(), "data", upgrade.get("apkFile").getAsString()));
            JsonObject info = new JsonObject();
            info.addProperty("versionCode", upgrade.get("versionCode").getAsInt());
            info.addProperty("versionName", upgrade.get("versionName").getAsString());
            info.addProperty("updateContent", upgrade.get("updateContent").getAsString());
            info.addProperty("downloadUrl", "https://" + HOST + upgrade.get("downloadPath").getAsString());
            info.addProperty("fileSize", apk.length);
            info.addProperty("md5", md5(apk));
            info.addProperty("force", upgrade.get("force").getAsBoolean());
            return answer(0, "ok", info);
        }
        if (!"POST".equals(method)) {
            return new MockResponse().setResponseCode(404);
        }
        switch (path) {
            case "/phone/code/send": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return answer(1003, "invalid phone number", null);
                }
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                codes.put(phone + "/" + p.get("type"), code);
                System.out.println("[content server] SMS code for " + phone + " (type " + p.get("type") + "): " + code);
                return answer(0, "ok", new JsonObject());
            }
            case "/phone/login": {
                if (!takeCode(p.get("phone"), TYPE_LOGIN, p.get("code"))) {
                    return answer(1002, "wrong verification code", null);
                }
                JsonObject user = account("phone:" + p.get("phone"));
                user.addProperty("phone", p.get("phone"));
                return answer(0, "ok", user);
            }
            case "/phone/bind": {
                JsonObject user = byPassport(p.get("passport"));
                if (user == null) {
                    return answer(1004, "no such account", null);
                }
                if (!takeCode(p.get("phone"), TYPE_BIND, p.get("code"))) {
                    return answer(1002, "wrong verification code", null);
                }
                user.addProperty("phone", p.get("phone"));
                return answer(0, "ok", new JsonObject());
            }
            case "/thirdparty/openid/reg": {
                String openId = p.get("openId"), openType = p.get("openType");
                if (openId == null || openId.isEmpty() || !("1".equals(openType) || "2".equals(openType))) {
                    return answer(1005, "invalid open id", null);
                }
                JsonObject user = account("open" + openType + ":" + openId);
                user.addProperty("1".equals(openType) ? "qqOpenId" : "wechatUnionId", openId);
                return answer(0, "ok", user);
            }
            case "/kf/feedbacks": {
                String description = p.get("description");
                if (description == null || description.trim().isEmpty()) {
                    return answer(1006, "description missing", null);
                }
                Map<String, Object> feedback = new HashMap<>();
                feedback.put("description", description);
                feedback.put("contact", p.get("contact"));
                feedback.put("uid", p.get("uid"));
                feedback.put("files", Collections.unmodifiableMap(new TreeMap<>(files)));
                feedbacks.add(feedback);
                return answer(0, "ok", new JsonObject());
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private boolean takeCode(String phone, String type, String code) {
        String key = phone + "/" + type;
        String kept = codes.get(key);
        if (kept == null || !kept.equals(code)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** The account for a key (phone or open id), made on first use. */
    public synchronized JsonObject account(String key) {
        JsonObject user = accounts.get(key);
        if (user == null) {
            int n = accounts.size() + 1;
            user = new JsonObject();
            user.addProperty("uid", String.valueOf(10000 + n));
            user.addProperty("passport", "ib" + (10000 + n));
            user.addProperty("displayName", "Player " + (10000 + n));
            accounts.put(key, user);
        }
        return user.deepCopy();
    }

    private synchronized JsonObject byPassport(String passport) {
        for (Map.Entry<String, JsonObject> e : accounts.entrySet()) {
            if (e.getValue().get("passport").getAsString().equals(passport)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Checks app_id and the MD5 signature over the sorted non-empty parameters signed by the app. */
    private boolean signed(Map<String, String> params) {
        JsonObject settings = data.getAsJsonObject("settings");
        if (!settings.get("appId").getAsString().equals(params.get("app_id")) || params.get("timestamp") == null
                || params.get("sign") == null || params.get("channel") == null || params.get("package") == null) {
            return false;
        }
        TreeMap<String, String> signedParams = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String key = e.getKey().toLowerCase(Locale.ROOT);
            if (e.getValue() == null || e.getValue().isEmpty() || key.equals("sign") || key.equals("sign_type")
                    || key.equals("channel") || key.equals("package")) {
                continue;
            }
            signedParams.put(e.getKey(), e.getValue());
        }
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, String> e : signedParams.entrySet()) {
            source.append(source.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        source.append(settings.get("appSecret").getAsString());
        return md5(source.toString().getBytes(StandardCharsets.UTF_8)).equals(params.get("sign"));
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    /** Reads a multipart body: plain parts become parameters, file parts are recorded by file name and size. */
    private static void multipart(String contentType, Buffer body, Map<String, String> params, Map<String, Long> files) {
        String boundary = "--" + contentType.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = body.readString(StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                files.put(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), (long) content.length());
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Buffer file(String name) throws IOException {
        return new Buffer().write(Files.readAllBytes(Paths.get(StubServers.dir(), "data", name)));
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static MockResponse answer(int code, String message, JsonElement payload) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", payload);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(new Gson().toJson(envelope));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
