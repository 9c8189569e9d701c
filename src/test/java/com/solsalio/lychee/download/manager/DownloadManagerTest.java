/*
 * Robolectric tests drive downloads end to end against `DownloadHost`'s loopback server, going
 * through the browser's media dialog and the large-file-on-Wi-Fi-only preference. Each test builds
 * the host first, because its constructor clears `FileDownloader`'s leftover process-wide state,
 * and only then launches the app. Progress is observed with `waitFor`, which pumps the main looper
 * while callbacks arrive from download threads. Stored status is read back through
 * `DownloadHost.status`.
 */
package com.solsalio.lychee.download.manager;

import static com.solsalio.lychee.download.DownloadHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.download.DownloadHost;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.download.view.DownloadActivity;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.privatedownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private MainActivity activity;
    private DownloadHost host;

    @Before
    public void setUp() throws Exception {
        // The host must exist before the launch: its reset has to run before `StartApp` hosts the
        // download service.
        host = new DownloadHost();
        activity = StartApp.launch();
    }

    @After
    public void tearDown() {
        // `close` releases any held quarters so blocked responses end, unbinds the service and
        // stops the server.
        host.close();
    }

    @Test
    public void aFileFromTheMediaDialogDownloadsWithItsNotificationThenIsCountedAndVibrates() throws Exception {
        // `commit` writes the preference synchronously, so completion will vibrate.
        PreferenceHelper.getDefaultPreferences(activity).edit().putBoolean(activity.getString(R.string.pref_vibration), true).commit();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // a page offers the video and the media dialog downloads it, with the services the start hosts
        StartApp.open(activity, host.url("/videos.html"));
        ViewGroup tabs = activity.findViewById(R.id.activity_main_webview_container_rly);
        waitFor(() -> tabs.getChildCount() > 0);
        // The last child is the tab just opened.
        WebView page = (WebView) tabs.getChildAt(tabs.getChildCount() - 1);
        // Calls the page's download listener directly, as a page offering `/held.mp4` of `SIZE`
        // bytes would.
        shadowOf(page).getDownloadListener().onDownloadStart(host.url("/held.mp4"), "ua", "", "video/mp4", DownloadHost.SIZE);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_options_optionTwoLly).performClick();
        // This is the only download stored in this test.
        DownloadFile file = DownloadManager.getInstance().loadAll().get(0);
        // `/held.mp4` sends its first quarter (16384 of 65536 bytes) without a permit and then
        // blocks. The download is therefore mid-transfer, still `PENDING`, with its notification
        // showing.
        waitFor(() -> host.sent.get() == 1 && !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(DownloadFile.PENDING, DownloadHost.status(file));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("held.mp4", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DownloadActivity.class.getName(), tap.getComponent().getClassName());

        // Three permits release the remaining three quarters, and 4 × 16384 = `SIZE`.
        host.release(3);
        waitFor(() -> DownloadHost.status(file) == DownloadFile.COMPLETE);
        // Each body byte is `(byte) i`, so a missing, duplicated or misordered chunk fails this
        // comparison.
        assertArrayEquals(host.body, Files.readAllBytes(new File(file.getmFilePath()).toPath()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        TextView badge = activity.findViewById(R.id.downloadsCounter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void onMobileDataWithLargeFilesOnWifiOnlyTheSizeDecides() {
        // The network is left unchanged here, unlike the Wi-Fi test, which sets an active Wi-Fi
        // network.
        PreferenceHelper.setLargeFileOnWifiOnly(activity, true);

        // no size known (HEAD refused, no length): not large, queued
        DownloadFile sizeless = host.download(activity, "/sizeless.mp4");
        waitFor(() -> DownloadHost.status(sizeless) == DownloadFile.COMPLETE);
        assertNull(ShadowDialog.getLatestDialog());

        // above 100 MB: asked first; "no thanks" parks it at pending, nothing is fetched
        DownloadFile declined = host.download(activity, "/huge.mp4");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_download_backTxtView).performClick();
        assertEquals(DownloadFile.PENDING, DownloadHost.status(declined));
        // `gets` records only non-HEAD requests, so this proves the file itself was never
        // requested.
        assertFalse(host.gets.contains("/huge.mp4"));

        // confirmed: the preference goes off and the download is queued; the server's 404 fails it
        ShadowDialog.reset();
        DownloadFile confirmed = host.download(activity, "/huge.mp4");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // `/huge.mp4` has no GET body on the server and answers 404, which ends the download in
        // `RETRY` with no file left behind.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_download_okTxtView).performClick();
        assertFalse(PreferenceHelper.isLargeFileOnWifiOnly(activity));
        waitFor(() -> DownloadHost.status(confirmed) == DownloadFile.RETRY);
        assertTrue(host.gets.contains("/huge.mp4"));
        assertFalse(new File(confirmed.getmFilePath()).exists());
    }

    @Test
    public void onWifiNothingIsAskedEvenForALargeFile() {
        PreferenceHelper.setLargeFileOnWifiOnly(activity, true);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes Wi-Fi the active connected network, so the size check asks nothing.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        DownloadFile file = host.download(activity, "/huge.mp4");
        // Reaching `RETRY` via the server's 404 shows the request went out without a dialog.
        waitFor(() -> DownloadHost.status(file) == DownloadFile.RETRY);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
