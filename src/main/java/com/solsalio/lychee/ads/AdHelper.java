/*
 * Static helpers that decide whether and how to show each kind of ad, mostly behind a shared gate.
 * A placement runs for free users when its remote config isActive flag is true, and for premium
 * users when its Premium flag is true. The homepage native ad uses one MoPubStreamAdPlacer, kept
 * in a static field, that fills a single fixed slot through HomeNativeAdAdapter, and a reload
 * reuses that placer. Interstitials are capped by counters and timestamps kept in the default
 * shared preferences. The static interstitialClosed flag makes the next launch check skip its
 * display once, and the splash overlay shares static timer state with the interstitial callbacks.
 */
package com.solsalio.lychee.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixravel.nativeads.IxravelNativeAd;
import com.solsalio.lychee.LycheeApplication;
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
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.TreeSet;

public class AdHelper {

    /**
     * Set true when an interstitial opens, closes or leaves the app, and by
     * markInterstitialClosed; a load failure sets it false, and showLaunchInterstitial reads it to
     * skip one display and then clears it.
     */
    public static boolean interstitialClosed = false;
    /**
     * Set when the splash overlay is shown; the interstitial callbacks hide the layout and cancel
     * the timer only while it is true.
     */
    private static boolean splashActive = false;
    /**
     * Holds the latest splash countdown so an ad callback can cancel it early; each new splash
     * replaces it.
     */
    private static CountDownTimer splashTimer;
    private static int splashDurationSeconds = 0;
    /**
     * Kept across calls so the next load can destroy the old placer and reloadHomepageNativeAds
     * can reuse it; null until the first load that passes the gate.
     */
    private static MoPubStreamAdPlacer streamAdPlacer;
    /**
     * Maps the key "position" to the loaded ad view; the same map instance is shared by the
     * adapter and the placer listener.
     */
    private static HashMap nativeAdViews;

    /**
     * Has the same effect as an ad closing: the next showLaunchInterstitial call skips its display
     * and then clears the flag.
     */
    public static void markInterstitialClosed() {
        interstitialClosed = true;
    }

    /**
     * Homepage mopub native ads
     */
    public static void loadHomepageNativeAds(Activity activity, RecyclerView recyclerView) {

        // Premium status picks which remote config flag applies; for example, a premium user with
        // Homepage_NativeAds_Premium false gets no placer and no adapter set on the list.
        if( (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Homepage_NativeAds_isActive")) ||
                (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Homepage_NativeAds_Premium")) ) {

            // 1) Setup the recyclerview item size, for example 1 item
            ArrayList<String> items = new ArrayList<>();
            // One placeholder row with the ad fixed at index 0, matching the single fixed position
            // given to the placer below.
            items.add("");
            TreeSet<Integer> adsPosition = new TreeSet<>();
            adsPosition.add(0);

            // Replaced on every load, so the new adapter and listener start with no ad view.
            nativeAdViews = new HashMap();

            // 2) Set the adapter
            HomeNativeAdAdapter adapter = new HomeNativeAdAdapter(activity, items, adsPosition, nativeAdViews);
            recyclerView.setAdapter(adapter);

            // 3) Create ViewBinders:
            final ViewBinder nativeAdViewBinder = new ViewBinder.Builder(R.layout.homepage_native_ad)
                    .iconImageId(R.id.native_ad_icon_image)
                    .mainImageId(R.id.native_ad_main_image)
                    .titleId(R.id.native_ad_title)
                    .callToActionId(R.id.native_ad_cta)
                    .build();

            // Video ads bind to their own layout with a media container, which lets the video
            // renderer registered below show that format.
            final MediaViewBinder videoNativeAdViewBinder = new MediaViewBinder.Builder(R.layout.homepage_native_video_ad)
                    .mediaLayoutId(R.id.native_ad_video)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .callToActionId(R.id.native_ad_cta)
                    .build();

            // 4) Create client positioning rules
            final MoPubNativeAdPositioning.MoPubClientPositioning positioning =
                    MoPubNativeAdPositioning.clientPositioning().addFixedPosition(0);

            // 5) Create the renderers for each ad type:
            final MoPubStaticNativeAdRenderer moPubStaticRenderer = new MoPubStaticNativeAdRenderer(
                    nativeAdViewBinder);

            final MoPubVideoNativeAdRenderer moPubVideoRenderer = new MoPubVideoNativeAdRenderer(
                    videoNativeAdViewBinder);

            // Flurry
            FlurryViewBinder flurryViewBinder = new FlurryViewBinder.Builder(nativeAdViewBinder).videoViewId(R.id.native_ad_container_lly).build();

            // 6) Create MoPubStreamAdPlacer, destroying the one made for an earlier activity
            if (streamAdPlacer != null) {
                streamAdPlacer.destroy();
            }
            streamAdPlacer = new MoPubStreamAdPlacer(activity, positioning);

            // 7) Register the renderers:
            streamAdPlacer.registerAdRenderer(moPubStaticRenderer);
            streamAdPlacer.registerAdRenderer(moPubVideoRenderer);

            // Facebook, Google, Flurry renderers
            streamAdPlacer.registerAdRenderer(new FacebookAdRenderer(nativeAdViewBinder));
            streamAdPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(nativeAdViewBinder));
            // The Flurry renderer uses the static layout binder extended with the container id as
            // its video view.
            streamAdPlacer.registerAdRenderer(new FlurryNativeAdRenderer(flurryViewBinder));

            // These four assets match the view ids bound in nativeAdViewBinder.
            final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
            );

            RequestParameters mRequestParameters = new RequestParameters.Builder()
                    .desiredAssets(desiredAssets)
                    .build();

            streamAdPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                @Override
                public void onAdLoaded(int adPosition) {
                    // Passing null views lets the placer create the view from a registered
                    // renderer; a null result leaves the row unchanged.
                    View adView = streamAdPlacer.getAdView(adPosition, null, null);
                    if (adView != null) {
                        // There is only one slot, so each new ad overwrites the fixed key
                        // "position" instead of being keyed by adPosition.
                        nativeAdViews.put("position", adView);
                        adapter.setAdViews(nativeAdViews);
                        // Notify Adapter
                        adapter.notifyItemChanged(0);
                    }
                }

                @Override
                public void onAdRemoved(int adPosition) {
                    // Removing the key and refreshing row 0 makes the adapter rebind that row
                    // without an ad view.
                    nativeAdViews.remove("position");
                    adapter.setAdViews(nativeAdViews);
                    // Notify Adapter
                    adapter.notifyItemChanged(0);
                }
            });

            streamAdPlacer.setItemCount(items.size());
            String unitId = activity.getResources().getString(R.string.mopub_homepage_native_ad_unit);
            streamAdPlacer.loadAds(unitId, mRequestParameters);
            // The range starts at 0, so it covers the one fixed position configured above.
            streamAdPlacer.placeAdsInRange(0, 4);
        }
    }

    /**
     * Runs only after loadHomepageNativeAds has created a placer. It clears the cached ad view,
     * then asks the same placer, listener and adapter to load with the same assets, so a new ad
     * arrives through onAdLoaded again.
     */
    public static void reloadHomepageNativeAds(Context context) {
        // Reload all ad positions
        if (streamAdPlacer != null) {
            nativeAdViews.clear();
            final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
            );
            RequestParameters mRequestParameters = new RequestParameters.Builder()
                    .desiredAssets(desiredAssets)
                    .build();
            // Uses the same unit id resource as the first load.
            streamAdPlacer.loadAds(context.getResources().getString(R.string.mopub_homepage_native_ad_unit), mRequestParameters);
        }
    }

    /**
     * Load openx banner
     */
    public static void showOpenxBanner(final Context context, final LinearLayout layout, String adId) {

        // Gated by the Openx_Downloads flags; when the gate fails, the layout's visibility is left
        // as it was.
        if( (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Openx_Downloads_isActive")) ||
            (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Openx_Downloads_Premium")) ) {

            com.ixravel.nativeads.NativeAdLoader openx = com.ixravel.nativeads.NativeAdLoader.create(context);
            // adId is parsed as a decimal integer, so a non-numeric value throws
            // NumberFormatException out of this method.
            openx.setZoneId(Integer.parseInt(adId));

            openx.setListener(new com.ixravel.nativeads.AdLoadListener() {
                @Override
                public void onAdLoaded(final IxravelNativeAd ad) {

                    ad.loadImage();

                    // The layout becomes visible only once an ad arrives and is hidden on failure,
                    // so no empty slot is shown.
                    layout.setVisibility(View.VISIBLE);

                    // Update TextViews
                    TextView nameTextView = (TextView) layout.findViewById(R.id.openx_name_TextView);
                    nameTextView.setText(ad.getName());
                    TextView ctaTextView = (TextView) layout.findViewById(R.id.openx_cta_TextView);
                    ctaTextView.setText(ad.getCallToAction());
                    final ImageView iconImage = (ImageView) layout.findViewById(R.id.openx_icon_ImageView);

                    // Open the ad link on click
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent openAd = new Intent(Intent.ACTION_VIEW);
                            openAd.setData(Uri.parse(ad.getUri()));
                            // NEW_TASK is needed because context may not be an Activity, and
                            // starting an activity from a non-activity context requires that flag.
                            openAd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(openAd);
                            // The click is tracked after the viewer is started, so if
                            // startActivity throws, no click is recorded.
                            ad.trackClick();
                        }
                    });

                    // A Glide failure is only logged, so the name and call-to-action still show
                    // without an icon.
                    try {
                        Glide
                                .with(context)
                                .load(ad.getIcon())
                                .into(iconImage);

                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

                @Override
                public void onAdFailed(Exception e) {
                    layout.setVisibility(View.GONE);
                }
            });

            openx.loadAd();
        }
    }

    /**
     * Same flow as showOpenxBanner, but gated by the Openx_Menu flags; it fills only the name and
     * dismisses the popup after a click.
     */
    public static void showOpenxMenuAd(final Context context, final PopupWindow popup, final LinearLayout layout, String adId) {

        if( (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Openx_Menu_isActive")) ||
                (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Openx_Menu_Premium")) ) {

            com.ixravel.nativeads.NativeAdLoader openx = com.ixravel.nativeads.NativeAdLoader.create(context);
            openx.setZoneId(Integer.parseInt(adId));

            openx.setListener(new com.ixravel.nativeads.AdLoadListener() {
                @Override
                public void onAdLoaded(final IxravelNativeAd ad) {

                    ad.loadImage();

                    layout.setVisibility(View.VISIBLE);

                    // Update TextViews
                    TextView nameTextView = (TextView) layout.findViewById(R.id.openx_name_TextView);
                    nameTextView.setText(ad.getName());

                    // Open the ad link on click
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent openAd = new Intent(Intent.ACTION_VIEW);
                            openAd.setData(Uri.parse(ad.getUri()));
                            openAd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(openAd);
                            ad.trackClick();
                            // The popup closes only after the ad link has been opened and the
                            // click tracked.
                            popup.dismiss();
                        }
                    });

                }

                @Override
                public void onAdFailed(Exception e) {
                    layout.setVisibility(View.GONE);
                }
            });

            openx.loadAd();
        }
    }

    /*
     * Home Page
     * Launch Interstitial - using DFP
     */
    public static void showLaunchInterstitial(final Context context, final LinearLayout splashScreenLayout){

        // The stored preferences record whether the launch interstitial was ever shown and when it
        // was last requested.
        if( (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Launch_Int_isActive")) ||
                (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Launch_Int_Premium")) ) {

            // Timer interval: new session
            int sessionInterval = RemoteConfigValues.getInt("Launch_Int_IntervalNewSession");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit(); // instantiate editor object
            // 0 means it was never shown; after the first display this becomes 1 and the timed
            // branch applies from then on.
            int firstTime = sharedPref.getInt("home_interstitials_first_time", 0);

            if (firstTime > 0) {

                long oldtime = sharedPref.getLong("home_interstitials_showed_time", 0);
                // For example, with Launch_Int_IntervalNewSession at 300, an interstitial last
                // requested 200 s ago is skipped and one requested 301 s ago is shown again.
                long currentTime = new Date().getTime();
                // Interval to show new Interstitial ad, in seconds from remote config
                if (!interstitialClosed && ((currentTime - oldtime) > sessionInterval * 1000)) {
                    // Interstitial Display
                    showSplashScreen(context, context.getResources().getString(R.string.DFP_interstial_unit_id), splashScreenLayout);
                    // update showed interstitial time
                    editor.putLong("home_interstitials_showed_time", new Date().getTime());
                    // The timestamp is saved when the ad is requested, not when it appears, so a
                    // failed load still starts a new interval.
                    editor.commit();
                }
            } else {
                // Show Interstitial first time at homepage
                if (!interstitialClosed && firstTime == 0) {
                    // Interstitial Display
                    showSplashScreen(context, context.getResources().getString(R.string.DFP_interstial_unit_id), splashScreenLayout);
                    // update preference for the first time showing interstitial ad
                    editor.putInt("home_interstitials_first_time", 1);
                    // update showed interstitial time
                    editor.putLong("home_interstitials_showed_time", new Date().getTime());
                    editor.commit();
                }
            }

            // A set flag suppresses only one launch; clearing it here lets the next call check the
            // interval again.
            if (interstitialClosed) {
                interstitialClosed = false;
            }
        }
    }

    /*
     * Downloads Interstitial - using DFP
     */
    public static void showDownloadInterstitial(final Context context){

        // Counts calls in preferences and shows the interstitial when the count equals
        // DownloadFile_Int_Counter.
        if( (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("DownloadFile_Int_isActive")) ||
                (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("DownloadFile_Int_Premium")) ) {

            // Download Counter
            int doCount = RemoteConfigValues.getInt("DownloadFile_Int_Counter");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();

            // A missing counter starts at -1, so the first call stores 0. With a limit of 3, the
            // ad shows on the fourth call and the counter goes back to -1.
            int downloadCounter = sharedPref.getInt("downloads_interstitial_counter", -1);
            downloadCounter++;

            // Increase counter's new value
            editor.putInt("downloads_interstitial_counter", downloadCounter);
            // The new value is committed first, and the checks below read it back from preferences
            // rather than using downloadCounter.
            editor.commit();
            // Show interstitial when the counter reaches the limit
            if (sharedPref.getInt("downloads_interstitial_counter", -1) == doCount) {
                showInterstitial(context, context.getResources().getString(R.string.DFP_download_interstitial_unit_id));
                // Reset counter
                editor.putInt("downloads_interstitial_counter", -1);
                editor.commit();
            } else if (sharedPref.getInt("downloads_interstitial_counter", -1) > doCount) {
                // Reset counter
                editor.putInt("downloads_interstitial_counter", -1);
                // Reached when the remote limit drops below the stored count, for example a count
                // of 5 with a new limit of 3; equality could never hold again, so counting
                // restarts.
                editor.commit();
            }

        }
    }

    /*
     * Video Player Interstitial - using DFP
     */
    public static void showOpenVideoInterstitial(final Context context){

        // Same counting scheme as showDownloadInterstitial, with its own preference key and limit,
        // so the two counters advance independently.
        if( (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("OpenVideo_Int_isActive")) ||
                (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("OpenVideo_Int_Premium")) ) {

            // Video open Counter
            int openCount = RemoteConfigValues.getInt("OpenVideo_Int_Counter");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();

            int videoCounter = sharedPref.getInt("videoplayer_interstitial_counter", -1);
            videoCounter++;

            // Increase counter's new value
            editor.putInt("videoplayer_interstitial_counter", videoCounter);
            editor.commit();
            // Show interstitial when the counter reaches the limit
            if (sharedPref.getInt("videoplayer_interstitial_counter", -1) == openCount) {
                // For example, with OpenVideo_Int_Counter at 0 every call shows an ad, because
                // each call stores 0 and then resets to -1.
                showInterstitial(context, context.getResources().getString(R.string.DFP_open_file_interstitial_unit_id));
                // Reset counter
                editor.putInt("videoplayer_interstitial_counter", -1);
                editor.commit();
            } else if (sharedPref.getInt("videoplayer_interstitial_counter", -1) > openCount) {
                // Reset counter
                editor.putInt("videoplayer_interstitial_counter", -1);
                editor.commit();
            }

        }
    }

    /*
     * Splash Screen
     */
    public static void showSplashScreen(final Context context, String adUnitId, final LinearLayout layout) {
        // Show SplashScreen with timer
        if( (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Launch_SplashScreen_isActive")) ||
                (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Launch_SplashScreen_Premium")) ) {

            // Marks the overlay as active so the interstitial callbacks below hide it and cancel
            // the timer.
            splashActive = true;
            layout.setVisibility(View.VISIBLE);
            // The value is in seconds; for example, 5 gives a 5000 ms countdown with 1000 ms
            // ticks.
            splashDurationSeconds = RemoteConfigValues.getInt("Launch_SplashScreen_Timer");

            // Timer to hide the splash screen
            splashTimer = new CountDownTimer( splashDurationSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The overlay hides itself when the countdown ends, even if no ad event
                    // arrives.
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                    }
                }
            };

            // Starts the timer
            splashTimer.start();
        }

        // Display ad
        try {
            // The interstitial is requested whether or not the splash gate passed; only the
            // overlay and timer depend on that gate.
            final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(context);
            interstitial.setAdUnitId(adUnitId);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad shows as soon as it loads, over whatever screen is current at that
                    // moment.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Failed to load - unmark
                    interstitialClosed = false;
                    // Hide the splash screen
                    if( splashActive ) {
                        layout.setVisibility(View.GONE);
                        // Cancel timer if ad is failed to load
                        if( splashTimer != null ) {
                            splashTimer.cancel();
                        }
                    }
                }

                @Override
                public void onAdClosed() {
                    // Close - just marked
                    interstitialClosed = true;
                    // Hide the splash screen
                    if( splashActive ) {
                        layout.setVisibility(View.GONE);
                        // Cancel timer if ad is closed
                        if( splashTimer != null ) {
                            splashTimer.cancel();
                        }
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    interstitialClosed = true;
                    // Hide the splash screen
                    if( splashActive ) {
                        layout.setVisibility(View.GONE);
                        // Cancel timer if the app was left
                        if( splashTimer != null ) {
                            splashTimer.cancel();
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    // The flag is also set on open, so it is already true while the ad is on
                    // screen.
                    interstitialClosed = true;
                }
            });
            // build the interstitial
            PublisherAdRequest.Builder adBuilder = new PublisherAdRequest.Builder();
            // The request has no targeting. Any exception thrown while building or loading is
            // caught below, which hides the splash just as a load failure does.
            interstitial.loadAd(adBuilder.build());
        } catch(Exception exc) {
            if( splashActive ) {
                layout.setVisibility(View.GONE);
                // Cancel timer if ad is failed to load
                if( splashTimer != null ) {
                    splashTimer.cancel();
                }
            }
            exc.printStackTrace();
        }
    }

    /**
     * Interstitial displaying
     */

    public static void showInterstitial(Context context, String adUnitId) {
        // Same load-then-show flow as showSplashScreen, without the overlay or timer and without
        // catching exceptions, so any exception reaches the caller.
        final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failed to load - unmark
                interstitialClosed = false;
            }

            @Override
            public void onAdClosed() {
                // Close - just marked
                interstitialClosed = true;
            }

            @Override
            public void onAdLeftApplication() {
                interstitialClosed = true;
            }

            @Override
            public void onAdOpened() {
                interstitialClosed = true;
            }
        });
        // build the interstitial
        PublisherAdRequest.Builder adBuilder = new PublisherAdRequest.Builder();
        interstitial.loadAd(adBuilder.build());
    }

}
