/*
 * Drives the shared WebSocketClientWrapper against a local MockWebServer and checks what reaches a
 * BackgroundDataObserver registered on a test handle stub. setUp ends any push channel left open,
 * starts the server on a loopback port, installs the stub with the observer and gives the wrapper
 * a plain OkHttpClient, and tearDown disconnects and stops the server. Refreshes land in a
 * thread-safe list from whichever thread delivers them, and awaitRefresh pumps the Robolectric
 * main looper until one of the wanted type arrives. The tests cover a server text frame, a client
 * send, a server close code, a refused upgrade and the text shown for close codes.
 */
package com.lornelia.base.communication.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.data.BackgroundDataObserver;
import com.lornelia.gamestream.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientWrapperTest {

    /** The push handler as an app writes it: text frames and close codes become maps. */
    static class TestHandleStub extends AbstractWebSocketHandleStub {
        @Override
        public HashMap<String, Object> preProcessMessage(String msg) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("text", msg);
            return map;
        }

        @Override
        public HashMap<String, Object> preProcessMessage(ByteString bytes) {
            // Binary frames produce no map; no test here sends one.
            return null;
        }

        @Override
        public HashMap<String, Object> onClseInBackground(int code) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("close_code", code);
            return map;
        }
    }

    static class Refresh {
        final int type;
        final HashMap<String, Object> data;

        Refresh(int type, HashMap<String, Object> data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * CopyOnWriteArrayList lets awaitRefresh iterate and remove entries while refresh adds from
     * another thread.
     */
    private final List<Refresh> refreshes = new CopyOnWriteArrayList<>();
    private final BackgroundDataObserver observer = new BackgroundDataObserver() {
        @Override
        public void preRefresh(int type) {
        }

        @Override
        public void refresh(int type, HashMap<String, Object> data) {
            refreshes.add(new Refresh(type, data));
        }
    };

    private MockWebServer server;
    /**
     * The wrapper is a process-wide singleton, so every test here shares it with whatever ran
     * before.
     */
    private final WebSocketClientWrapper wrapper = WebSocketClientWrapper.getInstance();

    @Before
    public void setUp() throws Exception {
        // a push channel an earlier test left open is ended first: connect now closes the client it replaces, and
        // that close, or the channel's frames, would reach this test's observer
        com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv.tearDown();
        Context context = RuntimeEnvironment.getApplication();
        AppInfo.obtainAppInfo(context);
        server = new MockWebServer();
        // Port 0 lets the system pick a free port; server.url reports the chosen one.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        TestHandleStub stub = new TestHandleStub();
        wrapper.setWebSocketHandleStub(stub);
        stub.addObserver("test", observer, -1);
        wrapper.initOkhttpClient(new OkHttpClient());
    }

    @After
    public void tearDown() throws Exception {
        wrapper.disConnect();
        server.shutdown();
    }

    /** Runs the main looper until a refresh of the given type arrives. */
    private Refresh awaitRefresh(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // idleFor runs whatever is posted to the main looper, where refreshes may be
            // delivered; the short sleep gives the socket threads time between passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Refresh r : refreshes) {
                if (r.type == type) {
                    // Removing the match keeps a later awaitRefresh of the same type from
                    // returning this one again.
                    refreshes.remove(r);
                    return r;
                }
            }
            Thread.sleep(10);
        }
        // Reached only after ten seconds with no matching refresh.
        throw new AssertionError("no refresh of type " + type);
    }

    @Test
    public void textFrameReachesObserverSendWorksAndCloseIsReportedWithItsCode() throws Exception {
        final BlockingQueue<WebSocket> serverSockets = new LinkedBlockingQueue<>();
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSockets.add(webSocket);
                // The server sends a frame as soon as the socket opens, so the first ON_MESSAGE
                // refresh carries exactly this text.
                webSocket.send("{\"type\":\"queue\"}");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }
        }));

        wrapper.connect(server.url("/").toString().replace("http", "ws") + "?" + "name=1");
        WebSocket serverSide = serverSockets.poll(10, TimeUnit.SECONDS);
        assertNotNull(serverSide);

        Refresh message = awaitRefresh(AbstractWebSocketHandleStub.ON_MESSAGE_REFRESH);
        assertEquals("{\"type\":\"queue\"}", message.data.get("text"));
        assertTrue(wrapper.isConnected());

        assertTrue(wrapper.send("ping"));
        assertEquals("ping", received.poll(10, TimeUnit.SECONDS));

        // The server starts the close, so code 4001 must travel back to the client and through
        // onClseInBackground into the refresh map.
        serverSide.close(4001, "bye");
        Refresh close = awaitRefresh(AbstractWebSocketHandleStub.ON_CLOSE_REFRESH);
        assertEquals(4001, close.data.get("close_code"));
    }

    @Test
    public void refusedUpgradeIsReportedAsClose() throws Exception {
        // A 500 in place of the 101 upgrade makes the connect fail; the failure arrives through
        // the same close refresh, with HTTP_STATUS_ERROR as its code.
        server.enqueue(new MockResponse().setResponseCode(500));
        wrapper.connect(server.url("/").toString().replace("http", "ws"));
        Refresh close = awaitRefresh(AbstractWebSocketHandleStub.ON_CLOSE_REFRESH);
        assertEquals(WebSocketClient.ConnectFailCode.HTTP_STATUS_ERROR, close.data.get("close_code"));
    }

    @Test
    public void closeCodesShowTheirOwnMessages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.wss_connection_refused),
                AbstractWebSocketHandleStub.getCloseCodeDetail(WebSocketClient.ConnectFailCode.CONNECTION_REFUSE));
        assertEquals(context.getString(R.string.wss_close_exist_connection),
                AbstractWebSocketHandleStub.getCloseCodeDetail(WebSocketClient.ConnectFailCode.EXIST_CONNECTION));
        // A code with no message of its own gets the generic text followed by " : " and the code.
        assertEquals(context.getString(R.string.wss_connect_fail_unknow) + " : 4321",
                AbstractWebSocketHandleStub.getCloseCodeDetail(4321));
    }
}
