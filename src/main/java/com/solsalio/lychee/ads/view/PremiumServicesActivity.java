/*
 * Billing screen that lists premium services in a RecyclerView, each of its four slots filled by a
 * native ad view. On creation it gets its presenter from a Mortar scope that getSystemService
 * builds on first lookup. It then attaches itself as the presenter's view and hands the adapter
 * the placeholder list, the shared adViews map and the presenter. When an ad loads at positions 0
 * to 3, showAd reads the product id from the ad and looks up its store price. It rewrites the
 * call-to-action and subtitle, stores an AdSlot under "position" plus the index and refreshes the
 * list. Removed ads delete their entry.
 */
package com.solsalio.lychee.ads.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import com.anjlab.android.iab.v3.SkuDetails;
import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.ads.BillingActivity;
import com.solsalio.lychee.ads.presenter.PremiumPurchasePresenter;
import com.solsalio.lychee.ads.model.PurchaseCallback;
import com.solsalio.lychee.ads.model.PurchaseUtils;
import com.solsalio.lychee.ads.model.RocketVPNUser;
import com.solsalio.lychee.ads.model.UserManager;
import com.solsalio.lychee.ads.view.premium.PremiumServicesAdapter;
import com.solsalio.privatedownloader.R;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStreamAdPlacer;

import java.util.ArrayList;
import java.util.HashMap;

public class PremiumServicesActivity extends BillingActivity implements PremiumServicesView {

    /**
     * Used both as the Mortar scope name and as the service key the presenter is registered under.
     */
    private static final String P_SCOPE = "premium_services";

    private Toolbar toolbar;
    private PremiumPurchasePresenter presenter;
    private PremiumServicesAdapter adapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String userName;
    private String password;
    // placeholder entries, one per ad slot
    private ArrayList<String> placeholders;
    // ad slots keyed by "position" + index
    private HashMap adViews;

    /**
     * One placer per slot; the ad listener picks the placer whose number matches the loaded
     * position.
     */
    private MoPubStreamAdPlacer adPlacer0;
    private MoPubStreamAdPlacer adPlacer1;
    private MoPubStreamAdPlacer adPlacer2;
    private MoPubStreamAdPlacer adPlacer3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setupRecyclerView, which passes the presenter to the adapter.
        presenter = (PremiumPurchasePresenter) getSystemService(P_SCOPE);
        presenter.takeView(this);

        setContentView(R.layout.activity_premium_services);
        setupToolbar();
        setupRecyclerView();

        RocketVPNUser user = UserManager.getInstance().getUser();
        userName = user.getUsername();
        password = user.getPassword();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_activity_premium_services);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above.
        getSupportActionBar().setTitle(getString(R.string.premium_service));
        toolbar.setVisibility(View.VISIBLE);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_premium_services_recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // This single map is shared: showAd and removeAdView change it and hand it back to the
        // adapter through setServices.
        adViews = new HashMap();
        placeholders = new ArrayList<>();
        // Four entries, one for each slot the ad listener handles in cases 0 to 3.
        placeholders.add("");
        placeholders.add("");
        placeholders.add("");
        placeholders.add("");
        adapter = new PremiumServicesAdapter(this, placeholders, adViews, presenter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void startPurchase(String productId, PurchaseCallback callback) {
        super.startPurchase(productId, callback);
    }

    private void showAd(View adView, int position) {
        // A null ad view is ignored, so that slot stays without an entry.
        if (adView != null) {
            TextView titleView = (TextView) adView.findViewById(R.id.native_ad_premium_service_text);
            // An ad with an empty title hides the title view instead of leaving a blank line.
            if (null != titleView && titleView.getText().length() == 0) {
                titleView.setVisibility(View.GONE);
            }
            TextView productIdView = (TextView) adView.findViewById(R.id.native_ad_premium_service_productId);
            String productId = (null != productIdView) ? (String) productIdView.getText() : "";
            String priceText = "0.00";
            View ctaView;
            // An empty product id skips the price lookup, so the CTA shows "0.00".
            if (!productId.equals("")) {
                SkuDetails pp = PurchaseUtils.getSkuDetails(billingProcessor, productId);
                // An unknown SKU shows a toast and returns before the slot is stored, so the ad
                // never reaches the adapter.
                if (pp == null) {
                    Toast.makeText(this, getResources().getText(R.string.play_store_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                // E.g. currency "USD" and priceValue 4.99 give "USD 4.99".
                priceText = pp.currency
                        + " " + pp.priceValue;
            }
            if (null != (ctaView = adView.findViewById(R.id.native_ad_premium_service_cta))) {
                TextView cta_price = (TextView) ctaView;
                String ctaText = cta_price.getText().toString();
                // the "per ..." part of the CTA text goes to the subtitle, the CTA shows the price
                if (!ctaText.contains("per")) {
                    TextView subtitle_view = (TextView) adView.findViewById(R.id.native_ad_subtitle_002);
                    subtitle_view.setVisibility(View.GONE);
                } else {
                    // E.g. CTA "Buy now per month": the subtitle becomes "per month" and the CTA
                    // is replaced by the price. The match is case-sensitive and finds "per"
                    // anywhere in the text.
                    int pos = ctaText.indexOf("per");
                    TextView subtitle_view = (TextView) adView.findViewById(R.id.native_ad_subtitle_002);
                    subtitle_view.setText(ctaText.substring(pos));
                }
                cta_price.setText(priceText);
            }
            TextView subtitle_type_text = (TextView) adView.findViewById(R.id.native_ad_premium_service_type);
            String subscription_type = (null != subtitle_type_text) ? (String) subtitle_type_text.getText() : "";
            // E.g. position 2 is stored as "position2"; a later load for the same position
            // replaces that slot.
            adViews.put("position" + position, new AdSlot(adView, productId, subscription_type));
            adapter.setServices(adViews);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removing an absent key leaves the map unchanged; only the affected row is redrawn.
     */
    private void removeAdView(int position) {
        adViews.remove("position" + position);
        adapter.setServices(adViews);
        adapter.notifyItemChanged(position);
    }

    /**
     * Finds the scope as a child of the application context, so it and its presenter outlive this
     * activity and are reused after it is recreated. On first lookup the scope is built with a
     * BundleServiceRunner and a new presenter. Names the scope does not provide fall through to
     * the normal Activity lookup.
     */
    @Override
    public Object getSystemService(String name) {
        MortarScope appScope = MortarScope.findChild(getApplicationContext(), P_SCOPE);
        if (appScope == null) {
            Log.d("PremiumServicesActivity", "init scope and presenter");

            appScope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                            // bind presenter
                    .withService(P_SCOPE, new PremiumPurchasePresenter())
                            // build the named scope
                    .build(P_SCOPE);
        }
        if (appScope.hasService(name))
            return appScope.<Object>getService(name);
        return super.getSystemService(name);
    }

    @Override
    protected void onDestroy() {
        // The map is created in setupRecyclerView, hence the null check. The view is dropped
        // before super so the presenter stops referring to this activity.
        if (adViews != null)
            adViews.clear();
        presenter.dropView(this);
        super.onDestroy();
    }

    @Override

    public Context getContext() {
        return this;
    }

    @Override
    public void onPause() {
        AdHelper.markInterstitialClosed();
        super.onPause();
    }

    /**
     * Pairs a loaded ad view with the product id and subscription type read from its text views,
     * stored in adViews for the adapter.
     */
    public class AdSlot {
        protected View view;
        protected String productId;
        private String type;

        public AdSlot(View view, String productId, String type) {
            this.view = view;
            this.productId = productId;
            this.type = type;
        }

        public View getView() {
            return view;
        }

        public String getProductId() {
            return productId;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Loads at positions beyond 3 are ignored. Each case asks its own placer for the view, passing
     * null for the recycled view and parent.
     */
    private MoPubNativeAdLoadedListener adLoadedListener = new MoPubNativeAdLoadedListener()
    {
        @Override
        public void onAdLoaded(final int position) {
            switch (position) {
                case 0:
                    showAd(adPlacer0.getAdView(position, null, null), position);
                    break;
                case 1:
                    showAd(adPlacer1.getAdView(position, null, null), position);
                    break;
                case 2:
                    showAd(adPlacer2.getAdView(position, null, null), position);
                    break;
                case 3:
                    showAd(adPlacer3.getAdView(position, null, null), position);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAdRemoved(final int position){
            removeAdView(position);
        }
    };

}
