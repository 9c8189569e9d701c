/*
 * Robolectric tests drive ImageViewerActivity the way its callers open it: with the selected Media
 * under "imageFile" plus a parcelable list under "MEDIALIST", with the selected item only, or with
 * no extras at all. Without a list, the screen fills its list by scanning the media folder
 * asynchronously, so those tests poll until the adapter is set. The static helpers write small
 * files into that folder, build the intents, drain the main looper, and pick an item from a row's
 * popup menu before confirming the dialog that follows. Each test reads the presenter back through
 * getSystemService("imageviewer") and compares its media list with what the RecyclerView shows.
 * The tests then tap rows, delete, rotate to landscape and check the result returned on back.
 */
package com.solsalio.lychee.imageviewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solsalio.lychee.ads.TestHosts;
import com.solsalio.lychee.gallery.model.HttpFile;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.imageviewer.presenter.ImageViewerPresenter;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.privatedownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J20: the image viewer as the gallery and the browser open it (imageFile + MEDIALIST). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ImageViewerActivityTest {

    /** Writes an image into the private media folder, where the gallery keeps its files. */
    public static Media write(String name) throws IOException {
        // The file goes into the directory AndroidUtils.getMediaDirectory returns for the test
        // application, so a scan of that folder finds it; writing the same name twice overwrites
        // the earlier file.
        File file = new File(AndroidUtils.getMediaDirectory(RuntimeEnvironment.getApplication()), name);
        FileOutputStream out = new FileOutputStream(file);
        // Three bytes are enough because the tests only check which files are listed, their order
        // and whether they still exist.
        out.write(new byte[]{1, 2, 3});
        out.close();
        return Media.createMedia(file);
    }

    /**
     * When list is null, MEDIALIST is left out, which is how a caller that sends only the selected
     * file is simulated. Otherwise the list is copied into an ArrayList, because
     * Bundle.putParcelableArrayList takes that type.
     */
    public static Intent intent(Class<? extends Activity> type, String key, Media selected, List<Media> list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, selected);
        if (list != null) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("MEDIALIST", new ArrayList<>(list));
            intent.putExtras(args);
        }
        return intent;
    }

    public static void idle() {
        // Runs the tasks that are already due on the paused main looper without moving its clock,
        // so posts delayed into the future stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a row's popup menu, picks the item and confirms the dialog that follows. */
    public static void pickAndConfirm(View more, int itemId) {
        // The click only schedules the popup; idling lets it show before its content view is
        // searched.
        more.performClick();
        idle();
        // The popup's content view wraps its ListView, so findList walks the tree to reach it.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Every entry whose MenuItem id matches is clicked. If none matches, nothing is clicked,
        // and the confirmation step below then acts on whatever dialog was shown last, or throws
        // if there was none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        // The delete confirmation is expected to use the layout whose OK view has the id
        // dialog_cancel_download_okTxtView.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_download_okTxtView).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the view itself when it is a ListView, otherwise the first
     * ListView among its descendants, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test comes before the cast in the loop condition, so a plain View runs
        // zero iterations and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out; the tall
        // h2000dp screen from @Config keeps every row in these tests bound.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listShowsTheChosenImageFirstOpensItFullAndReportsADeleteToTheCaller() throws IOException {
        // b is the selected image; a comes before it in the list and a video comes after it.
        Media a = write("a.jpg"), b = write("b.png"), video = write("c.mp4");
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class,
                intent(ImageViewerActivity.class, "imageFile", b, Arrays.asList(a, b, video))).setup();
        idle();
        ImageViewerActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.imageListRecyclerView);
        ImageViewerPresenter presenter = (ImageViewerPresenter) activity.getSystemService("imageviewer");

        // The selected image moves to the front and the .mp4 is left out, so [a, b, video] with b
        // selected becomes [b, a].
        assertEquals(Arrays.asList(b, a), presenter.getMedia());
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 0 is b. Robolectric only records the started intent, so the detail screen is built
        // by hand from it.
        row(list, 0, R.id.mainImg).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerDetailActivity.class.getName(), detail.getComponent().getClassName());
        ImageViewerDetailActivity full = Robolectric.buildActivity(ImageViewerDetailActivity.class, detail).setup().get();
        assertEquals(b.getFile(), full.getMedia().getFile());
        // A tap on the expanded image finishes the detail screen.
        full.findViewById(R.id.expanded_image).performClick();
        assertTrue(full.isFinishing());

        // Row 1 is a; the delete removes its file from disk as well as from the presenter and the
        // adapter.
        pickAndConfirm(row(list, 1, R.id.imgMore), R.id.action_delete);
        assertFalse(a.getFile().exists());
        assertEquals(Arrays.asList(b), presenter.getMedia());
        assertEquals(1, list.getAdapter().getItemCount());

        // In landscape the single image replaces the list.
        RuntimeEnvironment.setQualifiers("+land");
        // Changing qualifiers alone does not notify the activity; configurationChange hands it the
        // new landscape configuration.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewerLayoutLand).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        // Back after a delete finishes with RESULT_OK and isImageDeleted set to true, which is how
        // the delete is reported to the caller.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isImageDeleted", false));
    }

    @Test
    public void fromTheDownloadsScreenTheFolderIsScannedAndALaterDeleteTakesTheRowItWasAskedFor() throws Exception {
        // Only a is kept for assertions; the other files exist so that the folder scan has
        // something to find.
        Media a = write("a.jpg");
        write("b.jpg");
        write("c.jpg");
        write("clip.mp4");
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class,
                intent(ImageViewerActivity.class, "imageFile", a, null)).setup();
        RecyclerView list = controller.get().findViewById(R.id.imageListRecyclerView);
        // With no MEDIALIST the list comes from the asynchronous folder scan, so the test polls
        // until an adapter is attached.
        TestHosts.until(() -> list.getAdapter() != null);
        ImageViewerPresenter presenter = (ImageViewerPresenter) controller.get().getSystemService("imageviewer");
        // A copy is taken because the presenter's list shrinks as rows are deleted.
        List<Media> shown = new ArrayList<>(presenter.getMedia());
        // Three images are shown, the .mp4 is not, and the selected a comes first.
        assertEquals(3, shown.size());
        assertEquals(a.getFile(), shown.get(0).getFile());

        pickAndConfirm(row(list, 0, R.id.imgMore), R.id.action_delete);
        // The row bound at position 2 is now at 1: its menu deletes that row, not a stale index.
        View lastMore = row(list, 1, R.id.imgMore);
        // After the first delete the presenter holds [shown1, shown2]. Row 1 is therefore shown2,
        // so deleting it must leave only shown1 and remove shown2's file.
        pickAndConfirm(lastMore, R.id.action_delete);

        assertEquals(Arrays.asList(shown.get(1)), presenter.getMedia());
        assertFalse(shown.get(2).getFile().exists());
        assertTrue(shown.get(1).getFile().exists());
    }

    @Test
    public void fromTheBrowserTheWebImageComesFirstWithoutARowMenu() throws IOException {
        // The HttpFile wraps a path built from the URL and carries the URL separately; nothing
        // exists on disk for it.
        HttpFile web = new HttpFile(new File("http://example.com/cat.jpg"));
        web.setUrl("http://example.com/cat.jpg");
        Media saved = write("a.jpg");
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                intent(ImageViewerActivity.class, "imageFile", web, Arrays.asList(saved))).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.imageListRecyclerView);

        // The web image passed as the selected item comes first and stays in the list even though
        // it is not in the media folder.
        assertEquals(Arrays.asList(web, saved), ((ImageViewerPresenter) activity.getSystemService("imageviewer")).getMedia());
        // The remote image's row hides its more button, so it has no delete menu; the saved file's
        // row keeps its button.
        assertEquals(View.GONE, row(list, 0, R.id.imgMore).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1, R.id.imgMore).getVisibility());
        row(list, 0, R.id.mainImg).performClick();
        // The detail intent carries the HttpFile itself under imageFile, with its URL intact.
        assertEquals("http://example.com/cat.jpg",
                ((HttpFile) shadowOf(activity).getNextStartedActivity().getParcelableExtra("imageFile")).getUrl());
    }

    @Test
    public void openedWithNoExtrasItScansTheFolderAndWithAdRowsTurnsToTheImageOfTheMarkedRow() throws Exception {
        write("a.jpg");
        write("b.jpg");
        write("c.jpg");
        // Native ads are switched on through a test flag; the finally block resets all flags so
        // later tests see the defaults.
        TestHosts.flag("ImageViewer_NativeAds_isActive", "true");
        try {
            ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)).setup();
            ImageViewerActivity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.imageListRecyclerView);
            TestHosts.until(() -> list.getAdapter() != null);
            ImageViewerPresenter presenter = (ImageViewerPresenter) activity.getSystemService("imageviewer");
            assertEquals(3, presenter.getMedia().size());
            // The default fixed position 2 puts an ad row between the second and the third image.
            assertEquals(4, list.getAdapter().getItemCount());

            // A scroll that settles marks the last row, the third image.
            list.smoothScrollBy(0, 1);
            // idleFor moves the looper clock forward one second, so the smooth scroll runs and
            // settles and the settle callback records a position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // 3 is an adapter position: the rows are image 0, image 1, the ad, image 2. The last
            // image is therefore row 3 but media index 2.
            assertEquals(3, presenter.getPosition());
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
            idle();
            // In landscape the single image view holds an image-load request as its tag.
            Object request = activity.findViewById(R.id.imgLand).getTag();
            // Reflection reads the request's private field "model" to check that adapter row 3 was
            // mapped past the ad row to media index 2.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            assertEquals(presenter.getMedia().get(2).getFile(), model.get(request));
        } finally {
            TestHosts.resetFlags();
        }
    }
}
