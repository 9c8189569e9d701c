package com.solsalio.lychee.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The downloads' surroundings in the tests: an HTTP server on 127.0.0.1 and FileDownloader's own
 * service, created in the app's process and handed to bindService as Android would.
 * Paths: /file.mp4 (a whole file), /held.mp4 (half, then the rest once {@link #release()} is
 * called), /sizeless.mp4 (no length, HEAD refused), /huge.mp4 (HEAD reports 200 MB), others 404.
 */
public class DownloadHost {

    public static final int SIZE = 64 * 1024;
    public final byte[] body = new byte[SIZE];
    /** Paths of the GET requests. */
    public final List<String> gets = new CopyOnWriteArrayList<>();
    public final AtomicInteger waiting = new AtomicInteger();
    private final CountDownLatch gate = new CountDownLatch(1);
    private final HttpServer server;
    private final ServiceController<FileDownloadService.SeparateProcessService> service;

    public DownloadHost() throws IOException {
        for (int i = 0; i < SIZE; i++) {
            body[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.get().onBind(intent));
        // Both sides share one process here, so one MessageSnapshotFlow: the service just took it
        // for its IPC side; the app's gate takes it back and gets the snapshots as through IPC.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public FileDownloadService service() {
        return service.get();
    }

    /** Lets /held.mp4 send its second half. */
    public void release() {
        gate.countDown();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // FileDownloader first tries the connection with "Range: bytes=0-0" and reads headers only
        boolean probe = head || "bytes=0-0".equals(exchange.getRequestHeaders().getFirst("Range"));
        if (!head) {
            gets.add(path);
        }
        boolean file = path.equals("/file.mp4") || path.equals("/held.mp4");
        if (head && (file || path.equals("/huge.mp4"))) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file ? SIZE : 200L * 1024 * 1024));
            exchange.sendResponseHeaders(200, -1);
        } else if (path.equals("/sizeless.mp4")) {
            exchange.sendResponseHeaders(head ? 405 : 200, head ? -1 : 0);
        } else {
            exchange.sendResponseHeaders(file ? 200 : 404, file ? SIZE : -1);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            if (!probe && path.equals("/held.mp4")) {
                out.write(body, 0, SIZE / 2);
                out.flush();
                waiting.incrementAndGet();
                gate.await(20, TimeUnit.SECONDS);
                out.write(body, SIZE / 2, SIZE / 2);
            } else if (!probe && exchange.getResponseCode() == 200) {
                out.write(body);
            }
        } catch (InterruptedException | IOException e) {
            // the client went away (paused)
        }
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive from other threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() {
        release();
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        service.destroy();
        server.stop(0);
    }
}
