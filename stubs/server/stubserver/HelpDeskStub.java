package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoSocket;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;
import okio.Buffer;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the help-desk platform that kf5lib talks to (host support.example, the kf5_platform_url setting).
 * REST (through StubServers, https 443): the ApiUrls endpoints the app calls — system/entryuser and createuser
 * (users by email), system/init (the chat server's address for a known user token), categories/list,
 * categories/forums, forums/posts, posts/view, posts/search (title or content contains the query),
 * attachments/kchatupload (multipart; the file is then served under /attachments/). Chat: a socket.io server
 * (io.socket:socket.io-server in an embedded Jetty, https 9443). A visitor connects with query token=&lt;userToken&gt;
 * and is offered the agent groups; an agent connects with role=agent&amp;agent_id=N. Both send the event "execute"
 * with an operation (JSON: action select_group / send_message) and get an acknowledgement (error, result);
 * messages are stored and relayed to the other side as the event "data". Data: stubs/data/helpdesk.json.
 */
public final class HelpDeskStub extends Dispatcher {
    public static final String HOST = "support.example";
    public static final int CHAT_PORT = 9443;
    private static final String API = "/sdkmobilev2/";
    private static HelpDeskStub instance;

    private final JSONObject data;
    private final List<JSONObject> users = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> attachments = new ConcurrentHashMap<>();
    /** Every chat message, in order. */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private final Map<Integer, SocketIoSocket> visitors = new ConcurrentHashMap<>();
    private final Map<Integer, SocketIoSocket> agents = new ConcurrentHashMap<>();
    /** Visitor user id to the id of the agent serving them. */
    public final Map<Integer, Integer> assigned = new ConcurrentHashMap<>();
    private final Map<String, String> handshakeQueries = new ConcurrentHashMap<>();
    private static final ThreadLocal<String> QUERY = new ThreadLocal<>();

    private HelpDeskStub() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServers.dir(), "data", "helpdesk.json")),
                StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.add(list.getJSONObject(i));
        }
    }

    /** Starts the stand-in once (REST on 443, chat on 9443) and returns it. */
    public static synchronized HelpDeskStub start() throws Exception {
        if (instance == null) {
            instance = new HelpDeskStub();
            StubServers.serve(HOST, instance, 443);
            instance.startChat();
        }
        return instance;
    }

    public JSONObject userByEmail(String email) {
        for (JSONObject user : users) {
            if (user.optString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject userByToken(String token) {
        for (JSONObject user : users) {
            if (user.optString("userToken").equals(token)) {
                return user;
            }
        }
        return null;
    }

    // ---- REST ----

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            String path = request.getRequestUrl().encodedPath();
            if (path.startsWith("/attachments/")) {
                byte[] file = attachments.get(path);
                return file == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(file));
            }
            if (!path.startsWith(API)) {
                return new MockResponse().setResponseCode(404);
            }
            Map<String, String> params = params(request);
            switch (path.substring(API.length())) {
                case "system/entryuser": {
                    JSONObject user = userByEmail(params.get("email"));
                    return user == null ? fail("user does not exist") : ok(new JSONObject().put("user", user));
                }
                case "system/createuser": {
                    String email = params.get("email");
                    if (email == null || !email.contains("@")) {
                        return fail("email is required");
                    }
                    if (userByEmail(email) != null) {
                        return fail("user already exists");
                    }
                    JSONObject user = new JSONObject().put("id", users.size() + 1).put("email", email)
                            .put("userToken", UUID.randomUUID().toString());
                    users.add(user);
                    return ok(new JSONObject().put("user", user));
                }
                case "system/init":
                    return userByToken(params.get("userToken")) == null ? fail("invalid userToken")
                            : ok(new JSONObject().put("chat", new JSONObject().put("url", "https://" + HOST + ":" + CHAT_PORT)));
                case "categories/list":
                    return ok(new JSONObject().put("categories", data.getJSONArray("categories")));
                case "categories/forums":
                    return ok(new JSONObject().put("forums", select("forums", "category_id", params.get("category_id"))));
                case "forums/posts":
                    return ok(new JSONObject().put("posts", select("posts", "forum_id", params.get("forum_id"))));
                case "posts/view": {
                    JSONArray found = select("posts", "id", params.get("post_id"));
                    return found.length() == 0 ? fail("post not found") : ok(new JSONObject().put("post", found.get(0)));
                }
                case "posts/search":
                    return ok(new JSONObject().put("posts", search(params.get("query"))));
                case "attachments/kchatupload":
                    return upload(request);
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private static Map<String, String> params(RecordedRequest request) {
        Map<String, String> params = new HashMap<>();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : request.getBody().readUtf8().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return params;
    }

    private JSONArray select(String list, String key, String value) throws JSONException {
        JSONArray all = data.getJSONArray(list);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).opt(key)).equals(value)) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    private JSONArray search(String query) throws JSONException {
        JSONArray all = data.getJSONArray("posts");
        JSONArray found = new JSONArray();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < all.length() && !q.isEmpty(); i++) {
            JSONObject post = all.getJSONObject(i);
            if ((post.optString("title") + " " + post.optString("content")).toLowerCase(Locale.ROOT).contains(q)) {
                found.put(post);
            }
        }
        return found;
    }

    /** Keeps the file part of a multipart upload from a known user and answers with its address. */
    private MockResponse upload(RecordedRequest request) throws JSONException {
        String type = String.valueOf(request.getHeader("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return fail("multipart body expected");
        }
        byte[] body = request.getBody().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9);
        String token = null, name = null;
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(head);
            if (!m.find()) {
                continue;
            }
            if (m.group(3) != null) {
                name = m.group(3).replaceAll("[^A-Za-z0-9._-]", "_");
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if ("userToken".equals(m.group(1))) {
                token = content;
            }
        }
        if (userByToken(token) == null) {
            return fail("invalid userToken");
        }
        if (file == null || file.length == 0) {
            return fail("no file");
        }
        String path = "/attachments/" + (attachments.size() + 1) + "/" + name;
        attachments.put(path, file);
        return ok(new JSONObject().put("attachment", new JSONObject().put("name", name).put("url", "https://" + HOST + path)));
    }

    private static MockResponse ok(JSONObject payload) throws JSONException {
        return json(new JSONObject().put("error", 0).put("message", "").put("data", payload));
    }

    private static MockResponse fail(String message) throws JSONException {
        return json(new JSONObject().put("error", 1).put("message", message));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    // ---- chat ----

    private void startChat() throws Exception {
        final EngineIoServer engine = new EngineIoServer();
        // registered before the socket.io server's own listener, so the query is known when its socket connects
        engine.on("connection", args -> {
            String query = QUERY.get();
            handshakeQueries.put(((EngineIoSocket) args[0]).getId(), query == null ? "" : query);
        });
        SocketIoServer io = new SocketIoServer(engine);
        io.namespace("/").on("connection", args -> onConnection((SocketIoSocket) args[0]));

        Server server = new Server();
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(StubServers.dir() + "/stubs.jks");
        ssl.setKeyStorePassword("changeit");
        ServerConnector connector = new ServerConnector(server, ssl);
        connector.setHost("127.0.0.1");
        connector.setPort(CHAT_PORT);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                QUERY.set(req.getQueryString());
                try {
                    engine.handleRequest(req, resp);
                } finally {
                    QUERY.remove();
                }
            }
        });
        holder.setAsyncSupported(true);
        context.addServlet(holder, "/socket.io/*");
        server.setHandler(context);
        server.start();
    }

    private static Map<String, String> decode(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        return map;
    }

    private void onConnection(final SocketIoSocket socket) {
        String id = socket.getId();
        Map<String, String> query = decode(handshakeQueries.getOrDefault(id.substring(id.indexOf('#') + 1), ""));
        try {
            if ("agent".equals(query.get("role"))) {
                final int agentId = Integer.parseInt(query.get("agent_id"));
                agents.put(agentId, socket);
                socket.on("execute", args -> fromAgent(agentId, args));
                socket.on("disconnect", args -> agents.remove(agentId, socket));
                return;
            }
            final JSONObject user = userByToken(query.get("token"));
            if (user == null) {
                socket.disconnect(true);
                return;
            }
            final int userId = user.getInt("id");
            visitors.put(userId, socket);
            socket.on("execute", args -> fromVisitor(userId, args));
            socket.on("disconnect", args -> visitors.remove(userId, socket));
            socket.send("data", new JSONObject().put("type", "agent_groups").put("groups", data.getJSONArray("agent_groups")).toString());
        } catch (JSONException | RuntimeException e) {
            socket.disconnect(true);
        }
    }

    private static void ack(Object[] args, Object error, Object result) {
        Object last = args.length > 0 ? args[args.length - 1] : null;
        if (last instanceof SocketIoSocket.ReceivedByLocalAcknowledgementCallback) {
            ((SocketIoSocket.ReceivedByLocalAcknowledgementCallback) last)
                    .sendAcknowledgement(error == null ? JSONObject.NULL : error, result == null ? JSONObject.NULL : result);
        }
    }

    private JSONObject agent(int id) throws JSONException {
        JSONArray all = data.getJSONArray("agents");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject message(String from, int userId, JSONObject op) throws JSONException {
        String type = op.optString("type", "text");
        if (!type.equals("text") && !type.equals("image")) {
            throw new JSONException("unknown message type " + type);
        }
        String content = op.optString(type.equals("image") ? "url" : "content", "");
        if (content.trim().isEmpty()) {
            throw new JSONException("empty message");
        }
        JSONObject message = new JSONObject().put("id", messages.size() + 1).put("from", from).put("user_id", userId)
                .put("type", type).put("content", content);
        messages.add(message);
        return message;
    }

    private void fromVisitor(int userId, Object[] args) {
        try {
            JSONObject op = new JSONObject(String.valueOf(args[0]));
            switch (op.optString("action")) {
                case "select_group": {
                    JSONArray ids = op.optJSONArray("agent_ids");
                    Integer chosen = null;
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        if (chosen == null || (!agents.containsKey(chosen) && agents.containsKey(ids.getInt(i)))) {
                            chosen = ids.getInt(i);
                        }
                    }
                    if (chosen == null || agent(chosen) == null) {
                        ack(args, "no agent in this group", null);
                        return;
                    }
                    assigned.put(userId, chosen);
                    SocketIoSocket agentSocket = agents.get(chosen);
                    if (agentSocket != null) {
                        agentSocket.send("data", new JSONObject().put("type", "visitor").put("user_id", userId).toString());
                    }
                    ack(args, null, new JSONObject().put("agent", agent(chosen)).toString());
                    return;
                }
                case "send_message": {
                    JSONObject message = message("visitor", userId, op);
                    Integer agentId = assigned.get(userId);
                    SocketIoSocket agentSocket = agentId == null ? null : agents.get(agentId);
                    if (agentSocket != null) {
                        agentSocket.send("data", new JSONObject().put("type", "message").put("message", message).toString());
                    }
                    ack(args, null, message.toString());
                    return;
                }
                default:
                    ack(args, "unknown action", null);
            }
        } catch (JSONException | RuntimeException e) {
            ack(args, String.valueOf(e.getMessage()), null);
        }
    }

    private void fromAgent(int agentId, Object[] args) {
        try {
            JSONObject op = new JSONObject(String.valueOf(args[0]));
            int userId = op.getInt("to");
            SocketIoSocket visitor = visitors.get(userId);
            if (!"send_message".equals(op.optString("action")) || visitor == null) {
                ack(args, visitor == null ? "visitor is offline" : "unknown action", null);
                return;
            }
            JSONObject message = message("agent", userId, op).put("agent", agent(agentId).getString("name"));
            visitor.send("data", new JSONObject().put("type", "message").put("message", message).toString());
            ack(args, null, message.toString());
        } catch (JSONException | RuntimeException e) {
            ack(args, String.valueOf(e.getMessage()), null);
        }
    }
}
