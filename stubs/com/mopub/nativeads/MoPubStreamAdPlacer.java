// Stand-in for the MoPub SDK 4.x native-ads API (com.mopub:mopub-sdk, not served by any
// registry): a plain ad stand-in; no ad ever loads.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Places no ads: the listener is never called and there is no ad view at any position. */
public class MoPubStreamAdPlacer {

    public MoPubStreamAdPlacer(Activity activity, MoPubNativeAdPositioning.MoPubClientPositioning positioning) {
    }

    public void registerAdRenderer(MoPubAdRenderer adRenderer) {
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
    }

    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public void placeAdsInRange(int startPosition, int endPosition) {
    }

    public void setItemCount(int originalCount) {
    }

    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void clearAds() {
    }

    public void destroy() {
    }
}
