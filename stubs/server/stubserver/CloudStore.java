package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubserver.CloudService.fail;
import static stubserver.CloudService.ok;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Stand-in for the cloud-PC service's store and connect part (wap.service.example = Api, gw.service.example =
 * YunApi; accounts and balances are CloudService's). The store (banners, text banners, services, products, IDC
 * lines, the stream host's address) comes from stubs/data/cloudpc_store.json. A connect checks the account, the
 * queue, the chosen line, the balance and the free seats of the product, then answers as the SDK's connect flow
 * reads it: 100 with the meals (pcode dlflow, pointing at the stream-host stand-in on 127.0.0.1), 102 login expired,
 * 103 queueing, 104 refused, 105 join queue, 106 consume, 107 confirm, 108 line list, 109 recharge, 110 pay by use,
 * 113/114 countdowns. The first meal of a connect opens the user's session on the product: connect_status answers
 * whether one is open, getUserUseTime sums the sessions (those of the data file and those since) in minutes, today's
 * and all. Paths it does not know answer 404, so CloudService may serve them.
 */
public final class CloudStore extends Dispatcher {
    /** Every request answered, for the tests to look at. */
    public static final List<RecordedRequest> REQUESTS = new CopyOnWriteArrayList<>();

    private static final CloudStore INSTANCE = new CloudStore();
    private static JsonObject store;
    private static final Map<String, JsonObject> PRODUCTS = new HashMap<>();
    private static final Map<String, Integer> SEATS = new HashMap<>();
    /** queued uname -> product code, in queue order. */
    private static final Map<String, String> QUEUE = new java.util.LinkedHashMap<>();
    private static final Map<String, String> LINES = new HashMap<>();
    private static final Map<String, Set<String>> OFTEN = new HashMap<>();
    /** pending confirm / consume / countdown data -> uname + "/" + product code. */
    private static final Map<String, String> PENDING = new HashMap<>();
    /** uname -> the user's sessions. */
    private static final Map<String, List<Session>> SESSIONS = new HashMap<>();
    private static int nextToken;
    private static boolean offline;

    private CloudStore() {
    }

    /** Loads the data file afresh and serves the hosts (CloudService serves their account part). */
    public static synchronized void start() throws IOException {
        CloudService.start();
        reset();
        StubServers.serve("wap.service.example", INSTANCE, 80);
        StubServers.serve("gw.service.example", INSTANCE, 80);
    }

    /** Forgets all changes and reads stubs/data/cloudpc_store.json again. */
    public static synchronized void reset() throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(StubServers.dir(), "data", "cloudpc_store.json")),
                StandardCharsets.UTF_8)) {
            store = new JsonParser().parse(in).getAsJsonObject();
        }
        PRODUCTS.clear();
        SEATS.clear();
        QUEUE.clear();
        LINES.clear();
        OFTEN.clear();
        PENDING.clear();
        SESSIONS.clear();
        REQUESTS.clear();
        offline = false;
        for (JsonElement e : store.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            PRODUCTS.put(str(p, "productcode"), p);
            SEATS.put(str(p, "productcode"), p.get("seats").getAsInt());
        }
        for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("often").entrySet()) {
            OFTEN.put(e.getKey(), new LinkedHashSet<>(strings(e.getValue().getAsJsonArray())));
        }
        for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("sessions").entrySet()) {
            for (JsonElement each : e.getValue().getAsJsonArray()) {
                JsonObject used = each.getAsJsonObject();
                long start = java.time.Instant.parse(str(used, "start")).toEpochMilli();
                SESSIONS.computeIfAbsent(e.getKey(), u -> new ArrayList<>())
                        .add(new Session(str(used, "productcode"), start, start + used.get("minutes").getAsLong() * 60000));
            }
        }
    }

    /** The stream host's address and ports that the meals hand out. */
    public static JsonObject stream() {
        return store.getAsJsonObject("stream");
    }

    /** Frees or takes the seats of a product (how busy its machines are). */
    public static synchronized void setSeats(String productCode, int seats) {
        SEATS.put(productCode, seats);
    }

    /** While offline, each request of the store drops its connection (as when the device has no network). */
    public static synchronized void setOffline(boolean value) {
        offline = value;
    }

    /** The queue position of a user (1 = next), or 0. */
    public static synchronized int queuePosition(String uname) {
        int i = 1;
        for (String u : QUEUE.keySet()) {
            if (u.equals(uname)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /** The line a user chose, or null. */
    public static synchronized String line(String uname) {
        return LINES.get(uname);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath().replaceAll("\\?.*$", "");
        Map<String, String> p = CloudService.form(request);
        synchronized (CloudStore.class) {
            JsonObject answer = answer(path, p);
            if (answer == null) {
                return new MockResponse().setResponseCode(404);
            }
            if (offline) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }
            REQUESTS.add(request);
            if (p.containsKey("auth") && !p.get("auth").equals(CloudService.sign(p))) {
                answer = fail(403, "auth error");
            }
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(new Gson().toJson(answer));
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        String uname = p.getOrDefault("uname", "");
        Map<String, String> account = CloudService.ACCOUNTS.get(uname);
        switch (path) {
            case "/api/apk/get_allList.php":
                return allList(p);
            case "/api/partners/PartnerMobileCheck.php": {
                Map<String, String> a = CloudService.ACCOUNTS.get(p.get("username"));
                return a != null && !a.get("mobile").isEmpty() ? ok("", null) : fail(101, "Please bind a phone number first");
            }
            case "/api/dealControl.php":
                return "buy_cOrder".equals(p.get("type")) ? buy(account, p) : null;
            case "/api/index.php/service/list_often_service": {
                JsonArray codes = new JsonArray();
                for (String code : OFTEN.getOrDefault(uname, new LinkedHashSet<>())) {
                    JsonObject c = new JsonObject();
                    c.addProperty("productcode", code);
                    c.addProperty("use", 1);
                    codes.add(c);
                }
                return account == null ? fail(101, "Not logged in") : ok("", codes);
            }
            case "/api/index.php/service/add_often_service":
                if (account == null || !PRODUCTS.containsKey(p.get("productcode"))) {
                    return fail(101, "No such service");
                }
                OFTEN.computeIfAbsent(uname, u -> new LinkedHashSet<>()).add(p.get("productcode"));
                return ok("", null);
            case "/api/index.php/service/check_experience": {
                JsonArray codes = new JsonArray();
                for (JsonObject product : PRODUCTS.values()) {
                    if (product.has("experience")) {
                        codes.add(str(product, "productcode"));
                    }
                }
                return status(ok("", codes), 100);
            }
            case "/api/index.php/service/connect_service":
                return connect(account, p);
            case "/api/index.php/service/connect_service_by_queue": {
                String code = QUEUE.get(uname);
                if (code == null || queuePosition(uname) != 1) {
                    return fail(101, "It is not your turn yet");
                }
                QUEUE.remove(uname);
                return ok("", meal(PRODUCTS.get(code), account, 0));
            }
            case "/api/index.php/service/connect_service_by_anliang":
            case "/api/index.php/service/connect_service_by_confirm":
            case "/api/index.php/service/connect_service_by_timeInterval": {
                String data = p.containsKey("confirm_data") ? p.get("confirm_data") : p.get("consume_data");
                JsonObject product = takePending(uname, data);
                if (product == null) {
                    return fail(101, "The request has expired, please connect again");
                }
                if (path.endsWith("timeInterval") && balance(account).signum() <= 0) {
                    return fail(101, "Balance is not enough, please recharge");
                }
                return ok("", meal(product, account, 0));
            }
            case "/api/index.php/service/anliang_confirm": {
                JsonObject product = takePending(uname, p.get("anliang_confirm_data"));
                if (product == null || balance(account).signum() <= 0) {
                    return fail(105, product == null ? "The request has expired, please connect again" : "Balance is not enough, please recharge");
                }
                JsonObject d = new JsonObject();
                d.add("ser_data", meal(product, account, 0));
                return status(ok("", d), 104);
            }
            case "/api/index.php/service/switchStatus": {
                String owner = PENDING.remove(p.get("cid"));
                return owner == null ? fail(102, "The meal can not be switched")
                        : ok("", meal(PRODUCTS.get(owner.split("/")[1]), CloudService.ACCOUNTS.get(owner.split("/")[0]), 0));
            }
            case "/api/index.php/service/connect_status":
                return session(uname, p.get("productcode")) != null ? ok("Connected", null) : fail(101, "Not connected");
            case "/api/index.php/user/getUserUseTime": {
                if (account == null) {
                    return fail(101, "No such user");
                }
                long now = System.currentTimeMillis();
                long midnight = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                long total = 0;
                long today = 0;
                for (Session used : SESSIONS.getOrDefault(uname, new ArrayList<>())) {
                    long end = used.end == 0 ? now : used.end;
                    total += end - used.start;
                    today += Math.max(0, end - Math.max(used.start, midnight));
                }
                JsonObject d = new JsonObject();
                d.addProperty("todayUseTime", today / 60000);
                d.addProperty("useTime", String.valueOf(total / 60000));
                return ok("", d);
            }
            case "/api/index.php/service/cancel_use_status": {
                String code = p.getOrDefault("resourceid", "").split("-")[0];
                if (SEATS.containsKey(code)) {
                    SEATS.put(code, SEATS.get(code) + 1);
                }
                return ok("", null);
            }
            case "/api/index.php/queue/insert": {
                if (QUEUE.containsKey(uname)) {
                    return fail(103, "You are already queueing");
                }
                String code = p.getOrDefault("cque_data", "").split("&")[0];
                if (account == null || !PRODUCTS.containsKey(code)) {
                    return fail(101, "No such service");
                }
                QUEUE.put(uname, code);
                JsonObject d = new JsonObject();
                d.addProperty("order", queuePosition(uname));
                d.addProperty("time", queuePosition(uname) * 5);
                return ok("", d);
            }
            case "/api/index.php/queue/delete":
                return QUEUE.remove(uname) == null ? fail(101, "You are not queueing") : ok("", null);
            case "/api/index.php/user/list_idc": {
                JsonObject r = ok("", store.getAsJsonArray("idcs"));
                JsonObject level = new JsonObject();
                level.addProperty("excellent", 50);
                level.addProperty("medium", 100);
                level.addProperty("inferior", 200);
                JsonObject extra = new JsonObject();
                extra.add("delay_param", level);
                extra.add("netWork_param", level);
                extra.addProperty("max_idc", 3);
                r.add("extra", extra);
                return r;
            }
            case "/api/index.php/user/set_idc":
                for (JsonElement e : store.getAsJsonArray("idcs")) {
                    if (str(e.getAsJsonObject(), "id").equals(p.get("idc_id")) && account != null) {
                        LINES.put(uname, p.get("idc_id"));
                        return ok("", null);
                    }
                }
                return fail(101, "No such line");
            case "/api/index.php/user/idc_list_check": {
                JsonArray usable = new JsonParser().parse(p.getOrDefault("idc_list", "[]")).getAsJsonArray();
                if (usable.size() == 0) {
                    return status(ok("No line can be reached, please test again", null), 106);
                }
                LINES.put(uname, str(usable.get(0).getAsJsonObject(), "id"));
                return status(ok("", usable.get(0)), 100);
            }
            case "/api/index.php/user/set_speed_mode":
                if (account == null) {
                    return fail(101, "No such user");
                }
                account.put("speed_mode", p.get("speed_mode"));
                return ok("", null);
            case "/api/index.php/client/client_getIP":
                return ok("", new Gson().toJsonTree("127.0.0.1"));
            default:
                return null;
        }
    }

    private JsonObject allList(Map<String, String> p) {
        String op = String.valueOf(p.get("op_type"));
        JsonArray data = new JsonArray();
        switch (op) {
            case "get_IndexBannerList":
                data = "2".equals(p.get("position")) ? array(store.getAsJsonObject("service_banners"), p.get("service_code"))
                        : store.getAsJsonArray("banners");
                return fresh(p, ok("", data));
            case "get_textBannerList":
                return fresh(p, ok("", store.getAsJsonArray("texts")));
            case "get_servicesList": {
                JsonObject r = ok("", store.getAsJsonArray("services"));
                r.add("types", store.getAsJsonArray("types"));
                return fresh(p, r);
            }
            case "get_recommendSerList":
                for (String code : strings(store.getAsJsonArray("recommended"))) {
                    JsonObject service = service(code);
                    JsonObject s = new JsonObject();
                    s.addProperty("service_code", code);
                    s.addProperty("service_id", str(service, "service_id"));
                    s.addProperty("service_name", str(service, "service_name"));
                    s.add("proList", products(code, null));
                    data.add(s);
                }
                return fresh(p, ok("", data));
            case "get_commonproList":
                return fresh(p, ok("", products(null, strings(store.getAsJsonArray("common")))));
            case "get_productsList":
                if (p.containsKey("productCodeList")) {
                    return status(ok("", products(null, java.util.Arrays.asList(p.get("productCodeList").split(",")))), 100);
                }
                if (service(p.get("service_code")) == null) {
                    return fail(101, "No such service");
                }
                return fresh(p, ok(str(service(p.get("service_code")), "service_name"), products(p.get("service_code"), null)));
            case "get_productsInfo": {
                JsonObject product = PRODUCTS.get(p.get("product_code"));
                return product == null ? fail(101, "No such service") : ok("", info(product));
            }
            case "judge_userAstrict": {
                Map<String, String> a = CloudService.ACCOUNTS.get(p.get("uname"));
                JsonObject product = PRODUCTS.get(p.get("product_code"));
                if (a == null || product == null) {
                    return fail(101, "No such service");
                }
                if (product.has("presale") && "0".equals(a.get("vipGrade"))) {
                    return fail(102, "This service is for buyers of access only");
                }
                return ok("", null);
            }
            default:
                return null;
        }
    }

    /** status 101 without data when the client's copy is as new as the store's, else 100 with it. */
    private static JsonObject fresh(Map<String, String> p, JsonObject r) {
        String version = str(store, "last_modify_time");
        if (version.equals(p.get("last_modify_time"))) {
            r.remove("data");
            r.remove("types");
            return status(r, 101);
        }
        r.addProperty("last_modify_time", version);
        return status(r, 100);
    }

    private JsonObject connect(Map<String, String> account, Map<String, String> p) {
        JsonObject r = new JsonObject();
        JsonObject d = new JsonObject();
        r.add("data", d);
        String uname = p.getOrDefault("uname", "");
        JsonObject product = PRODUCTS.get(p.get("productcode"));
        String code = p.get("productcode");
        boolean declined = "false".equals(p.get("time_slot_in"));
        if (account == null) {
            return result(r, 102, "Your login has expired");
        }
        if (product == null) {
            return result(r, 104, "No such service");
        }
        if (QUEUE.containsKey(uname)) {
            JsonObject que = new JsonObject();
            que.addProperty("order", queuePosition(uname));
            d.add("que_data", que);
            return result(r, 103, "You are queueing");
        }
        if (product.has("line_choice") && !LINES.containsKey(uname)) {
            d.add("idc_data", store.getAsJsonArray("idcs"));
            return result(r, 108, "Please choose a line");
        }
        if (product.has("price") && balance(account).compareTo(new BigDecimal(str(product, "price"))) < 0) {
            return result(r, 109, "Balance is not enough, please recharge");
        }
        if (SEATS.get(code) <= 0) {
            d.addProperty("c_data", code);
            return result(r, 105, "All machines are busy. Join the queue?");
        }
        String kind = product.has("confirm") ? "107" : product.has("consume") ? "106" : product.has("volume") ? "110"
                : product.has("countdown") && !declined ? str(product, "countdown") : null;
        if (kind != null) {
            String token = "114".equals(kind) ? str(product, "productid") + "-cid" + (++nextToken) : "t" + (++nextToken);
            PENDING.put(token, uname + "/" + code);
            d.addProperty("c_data", token);
            return result(r, Integer.parseInt(kind), "107".equals(kind) ? "Connect now?" : "106".equals(kind) ? "This connect uses one meal. Go on?"
                    : "110".equals(kind) ? "You pay by use from your balance. Go on?" : "Your discount hours end soon");
        }
        JsonArray meals = new JsonArray();
        for (int i = 0; i < product.get("meals").getAsInt(); i++) {
            meals.add(meal(product, account, i));
        }
        if (meals.size() > 0) {
            SEATS.put(code, SEATS.get(code) - 1);
        }
        d.add("ser_data", meals);
        return result(r, 100, "");
    }

    private JsonObject buy(Map<String, String> account, Map<String, String> p) {
        String code = p.getOrDefault("product_attr_code", "").replaceAll("-A$", "");
        JsonObject product = PRODUCTS.get(code);
        if (account == null || product == null) {
            return fail(101, "No such meal");
        }
        BigDecimal price = new BigDecimal(product.has("price") ? str(product, "price") : "1.00");
        if (balance(account).compareTo(price) < 0) {
            return fail(109, "Balance is not enough, please recharge");
        }
        account.put("balance", balance(account).subtract(price).toPlainString());
        product.addProperty("meals", Math.max(1, product.get("meals").getAsInt()));
        return ok("", null);
    }

    /** A user's time on a product, in ms; end is 0 while connected. */
    private static final class Session {
        final String code;
        final long start;
        final long end;

        Session(String code, long start, long end) {
            this.code = code;
            this.start = start;
            this.end = end;
        }
    }

    /** The user's open session on a product, or null. */
    private static Session session(String uname, String code) {
        for (Session used : SESSIONS.getOrDefault(uname, new ArrayList<>())) {
            if (used.code.equals(code) && used.end == 0) {
                return used;
            }
        }
        return null;
    }

    /** A meal handed out; the first of a connect opens the user's session on the product. */
    private static JsonObject meal(JsonObject product, Map<String, String> account, int index) {
        if (index == 0 && session(account.get("uname"), str(product, "productcode")) == null) {
            SESSIONS.computeIfAbsent(account.get("uname"), u -> new ArrayList<>())
                    .add(new Session(str(product, "productcode"), System.currentTimeMillis(), 0));
        }
        JsonObject s = stream();
        JsonObject m = new JsonObject();
        m.addProperty("pcode", "dlflow");
        m.addProperty("ip", str(s, "ip"));
        m.addProperty("centport", s.get("centport").getAsInt());
        m.addProperty("videoport", s.get("videoport").getAsInt());
        m.addProperty("audioport", s.get("audioport").getAsInt());
        m.addProperty("speed_port", s.get("speed_port").getAsInt());
        m.addProperty("session_key", str(s, "session_key"));
        m.addProperty("cid", str(product, "productid") + "-" + (index + 1));
        m.addProperty("c_type", "1");
        m.addProperty("msg", str(product, "name") + (index > 0 ? " #" + (index + 1) : ""));
        m.addProperty("product_vip", Integer.parseInt(account.get("vipGrade")));
        m.addProperty("login_name", account.get("uname"));
        return m;
    }

    private static JsonObject takePending(String uname, String data) {
        String owner = data == null ? null : PENDING.get(data);
        if (owner == null || !owner.startsWith(uname + "/")) {
            return null;
        }
        PENDING.remove(data);
        return PRODUCTS.get(owner.substring(uname.length() + 1));
    }

    private static JsonObject info(JsonObject product) {
        JsonObject i = new JsonObject();
        i.addProperty("productcode", str(product, "productcode"));
        i.addProperty("productId", str(product, "productid"));
        i.addProperty("name", str(product, "name"));
        i.addProperty("intro", str(product, "intro"));
        i.addProperty("desc", str(product, "desc"));
        i.addProperty("service_code", str(product, "service_code"));
        i.addProperty("service_type", Integer.parseInt(str(service(str(product, "service_code")), "service_type")));
        i.addProperty("pic_service_main", "");
        i.add("pic_service_info", product.has("pics") ? product.get("pics") : new JsonArray());
        i.add("productFunc", product.has("functions") ? product.get("functions") : new JsonArray());
        i.add("gameList", product.has("games") ? product.get("games") : new JsonArray());
        JsonObject meal = new JsonObject();
        meal.addProperty("product_attr_code", str(product, "productcode") + "-A");
        meal.addProperty("attr_name", "1 month");
        meal.addProperty("price", product.has("price") ? str(product, "price") : "1.00");
        meal.addProperty("product_vip", "0");
        JsonArray meals = new JsonArray();
        meals.add(meal);
        i.add("info", meals);
        return i;
    }

    private static JsonArray products(String serviceCode, List<String> codes) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            if ((serviceCode != null && serviceCode.equals(str(product, "service_code")))
                    || (codes != null && codes.contains(str(product, "productcode")))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"productcode", "productid", "name", "intro", "list_tag", "service_code"}) {
                    item.addProperty(key, str(product, key));
                }
                item.addProperty("pic_service_list", "");
                list.add(item);
            }
        }
        return list;
    }

    private static JsonObject service(String code) {
        for (JsonElement e : store.getAsJsonArray("services")) {
            if (str(e.getAsJsonObject(), "service_code").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject map, String key) {
        return key != null && map.has(key) ? map.getAsJsonArray(key) : new JsonArray();
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static BigDecimal balance(Map<String, String> account) {
        return new BigDecimal(account == null ? "0" : account.getOrDefault("balance", "0"));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject result(JsonObject r, int status, String msg) {
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject status(JsonObject r, int status) {
        r.addProperty("status", status);
        return r;
    }
}
