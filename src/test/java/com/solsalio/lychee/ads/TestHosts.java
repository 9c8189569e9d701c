package com.solsalio.lychee.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solsalio.lychee.util.RemoteConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test-only: answers the app's outside hosts (names under .example) from a server on 127.0.0.1
 * without changing the URLs the app builds, and switches remote-config flags for one test.
 */
public final class TestHosts {

    private static final String PORT = "lychee.test.hosts.port";
    /** Prefix of a property that sends one host to a local port. */
    public static final String ROUTE = "lychee.test.route.";
    private static HttpServer server;
    private static final Map<String, String> flagsBefore = new HashMap<>();
    /** Each request seen: "METHOD path?query" and, for a POST, "\n" + the form body. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Serves each path (the part of the URL before '?') with its body, text/html, 200. */
    public static void serve(final Map<String, String> answers) throws Exception {
        install();
        requests.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + (query == null ? "" : "?" + query) + (body.size() > 0 ? "\n" + body.toString("UTF-8") : ""));
            String answer = answers.get(exchange.getRequestURI().getPath());
            byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }

    public static void stop() {
        System.clearProperty(PORT);
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * Once per JVM: http and https URLs of a host routed by a ROUTE property, or of hosts under
     * .example, go to the local server.
     */
    public static synchronized void install() throws Exception {
        if (System.getProperty(PORT + ".installed") != null) return;
        final URL httpBase = new URL("http://localhost/");
        final URL httpsBase = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws java.io.IOException {
                String port = System.getProperty(ROUTE + u.getHost(),
                        u.getHost().endsWith(".example") ? System.getProperty(PORT) : null);
                if (port != null) {
                    return new URL(httpBase, "http://127.0.0.1:" + port + u.getFile()).openConnection();
                }
                return new URL(protocol.equals("http") ? httpBase : httpsBase, u.toExternalForm()).openConnection();
            }
        });
        System.setProperty(PORT + ".installed", "true");
    }

    /** Sets a remote-config value for this test; resetFlags() puts the defaults back. */
    public static void flag(String key, String value) throws Exception {
        Map<String, String> values = configValues();
        if (!flagsBefore.containsKey(key)) flagsBefore.put(key, values.get(key));
        values.put(key, value);
    }

    public static void resetFlags() throws Exception {
        Map<String, String> values = configValues();
        for (Map.Entry<String, String> e : flagsBefore.entrySet()) {
            if (e.getValue() == null) values.remove(e.getKey()); else values.put(e.getKey(), e.getValue());
        }
        flagsBefore.clear();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> configValues() throws Exception {
        FirebaseRemoteConfig config = RemoteConfigManager.getConfig();
        Field field = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        field.setAccessible(true);
        return (Map<String, String>) field.get(config);
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
