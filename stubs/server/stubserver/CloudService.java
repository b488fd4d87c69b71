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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the cloud-PC service's account part (hosts wap.service.example = Api, gw.service.example = YunApi,
 * stat.service.example:1024 = LogApi, err.service.example:2011 = ErrAPi) and for the licence server
 * open.service.example, which always refuses. Accounts and partner bindings start from stubs/data/cloudpc_accounts.json
 * and live in {@link #ACCOUNTS} / {@link #PARTNERS} (other stand-ins of these hosts may read them). Requests carrying
 * "auth" must be signed as the SDK signs them. Paths it does not know answer 404, so other dispatchers may serve them.
 */
public final class CloudService extends Dispatcher {
    /** The shared secret the SDK appends before hashing its parameters. */
    private static final String SECRET = "YOUR_AUTH_SECRET";

    /** uname -> account (fields as in the data file; "pwd" holds the password in the form the client sends). */
    public static final Map<String, Map<String, String>> ACCOUNTS = new HashMap<>();
    /** channel_code + "/" + partner account -> cloud uname. */
    public static final Map<String, String> PARTNERS = new HashMap<>();
    /** Every request answered, for the tests to look at. */
    public static final List<RecordedRequest> REQUESTS = new CopyOnWriteArrayList<>();

    private static final Map<String, String> CAPTCHAS = new HashMap<>();
    private static final Map<String, String> SMS = new HashMap<>();
    private static final Map<String, String> RESET_KEYS = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static final CloudService INSTANCE = new CloudService();

    private CloudService() {
    }

    /** Loads the data file afresh and serves the hosts. */
    public static synchronized void start() throws IOException {
        reset();
        StubServers.serve("wap.service.example", INSTANCE, 80);
        StubServers.serve("gw.service.example", INSTANCE, 80);
        StubServers.serve("open.service.example", INSTANCE, 80);
        StubServers.serve("stat.service.example", INSTANCE, 1024);
        StubServers.serve("err.service.example", INSTANCE, 2011);
    }

    /** Forgets all changes and codes and reads stubs/data/cloudpc_accounts.json again. */
    public static synchronized void reset() throws IOException {
        ACCOUNTS.clear();
        PARTNERS.clear();
        CAPTCHAS.clear();
        SMS.clear();
        RESET_KEYS.clear();
        TOKENS.clear();
        REQUESTS.clear();
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(StubServers.dir(), "data", "cloudpc_accounts.json")),
                StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(in).getAsJsonObject();
            for (JsonElement e : root.getAsJsonArray("accounts")) {
                Map<String, String> account = new HashMap<>();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    account.put(f.getKey(), f.getValue().getAsString());
                }
                account.put("pwd", scramble(account.remove("password")));
                ACCOUNTS.put(account.get("uname"), account);
            }
            JsonArray partners = root.getAsJsonArray("partners");
            for (JsonElement e : partners) {
                JsonObject p = e.getAsJsonObject();
                PARTNERS.put(p.get("channel_code").getAsString() + "/" + p.get("account").getAsString(), p.get("uname").getAsString());
            }
        }
    }

    /** The SMS code last sent to a phone for a purpose (the stand-in's "inbox"), or null. */
    public static synchronized String smsCode(String mobile, String type) {
        return SMS.get(mobile + "/" + type);
    }

    /** The password form the client sends and stores: each char + 2, then the two halves swapped. */
    public static String scramble(String s) {
        char[] c = new char[s.length()];
        int half = s.length() / 2;
        for (int i = 0; i < s.length(); i++) {
            c[i] = (char) (s.charAt(i) + 2);
        }
        for (int i = 0; i < half; i++) {
            char t = c[i];
            c[i] = c[i + half];
            c[i + half] = t;
        }
        return new String(c);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath().replaceAll("\\?.*$", "");
        Map<String, String> p = form(request);
        synchronized (CloudService.class) {
            String host = request.getHeader("Host").replaceAll(":\\d+$", "");
            if ("open.service.example".equals(host)) {
                REQUESTS.add(request);
                return json(fail(403, "This application is not licensed"));
            }
            JsonObject answer = answer(path, p);
            if (answer == null) {
                return new MockResponse().setResponseCode(404);
            }
            REQUESTS.add(request);
            if (p.containsKey("auth") && !path.endsWith("/smsCtrl.php") && !p.get("auth").equals(sign(p))) {
                return json(fail(403, "auth error"));
            }
            return json(answer);
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "/api/index.php/user/login_app":
                return login(p);
            case "/api/index.php/user/login_out": {
                Map<String, String> a = ACCOUNTS.get(p.get("uname"));
                if (a == null || !p.get("token").equals(TOKENS.get(a.get("uname")))) {
                    return fail(101, "Not logged in");
                }
                TOKENS.remove(a.get("uname"));
                return ok("", null);
            }
            case "/api/index.php/user/user_speed_mode": {
                Map<String, String> a = ACCOUNTS.get(p.get("uname"));
                if (a == null) {
                    return fail(101, "No such user");
                }
                JsonObject d = new JsonObject();
                d.addProperty("speed_mode", Integer.parseInt(a.getOrDefault("speed_mode", "0")));
                return ok("", d);
            }
            case "/api/tech/userdetail.php": {
                Map<String, String> a = ACCOUNTS.get(p.get("uname"));
                if (a == null || !a.get("pwd").equals(p.get("pwd"))) {
                    return fail(101, "Wrong user name or password");
                }
                JsonObject d = new JsonObject();
                d.addProperty("uname", a.get("uname"));
                d.addProperty("phone", a.get("mobile"));
                d.addProperty("email", a.get("email"));
                d.addProperty("vipGrade", a.get("vipGrade"));
                return ok("", d);
            }
            case "/api/yzm/getCode.php": {
                String code = String.valueOf(1000 + RANDOM.nextInt(9000));
                CAPTCHAS.put(p.get("sign"), code);
                return ok(code, null);
            }
            case "/api/smsCtrl.php":
                return sendSms(p);
            case "/api/userControl.php":
                return userControl(p);
            case "/api/partners/PartnerUserCheckApi.php": {
                String uname = PARTNERS.get(p.get("channel_code") + "/" + p.get("account"));
                if (uname == null) {
                    return fail(101, "The account is not registered");
                }
                JsonObject d = new JsonObject();
                d.addProperty("account", p.get("account"));
                return ok("", d);
            }
            case "/api/partners/PartnerLoginApi.php":
            case "/api/partners/PartnerBoundsLoginApi.php":
                return partnerLogin(p);
            case "/api/partners/PartnerDetailApi.php":
            case "/api/partners/PartnerDetailInfoApi.php": {
                Map<String, String> a = partnerAccount(p.get("account"));
                if (a == null) {
                    return fail(101, "The account is not registered");
                }
                a.put("nickname", p.get("nickname"));
                a.put("useravatar", p.get("useravatar"));
                // a phone that the partner knows is kept unless another account holds it; nothing sent keeps what is there
                String mobile = p.getOrDefault("mobile", "");
                Map<String, String> owner = byMobile(mobile);
                if (!mobile.isEmpty() && (owner == null || owner == a)) {
                    a.put("mobile", mobile);
                }
                if (!p.getOrDefault("email", "").isEmpty()) {
                    a.put("email", p.get("email"));
                }
                return ok("", null);
            }
            case "/api/partners/PartnerCheckUserExist.php": {
                Map<String, String> a = partnerAccount(p.get("account"));
                if (a == null) {
                    return fail(101, "The account is not registered");
                }
                JsonObject info = new JsonObject();
                info.addProperty("nickname", a.get("nickname"));
                info.addProperty("useravatar", a.get("useravatar"));
                info.addProperty("mobile", a.get("mobile"));
                info.addProperty("username", a.get("uname"));
                JsonObject d = new JsonObject();
                d.addProperty("uname", a.get("uname"));
                d.addProperty("mobile", a.get("mobile"));
                d.addProperty("vipGrade", Integer.parseInt(a.get("vipGrade")));
                d.add("info", info);
                JsonObject r = ok("", d);
                r.addProperty("status", 100);
                return r;
            }
            case "/api/partners/PartnerBoundsCheckApi.php":
                return boundsCheck(p);
            case "/api/partners/PartnerMobileBindApi.php":
            case "/api/partners/PartnerBoundsMobileBindApi.php":
                return bindMobile(p);
            case "/dlclient/login_app":
            case "/api/app/abnormal.php":
                return ok("", null);
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        Map<String, String> a = ACCOUNTS.get(p.get("uname"));
        if (a == null) {
            for (Map<String, String> each : ACCOUNTS.values()) {
                if (each.get("mobile").equals(p.get("uname"))) {
                    a = each;
                }
            }
        }
        if (a == null || !a.get("pwd").equals(p.get("upasswd"))) {
            return fail(101, "Wrong user name or password");
        }
        String token = Long.toHexString(RANDOM.nextLong());
        TOKENS.put(a.get("uname"), token);
        JsonObject d = new JsonObject();
        d.addProperty("uname", a.get("uname"));
        d.addProperty("token", token);
        d.addProperty("push_tag", "tag_" + a.get("uname"));
        return ok("", d);
    }

    private JsonObject sendSms(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return fail(101, "Wrong phone number");
        }
        if (!hourToken().equals(p.get("auth"))) {
            return fail(403, "auth error");
        }
        String captcha = CAPTCHAS.remove(p.get("sign"));
        if (captcha == null || !captcha.equals(p.get("validate_code"))) {
            return fail(102, "Please slide to verify first");
        }
        boolean used = byMobile(mobile) != null;
        if ("yzm_reg".equals(p.get("type")) && used) {
            return fail(103, "The phone number is registered");
        }
        if ("yzm_pwd".equals(p.get("type")) && !used) {
            return fail(104, "The phone number is not registered");
        }
        SMS.put(mobile + "/" + p.get("type"), String.valueOf(100000 + RANDOM.nextInt(900000)));
        return ok("sent", null);
    }

    private JsonObject userControl(Map<String, String> p) {
        String type = String.valueOf(p.get("type"));
        String mobile = p.get("mobile");
        if ("regist".equals(type)) {
            if (!takeSms(mobile, "yzm_reg", p.get("yzm"))) {
                return fail(105, "Wrong verification code");
            }
            if (ACCOUNTS.containsKey(p.get("uname")) || byMobile(mobile) != null) {
                return fail(103, "The user name or phone is registered");
            }
            Map<String, String> a = newAccount(p.get("uname"), p.get("pwd"), mobile);
            ACCOUNTS.put(a.get("uname"), a);
            return ok("", null);
        } else if ("resetPwdMobile".equals(type)) {
            if (!p.getOrDefault("yzm", "").equals(SMS.get(mobile + "/yzm_pwd"))) {
                return fail(105, "Wrong verification code");
            }
            String key = Long.toHexString(RANDOM.nextLong());
            RESET_KEYS.put(mobile, key);
            return ok(key, null);
        } else if ("resetUserMobile".equals(type)) {
            Map<String, String> a = byMobile(mobile);
            String key = RESET_KEYS.get(mobile);
            if (a == null || key == null || !key.equals(p.get("key")) || !takeSms(mobile, "yzm_pwd", p.get("yzm"))) {
                return fail(105, "Wrong verification code");
            }
            RESET_KEYS.remove(mobile);
            a.put("pwd", scramble(p.get("pwd")));
            return ok("", null);
        }
        return null;
    }

    private JsonObject partnerLogin(Map<String, String> p) {
        String key = p.get("channel_code") + "/" + p.get("account");
        String uname = PARTNERS.get(key);
        if (uname == null) {
            uname = "pu_" + p.get("account");
            ACCOUNTS.put(uname, newAccount(uname, scramble(Long.toHexString(RANDOM.nextLong())), ""));
            PARTNERS.put(key, uname);
        }
        Map<String, String> a = ACCOUNTS.get(uname);
        JsonObject d = new JsonObject();
        d.addProperty("originalName", p.get("account"));
        d.addProperty("uname", uname);
        d.addProperty("password", a.get("pwd"));
        d.addProperty("mobile", a.get("mobile"));
        return ok("", d);
    }

    /** 200: the phone is free; 102: it belongs to a plain account (binding may continue); 101: to another partner. */
    private JsonObject boundsCheck(Map<String, String> p) {
        Map<String, String> owner = byMobile(p.get("mobile"));
        JsonObject r;
        if (owner == null) {
            r = ok("The phone number can be bound", null);
            r.addProperty("status", 200);
        } else if (PARTNERS.containsValue(owner.get("uname"))) {
            Map<String, String> self = partnerAccount(p.get("account"));
            r = ok(self == owner ? "The phone number is bound to this account" : "The phone number is bound to another account, please contact us", null);
            r.addProperty("status", self == owner ? 200 : 101);
        } else {
            r = ok("The phone number belongs to an account; binding moves it to this one", null);
            r.addProperty("status", 102);
        }
        return r;
    }

    private JsonObject bindMobile(Map<String, String> p) {
        Map<String, String> a = partnerAccount(p.get("account"));
        String mobile = p.get("mobile");
        if (a == null) {
            return fail(101, "The account is not registered");
        }
        if (!takeSms(mobile, "yzm_mobile_modify", p.get("yzm")) && !takeSms(mobile, "yzm_mobile_myop", p.get("yzm"))) {
            return fail(105, "Wrong verification code");
        }
        Map<String, String> owner = byMobile(mobile);
        if (owner != null && owner != a) {
            owner.put("mobile", "");
        }
        a.put("mobile", mobile);
        return ok("", null);
    }

    private static Map<String, String> partnerAccount(String account) {
        for (Map.Entry<String, String> e : PARTNERS.entrySet()) {
            if (e.getKey().endsWith("/" + account)) {
                return ACCOUNTS.get(e.getValue());
            }
        }
        return null;
    }

    private static Map<String, String> byMobile(String mobile) {
        for (Map<String, String> a : ACCOUNTS.values()) {
            if (mobile != null && !mobile.isEmpty() && mobile.equals(a.get("mobile"))) {
                return a;
            }
        }
        return null;
    }

    private static boolean takeSms(String mobile, String type, String code) {
        String sent = SMS.get(mobile + "/" + type);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        SMS.remove(mobile + "/" + type);
        return true;
    }

    private static Map<String, String> newAccount(String uname, String pwd, String mobile) {
        Map<String, String> a = new HashMap<>();
        a.put("uname", uname);
        a.put("pwd", pwd);
        a.put("mobile", mobile == null ? "" : mobile);
        a.put("email", "");
        a.put("vipGrade", "0");
        a.put("balance", "0.00");
        a.put("speed_mode", "0");
        return a;
    }

    /** md5 of the parameters (without auth) as key=value sorted by key, followed by the secret. */
    static String sign(Map<String, String> params) {
        String[] keys = params.keySet().stream().filter(k -> !"auth".equals(k)).sorted().toArray(String[]::new);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(k).append('=').append(params.get(k));
        }
        sb.append(SECRET);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The hour token the SMS request carries: year - month + day - hour, prefixed and Base64-coded. */
    private static String hourToken() {
        int[] t = Arrays.stream(new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date()).split("-")).mapToInt(Integer::parseInt).toArray();
        String raw = "vjxd@" + (t[0] - t[1] + t[2] - t[3]);
        return Base64.getMimeEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8)) + "\n";
    }

    static Map<String, String> form(RecordedRequest request) {
        Map<String, String> p = new HashMap<>();
        String body = request.getBody().clone().readUtf8();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return p;
    }

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("status", 1);
        r.addProperty("msg", msg);
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    static JsonObject fail(int status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(new Gson().toJson(body));
    }
}
