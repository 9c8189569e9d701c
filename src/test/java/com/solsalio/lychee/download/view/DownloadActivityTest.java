/*
 * Drives the downloads screen under Robolectric against a local DownloadHost, checking rows,
 * database records and files on disk. The host serves file bodies and can hold them until
 * released. Each test starts a fresh host and launches the browser, then starts downloads through
 * the host. It opens the screen by clicking the browser's downloads button, so the list is built
 * from the saved DownloadFile records. waitFor polls conditions that depend on download threads,
 * and looper idling runs what the screen posts to the main thread.
 */
package com.solsalio.lychee.download.view;

import static com.solsalio.lychee.download.DownloadHost.SIZE;
import static com.solsalio.lychee.download.DownloadHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.download.DownloadHost;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.download.view.adapter.DownloadAdapter;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.videoplayer.view.VideoPlayerActivity;
import com.solsalio.privatedownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private MainActivity browser;
    private DownloadHost host;

    @Before
    public void setUp() throws Exception {
        // A new host for each test; tearDown closes it so no server outlives its test.
        host = new DownloadHost();
        browser = StartApp.launch();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The downloads screen as the browser's downloads button opens it. */
    private DownloadActivity openDownloads() {
        browser.findViewById(R.id.downloadsLayout).performClick();
        // The click only records the intent; building the activity from that recorded intent and
        // running setup takes it through create, start and resume.
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // Idling the main looper runs the list load the screen posts, so rows exist before a
        // caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The file's position in the list, or -1. */
    private static int position(RecyclerView list, DownloadFile file) {
        List<DownloadFile> files = ((DownloadAdapter) list.getAdapter()).getFiles();
        for (int i = 0; i < files.size(); i++) {
            // Matches by database id rather than object identity, since the adapter holds its own
            // DownloadFile objects; null entries are skipped.
            if (files.get(i) != null && files.get(i).getId().equals(file.getId())) {
                return i;
            }
        }
        return -1;
    }

    private static View row(DownloadActivity screen, DownloadFile file) {
        RecyclerView list = screen.findViewById(R.id.activity_download_recyclerView);
        int at = position(list, file);
        // Null both when the file is not listed and when its row is not laid out, such as after
        // scrolling away.
        RecyclerView.ViewHolder holder = at < 0 ? null : list.findViewHolderForAdapterPosition(at);
        return holder == null ? null : holder.itemView;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.item_download_list_mediaDescriptionTxtView)).getText().toString();
    }

    @Test
    public void theScreenFollowsARunningDownloadThatIsPausedResumedAndOpened() throws Exception {
        DownloadFile file = host.download(browser, "/held.mp4");
        // Waits until the host has answered one request, so the download is running and held
        // before the screen opens.
        waitFor(() -> host.sent.get() == 1);
        DownloadActivity screen = openDownloads();

        // Lets part of the body through so the progress bar moves.
        host.release(1);
        View row = row(screen, file);
        ProgressBar bar = row.findViewById(R.id.item_download_list_progressBar);
        waitFor(() -> bar.getProgress() > 0);
        // The bar's maximum is the whole body size, and the row text shows the bytes so far over
        // the 64 KB total.
        assertEquals(SIZE, bar.getMax());
        assertTrue(shown(row, R.id.item_download_list_progressBar));
        assertTrue(text(row), text(row).matches(screen.getString(R.string.downloading_row) + " .+/64 KB"));
        assertTrue(shown(row, R.id.item_download_list_imgViewPause));

        row.findViewById(R.id.item_download_list_imgViewPause).performClick();
        waitFor(() -> shown(row, R.id.item_download_list_imgViewPlay));
        // Reads the record back from the database to check that the pause was saved with the
        // progress so far and the total.
        DownloadFile paused = DownloadFile.findById(DownloadFile.class, file.getId());
        assertEquals(DownloadFile.PAUSE, paused.getmFileStatus());
        assertTrue(paused.getmSoFar() > 0);
        assertEquals(SIZE, paused.getmTotal());

        // the paused connection still waits for data; with some it sees the pause and ends
        host.release(1);
        // A fixed half second by the clock lets the old connection end before resuming, so its
        // data cannot land after the new request starts.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        row.findViewById(R.id.item_download_list_imgViewPlay).performClick();
        // Releases enough for the resumed request to finish; the row then swaps the progress bar
        // for the preview and shows only the size.
        host.release(100);
        waitFor(() -> shown(row, R.id.item_download_list_framePreview));
        assertEquals("64 KB", text(row));
        assertEquals(DownloadFile.COMPLETE, DownloadHost.status(file));
        // The saved file must match the served body byte for byte, so resuming neither repeated
        // nor dropped any part.
        assertArrayEquals(host.body, Files.readAllBytes(new File(file.getmFilePath()).toPath()));

        // Tapping a completed video row starts the video player.
        row.performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedDownloadIsRetriedARowRemovedAndTheCompletedCleared() {
        // While down is set the first download ends in RETRY; the second is started after the flag
        // is cleared and completes.
        host.down = true;
        DownloadFile failed = host.download(browser, "/file1.mp4");
        waitFor(() -> DownloadHost.status(failed) == DownloadFile.RETRY);
        host.down = false;
        DownloadFile done = host.download(browser, "/file2.mp4");
        waitFor(() -> DownloadHost.status(done) == DownloadFile.COMPLETE);
        DownloadActivity screen = openDownloads();

        View failedRow = row(screen, failed);
        assertEquals(screen.getString(R.string.download_failed), text(failedRow));
        failedRow.findViewById(R.id.item_download_list_imgViewRefresh).performClick();
        // Retrying from the row restarts the download on the same record, and the same row view
        // turns to the preview.
        waitFor(() -> DownloadHost.status(failed) == DownloadFile.COMPLETE && shown(failedRow, R.id.item_download_list_framePreview));

        row(screen, done).findViewById(R.id.item_download_list_imgViewGoCancel).performClick();
        // Both the cancel and the clear action confirm through the same dialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_download_okTxtView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DownloadFile.findById(DownloadFile.class, done.getId()));
        assertNull(row(screen, done));

        Toolbar toolbar = screen.findViewById(R.id.toolbar_activity_download_id);
        // Clear is offered while entries remain; after it no record is left, the retried download
        // included, and the screen switches to its empty layout.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_download_action_clear).isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_download_action_clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_download_okTxtView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DownloadFile.count(DownloadFile.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_download_lly).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_download_recyclerView).getVisibility());
    }

    @Test
    public void aRunningDownloadScrolledOutOfSightPaintsNoOtherRow() {
        // Thirty paused records fill the list so the running download's row can be scrolled off
        // screen.
        for (int i = 0; i < 30; i++) {
            DownloadFile other = new DownloadFile(AndroidUtils.getMediaDirectory(browser) + "/old" + i + ".mp4", host.url("/old.mp4"), "old.mp4", "mp4");
            other.setmFileStatus(DownloadFile.PAUSE);
            other.save();
        }
        DownloadFile file = host.download(browser, "/held.mp4");
        waitFor(() -> host.sent.get() == 1);
        DownloadActivity screen = openDownloads();
        RecyclerView list = screen.findViewById(R.id.activity_download_recyclerView);
        // With no view cache, rows leaving the screen are recycled at once into other positions,
        // which is the case this test checks.
        list.setItemViewCacheSize(0);

        // Ten 100 pixel scrolls, each followed by a layout pass from the looper.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.release(100);
        waitFor(() -> DownloadHost.status(file) == DownloadFile.COMPLETE);
        List<DownloadFile> files = ((DownloadAdapter) list.getAdapter()).getFiles();
        // Every row on screen that belongs to another file must still hide the preview, so updates
        // for the finished download did not paint a recycled row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            DownloadFile shown = files.get(list.getChildAdapterPosition(child));
            if (shown == null || !file.getId().equals(shown.getId())) {
                assertEquals(View.GONE, child.findViewById(R.id.item_download_list_framePreview).getVisibility());
            }
        }
        // back to the file's row: rows saved in the same millisecond keep their saving order
        list.scrollToPosition(position(list, file));
        // Scrolling only requests the move; polling waits until the row is bound again.
        waitFor(() -> row(screen, file) != null);
        assertTrue(shown(row(screen, file), R.id.item_download_list_framePreview));
    }
}
