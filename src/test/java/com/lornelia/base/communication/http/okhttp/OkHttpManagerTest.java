/*
 * Robolectric tests for the shared OkHttp client and for how DLException maps failures to kinds
 * and messages. The first test fills AppInfo, then initialises OkHttpManager and checks the
 * client's cache, retry flag and ten-second timeouts. It then fetches a body from a local
 * MockWebServer and connects to a closed port to see the refusal mapped to a network error. The
 * second test maps single exception types without touching the network.
 */
package com.lornelia.base.communication.http.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sharedClientFetchesAndFailuresMapToNetworkError() throws Exception {
        AppInfo.obtainAppInfo(context);
        OkHttpManager.getInstance().init(context);
        OkHttpClient client = OkHttpManager.getInstance().getOkHttpClient();
        assertNotNull(client.cache());
        assertFalse(client.retryOnConnectionFailure());
        assertEquals(10_000, client.connectTimeoutMillis());
        assertEquals(10_000, client.readTimeoutMillis());
        assertEquals(10_000, client.writeTimeoutMillis());

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("hello"));
        // Binds to loopback with port 0, so the system picks a free port; server.url builds the
        // full URL including that port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // try-with-resources closes the response, and finally stops the server even when the
        // assertion fails.
        try (Response response = client.newCall(new Request.Builder().url(server.url("/x")).build()).execute()) {
            assertEquals("hello", response.body().string());
        } finally {
            server.shutdown();
        }

        // nothing listens on a port that was just freed: the refusal maps to a network error
        int port;
        // A backlog of 1 is enough because the socket only reserves a port number; leaving the
        // block closes it before the request.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        try {
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + port + "/").build()).execute();
            // Reached only if execute returns, which means something accepted the connection.
            fail("connection should be refused");
        } catch (IOException e) {
            DLException ex = DLException.getException(context, e);
            // Both kind and text are checked. The text is compared with the resource string rather
            // than a literal, so the test holds in any locale.
            assertEquals(DLException.EXCEPTION_TYPE_NET_ERROR, ex.getExceptionType());
            assertEquals(context.getString(R.string.dl_exception_msg_net_error), ex.getExceptionMsg());
        }
    }

    @Test
    public void exceptionTypesMapToTheirKinds() {
        AppInfo.setDevelopMode(null); // release mode
        // An unresolvable host maps to the same network-error kind as the refused connection in
        // the other test.
        assertEquals(DLException.EXCEPTION_TYPE_NET_ERROR,
                DLException.getException(context, new UnknownHostException("h")).getExceptionType());
        DLException timeout = DLException.getException(context, new SocketTimeoutException());
        assertEquals(DLException.EXCEPTION_TYPE_NET_TIME_OUT, timeout.getExceptionType());
        assertEquals(context.getString(R.string.dl_exception_msg_time_out), timeout.getExceptionMsg());
        // A Gson parse failure counts as a server fault and gets the busy-server message.
        DLException json = DLException.getException(context, new JsonSyntaxException("bad"));
        assertEquals(DLException.EXCEPTION_TYPE_SERVER, json.getExceptionType());
        assertEquals(context.getString(R.string.dl_the_server_is_busy), json.getExceptionMsg());
        // Any other exception falls to the unknown kind, yet shares the busy-server message with
        // the server kind.
        DLException other = DLException.getException(context, new IllegalStateException("boom"));
        assertEquals(DLException.EXCEPTION_TYPE_UNKNOW, other.getExceptionType());
        assertEquals(context.getString(R.string.dl_the_server_is_busy), other.getExceptionMsg());
    }
}
