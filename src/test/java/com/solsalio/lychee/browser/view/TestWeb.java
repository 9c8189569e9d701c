package com.solsalio.lychee.browser.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solsalio.lychee.util.RemoteConfigManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-only: the search engine's suggestion server, answered from 127.0.0.1 without changing the
 * URL the app builds (a URL stream handler sends the engine's host there), and remote flags set
 * for one test.
 */
final class TestWeb {

    /** Route of a host to a local port, read by the handler installed once per JVM. */
    private static final String ROUTE = "lychee.test.route.";
    static final Map<String, String> flags = new HashMap<>();
    private static final Map<String, String> flagsBefore = new HashMap<>();
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;
    private static String routedHost;

    /** The engine answers [query, [query + " tree", query + " treats"]]: a suggestion server. */
    static void suggest(String host) throws Exception {
        install();
        requests.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestURI().getPath() + "?" + raw);
            String q = URLDecoder.decode(raw.replaceAll(".*\\bq=([^&]*).*", "$1"), "UTF-8").toLowerCase();
            byte[] body = ("[\"" + q + "\",[\"" + q + " treats\",\"" + q + " tree\"]]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        routedHost = host;
        System.setProperty(ROUTE + host, String.valueOf(server.getAddress().getPort()));
    }

    /** FileDownloader's own service, handed to bindService in the app's process as Android would. */
    static void hostDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        Service service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
    }

    static void stop() throws Exception {
        resetFlags();
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        if (server != null) {
            System.clearProperty(ROUTE + routedHost);
            server.stop(0);
            server = null;
        }
    }

    private static synchronized void install() throws Exception {
        if (System.getProperty(ROUTE + "installed") != null) return;
        final URL httpBase = new URL("http://localhost/");
        final URL httpsBase = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws java.io.IOException {
                String port = System.getProperty(ROUTE + u.getHost());
                if (port != null) {
                    return new URL(httpBase, "http://127.0.0.1:" + port + u.getFile()).openConnection();
                }
                return new URL(protocol.equals("http") ? httpBase : httpsBase, u.toExternalForm()).openConnection();
            }
        });
        System.setProperty(ROUTE + "installed", "true");
    }

    /** Sets the flags for one test; the config object outlives the test, so stop() puts them back. */
    static void applyFlags() throws Exception {
        Map<String, String> values = configValues();
        for (Map.Entry<String, String> flag : flags.entrySet()) {
            flagsBefore.put(flag.getKey(), values.put(flag.getKey(), flag.getValue()));
        }
    }

    private static void resetFlags() throws Exception {
        Map<String, String> values = configValues();
        for (Map.Entry<String, String> before : flagsBefore.entrySet()) {
            if (before.getValue() == null) values.remove(before.getKey()); else values.put(before.getKey(), before.getValue());
        }
        flagsBefore.clear();
        flags.clear();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> configValues() throws Exception {
        FirebaseRemoteConfig config = RemoteConfigManager.getConfig();
        Field field = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        field.setAccessible(true);
        return (Map<String, String>) field.get(config);
    }
}
