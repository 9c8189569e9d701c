/*
 * Drives VideoPlayerActivity under Robolectric in the two ways it is opened. Given a media list,
 * its videos form a portrait feed in a RecyclerView. Given only a file or no extras, the presenter
 * builds the list from the folder asynchronously. Helpers from ImageViewerActivityTest write media
 * files, build the intent, pick a menu item and confirm its dialog, and idle the main looper. Each
 * test stores its controller for the @After teardown, and @Before clears PlayerState, Toro and
 * FileProvider's cached roots. ShadowVideoView records each player's URI and state; setting a
 * duration and seeking drives the countdown to the next video.
 */
package com.solsalio.lychee.videoplayer.view;

import static com.solsalio.lychee.imageviewer.view.ImageViewerActivityTest.idle;
import static com.solsalio.lychee.imageviewer.view.ImageViewerActivityTest.intent;
import static com.solsalio.lychee.imageviewer.view.ImageViewerActivityTest.pickAndConfirm;
import static com.solsalio.lychee.imageviewer.view.ImageViewerActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solsalio.lychee.ads.TestHosts;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.videoplayer.presenter.VideoPlayerPresenter;
import com.solsalio.lychee.videoplayer.state.PlayerState;
import com.solsalio.lychee.videoplayer.view.adapter.VideoPlayerAdapter;
import com.solsalio.privatedownloader.R;

import im.ene.lab.toro.Toro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The video player as the gallery (with MEDIALIST) and the downloads screen (videoFile only) open it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Each test must assign this before closePlayer runs, since closePlayer dereferences it.
     */
    private ActivityController<VideoPlayerActivity> controller;

    @After
    public void closePlayer() {
        // onDestroy stops the player's timers, whose threads would otherwise reach later tests.
        controller.pause().destroy();
    }

    @Before
    public void freshPlayer() throws Exception {
        // PlayerState is a process-wide instance holding the current media; clearing it keeps an
        // earlier test's video from being read as current.
        PlayerState.clearInstance();
        Toro.rest(false);
        // FileProvider caches its roots for the process; each test has its own files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection with setAccessible reaches it, and
        // get(null) reads the static value.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The row must be bound: findViewHolderForAdapterPosition gives null for a row that is not
     * laid out, and this line would then throw.
     */
    private static ShadowVideoView video(RecyclerView list, int position) {
        return shadowOf((VideoView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.videoView));
    }

    @Test
    public void portraitFeedPlaysTheTopVideoCountsDownToTheNextAndDeletesARow() throws Exception {
        // The jpg goes into the list to show that the feed keeps only videos.
        Media a = write("a.mp4"), b = write("b.mp4"), c = write("c.mp4"), image = write("d.jpg");
        controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                intent(VideoPlayerActivity.class, "videoFile", b, Arrays.asList(a, image, b, c))).setup();
        idle();
        VideoPlayerActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        VideoPlayerPresenter presenter = (VideoPlayerPresenter) activity.getSystemService("videoplayer");
        // The feed starts at the chosen video, keeps those after it in order and moves earlier
        // ones to the end: from a, image, b, c with b chosen it becomes b, c, a, with the image
        // dropped.
        assertEquals(Arrays.asList(b, c, a), presenter.getMediaList());

        ShadowVideoView top = video(list, 0);
        assertEquals(ShadowVideoView.START, top.getCurrentVideoState());
        // The portrait row plays b through a FileProvider content URI, whereas the landscape
        // player later gets an absolute path.
        assertTrue(top.getVideoURIString(), top.getVideoURIString().startsWith("content://file_provider_authority/"));
        assertTrue(top.getVideoURIString().endsWith("/b.mp4"));

        // Three seconds before the end the next-video countdown runs; when it ends the feed moves on.
        top.setDuration(10000);
        ((VideoView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoView)).seekTo(7000);
        // Seeking to 7000 of 10000 leaves three seconds, and six seconds of looper time cover both
        // the countdown and the move to the next row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ProgressBar countdown = activity.findViewById(R.id.nextVideoProgressBar);
        assertEquals(500, countdown.getMax());
        // Progress equal to the max shows the bar ran to its end before the layout was hidden.
        assertEquals(500, countdown.getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.nextVideoRelativeLayout).getVisibility());
        // Row 1, which holds c, now plays, and PlayerState reports c as the current media.
        assertEquals(ShadowVideoView.START, video(list, 1).getCurrentVideoState());
        assertEquals(c, PlayerState.getInstance().getCurrentMedia());

        // Deleting a row updates the feed and the presenter's list; the first video does not come back.
        pickAndConfirm(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgVideoMore), R.id.action_delete);
        assertFalse(c.getFile().exists());
        // From b, c, a, removing c leaves b, a, in the adapter and the presenter alike.
        assertEquals(Arrays.asList(b, a), ((VideoPlayerAdapter) list.getAdapter()).getItems());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(b, a), presenter.getMediaList());

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result tells the opener that a video was deleted.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isVideoDeleted", false));
    }

    @Test
    public void landscapePlayerHidesItsControlsCountsDownAndAfterADeletePlaysTheVideosInOrder() throws Exception {
        // Only the first file is passed and no list, so the activity has to find the other two
        // videos in the same folder.
        Media first = write("a.mp4");
        write("b.mp4");
        write("c.mp4");
        controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                intent(VideoPlayerActivity.class, "videoFile", first, null)).setup();
        VideoPlayerActivity activity = controller.get();
        VideoPlayerPresenter presenter = (VideoPlayerPresenter) activity.getSystemService("videoplayer");
        // The list arrives asynchronously, so this polls for about two seconds, sleeping and
        // draining the main looper on each pass.
        for (int i = 0; i < 200 && presenter.getMediaList() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        // Copied because the presenter's list changes on delete, while the assertions below need
        // the order as first loaded.
        List<Media> order = new ArrayList<>(presenter.getMediaList());
        assertEquals(3, order.size());
        // Only the first position is fixed to the chosen file; the order of the other two is read
        // from the list rather than assumed.
        assertEquals(first.getFile(), order.get(0).getFile());

        RuntimeEnvironment.setQualifiers("+land");
        // The assertions below keep the activity obtained before, so the activity is expected to
        // handle the change in place rather than be recreated.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle();
        VideoView player = activity.findViewById(R.id.videoViewLand);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoViewLayoutLand).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewRelativeLayout).getVisibility());
        // In landscape the player is given the file's absolute path, not a content URI.
        assertEquals(order.get(0).getFile().getAbsolutePath(), shadowOf(player).getVideoURIString());

        // Pause and play again: the controls still hide two seconds after they were shown.
        activity.findViewById(R.id.imgPauseLand).performClick();
        activity.findViewById(R.id.imgPlayLand).performClick();
        shadowOf(player).setDuration(10000);
        // 6500 of 10000 leaves 3500 ms, which the countdown label shows as 3.
        player.seekTo(6500);
        // The controls are hidden from timer threads, so this polls for up to three seconds in
        // real time and idles the looper to deliver their posts.
        for (int i = 0; i < 30 && activity.findViewById(R.id.progressFrameLayoutLand).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressFrameLayoutLand).getVisibility());
        // Hiding the controls hides the action bar as well.
        assertFalse(activity.getSupportActionBar().isShowing());
        TextView countdown = activity.findViewById(R.id.nextVideoTextViewLand);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(activity.getString(R.string.next_video_starts_in) + " 3", countdown.getText().toString());

        // The cast item hands the playing video to an app that can show it.
        shadowOf(activity).clickMenuItem(R.id.action_cast);
        // The started intent carries the view intent in EXTRA_INTENT, as a chooser does, so the
        // cast intent is unpacked from it.
        Intent cast = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, cast.getAction());
        assertEquals("video/*", cast.getType());
        // The URI is matched only by its last segment, the playing file's name.
        assertTrue(cast.getData().toString().endsWith("/" + order.get(0).getFile().getName()));

        // Deleting the playing video plays the next one; when that ends, the one after it follows.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Delete asks first; clicking the dialog's OK view carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_download_okTxtView).performClick();
        idle();
        assertFalse(order.get(0).getFile().exists());
        // With order[0] gone the player moves to order[1]; firing its completion listener by hand
        // should then bring up order[2].
        assertEquals(order.get(1).getFile().getAbsolutePath(), shadowOf(player).getVideoURIString());
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(order.get(2).getFile().getAbsolutePath(), shadowOf(player).getVideoURIString());

        activity.onBackPressed();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isVideoDeleted", false));
    }

    @Test
    public void openedWithNoExtrasTheFeedShowsTheFolderVideos() throws Exception {
        // Two videos in the files folder and an intent with no extras: the feed has to be built
        // from the folder.
        write("a.mp4");
        write("b.mp4");
        controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // The adapter is set only after the folder is read, so the test waits on that before
        // counting rows.
        TestHosts.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aFeedWithAdRowsCountsOnlyTheRowsLeftAfterADelete() throws Exception {
        // Position 1 holds null and is the one ad position in the TreeSet given to the adapter
        // below.
        List<Media> rows = new ArrayList<>(Arrays.asList(write("a.mp4"), null, write("b.mp4")));
        controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                intent(VideoPlayerActivity.class, "videoFile", rows.get(0), Arrays.asList(rows.get(0), rows.get(2)))).setup();
        VideoPlayerAdapter feed = new VideoPlayerAdapter(controller.get(),
                (VideoPlayerPresenter) controller.get().getSystemService("videoplayer"), rows, new TreeSet<>(Arrays.asList(1)), new HashMap());
        // Removing row 0 from a, ad, b leaves the ad row and b: two rows, with the ad row now
        // first.
        feed.removeItem(0);
        assertEquals(2, feed.getItemCount());
        assertEquals(Arrays.asList(null, rows.get(2)), feed.getItems());
    }
}
