// Stand-in for Google Mobile Ads / DFP (com.google.android.gms:play-services-ads, not served by
// any registry): a plain ad stand-in; no ad ever loads.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
