package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the cloud-PC push server ws://socket.example:9504 (and debug-socket.example). A client connects with
 * ?name=&lt;user&gt;; the server answers its "get_online" keep-alive, records its "confirm_msgid" receipts and can push
 * frames {"type": ..., "data": {..., "msgid": n}} to a connected user ({@link #push}).
 */
public final class PushService extends Dispatcher {
    private static final PushService INSTANCE = new PushService();
    /** user name -> its open sockets (a client that reconnects may leave older ones open a while). */
    public static final Map<String, Set<WebSocket>> SOCKETS = new ConcurrentHashMap<>();
    /** message ids the clients confirmed. */
    public static final List<Integer> CONFIRMED = new CopyOnWriteArrayList<>();
    /** every text frame received, in order. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger MSG_ID = new AtomicInteger(1000);

    private PushService() {
    }

    public static synchronized void start() throws IOException {
        SOCKETS.clear();
        CONFIRMED.clear();
        RECEIVED.clear();
        StubServers.serve("socket.example", INSTANCE, 9504);
        StubServers.serve("debug-socket.example", INSTANCE, 9504);
    }

    /** Sends a frame of the given type to each socket of a user; returns its msgid, or -1 when the user is not connected. */
    public static int push(String name, String type, JsonObject data) {
        Set<WebSocket> sockets = SOCKETS.get(name);
        if (sockets == null || sockets.isEmpty()) {
            return -1;
        }
        int id = MSG_ID.incrementAndGet();
        data.addProperty("msgid", id);
        data.addProperty("uname", name);
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        for (WebSocket socket : sockets) {
            socket.send(frame.toString());
        }
        return id;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        int at = path.indexOf("name=");
        if (!"websocket".equalsIgnoreCase(request.getHeader("Upgrade")) || at < 0) {
            return new MockResponse().setResponseCode(404);
        }
        final String name;
        try {
            name = URLDecoder.decode(path.substring(at + 5).replaceAll("&.*$", ""), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                SOCKETS.computeIfAbsent(name, n -> ConcurrentHashMap.newKeySet()).add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                RECEIVED.add(text);
                JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
                String op = frame.has("op") ? frame.get("op").getAsString() : "";
                JsonObject params = frame.has("params") && frame.get("params").isJsonObject() ? frame.getAsJsonObject("params") : new JsonObject();
                if ("get_online".equals(op)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("msg", "online");
                    JsonObject answer = new JsonObject();
                    answer.addProperty("type", "get_online");
                    answer.add("data", data);
                    webSocket.send(answer.toString());
                } else if ("confirm_msgid".equals(op) && params.has("msgid")) {
                    CONFIRMED.add(params.get("msgid").getAsInt());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                SOCKETS.getOrDefault(name, ConcurrentHashMap.newKeySet()).remove(webSocket);
                webSocket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                SOCKETS.getOrDefault(name, ConcurrentHashMap.newKeySet()).remove(webSocket);
            }
        });
    }
}
