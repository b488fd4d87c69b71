package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the session part of the cloud-PC service, the calls the streaming client makes during a session
 * (api.example and its -test / -pre variants on port 80, stats.example:1024): the tip before leaving, leaving
 * (exit_server ends the session; later calls on it are refused), restart, system reset, use situation (online
 * time counted from the session's start, spending, balance, discount period), switching to pay by volume, the
 * user's hang-up time (list / set, by user name or by session; presets 0..3 and a custom value in minutes as
 * type 4), the discount-period switch and the delay report. Users and sessions come from stubs/data/sessions.json;
 * answers are {success, msg, ...} as the client's beans read them. The SDK parts of the same service add their
 * own dispatchers on their hosts.
 */
public class SessionService extends Dispatcher {
    public static final String[] HOSTS = {"api.example", "api-test.example", "api-pre.example"};
    public static final String STATS_HOST = "stats.example";
    private static SessionService instance;

    private final Gson gson = new Gson();
    private JsonObject data;
    private final Map<String, Long> started = new ConcurrentHashMap<>();
    private final Map<String, String> ended = new ConcurrentHashMap<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> delayReports = new CopyOnWriteArrayList<>();
    private volatile long answerDelayMs;

    /** Serves the data of stubs/data/sessions.json on the session hosts (one instance, shared by all tests). */
    public static synchronized SessionService start() throws IOException {
        if (instance == null) {
            instance = new SessionService();
            for (String host : HOSTS) {
                StubServers.serve(host, instance, 80);
            }
            StubServers.serve(STATS_HOST, instance, 1024);
        }
        instance.reset();
        return instance;
    }

    /** Reloads the data file and forgets all state. */
    public synchronized void reset() throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(StubServers.dir(), "data", "sessions.json")),
                StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        answerDelayMs = 0;
        started.clear();
        ended.clear();
        calls.clear();
        delayReports.clear();
    }

    /** Holds each answer back this long, as a slow network would. */
    public void setAnswerDelay(long ms) {
        answerDelayMs = ms;
    }

    /** Paths called so far, each with its form, e.g. "restart cid=cid-1001&c_type=1". */
    public List<String> calls() {
        return calls;
    }

    public List<Map<String, String>> delayReports() {
        return delayReports;
    }

    /** A user's record (off_type, off_value, balance, integral). */
    public synchronized JsonObject user(String name) {
        return data.getAsJsonObject("users").getAsJsonObject(name);
    }

    public synchronized JsonObject session(String cid) {
        return data.getAsJsonObject("sessions").getAsJsonObject(cid);
    }

    /** Whether the session was ended by exit_server or restarted / reset (value: how). */
    public String endedBy(String cid) {
        return ended.get(cid);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath().replaceAll("\\?.*", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body = request.getBody().readUtf8();
        final Map<String, String> form = form(body);
        calls.add(name + " " + body);
        JsonObject answer;
        switch (path) {
            case "/api/index.php/serverMange/exit_server_txt":
                answer = withSession(form, new Action() {
                    public JsonObject run(String cid, JsonObject session) {
                        JsonObject ok = ok("");
                        ok.addProperty("txt", session.get("tip").getAsString());
                        return ok;
                    }
                });
                break;
            case "/api/index.php/serverMange/exit_server":
                answer = withSession(form, end("exit", "You have left the cloud PC"));
                break;
            case "/api/index.php/serverMange/restart":
                answer = withSession(form, end("restart", "The cloud PC is restarting, reconnect in a minute"));
                break;
            case "/api/index.php/serverMange/resetSystem":
                answer = withSession(form, end("reset", "The system is being reset"));
                break;
            case "/api/index.php/serverMange/use_info":
                answer = withSession(form, new Action() {
                    public JsonObject run(String cid, JsonObject session) {
                        return useInfo(cid, session);
                    }
                });
                break;
            case "/api/index.php/serverMange/to_anliang":
                answer = withSession(form, new Action() {
                    public JsonObject run(String cid, JsonObject session) {
                        if ("volume".equals(session.get("billing").getAsString())) {
                            return fail("The session already pays by volume");
                        }
                        if (user(session.get("user_name").getAsString()).get("balance").getAsInt() <= 0) {
                            return fail("Your balance is used up, please recharge");
                        }
                        session.addProperty("billing", "volume");
                        return ok("Switched to pay by volume");
                    }
                });
                break;
            case "/api/index.php/user/list_user_off_time":
                answer = withUser(form, new Action() {
                    public JsonObject run(String userName, JsonObject user) {
                        JsonObject ok = ok("");
                        ok.addProperty("type", user.get("off_type").getAsInt());
                        ok.addProperty("value", user.get("off_value").getAsInt());
                        return ok;
                    }
                });
                break;
            case "/api/index.php/user/set_user_off_time":
                answer = withUser(form, new Action() {
                    public JsonObject run(String userName, JsonObject user) {
                        return setOffTime(user, form.get("type"), form.get("value"));
                    }
                });
                break;
            case "/api/index.php/service/switchStatus":
                answer = withSession(form, new Action() {
                    public JsonObject run(String cid, JsonObject session) {
                        boolean take = "1".equals(form.get("status"));
                        if (take && user(session.get("user_name").getAsString()).get("balance").getAsInt() <= 0) {
                            JsonObject refused = fail("Your balance is used up, please recharge");
                            refused.addProperty("status", 101);
                            return refused;
                        }
                        session.addProperty("discount", take);
                        JsonObject ok = ok(take ? "The discount period is on" : "The discount period is off");
                        JsonObject d = new JsonObject();
                        d.addProperty("cid", cid);
                        d.addProperty("msg", ok.get("msg").getAsString());
                        ok.add("data", d);
                        return ok;
                    }
                });
                break;
            case "/delaylog":
                if (form.get("delay") == null || !form.get("delay").matches("\\d+")) {
                    answer = fail("bad delay");
                } else {
                    delayReports.add(form);
                    answer = ok("");
                }
                break;
            default:
                return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(answer))
                .setHeadersDelay(answerDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private interface Action {
        JsonObject run(String key, JsonObject record);
    }

    private JsonObject withSession(Map<String, String> form, Action action) {
        String cid = form.get("cid");
        JsonObject session = cid == null ? null : session(cid);
        if (session == null || (form.containsKey("c_type") && !session.get("c_type").getAsString().equals(form.get("c_type")))) {
            return fail("No such session");
        }
        if (ended.containsKey(cid)) {
            return fail("The session has ended");
        }
        if (!started.containsKey(cid)) {
            started.put(cid, System.currentTimeMillis());
        }
        return action.run(cid, session);
    }

    /** By user_name, or by the user of the session cid (+ c_type). */
    private JsonObject withUser(Map<String, String> form, final Action action) {
        String userName = form.get("user_name");
        if (userName == null) {
            return withSession(form, new Action() {
                public JsonObject run(String cid, JsonObject session) {
                    String name = session.get("user_name").getAsString();
                    return action.run(name, user(name));
                }
            });
        }
        JsonObject user = user(userName);
        return user == null ? fail("No such user") : action.run(userName, user);
    }

    private Action end(final String how, final String msg) {
        return new Action() {
            public JsonObject run(String cid, JsonObject session) {
                ended.put(cid, how);
                return ok(msg);
            }
        };
    }

    private JsonObject setOffTime(JsonObject user, String type, String value) {
        int t, v;
        try {
            t = Integer.parseInt(type);
            v = Integer.parseInt(value);
        } catch (Exception e) {
            return fail("Bad hang-up time");
        }
        JsonArray presets = data.getAsJsonArray("presets");
        if (t < 0 || t > presets.size()) {
            return fail("Bad hang-up time");
        }
        if (t == presets.size()) {
            if (v <= 0 || v > 24 * 60) {
                return fail("The custom time must be 1 to 1440 minutes");
            }
        } else {
            v = presets.get(t).getAsInt();
        }
        user.addProperty("off_type", t);
        user.addProperty("off_value", v);
        return ok("Hang-up time set to " + v + " minutes");
    }

    private JsonObject useInfo(String cid, JsonObject session) {
        JsonObject user = user(session.get("user_name").getAsString());
        long minutes = (System.currentTimeMillis() - started.get(cid)) / 60000;
        JsonObject discount = data.getAsJsonObject("discount");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean inSlot = hour >= discount.get("start_hour").getAsInt() && hour < discount.get("end_hour").getAsInt();
        JsonObject online = new JsonObject();
        online.addProperty("title", "Online");
        online.addProperty("value", minutes / 60 + " h " + minutes % 60 + " min");
        online.addProperty("delay_show", 0);
        online.addProperty("time_slot_in", inSlot ? 1 : 0);
        JsonObject d = new JsonObject();
        d.add("onlinetime", online);
        d.addProperty("time_slot_status", inSlot ? 0 : 1);
        d.addProperty("time_slot_msg", discount.get("msg").getAsString());
        d.addProperty("used_money", session.get("used_money").getAsInt());
        d.addProperty("used_integral", user.get("integral").getAsInt());
        d.addProperty("yundou_amount", String.valueOf(user.get("balance").getAsInt()));
        d.addProperty("is_show_used_money", "volume".equals(session.get("billing").getAsString()) ? 1 : 0);
        JsonObject ok = ok("");
        ok.add("data", d);
        return ok;
    }

    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        return o;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        return map;
    }
}
