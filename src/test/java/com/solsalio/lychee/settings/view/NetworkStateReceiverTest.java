/*
 * Tests how the app reacts to connectivity broadcasts. Unfinished downloads stored in the database
 * go on when a network appears, within the simultaneous-download limit, and a large file on a
 * mobile network waits for Wi-Fi when that preference is on. Each test starts a local DownloadHost
 * and launches the browser through StartApp, then saves DownloadFile rows that point at the host.
 * A network change is faked by setting the active network on the shadow ConnectivityManager and
 * sending CONNECTIVITY_ACTION. The host's sent and gets records show which requests were made, and
 * release lets held work go on.
 */
package com.solsalio.lychee.settings.view;

import static com.solsalio.lychee.download.DownloadHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.browser.presenter.BrowserPresenter;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.download.DownloadHost;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    private MainActivity browser;
    /**
     * A fresh host is created before each test and closed after it.
     */
    private DownloadHost host;

    @Before
    public void setUp() throws Exception {
        host = new DownloadHost();
        browser = StartApp.launch();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private DownloadFile stored(String path, int status) {
        // Paths start with "/". substring(1) strips that slash for the local file name and title,
        // while host.url is given the full path.
        DownloadFile file = new DownloadFile(AndroidUtils.getMediaDirectory(browser) + File.separator + path.substring(1), host.url(path), path.substring(1), "mp4");
        file.setmFileStatus(status);
        // Saving the row puts it in the database, where the resume logic looks for unfinished
        // downloads.
        file.save();
        return file;
    }

    private void networkChanges(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo simulates having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        browser.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so the broadcast is handled only once the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whenTheNetworkComesBackTheUnfinishedDownloadsGoOnWithTheSetLimit() {
        // With a limit of 1, only one held download may run at a time.
        PreferenceHelper.setSimultaneousDownloads(browser, 1);
        DownloadFile earlier = stored("/file.mp4", DownloadFile.START);
        ((BrowserPresenter) browser.getSystemService("main")).startDownload(browser, earlier);
        waitFor(() -> DownloadHost.status(earlier) == DownloadFile.COMPLETE);
        DownloadFile failed = stored("/held1.mp4", DownloadFile.RETRY);
        DownloadFile paused = stored("/held2.mp4", DownloadFile.PAUSE);

        // With no network, neither the RETRY row nor the PAUSE row is started; both keep their
        // status.
        networkChanges(null);
        assertEquals(DownloadFile.RETRY, DownloadHost.status(failed));
        assertEquals(DownloadFile.PAUSE, DownloadHost.status(paused));

        networkChanges(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // After one send is counted, the 300 ms wait gives a second held download time to start if
        // the limit were ignored. Only one distinct /held path may have been requested by then.
        waitFor(() -> host.sent.get() == 1);
        long later = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(1, host.gets.stream().filter(path -> path.startsWith("/held")).distinct().count());

        // Once the host goes on, both held rows must reach COMPLETE, the second one only after the
        // first frees the single slot.
        host.release(100);
        waitFor(() -> DownloadHost.status(failed) == DownloadFile.COMPLETE && DownloadHost.status(paused) == DownloadFile.COMPLETE);
        // The paused download ends with the full DownloadHost.SIZE on disk.
        assertTrue(new File(paused.getmFilePath()).length() == DownloadHost.SIZE);
        assertEquals(2, host.gets.stream().filter("/file.mp4"::equals).count());
    }

    @Test
    public void onMobileDataALargeDownloadWaitsForWifiWhenLargeFilesAreKeptToWifi() {
        PreferenceHelper.setLargeFileOnWifiOnly(browser, true);
        // The row uses the file-huge path and is PENDING.
        DownloadFile large = stored("/file-huge.mp4", DownloadFile.PENDING);

        // On a mobile connection with large files kept to Wi-Fi, the 300 ms wait must pass with no
        // request to the host and no dialog shown.
        networkChanges(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        long later = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > later);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(host.gets.isEmpty());

        // Switching the active network to Wi-Fi lets the same download run to COMPLETE.
        networkChanges(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        waitFor(() -> DownloadHost.status(large) == DownloadFile.COMPLETE);
    }
}
