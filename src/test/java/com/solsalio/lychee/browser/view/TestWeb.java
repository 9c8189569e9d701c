/*
 * Serves search suggestions for tests from a loopback HTTP server on a free port, with a system
 * property keyed by `TestHosts.ROUTE` plus the engine host telling `TestHosts` which port to use.
 * `suggest` starts the server and records each request; `stop` undoes it. For a decoded query the
 * server answers the query followed by `query + " treats"` and then `query + " tree"`.
 */
package com.solsalio.lychee.browser.view;

import com.solsalio.lychee.ads.TestHosts;
import com.solsalio.lychee.download.DownloadHost;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test-only: the search engine's suggestion server, answered from 127.0.0.1 without changing the
 * URL the app builds (TestHosts' URL stream handler sends the engine's host there).
 */
final class TestWeb {

    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them.
     */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;
    private static String routedHost;

    /** The engine answers [query, [query + " tree", query + " treats"]]: a suggestion server. */
    static void suggest(String host) throws Exception {
        TestHosts.install();
        requests.clear();
        // Port 0 picks a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestURI().getPath() + "?" + raw);
            // The regex keeps only the value of a `q` parameter that starts at a word boundary.
            // For example, `client=x&q=Cat%20Toy` becomes `Cat%20Toy`, then `Cat Toy`, then `cat
            // toy`. If no `q=` is present, the whole raw query is decoded instead.
            String q = URLDecoder.decode(raw.replaceAll(".*\\bq=([^&]*).*", "$1"), "UTF-8").toLowerCase();
            byte[] body = ("[\"" + q + "\",[\"" + q + " treats\",\"" + q + " tree\"]]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        routedHost = host;
        // The port is known only after binding, so the route is published after the start.
        System.setProperty(TestHosts.ROUTE + host, String.valueOf(server.getAddress().getPort()));
    }

    static void stop() throws Exception {
        TestHosts.resetFlags();
        DownloadHost.unhostService();
        // `stop` may run without `suggest`. The flags and the download service are reset either
        // way.
        if (server != null) {
            System.clearProperty(TestHosts.ROUTE + routedHost);
            server.stop(0);
            server = null;
        }
    }
}
