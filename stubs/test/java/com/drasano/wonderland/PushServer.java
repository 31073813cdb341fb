// Stand-in for the game's push server (not in this repository): an HTTP server on loopback at the
// amazon_notification_endpoint address (host:port/path) that records the query of each
// registration it receives.
package com.drasano.wonderland;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PushServer(final String endpoint) throws IOException {
        final String host = endpoint.substring(0, endpoint.indexOf(':'));
        final int slash = endpoint.indexOf('/');
        final int port = Integer.parseInt(endpoint.substring(host.length() + 1, slash));
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext(endpoint.substring(slash), exchange -> {
            registrations.add(parse(exchange.getRequestURI().getRawQuery()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(final String query) throws UnsupportedEncodingException {
        final Map<String, String> values = new HashMap<>();
        for (final String pair : query.split("&")) {
            final int equals = pair.indexOf('=');
            values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }
}
