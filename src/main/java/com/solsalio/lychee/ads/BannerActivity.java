/*
 * Base activity that adds an optional ad banner and a way to restart the main screen. Subclasses
 * call showBanner after their layout is set, because it looks up the bannerView container. The ad
 * view it creates is then paused, resumed and destroyed along with the activity's lifecycle.
 */
package com.solsalio.lychee.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.privatedownloader.R;

public class BannerActivity extends AppCompatActivity {

    private String tag = "BannerActivity";
    private LinearLayout bannerView;
    private PublisherAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showBanner(boolean showForFree, boolean showForPremium, String adUnitId) {
        // findViewById returns null if the current layout lacks R.id.bannerView, so this must run
        // after the subclass sets its content view.
        bannerView = (LinearLayout) findViewById(R.id.bannerView);

        if( (!LycheeApplication.isPremium() && showForFree) || (LycheeApplication.isPremium() && showForPremium) ) {
            // Banner enabled for this user
            adView = new PublisherAdView(this);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(adUnitId);
            bannerView.addView(adView);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else {
            // Hiding the container also removes its space from the layout when the banner is
            // disabled for this user.
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            // Pausing before the superclass call and resuming after it keeps the ad stopped
            // whenever the activity is not in the foreground.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public void relaunchMain(boolean showPopup) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("show_purchase_dlg_at_restart", showPopup);
        // finish only schedules this activity's end, so the following startActivity still runs and
        // a fresh MainActivity replaces the current screen.
        finish();
        startActivity(mainIntent);
    }
}
