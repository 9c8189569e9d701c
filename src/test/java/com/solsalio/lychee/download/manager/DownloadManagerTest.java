package com.solsalio.lychee.download.manager;

import static com.solsalio.lychee.download.DownloadHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.browser.presenter.BrowserPresenter;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.download.DownloadHost;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.privatedownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private MainActivity activity;
    private DownloadHost host;

    @Before
    public void setUp() throws Exception {
        activity = StartApp.launch();
        host = new DownloadHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** As the browser's media dialog does it. */
    private DownloadFile download(String path) {
        String name = path.substring(1);
        DownloadFile file = new DownloadFile(AndroidUtils.getMediaDirectory(activity) + File.separator + name, host.url(path), name, "mp4");
        file.setmFileStatus(0);
        BrowserPresenter presenter = (BrowserPresenter) activity.getSystemService("main");
        presenter.addDownload(file);
        presenter.startDownload(activity, file);
        return file;
    }

    private static int status(DownloadFile file) {
        return DownloadFile.findById(DownloadFile.class, file.getId()).getmFileStatus();
    }

    @Test
    public void aFileFromTheMediaDialogIsWrittenStoredCountedAndVibrates() throws Exception {
        PreferenceHelper.getDefaultPreferences(activity).edit().putBoolean(activity.getString(R.string.pref_vibration), true).commit();

        DownloadFile file = download("/file.mp4");
        waitFor(() -> status(file) == DownloadFile.COMPLETE);

        assertArrayEquals(host.body, Files.readAllBytes(new File(file.getmFilePath()).toPath()));
        TextView badge = activity.findViewById(R.id.downloadsCounter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }
}
