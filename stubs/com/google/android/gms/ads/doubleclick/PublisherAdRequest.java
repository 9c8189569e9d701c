// Stand-in for Google Mobile Ads / DFP (com.google.android.gms:play-services-ads, not served by
// any registry): a plain ad stand-in; no ad ever loads.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
