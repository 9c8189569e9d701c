// Stand-in for the MoPub SDK 4.x native-ads API (com.mopub:mopub-sdk, not served by any
// registry): a plain ad stand-in; no ad ever loads.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    public static MoPubClientPositioning clientPositioning() {
        return new MoPubClientPositioning();
    }

    public static class MoPubClientPositioning {

        public MoPubClientPositioning addFixedPosition(int position) {
            return this;
        }

        public MoPubClientPositioning enableRepeatingPositions(int interval) {
            return this;
        }
    }
}
