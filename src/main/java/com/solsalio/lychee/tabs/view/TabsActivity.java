/*
 * Shows the tabs in a vertical RecyclerView driven by a TabsPresenter kept in a Mortar scope named
 * "tabs". The user can swipe a row to close it, tap to select, close all through a dialog, or ask
 * for a new tab. Each choice is returned to the caller as result Intent extras: "newtab",
 * "selectTab", "deleteTab" or "deleteAllTabs". When the presenter reports ad slots, a
 * MoPubStreamAdPlacer loads native ads, and each loaded ad view is cached under "position" plus
 * its row index so the adapter can draw it at the reserved null row. deletedTabIds and
 * allTabsDeleted build up across closes and decide the result on back or navigation. The ad placer
 * is released before leaving through back, navigation or selection, and again in onDestroy.
 */
package com.solsalio.lychee.tabs.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import mortar.bundler.BundleServiceRunner;

import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.ads.BannerActivity;
import com.solsalio.lychee.tabs.model.Tab;
import com.solsalio.lychee.tabs.presenter.TabsPresenter;
import com.solsalio.lychee.tabs.view.adapter.TabsAdapter;
import com.solsalio.lychee.tabs.view.contract.TabsView;
import com.solsalio.lychee.util.RemoteConfigValues;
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
import java.util.TreeSet;

public class TabsActivity extends BannerActivity implements TabsView {

    /**
     * Obtained from getSystemService("tabs"), so it lives in an application-level scope and can
     * outlast this activity.
     */
    private TabsPresenter presenter;

    private Toolbar toolbar;
    private ImageView addTabButton;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TabsAdapter adapter;
    private MoPubStreamAdPlacer adPlacer;
    private MoPubNativeAdPositioning.MoPubClientPositioning adPositioning;
    /**
     * Copy of the presenter's slot set, used to move ad placer positions onto reserved rows.
     */
    private TreeSet adPositions;
    /**
     * Maps "position" plus a row index to a loaded ad View. The same map is handed to the adapter
     * through setViewCache.
     */
    private HashMap adViews;

    /**
     * Ids of tabs closed one at a time. It is null until the first close and set back to null once
     * every tab is closed.
     */
    private ArrayList<Integer> deletedTabIds;
    /**
     * Set once every tab is closed. From then on the back and navigation handlers return
     * "deleteAllTabs".
     */
    private boolean allTabsDeleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        // initViews has to run first: it fetches the presenter and attaches this view, and
        // onTabsLoaded does nothing without a view.
        initViews();
        presenter.load();
        showBanner(RemoteConfigValues.getBoolean("Tabs_Banner_isActive"),
                RemoteConfigValues.getBoolean("Tabs_Banner_Premium"),
                getResources().getString(R.string.DPB_android_tabsViewBanner));
    }

    private void initViews() {

        // The cast depends on the getSystemService override below, which returns the scope's
        // TabsPresenter for "tabs".
        presenter = (TabsPresenter) getSystemService("tabs");
        presenter.takeView(this);
        toolbar = findViewById(R.id.tabs_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad placer and cached ad views are released before the result is set and the
                // activity finishes.
                if (adPlacer != null) {
                    adPlacer.clearAds();
                    adPlacer.destroy();
                    adPlacer = null;
                }
                if (adViews != null) {
                    adViews.clear();
                    adViews = null;
                }
                // "deleteAllTabs" comes first. deletedTabIds is already null whenever all tabs
                // were closed.
                if (allTabsDeleted) {
                    Intent result = new Intent();
                    result.putExtra("deleteAllTabs", true);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    if (deletedTabIds != null) {
                        Intent result = new Intent();
                        result.putExtra("deleteTab", deletedTabIds);
                        setResult(RESULT_OK, result);
                        finish();
                    } else
                        finish();
                }
            }
        });


        //region handle click on add tab button
        addTabButton = findViewById(R.id.activity_tabs_addtab_imgView);
        addTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the caller to open a new tab. No deletion extras are added on this path.
                Intent result = new Intent();
                result.putExtra("newtab", true);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        //endregion

        //region setup RecyclerView
        recyclerView = findViewById(R.id.activity_tabs_RecyclerView);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Asks for ads only in the visible range, and only once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adPlacer != null) {
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    adPlacer.placeAdsInRange(firstPos, lastPos);
                }
            }
        });


        // swipe left or right to close a tab
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            // Dragging rows to reorder them is disabled; only swipes are handled.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                // closeTab calls back into showTabsAfterClose synchronously, which replaces the
                // adapter data before this removal notice is sent.
                final int pos = viewHolder.getAdapterPosition();
                presenter.closeTab(pos);
                adapter.notifyItemRemoved(pos);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int position = viewHolder.getAdapterPosition();
                // Ad rows get no movement flags, so they can't be swiped. Rows that are already
                // closed are null and still count as tab positions.
                if (presenter.isTabPosition(position))
                    return super.getMovementFlags(recyclerView, viewHolder);
                else
                    return 0;
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        //endregion
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tabs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the confirmation dialog; the actual clearing happens only when the user taps OK.
        if (item.getItemId() == R.id.close_all_tabs) {
            showCloseAllDialog();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCloseAllDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogLayout = inflater.inflate(R.layout.tabs_close_all_dialog, null);

        AlertDialog.Builder closeAllDialogBuilder = new AlertDialog.Builder(this);
        closeAllDialogBuilder.setView(dialogLayout);
        final AlertDialog dialog = closeAllDialogBuilder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The buttons are found through the dialog after show(), once its content view has been
        // installed.
        dialog.findViewById(R.id.tabs_close_all_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tabs_close_all_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter clears the rows and calls back into showAllTabsClosed.
                presenter.closeAllTabs();
                dialog.dismiss();
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showTabs(ArrayList<Tab> items) {
        // Adapter with no ad slot information, used when ads are off.
        adapter = new TabsAdapter(getContext(), presenter, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showTabsWithAds(ArrayList<Tab> items, int[] fixedPositions, int repeatPosition, TreeSet positions) {

        // A copy is kept so that nextAdPosition works on this activity's own set.
        adPositions = new TreeSet(positions);
        adViews = new HashMap();
        adPositioning = MoPubNativeAdPositioning.clientPositioning();

        // Mirrors the presenter's slot rules: fixed indices first, then repetition, and repetition
        // is turned on only when fixed positions exist.
        if (fixedPositions != null && fixedPositions.length > 0) {
            for (int i = 0; i < fixedPositions.length; i++) {

                adPositioning.addFixedPosition(fixedPositions[i]);
            }
            adPositioning.enableRepeatingPositions(repeatPosition);
        }

        // This one binder serves the static, Facebook, Google and Flurry renderers. Video ads use
        // the separate MediaViewBinder below.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.tabs_native_ad_item)
                .mainImageId(R.id.native_ad_main_image)
                .textId(R.id.native_ad_title)
                .iconImageId(R.id.native_ad_icon)
                .callToActionId(R.id.native_ad_cta)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .build();

        MediaViewBinder moPubViewBinder = new MediaViewBinder.Builder(R.layout.tabs_native_ad_video_item)
                .mediaLayoutId(R.id.native_ad_video)
                .iconImageId(R.id.native_ad_icon)
                .titleId(R.id.native_ad_title)
                .callToActionId(R.id.native_ad_cta)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .build();

        final FlurryViewBinder flurryViewBinder = new FlurryViewBinder.Builder(viewBinder)
                .videoViewId(R.id.tabs_item_main_layout)
                .build();

        MoPubStaticNativeAdRenderer staticAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(moPubViewBinder);

        // Several renderers are registered so that ads of different formats from the mediated
        // networks can be drawn.
        adPlacer = new MoPubStreamAdPlacer(this, adPositioning);
        adPlacer.registerAdRenderer(staticAdRenderer);
        adPlacer.registerAdRenderer(moPubVideoNativeAdRenderer);
        adPlacer.registerAdRenderer(new FacebookAdRenderer(viewBinder));
        adPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(viewBinder));
        adPlacer.registerAdRenderer(new FlurryNativeAdRenderer(flurryViewBinder));

        adPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {

            @Override
            public void onAdLoaded(int position) {
                // Passing a null convertView and parent makes the placer build a new view for the
                // ad.
                final View adView = adPlacer.getAdView(position, null, null);
                if (adView != null) {
                    // An ad reported at a reserved row is stored there; any other position is
                    // moved to the next reserved row. Example: with slots {2,7,10}, an ad at 5 is
                    // stored at 7.
                    if (adPositions.contains(position)) {
                        adViews.put("position" + position, adView);
                        adapter.setViewCache(adViews);
                        // The changed row is rebound and takes its view from the cache.
                        adapter.notifyItemChanged(position);
                    }
                    else {
                        position = nextAdPosition(position);
                        adViews.put("position" + position, adView);
                        adapter.setViewCache(adViews);
                        adapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onAdRemoved(int position) {

                // An ad reported at a position that is not a reserved slot was stored at the next one
                if (!adPositions.contains(position))
                    position = nextAdPosition(position);
                adViews.remove("position" + position);
                adapter.setViewCache(adViews);
                adapter.notifyItemChanged(position);
            }
        });

        // The count includes the null slot rows.
        adPlacer.setItemCount(items.size());

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

        RequestParameters requestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();

        // Created after adViews exists, so the adapter and the listener above share one map. The
        // adapter gets the presenter's set, not the copy.
        adapter = new TabsAdapter(getContext(), presenter, items, positions, adViews);
        recyclerView.setAdapter(adapter);

        adPlacer.loadAds(getResources().getString(R.string.mopub_tabs_native_ad_unit), requestParameters);
        // Places ads in rows 0 to 4 straight away, because the scroll listener fires only after
        // the first scroll stops.
        adPlacer.placeAdsInRange(0, 4);
    }

    // first reserved ad slot after the given position, or the position itself if there is none
    private int nextAdPosition(int number) {
        // A TreeSet iterates in ascending order, so the first larger slot is the nearest one.
        // Example with {2,7,10}: 8 gives 10, 10 stays 10, 11 stays 11.
        for (Object i : adPositions) {
            int slot = (int) i;
            if (slot > number) {
                number = slot;
                break;
            }
        }
        return number;
    }

    private void showAllTabsClosedSnackbar() {
        Snackbar.make(findViewById(R.id.activity_tabs_container_lly), this.getString(R.string.all_tabs_closed), Snackbar.LENGTH_LONG).show();
    }

    /**
     * The tab closes only when the fade animation ends. If the row has no view on screen, no
     * animation starts and closeTab is never called.
     */
    @Override
    public void removeTab(final int position) {

        Animation tabAnimation = AnimationUtils.loadAnimation(this, R.anim.delete_tab_animation);
        tabAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animationStart) {
            }

            @Override
            public void onAnimationRepeat(Animation animationRep) {
            }

            @Override
            public void onAnimationEnd(Animation animationEnd) {
                presenter.closeTab(position);
            }
        });
        View itemview = layoutManager.findViewByPosition(position);
        if (itemview != null)
            itemview.startAnimation(tabAnimation);
    }

    @Override
    public void showTabsAfterClose(int tabIdToClose, ArrayList<Tab> items, int tabCount) {

        // When nothing is left open, the single ids are dropped, because "deleteAllTabs" already
        // covers them.
        if (tabCount == 0) {
            if (this.deletedTabIds != null) {
                this.deletedTabIds.clear();
                this.deletedTabIds = null;
            }
            this.allTabsDeleted = true;
            adapter.setTabs(items);
            adapter.notifyDataSetChanged();

            showAllTabsClosedSnackbar();
        } else {
            // Ids build up across swipes. A row that is already closed is null, so closeTab never
            // reports the same id twice for it.
            if (this.deletedTabIds == null)
                this.deletedTabIds = new ArrayList<>();
            this.deletedTabIds.add(tabIdToClose);

            adapter.setTabs(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAllTabsClosed() {
        if (this.deletedTabIds != null) {
            this.deletedTabIds.clear();
            this.deletedTabIds = null;
        }
        this.allTabsDeleted = true;
        // clearTabs empties the adapter's own data, which matches the presenter clearing items.
        adapter.clearTabs();
        adapter.notifyDataSetChanged();
        showAllTabsClosedSnackbar();
    }

    @Override
    public void finishWithSelectedTab() {

        Intent result = new Intent();
        result.putExtra("selectTab", true);
        // The selection result also carries the closed ids so that the caller can drop those tabs
        // too.
        if (this.deletedTabIds != null)
            result.putExtra("deleteTab", deletedTabIds);
        setResult(RESULT_OK, result);

        if (adPlacer != null) {
            adPlacer.clearAds();
            adPlacer.destroy();
            adPlacer = null;
        }
        if (adViews != null)
            adViews.clear();

        finish();
    }

    @Override
    public Object getSystemService(String name) {
        // The "tabs" child scope hangs off the application context and is built on the first
        // lookup. It contains a BundleServiceRunner, which extractBundleService in the presenter
        // relies on, and one TabsPresenter. Names the scope doesn't know fall through to the
        // normal Activity lookup.
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), "tabs");

        if (scope == null) {
            scope = mortar.MortarScope.buildChild(getApplicationContext())
                    .withService(mortar.bundler.BundleServiceRunner.SERVICE_NAME, new mortar.bundler.BundleServiceRunner())
                    .withService("tabs", new TabsPresenter())
                    .build("tabs");
        }

        if(scope.hasService(name)) {
            return scope.<Object>getService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public void onDestroy() {
        if (adPlacer != null) {
            adPlacer.clearAds();
            adPlacer.destroy();
            adPlacer = null;
        }
        if (adViews != null) {
            adViews.clear();
            adViews = null;
        }
        // The presenter stays in its scope after this. Once the view is dropped, its getView()
        // checks skip any late callbacks.
        presenter.dropView(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AdHelper.markInterstitialClosed();
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        if (adPlacer != null) {
            adPlacer.clearAds();
            adPlacer.destroy();
            adPlacer = null;
        }
        if (adViews != null) {
            adViews.clear();
            adViews = null;
        }
        if (allTabsDeleted) {
            Intent result = new Intent();
            result.putExtra("deleteAllTabs", true);
            setResult(RESULT_OK, result);
        }
        // Set after deleteAllTabs, so a non-null deletion list replaces that result. showTabsAfterClose
        // and showAllTabsClosed null the list whenever all tabs close.
        if (deletedTabIds != null) {
            Intent result = new Intent();
            result.putExtra("deleteTab", deletedTabIds);
            setResult(RESULT_OK, result);
        }
        super.onBackPressed();
    }
}
