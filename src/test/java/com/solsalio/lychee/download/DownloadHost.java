package com.solsalio.lychee.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.browser.presenter.BrowserPresenter;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.util.AndroidUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The downloads' surroundings in the tests: an HTTP server on 127.0.0.1, and FileDownloader's
 * process-wide state reset between tests (StartApp hosts its service). Create it before the launch.
 * Paths: /file*.mp4 (a whole file), /held*.mp4 (a quarter, then one more per {@link #release}),
 * /sizeless.mp4 (no length, HEAD refused), /huge.mp4 (HEAD reports 200 MB), others 404;
 * HEAD of /file*huge.mp4 reports 200 MB too.
 */
public class DownloadHost {

    public static final int SIZE = 64 * 1024;
    public final byte[] body = new byte[SIZE];
    /** Paths of the GET requests. */
    public final List<String> gets = new CopyOnWriteArrayList<>();
    /** Quarters of /held*.mp4 sent so far, over all requests. */
    public final AtomicInteger sent = new AtomicInteger();
    /** While set, every GET answers 500. */
    public volatile boolean down;
    private final Semaphore permits = new Semaphore(0);
    private final HttpServer server;

    public DownloadHost() throws IOException {
        for (int i = 0; i < SIZE; i++) {
            body[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        reset();
    }

    /**
     * Undoes what the last test left in FileDownloader's process-wide state; called before
     * StartApp hosts the service for this test.
     */
    public static void reset() {
        // FileDownloader is a singleton that outlives a test here: the last test's service goes
        unhostService();
        // Its message station outlives a test too: a batch whose message went with the last
        // test's main looper would hold back every later callback.
        try {
            for (String queue : new String[] {"disposingList", "waitingQueue"}) {
                Field field = FileDownloadMessageStation.class.getDeclaredField(queue);
                field.setAccessible(true);
                ((Collection<?>) field.get(FileDownloadMessageStation.getImpl())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a download of one of this server's paths as the browser's media dialog does it. */
    public DownloadFile download(MainActivity browser, String path) {
        String name = path.substring(1);
        DownloadFile file = new DownloadFile(AndroidUtils.getMediaDirectory(browser) + File.separator + name, url(path), name, "mp4");
        file.setmFileStatus(0);
        BrowserPresenter presenter = (BrowserPresenter) browser.getSystemService("main");
        presenter.addDownload(file);
        presenter.startDownload(browser, file);
        return file;
    }

    /** The status stored for the download. */
    public static int status(DownloadFile file) {
        return DownloadFile.findById(DownloadFile.class, file.getId()).getmFileStatus();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Lets /held*.mp4 send more quarters. */
    public void release(int quarters) {
        permits.release(quarters);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // FileDownloader first tries the connection with "Range: bytes=0-0" and reads headers only
        boolean probe = head || "bytes=0-0".equals(exchange.getRequestHeaders().getFirst("Range"));
        if (!head) {
            gets.add(path);
        }
        boolean file = path.startsWith("/file") || path.startsWith("/held");
        boolean held = !probe && path.startsWith("/held");
        int from = 0;
        int to = SIZE - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (head && (file || path.equals("/huge.mp4"))) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(path.endsWith("huge.mp4") ? 200L * 1024 * 1024 : SIZE));
            exchange.sendResponseHeaders(200, -1);
        } else if (down && !head) {
            exchange.sendResponseHeaders(500, -1);
        } else if (path.equals("/sizeless.mp4")) {
            exchange.sendResponseHeaders(head ? 405 : 200, head ? -1 : 0);
        } else if (file && range != null) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            to = bounds[1].isEmpty() ? SIZE - 1 : Integer.parseInt(bounds[1]);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + SIZE);
            exchange.sendResponseHeaders(206, to + 1 - from);
        } else {
            exchange.sendResponseHeaders(file ? 200 : 404, file ? SIZE : -1);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            if (head || exchange.getResponseCode() >= 400 || path.equals("/sizeless.mp4") && probe) {
                return;
            }
            for (int at = from; at <= to; at += SIZE / 4) {
                if (held && at > from && !permits.tryAcquire(20, TimeUnit.SECONDS)) {
                    return;
                }
                out.write(body, at, Math.min(SIZE / 4, to + 1 - at));
                out.flush();
                if (held) {
                    sent.incrementAndGet();
                }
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
        release(100);
        unhostService();
        server.stop(0);
    }

    /**
     * Ends the test's downloads and its binding. Without a bound service pauseAll would leave a
     * marker file that pauses every later test's downloads, so it is called only while bound.
     */
    public static void unhostService() {
        // a bind still pending would outlive the test: let it finish so that it can be undone
        shadowOf(Looper.getMainLooper()).idle();
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().pauseAll();
        }
        FileDownloader.getImpl().unBindService();
        if (StartApp.downloader != null) {
            StartApp.downloader.destroy();
            StartApp.downloader = null;
        }
    }
}
