// Stand-in for a MoPub 4.x mediation-adapter class (apps copied these sources beside the
// com.mopub:mopub-sdk native-ads API, which no registry serves): a plain ad stand-in; no ad ever loads.
package com.mopub.nativeads;

public class FlurryViewBinder {

    public static class Builder {

        public Builder(ViewBinder staticViewBinder) {
        }

        public Builder videoViewId(int id) {
            return this;
        }

        public FlurryViewBinder build() {
            return new FlurryViewBinder();
        }
    }
}
