/*
 * Normalises a socket URI (scheme, default port, path "/") and gives the id of the server it names, by the
 * socket.io client's Url.
 */
package com.ixveLor.socket;

import java.net.URI;
import java.net.URL;

import io.socket.client.Url;

public class UrlResolver {

    private UrlResolver() {
    }

    public static URL parse(URI uri) {
        return Url.parse(uri);
    }

    public static String extractId(URL url) {
        return Url.extractId(url);
    }
}
