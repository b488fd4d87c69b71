/*
 * Hands out SocketConnection objects for URIs, reusing one SocketPool per server id held in a
 * static concurrent map. connect normalises the URI through UrlResolver and decides whether a
 * cached pool may be used. It then asks the chosen pool for a socket on the URI's path.
 */
package com.ixveLor.socket;

import com.ixveLor.socket.core.Defaults;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class SocketManager {

    /** The constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(SocketManager.class.getName());

    private static final ConcurrentHashMap<String, SocketPool> instances = new ConcurrentHashMap<String, SocketPool>();

    /**
     * Copied from Defaults.mode when the class is initialised.
     */
    public static int defaultMode = Defaults.mode;

    private SocketManager() {
    }

    /**
     * 创建一个连接
     *
     * Create a new {@link SocketConnection} to the given URI.
     */
    public static SocketConnection connect(String uri, Options opts)
            throws URISyntaxException {
        return connect(new URI(uri), opts);
    }

    public static SocketConnection connect(URI uri, Options opts) {
        if (opts == null) {
            opts = new Options();
        }

        URL parsed = UrlResolver.parse(uri);
        try {
            uri = parsed.toURI();
        } catch (URISyntaxException ex) {
            // A parsed URL that cannot become a URI is rethrown as an unchecked exception rather
            // than a checked one.
            throw new RuntimeException(ex);
        }

        String id = UrlResolver.extractId(parsed);

        // parse the path
        String path = parsed.getPath();

        // If the cached pool already holds a connection for this path, a fresh pool is built
        // instead of reusing it.
        boolean sameNamespace = instances.containsKey(id) && instances.get(id).connections.containsKey(path);
        boolean newConnection = opts.forceNew || !opts.useCache || sameNamespace;

        SocketPool pool;
        if (newConnection) {
            LOGGER.fine(String.format("ignoring socket cache for %s", uri));
            pool = new SocketPool(uri, opts);
        } else {
            if (!instances.containsKey(id)) {
                LOGGER.fine(String.format("new io instance for %s", uri));
                // When two threads race here, putIfAbsent keeps only the first pool, and the
                // following get returns that stored pool to both of them.
                instances.putIfAbsent(id, new SocketPool(uri, opts));
            }
            pool = instances.get(id);
        }

        return pool.socket(parsed.getPath());
    }

    public static class Options extends SocketPool.ConnectionConfig {
        /**
         * Whether to use cache or not
         */
        public boolean useCache = true;

        /**
         * Whether to always create a new connection instead of reusing a cached one
         */
        public boolean forceNew;
    }

}
