package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in servers for the hosts the code names. stubs/hosts maps each host to 127.0.0.1; this class listens on
 * the ports the URLs give (one MockWebServer a port, https on 443 with stubs/stubs.jks) and hands each request to
 * the stand-in registered for its Host header.
 */
public final class StubServers {
    private static final Map<String, List<Dispatcher>> HOSTS = new ConcurrentHashMap<>();
    private static final Map<Integer, MockWebServer> SERVERS = new ConcurrentHashMap<>();

    private StubServers() {
    }

    /**
     * Registers a stand-in for a host name and starts a listener on each port given (443 speaks https). A host may
     * have several stand-ins (each answering its own paths): the first answer that is not a 404 is sent.
     */
    public static synchronized void serve(String host, Dispatcher dispatcher, int... ports) throws IOException {
        List<Dispatcher> list = HOSTS.computeIfAbsent(host, h -> new CopyOnWriteArrayList<>());
        if (!list.contains(dispatcher)) {
            list.add(dispatcher);
        }
        for (int port : ports) {
            if (SERVERS.containsKey(port)) {
                continue;
            }
            MockWebServer server = new MockWebServer();
            server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    String name = request.getHeader("Host");
                    name = name == null ? "" : name.replaceAll(":\\d+$", "");
                    MockResponse answer = new MockResponse().setResponseCode(404);
                    for (Dispatcher target : HOSTS.getOrDefault(name, Collections.emptyList())) {
                        answer = target.dispatch(request);
                        if (answer.getStatus().indexOf(" 404 ") < 0) {
                            break;
                        }
                    }
                    return answer;
                }
            });
            if (port == 443) {
                server.useHttps(sslContext().getSocketFactory(), false);
            }
            server.start(InetAddress.getByName("127.0.0.1"), port);
            SERVERS.put(port, server);
        }
    }

    /** The folder stubs/ (its data files, hosts and keystore). */
    public static String dir() {
        return System.getProperty("stubs.dir", "stubs");
    }

    private static SSLContext sslContext() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(dir() + "/stubs.jks")) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
