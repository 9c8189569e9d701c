// Stand-in for Google Mobile Ads / DFP (com.google.android.gms:play-services-ads, not served by
// any registry): a plain ad stand-in; no ad ever loads.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/** A banner view that stays empty: loadAd loads nothing. */
public class PublisherAdView extends View {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(PublisherAdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
