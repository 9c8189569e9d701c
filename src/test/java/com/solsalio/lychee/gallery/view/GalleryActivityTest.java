/*
 * Drives the private gallery screen under Robolectric with media files the test writes into the
 * app's media directory. It opens the screen from the browser menu or directly and checks its
 * grid, dialogs, started activities and services. The grid is read from the presenter the activity
 * hands out as a system service, as section titles followed by file names. Background loaders are
 * flushed with settle, which alternates looper idling with short sleeps. Tests cover date grouping
 * and sorting, selection with export and delete, failures partway through a run, importing from a
 * content provider and the camera, and moving a legacy library.
 */
package com.solsalio.lychee.gallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.gallery.migration.dpb.activity.BaseMigrationActivity;
import com.solsalio.lychee.gallery.migration.legacy.services.MigrationService;
import com.solsalio.lychee.gallery.model.DescendingTimeComparator;
import com.solsalio.lychee.gallery.model.Folder;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.presenter.GalleryPresenter;
import com.solsalio.lychee.gallery.service.ImportService;
import com.solsalio.lychee.imageviewer.view.ImageViewerActivity;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DayDate;
import com.solsalio.lychee.videoplayer.view.VideoPlayerActivity;
import com.solsalio.privatedownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J16-J19: the private gallery, driven as the user drives it, with media files the test writes. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Milliseconds in a day, used to date files some days back.
     */
    private static final long DAY = 86400000L;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setLength gives the file its size without writing content, so even a 25 MB file is quick to
     * make; the modified time then decides its grid day.
     */
    private static File write(File dir, String name, long length, long modified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        file.setLastModified(modified);
        return file;
    }

    private static File media(String name) {
        // Where the gallery keeps its files, so imports and migrations can be checked by name.
        return new File(AndroidUtils.getMediaDirectory(app()), name);
    }

    /** Lets the loaders' background threads finish and runs what they post to the main looper. */
    private static void settle() {
        // Fifteen rounds of idling and a 15 ms sleep give background work about a quarter second,
        // and after each sleep they run whatever it posted back.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static GalleryActivity open() {
        StartApp.hostServices();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        settle();
        return gallery;
    }

    private static GalleryPresenter presenter(GalleryActivity gallery) {
        // The activity answers the "gallery" service name with its presenter, which holds the grid
        // items.
        return (GalleryPresenter) gallery.getSystemService("gallery");
    }

    /** Section titles, and media file names, in grid order. */
    private static List<String> grid(GalleryActivity gallery) {
        List<String> out = new ArrayList<>();
        for (Object item : presenter(gallery).getItems()) {
            // Section rows are marked with "# " so one list of strings shows headers and files in
            // their order.
            out.add(item instanceof Folder ? "# " + ((Folder) item).getName() : ((Media) item).getFile().getName());
        }
        return out;
    }

    private static View row(GalleryActivity gallery, int position) {
        RecyclerView list = gallery.findViewById(R.id.fileList);
        // A RecyclerView outside a window has no size; measuring and laying it out at 1080 by 1920
        // binds the view holders so a position can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean checked(GalleryActivity gallery, int position) {
        // Reads the selection box of a bound row, so it shows what the user sees rather than the
        // presenter's state.
        return ((CheckBox) row(gallery, position).findViewById(R.id.chkSelected)).isChecked();
    }

    private static void clickInDialog(int id) {
        // Clicks a button in the newest dialog, then lets the work it starts finish.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    private static Intent startedService(Class<?> type) {
        // Each call takes the next recorded service start, so intents before the match are
        // consumed and a later call will not see them.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static boolean showsText(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /**
     * Collects the text of every TextView under the view, depth first, so a message shown anywhere
     * on screen can be found.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void filesRowOpensTheGridGroupedByDateTapsOpenTheViewersAndAFinishedDownloadRegroups() throws Exception {
        long now = System.currentTimeMillis();
        // One file from today and one from three days ago give two date sections.
        write(new File(AndroidUtils.getMediaDirectory(app())), "beach.jpg", 10, now);
        write(new File(AndroidUtils.getMediaDirectory(app())), "clip.mp4", 10, now - 3 * DAY);
        MainActivity main = StartApp.launch();
        // The files option sits in the popup from the settings button; its click records the
        // gallery intent, which the test then builds.
        main.findViewById(R.id.activity_main_settings_imgView).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_popup_window_files_option).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        settle();

        List<String> grid = grid(gallery);
        // Position 0 is the "Today" header; the older day is titled by abbreviated month and day
        // of month, so the two files sit at positions 1 and 3.
        assertEquals(Arrays.asList("# Today", "beach.jpg", "# " + String.format("%tb %<td", now - 3 * DAY), "clip.mp4"), grid);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fileList).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.activity_gallery_loading).getVisibility());

        row(gallery, 1).findViewById(R.id.files_row_framelayout).performClick();
        Intent image = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
        // The image viewer gets the tapped file and a list of the two media items, without the
        // section rows.
        assertEquals("beach.jpg", ((Media) image.getParcelableExtra("imageFile")).getFile().getName());
        assertEquals(2, image.getParcelableArrayListExtra("MEDIALIST").size());
        row(gallery, 3).findViewById(R.id.files_row_framelayout).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        // A new file for today, then the download manager's private finished listener is called
        // through reflection; the grid reloads to five items with the new file under Today.
        write(new File(AndroidUtils.getMediaDirectory(app())), "song.mp4", 10, now);
        Field listener = DownloadManager.class.getDeclaredField("finishedListener");
        listener.setAccessible(true);
        ((DownloadManager.DownloadFinishedListener) listener.get(DownloadManager.getInstance())).onFinished();
        settle();
        assertEquals(5, grid(gallery).size());
        assertTrue(grid(gallery).contains("song.mp4"));
    }

    @Test
    public void theNewestDayComesFirstAndADayEqualsItself() {
        DescendingTimeComparator order = new DescendingTimeComparator();
        DayDate today = new DayDate(System.currentTimeMillis());
        // A negative result means the later day sorts first.
        assertTrue(order.compare(today, new DayDate(today.getMillis() - DAY)) < 0);
        assertEquals(0, order.compare(today, new DayDate(today.getMillis())));
    }

    @Test
    public void eachSortRegroupsEveryFileEvenFromACollapsedSectionAndIsKept() throws Exception {
        long now = System.currentTimeMillis();
        File dir = new File(AndroidUtils.getMediaDirectory(app()));
        // At 25 MB the file falls in the "20 MB to 60 MB" size section.
        write(dir, "big.mp4", 25L * 1024 * 1024, now);
        write(dir, "small.jpg", 10, now - 3 * DAY);
        GalleryActivity gallery = open();
        // Two date sections with one file each.
        assertEquals(4, grid(gallery).size());

        shadowOf(gallery).clickMenuItem(R.id.action_sort_by_kind);
        settle();
        assertEquals(Arrays.asList("# Images", "small.jpg", "# Videos", "big.mp4"), grid(gallery));

        // Collapse the "Videos" section, then sort: its video must still be grouped.
        ((android.widget.CheckBox) row(gallery, 2).findViewById(R.id.toggle_button_section)).setChecked(false);
        // Collapsing hides the section's file but keeps its header.
        assertEquals(3, grid(gallery).size());
        shadowOf(gallery).clickMenuItem(R.id.action_sort_by_size);
        settle();
        // Both files are regrouped, so sorting works from every file and not only from the rows
        // shown.
        assertEquals(Arrays.asList("# 20 MB to 60 MB", "big.mp4", "# Smaller than 20 MB", "small.jpg"), grid(gallery));

        gallery.finish();
        // A freshly opened screen keeps the last sort.
        assertEquals(Arrays.asList("# 20 MB to 60 MB", "big.mp4", "# Smaller than 20 MB", "small.jpg"), grid(open()));
    }

    @Test
    public void selectionModeExportsToThePublicFoldersAndDeletesFilesWithTheirDownloadRows() throws Exception {
        long now = System.currentTimeMillis();
        File photo = write(new File(AndroidUtils.getMediaDirectory(app())), "photo.jpg", 10, now);
        File movie = write(new File(AndroidUtils.getMediaDirectory(app())), "movie.mp4", 20, now);
        // A download record for the movie's path lets the delete check that the record goes with
        // the file.
        DownloadFile download = new DownloadFile(movie.getAbsolutePath(), "http://localhost/movie.mp4", "movie.mp4", "video");
        download.setmFileStatus(4);
        DownloadFile.save(download);
        GalleryActivity gallery = open();

        // A long press enters selection mode and shows the edit toolbar.
        row(gallery, 1).findViewById(R.id.files_row_framelayout).performLongClick();
        assertTrue(presenter(gallery).isSelecting());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.toolbar_activity_gallery_edit).getVisibility());
        shadowOf(gallery).clickMenuItem(R.id.action_select_all);
        assertEquals(2, gallery.getSelectedItems().size());
        assertTrue(checked(gallery, 1) && checked(gallery, 2));
        // The toolbar title counts the selected files.
        assertEquals("2 selected", gallery.getSupportActionBar().getTitle().toString());
        shadowOf(gallery).clickMenuItem(R.id.action_deselect_all);
        assertFalse(checked(gallery, 1) || checked(gallery, 2));
        // In selection mode a tap on the edit frame toggles that row.
        row(gallery, 2).findViewById(R.id.files_row_edit_framelayout).performClick();
        assertEquals("1 selected", gallery.getSupportActionBar().getTitle().toString());
        // A long press on the row already selected keeps it selected once.
        row(gallery, 2).findViewById(R.id.files_row_framelayout).performLongClick();
        assertEquals(1, gallery.getSelectedItems().size());
        shadowOf(gallery).clickMenuItem(R.id.action_select_all);

        // Export asks for confirmation, then copies each file into the public folder for its kind,
        // videos to Movies and images to Pictures; the lengths show the content was copied.
        shadowOf(gallery).clickMenuItem(R.id.action_export);
        clickInDialog(R.id.dialog_cancel_download_okTxtView);
        assertEquals(20, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "movie.mp4").length());
        assertEquals(10, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.jpg").length());
        assertTrue(showsText(gallery, "2 " + gallery.getString(R.string.files_exported)));
        // A finished export clears the selection.
        assertTrue(gallery.getSelectedItems().isEmpty());

        shadowOf(gallery).clickMenuItem(R.id.action_select_all);
        shadowOf(gallery).clickMenuItem(R.id.action_delete);
        clickInDialog(R.id.dialog_cancel_download_okTxtView);
        // Deleting removes the files and the matching download record, closes the progress dialog
        // and leaves the empty-state layout.
        assertFalse(photo.exists() || movie.exists());
        assertNull(DownloadFile.findByFilePath(movie.getAbsolutePath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.noFilesLayout).getVisibility());
        assertTrue(showsText(gallery, gallery.getString(R.string.file_deleted)));
    }

    @Test
    public void aFileThatCannotBeDeletedOrExportedEndsTheRunAndIsReported() throws Exception {
        long now = System.currentTimeMillis();
        File gone = write(new File(AndroidUtils.getMediaDirectory(app())), "gone.jpg", 10, now);
        write(new File(AndroidUtils.getMediaDirectory(app())), "kept.jpg", 10, now);
        GalleryActivity gallery = open();
        row(gallery, 1).findViewById(R.id.files_row_framelayout).performLongClick();
        shadowOf(gallery).clickMenuItem(R.id.action_select_all);
        // The file is removed from disk after it was selected, so both runs meet a missing file.
        assertTrue(gone.delete());

        shadowOf(gallery).clickMenuItem(R.id.action_export);
        clickInDialog(R.id.dialog_cancel_download_okTxtView);
        // The other file is still exported, and the run ends with the count of files copied.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kept.jpg").exists());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gone.jpg").exists());
        // The singular message, since one file was copied.
        assertTrue(showsText(gallery, gallery.getString(R.string.file_exported)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(gallery).clickMenuItem(R.id.action_select_all);
        shadowOf(gallery).clickMenuItem(R.id.action_delete);
        clickInDialog(R.id.dialog_cancel_download_okTxtView);
        // The failed delete closes the progress dialog and reloads the grid.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The reload drops the missing file from the grid.
        assertFalse(grid(gallery).contains("gone.jpg"));
    }

    @Test
    public void aFailedDeleteStillDeletesTheOtherFilesAndTheGridShowsWhatIsLeft() throws Exception {
        long now = System.currentTimeMillis();
        File dir = new File(AndroidUtils.getMediaDirectory(app()));
        File gone = write(dir, "gone.jpg", 10, now);
        // Distinct modified times keep the three in a fixed order with the missing file first.
        File second = write(dir, "second.jpg", 10, now - 1000);
        File third = write(dir, "third.jpg", 10, now - 2000);
        GalleryActivity gallery = open();
        row(gallery, 1).findViewById(R.id.files_row_framelayout).performLongClick();
        shadowOf(gallery).clickMenuItem(R.id.action_select_all);
        assertTrue(gone.delete());
        // Both schedulers run in place, so the screen handles the failure while the delete run
        // goes on, as it can on a phone.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override public Scheduler getMainThreadScheduler() { return Schedulers.immediate(); }
        });
        AndroidSchedulers.reset();
        try {
            shadowOf(gallery).clickMenuItem(R.id.action_delete);
            clickInDialog(R.id.dialog_cancel_download_okTxtView);
        } finally {
            // The hooks are global; resetting them in finally keeps later tests on the normal
            // schedulers even if the delete throws.
            RxJavaHooks.reset();
            RxAndroidPlugins.getInstance().reset();
            AndroidSchedulers.reset();
        }
        assertFalse(second.exists() || third.exists());
        // Nothing is left, so the grid holds no header either.
        assertEquals(Arrays.asList(), grid(gallery));
    }

    /**
     * Answers the type of content://picker/<type>/<subtype>/<id>, and hands its file as a file
     * descriptor, as the picking app's provider would.
     */
    public static class PickerProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return uri.getPathSegments().get(0) + "/" + uri.getPathSegments().get(1); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the cache file named by the last segment, where picked wrote it.
            return ParcelFileDescriptor.open(new File(app().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The import does not use the other operations, so they return nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Uri picked(String path, int bytes) throws Exception {
        Uri uri = Uri.parse("content://picker/" + path);
        // Writes a file of the given size under the URI's last path segment so the provider can
        // open it.
        write(app().getCacheDir(), uri.getLastPathSegment(), bytes, System.currentTimeMillis());
        return uri;
    }

    private static Intent chooseImportOption(GalleryActivity gallery, int option) {
        shadowOf(gallery).clickMenuItem(R.id.action_import);
        settle();
        clickInDialog(option);
        // The chosen option starts an activity for result; its intent is returned so the test can
        // answer it.
        return shadowOf(gallery).getNextStartedActivityForResult().intent;
    }

    @Test
    public void importCopiesPickedFilesAPhotoAndAVideoIntoThePrivateFolder() throws Exception {
        // Permissions are granted first so the import and camera options start their intents.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registers the provider under the authority "picker" so the content URIs resolve to it.
        Robolectric.setupContentProvider(PickerProvider.class, "picker");
        GalleryActivity gallery = open();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.noFilesLayout).getVisibility());

        Intent pick = chooseImportOption(gallery, R.id.dialog_three_options_optionOneLly);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent picked = new Intent();
        // Two items go in as ClipData, the form a multiple pick returns.
        picked.setClipData(ClipData.newRawUri("", picked("image/jpeg/41", 3000)));
        picked.getClipData().addItem(new ClipData.Item(picked("video/mp4/42", 5)));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, picked);
        // Advances the clock half a second to run delayed posts, then lets the import thread
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertNotNull(startedService(ImportService.class));
        // Each copy is named by its last path segment with the extension of its type, and it keeps
        // its size.
        assertEquals(3000, media("41.jpg").length());
        assertEquals(5, media("42.mp4").length());
        assertTrue(showsText(gallery, "2 " + gallery.getString(R.string.files_imported)));

        Intent camera = chooseImportOption(gallery, R.id.dialog_three_options_optionTwoLly);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a small bitmap in the data extra.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, shot);
        settle();

        Intent video = chooseImportOption(gallery, R.id.dialog_three_options_optionThreeLly);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // A video capture returns a URI, which is copied like a picked file.
        shadowOf(gallery).receiveResult(video, Activity.RESULT_OK, new Intent().setData(picked("video/mp4/1234", 7000)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertEquals(7000, media("1234.mp4").length());

        List<String> grid = grid(gallery);
        // All four files are from today, so there is one header and four files; the camera photo's
        // name starts with IMG_ at any file position.
        assertEquals(5, grid.size());
        assertTrue(grid.containsAll(Arrays.asList("41.jpg", "42.mp4", "1234.mp4")));
        assertTrue(grid.toString(), grid.get(1).startsWith("IMG_") || grid.get(2).startsWith("IMG_") || grid.get(3).startsWith("IMG_") || grid.get(4).startsWith("IMG_"));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fileList).getVisibility());

        // The screen was recreated while the camera was open; the photo arrives before the
        // service is connected again.
        GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class).create().start().get();
        // The result is handed straight to onActivityResult, as it would be delivered after the
        // recreation.
        again.onActivityResult(3, Activity.RESULT_OK, shot);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertTrue(showsText(again, "1 " + gallery.getString(R.string.file_imported)));

        // The screen that started an import is collected as the job begins: the files are still copied.
        WeakReference<Context> screen = new WeakReference<>(again);
        int[] imported = {-1};
        // Calls the service directly with a weak reference that the listener clears at the first
        // step, as if the screen were collected.
        Robolectric.buildService(ImportService.class).create().get().importFiles(screen, Arrays.asList(picked("image/png/61", 9)), new ImportService.ImportListener() {
            @Override public void onProgress(int step, int max) { }
            @Override public void onProgress(long step, long max) { }
            @Override public void onStep(int type) { screen.clear(); }
            @Override public void onComplete(int result) { imported[0] = result; }
        });
        settle();
        assertEquals(9, media("61.png").length());
        // onComplete reports one imported file.
        assertEquals(1, imported[0]);
    }

    @Test
    public void theLegacyLibraryIsMovedWithItsStripDialogAndNotificationAndTheArchiveOpens() throws Exception {
        File legacy = new File(app().getFilesDir(), "legacy");
        legacy.mkdirs();
        // Legacy files are named by row id; "1t" has no row but must be gone from the folder too.
        write(legacy, "1", 11, 0);
        write(legacy, "1t", 1, 0);
        write(legacy, "2", 22, 0);
        write(legacy, "3", 33, 0);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath(MigrationService.databaseName), null);
        // Each row gives a file's directory, name and TYPE; the asserts below expect the first two
        // in the media folder and the third in the export directory.
        db.execSQL("CREATE TABLE F_TABLE (_id INTEGER PRIMARY KEY, DIRECTORY TEXT, NAME TEXT, TYPE INTEGER)");
        Object[][] rows = {{1, "beach.jpg", 0}, {2, "clip.mp4", 1}, {3, "notes.pdf", 2}};
        for (Object[] row : rows) {
            db.execSQL("INSERT INTO F_TABLE VALUES (?, ?, ?, ?)", new Object[]{row[0], legacy.getAbsolutePath(), row[1], row[2]});
        }
        db.close();

        GalleryActivity gallery = open();
        // With legacy data present the screen shows migration progress and starts
        // MigrationService.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.migration_progress_lly).getVisibility());
        Intent start = startedService(MigrationService.class);
        // Robolectric only records started services, so the command runs on the service instance
        // directly with the recorded intent.
        BaseMigrationActivity.migrationService.onStartCommand(start, 0, 1);
        settle();

        assertEquals(11, media("beach.jpg").length());
        assertEquals(22, media("clip.mp4").length());
        // The non-media file goes to the export directory and not into the grid.
        assertEquals(33, new File(AndroidUtils.getExportDirectory(app()), "notes.pdf").length());
        // The legacy folder is emptied and its database deleted.
        assertEquals(0, legacy.list().length);
        assertFalse(app().getDatabasePath(MigrationService.databaseName).exists());
        // No connection to the legacy database is left open.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        for (Object open : (List<?>) active.invoke(null)) {
            assertFalse(((SQLiteDatabase) open).getPath().endsWith(MigrationService.databaseName));
        }
        assertTrue(MigrationService.isMigrationCompleted());
        assertTrue(showsText(gallery, gallery.getString(R.string.migrate_file_notification_completed)));
        // The progress bar ends at the three moved rows.
        assertEquals(3, ((android.widget.ProgressBar) gallery.findViewById(R.id.migration_progressBar)).getProgress());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification text reports the three files moved.
        assertEquals("3 " + gallery.getString(R.string.migrate_file_notification_files_moved),
                shadowOf(notifications).getNotification(17453).extras.getString(android.app.Notification.EXTRA_TEXT));

        gallery.findViewById(R.id.migration_more_info_textView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The more-info dialog names the export directory, and its other-files button opens a
        // chooser.
        assertTrue(texts(dialog.getWindow().getDecorView()).toString().contains(AndroidUtils.getExportDirectory(app())));
        dialog.findViewById(R.id.dialog_migration_other_files).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());

        // Rebuilds the menu so it reflects the finished migration before the archive item is
        // clicked.
        gallery.invalidateOptionsMenu();
        shadowOf(gallery).clickMenuItem(R.id.open_archived_files);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }
}
