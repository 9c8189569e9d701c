/*
 * Shows completed downloads in a RecyclerView and acts as the DownloadView for a DownloadPresenter
 * held in a Mortar scope that outlives the activity. onCreate gets the presenter through
 * getSystemService, attaches itself, binds its views and calls refresh, which shows either an
 * empty state or a DownloadAdapter, in some cases with null placeholder rows where MoPub native
 * ads are drawn. Download events from the presenter are passed to the adapter when one exists.
 * Item taps come back through showDownload to open videos or images, and onDestroy detaches from
 * the presenter and releases the ad placer.
 */
package com.solsalio.lychee.download.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.browser.view.ToolbarButtonBinder;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.download.presenter.DownloadPresenter;
import com.solsalio.lychee.download.view.adapter.DownloadAdapter;
import com.solsalio.lychee.download.view.progress.DownloadView;
import com.solsalio.lychee.gallery.migration.dpb.activity.BaseMigrationActivity;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.imageviewer.view.ImageViewerActivity;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.lychee.util.FileType;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.analytics.AnalyticsTracker;
import com.solsalio.lychee.videoplayer.view.VideoPlayerActivity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class DownloadActivity extends BaseMigrationActivity implements DownloadView {

    private DownloadPresenter presenter;

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout nativeAdFirst;
    private LinearLayout nativeAdSecond;

    private MoPubStreamAdPlacer adPlacer;
    /**
     * Ad views delivered by the placer, keyed "position" plus the list index; the same map is
     * handed to the adapter so it can draw the ad in that row.
     */
    private HashMap adViews;

    private MoPubNativeAdPositioning.MoPubClientPositioning adPositioning;

    // Positions for the first advertisements to be fixed in the view
    private int[] fixedAdPositions;

    // Insert a repeating ad every x items
    private  int repeatPosition;

    private LinearLayout buyPremiumLayout;
    private Button buyButton;

    // Native Ads positions that cannot be trespassed
    private TreeSet placeholderPositions = new TreeSet<>();

    //Migration views
    private LinearLayout migrationLayout;
    private ProgressBar migrationProgress;
    private TextView migrationTotalFiles;
    private TextView migrationTitle;
    private TextView migrationMoreInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves through this class's getSystemService override, which builds or reuses the
        // downloads scope; takeView then lets presenter callbacks such as progress events and
        // deletion messages reach this activity.
        this.presenter = (DownloadPresenter) getSystemService("downloads");
        this.presenter.takeView(this);

        // setupViews assigns the fields the next steps use: the premium binder needs buyButton and
        // buyPremiumLayout, refresh needs recyclerView, and the OpenX calls below need the two
        // native ad layouts.
        setupViews();
        setupPremiumButton();
        refresh();

        showBanner(RemoteConfigValues.getBoolean("Downloads_Banner_isActive").booleanValue(), RemoteConfigValues.getBoolean("Downloads_Banner_Premium").booleanValue(), getResources().getString(R.string.DFP_browser_banner_unit_id));
        // The two OpenX native ad layouts were hidden in setupAdLayouts; these calls load banners
        // into them.
        AdHelper.showOpenxBanner(getContext(), nativeAdFirst, getResources().getString(R.string.openx_native_downloads_1));
        AdHelper.showOpenxBanner(getContext(), nativeAdSecond, getResources().getString(R.string.openx_native_downloads_2));

        AnalyticsTracker.logEvent(AnalyticsEvents.downloadsView);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_downloads);
    }

    private void setupViews() {
        setupToolbar();
        setupRecyclerView();
        setupAdLayouts();
        setupMigrationViews();
    }

    private void setupPremiumButton(){
        new ToolbarButtonBinder(buyButton, buyPremiumLayout)
                .bind(this,
                        "Downloads_IAP_isActive",
                        "Downloads_BTN_RocketVPN_isActive",
                        "Downloads_BTN_RocketVPN_ifInstalled",
                        "Downloads_BTN_RocketVPN_Premium",
                        getContext().getString(R.string.billing_sku_premium_downloads), "buy_button_downloads",
                        AnalyticsEvents.downloads);
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_download_id);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        this.getSupportActionBar().setTitle(getString(R.string.title_activity_downloads));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void setupRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.activity_download_recyclerView);
        // Kept as a field because the scroll listener in setupNativeAds reads the first and last
        // visible positions from it.
        layoutManager =  new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupAdLayouts(){
        nativeAdFirst = (LinearLayout) findViewById(R.id.openx_native_ad_first);
        nativeAdSecond = (LinearLayout) findViewById(R.id.openx_native_ad_second);
        // Remove native ads (default view)
        nativeAdFirst.setVisibility(View.GONE);
        nativeAdSecond.setVisibility(View.GONE);

        // Buy premium layout
        buyPremiumLayout = (LinearLayout) findViewById(R.id.activity_buy_premium_lly);
        buyPremiumLayout.setVisibility(View.VISIBLE);
        buyButton = (Button) buyPremiumLayout.findViewById(R.id.buy_btn);
    }

    private void setupMigrationViews(){
        migrationLayout = (LinearLayout) findViewById(R.id.migration_progress_lly);
        migrationProgress = (ProgressBar) migrationLayout.findViewById(R.id.migration_progressBar);
        migrationTotalFiles = (TextView) migrationLayout.findViewById(R.id.migration_total_files_textView);
        migrationTitle = (TextView) migrationLayout.findViewById(R.id.migration_title_textView);
        migrationMoreInfo = (TextView) migrationLayout.findViewById(R.id.migration_more_info_textView);

        migrationMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showMigrationDialog(getContext());
            }
        });
        migrationLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_downloads, menu);

        // The clear item is made visible only when at least one download is COMPLETE; otherwise it
        // keeps the visibility set in the menu resource. refresh calls invalidateOptionsMenu so
        // this check runs again after the list changes.
        MenuItem menuItem = menu.findItem(R.id.menu_download_action_clear);
        menuItem.setTitle(getResources().getString(R.string.clear));

        if (presenter.countCompleted() > 0){
            menuItem.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = false;
        int id = item.getItemId();
        switch (id){
            case R.id.menu_download_action_clear:
                clearDownloads();
                result = true;
                break;
            // android.R.id.home is the toolbar's up arrow enabled in setupToolbar; it closes the
            // screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Detaching first stops the presenter from forwarding download events to an activity being
        // torn down; the placer is then destroyed because it was created with this activity.
        presenter.dropView(this);

        // Clear local references
        if(adViews != null) {
            adViews.clear();
        }
        if(adPlacer != null) {
            adPlacer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void refresh(){
        // Uses the manager's sorted list; an empty result only swaps in the empty-state layout.
        List<DownloadFile> files = presenter.getCompletedDownloads();
        if(files.size() <= 0){
            showEmptyState();
        }
        else{
            // Native ads run for non-premium users when Downloads_NativeAds_isActive is true, and
            // for premium users when Downloads_NativeAds_Premium is true. setupNativeAds checks
            // the same condition and loads the list itself, so both branches build a fresh
            // adapter.
            if ((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Downloads_NativeAds_isActive")) ||
                    (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Downloads_NativeAds_Premium"))) {
                setupNativeAds();
            } else {
                adapter = new DownloadAdapter(this, files, presenter);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                invalidateOptionsMenu();
            }
        }
    }

    private void setupNativeAds(){
        if ((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Downloads_NativeAds_isActive")) ||
                (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Downloads_NativeAds_Premium"))) {

            List<DownloadFile> files = presenter.getCompletedDownloads();

            // Fixed positions come from config as semicolon-separated integers, read in their
            // configured order; a non-numeric token throws NumberFormatException out of this
            // method.
            String fixedPositionsString = RemoteConfigValues.getString("Downloads_NativeAds_fixedPositions");
            String[] tokens = fixedPositionsString.split(";");
            fixedAdPositions = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                fixedAdPositions[i] = Integer.valueOf(tokens[i]);
            }

            // Insert a repeating ad every x items
            repeatPosition = RemoteConfigValues.getInt("Downloads_NativeAds_repeatPosition");

            // adViews and adPositioning are recreated on each call, so ads from an earlier build
            // are dropped.
            adViews = new HashMap<>();
            adPositioning = MoPubNativeAdPositioning.clientPositioning();

            if(fixedAdPositions != null && fixedAdPositions.length > 0){
                for(int i = 0; i < fixedAdPositions.length; i++){
                    adPositioning.addFixedPosition(fixedAdPositions[i]);
                }

                adPositioning.enableRepeatingPositions(repeatPosition);
            }

            // interlacedFiles starts as a copy, so the inserts below leave files unchanged, and
            // files.size() still bounds the repeat loop.
            List<DownloadFile> interlacedFiles = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                interlacedFiles.add(i, files.get(i));
            }

            // Check native ads insertion
            if (fixedAdPositions != null && fixedAdPositions.length > 0 && files.size() > fixedAdPositions[0]) {
                // Add the null values to denote where the native ads go
                for (int i = 0; i < fixedAdPositions.length; i++){
                    // Each index counts the nulls already inserted before it, and a position at or
                    // past the current size is skipped. With 10 files and fixed positions 2;6,
                    // nulls go in at 2 (size 11), then at 6 (size 12).
                    if(interlacedFiles.size() > fixedAdPositions[i]) {
                        interlacedFiles.add(fixedAdPositions[i], null);
                        placeholderPositions.add(fixedAdPositions[i]);
                    }
                }

                // Repeating placeholders start after the last fixed position. Continuing the
                // example with a repeat of 5: lastPosition is 6 and nextAdPosition is 11. As i
                // runs from 6 to 10, count reaches 4 (repeat minus one) at i = 9, so a null goes
                // in at 11 (size 13) and nextAdPosition becomes 16. The final placeholders are 2,
                // 6 and 11.
                if(repeatPosition > 0) {
                    // Fill ad positions until the end on interlacedFiles
                    int lastPosition = fixedAdPositions[fixedAdPositions.length - 1];
                    int nextAdPosition = lastPosition + repeatPosition;

                    int count = 0;
                    for (int i = lastPosition; i <= files.size(); i++) {
                        count += 1;
                        // The list must reach past nextAdPosition, so no placeholder is appended
                        // at the very end. A repeat of 1 never matches, because count is at least
                        // 1 when tested.
                        if (count == repeatPosition - 1 && interlacedFiles.size() > nextAdPosition) {
                            placeholderPositions.add(nextAdPosition);
                            interlacedFiles.add(nextAdPosition, null);
                            nextAdPosition += repeatPosition;
                            count = 0;
                        }
                    }
                }
            }

            // The static and video layouts expose the same title and icon ids, so every registered
            // renderer fills the same fields.
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_downloads)
                    .mainImageId(R.id.native_ad_main_image)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .build();

            MediaViewBinder videoViewBinder = new MediaViewBinder.Builder(R.layout.native_ad_downloads_video)
                    .mediaLayoutId(R.id.native_ad_video)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .build();

            FlurryViewBinder flurryViewBinder = new FlurryViewBinder.Builder(viewBinder)
                    .videoViewId(R.id.mainLayout)
                    .build();

            // Set up the renderers that the ad placer will be drawing from
            MoPubStaticNativeAdRenderer staticRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

            // Set up a renderer for video ads
            MoPubVideoNativeAdRenderer videoRenderer = new MoPubVideoNativeAdRenderer(videoViewBinder);

            // refresh can rebuild the list many times, so the previous placer is destroyed before
            // its replacement is created.
            if (adPlacer != null) adPlacer.destroy();
            adPlacer = new MoPubStreamAdPlacer(this, adPositioning);
            adPlacer.registerAdRenderer(staticRenderer);
            adPlacer.registerAdRenderer(videoRenderer);
            adPlacer.registerAdRenderer(new FacebookAdRenderer(viewBinder));
            adPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(viewBinder));
            adPlacer.registerAdRenderer(new FlurryNativeAdRenderer(flurryViewBinder));

            // Create the desired assets for your ad.
            final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE
            );

            final RequestParameters requestParameters = new RequestParameters.Builder()
                    .desiredAssets(desiredAssets)
                    .build();

            // When an ad loads, its view is stored under "position" plus the row index and that
            // row is redrawn; a removed ad deletes the key and redraws the row.
            adPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                @Override
                public void onAdLoaded(int position) {
                    View view = adPlacer.getAdView(position, null, null);
                    if(view != null){
                        adViews.put("position" + position, view);
                        adapter.setAdViews(adViews);
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onAdRemoved(int position) {
                    adViews.remove("position" + position);
                    adapter.setAdViews(adViews);
                    adapter.notifyItemChanged(position);
                }
            });
            // The placer is given the row count including the null placeholders, the same list the
            // adapter draws.
            adPlacer.setItemCount(interlacedFiles.size());
            adapter = new DownloadAdapter(this, interlacedFiles, presenter, placeholderPositions, adViews);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();

            // Listen for list scrolling and trigger ad loading
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Do nothing
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Ads are placed only once scrolling stops, and only for the rows currently
                    // visible.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                        if (adPlacer != null){
                            adPlacer.placeAdsInRange(firstVisibleItem, lastVisibleItem);
                        }
                    }
                }
            });
            adPlacer.loadAds(getResources().getString(R.string.mopub_native_ad_unit), requestParameters);

            // Load ads for the first rows; the scroll listener above takes care of
            // loading ads later on in the list
            adPlacer.placeAdsInRange(0, 4);
        }
    }

    @Override
    public void showMedia(Media video) {
        Intent intent = new Intent(this.getContext(), VideoPlayerActivity.class);
        intent.putExtra("videoFile", video);
        // The Media object travels as the videoFile extra; the image viewer uses request code 5 as
        // well.
        this.startActivityForResult(intent, 5);
    }

    @Override
    public void showImage(Media image) {
        // A null image opens nothing.
        if(image != null) {
            Intent intent = new Intent(this.getContext(), ImageViewerActivity.class);
            intent.putExtra("imageFile", image);
            startActivityForResult(intent, 5);
        }
    }

    private void showEmptyState(){
        recyclerView.setVisibility(View.GONE);
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_download_lly);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void clearDownloads(){
        // On confirmation, the adapter's list goes to the presenter, which deletes only COMPLETE
        // entries and skips null ones. The list is then rebuilt, and a Snackbar anchored on the
        // first native ad layout confirms the clear.
        DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                presenter.removeCompleted(DownloadActivity.this.adapter.getFiles());
                refresh();
                Snackbar snackbar = Snackbar
                        .make((LinearLayout) findViewById(R.id.openx_native_ad_first), getContext().getString(R.string.download_cleared), Snackbar.LENGTH_SHORT);

                snackbar.show();
            }

            @Override
            public void onNegative() {
                // Do nothing
            }
        };
        DialogHelper.showConfirmDialog(getContext(), callback, getContext().getString(R.string.clear), getContext().getString(R.string.cancel), getContext().getString(R.string.clear_download), getContext().getString(R.string.downloaded_items_will_be));
    }

    @Override
    public void onProgress(int sofar, int total, long id) {
        // Events can arrive before refresh has built an adapter, for example while the list is
        // empty, so each forward checks for one.
        if(adapter != null){
            adapter.onProgress(sofar, total, id);
        }
    }

    @Override
    public void onError(long taskId, Throwable th) {
        if(adapter != null){
            adapter.onError(taskId, th);
        }
    }

    @Override
    public void onPending(long id, int sofar, int total) {
        if(adapter != null){
            adapter.onPending(id, sofar, total);
        }
    }

    @Override
    public void onPaused(long id, int sofar, int total) {
        if(adapter != null){
            adapter.onPaused(id, sofar, total);
        }
    }

    @Override
    public void onCompleted(com.liulishuo.filedownloader.BaseDownloadTask task, long downloadId) {
        if(adapter != null){
            adapter.onCompleted(task, downloadId);
        }
    }

    @Override
    public void onStart(long downloadId) {
        if(adapter != null){
            adapter.onStart(downloadId);
        }
    }

    @Override
    public void showDownload(DownloadFile file) {
        try{
            Media mediaFile = Media.createMedia(new File(file.getmFilePath()));
            // Only COMPLETE files open. Videos go to the player, and images go through
            // showImage to the image viewer. Any other case, or any exception (for example a
            // null path), shows the cannot-open message.
            if(FileType.fromExtension(file.getmFileType()) == FileType.VIDEO && file.getmFileStatus() == DownloadFile.COMPLETE){
                presenter.showMedia(mediaFile);
            } else if(FileType.fromExtension(file.getmFileType()) == FileType.IMAGE && file.getmFileStatus() == DownloadFile.COMPLETE){
                presenter.showImage(mediaFile);
            } else{
                AndroidUtils.showSnackbar(recyclerView, getString(R.string.file_cannot_be_opened));
            }
        }catch(Exception ex){
            AndroidUtils.showSnackbar(recyclerView, getString(R.string.file_cannot_be_opened));
        }
    }

    @Override
    public void showMessage(String message) {
        // The presenter calls this with the cancel or remove message after a deletion.
        AndroidUtils.showSnackbar(recyclerView, message);
    }

    @Override
    public Object getSystemService(String name) {
        // The downloads scope hangs off the application context, so it and its presenter outlive
        // this activity and are reused after recreation; the scope is built only on the first
        // lookup.
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), "downloads");
        if (scope == null) {
            Log.d("DownloadsActivity", "init scope and presenter");
            scope = mortar.MortarScope.buildChild(getApplicationContext())
                    .withService(mortar.bundler.BundleServiceRunner.SERVICE_NAME, new mortar.bundler.BundleServiceRunner())
                    .withService("downloads", new DownloadPresenter())
                    .build("downloads");
        }
        // Only names the scope provides, the bundle service runner and downloads, are served from
        // it; every other name falls back to the platform lookup.
        if (scope.hasService(name)) {
            return scope.<Object>getService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public BaseMigrationActivity getContextActivity() {
        return this;
    }

    @Override
    public void onPause() {
        AdHelper.markInterstitialClosed();
        super.onPause();
    }
}
