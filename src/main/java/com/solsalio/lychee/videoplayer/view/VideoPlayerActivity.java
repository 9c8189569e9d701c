/*
 * Shows a video screen with two modes chosen by orientation. In portrait it is a RecyclerView feed
 * of videos, with native ads spliced in when enabled. In landscape it is a single full-screen
 * VideoView with its own play, pause and seek controls. The presenter comes from a Mortar scope
 * held under the application context, and PlayerState keeps the current media, position and
 * duration, so after a rotation onConfigurationChanged and updateMediaList can pick the same video
 * up again. Two presenter timers drive landscape playback: a repeating one feeds the seek bar and
 * a delayed one hides the controls. A five-second animated countdown prompt, started through
 * showNextVideoPrompt, can be paused and resumed and calls the presenter's listener when it
 * finishes.
 */
package com.solsalio.lychee.videoplayer.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.gallery.model.HttpFile;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.videoplayer.presenter.VideoPlayerPresenter;
import com.solsalio.lychee.videoplayer.state.PlayerState;
import com.solsalio.lychee.videoplayer.timer.TimerScheduler;
import com.solsalio.lychee.videoplayer.view.adapter.VideoPlayerAdapter;
import com.solsalio.lychee.videoplayer.view.contract.VideoPlayerView;
import com.solsalio.lychee.videoplayer.view.customview.SmoothScrollLayoutManager;
import com.solsalio.lychee.videoplayer.view.customview.SpacingItemDecoration;
import com.solsalio.privatedownloader.R;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import im.ene.lab.toro.Toro;
import im.ene.lab.toro.widget.ToroVideoView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Implements the VideoPlayerView contract, so the presenter drives it through calls such as
 * updateMediaList, playNextVideo, showNextVideoPrompt and the confirm and export callbacks. The
 * landscape view fields below stay null until the first landscape playback looks them up.
 */
public class VideoPlayerActivity extends AppCompatActivity implements VideoPlayerView {

    private Toolbar toolbar;
    private RelativeLayout recyclerViewLayout;
    private RelativeLayout landVideoLayout;
    private LinearLayout landSeekbarLayout;
    private RelativeLayout landProgressFrame;
    private ImageView landPlayImage;
    private ImageView landPauseImage;
    private TextView landSoFarText;
    private TextView landTotalText;
    private SeekBar landSeekBar;
    private VideoView landVideoView;
    private TextView landNextVideoText;
    private RelativeLayout nextVideoLayout;
    private TextView nextVideoTitle;
    private ProgressBar nextVideoProgress;
    private ImageView nextVideoPlayImage;
    private ImageView nextVideoPauseImage;
    /**
     * Play time in milliseconds of the countdown animator at the moment it was paused, replayed on
     * resume; a pause at 2000 leaves 3000 of the 5000 ms to run.
     */
    private long progressPosition;
    /**
     * Set while the countdown is paused, so that the end callback fired by ObjectAnimator.cancel()
     * does not count the pause as a finished countdown.
     */
    private boolean nextVideoPaused;
    private RecyclerView recyclerView;
    /**
     * Countdown animator for the next-video prompt; null whenever no prompt is running, which is
     * what cancelNextVideoAnimation and resumeNextVideoAnimation test.
     */
    private ObjectAnimator progressAnimator;
    private VideoPlayerPresenter presenter;
    private VideoPlayerAdapter adapter;
    /**
     * Loaded ad views keyed by "position" plus the adapter position, shared with the adapter;
     * created only when native ads are set up.
     */
    private HashMap adViews;
    private MoPubStreamAdPlacer adPlacer;
    /**
     * Ad slot indexes read from remote config, counted in the item list after earlier slots are
     * inserted; for example "2;6" gives {2, 6}.
     */
    private int[] fixedAdPositions;
    /**
     * Gap between repeating ad slots after the last fixed slot; the placeholder loop adds no
     * repeats when it is 0 or less.
     */
    private int repeatAdPosition;
    private MoPubNativeAdPositioning.MoPubClientPositioning adPositioning;
    /**
     * Adapter positions that hold a null ad placeholder, kept sorted and handed to the adapter
     * together with the items.
     */
    private TreeSet adPositionSet = new TreeSet();
    private SmoothScrollLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before content is set, so the full-screen window setup
        // runs ahead of setContentView and every view lookup.
        setupWindow();
        super.onCreate(savedInstanceState);
        // Attaches this activity to the presenter; every later step, from setLoading to
        // updateMediaList, calls into it.
        initPresenter();
        setContentView(R.layout.activity_video_player);
        initToolbar();
        initRecyclerView();
        // The loading flag makes the first updateMediaList build the adapter in portrait, or start
        // from the list's first item in landscape; the portrait path clears it once the adapter
        // exists.
        presenter.setLoading(true);
        List<Media> medias = getMediaList();
        if (medias != null) {
            // The intent's list is reduced by filterVideos and passed with the current media
            // through getMediaSequence; the result is stored in the presenter and then displayed.
            presenter.setMediaList(presenter.getMediaSequence(getCurrentMedia(), presenter.filterVideos(medias)));
            updateMediaList(presenter.getMediaList());
        } else {
            // With no list in the intent, display waits on the presenter's loadMedia(null);
            // updateMediaList is not called on this path.
            presenter.loadMedia(null);
        }
    }

    /**
     * Reads the list stored under "MEDIALIST" in the intent extras with an unchecked cast; returns
     * null when there are no extras or no such entry.
     */
    private List<Media> getMediaList() {
        Bundle extras = getIntent().getExtras();
        List<Media> medias = extras != null ? (List<Media>) extras.get("MEDIALIST") : null;
        if (medias == null) {
            return null;
        } else {
            return medias;
        }
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    void initPresenter() {
        // Goes through this activity's own getSystemService override, which returns the presenter
        // held in the "videoplayer" Mortar scope, so a new activity instance gets the same
        // presenter.
        presenter = (VideoPlayerPresenter) getSystemService("videoplayer");
        presenter.takeView(this);
    }

    /**
     * Fallback source for the current media: the parcelable stored under "videoFile", or null when
     * absent. getCurrentMedia uses it only when PlayerState has no media.
     */
    private Media getVideoFileFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getParcelableExtra("videoFile");
        } else {
            return null;
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_activity_video_player);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setTitle(getString(R.string.videos));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.showOverflowMenu();
        setSupportActionBar(toolbar);
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            // On KitKat and later, immersive sticky mode hides the navigation bar, and a swipe
            // from the edge shows the bars only briefly.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void showSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
        } else {
            // SYSTEM_UI_FLAG_VISIBLE is zero, so it clears the hide and immersive flags that
            // hideSystemUi set.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the list with Toro only while the activity is in the foreground; onPause
        // unregisters it before super.onPause.
        Toro.register(recyclerView);
    }

    @Override
    public void onPause() {
        Toro.unregister(recyclerView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // A failure from Toro.rest during teardown is logged to Crashlytics and does not stop
            // the rest of onDestroy.
            Toro.rest(false);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        AdHelper.showOpenVideoInterstitial(this);
        presenter.dropView(this);
        resetPlayback();
        // PlayerState.clearInstance discards the shared media, position and duration that
        // getCurrentMedia and playMediaAt would otherwise read on the next launch.
        PlayerState.clearInstance();
        // adPlacer and adViews exist only when native ads were set up, hence the null checks.
        if (adPlacer != null) adPlacer.destroy();
        if (adViews != null) {
            adViews.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The deleted-video result is set before the activity finishes.
        presenter.setVideoDeletedResult();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning to portrait stops the progress updates before the list is shown again.
        if (AndroidUtils.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            presenter.stopRepeating();
        }
        // A missing or empty list falls back to the presenter's loadMedia(null).
        if (presenter.getMediaList() != null && presenter.getMediaList().size() > 0) {
            updateMediaList(presenter.getMediaList());
        } else {
            presenter.loadMedia(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar menu is inflated only in landscape and only for media that is not an
        // HttpFile; in every other case the menu stays empty.
        if (AndroidUtils.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE
                && !(getCurrentMedia() instanceof HttpFile)) {
            getMenuInflater().inflate(R.menu.menu_video_player_row_land, menu);
            // Java binds && before ||, so the cast item shows for a non-premium user when the
            // isActive flag is on, or for a premium user when the Premium flag is on. showRowMenu
            // uses the same rule.
            if (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingVideoPlayer_Castbox_isActive")
                    || LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingVideoPlayer_Castbox_Premium")) {
                menu.findItem(R.id.action_cast).setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button takes the same exit path as onBackPressed, setting the
            // deleted-video result before finishing.
            case android.R.id.home:
                presenter.setVideoDeletedResult();
                finish();
                break;
            case R.id.action_delete:
                // The item deleted is the one in PlayerState; the position 0 passed here is not
                // used by the landscape branch of confirmDeleteVideo.
                presenter.confirmDelete(PlayerState.getInstance().getCurrentMedia(), 0);
                break;
            case R.id.action_cast:
                // Passes the current file's path and "video" to AndroidUtils.openWithCastbox.
                AndroidUtils.openWithCastbox(getActivityContext(), getCurrentMedia().getFile().getPath(), "video");
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void setVideoDeletedResult() {
        // Timers are stopped first, so no progress or hide callback runs against the views while
        // the activity finishes.
        resetPlayback();
        Intent intent = new Intent();
        // The result carries the presenter's deleted flag, which is cleared afterwards.
        intent.putExtra("isVideoDeleted", presenter.isVideoDeleted());
        setResult(RESULT_OK, intent);
        presenter.setVideoDeleted(false);
    }


    @Override
    public void showRowMenu(final Media media, View v, final int position) {
        // Row menus offer export, delete and cast for the tapped media; the row position is
        // forwarded so delete can remove the right adapter row.
        PopupMenu popup = new PopupMenu(getActivityContext(), v);
        popup.inflate(R.menu.menu_video_player_row);
        if (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingVideoPlayer_Castbox_isActive")
                || LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingVideoPlayer_Castbox_Premium")) {
            popup.getMenu().findItem(R.id.action_cast).setVisible(true);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_export:
                        presenter.confirmExport(media, position);
                        break;
                    case R.id.action_delete:
                        presenter.confirmDelete(media, position);
                        break;
                    case R.id.action_cast:
                        AndroidUtils.openWithCastbox(getActivityContext(), media.getFile().getPath(), "video");
                        break;
                }
                return true;
            }
        });
        // MenuPopupHelper is used instead of popup.show() so that setForceShowIcon can show the
        // menu icons; it is anchored to the same view.
        MenuPopupHelper menuHelper = new MenuPopupHelper(getActivityContext(), (MenuBuilder) popup.getMenu(), v);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }

    private void initRecyclerView() {
        recyclerViewLayout = (RelativeLayout) findViewById(R.id.recyclerViewRelativeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // vertical orientation, not reversed
        layoutManager = new SmoothScrollLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 56 dp is converted to pixels for the screen density before it goes to
        // SpacingItemDecoration; at density 3.0 that is 168 px.
        int overlapHeight = AndroidUtils.dpToPx(getActivityContext(), 56);
        recyclerView.addItemDecoration(new SpacingItemDecoration(overlapHeight));
        // The next-video prompt views are looked up once, here, and start hidden.
        initNextVideoViews();
    }

    public void setupAdapter(List<Media> mediaList) {
        // Uses the same premium/remote-config rule as the cast item, but with the VideoFeed
        // native-ad flags. When it holds, setupNativeAds builds the adapter with ad placeholders;
        // otherwise the adapter gets the plain media list.
        if (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("VideoFeed_NativeAds_isActive")
                || LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("VideoFeed_NativeAds_Premium")) {
            setupNativeAds(mediaList);
        } else {
            adapter = new VideoPlayerAdapter(getActivityContext(), presenter, mediaList);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    private void initLandscapeViews() {
        // Runs on every playMediaAt call. It hides the portrait list, shows the landscape layout
        // and looks up the controls, so the land* fields are non-null from the first landscape
        // playback on.
        recyclerViewLayout.setVisibility(View.GONE);
        landVideoLayout = (RelativeLayout) findViewById(R.id.videoViewLayoutLand);
        landVideoLayout.setVisibility(View.VISIBLE);
        landSeekbarLayout = (LinearLayout) findViewById(R.id.seekbarLayoutLand);
        landProgressFrame = (RelativeLayout) findViewById(R.id.progressFrameLayoutLand);
        landPlayImage = (ImageView) findViewById(R.id.imgPlayLand);
        landPauseImage = (ImageView) findViewById(R.id.imgPauseLand);
        landSoFarText = (TextView) findViewById(R.id.txtSoFarLand);
        landTotalText = (TextView) findViewById(R.id.txtTotalLand);
        landSeekBar = (SeekBar) findViewById(R.id.progressVideoLand);
        landVideoView = (VideoView) findViewById(R.id.videoViewLand);
        landNextVideoText = (TextView) findViewById(R.id.nextVideoTextViewLand);
    }

    private void initNextVideoViews() {
        nextVideoLayout = (RelativeLayout) findViewById(R.id.nextVideoRelativeLayout);
        nextVideoTitle = (TextView) findViewById(R.id.nextVideoTextView);
        nextVideoProgress = (ProgressBar) findViewById(R.id.nextVideoProgressBar);
        nextVideoPlayImage = (ImageView) findViewById(R.id.nextVideoPlayImage);
        nextVideoPauseImage = (ImageView) findViewById(R.id.nextVideoPauseImage);
        nextVideoLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateMediaList(List<Media> mediaList) {
        // Rebuilds the toolbar menu, whose contents depend on orientation and on whether the
        // current media is an HttpFile.
        invalidateOptionsMenu();
        if (AndroidUtils.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            // Once the list is set up, Toro.rest(true) is called before the landscape VideoView
            // takes over.
            if (!presenter.isLoading()) {
                Toro.rest(true);
            }
            playMediaList(mediaList);
        } else if (AndroidUtils.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            // Leaving landscape: the VideoView is suspended and both timers are stopped, so
            // nothing keeps updating the hidden landscape controls.
            suspendVideoView();
            resetPlayback();
            getSupportActionBar().show();
            showSystemUi();
            toolbar.setTitle(getString(R.string.videos));
            // scrollToMedia posts its work, so it runs after this method returns; by then
            // setupAdapter below has created the adapter on the first pass.
            scrollToMedia(PlayerState.getInstance().getCurrentMedia());
            if (recyclerViewLayout != null) {
                recyclerViewLayout.setVisibility(View.VISIBLE);
            }
            if (landVideoLayout != null) {
                landVideoLayout.setVisibility(View.GONE);
            }
            // The adapter is built only on the first portrait pass, while loading is set; later
            // passes keep it and call Toro.rest(false) instead.
            if (presenter.isLoading()) {
                setupAdapter(mediaList);
                presenter.setLoading(false);
            } else {
                try {
                    Toro.rest(false);
                } catch (Exception e) {
                    com.crashlytics.android.Crashlytics.logException(e);
                }
            }
        }
    }

    @Override
    public void playNextVideo(List<Media> mediaList) {
        // This advances only while another item follows the current index; at the end the
        // controls are left showing play. Position and duration are reset to 0 because playMediaAt
        // resumes from PlayerState.
        if (presenter.getCurrentIndex() + 1 < mediaList.size()) {
            PlayerState.getInstance().setCurrentMedia(mediaList.get(presenter.getCurrentIndex() + 1));
            PlayerState.getInstance().setPosition(0);
            PlayerState.getInstance().setDuration(0);
            // playMediaAt finds this item with indexOf and makes it the presenter's current index;
            // it starts from the position 0 just written to PlayerState.
            playMediaAt(mediaList.get(presenter.getCurrentIndex() + 1), mediaList);
        } else {
            landPauseImage.setVisibility(View.GONE);
            landPlayImage.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToMedia(final Media media) {
        // Posted to the list, so it runs after pending layout and adapter changes have been
        // handled.
        recyclerView.post(new Runnable() {

            @Override
            public void run() {
                int startPosition = 0;
                if (media != null) {
                    try {
                        // indexOf searches the adapter's items, which include any null ad
                        // placeholders, so the result is an adapter position. It is -1 when the
                        // media is absent, and it stays 0 if the lookup throws, for example when
                        // there is no adapter yet.
                        startPosition = adapter.getItems().indexOf(media);
                    } catch (Exception e) {
                        com.crashlytics.android.Crashlytics.logException(e);
                    }
                }
                // A different row starts through presenter.playVideoAt. The row already playing
                // only has its ToroVideoView resumed, found through the layout manager, which
                // returns null when that row is not laid out.
                if (startPosition != presenter.getPlayingRowPosition()) {
                    presenter.playVideoAt(startPosition);
                } else {
                    View v = recyclerView.getLayoutManager().findViewByPosition(presenter.getPlayingRowPosition());
                    if (v != null) {
                        ToroVideoView toroVideoView = (ToroVideoView) v.findViewById(R.id.videoView);
                        if (toroVideoView != null) {
                            toroVideoView.resume();
                        }
                    }
                }
            }
        });
    }

    public void playMediaAt(final Media media, final List<Media> mediaList) {

        // Sets up the landscape views and hides the list before anything below touches the land*
        // fields.
        initLandscapeViews();
        // Media missing from the presenter's list falls back to index 0. playNextVideo,
        // confirmDeleteVideo and the progress callback all read this current index.
        if (presenter.getMediaList().indexOf(media) < 0) {
            presenter.setCurrentIndex(0);
        } else {
            presenter.setCurrentIndex(presenter.getMediaList().indexOf(media));
        }
        // Resumes at the position and duration recorded by the progress updates, so after a
        // rotation the same video continues where it was; playNextVideo zeroes them first for a
        // fresh start.
        int position = PlayerState.getInstance().getPosition();
        playVideo(landVideoView, media, position, PlayerState.getInstance().getDuration());
        landVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isControlsShown is set by initPlaybackHandlers while the controls show and cleared
                // when the hide timer fires. A tap on a visible overlay toggles play and pause; a
                // tap on a hidden one only brings the controls back and restarts the hide timer.
                if (presenter.isControlsShown()) {
                    if (landVideoView.isPlaying()) {
                        landVideoView.pause();
                        presenter.stopRepeating();
                        landPlayImage.setVisibility(View.VISIBLE);
                        landPauseImage.setVisibility(View.GONE);
                    } else {
                        // A position of 0 takes the resume() branch, which reopens a suspended
                        // video; any other position continues with start().
                        if (landVideoView.getCurrentPosition() == 0) {
                            landVideoView.resume();
                        } else {
                            landVideoView.start();
                        }
                        startProgressUpdates();
                        landPlayImage.setVisibility(View.GONE);
                        landPauseImage.setVisibility(View.VISIBLE);
                    }
                    initPlaybackHandlers();
                } else {
                    landProgressFrame.setVisibility(View.VISIBLE);
                    landSeekbarLayout.setVisibility(View.VISIBLE);
                    getSupportActionBar().show();
                    showSystemUi();
                    initPlaybackHandlers();
                }
            }
        });

        landPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (landVideoView.getCurrentPosition() == 0) {
                    landVideoView.resume();
                } else {
                    landVideoView.start();
                }
                landPauseImage.setVisibility(View.VISIBLE);
                landPlayImage.setVisibility(View.GONE);
                startProgressUpdates();
            }
        });

        landPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing the video also pauses a running next-video countdown through the
                // presenter, and stopRepeating halts the seek-bar updates while paused.
                presenter.pauseNextVideoAnimation();
                landVideoView.pause();
                landPauseImage.setVisibility(View.GONE);
                landPlayImage.setVisibility(View.VISIBLE);
                presenter.stopRepeating();
            }
        });

        landSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The update timer's setProgress also fires this listener,
                // with fromUser false, and seeking on those calls would fight playback.
                if (fromUser) {
                    landVideoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // On completion the same list goes to the presenter's playNextVideo, which decides what
        // plays next.
        landVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                presenter.playNextVideo(mediaList);
            }
        });

        landVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error to VideoView's own handling after the what and
                // extra codes are logged.
                Log.e("PlaybackError", what + " " + extra);
                return false;
            }
        });
    }

    @Override
    public void resumeNextVideoAnimation() {
        nextVideoPauseImage.setVisibility(View.VISIBLE);
        nextVideoPlayImage.setVisibility(View.GONE);
        // The animator is restarted only when one exists and is stopped; the play and pause icons
        // swap regardless.
        if (progressAnimator != null && !progressAnimator.isRunning()) {
            progressAnimator.start();
            // setCurrentPlayTime after start() moves the restarted animator to the saved time; at
            // 2000 of 5000 ms, 3000 ms remain.
            progressAnimator.setCurrentPlayTime(progressPosition);
            nextVideoPaused = false;
        }
    }

    @Override
    public Media getCurrentMedia() {
        if (PlayerState.getInstance().getCurrentMedia() != null) {
            return PlayerState.getInstance().getCurrentMedia();
        } else {
            return getVideoFileFromIntent();
        }
    }

    @Override
    public void confirmDeleteVideo(final Media media, final int position) {
        DialogHelper.ConfirmCallback confirmCallback = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                // Deletion goes to the presenter first. The view then either moves landscape
                // playback on or removes the row from the portrait list.
                presenter.deleteMedia(media);
                if (AndroidUtils.getScreenOrientation(VideoPlayerActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the next item, if any, starts from 0 using the current index;
                    // when the deleted video was the last one, nothing else changes here.
                    if (presenter.getCurrentIndex() + 1 < presenter.getMediaList().size()) {
                        PlayerState.getInstance().setCurrentMedia(presenter.getMediaList().get(presenter.getCurrentIndex() + 1));
                        PlayerState.getInstance().setPosition(0);
                        PlayerState.getInstance().setDuration(0);
                        playMediaAt(presenter.getMediaList().get(presenter.getCurrentIndex() + 1), presenter.getMediaList());
                    }
                } else {
                    // The adapter removes the row by position and the presenter list drops the
                    // item by object.
                    if (adapter != null) {
                        adapter.removeItem(position);
                    }
                    presenter.getMediaList().remove(media);
                    AndroidUtils.showSnackbar(recyclerView, getActivityContext().getString(R.string.video_deleted));
                }
            }

            @Override
            public void onNegative() {
            }
        };

        DialogHelper.showConfirmDialog(getActivityContext(), confirmCallback,
                getActivityContext().getString(R.string.delete),
                getActivityContext().getString(R.string.cancel),
                getActivityContext().getString(R.string.delete_video),
                getActivityContext().getString(R.string.delete_video_msg));
    }

    @Override
    public void showNextVideoPrompt(final VideoPlayerPresenter.CompletionListener listener) {
        // The scheduled state lasts until cancelNextVideoAnimation clears it, and each prompt
        // restarts from 0.
        presenter.setNextVideoScheduled(true);
        // Each prompt starts unpaused at 0 on a 500-step bar; 500 matches the animator's end
        // value, so the bar fills exactly once over the countdown.
        nextVideoPaused = false;
        progressPosition = 0;
        nextVideoProgress.setProgress(0);
        nextVideoProgress.setMax(500);
        nextVideoLayout.setVisibility(View.VISIBLE);
        nextVideoPlayImage.setVisibility(View.GONE);
        nextVideoPauseImage.setVisibility(View.VISIBLE);

        nextVideoPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextVideoPauseImage.setVisibility(View.GONE);
                nextVideoPlayImage.setVisibility(View.VISIBLE);
                // cancel() fires the end callback, so nextVideoPaused is set first to stop that
                // callback from advancing; the play time is saved for the resume.
                if (progressAnimator.isRunning()) {
                    progressPosition = progressAnimator.getCurrentPlayTime();
                    nextVideoPaused = true;
                    progressAnimator.cancel();
                }
            }
        });

        nextVideoPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeNextVideoAnimation();
            }
        });
        nextVideoPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextVideoPauseImage.setVisibility(View.VISIBLE);
                nextVideoPlayImage.setVisibility(View.GONE);
                // Resumes only a stopped animator, restarting it at the saved play time in the
                // same way as resumeNextVideoAnimation.
                if (!progressAnimator.isRunning()) {
                    progressAnimator.start();
                    progressAnimator.setCurrentPlayTime(progressPosition);
                    nextVideoPaused = false;
                }
            }
        });
        startNextVideoAnimation(listener);
    }

    private void startNextVideoAnimation(final VideoPlayerPresenter.CompletionListener listener) {
        // Any earlier countdown is ended with its listeners removed, so it cannot call onDone for
        // an old prompt.
        cancelNextVideoAnimation();
        // Animates the bar from 0 to 500 over 5000 ms. The decelerate interpolator fills it fast
        // and then slows down: at 2500 ms the bar is at 375 of 500.
        progressAnimator = ObjectAnimator.ofInt(nextVideoProgress, "progress", 0, 500);
        progressAnimator.setDuration(5000L);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator endedAnimator) {
                // The end callback also runs after a pause's cancel(); the flag tells a finished
                // countdown from a paused one, and only a finished one hides the prompt and calls
                // listener.onDone.
                if (!nextVideoPaused) {
                    nextVideoLayout.setVisibility(View.GONE);
                    listener.onDone();
                    // cancelNextVideoAnimation then nulls the animator and clears the scheduled
                    // flag in the presenter.
                    cancelNextVideoAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        progressAnimator.start();
    }

    @Override
    public void cancelNextVideoAnimation() {
        if (progressAnimator != null) {
            // Listeners are removed before end(), because end() would otherwise run onAnimationEnd
            // and call onDone for a countdown that is being dropped.
            progressAnimator.removeAllListeners();
            progressAnimator.end();
            progressAnimator = null;
            nextVideoPaused = false;
            nextVideoLayout.setVisibility(View.GONE);
            // Clears the scheduled state set by showNextVideoPrompt; with no animator this method
            // does nothing at all.
            presenter.setNextVideoScheduled(false);
        }
    }

    @Override
    public void pauseNextVideoAnimation() {
        // Pauses only a countdown that is running and on screen; a stopped animator is already
        // paused or finished.
        if (progressAnimator != null && progressAnimator.isRunning() && nextVideoLayout.getVisibility() == View.VISIBLE) {
            nextVideoPauseImage.setVisibility(View.GONE);
            nextVideoPlayImage.setVisibility(View.VISIBLE);
            progressPosition = progressAnimator.getCurrentPlayTime();
            // The flag is set before cancel() for the same reason as in the prompt's pause button.
            nextVideoPaused = true;
            progressAnimator.cancel();
        }
    }

    public void playMediaList(List<Media> mediaList) {
        Media media;
        // While loading, the first item plays, so the list must not be empty. After that, the
        // current media from PlayerState or the intent plays.
        if (presenter.isLoading()) {
            media = mediaList.get(0);
        } else {
            media = getCurrentMedia();
        }
        playMediaAt(media, mediaList);
    }

    public void suspendVideoView() {
        if (landVideoView != null) {
            // landVideoView is null until the first landscape playback; suspend releases the
            // player so that a later resume() can reopen it.
            landVideoView.suspend();
        }
    }

    private void resetPlayback() {
        // Stops both presenter timers: the delayed one that hides the controls and the repeating
        // one that feeds the seek bar.
        presenter.stopDelayed();
        presenter.stopRepeating();
    }

    private void playVideo(VideoView videoView, Media media, int startPosition, int duration) {
        // HttpFile items stream from their URL and keep the existing title; local media set the
        // toolbar title to the file name and play from the absolute path.
        if (media instanceof HttpFile) {
            videoView.setVideoURI(Uri.parse(((HttpFile) media).getUrl()));
        } else {
            getSupportActionBar().setTitle(media.getFile().getName());
            videoView.setVideoURI(Uri.parse(media.getFile().getAbsolutePath()));
        }
        // seekTo before start restores the saved position; a position of 0 plays from the
        // beginning.
        videoView.seekTo(startPosition);
        videoView.start();
        landProgressFrame.setVisibility(View.VISIBLE);
        landPlayImage.setVisibility(View.GONE);
        landPauseImage.setVisibility(View.VISIBLE);
        landSeekbarLayout.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        showSystemUi();
        // The media is recorded in PlayerState before the timers start, making it the current
        // media for getCurrentMedia, the menus and later rotations.
        PlayerState.getInstance().setCurrentMedia(media);
        startProgressUpdates();
        initPlaybackHandlers();
    }

    private void initPlaybackHandlers() {
        // Marks the controls as shown, which the video's tap handler reads, and starts the
        // presenter's delayed timer whose message hides them.
        presenter.setControlsShown(true);
        TimerScheduler.TickCallback tickCallback = new TimerScheduler.TickCallback() {
            @Override
            public void dispatch(Handler handler) {
                presenter.sendUpdate(handler);
            }
        };
        // When the delayed message arrives, the overlay and seek bar become INVISIBLE rather than
        // GONE, so the layout stays in place, and the action bar and system bars are hidden.
        TimerScheduler.MessageCallback messageCallback = new TimerScheduler.MessageCallback() {
            @Override
            public void onMessage(Message message) {
                presenter.setControlsShown(false);
                landProgressFrame.setVisibility(View.INVISIBLE);
                landSeekbarLayout.setVisibility(View.INVISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                hideSystemUi();
            }
        };
        presenter.startDelayed(tickCallback, messageCallback);
    }

    private void startProgressUpdates() {
        // Runs on each tick of the presenter's repeating timer and packs the position into arg1
        // and the duration into arg2, both in milliseconds.
        TimerScheduler.TickCallback tickCallback = new TimerScheduler.TickCallback() {
            @Override
            public void dispatch(Handler handler) {
                try {
                    // VideoView reports -1 before the video is prepared, so no message is sent
                    // until a real duration is known; any exception from the player is logged and
                    // that tick is skipped.
                    if (landVideoView.getDuration() != -1) {
                        Message message = handler.obtainMessage();
                        message.arg1 = landVideoView.getCurrentPosition();
                        message.arg2 = landVideoView.getDuration();
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    com.crashlytics.android.Crashlytics.logException(e);
                }

            }
        };

        TimerScheduler.MessageCallback messageCallback = new TimerScheduler.MessageCallback() {

            @Override
            public void onMessage(Message message) {
                // The seek bar's range equals the duration, so its progress values are
                // milliseconds and a user drag maps straight to seekTo.
                landSeekBar.setMax(message.arg2);
                landSeekBar.setProgress(message.arg1);
                landSoFarText.setText(AndroidUtils.formatDuration(message.arg1));
                landTotalText.setText(AndroidUtils.formatDuration(message.arg2));
                long timeLeft = message.arg2 - message.arg1;
                // The countdown text shows only with 1 to 4 whole seconds left and a later item in
                // the list. A duration of 60000 with position 56500 leaves 3500 ms and shows 3;
                // under 1000 ms the text is hidden.
                if (timeLeft / 1000 > 0 && timeLeft < 5000) {
                    if (presenter.getCurrentIndex() < presenter.getMediaList().size() - 1) {
                        landNextVideoText.setVisibility(View.VISIBLE);
                        landNextVideoText.setText(getString(R.string.next_video_starts_in) + " " + timeLeft / 1000);
                    }
                } else {
                    landNextVideoText.setVisibility(View.GONE);
                }
                // Saving the position and duration on each tick is what lets playMediaAt resume at
                // the same point after a rotation.
                PlayerState.getInstance().setPosition(message.arg1);
                PlayerState.getInstance().setDuration(message.arg2);
            }
        };
        presenter.startRepeating(tickCallback, messageCallback);
    }

    @Override
    public Object getSystemService(String name) {
        // The scope lives under the application context, so it and its presenter outlive this
        // activity. It is built with a BundleServiceRunner and the presenter only when no child
        // named "videoplayer" exists yet.
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), "videoplayer");
        if (scope == null) {
            Log.d("VideoPlayerActivity", "init scope and presenter");
            scope = mortar.MortarScope
                    .buildChild(getApplicationContext())
                    .withService(mortar.bundler.BundleServiceRunner.SERVICE_NAME, new mortar.bundler.BundleServiceRunner())
                    .withService("videoplayer", new VideoPlayerPresenter())
                    .build("videoplayer");
        }
        // Services the scope holds, such as "videoplayer", come from it; every other name falls
        // back to the platform lookup.
        return scope.hasService(name) ? scope.<Object>getService(name) : super.getSystemService(name);
    }

    private void setupNativeAds(List<Media> mediaList) {
        if (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("VideoFeed_NativeAds_isActive")
                || LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("VideoFeed_NativeAds_Premium")) {

            // When scrolling stops, ads are placed for the rows from the first completely visible
            // one to the last visible one; the layout manager reports -1 when no row qualifies.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && adPlacer != null) {
                        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                        adPlacer.placeAdsInRange(firstVisibleItem, lastVisibleItem);
                    }
                }
            });

            // Fixed ad positions
            String[] fixedAdPositionsFromRemoteConfig = RemoteConfigValues.getString("VideoFeed_NativeAds_fixedPositions").split(";");
            // Each ';'-separated entry is parsed with Integer.valueOf, which throws
            // NumberFormatException on an entry that is not an integer.
            fixedAdPositions = new int[fixedAdPositionsFromRemoteConfig.length];
            for (int i = 0; i < fixedAdPositionsFromRemoteConfig.length; i++) {
                fixedAdPositions[i] = Integer.valueOf(fixedAdPositionsFromRemoteConfig[i]);
            }

            // Repeating ad positions
            repeatAdPosition = RemoteConfigValues.getInt("VideoFeed_NativeAds_repeatPosition");

            // The ad view map is created fresh for each setup and shared with the adapter and the
            // ad-loaded listener.
            adViews = new HashMap();

            adPositioning = MoPubNativeAdPositioning.clientPositioning();

            // Fixed slots are registered with the MoPub client positioning, and repeating slots
            // every repeatAdPosition items are enabled along with them.
            if (fixedAdPositions != null && fixedAdPositions.length > 0) {
                for (int i = 0; i < fixedAdPositions.length; i++)
                    adPositioning.addFixedPosition(fixedAdPositions[i]);
                adPositioning.enableRepeatingPositions(repeatAdPosition);
            }

            // Copies the media into a raw list, so null ad placeholders can be inserted without
            // changing mediaList.
            List items = new ArrayList<>();
            for (int i = 0; i < mediaList.size(); i++) {
                items.add(i, mediaList.get(i));
            }


            // Reserve null placeholders in the item list where ads will be shown
            if (fixedAdPositions != null && fixedAdPositions.length > 0 && mediaList.size() > fixedAdPositions[0]) {
                // Placeholders go in only when there are more videos than the first fixed slot
                // index, and each slot index counts the nulls already inserted before it. For
                // example, slots {2, 6} with 20 videos put nulls at 2 and 6 and give 22 items.
                for (int i = 0; i < fixedAdPositions.length; i++) {
                    if (items.size() > fixedAdPositions[i]) {
                        items.add(fixedAdPositions[i], null);
                        adPositionSet.add(fixedAdPositions[i]);
                    }
                }

                // Repeating placeholders are counted from the last fixed slot; it is taken from
                // the end of the array, so the slots are expected in ascending order.
                int lastPositionInFixedPositions = fixedAdPositions[fixedAdPositions.length - 1];

                if (repeatAdPosition > 0) {
                    int nextRepeatingAdPosition = repeatAdPosition + lastPositionInFixedPositions;
                    int repeatFlag = 0;
                    // Steps from the last fixed slot up to the media count and inserts a slot
                    // every repeatAdPosition - 1 steps while the list is long enough. Continuing
                    // the example with repeat 5, 15 steps insert at 11, 16 and 21, giving 26 items
                    // and slots {2, 6, 11, 16, 21}. With repeat 1 the counter never matches, so no
                    // repeating placeholders are added.
                    for (int last = lastPositionInFixedPositions; last <= mediaList.size(); last++) {
                        repeatFlag++;
                        if (repeatFlag == repeatAdPosition - 1) {
                            if (items.size() > nextRepeatingAdPosition) {
                                adPositionSet.add(nextRepeatingAdPosition);
                                items.add(nextRepeatingAdPosition, null);
                                nextRepeatingAdPosition = nextRepeatingAdPosition + repeatAdPosition;
                                repeatFlag = 0;
                            }
                        }
                    }
                }
            }

            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.video_player_native_ad).
                    iconImageId(R.id.native_ad_icon_image).
                    titleId(R.id.native_ad_title).
                    textId(R.id.native_ad_text).
                    mainImageId(R.id.native_ad_main_image).
                    build();

            MediaViewBinder videoViewBinder = new MediaViewBinder.Builder(R.layout.video_player_video_native_ad).
                    mediaLayoutId(R.id.native_ad_video).
                    iconImageId(R.id.native_ad_icon_image).
                    titleId(R.id.native_ad_title).
                    textId(R.id.native_ad_text).
                    build();

            FlurryViewBinder flurryViewBinder = new FlurryViewBinder.Builder(viewBinder).
                    videoViewId(R.id.video_play_row_linearLayout).
                    build();


            MoPubStaticNativeAdRenderer style = new MoPubStaticNativeAdRenderer(viewBinder);
            MoPubVideoNativeAdRenderer videoStyle = new MoPubVideoNativeAdRenderer(videoViewBinder);

            // The placer gets the client positioning, and MoPubStreamAdPlacer renders each loaded
            // ad with a registered renderer that supports it.
            adPlacer = new MoPubStreamAdPlacer(this, adPositioning);
            adPlacer.registerAdRenderer(style);
            adPlacer.registerAdRenderer(videoStyle);

            adPlacer.registerAdRenderer(new FacebookAdRenderer(viewBinder));
            adPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(viewBinder));
            adPlacer.registerAdRenderer(new FlurryNativeAdRenderer(flurryViewBinder));

            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE);

            RequestParameters requestParameters = new RequestParameters.Builder()
                    .desiredAssets(desiredAssets)
                    .build();

            //Listener for ad placer
            adPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                @Override
                public void onAdLoaded(int position) {
                    // The placer builds the loaded ad's view, which is stored under its position
                    // key; the adapter then gets the map and rebinds that row. A null view leaves
                    // the row untouched.
                    View view = adPlacer.getAdView(position, null, null);
                    if (view != null) {
                        adViews.put("position" + position, view);
                        adapter.setAdViews(adViews);
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onAdRemoved(int position) {
                    // Removing an ad drops its view from the map and rebinds the row, whose null
                    // placeholder stays in the items.
                    adViews.remove("position" + position);
                    adapter.setAdViews(adViews);
                    adapter.notifyItemChanged(position);
                }
            });

            // The placer's item count includes the null placeholders, so its positions line up
            // with adapter positions.
            adPlacer.setItemCount(items.size());

            // The ad-aware adapter takes the placeholder list, the placeholder positions and the
            // shared view map.
            adapter = new VideoPlayerAdapter(getActivityContext(), presenter, items, adPositionSet, adViews);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Ads are requested with the ad unit id from string resources, asking for title, text,
            // icon and main image.
            adPlacer.loadAds(getResources().getString(R.string.mopub_videofeed_native_ad_unit), requestParameters);

            // An initial range is placed before any scroll; after that, ranges come from the
            // scroll listener.
            adPlacer.placeAdsInRange(1, 4);
        }
    }

    @Override
    public void confirmExportVideo(final Media media, final int position) {

        DialogHelper.ConfirmCallback confirmCallback = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                presenter.exportMedia(media);
            }

            @Override
            public void onNegative() {
            }
        };

        DialogHelper.showConfirmDialog(getActivityContext(), confirmCallback,
                getActivityContext().getString(R.string.export),
                getActivityContext().getString(R.string.cancel),
                getActivityContext().getString(R.string.export_file),
                getActivityContext().getString(R.string.this_video_will_be_exported));

    }

    @Override
    public void onExportProgress(int index, int progress) {

    }

    @Override
    public void onExportSucceeded(int index) {
        // Export results appear as snackbars on the list; onExportProgress above ignores progress
        // updates.
        AndroidUtils.showSnackbar(recyclerView, getString(R.string.video_exported));
    }

    @Override
    public void onExportFailed(Media item) {
        // The failure message starts with the file name of the media that failed.
        AndroidUtils.showSnackbar(recyclerView, item.getFile().getName() + " " + getString(R.string.could_not_be_exported));
    }

}
