// Stand-in for Google Mobile Ads / DFP (com.google.android.gms:play-services-ads, not served by
// any registry): a plain ad stand-in; no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
