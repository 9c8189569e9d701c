/*
 * Shows a vertical list of images, either the list passed in the MEDIALIST extra or one the
 * presenter loads and returns through onMediaLoaded, with the image from the imageFile extra moved
 * to the front. The presenter comes from a Mortar scope kept on the application context, is
 * attached as this activity's ImageViewerListener in onCreate and dropped in onDestroy, and row
 * actions such as export and delete are handed to it. When scrolling stops, the most visible row
 * index is stored in the presenter, and rotating to landscape hides the list and shows that image
 * full size. Depending on premium status and remote config flags, native ads are mixed in as null
 * placeholder rows that the adapter fills from a cache of ad views.
 */
package com.solsalio.lychee.imageviewer.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.imageviewer.presenter.ImageViewerPresenter;
import com.solsalio.lychee.imageviewer.view.adapter.ImageAdapter;
import com.solsalio.lychee.imageviewer.view.contract.ImageViewerListener;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.gallery.model.HttpFile;
import com.solsalio.lychee.gallery.model.Media;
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

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ImageViewerActivity extends AppCompatActivity implements ImageViewerListener {

    /**
     * One instance across activity recreations, because getSystemService reuses an existing
     * application-level scope; hence takeView here and dropView in onDestroy.
     */
    private ImageViewerPresenter presenter;
    private RecyclerView recyclerView;

    private Toolbar toolbar;

    private ImageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RelativeLayout landscapeLayout;
    private ImageView landscapeImage;

    /**
     * Created only on the ads path in setupNativeAds and null otherwise, which the scroll listener
     * and onDestroy check.
     */
    private MoPubStreamAdPlacer adPlacer;
    private MoPubNativeAdPositioning.MoPubClientPositioning adPositioning;
    /**
     * Fixed ad indices parsed from remote config, e.g. "2;7" gives {2, 7}; repeatPosition is the
     * gap between ads after the last of them.
     */
    private int[] fixedPositions;
    private int repeatPosition;
    /**
     * Ad views keyed by "position" plus the list index, e.g. "position7"; the same map instance is
     * given to the adapter and updated as ads load or are removed.
     */
    private HashMap adViews;
    /**
     * List indices of the null ad rows in the adapter's list, kept sorted so loadLandscapeImage
     * can count the ad rows above a position with headSet. Only setupNativeAds fills it, so it
     * stays empty without ads.
     */
    private TreeSet adPositions = new TreeSet<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before any later step uses it, and setFullscreen must come
        // before setContentView because window features cannot be requested once content is set.
        initPresenter();
        setFullscreen();
        setContentView(R.layout.activity_image_viewer);
        setupToolbar();
        setupRecyclerView();
        bindLandscapeViews();
        setupScrollListener();

        List<Media> media = getMediaList();

        if (media != null) {
            // Grouped, reordered so the imageFile extra comes first, and stored in the presenter
            // before display, since loadLandscapeImage later indexes presenter.getMedia().
            presenter.setMedia(presenter.sortSelectedFirst(getImageFile(), presenter.getGroupedMedia(media)));
            showImages(presenter.getMedia());
        } else {
            presenter.load();
        }

    }

    private List<Media> getMediaList(){
        Intent intent = getIntent();


        // Returns null when the extra, or every extra, is missing, which makes onCreate fall back
        // to presenter.load().
        Bundle extras = intent.getExtras();
        List<Media> media = extras != null ? (List<Media>) extras.get("MEDIALIST") : null;
        if(media==null){
            return null;
        }else{
            return media;
        }

    }


    @Override
    protected void onDestroy() {
        // Detach before super so the presenter stops referring to this activity. adPlacer and
        // adViews exist only when the ad path ran, hence the null checks.
        presenter.dropView(this);
        if (adPlacer != null) adPlacer.destroy();
        if(adViews!=null) {
            adViews.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back and toolbar home both report the result before leaving.
        presenter.reportDeleted();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape handling is left to the presenter. Portrait undoes what showLandscape did:
        // list visible again, landscape layout hidden, action bar shown.
        if (AndroidUtils.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            presenter.showLandscape();
        } else {
            if (landscapeLayout != null) landscapeLayout.setVisibility(View.GONE);
            if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
            getSupportActionBar().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Same order as onBackPressed: reportDeleted runs before finish, because a result
                // set with setResult reaches the caller only if it is set before the activity
                // finishes.
                presenter.reportDeleted();
                finish();
                break;

            default:
                break;
        }
        // Returns true for every item, so unknown ids are consumed as well.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void setDeletedResult() {
        Intent intent = new Intent();
        // Reports the flag set in confirmDelete, then clears it so a later result does not repeat
        // an earlier deletion.
        intent.putExtra("isImageDeleted", presenter.isImageDeleted());
        setResult(RESULT_OK, intent);
        presenter.setImageDeleted(false);
    }

    @Override
    public void onMediaLoaded(Map<Integer, List<Media>> media) {
        // Only the list under key 1 is used. A missing key passes null to sortSelectedFirst.
        presenter.setMedia(presenter.sortSelectedFirst(getImageFile(), media.get(1)));
        showImages(presenter.getMedia());
    }

    private Media getImageFile() {
        Intent intent = getIntent();
        return intent != null ? (Media) intent.getParcelableExtra("imageFile") : null;
    }

    private void initPresenter() {
        // Resolved through the getSystemService override below, which builds the Mortar scope on
        // first use.
        presenter = (ImageViewerPresenter) getSystemService("imageviewer");
        presenter.takeView(this);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.imageListRecyclerView);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 56 dp between rows, converted to pixels for the item decoration.
        int spacing = AndroidUtils.dpToPx(getContext(), 56);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only when scrolling stops. If the first visible index is above 0, it is
                // used alone (first 3, last 4 gives 3). If the top row is 0 but a later row shows,
                // the last visible index is used (0 and 1 gives 1). Otherwise the completely
                // visible range is compared in markVisiblePosition.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    final int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    final int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                    if (firstVisibleItem > 0) {
                        markVisiblePosition(firstVisibleItem, firstVisibleItem);
                    } else if (lastVisibleItem > 0) {
                        markVisiblePosition(lastVisibleItem, lastVisibleItem);
                    } else {
                        markVisiblePosition(firstCompletelyVisibleItem, lastCompletelyVisibleItem);
                    }

                    if (adPlacer != null) {
                        // Asks the ad placer to fill ads in the same visible range; these indices
                        // count the placeholder rows.
                        adPlacer.placeAdsInRange(firstVisibleItem, lastVisibleItem);
                    }
                }
            }
        });
    }

    private void markVisiblePosition(int firstVisibleItem, int lastVisibleItem) {

        ViewGroup firstVisibleRow = (ViewGroup) layoutManager.findViewByPosition(firstVisibleItem);
        ViewGroup lastVisibleRow = (ViewGroup) layoutManager.findViewByPosition(lastVisibleItem);

        // When both indices are equal, that index is stored. Otherwise the row with the larger
        // visible percentage wins, and a tie goes to the first row.
        if (firstVisibleItem == lastVisibleItem)  presenter.setPosition(firstVisibleItem);
        else if(AndroidUtils.getVisiblePercent(firstVisibleRow)>AndroidUtils.getVisiblePercent(lastVisibleRow)) presenter.setPosition(firstVisibleItem);
        else if(AndroidUtils.getVisiblePercent(firstVisibleRow)<AndroidUtils.getVisiblePercent(lastVisibleRow)) presenter.setPosition(lastVisibleItem);
        else if(AndroidUtils.getVisiblePercent(firstVisibleRow)==AndroidUtils.getVisiblePercent(lastVisibleRow)) presenter.setPosition(firstVisibleItem);
        else presenter.setPosition(firstVisibleItem);

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_activity_image_viewer);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setTitle(getString(R.string.images));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.showOverflowMenu();
        setSupportActionBar(toolbar);
    }

    private void setFullscreen() {
        // Must run before setContentView in onCreate, which the call order there keeps.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onMediaMenuClicked(final Media media, View v, final int position) {
        PopupMenu sub = new PopupMenu(getContext(), v);
        sub.inflate(R.menu.menu_image_viewer_row);
        // The cast entry is made visible for non-premium users when
        // CastingImageViewer_Castbox_isActive is true, and for premium users when
        // CastingImageViewer_Castbox_Premium is true; otherwise the menu resource's own visibility
        // stands.
        if ((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingImageViewer_Castbox_isActive"))
                || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingImageViewer_Castbox_Premium"))) {
            sub.getMenu().findItem(R.id.action_cast).setVisible(true);
        }

        sub.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_export:
                         // Export and delete go to the presenter with the row position, while
                         // casting opens the local file path through AndroidUtils without the
                         // presenter.
                         presenter.requestExport(media, position);
                        break;
                    case R.id.action_delete:
                        presenter.requestDelete(media, position);
                        break;
                    case R.id.action_cast:
                        AndroidUtils.openWithCastbox(getContext(), media.getFile().getPath(), "image");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Wrapping the popup's menu in MenuPopupHelper lets setForceShowIcon display item icons,
        // which a plain PopupMenu does not show.
        MenuPopupHelper sb = new MenuPopupHelper(getContext(), (MenuBuilder) sub.getMenu(), v);
        sb.setForceShowIcon(true);
        sb.show();
    }

    @Override
    public void confirmDelete(final Media media, final int position) {
        // On confirm the item is removed from both the presenter and the adapter, and the flag
        // read by setDeletedResult is set.
        DialogHelper.ConfirmCallback deleteCallBack = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                presenter.deleteMedia(media);
                adapter.removeItem(position);
                presenter.setImageDeleted(true);
                AndroidUtils.showSnackbar(recyclerView, getContext().getString(R.string.image_deleted));
            }

            @Override
            public void onNegative() {

            }
        };

        DialogHelper.showConfirmDialog(getContext(), deleteCallBack, getContext().getString(R.string.delete),
                getContext().getString(R.string.cancel),getContext().getString(R.string.delete_image),
                getContext().getString(R.string.delete_image_msg));
    }

    @Override
    public void confirmExport(final Media media, int position) {

        DialogHelper.ConfirmCallback exportCallback = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                // The copy starts only after the user confirms; position is not used.
                presenter.copyMedia(media);
            }

            @Override
            public void onNegative() {
            }
        };

        DialogHelper.showConfirmDialog(getContext(), exportCallback, getContext().getString(R.string.export),
                getContext().getString(R.string.cancel),getContext().getString(R.string.export_file),
                getContext().getString(R.string.this_image_will_be_exported));
    }


    public void showImages(List<Media> media) {
        // Ads are used for non-premium users when ImageViewer_NativeAds_isActive is true and for
        // premium users when ImageViewer_NativeAds_Premium is true; in that case setupNativeAds
        // creates the adapter instead.
        if ((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("ImageViewer_NativeAds_isActive"))
                || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("ImageViewer_NativeAds_Premium"))) {
            setupNativeAds(media);
        }else{
            // Plain adapter over the presenter's list, so here list indices equal media indices.
            adapter = new ImageAdapter(getContext(), presenter, media);
            recyclerView.setAdapter(adapter);
            // Posted so it runs after the first layout pass, when row 0 has a view unless the
            // list is empty.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Gives row 0 full opacity; if no view is bound at position 0, nothing
                    // changes.
                    ViewGroup firstVisibleRow = (ViewGroup) layoutManager.findViewByPosition(0);
                    if (firstVisibleRow == null) return;
                    LinearLayout layout = (LinearLayout) firstVisibleRow.findViewById(R.id.image_viewer_row_linearLayout);
                    layout.setAlpha(1.0f);
                }
            });
        }
    }

    private void setupNativeAds(List<Media> mediaFiles){
        if ((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("ImageViewer_NativeAds_isActive"))
                || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("ImageViewer_NativeAds_Premium"))) {

            String positions = RemoteConfigValues.getString("ImageViewer_NativeAds_fixedPositions");
            // Entries are split on ';' and each must parse as an int, or Integer.valueOf throws
            // NumberFormatException.
            String[] positonsSplit = positions.split(";");
            fixedPositions = new int[positonsSplit.length];
            int j = 0;
            for (String i : positonsSplit) {
                fixedPositions[j] = Integer.valueOf(i);
                j += 1;
            }
            repeatPosition = RemoteConfigValues.getInt("ImageViewer_NativeAds_repeatPosition");
            adViews = new HashMap();
            // Client positioning gives the stream ad placer the fixed indices and the repeat
            // interval that the placeholder insertion below also uses.
            adPositioning = MoPubNativeAdPositioning
                    .clientPositioning();

            if (fixedPositions != null && fixedPositions.length > 0) {
                for (int i : fixedPositions) {
                    adPositioning.addFixedPosition(i);
                }
                adPositioning.enableRepeatingPositions(repeatPosition);
            }

            // Copy, so that inserting null placeholders leaves the presenter's list, which
            // loadLandscapeImage indexes, unchanged.
            List<Media> mediaTempList = new ArrayList<>();
            for (int index = 0; index < mediaFiles.size(); index++) {
                mediaTempList.add(index, mediaFiles.get(index));
            }


            // first fixed position
            if (fixedPositions != null && fixedPositions.length > 0 && mediaFiles.size() > fixedPositions[0]) {
                // rest of fixed positions
                for (int index = 0; index < fixedPositions.length; index++) {
                    // A fixed index gets a null row only if the list is already longer than it,
                    // and ascending indices stay final. Example: 10 images with {2, 7} insert at 2
                    // (size 11), then at 7 (size 12), so adPositions is {2, 7}.
                    if (mediaTempList.size() > fixedPositions[index]) {
                        mediaTempList.add(fixedPositions[index], null);
                        adPositions.add((fixedPositions[index]));
                    }
                }

                //repeating position + fixed positions
                int counter = 0;
                int lastFixedPosition = fixedPositions[fixedPositions.length - 1];

                int repeatingPosition = repeatPosition + lastFixedPosition;

                // Walks from the last fixed index up to the image count and inserts an ad whenever
                // counter reaches repeatPosition - 1 and the list reaches past repeatingPosition.
                // Example: 20 images, fixed {2, 7}, repeat 5 gives size 22 and a first target of
                // 12. Ads go in at 12, 17 and 22, giving adPositions {2, 7, 12, 17, 22} and 25
                // rows. With repeat 1 the counter is already 1 when compared with 0, so nothing is
                // added.
                if (repeatPosition > 0) {
                    while (lastFixedPosition <= mediaFiles.size()) {
                        counter++;
                        if (counter == (repeatPosition - 1)) {
                            if (mediaTempList.size() > repeatingPosition) {
                                adPositions.add(repeatingPosition);
                                mediaTempList.add(repeatingPosition, null);
                                repeatingPosition = repeatingPosition + repeatPosition;
                                counter = 0;
                            }
                        }
                        lastFixedPosition++;
                    }
                }
            }

            // Define a view binder for static native ads.
            final ViewBinder mViewBinder = new ViewBinder.Builder(R.layout.image_viewer_native_ad)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .mainImageId(R.id.native_ad_main_image)
                    .textId(R.id.native_ad_text)
                    .build();

            final MediaViewBinder mViewBinderVideo = new MediaViewBinder.Builder(R.layout.image_viewer_video_native_ad)
                    .mediaLayoutId(R.id.native_ad_video)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_text)
                    .build();


            final FlurryViewBinder flurryViewBinder = new FlurryViewBinder.Builder(mViewBinder).videoViewId(R.id.image_viewer_row_linearLayout).build();

            // Register the view binder with the MoPubStaticNativeAdRenderer.
            final MoPubStaticNativeAdRenderer moPubAdRenderer = new MoPubStaticNativeAdRenderer(mViewBinder);
            final MoPubVideoNativeAdRenderer moPubAdRendererVideo = new MoPubVideoNativeAdRenderer(mViewBinderVideo);


            // Every renderer is registered with the placer: the two MoPub renderers use the static
            // and video layouts, and the others reuse the static binder.
            adPlacer = new MoPubStreamAdPlacer(this, adPositioning);
            adPlacer.registerAdRenderer(moPubAdRenderer);
            adPlacer.registerAdRenderer(moPubAdRendererVideo);
            adPlacer.registerAdRenderer(new FacebookAdRenderer(mViewBinder));
            adPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(mViewBinder));
            adPlacer.registerAdRenderer(new FlurryNativeAdRenderer(flurryViewBinder));


            // Requests the title, text, icon and main image assets.
            EnumSet<RequestParameters.NativeAdAsset> mAdSet = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE);

            final RequestParameters mYourRequestParameters = new RequestParameters.Builder()
                    .desiredAssets(mAdSet)
                    .build();

            adPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                @Override
                public void onAdLoaded(int position) {
                    // The placer builds the ad view for that index, and it is stored under
                    // "position" plus the index; the adapter then gets the map and rebinds only
                    // that row.
                    View adView = adPlacer.getAdView(position, null, null);
                    if (adView != null) {
                        adViews.put("position" + position, adView);
                        adapter.setViewCache(adViews);
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onAdRemoved(int position) {
                    // Drops the cached view and rebinds that row so it returns to its placeholder
                    // state.
                    adViews.remove("position" + position);
                    adapter.setViewCache(adViews);
                    adapter.notifyItemChanged(position);
                }
            });

            // The count includes the placeholder rows, so ad indices match adapter positions.
            adPlacer.setItemCount(mediaTempList.size());

            // The adapter must exist before loadAds, because the load listener above calls it.
            adapter = new ImageAdapter(getContext(), presenter, mediaTempList, adPositions, adViews);

            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adPlacer.loadAds(getResources().getString(R.string.mopub_videofeed_native_ad_unit), mYourRequestParameters);
            //place ads at the beginning as the activity is started
            int toPosition = 4;
            // Requests ads for positions 0 to 4 before any scroll, because the scroll listener
            // places ads only once scrolling stops.
            adPlacer.placeAdsInRange(0, toPosition);
        }
    }

    @Override
    public void showLandscape() {
        landscapeLayout.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        getSupportActionBar().hide();
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        loadLandscapeImage();
    }

    private void loadLandscapeImage() {
        // With no adapter yet there is nothing to show. The image is the presenter's media at the
        // position last marked by scrolling, less the ad rows above it; an ad row gives the image
        // below it.
        if (adapter != null) {
            // Example: with adPositions {2, 7, 12} and position 9, headSet(9) is {2, 7}, so media
            // index 7 is shown. Position 7, an ad row, gives headSet {2} and index 6, which is the
            // image in row 8.
            final Media media = presenter.getMedia().get(presenter.getPosition() - adPositions.headSet(presenter.getPosition()).size());

            // Remote items load from their URL and local ones from their file.
            if (media instanceof HttpFile) {

                Glide.with(getContext())
                        .load(((HttpFile) media).getUrl())
                        .into(landscapeImage);

            } else {

                Glide.with(getContext())
                        .load(media.getFile())
                        .into(landscapeImage);

            }
        }
    }

    private void bindLandscapeViews() {
        landscapeLayout = (RelativeLayout) findViewById(R.id.imageViewerLayoutLand);
        landscapeImage = (ImageView) findViewById(R.id.imgLand);
    }


    @Override
    public void onMediaClicked(View transitionView, Media media) {
        ImageViewerDetailActivity.start(ImageViewerActivity.this, media, transitionView);
    }

    @Override
    public Object getSystemService(String name) {
        // The scope lives on the application context under the name imageviewer, so it is built
        // once, with a bundle service and a new presenter, and later activities get that same
        // presenter. Names the scope does not provide fall through to the platform services.
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), "imageviewer");
        if (scope == null) {
            Log.d("GalleryActivity", "init scope and presenter");
            scope = mortar.MortarScope.buildChild(getApplicationContext())
                    .withService(mortar.bundler.BundleServiceRunner.SERVICE_NAME, new mortar.bundler.BundleServiceRunner())
                    .withService("imageviewer", new ImageViewerPresenter())
                    .build("imageviewer");
        }
        return scope.hasService(name) ? scope.<Object>getService(name) : super.getSystemService(name);
    }

    @Override
    public Context getContext() {
        // Satisfies ImageViewerListener by using the activity itself as the context.
        return this;
    }

    @Override
    public void onExportProgress(int done, int total) {

    }

    @Override
    public void onExportFinished(int count) {
        AndroidUtils.showSnackbar(recyclerView, getString(R.string.image_exported));
    }

    @Override
    public void onExportFailed(Media media) {
        // The failure message names the file, followed by the could-not-be-exported text.
        AndroidUtils.showSnackbar(recyclerView, media.getFile().getName() + " " + getString(R.string.could_not_be_exported));
    }
}
