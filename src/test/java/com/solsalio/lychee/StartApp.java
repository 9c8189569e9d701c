package com.solsalio.lychee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.gallery.migration.legacy.services.MigrationService;
import com.solsalio.lychee.gallery.service.ImportService;
import com.solsalio.privatedownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android does: LycheeApplication, then the launcher
 * activity. Opens -Durl=... through the address bar, prints what the screen shows and saves
 * target/screen.png. Run: mvn -B test -Dtest=StartApp [-Durl=example.com]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** FileDownloader's service, as hosted by the last {@link #hostServices()}. */
    public static ServiceController<FileDownloadService.SeparateProcessService> downloader;

    /**
     * Android's service manager and the device: the app's bound services answer bindService with
     * their binder, and the app's storage has a phone's free space.
     */
    public static void hostServices() {
        host(MigrationService.class);
        host(ImportService.class);
        downloader = host(FileDownloadService.SeparateProcessService.class);
        // Both sides share one process here, so one MessageSnapshotFlow: the service just took it
        // for its IPC side; the app's gate takes it back and gets the snapshots as through IPC.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // a phone's storage, 32 GB with 8 GB free in blocks of 4 KB: FileDownloader checks it
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 8 << 20, 2 << 20, 2 << 20);
    }

    /** Creates the service and hands its binder to every bindService for it. */
    public static <T extends Service> ServiceController<T> host(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        ServiceController<T> service = Robolectric.buildService(type, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.get().onBind(intent));
        return service;
    }

    /** The launcher activity, started as Android starts it, with the main looper run. */
    public static MainActivity launch() {
        hostServices();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the URL or words through the address bar, as the user types them and presses Go. */
    public static void open(MainActivity activity, String url) {
        EditText bar = activity.findViewById(R.id.activity_main_search_edittext);
        bar.setText(url);
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) {
            open(activity, url);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen of " + activity.getClass().getSimpleName());
        print(root);
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: " + png.getAbsolutePath());
        } catch (Throwable noGraphics) {
            System.out.println("== no picture: " + noGraphics);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + " " + id + ": " + text.getText()
                    + (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
        } else if (view instanceof WebView) {
            System.out.println("WebView " + id + ": " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view.isClickable() || view.getContentDescription() != null) {
            System.out.println(view.getClass().getSimpleName() + " " + id
                    + (view.getContentDescription() != null ? ": " + view.getContentDescription() : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
